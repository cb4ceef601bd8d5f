/*
 * Contract the attendance screen implements for AttendancePresenter: it exposes the list and
 * yearly record the presenter reads and fills, the HomeScreen whose userInfo drives the request,
 * and the indicators and empty view the presenter toggles.
 */
package com.bramebex.fragments.attendance.impli;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bramebex.activities.homescreen.HomeScreen;
import com.bramebex.models.Attendance;

import java.util.ArrayList;

public interface AttendanceView {
    ArrayList getAttendanceList();

    Attendance getYearlyAttendance();

    void clearData();

    void showProgress();

    void hideProgress();

    HomeScreen getHomeScreen();

    View getRootView();

    SwipeRefreshLayout getSwipeRefreshLayout();

    void updateCounts(int myAttendance, int studentAttendance, int staffAttendance);

    void refreshAdapter();

    void setNoRecordVisibility(int visibility);

    int getAttendanceSessionId();
}
