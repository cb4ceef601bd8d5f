/*
 * Contract between the fee screen and FeePresenterImpl. The screen supplies its activity, refresh
 * control and the mutable fee and payment row lists. The presenter fills those lists in place,
 * sets summary values through the setters, then calls notifyFeeAdapter.
 */
package com.bramebex.fragments.fee.impli;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bramebex.activities.homescreen.HomeScreen;

import java.util.ArrayList;

public interface FeeView {
    void setNoRecordVisibility(int visibility);
    HomeScreen getHomeActivity();
    SwipeRefreshLayout getSwipeRefreshLayout();
    /**
     * Raw lists holding the string maps the presenter builds; the presenter clears and adds to
     * them directly.
     */
    ArrayList getFeeItems();
    ArrayList getPaymentItems();
    void notifyFeeAdapter();
    void setTotalBalance(String value);
    void setStudentDiscount(String value);
    void setTotalPaid(double amount);
    void setTotalUnpaid(double amount);
    void setSessions(String number);
    void setLoading(boolean isLoading);
    void setSchoolPaymentStatus(int status);
    void setSchoolPaymentUrl(String url);
    void setBalanceColumnVisibility(int isVisible);
    void setPreviousStudentId(int previousStudentId);
    void setPreviousSessionId(int previousSessionId);
    void setPreviousBalanceFlag(int flag);
}
