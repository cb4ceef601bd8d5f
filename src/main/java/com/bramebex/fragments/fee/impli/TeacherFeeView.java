/*
 * Screen contract used by TeacherFeePresenterImpl. The screen supplies its activity, class
 * specification, filter value and root view for snackbars. It exposes mutable month and
 * student-fee lists that the presenter fills before calling setSelectedMonthIndex or
 * notifyStudentFeeAdapter.
 */
package com.bramebex.fragments.fee.impli;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bramebex.activities.homescreen.HomeScreen;
import com.bramebex.models.Specification;
import com.bramebex.models.StudentFee;

import java.util.ArrayList;
import java.util.HashMap;

public interface TeacherFeeView {
    void showMessage(View view, String message);
    HomeScreen getHomeActivity();

    Specification getSpecification();

    View getRootView();
    String getFilterValue();
    SwipeRefreshLayout getSwipeRefreshLayout();
    ArrayList getMonthList();
    void setSelectedMonthIndex(int index);
    void showStudentFeeDetail(StudentFee studentFee);
    void notifyStudentFeeAdapter();
    void showReceiptDetail(HashMap detail);
    void showPaymentDetail(HashMap detail);
    void setNoRecordVisibility(int visibilityStatus);
    /**
     * Raw list of StudentFee objects, cleared and refilled in place by the presenter.
     */
    ArrayList getStudentFeeList();
}
