/*
 * Handles the OkHttp result of a topic notification send by logging success or failure. It keeps
 * topic, location and alert type so that on HTTP 401 it can clear the stored auth token and repeat
 * the send through sender. Any exception in onResponse is swallowed.
 */
package com.bramebex.notification;

import android.location.Location;

import com.bramebex.utils.AppLog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class NotificationSendCallback implements Callback {
    String topic;
    Location location;
    int alertType;
    NotificationSender sender;

    @Override
    public void onFailure(Call call, IOException e) {
        AppLog.log("Error sending notification: " + e.toString());
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            // A 401 is not successful, so after the resend it also reaches the error branch and
            // logs the body.
            if (response.code() == 401) {
                NotificationSender.setAuthToken(null);
                sender.sendNotification(topic, location, alertType);
            }
            if (response.isSuccessful()) {
                AppLog.log("Notification sent successfully.");
            } else {
                AppLog.log("Error sending notification: " + response.body().string());
            }
        }catch (Exception ignored){}
    }
}
