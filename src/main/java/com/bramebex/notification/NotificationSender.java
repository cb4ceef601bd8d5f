/*
 * Keeps a static auth token that package code can set, and forwards topic notification sends to
 * ApiRequest.sendTopicNotification.
 */
package com.bramebex.notification;

import android.location.Location;

import com.bramebex.networkOperations.ApiRequest;

public class NotificationSender {
    private static String authToken = "";
    static void setAuthToken(String token) {
        authToken = token;
    }


    public void sendNotification(String topic, Location location, int alertType) {
        ApiRequest.sendTopicNotification(topic, location, alertType);
    }


}
