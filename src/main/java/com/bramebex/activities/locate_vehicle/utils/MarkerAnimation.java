/*
 * Works out the compass heading from one map point to another, for turning the vehicle marker.
 */
package com.bramebex.activities.locate_vehicle.utils;

import com.google.android.gms.maps.model.LatLng;

/**
 * Map helpers for the vehicle marker.
 */
public class MarkerAnimation {

    /**
     * Initial great-circle bearing from one point to another, in degrees clockwise from north
     * (0 to 360).
     */
    public static double bearingBetweenLocations(LatLng from, LatLng to) {
        double lat1 = Math.toRadians(from.latitude);
        double lat2 = Math.toRadians(to.latitude);
        double dLon = Math.toRadians(to.longitude - from.longitude);
        // y and x are the east and north parts of the direction at the start point, and atan2
        // turns them into an angle.
        double y = Math.sin(dLon) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon);
        // atan2 gives -180 to 180, so adding 360 and taking the remainder maps it into 0 to 360.
        // For example, -90 becomes 270 and 45 stays 45.
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }
}
