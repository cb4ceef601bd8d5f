/*
 * Stand-in for Google Play services' fused location provider (com.google.android.gms.location),
 * written for this project: Play services can't run here, so the client takes the device's fixes
 * from the platform's LocationManager.
 */
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    private LocationServices() {
    }
}
