/*
 * Stand-in for Google Play services' fused location provider (com.google.android.gms.location),
 * written for this project: receives the position fixes a client requested.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
