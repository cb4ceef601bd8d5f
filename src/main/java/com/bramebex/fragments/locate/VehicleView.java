/*
 * Contract for showing vehicle results, a loading spinner and a context.
 */
package com.bramebex.fragments.locate;

import android.content.Context;

import java.util.List;

public interface VehicleView {
    void showVehicleList(List list,String msg);
    void showLoading();
    void hideLoading();
    Context getContext();
}
