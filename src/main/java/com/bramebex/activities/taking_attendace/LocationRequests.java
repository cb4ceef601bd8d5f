package com.bramebex.activities.taking_attendace;

import android.location.LocationRequest;

/**
 * Creates a {@link LocationRequest.Builder} for the given interval.
 */
public abstract class LocationRequests {

    /**
     * Wraps the platform builder, available from API 31; interval in milliseconds.
     */
    public static LocationRequest.Builder newBuilder(long interval) {
        return new LocationRequest.Builder(interval);
    }
}
