/*
 * Contract the birthday screen implements for BirthdayPresenter: host activity, root view, shared
 * birthday list, refresh spinner, empty-view toggle and adapter notification.
 */
package com.bramebex.fragments.bday;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bramebex.activities.homescreen.HomeScreen;

import java.util.ArrayList;

public interface BirthdayView {
    HomeScreen getHomeScreen();

    View getRootView();

    void notifyDataChanged();

    ArrayList getBirthdayList();

    void setNoRecordVisibility(int visibility);

    SwipeRefreshLayout getSwipeRefreshLayout();
}
