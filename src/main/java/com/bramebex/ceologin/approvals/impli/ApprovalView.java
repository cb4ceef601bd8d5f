/*
 * Callbacks a list screen provides so an approvals presenter can fill its list, set the page
 * count, drive the refresh spinner, bottom loader and no-record view, and open approve or reject
 * dialogs.
 */
package com.bramebex.ceologin.approvals.impli;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bramebex.activities.homescreen.HomeScreen;

import java.util.ArrayList;

public interface ApprovalView {
        void setTotalPage(int pages);
        void notityChangedAdapter();
        void clearData();
        HomeScreen getHomeScreen();
        /**
         * Raw list: the presenters cast its items to Approval and add or remove them in place.
         */
        ArrayList getApprovalList();
        SwipeRefreshLayout getSwipeRefreshLayout();
        void hideBottomLoader();
        void setNoRecordVisibility(int visibile);
        void showBottomLoader();
        void setLoading(boolean isLoading);
        View getRootView();
        void notifyItemChanged(int position);
        void showApproveDialog(View itemView, int position, String message);
        void showRejectDialog(View itemView, int position, String message);
    }
