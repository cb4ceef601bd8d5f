/*
 * Loads vehicle details into a VehicleView: loadVehicles shows the loader and starts the request,
 * whose callback hides it and passes the outcome to showVehicleList; onDestroy clears the view so
 * a late reply is dropped.
 */
package com.bramebex.fragments.locate.presenter;

import com.bramebex.fragments.locate.VehicleView;
import com.bramebex.networkOperations.ApiRequest;

import java.util.List;

public class VehiclePresenterImpl implements VehiclePresenter {

    VehicleView view;

    public VehiclePresenterImpl(VehicleView view) {
        this.view = view;
    }

    @Override public void loadVehicles() {
        view.showLoading();
        ApiRequest.getVehicleDetails(view.getContext(), this::onVehicleResult);
    }

    private void onVehicleResult(boolean success, Object results) {
        if(view == null){
            return;
        }
        view.hideLoading();
        // On failure the list stays null and results is read as the message text.
        List list = null;
        String message = "";
        if(success){
            list = (List) results;
            message = "";
        }else {
            message = (String) results;
        }
        view.showVehicleList(list,message);
    }

    @Override public void onDestroy() {
        view = null;
    }
}
