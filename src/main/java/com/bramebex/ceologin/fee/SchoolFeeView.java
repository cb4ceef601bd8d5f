/*
 * Contract the fee presenter uses to drive its screen: read and clear the shared row list, reach
 * the host activity and views, and switch the loading flag, spinner and empty view.
 */
package com.bramebex.ceologin.fee;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bramebex.activities.homescreen.HomeScreen;

import java.util.ArrayList;

public interface SchoolFeeView {
    void updateCollections(int todayCollection, int weeklyCollection, int totalCollection, int expectedAmount);
    void clearData();
    /**
     * The presenter adds rows to the returned list in place, so implementations must return their
     * own backing list and not a copy.
     */
    ArrayList getItems();
    HomeScreen getHomeScreen();
    View getRootView();
    SwipeRefreshLayout getSwipeRefreshLayout();
    void notityChangedAdapter();
    void setNoRecordVisibility(int visibile);
    void setLoading(boolean loading);
}
