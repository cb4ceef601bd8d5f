/*
 * Stand-in for the Google Maps Android API (com.google.android.gms.maps.model), written for this
 * project: where a new marker goes (the plain map draws it as a dot, whatever its icon).
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public LatLng getPosition() {
        return position;
    }
}
