/*
 * Contract for loading vehicles into a view and releasing that view.
 */
package com.bramebex.fragments.locate.presenter;

public interface VehiclePresenter {

    void loadVehicles();

    void onDestroy();
}
