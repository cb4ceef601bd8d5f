/*
 * Stand-in for the Google Maps Android API (com.google.android.gms.maps.model), written for this
 * project: a marker's image; the plain map draws every marker as a dot.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
