/*
 * Callbacks a paged list screen provides to NewsLetterPresenter: access to the shared item list
 * and widgets, loader, empty-view and page-count updates, the content type, plus opening an item's
 * attachments.
 */
package com.bramebex.fragments.notice;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bramebex.activities.homescreen.HomeScreen;
import com.bramebex.models.NewsLatter;

import java.util.ArrayList;

public interface NewsLetterView {

    ArrayList getAlmanacList();

    HomeScreen getHomeScreen();

    View getRootView();

    SwipeRefreshLayout getSwipeRefreshLayout();

    void hideBottomLoader();

    void notityChangedAdapter();

    void openAttachments(NewsLatter newsLatter);

    void setAdapter();

    void setLoading(boolean loading);

    void setNoRecordVisibility(int visibility);

    void setTotalPage(int totalPage);

    void showBottomLoader();

    int getType();
}
