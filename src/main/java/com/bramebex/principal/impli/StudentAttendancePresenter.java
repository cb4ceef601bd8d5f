/*
 * Loads the per-class student attendance summary for the screen behind a BaseAttendanceView.
 * loadAttendanceCount requests it through ApiRequest, and on a successful reply replaces the
 * view's records with one map per class section, fills the shared totals map, then tells the view
 * to refresh its list, totals and month label. The flow matches the staff presenter's load but
 * reads student_info rows and has no marking step. detachView nulls the view so that a late
 * response is ignored.
 */
package com.bramebex.principal.impli;

import android.view.View;

import com.bramebex.R;
import com.bramebex.networkOperations.ApiRequest;
import com.bramebex.utils.AppToast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentAttendancePresenter {
    private BaseAttendanceView view;
    public StudentAttendancePresenter(BaseAttendanceView view){
        this.view =view;
    }

    public void loadAttendanceCount(){
        if(view == null)
            return;

        // Loading state is shown before the request; the response handler is what clears it.
        view.setLoading(true);
        view.getSwipeRefreshLayout().setRefreshing(true);

        // Passes 0 as the attendance kind, where the staff presenter passes 2.
        ApiRequest.getAttendanceCount(view.getHomeScreen(), view.getHomeScreen().userInfo,0,view.getDate(), new ApiRequest.ApiRequestListener() {
            @Override
            public void result(boolean isSuccess, Object object) {
                // Guards against a response arriving after detachView.
                if(view == null)
                    return;

                if(isSuccess)
                {
                    try {
                        JSONObject jsonObject = new JSONObject((String) object);
                        if(jsonObject.getBoolean("success"))
                        {
                            JSONObject result = jsonObject.getJSONObject("result");
                            // Cleared only on success, so a failed request keeps the previous rows
                            // on screen.
                            view.clearData();
                            JSONArray jsonArray = result.getJSONArray("student_info");
                            for(int i =0;i< jsonArray.length();i++)
                            {
                                JSONObject staff = jsonArray.getJSONObject(i);
                                HashMap hashMap = new HashMap();
                                // class_name, section_name, p_count and a_count are required;
                                // l_count, hl_count and total default to empty text when absent,
                                // and class_section_id defaults to 0.
                                hashMap.put("class_name",""+staff.getString("class_name"));
                                hashMap.put("section_name",staff.getString("section_name"));
                                hashMap.put("class_section_id",staff.optString("class_section_id","0"));
                                hashMap.put("p_count",staff.getString("p_count"));
                                hashMap.put("a_count",staff.getString("a_count"));
                                hashMap.put("l_count",staff.optString("l_count"));
                                hashMap.put("hl_count",staff.optString("hl_count"));
                                hashMap.put("total",staff.optString("total"));
                                view.getRecords().add(hashMap);
                            }

                            // Parsed the same way as in the staff presenter; each count is stored
                            // as text and a missing one throws.
                            JSONObject totalJsonObject = result.getJSONObject("total");
                            HashMap totalHashMap = view.getTotalCountMap();
                            totalHashMap.put("total_p_count",""+totalJsonObject.getInt("total_p_count"));
                            totalHashMap.put("total_a_count",""+totalJsonObject.getInt("total_a_count"));
                            totalHashMap.put("total_l_count",""+totalJsonObject.getInt("total_l_count"));
                            totalHashMap.put("total_hl_count",""+totalJsonObject.getInt("total_hl_count"));
                            totalHashMap.put("total_nm_count",""+totalJsonObject.getInt("total_nm_count"));

                            // Month and year label, each on its own line
                            String date = "";
                            try {
                                // The label is the three-letter English month over the four-digit
                                // year; an unparsable date leaves it empty.
                                Date dateObject =  new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(result.getString("current_date"));
                                date = new SimpleDateFormat("MMM", Locale.ENGLISH).format(dateObject)+"\n"+new SimpleDateFormat("yyyy", Locale.ENGLISH).format(dateObject);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            view.notityChangedAdapter();
                            view.refreshTotals();
                            view.setMonthYearText(date);
                        }
                        else {
                            AppToast.showSnackbarMessage( view.getRootView(), jsonObject.getJSONObject("messages").getString("message"));
                        }
                    } catch (JSONException e) {
                        // Any missing required field lands here and shows the generic internet
                        // error, though earlier rows may already have been added.
                        e.printStackTrace();           AppToast.showSnackbarResId(view.getRootView(), R.string.internet_error);
                    }

                }

                // Runs whether or not the request succeeded, so the spinner and loading state are
                // always reset here.
                view.getSwipeRefreshLayout().setRefreshing(false);
                view.setLoading(false);
                // Shows the empty message only when no rows remain after this response.
                if(view.getRecords().size() < 1)
                    view.setNoRecordVisibility(View.VISIBLE);
                else view.setNoRecordVisibility(View.GONE);
            }
        });
    }

    /**
     * Call when the screen goes away so pending responses stop touching it.
     */
    public void detachView()
    {
        view = null;
    }
}
