/*
 * Declares the calls a timetable screen offers: showing the empty, loading and refreshing states,
 * and returning the user id, route id, host activity, timetable data map and swipe-refresh layout.
 */
package com.bramebex.fragments.timetable;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bramebex.activities.homescreen.HomeScreen;

import java.util.HashMap;

public interface TimeTableView {
    void showEmptyState();
    void refreshTimeTable();
    String getUserId();
    String getRouteId();
    HomeScreen getHomeActivity();
    void setNoRecordVisibility(int visibility);
    HashMap getTimeTableData();
    void setLoading(boolean loading);
    void hideLoading();
    SwipeRefreshLayout getSwipeRefreshLayout();
}
