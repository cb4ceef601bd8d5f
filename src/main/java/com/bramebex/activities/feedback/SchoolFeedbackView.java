/*
 * Contract a feedback screen implements so SchoolFeedbackPresenter can read form values, user and
 * section data, and update the list, adapter, progress and enabled state.
 */
package com.bramebex.activities.feedback;

import android.content.Context;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.bramebex.models.FeedbackData;
import com.bramebex.models.Paper;
import com.bramebex.models.User;
import com.bramebex.preferences.UserInfo;

import java.util.ArrayList;

public interface SchoolFeedbackView {

    /**
     * The presenter keeps this list oldest-first, reading index 0 as the paging cursor, prepending
     * older pages and appending new posts.
     */
    ArrayList getFeedbackList();

    void notityChangedAdapter();

    CoordinatorLayout getRoot();

    void setTotalPage(int totalPages);

    boolean isLoading();

    void showMessage(String title, String msg);

    Context getContext();

    int getClassSectionId();

    void setAlpha2(float v);

    void clearInputs();

    void hideLoader();

    void addFeedbackItem(FeedbackData feedbackData);

    UserInfo getUserInfo();

    void setProgressVisibility(int visibility);

    int getSentToUserId();

    String getSentTo();

    String getDescription();

    void selectPaper(Paper paper);

    int getPaperId();

    String getPaperName();

    int getFeedbackId();

    void setSelectedTeacher(User user);

    /**
     * The presenter passes the number of items it just inserted at the front of the list.
     */
    void notifyItemsInserted(int insertIndex);

    void resetForm();
}
