/*
 * Everything UpdatePresenterImpl needs from a list screen: its root view, host screen, list and
 * refresh layout, plus callbacks for indicators, page count and adapter updates.
 */
package com.bramebex.fragments.latestUpdates.impli;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bramebex.activities.homescreen.HomeScreen;
import com.bramebex.models.ActivityLog;

import java.util.ArrayList;

public interface UpdateView {
    View getRootView();

    HomeScreen getHomeScreen();

    RecyclerView getRecyclerView();

    /**
     * A raw list shared with the presenter, which clears it and casts its items to ActivityLog.
     */
    ArrayList getAlmanacList();

    SwipeRefreshLayout getSwipeRefreshLayout();

    void setGUI(View rootView);

    void setAdapter();

    void setLoading(boolean loading);

    void setNoRecordVisibility(int visibility);

    void showBottomLoader();

    void hideBottomLoader();

    void setTotalPage(int pageCount);

    void notityChangedAdapter();

    void callActivityDetail(ActivityLog item);
}
