/*
 * Requests a vehicle's latest position over the network and pushes the parsed result back to a
 * LocateVehicleView. loadLocation sends an empty form request through NetworkRequest with
 * MyNetworkCall as the callback, and onSuccess parses the JSON reply into setLocation and
 * setSubTitle calls. pause and resume share a flag so a fetch repeats only after a pause, and
 * detachView nulls the view so late callbacks do nothing.
 */
package com.bramebex.activities.locate_vehicle;

import com.bramebex.networkOperations.NetWorkCall;
import com.bramebex.networkOperations.NetworkRequest;
import com.bramebex.preferences.UserInfo;
import com.google.android.gms.maps.model.LatLng;

import okhttp3.FormBody;

import org.json.JSONObject;

public class VehiclePresenter {
    LocateVehicleView view;
    private boolean resumePending = false;

    VehiclePresenter(LocateVehicleView v) {
        this.view = v;
    }

    public void loadLocation(String url) {
        // After detachView no request is sent.
        if (view == null) {
            return;
        }

        // The request carries no form fields.
        FormBody requestBody = new FormBody.Builder()
                .build();

        MyNetworkCall myNetworkCall = new MyNetworkCall();
        NetworkRequest networkRequest = new NetworkRequest(view.getActivity(), myNetworkCall);
        networkRequest.execute(url, UserInfo.getInstance(view.getActivity()).getSchoolCode(), requestBody, true, NetworkRequest.ServerUrl.DIRECT);
    }

    void detachView() {
        this.view = null;
    }

    void pause() {
        resumePending = true;
    }

    // Reloads the location when returning from a pause
    void resume() {
        // The flag is false before the first pause, so the first resume after creation does not
        // fetch; the map-ready callback does that instead.
        if (resumePending) {
            resumePending = false;
            view.fetchLocation();
        }
    }

    public class MyNetworkCall implements NetWorkCall {

        @Override
        public void onError() {

        }

        @Override
        public void onSuccess(Object object) {
            if (view == null) {
                return;
            }

            try {
                String result = (String) object;
                JSONObject response = new JSONObject(result);
                if (response.getBoolean("success") || response.isNull("result") == false) {
                    JSONObject locArray = response.getJSONObject("result");
                    double latitude = locArray.getDouble("latitude");
                    // Coordinates come from the keys latitude and logitude of the result object.
                    double longitude = locArray.getDouble("logitude");
                    // Only strictly positive coordinates move the marker: 12.9, 77.6 passes, 0.0,
                    // 0.0 does not; the subtitle is updated in both cases. gps_bearing defaults to
                    // 0 when absent.
                    if (latitude > 0 && longitude > 0)
                        view.setLocation(new LatLng(latitude, longitude), locArray.optInt("gps_bearing", 0));
                    view.setSubTitle("Last update: " + locArray.getString("createdDate"));
                }
            } catch (Exception e) {
                // A cast or parse failure is logged and the reply ignored, leaving the view as it
                // was unless setLocation already ran.
                e.printStackTrace();
            }
        }

        @Override
        public void onComplete() {

        }
    }


}
