package com.bramebex.activities.taking_attendace;

import android.location.LocationListener;
import android.os.Bundle;

/**
 * A LocationListener whose status and provider
 * callbacks do nothing, so a subclass overrides only the ones it needs.
 */
public abstract class MyLocationListener implements LocationListener {

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
