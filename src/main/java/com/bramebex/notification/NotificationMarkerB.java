/*
 * Declares an empty abstract class; it has no fields or methods.
 */
package com.bramebex.notification;

public abstract class NotificationMarkerB {
}
