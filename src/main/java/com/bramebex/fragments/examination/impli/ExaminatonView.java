/*
 * Callbacks that ExaminationPresenterImpl uses to read the request parameters and host screen, and
 * to drive the progress bar, swipe refresh, exam list and empty-state view.
 */
package com.bramebex.fragments.examination.impli;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bramebex.activities.homescreen.HomeScreen;

import java.util.ArrayList;

public interface ExaminatonView {
    void setProgressVisibility(int v);

    String getSessionId();

    HomeScreen getHomeScreen();

    SwipeRefreshLayout getSwipeRefreshLayout();

    void notifyExamListChanged();

    ArrayList getExamList();

    void setLoading(boolean b);

    void setNoRecordVisibility(int v);

    String getClassSectionId();
}
