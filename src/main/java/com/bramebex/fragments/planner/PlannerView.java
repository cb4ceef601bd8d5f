/*
 * Defines what the planner presenter needs from its screen: the shared item list, the host
 * activity, the root view and the refresh layout.
 */
package com.bramebex.fragments.planner;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bramebex.activities.homescreen.HomeScreen;

import java.util.ArrayList;

public interface PlannerView {
    ArrayList getItems();
    HomeScreen getHomeScreen();
    View getRootView();
    SwipeRefreshLayout getSwipeRefreshLayout();
}
