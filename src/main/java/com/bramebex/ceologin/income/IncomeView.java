/*
 * Contract IncomePresenter uses to drive the income screen: shared list access, the host activity
 * and views, the loading and empty-view switches, the session text, a chart refresh, and a hook
 * called after each successful load.
 */
package com.bramebex.ceologin.income;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bramebex.activities.homescreen.HomeScreen;

import java.util.ArrayList;

public interface IncomeView {
    void clearData();
    /**
     * The presenter adds rows to this list in place, so it must be the view's own backing list.
     */
    ArrayList getItems();
    HomeScreen getHomeScreen();
    View getRootView();
    SwipeRefreshLayout getSwipeRefreshLayout();
    void notityChangedAdapter();
    void updateChart();
    void setNoRecordVisibility(int visibile);
    void setLoading(boolean loading);
    void setSession(String session);
    void onLoadComplete();
}
