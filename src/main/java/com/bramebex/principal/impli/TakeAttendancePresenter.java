/*
 * Loads the day's student or staff attendance list for a principal's screen and submits marks for
 * the rows that had none. getUsersList builds a query-string URL and parses the JSON reply into
 * User rows added to the view's list. It then tells the view whether editing is allowed and
 * whether anything was already marked. The two submit methods post every NONE row as indexed form
 * fields; on success they copy the chosen mark into each row's local status and redraw. Every
 * network callback rereads the view field, which onDestory clears, and returns early when it is
 * null.
 */
package com.bramebex.principal.impli;

import androidx.annotation.Keep;

import com.bramebex.R;
import com.bramebex.models.AttendanceStatus;
import com.bramebex.models.User;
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
public class TakeAttendancePresenter {

    /**
     * Screen this presenter drives. Once onDestory sets it to null, every public method and every
     * callback returns without touching the view.
     */
    TakeAttendanceView mTakeAttendanceView;
    /**
     * Holds the latest list request so the next getUsersList call can cancel it first. Submit
     * requests are never stored here.
     */
    private NetworkRequest netorkRequest;
    /**
     * Value of is_previous_edit from the last successful list load, 0 until one arrives. The
     * student submit success path passes it back to updateSubmitState.
     */
    private int isPreviousEdit = 0;

    public TakeAttendancePresenter(TakeAttendanceView mTakeAttendanceView) {
        this.mTakeAttendanceView = mTakeAttendanceView;
    }

    @Keep
    public void getUsersList(final int sectionId, final int roleId) {
        // Copying the field into a local keeps this synchronous setup working on one view even if
        // the field is cleared meanwhile.
        final TakeAttendanceView mTakeAttendanceView = this.mTakeAttendanceView;
        if (mTakeAttendanceView == null) {
            return;
        }
        mTakeAttendanceView.showProgress();
        // Only one list load is tracked: any earlier one is cancelled before the reference is
        // replaced.
        if (netorkRequest != null) {
            netorkRequest.cancel();
        }
        // The list call carries no form fields; every parameter travels in the URL built below.
        FormBody formBody = new FormBody.Builder().build();
        netorkRequest = new NetworkRequest(mTakeAttendanceView.getActivity(), new NetWorkCall() {

            @Override
            public void onSuccess(Object response) {
                // Rereading the field rather than the captured local means a reply arriving after
                // onDestory is dropped.
                TakeAttendanceView mTakeAttendanceView = TakeAttendancePresenter.this.mTakeAttendanceView;
                if (mTakeAttendanceView == null) {
                    return;
                }
                try {
                    JSONObject object = new JSONObject((String) response);
                    if (object.getBoolean("success")) {
                        // Becomes true if at least one row has a recognised status, NM included.
                        // Only rows that fall through to NONE leave it unchanged.
                        boolean isMarked = false;
                        JSONObject jsonObjectResult = object.getJSONObject("result");
                        JSONArray listArray = jsonObjectResult.getJSONArray("userList");

                        // is_previous feeds setIsPreviousEdit; it is a different key from
                        // is_previous_edit, which is read after the loop.
                        mTakeAttendanceView.setIsPreviousEdit(jsonObjectResult.optInt("is_previous", 0));
                        for (int i = 0; i < listArray.length(); i++) {

                            JSONObject obj = listArray.getJSONObject(i);
                            User user = new User();
                            user.role_id = roleId;
                            user.avatar = obj.getString("avatar");
                            user.name = obj.getString("name");
                            // Defaults to -1 when the row has no is_full_day. Submit sends this
                            // value back for leave selections.
                            user.leave_type = obj.optInt("is_full_day", -1);

                            // Role 6 rows must carry student_id, the session map id, session,
                            // section and roll_no, or getInt/getString throws and the load ends in
                            // the catch below. Other roles need staff_id and role_name instead.
                            if (roleId == 6) {
                                user.id = obj.getInt("student_id");
                                user.student_sessin_map_id = obj.getInt("student_sessin_map_id");
                                user.session_id = obj.getInt("session_id");
                                user.father_name = obj.optString("f_name", "");
                                user.class_section_id = obj.getInt("class_section_id");
                                user.roll_no = obj.getString("roll_no");
                                user.reg_no = obj.optString("reg_no", "");
                            } else {
                                user.id = obj.getInt("staff_id");
                                user.role_name = obj.getString("role_name");
                            }
                            user.mobile_no = obj.optString("mobile_no", "");
                            user.gender = obj.optString("gender", "male");
                            String status = obj.getString("attendance_status");
                            if (status.equalsIgnoreCase("P")) {
                                user.attendance_status = AttendanceStatus.PRESENT;
                                isMarked = true;
                            } else if (status.equalsIgnoreCase("A")) {
                                user.attendance_status = AttendanceStatus.ABSENT;
                                isMarked = true;
                            } else if (status.equalsIgnoreCase("HL")) {
                                user.attendance_status = AttendanceStatus.HALF_LEAVE;
                                isMarked = true;
                            } else if (status.equalsIgnoreCase("PL")) {
                                user.attendance_status = AttendanceStatus.PREPARATORY_LEAVE;
                                isMarked = true;
                            }
                            else if (status.toUpperCase().contains("L")) {
                                user.attendance_status = AttendanceStatus.LEAVE;
                                isMarked = true;
                            } else if (status.equalsIgnoreCase("NM")) {
                                user.attendance_status = AttendanceStatus.NOT_MARKED;
                                isMarked = true;
                            } else {
                                // Unknown codes, such as an empty string, give NONE. Only NONE
                                // rows are sent by the submit methods.
                                user.attendance_status = AttendanceStatus.NONE;
                            }
                            // Rows are appended to the list the view returns; the presenter never
                            // clears it.
                            mTakeAttendanceView.getUsers().add(user);
                        }

                        isPreviousEdit = jsonObjectResult.optInt("is_previous_edit", 0);
                        // Lets the view set its submit state from both the edit flag and whether
                        // any row was already marked.
                        mTakeAttendanceView.updateSubmitState(isPreviousEdit, isMarked);
                        mTakeAttendanceView.setAdapter();

                    } else {
                        AppToast.showToastTextOnUiThread(mTakeAttendanceView.getActivity(), object.getString("message"));
                    }

                } catch (Exception e) {
                    // Any parse failure, such as a missing required key, is shown as the exception
                    // message. Rows parsed before it stay in the list, and setAdapter is not
                    // called.
                    e.printStackTrace();
                    AppToast.showToastTextOnUiThread(mTakeAttendanceView.getActivity(), e.getMessage());
                }

            }

            @Override
            public void onError() {
                TakeAttendanceView mTakeAttendanceView = TakeAttendancePresenter.this.mTakeAttendanceView;
                if (mTakeAttendanceView == null) {
                    return;
                }
                AppToast.showToastStringResOnUiThread(mTakeAttendanceView.getActivity(), R.string.internet_error);
            }

            @Override
            public void onComplete() {
                TakeAttendanceView mTakeAttendanceView = TakeAttendancePresenter.this.mTakeAttendanceView;
                if (mTakeAttendanceView == null) {
                    return;
                }
                // Progress shown at the start of getUsersList is hidden only here.
                mTakeAttendanceView.hideProgress();
            }
        });


        UserInfo userInfo = mTakeAttendanceView.getActivity().userInfo;
        StringBuilder url = new StringBuilder();
        // Example: roleId 6, user 12, session 3 and section 45 give
        // "PrincipalAttendances/studentList?user_id=12&session_id=3&attendance_date=<date>&class_section_id=45".
        url.append(roleId == 6 ? "PrincipalAttendances/studentList?" : "PrincipalAttendances/staffList?");
        url.append("user_id=").append(userInfo.getUserId());
        url.append("&session_id=").append(userInfo.getSessionId());
        url.append("&attendance_date=").append(mTakeAttendanceView.getAttendanceDate());

        // sectionId is used only for students; staff lists ignore it.
        if (roleId == 6) {
            url.append("&class_section_id=").append(sectionId);
        }

        netorkRequest.execute(url.toString(), userInfo.getSchoolCode(), formBody, true, NetworkRequest.ServerUrl.APP1);
    }

    @Keep
    public void onDestory() {
        // Callbacks check this field, so replies arriving after this call make no view calls.
        mTakeAttendanceView = null;
    }


    @Keep
    public void submitStaffAttandence() {
        final TakeAttendanceView mTakeAttendanceView = this.mTakeAttendanceView;
        if (mTakeAttendanceView == null) {
            return;
        }
        mTakeAttendanceView.showProgress();
        // Input stays disabled until onComplete re-enables it. If the view has been cleared by
        // then, nothing here re-enables it.
        mTakeAttendanceView.getActivity().disableEvents();

        FormBody.Builder builder = new FormBody.Builder();
        builder.add("&session_id=", "" + mTakeAttendanceView.getActivity().userInfo.getSessionId());

        // count numbers only the rows that are sent, so data[] indices stay contiguous. With users
        // [marked, NONE, NONE], the two NONE rows become data[0] and data[1].
        int count = 0;

        for (int i = 0; i < mTakeAttendanceView.getUsers().size(); i++) {
            User user = (User) mTakeAttendanceView.getUsers().get(i);
            // Only rows with no saved status are sent; rows the list load reported as marked are
            // left out.
            if (user.attendance_status == AttendanceStatus.NONE) {
                builder.add("data[" + count + "][user_id]", "" + user.id);
                // Staff rows carry the screen's selected date, like the student rows.
                builder.add("data[" + count + "][attendence_date]", mTakeAttendanceView.getAttendanceDate());
                // The time is the device clock at submit, such as 09:05, formatted with a new
                // formatter for each row.
                builder.add("data[" + count + "][attendance_time]", new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(System.currentTimeMillis()));
                // selection codes: 1 sends P, 2 sends A, and 4 sends L with the row's leave_type.
                // Any other value, such as 0 or 3, sends NM.
                if (user.selection == 1) {
                    builder.add("data[" + count + "][attendance_status]", "P");
                } else if (user.selection == 2) {
                    builder.add("data[" + count + "][attendance_status]", "A");
                } else if (user.selection == 4) {
                    // Staff leave rows send leave_type under both is_full_day and leave_type;
                    // student rows send only is_full_day.
                    builder.add("data[" + count + "][is_full_day]", "" + user.leave_type);
                    builder.add("data[" + count + "][leave_type]", "" + user.leave_type);
                    builder.add("data[" + count + "][attendance_status]", "L");
                } else {
                    builder.add("data[" + count + "][attendance_status]", "NM");
                }
                builder.add("data[" + count + "][created_by]", "" + mTakeAttendanceView.getActivity().userInfo.getUserId());
                count++;
            }
        }

        FormBody postBody = builder.build();

        NetworkRequest nr = new NetworkRequest(mTakeAttendanceView.getActivity(), new NetWorkCall() {

            @Override
            public void onSuccess(Object response) {
                TakeAttendanceView mTakeAttendanceView = TakeAttendancePresenter.this.mTakeAttendanceView;
                if (mTakeAttendanceView == null) {
                    return;
                }
                try {
                    JSONObject object = new JSONObject((String) response);
                    if (object.getBoolean("success")) {
                        AppToast.showToastTextOnUiThread(mTakeAttendanceView.getActivity(), object.getString("message"));
                        //give the submitted users the status they were marked with and refresh the list
                        for (int i = 0; i < mTakeAttendanceView.getUsers().size(); i++) {
                            User user = (User) mTakeAttendanceView.getUsers().get(i);
                            // Uses the same selection mapping as the request, but selection 4
                            // always becomes LEAVE locally, never HALF_LEAVE or PREPARATORY_LEAVE.
                            // Once these rows leave NONE, a later submit skips them.
                            if (user.attendance_status == AttendanceStatus.NONE) {
                                if (user.selection == 1) {
                                    user.attendance_status = AttendanceStatus.PRESENT;
                                } else if (user.selection == 2) {
                                    user.attendance_status = AttendanceStatus.ABSENT;
                                } else if (user.selection == 4) {
                                    user.attendance_status = AttendanceStatus.LEAVE;
                                } else {
                                    user.attendance_status = AttendanceStatus.NOT_MARKED;
                                }
                            }
                        }

                        // Unlike the student path, submit state is not recomputed here; only the
                        // list is redrawn.
                        mTakeAttendanceView.refreshList();

                    } else {
                        AppToast.showToastTextOnUiThread(mTakeAttendanceView.getActivity(), object.getString("message"));
                    }

                } catch (JSONException e) {
                    // Only JSON errors are caught here; they are logged without any message to the
                    // user.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError() {
                TakeAttendanceView mTakeAttendanceView = TakeAttendancePresenter.this.mTakeAttendanceView;
                if (mTakeAttendanceView == null) {
                    return;
                }
                AppToast.showToastStringResOnUiThread(mTakeAttendanceView.getActivity(), R.string.internet_error);
            }

            @Override
            public void onComplete() {
                TakeAttendanceView mTakeAttendanceView = TakeAttendancePresenter.this.mTakeAttendanceView;
                if (mTakeAttendanceView == null) {
                    return;
                }
                // Pairs with the disableEvents call at the start of the submit.
                mTakeAttendanceView.getActivity().enableEvents();
                mTakeAttendanceView.hideProgress();
            }
        });
        nr.execute("PrincipalAttendances/markStaffAttendance", mTakeAttendanceView.getActivity().userInfo.getSchoolCode(), postBody, false, NetworkRequest.ServerUrl.APP1);
    }

    /**
     * Submits the attendance of the students that were not marked yet.
     */
    @Keep
    public void submitStudentAttandence() {
        final TakeAttendanceView mTakeAttendanceView = this.mTakeAttendanceView;
        if (mTakeAttendanceView == null) {
            return;
        }
        mTakeAttendanceView.showProgress();
        mTakeAttendanceView.getActivity().disableEvents();

        FormBody.Builder builder = new FormBody.Builder();
        builder.add("session_id=", "" + mTakeAttendanceView.getActivity().userInfo.getSessionId());

        int count = 0;

        for (int i = 0; i < mTakeAttendanceView.getUsers().size(); i++) {
            User user = (User) mTakeAttendanceView.getUsers().get(i);
            if (user.attendance_status == AttendanceStatus.NONE) {
                // Students are identified by their session map id. The session and section come
                // from the loaded row, not from the user info.
                builder.add("data[" + count + "][student_session_id]", "" + user.student_sessin_map_id);
                builder.add("data[" + count + "][session_id]", "" + user.session_id);
                builder.add("data[" + count + "][class_section_id]", "" + user.class_section_id);
                builder.add("data[" + count + "][attendence_date]", mTakeAttendanceView.getAttendanceDate());
                builder.add("data[" + count + "][attendance_time]", new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(System.currentTimeMillis()));
                if (user.selection == 1) {
                    builder.add("data[" + count + "][attendance_status]", "P");
                } else if (user.selection == 2) {
                    builder.add("data[" + count + "][attendance_status]", "A");
                } else if (user.selection == 4) {
                    // leave_type is sent under is_full_day, and stays -1 when the list row had no
                    // is_full_day.
                    builder.add("data[" + count + "][is_full_day]", ""+user.leave_type);
                    builder.add("data[" + count + "][attendance_status]", "L");
                } else {
                    builder.add("data[" + count + "][attendance_status]", "NM");
                }
                builder.add("data[" + count + "][created_by]", "" + mTakeAttendanceView.getActivity().userInfo.getUserId());
                count++;
            }
        }

        FormBody postBody = builder.build();

        NetworkRequest nr = new NetworkRequest(mTakeAttendanceView.getActivity(), new NetWorkCall() {

            @Override
            public void onSuccess(Object response) {
                TakeAttendanceView mTakeAttendanceView = TakeAttendancePresenter.this.mTakeAttendanceView;
                if (mTakeAttendanceView == null) {
                    return;
                }

                try {
                    JSONObject object = new JSONObject((String) response);
                    if (object.getBoolean("success")) {
                        AppToast.showToastTextOnUiThread(mTakeAttendanceView.getActivity(), object.getString("message"));
                        //give the submitted users the status they were marked with and refresh the list
                        for (int i = 0; i < mTakeAttendanceView.getUsers().size(); i++) {
                            User user = (User) mTakeAttendanceView.getUsers().get(i);
                            if (user.attendance_status == AttendanceStatus.NONE) {
                                if (user.selection == 1) {
                                    user.attendance_status = AttendanceStatus.PRESENT;
                                } else if (user.selection == 2) {
                                    user.attendance_status = AttendanceStatus.ABSENT;
                                } else if (user.selection == 4) {
                                    user.attendance_status = AttendanceStatus.LEAVE;
                                } else {
                                    user.attendance_status = AttendanceStatus.NOT_MARKED;
                                }
                            }
                        }

                        // After a successful submit every row has a status, so the view is told
                        // all are marked, along with the edit flag from the last list load.
                        mTakeAttendanceView.updateSubmitState(isPreviousEdit, true);
                        mTakeAttendanceView.refreshList();

                    } else {
                        AppToast.showToastTextOnUiThread(mTakeAttendanceView.getActivity(), object.getString("message"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError() {
                TakeAttendanceView mTakeAttendanceView = TakeAttendancePresenter.this.mTakeAttendanceView;
                if (mTakeAttendanceView == null) {
                    return;
                }
                AppToast.showToastStringResOnUiThread(mTakeAttendanceView.getActivity(), R.string.internet_error);
            }

            @Override
            public void onComplete() {
                TakeAttendanceView mTakeAttendanceView = TakeAttendancePresenter.this.mTakeAttendanceView;
                if (mTakeAttendanceView == null) {
                    return;
                }
                mTakeAttendanceView.getActivity().enableEvents();
                mTakeAttendanceView.hideProgress();
            }
        });
        nr.execute("PrincipalAttendances/markStudentAttendance", mTakeAttendanceView.getActivity().userInfo.getSchoolCode(), postBody, false, NetworkRequest.ServerUrl.APP1);
    }

}
