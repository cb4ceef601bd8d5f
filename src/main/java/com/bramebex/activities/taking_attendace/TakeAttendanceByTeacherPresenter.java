/*
 * Loads a class section's students for the view's date from the server, then submits the teacher's
 * choices for students that have no recorded status. Both requests run through NetworkRequest with
 * a NetWorkCall callback that first checks the view reference, because onDestory clears it and any
 * later response is then dropped. The is_previous_edit value read during loading is stored and
 * reused when a submit succeeds. Submitting works on the students that getStudentsList placed in
 * the view's list, so loading has to happen first.
 */
package com.bramebex.activities.taking_attendace;

import androidx.annotation.Keep;

import com.bramebex.R;
import com.bramebex.models.AttendanceStatus;
import com.bramebex.models.Student;
import com.bramebex.networkOperations.NetWorkCall;
import com.bramebex.networkOperations.NetworkRequest;
import com.bramebex.preferences.UserInfo;
import com.bramebex.utils.AppToast;

import java.text.SimpleDateFormat;
import java.util.Locale;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class TakeAttendanceByTeacherPresenter  {
    /**
     * Set to null by onDestory; every method and callback returns early once that has happened.
     */
    TeacherAttendanceView mTeacherAttendanceView;
    /**
     * Only the list request is kept, so that a new getStudentsList call can cancel an earlier one
     * that is still running.
     */
    private NetworkRequest netorkRequest;
    /**
     * Last is_previous_edit from the list response (0 when the key is absent), passed to
     * updateEditState again after a successful submit.
     */
    private int isPreviousEdit = 0;

    TakeAttendanceByTeacherPresenter(TeacherAttendanceView view) {
        mTeacherAttendanceView = view;
    }

    @Keep
    void getStudentsList(final int class_section_id) {
        if (mTeacherAttendanceView ==null) {
            return;
        }
        mTeacherAttendanceView.showLoading();
        if (netorkRequest != null)
            netorkRequest.cancel();
        // The list request sends an empty form body; every parameter goes in the query string
        // instead.
        FormBody.Builder builder = new FormBody.Builder();
        FormBody formBody = builder.build();
        netorkRequest = new NetworkRequest(mTeacherAttendanceView.getActivity(), new NetWorkCall() {
            @Override
            public void onSuccess(Object result) {
                if (mTeacherAttendanceView ==null) {
                    return;
                }
                try {
                    JSONObject mainObj = new JSONObject((String) result);
                    if (mainObj.getBoolean("success")) {
                        JSONObject studentList = mainObj.getJSONObject("result");

                        mTeacherAttendanceView.setIsPrevious(studentList.optInt("is_previous", 0));
                        JSONArray array = studentList.getJSONArray("studentList");
                        // Becomes true once any student has a recognised status code, and is
                        // passed to updateEditState as isMarked.
                        boolean isSelected = false;
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);

                            Student student = new Student();
                            student.setId(object.getInt("student_id"));
                            student.setStudent_sessin_map_id(object.getInt("student_sessin_map_id"));
                            student.setSession_id(object.getInt("session_id"));
                            student.setClass_section_id(class_section_id);
                            student.setAvatar(object.getString("avatar"));
                            student.setName(object.getString("name"));
                            student.setFather_name(object.getString("f_name"));
                            student.setRoll_no(object.getString("roll_no"));
                            student.reg_no = object.optString("reg_no", "");
                            // When is_full_day is absent, leave_type is -1.
                            student.leave_type = object.optInt("is_full_day", -1);

                            student.setGender(object.optString("gender", "m"));
                            // The order of checks matters: HL and PL are tested before the broad
                            // contains("L") branch, which would otherwise catch them. So "HL"
                            // gives HALF_LEAVE, "SL" gives LEAVE and "" gives NONE. A missing
                            // attendance_status key throws and ends up in the catch below.
                            if (object.getString("attendance_status").equalsIgnoreCase("P")) {
                                student.setAttendance_status(AttendanceStatus.PRESENT);
                                isSelected = true;
                            } else if (object.getString("attendance_status").equalsIgnoreCase("A")) {
                                student.setAttendance_status(AttendanceStatus.ABSENT);
                                isSelected = true;
                            } else if (object.getString("attendance_status").equalsIgnoreCase("HL")) {
                                student.attendance_status = AttendanceStatus.HALF_LEAVE;
                                isSelected = true;
                            } else if (object.getString("attendance_status").equalsIgnoreCase("PL")) {
                                student.attendance_status = AttendanceStatus.PREPARATORY_LEAVE;
                                isSelected = true;
                            } else if (object.getString("attendance_status").toUpperCase().contains("L")) {
                                student.attendance_status = AttendanceStatus.LEAVE;
                                isSelected = true;
                            } else if (object.getString("attendance_status").equalsIgnoreCase("NM")) {
                                student.attendance_status = AttendanceStatus.NOT_MARKED;
                                isSelected = true;
                            } else {
                                student.setAttendance_status(AttendanceStatus.NONE);
                            }

                            student.mobile_no = object.optString("mobile_no", "");
                            mTeacherAttendanceView.getStudents().add(student);
                        }
                        isPreviousEdit = studentList.optInt("is_previous_edit", 0);
                        mTeacherAttendanceView.updateEditState(isPreviousEdit, isSelected);

                        mTeacherAttendanceView.setAdapter();
                    } else {
                        AppToast.showToastTextOnUiThread(mTeacherAttendanceView.getActivity(),
                                mainObj.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppToast.showToastTextOnUiThread(mTeacherAttendanceView.getActivity(),
                            e.getMessage());
                }

            }

            @Override
            public void onError() {
                if (mTeacherAttendanceView ==null) {
                    return;
                }
                AppToast.showToastStringResOnUiThread(mTeacherAttendanceView.getActivity(), R.string.internet_error);
            }

            @Override
            public void onComplete() {
                if (mTeacherAttendanceView ==null) {
                    return;
                }
                // Hides the loading indicator that was shown before the request started.
                mTeacherAttendanceView.hideLoading();
            }
        });
        UserInfo userInfo = mTeacherAttendanceView.getActivity().userInfo;
        String timeSlot = "";
        // attendance type 2 is taken per time slot
        if(userInfo.getAttendanceType() == 2){
            timeSlot = "&time_slot_id="+mTeacherAttendanceView.getTimeSlotId();
        }
        netorkRequest.execute("Attendances/studentList?user_id=" + userInfo.getUserId() +
                "&class_section_id=" + class_section_id+timeSlot+
               "&attendance_date=" + mTeacherAttendanceView.getAttendanceDate() +
                "&session_id=" + userInfo.getSessionId(),
                userInfo.getSchoolCode(), formBody, true,NetworkRequest.ServerUrl.APP1);
    }

    @Keep
    void onDestory() {
        // Pending callbacks become no-ops after this; no request is cancelled here.
        mTeacherAttendanceView = null;
    }

    @Keep
    void submitAttendance(int class_section_id) {
        if (mTeacherAttendanceView ==null) {
            return;
        }
        mTeacherAttendanceView.showLoading();
        // Activity events stay disabled until this request's onComplete calls enableEvents.
        mTeacherAttendanceView.getActivity().disableEvents();
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("created_by", mTeacherAttendanceView.getActivity().userInfo.getUserId() + "");


        // For type 2 the time slot id is sent under the attendance_type field.
        if(mTeacherAttendanceView.getAttendanceType() == 2){
            builder.add("attendance_type", mTeacherAttendanceView.getTimeSlotId()+"");
        }
        builder.add("attendance_date", mTeacherAttendanceView.getAttendanceDate());
        // Device clock time in 24-hour HH:mm with the English locale, for example 09:05.
        builder.add("attendance_time", new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(System.currentTimeMillis()));
        builder.add("class_section_id", class_section_id + "");


        // Starts from userInfo and is replaced by the first student's session id when the list is
        // not empty; an empty list sends the userInfo value.
        int session_id = mTeacherAttendanceView.getActivity().userInfo.getSessionId();

        // Counts only the students that are sent, so the studentInfo indices stay contiguous. If
        // students 0 and 2 are NONE and student 1 is PRESENT, they are sent as studentInfo[0] and
        // studentInfo[1].
        int attendanceIndex = 0;
        for (int i = 0; i < mTeacherAttendanceView.getStudents().size(); i++) {
            Student student = mTeacherAttendanceView.getStudents().get(i);
            if (i == 0) {
                session_id = student.getSession_id();
            }
            // Students that already came back from the server with a status are skipped.
            if (student.getAttendance_status() == AttendanceStatus.NONE) {
                builder.add("studentInfo[" + attendanceIndex + "][student_session_id]",
                        student.getStudent_sessin_map_id() + "");
                // selection 1 sends P, 2 sends A, and 4 sends L together with is_full_day from
                // leave_type. Any other value, such as 0 or 3, is sent as NM.
                if (student.selection == 1){
                    builder.add("studentInfo[" + attendanceIndex + "][attendance_status]", "P");
                }else if (student.selection == 2) {
                    builder.add("studentInfo[" + attendanceIndex + "][attendance_status]", "A");
                } else if (student.selection == 4) {
                    builder.add("studentInfo[" + attendanceIndex + "][is_full_day]", student.leave_type+ "");
                    builder.add("studentInfo[" + attendanceIndex + "][attendance_status]", "L");
                }else{
                    builder.add("studentInfo[" + attendanceIndex + "][attendance_status]", "NM");
                }
                attendanceIndex++;
            }
        }
        builder.add("session_id", session_id + "");
        FormBody formBody = builder.build();
        new NetworkRequest(mTeacherAttendanceView.getActivity(), new NetWorkCall() {
            @Override
            public void onSuccess(Object result) {
                if (mTeacherAttendanceView ==null) {
                    return;
                }
                try {
                    JSONObject mainObj = new JSONObject((String) result);
                    if (mainObj.getBoolean("success")) {
                        AppToast.showToastTextOnUiThread(mTeacherAttendanceView.getActivity(), mainObj.getString("message"));
                        // Applies the same selection mapping locally, so a repeat submit skips
                        // these students. Note that selection 4 always becomes LEAVE here,
                        // whatever leave_type is.
                        for (int i = 0; i < mTeacherAttendanceView.getStudents().size(); i++) {
                            Student mStudent = mTeacherAttendanceView.getStudents().get(i);
                            if (mStudent.attendance_status == AttendanceStatus.NONE) {
                                if (mStudent.selection == 1) {
                                    mStudent.attendance_status = AttendanceStatus.PRESENT;
                                } else if (mStudent.selection == 2) {
                                    mStudent.attendance_status = AttendanceStatus.ABSENT;
                                } else if (mStudent.selection == 4) {
                                    mStudent.attendance_status = AttendanceStatus.LEAVE;
                                }else{
                                    mStudent.attendance_status = AttendanceStatus.NOT_MARKED;
                                }
                            }

                        }
                        // isMarked is true after a submit; isPreviousEdit comes from the most
                        // recent list load.
                        mTeacherAttendanceView.updateEditState(isPreviousEdit, true);

                        mTeacherAttendanceView.refreshView();
                    } else {
                        AppToast.showToastTextOnUiThread(mTeacherAttendanceView.getActivity(), mainObj.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError() {
                if (mTeacherAttendanceView ==null) {
                    return;
                }
                AppToast.showToastStringResOnUiThread(mTeacherAttendanceView.getActivity(), R.string.internet_error);
            }

            @Override
            public void onComplete() {
                if (mTeacherAttendanceView ==null) {
                    return;
                }
                // Undoes the disableEvents call made before the request was sent.
                mTeacherAttendanceView.getActivity().enableEvents();
                mTeacherAttendanceView.hideLoading();
            }
        }).execute("Attendances/markStudentAttendance", mTeacherAttendanceView.getActivity().userInfo.getSchoolCode(), formBody,
                false, NetworkRequest.ServerUrl.APP1);
    }
}
