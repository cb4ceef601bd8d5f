/*
 * Holds one notification's message text, title, read flag and an untyped data map.
 */
package com.bramebex.fragments.notification;

import java.util.Map;

public class NotificationModel {
    public String message = "";
    public String title;
    public boolean isRead;
    public Map data;

}
