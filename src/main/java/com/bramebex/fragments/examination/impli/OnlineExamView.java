/*
 * Operations OnlineExamPresenter needs from its screen. They include the host HomeScreen for
 * requests, the swipe refresh used as the loading indicator, the shared exam list, the admin and
 * online adapters it notifies, and the empty-state view.
 */
package com.bramebex.fragments.examination.impli;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bramebex.activities.homescreen.HomeScreen;
import com.bramebex.adapters.AdminOnlineExamAdapter;
import com.bramebex.adapters.OnlineExamAdapter;
import com.bramebex.models.OnlineExam;

import java.util.ArrayList;

public interface OnlineExamView {
    int getItemCount();

    AdminOnlineExamAdapter getAdminExamAdapter();

    HomeScreen getHomeScreen();

    SwipeRefreshLayout getSwipeRefreshLayout();

    OnlineExamAdapter getOnlineExamAdapter();

    ArrayList getExamList();

    void setNoRecordVisibility(int v);

    void openExam(OnlineExam onlineExam);

}
