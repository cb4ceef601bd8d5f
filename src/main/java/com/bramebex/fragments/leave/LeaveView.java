/*
 * Contract that LeavePresenter uses to read the leave form and drive the leave screen, implemented
 * by FragmentLeave. The isList flag picks the list's progress bar over the dialog's.
 */
package com.bramebex.fragments.leave;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bramebex.activities.homescreen.HomeScreen;
import com.bramebex.models.Leave;

import java.util.ArrayList;

public interface LeaveView {
    String getStartDate();

    void hideLoading(boolean isList);

    String getIsFullDay();

    void showLoading(boolean isList);

    String getEndDate();

    String getReason();

    HomeScreen getHomeScreen();

    View getRootView();

    SwipeRefreshLayout getSwipeRefreshLayout();

    void refreshList();

    ArrayList getLeaveList();

    void addLeave(Leave leave);

    void resetForm();
}
