/*
 * Presenter for a transport attendance screen that does three jobs: it loads the school's routes
 * once and caches them, loads the staff and students on the chosen route for the current
 * pickup/drop status into the view's lists, and posts one user's attendance mark. Each network
 * callback first checks that view is not null. detachView nulls it, so responses that arrive after
 * the screen is gone are dropped. loadUsers clears the view before refilling it, and both
 * loadRoutes and markAttendance show a non-cancelable "loading" dialog that is dismissed in
 * onComplete.
 */
package com.bramebex.fragments.transport.impl;

import android.view.Window;

import androidx.appcompat.app.AlertDialog;

import com.bramebex.R;
import com.bramebex.adapters.TransportAttendanceAdapter;
import com.bramebex.fragments.transport.TransportAttendanceView;
import com.bramebex.models.AttendanceStatus;
import com.bramebex.models.KeyValue;
import com.bramebex.models.Route;
import com.bramebex.models.TransportUser;
import com.bramebex.networkOperations.NetWorkCall;
import com.bramebex.networkOperations.NetworkRequest;
import com.bramebex.utils.AppToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransportAttendancePresenter {
    private TransportAttendanceView view;

    public TransportAttendancePresenter(TransportAttendanceView view) {
        this.view = view;
    }

    /**
     * In-memory route cache; once filled, loadRoutes answers from it without asking the server
     * again.
     */
    private final ArrayList<Route> routes = new ArrayList<>();
    /**
     * Holds the latest users request so a new loadUsers call can cancel it before a stale response
     * appends to the lists.
     */
    NetworkRequest request;
    /**
     * Kept so that detachView can close the route-loading dialog if the screen goes away
     * mid-request.
     */
    private AlertDialog routesDialog;

    public void loadUsers() {
        // The lists are filled with add, not replaced, so an older request left running would
        // append a second copy of the users.
        if (request != null) request.cancel();
        view.clear();
        view.showLoading();
        FormBody.Builder builder = new FormBody.Builder();
        // If any getter here throws, for example because no route is set, the error is logged and
        // the body is sent with only the fields added before it.
        try {
            builder.add("route_id", view.getRoute().route_id + "");
            builder.add("user_id", view.getUserInfo().getUserId() + "");
            builder.add("role_id", view.getUserInfo().getRoleId() + "");
            builder.add("pickup_drop_status", view.getPickupDropStatus() + "");
            builder.add("session_id", view.getUserInfo().getSessionId() + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        FormBody body = builder.build();
        request = new NetworkRequest(view.getActivity2(), new NetWorkCall() {
            @Override
            public void onError() {
                // On failure the view is only refreshed; hiding the spinner is left to onComplete.
                if (view != null) view.updateView();
            }

            @Override
            public void onComplete() {
                if (view != null) view.hideLoading();
            }

            @Override
            public void onSuccess(Object result) {
                if (view == null) return;
                try {
                    JSONObject object = new JSONObject((String) result);
                    if (object.getInt("code") == 200) {
                        JSONObject data = object.getJSONObject("result");
                        JSONArray arrStaff = data.getJSONArray("Staff");
                        // The leave flag is read from the top-level response, not from "result",
                        // and defaults to 0 when it is absent; every parsed user gets the same
                        // value.
                        int is_leave_mark = object.optInt("is_leave_mark", 0);
                        // Staff are parsed before students; a parse error partway through leaves
                        // the lists partly filled, but updateView below still runs.
                        for (int i = 0; i < arrStaff.length(); i++) {
                            JSONObject obj = arrStaff.getJSONObject(i);
                            view.getStaffList().add(parseUser(obj, is_leave_mark, true));
                        }
                        JSONArray arrStudent = data.getJSONArray("Student");
                        for (int i = 0; i < arrStudent.length(); i++) {
                            JSONObject obj = arrStudent.getJSONObject(i);
                            view.getStudentList().add(parseUser(obj, is_leave_mark, false));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs on every successful response, including non-200 codes, in which case the
                // lists stay empty after the earlier clear.
                view.updateView();
            }
        });
        request.cancel();
        request.execute("Transports/getUsersByRoute", view.getUserInfo().getSchoolCode(), body, false, NetworkRequest.ServerUrl.APP1);
    }

    public void loadRoutes(NetworkRequest.ResponseListener listener) {
        // A cached list, even from an earlier screen action, is returned at once and never
        // refreshed.
        if (routes.size() > 0) {
            listener.onResult(true, routes);
            return;
        }
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(view.getActivity2());
        alertDialog.setMessage("Loading..........");
        AlertDialog dialog = alertDialog.create();
        routesDialog = dialog;
        // requestFeature has to be called before the dialog is shown, since Android refuses window
        // features once content is added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.show();
        FormBody body = new FormBody.Builder().build();
        NetworkRequest request = new NetworkRequest(view.getActivity2(), new NetWorkCall() {
            @Override
            public void onComplete() {
                // The isShowing check avoids dismissing a dialog that detachView has already
                // closed.
                if (view != null && dialog.isShowing()) dialog.dismiss();
            }

            @Override
            public void onError() {
                if (view == null) return;
                AppToast.showToastStringResOnUiThread(view.getActivity2(), R.string.internet_error);
                // Failures always report false with an empty string, so listeners must check the
                // flag before casting the payload to a route list.
                listener.onResult(false, "");
            }

            @Override
            public void onSuccess(Object result) {
                if (view == null) return;
                try {
                    JSONObject object = new JSONObject((String) result);
                    if (object.getInt("code") == 200) {
                        JSONArray resultsArray = object.getJSONArray("result");
                        // The old cache is cleared only when the server answers 200, so an error
                        // response leaves earlier routes untouched.
                        routes.clear();
                        for (int i = 0; i < resultsArray.length(); i++) {
                            JSONObject route = resultsArray.getJSONObject(i);
                            Route route1 = new Route();
                            route1.route_id = route.getInt("route_id");
                            route1.route_code = route.getString("route_code");
                            // The vehicle id is optional and defaults to 0; route_id and
                            // route_code are required, and a missing one ends up in the
                            // JSONException branch.
                            route1.vechicle_id = route.optInt("vechicle_id", 0);
                            routes.add(route1);
                        }
                        if (routes.size() > 0) {
                            listener.onResult(true, routes);
                        } else {
                            AppToast.showToastTextOnUiThread(view.getActivity2(), "No route found.");
                            listener.onResult(false, "");
                        }
                    } else {
                        AppToast.showToastTextOnUiThread(view.getActivity2(), object.getString("message"));
                        listener.onResult(false, "");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppToast.showToastStringResOnUiThread(view.getActivity2(), R.string.internet_error);
                    listener.onResult(false, "");
                }
            }
        });
        // This endpoint takes its parameters in the query string, so the form body is left empty.
        String params = "session_id=" + view.getUserInfo().getSessionId() +
                "&user_id=" + view.getUserInfo().getUserId() +
                "&role_id=" + view.getUserInfo().getRoleId();
        request.execute("Transports/getRoutes?" + params, view.getUserInfo().getSchoolCode(), body, true, NetworkRequest.ServerUrl.APP1);
    }

    /**
     * Sends a single user's status and, only when the server returns 200, updates the local model,
     * redraws the row at position and calls the optional listener. Failures show a toast and leave
     * the row unchanged.
     */
    public void markAttendance(final int position, TransportUser transportUser, TransportAttendanceAdapter adapterItems, AttendanceStatus value, NetworkRequest.ResponseListener listener) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(view.getActivity2());
        alertDialog.setMessage("Marking.........");
        AlertDialog dialog;
        dialog = alertDialog.create();
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.show();
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("route_id", view.getRoute().route_id + "");
        builder.add("session_id", view.getUserInfo().getSessionId() + "");
        // Date and time come from the device clock, formatted with an English locale so that the
        // digits and separators stay ASCII whatever the device language is.
        builder.add("attendance_date", new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(System.currentTimeMillis()));
        builder.add("in_time", new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).format(System.currentTimeMillis()));
        builder.add("updated_by", view.getUserInfo().getUserId() + "");
        builder.add("pickup_drop_status", view.getPickupDropStatus() + "");
        // The server expects an array of users; this call always sends exactly one entry, at index
        // 0.
        builder.add("userData[0][user_id]", transportUser.user_id + "");
        builder.add("userData[0][user_name]", transportUser.first_name + " " + transportUser.last_name);
        builder.add("userData[0][mobile_no]", transportUser.mobile_no + "");
        builder.add("userData[0][role_id]", transportUser.role_id + "");
        // The status is sent as the enum's toString text.
        builder.add("userData[0][attendance_status]", value.toString());
        FormBody formBody = builder.build();
        NetworkRequest request = new NetworkRequest(view.getActivity2(), new NetWorkCall() {
            @Override
            public void onError() {
                if (view == null) return;
                AppToast.showToastStringResOnUiThread(view.getActivity2(), R.string.internet_error);

            }

            @Override
            public void onComplete() {
                if (view != null && dialog.isShowing()) dialog.dismiss();
            }

            @Override
            public void onSuccess(Object result) {
                if (view == null) return;
                try {
                    JSONObject object = new JSONObject((String) result);
                    if (object.getInt("code") == 200) {
                        // The local status is changed only after the server confirms, so the row
                        // never shows a mark the server rejected.
                        transportUser.attendance_status = value;
                        adapterItems.notifyItemChanged(position);
                        AppToast.showToastTextOnUiThread(view.getActivity2(), object.getString("message"));
                        if (listener != null) {
                            listener.onResult(true, null);
                        }
                    } else AppToast.showToastTextOnUiThread(view.getActivity2(), object.getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppToast.showToastStringResOnUiThread(view.getActivity2(), R.string.internet_error);
                }
            }
        });
        request.execute("Transports/markAttendance", view.getUserInfo().getSchoolCode(), formBody, false, NetworkRequest.ServerUrl.APP1);
    }

    /**
     * Builds one user from a server object. user_id, role_id, names, mobile_no, user_role,
     * attendance_status and otherInfo are required, and a missing one throws JSONException, while
     * admission_no and image default to "".
     */
    private TransportUser parseUser(JSONObject obj, int is_leave_mark, boolean isStaffUser) throws JSONException {
        TransportUser transportUser = new TransportUser();
        transportUser.user_id = obj.getInt("user_id");
        transportUser.role_id = obj.getInt("role_id");
        transportUser.isLeaveMark = is_leave_mark;
        transportUser.first_name = obj.getString("first_name");
        transportUser.last_name = obj.getString("last_name");
        transportUser.mobile_no = obj.getString("mobile_no");
        transportUser.admission_no = obj.optString("admission_no", "");
        transportUser.image = obj.optString("image", "");
        transportUser.user_role = obj.getString("user_role");
        String attendance_status = obj.getString("attendance_status");
        // Matches status codes regardless of case: "p" gives PRESENT, "HL" gives HALF_LEAVE, and
        // an unknown code such as "X" gives NONE.
        if (attendance_status.equalsIgnoreCase("P"))
            transportUser.attendance_status = AttendanceStatus.PRESENT;
        else if (attendance_status.equalsIgnoreCase("L"))
            transportUser.attendance_status = AttendanceStatus.LEAVE;
        else if (attendance_status.equalsIgnoreCase("A"))
            transportUser.attendance_status = AttendanceStatus.ABSENT;
        else if (attendance_status.equalsIgnoreCase("HL"))
            transportUser.attendance_status = AttendanceStatus.HALF_LEAVE;
        else transportUser.attendance_status = AttendanceStatus.NONE;
        // Each label/value pair is appended in server order; OtherInfoDialog later shows these
        // entries as rows.
        JSONArray otherInfoArray = obj.getJSONArray("otherInfo");
        for (int i = 0; i < otherInfoArray.length(); i++) {
            JSONObject json = otherInfoArray.getJSONObject(i);
            KeyValue keyValue = new KeyValue(json.getString("label"), json.getString("value"));
            transportUser.otherInfo.add(keyValue);
        }
        return transportUser;
    }

    public void detachView() {
        // Closes only the route-loading dialog; nulling view afterwards makes every pending
        // callback return early.
        if (routesDialog != null && routesDialog.isShowing()) routesDialog.dismiss();
        view = null;
    }
}
