/*
 * Callbacks and accessors the student screen offers to StudentPresenter and UpdateDetailDialog:
 * the home screen, section id and year for requests, the refresh widget, the student list, image
 * loading and the edit, click and update-dialog events.
 */
package com.bramebex.fragments.students;

import android.view.View;
import android.widget.ImageView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bramebex.activities.homescreen.HomeScreen;
import com.bramebex.models.StudentDetail;

import java.util.ArrayList;

public interface StudentView {
    HomeScreen getHomeScreen();

    int getClassSectionId();

    String getAcademicYear();

    SwipeRefreshLayout getSwipeRefreshLayout();

    void setNoRecordVisibility(int visibility);

    /**
     * Raw list into which StudentPresenter appends parsed StudentDetail objects.
     */
    ArrayList getStudentDetails();

    void loadImage(String url, ImageView imageView);

    void onEditRequested();

    void onStudentClicked(StudentDetail studentDetail, int position);

    void showUpdateDialog(StudentDetail studentDetail);

    View getRootView();

    void setUpdatable(boolean isUpdatable);
}
