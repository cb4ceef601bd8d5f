/*
 * Stand-in for the Google Maps Android API (com.google.android.gms.maps), written for this
 * project: told when a map fragment's map is ready.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
