/*
 * Contract an attendance screen implements so a presenter can read its type, mode and date, fill
 * its shared record list and totals map, and then drive its refresh spinner, loading state, labels
 * and empty-list message.
 */
package com.bramebex.principal.impli;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bramebex.activities.homescreen.HomeScreen;

import java.util.ArrayList;
import java.util.HashMap;

public interface BaseAttendanceView {
    int getAttendanceType();
    int getAttendanceMode();
    void setMonthYearText(String month);
    void setNoRecordVisibility(int visibility);
    void refreshTotals();
    void notityChangedAdapter();
    void updateRecord(int position, HashMap record);
    SwipeRefreshLayout getSwipeRefreshLayout();
    String  getDate();
    void setLoading(boolean loading);
    View getRootView();
    ArrayList getRecords();
    HomeScreen getHomeScreen();
    HashMap getTotalCountMap();
    void clearData();
}
