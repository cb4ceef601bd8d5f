/*
 * Contract through which the attendance presenter reads the screen's route, user and pickup/drop
 * choice, fills its staff and student lists, and toggles loading and refresh.
 */
package com.bramebex.fragments.transport;

import android.app.Activity;

import com.bramebex.fragments.transport.impl.TransportAttendancePresenter;
import com.bramebex.models.Route;
import com.bramebex.preferences.UserInfo;

import java.util.ArrayList;

public interface TransportAttendanceView {
    int getPickupDropStatus();

    Route getRoute();

    /**
     * A raw list; the presenter appends TransportUser objects to it and to the student list.
     */
    ArrayList getStaffList();

    void showLoading();

    void hideLoading();

    void clear();

    UserInfo getUserInfo();

    Activity getActivity2();

    void updateView();

    TransportAttendancePresenter getPresenter();

    ArrayList getStudentList();
}
