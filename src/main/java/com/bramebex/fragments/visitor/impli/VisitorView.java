/*
 * Declares what VisitorPresenter needs from its screen: the lists it fills, the widgets it
 * toggles, the hosting HomeScreen for user info and requests, and hooks to redraw or reload.
 */
package com.bramebex.fragments.visitor.impli;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bramebex.activities.homescreen.HomeScreen;
import com.bramebex.fragments.visitor.VisitorVerificationAdapter;
import com.bramebex.models.Visitor;

import java.util.ArrayList;

public interface VisitorView {
    /**
     * Raw list the presenter clears and fills with Visitor objects.
     */
    ArrayList getVisitors();

    View getRootView();

    void notityChangedAdapter();

    void onVisitorVerify(View view, Visitor visitor, VisitorVerificationAdapter visitorAdapter);

    boolean isVerificationRequired();

    SwipeRefreshLayout getSwipeRefreshLayout();

    void setNoRecordVisibility(int visibility);

    void setProgressVisibility(int visibility);

    HomeScreen getHomeScreen();

    ArrayList getOtpVisitors();

    void setEditEnabled(int edit);

    /**
     * Reloads the visitor list.
     */
    void onRefresh();
}
