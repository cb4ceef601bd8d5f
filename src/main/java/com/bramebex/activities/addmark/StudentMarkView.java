/*
 * Contract between the add-marks presenter and its screen: progress and visibility control, access
 * to the hosting activity, and the mutable student list, which the presenter reads as ClassStudent
 * items.
 */
package com.bramebex.activities.addmark;

import android.widget.ProgressBar;

import com.bramebex.activities.BaseActivity;
import com.bramebex.customViews.EduTextView;
import com.bramebex.models.ClassStudent;

import java.util.ArrayList;

public interface StudentMarkView {

    void showExamCategories(ArrayList categories);

    boolean isInputValid();

    void showProgress();

    void hideProgress();

    void setLayoutVisibility(int visibility);

    void refreshList();

    /**
     * The presenter clears this list, fills it and reads it back, casting each item to
     * ClassStudent.
     */
    ArrayList getStudents();

    void setGradeDisabled(int graded);

    BaseActivity getActivity();

    void setMarksDisabled(int marked);

    boolean hasPendingChanges();

    void updateStudent(ClassStudent student);

    void bindStudentView(ClassStudent student, EduTextView menuView, ProgressBar remarkLoader);

    void removeStudent(ClassStudent student);

    void onMarksSubmitted();
}
