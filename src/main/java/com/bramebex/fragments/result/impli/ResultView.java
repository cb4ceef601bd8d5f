/*
 * Contract the result screen fulfils for ResultPresenter: loader and empty-state toggles, the list
 * the presenter refills, and the class id and activity used for the request.
 */
package com.bramebex.fragments.result.impli;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bramebex.activities.BaseActivity;

import java.util.ArrayList;

public interface ResultView {
    void setNoRecordVisibility(int visibility);
    void setLoading(boolean val);
    void showLoader();
    void hideLoader();
    void setAdapter();

    ArrayList getResultList();
    int getClassId();
    BaseActivity getBaseActivity();
    SwipeRefreshLayout getSwipeRefreshLayout();
}
