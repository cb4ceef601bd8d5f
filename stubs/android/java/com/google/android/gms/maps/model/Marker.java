/*
 * Stand-in for the Google Maps Android API (com.google.android.gms.maps.model), written for this
 * project: a marker on the map, moved by the code.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    private LatLng position;

    public Marker(MarkerOptions options) {
        position = options.getPosition();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }
}
