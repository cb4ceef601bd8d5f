/*
 * Contract the presenter uses to reach the tracking screen: fetch, show a position, set the
 * subtitle.
 */
package com.bramebex.activities.locate_vehicle;

import com.google.android.gms.maps.model.LatLng;

public interface LocateVehicleView {
    ActivityVehicleTracking getActivity();

    void fetchLocation();

    void setLocation(LatLng LATLNG, double angle);

    void setSubTitle(String str);
}
