/*
 * Fetches a user's attendance from the server and turns the JSON reply into Attendance records
 * shown by an AttendanceView. loadAttendance starts either the progress view or relies on the
 * pull-to-refresh spinner, calls ApiRequest.getAttendance, and in the callback stops that
 * indicator, pushes three counts, clears the view's data and fills the view's list through
 * parseAttendance before refreshing the adapter. parseAttendance is static and writes into lists
 * passed in, so the caller owns the storage. detach nulls the view so replies arriving later
 * return without touching the screen.
 */
package com.bramebex.fragments.attendance.impli;

import android.view.View;

import com.bramebex.models.Attendance;
import com.bramebex.networkOperations.ApiRequest;
import com.bramebex.preferences.UserInfo;
import com.bramebex.utils.AppToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendancePresenter {
    /**
     * Set in the constructor and nulled by detach; loadAttendance and its callback check it for
     * null before use.
     */
    private AttendanceView view;

    public AttendancePresenter(AttendanceView view) {
        this.view = view;
    }

    /**
     * Clears attendanceList, then adds one Attendance per ATData entry in server order, each
     * holding its days as maps keyed attendance_date, reason, isLateBy and attendance_status.
     * Required keys use get methods, so a missing month, year, date, reason, status or AT array
     * throws JSONException and leaves the list with only the months parsed so far. A null
     * yearlyAttendance skips the yearly block.
     */
    public static void parseAttendance(JSONObject result, ArrayList attendanceList, Attendance yearlyAttendance)
            throws JSONException {

        attendanceList.clear();
        JSONArray arr = result.getJSONArray("ATData");

        for (int i = 0; i < arr.length(); i++) {
            JSONObject res = arr.getJSONObject(i);
            Attendance attendance = new Attendance();
            attendance.setMonth(res.getString("month"));
            attendance.setYear(res.getInt("year"));
            // Two-line label: month M and year Y give "M\nY".
            attendance.setSession_name(res.getString("month") + "\n" + res.getString("year"));
            // optDouble yields NaN when the key is missing or not numeric, so percentages can be
            // NaN instead of throwing.
            attendance.setP_percentage(res.optDouble("p_per"));
            attendance.setA_percentage(res.optDouble("a_per"));
            attendance.setL_percentage(res.optDouble("l_per"));
            attendance.lh_percentage = res.optDouble("hl_per");
            attendance.setAttandence(new LinkedList());

            JSONArray arr2 = res.getJSONArray("AT");

            for (int s = 0; s < arr2.length(); s++) {
                JSONObject res2 = arr2.getJSONObject(s);
                HashMap hashMap = new HashMap();
                hashMap.put("attendance_date", res2.getString("date"));
                hashMap.put("reason", res2.getString("reason"));
                // isLateBy is optional; the other three keys are required and throw if absent.
                hashMap.put("isLateBy", res2.optString("isLateBy"));
                hashMap.put("attendance_status", res2.getString("status"));
                attendance.getAttendance().add(hashMap);
            }

            attendanceList.add(attendance);
        }

        // yearlyData is optional, and the block also needs a non-null target object.
        JSONObject yearlyData = result.optJSONObject("yearlyData");
        if (yearlyData != null && yearlyAttendance != null) {

            yearlyAttendance.setSession_name(yearlyData.getString("session"));
            yearlyAttendance.setP_percentage(yearlyData.optDouble("p_per"));
            yearlyAttendance.setA_percentage(yearlyData.optDouble("a_per"));
            yearlyAttendance.setL_percentage(yearlyData.optDouble("l_per"));
            yearlyAttendance.lh_percentage = yearlyData.optDouble("hl_per");

            JSONArray arrs = yearlyData.getJSONArray("monthReport");
            // The yearly list is cleared first so parsing the same target again replaces its rows
            // instead of appending to them.
            yearlyAttendance.getAttendance().clear();

            for (int i = 0; i < arrs.length(); i++) {
                JSONObject res = arrs.getJSONObject(i);
                HashMap hashMap = new HashMap();
                hashMap.put("month", res.getString("month"));
                // Month rows keep the percentages under the keys present, absent, leave and
                // half_leave, read as strings rather than the doubles used above.
                hashMap.put("present", res.getString("p_per"));
                hashMap.put("absent", res.getString("a_per"));
                hashMap.put("leave", res.getString("l_per"));
                hashMap.put("half_leave", res.getString("hl_per"));
                yearlyAttendance.getAttendance().add(hashMap);
            }

        }
    }

    synchronized public void loadAttendance() {
        if (view == null)
            return;
        // Captured before the request so the callback stops the same indicator it started: the
        // refresh spinner or the progress view.
        final boolean refreshing = view.getSwipeRefreshLayout().isRefreshing();
        if (!refreshing)
            view.showProgress();

        UserInfo userInfo = view.getHomeScreen().userInfo;
        int sessionId = 0;
        // A session id is sent only for attendance type 2 together with role 5; otherwise 0 is
        // passed.
        if (userInfo.getAttendanceType() == 2 && userInfo.getRoleId() == 5) {
            sessionId = view.getAttendanceSessionId();
        }

        ApiRequest.getAttendance(view.getHomeScreen(), userInfo, sessionId, new ApiRequest.ApiRequestListener() {
            @Override
            public void result(boolean success, Object respones) {
                // The view may have been detached while the request was running.
                if (view == null) {
                    return;
                }
                if (refreshing) {
                    view.getSwipeRefreshLayout().setRefreshing(false);
                } else {
                    view.hideProgress();
                }

                if (success) {
                    try {
                        JSONObject response = new JSONObject((String) respones);
                        JSONObject result = response.getJSONObject("result");

                        // Counts are pushed before the success flag is checked, so they update
                        // even when the server reports failure.
                        view.updateCounts(result.optInt("my_attendance"),
                                result.optInt("take_student_attendance"),
                                result.optInt("take_staff_attendance"));

                        // clearData runs before the success check, so it also runs on replies with
                        // success false.
                        view.clearData();
                        if (response.getBoolean("success")) {
                            // null is passed as the yearly target, so parseAttendance skips
                            // yearlyData here.
                            parseAttendance(result, view.getAttendanceList(), null);
                            view.refreshAdapter();
                        } else {
                            AppToast.showSnackbarMessage(view.getRootView(), response.getString("message"));
                        }
                    } catch (Exception ex) {
                        // Parse and cast errors are only logged; the visibility check below still
                        // runs.
                        ex.printStackTrace();
                    }
                    // The empty view is hidden only when both the monthly list and the yearly
                    // record's list have entries; this check runs only when success is true.
                    if (!view.getAttendanceList().isEmpty() && !view.getYearlyAttendance().getAttendance().isEmpty()) {
                        view.setNoRecordVisibility(View.GONE);
                    } else {
                        view.setNoRecordVisibility(View.VISIBLE);
                    }
                }
            }
        });

    }

    /**
     * After this, loadAttendance returns at once and pending callbacks do nothing.
     */
    public void detach() {
        view = null;
    }

}
