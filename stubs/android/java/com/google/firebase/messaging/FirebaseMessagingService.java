/*
 * Stand-in for Firebase Cloud Messaging's service (com.google.firebase.messaging), written for this
 * project: the host hands each push message to onMessageReceived; deliver does what the host does.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.Map;

public class FirebaseMessagingService extends Service {

    /**
     * Delivers a push as the host does: the RECEIVE broadcast, with the message's data as extras,
     * to the app's receivers that listen for it, then the message to this service.
     */
    public void deliver(RemoteMessage message) {
        Bundle extras = new Bundle();
        for (Map.Entry<String, String> entry : message.getData().entrySet()) {
            extras.putString(entry.getKey(), entry.getValue());
        }
        sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(getPackageName()).putExtras(extras));
        onMessageReceived(message);
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
