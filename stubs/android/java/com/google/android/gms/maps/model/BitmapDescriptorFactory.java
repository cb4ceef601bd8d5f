/*
 * Stand-in for the Google Maps Android API (com.google.android.gms.maps.model), written for this
 * project: marker images from the app's drawables.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor();
    }

    private BitmapDescriptorFactory() {
    }
}
