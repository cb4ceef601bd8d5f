/*
 * Stand-in for the Google Maps Android API (com.google.android.gms.maps), written for this
 * project: the map's gesture switches; the plain map takes no gestures, so there is nothing to switch.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    public void setScrollGesturesEnabled(boolean enabled) {
    }

    public void setTiltGesturesEnabled(boolean enabled) {
    }
}
