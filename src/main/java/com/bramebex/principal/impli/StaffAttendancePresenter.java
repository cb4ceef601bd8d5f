/*
 * Loads a day's staff attendance for the screen behind a StaffAttendanceView and posts one staff
 * member's attendance mark. loadAttendanceCount asks ApiRequest for the list, rebuilds the view's
 * shared records list and totals map from the JSON reply, then tells the view to redraw and
 * toggles the empty message. markAttendance builds a form for one user and sends it through
 * NetworkRequest; on success it edits the passed record map in place and reports the position
 * back. detachView nulls the view reference, and each callback that uses the view checks for that
 * so late responses are dropped.
 */
package com.bramebex.principal.impli;

import android.view.View;

import com.bramebex.R;
import com.bramebex.networkOperations.ApiRequest;
import com.bramebex.networkOperations.NetWorkCall;
import com.bramebex.networkOperations.NetworkRequest;
import com.bramebex.utils.AppToast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StaffAttendancePresenter {
    private StaffAttendanceView view;
    /**
     * Set from result.isMark on each successful load; optInt makes it 0 when the key is absent.
     */
    public int isMark;
    public StaffAttendancePresenter(StaffAttendanceView view){
        this.view =view;
    }

    /**
     * Records are replaced only when the server reports success; after a network failure the old
     * list stays and only the spinner and empty message are reset.
     */
    public void loadAttendanceCount(){
        if(view == null)
            return;

        view.setLoading(true);
        view.getSwipeRefreshLayout().setRefreshing(true);

        // Passes 2 as the attendance kind, where the student presenter passes 0 to the same call.
        ApiRequest.getAttendanceCount(view.getHomeScreen(), view.getHomeScreen().userInfo,2, view.getDate(), new ApiRequest.ApiRequestListener() {
            @Override
            public void result(boolean isSuccess, Object object) {
                // The view may have been detached while the request was in flight; without this
                // check the handler would call into a null reference.
                if(view == null)
                    return;

                if(isSuccess)
                {
                    try {
                        JSONObject jsonObject = new JSONObject((String) object);
                        if(jsonObject.getBoolean("success"))
                        {
                            JSONObject result = jsonObject.getJSONObject("result");
                            // Cleared before parsing, so a JSONException part-way through the loop
                            // leaves only the entries added so far.
                            view.clearData();

                            isMark=result.optInt("isMark");
                            JSONArray jsonArray = result.getJSONArray("staff_info");
                            for(int i =0;i< jsonArray.length();i++)
                            {
                                JSONObject staff = jsonArray.getJSONObject(i);
                                HashMap hashMap = new HashMap();
                                // getString makes first_name, last_name, mobile_no, image_url and
                                // attendance_status required; any missing one throws and ends the
                                // whole parse in the catch below. image_url is stored under the
                                // avatar key.
                                hashMap.put("first_name",staff.getString("first_name"));
                                hashMap.put("last_name",staff.getString("last_name"));
                                hashMap.put("mobile_no",staff.getString("mobile_no"));
                                hashMap.put("avatar",staff.getString("image_url"));
                                // Hyphens become line breaks, so 09:00-17:00 is stored as 09:00
                                // and 17:00 on two lines; a missing time stays empty.
                                hashMap.put("time",staff.optString("time","").replace("-","\n"));
                                hashMap.put("user_id",staff.optString("user_id"));
                                hashMap.put("attendance_status",staff.getString("attendance_status"));
                                hashMap.put("attendance_time",staff.optString("attendance_time",""));
                                view.getRecords().add(hashMap);
                            }

                            JSONObject totalJsonObject = result.getJSONObject("total");
                            HashMap totalHashMap = view.getTotalCountMap();
                            // Counts are stored as text, so the int 12 becomes the string 12;
                            // getInt throws if any count is missing.
                            totalHashMap.put("total_p_count",""+totalJsonObject.getInt("total_p_count"));
                            totalHashMap.put("total_a_count",""+totalJsonObject.getInt("total_a_count"));
                            totalHashMap.put("total_l_count",""+totalJsonObject.getInt("total_l_count"));
                            totalHashMap.put("total_hl_count",""+totalJsonObject.getInt("total_hl_count"));
                            totalHashMap.put("total_nm_count",""+totalJsonObject.getInt("total_nm_count"));

                            // Month and year label, each on its own line
                            String date = "";
                            try {
                                // A badly formatted current_date is only logged and leaves the
                                // label empty; a missing key throws JSONException and goes to the
                                // outer catch instead.
                                Date dateObject =  new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(result.getString("current_date"));
                                date = new SimpleDateFormat("MMM", Locale.ENGLISH).format(dateObject)+"\n"+new SimpleDateFormat("yyyy", Locale.ENGLISH).format(dateObject);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            // Adapter and totals are refreshed only after both the list and the
                            // totals map are complete.
                            view.notityChangedAdapter();
                            view.refreshTotals();
                            view.setMonthYearText(date);
                        }
                        else {
                            AppToast.showSnackbarMessage( view.getRootView(), jsonObject.getJSONObject("messages").getString("message"));
                        }
                    } catch (JSONException e) {
                        // Any malformed or incomplete response is reported as the generic internet
                        // error.
                        e.printStackTrace();           AppToast.showSnackbarResId(view.getRootView(), R.string.internet_error);
                    }

                }

                // Runs after success, server failure and network failure alike, so the spinner and
                // loading state are cleared for each of them.
                view.getSwipeRefreshLayout().setRefreshing(false);
                view.setLoading(false);
                // The empty message follows whatever the list holds now, including older records
                // kept after a failed request.
                if(view.getRecords().size() < 1)
                    view.setNoRecordVisibility(View.VISIBLE);
                else view.setNoRecordVisibility(View.GONE);
            }
        });
    }

    /**
     * Sends a single entry at index 0 with the record's user_id, the view's date, the device's
     * current HH:mm time and the given status.
     */
    public void markAttendance(final int position, final HashMap data, final String status)
    {
        if(view == null)
            return;

        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("&session_id=", view.getHomeScreen().userInfo.getSessionId()+"");
        formBuilder.add("data[" + 0 + "][user_id]", "" + (String) data.get("user_id"));
        try {
            // The view's date is yyyy-MM-dd. If it does not parse (no date picked), the device's
            // current date is sent instead.
            formBuilder.add("data[" + 0 + "][attendence_date]",new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(view.getDate())));
        }
        catch (Exception e){
            // The broad catch also sends a null date from the view down this path.
            formBuilder.add("data[" + 0 + "][attendence_date]", new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(System.currentTimeMillis()));

        }

        // The time always comes from the device clock at the moment of sending, not from the view.
        formBuilder.add("data[" + 0 + "][attendance_time]", new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(System.currentTimeMillis()));
        formBuilder.add("data[" + 0 + "][attendance_status]", status);

        FormBody formBod = formBuilder.build();

        NetworkRequest networkRequest = new NetworkRequest(view.getHomeScreen(), new NetWorkCall() {
            @Override
            public void onError() {
                if(view == null)
                    return;
                AppToast.showToastStringResOnUiThread(view.getHomeScreen(), R.string.internet_error);
            }

            @Override
            public void onSuccess(Object response) {
                if(view == null)
                    return;

                try {
                    JSONObject jsonObject = new JSONObject((String) response);
                    if (jsonObject.getBoolean("success")) {
                        // The caller's map changes only after the server confirms, so on failure
                        // the record keeps its old status; the view is then told which position
                        // changed.
                        data.put("attendance_status",status);
                        AppToast.showToastTextOnUiThread(view.getHomeScreen(), jsonObject.getString("message"));
                        view.onAttendanceMarked(position);
                    }
                    else AppToast.showToastTextOnUiThread(view.getHomeScreen(), jsonObject.getString("message"));
                } catch (JSONException e) {
                    // A malformed reply is only logged: no toast is shown and the record is left
                    // unchanged.
                    e.printStackTrace();
                }
            }

            @Override
            public void onComplete() {
                ;
            }
        });
        networkRequest.execute("PrincipalAttendances/markStaffAttendance", view.getHomeScreen().userInfo.getSchoolCode(), formBod,false, NetworkRequest.ServerUrl.APP1);

    }

    /**
     * Call when the screen goes away; pending callbacks then return early instead of touching it.
     */
    public void detachView()
    {
        view = null;
    }
}
