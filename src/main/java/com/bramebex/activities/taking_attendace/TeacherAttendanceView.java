/*
 * Contract a screen implements so the presenter can read the date, time slot, attendance type and
 * student list, and can drive loading, list display and edit-state updates.
 */
package com.bramebex.activities.taking_attendace;

import com.bramebex.models.Student;

import java.util.ArrayList;

public interface TeacherAttendanceView {

    int getAttendanceType();

    void showLoading();

    void hideLoading();

    void showStatus(int selected_image);

    void setAdapter();

    void refreshView();

    ArrayList<Student> getStudents();

    TakeAttendanceByTeacher getActivity();

    String getAttendanceDate();

    boolean isAttendanceLocked();

    int getTimeSlotId();


    void updateEditState(int isPreviousEdit, boolean isMarked);

    void setIsPrevious(int isPrevious);
}
