/*
 * Wraps the NotificationChannel constructor, passing id, name and importance through unchanged.
 * LocationService calls it only inside an Android O check, which the constructor requires.
 */
package com.bramebex.fragments.transport.service;

import android.app.NotificationChannel;

public abstract class NotificationChannelFactory {
    public static NotificationChannel create(String channelId, CharSequence channelName, int importance) {
        return new NotificationChannel(channelId, channelName, importance);
    }
}
