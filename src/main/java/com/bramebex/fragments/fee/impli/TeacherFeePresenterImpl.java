/*
 * Drives the teacher's fee view for a class section. loadFeeMonths fills the month list and
 * selects the current month. loadUsersFees fetches per-student fee rows for the chosen filter and
 * wraps each one in a StudentFee. addFeeRemarks posts a remark and reports the server's message in
 * a snackbar. Every callback checks the view reference that detachView clears, so late replies are
 * ignored.
 */
package com.bramebex.fragments.fee.impli;

import android.view.View;

import com.bramebex.R;
import com.bramebex.models.Specification;
import com.bramebex.models.StudentFee;
import com.bramebex.networkOperations.ApiRequest;
import com.bramebex.preferences.UserInfo;
import com.bramebex.utils.AppToast;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherFeePresenterImpl {
    /**
     * Cleared by detachView; each callback tests it before using the screen.
     */
    TeacherFeeView view;
    public TeacherFeePresenterImpl(TeacherFeeView view) {
        this.view = view;
    }

    /**
     * The view must be attached, since the activity and user info are read before the request is
     * sent.
     */
    public void loadFeeMonths(){
        ApiRequest.getFeeMonths(view.getHomeActivity(), view.getHomeActivity().userInfo, this::onFeeMonthsLoaded);
    }

    private void onFeeMonthsLoaded(boolean isSuccess, Object response){
        if(view==null){
            return;
        }
        if(isSuccess) {
            try {
                JSONObject jsonObject = new JSONObject((String) response);
                // Only the student fee list is cleared here. Month names are appended to whatever
                // the month list already holds.
                view.getStudentFeeList().clear();
                if(jsonObject.getBoolean("success")){
                    JSONArray resultArray = jsonObject.getJSONArray("result");
                    int currentMonthIndex = 0;
                    for(int i = 0; i < resultArray.length(); i++){
                        view.getMonthList().add(resultArray.getString(i));
                    }
                    //check current month
                    if(!view.getMonthList().isEmpty()){
                        // Formats today as an English three-letter abbreviation and looks it up
                        // with an exact, case-sensitive indexOf. For example, in March with the
                        // list ["Apr", "May", "Jun"], "Mar" gives -1, so index 0 is selected.
                        String month = new SimpleDateFormat("MMM", Locale.ENGLISH).format(System.currentTimeMillis());
                        int monthPosition = view.getMonthList().indexOf(month);
                        view.setSelectedMonthIndex((monthPosition > -1) ? monthPosition : currentMonthIndex);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void loadUsersFees(){
        if(view==null){
            return;
        }
        // The spinner is switched off in the callback below whatever the outcome.
        view.getSwipeRefreshLayout().setRefreshing(true);
        UserInfo userInfo = view.getHomeActivity().userInfo;
        Specification specification = view.getSpecification();
        // Rows are requested for the user's school and session, the view's class section, and the
        // current filter value.
        ApiRequest.getUsersFeeList(view.getHomeActivity(), userInfo.getSchoolCode(), userInfo.getSessionId(), specification.getClass_section_id(), view.getFilterValue(), new ApiRequest.ApiRequestListener() {
            @Override
            public void result(boolean isSuccess, Object response) {
                if(view==null){
                    return;
                }
                view.getSwipeRefreshLayout().setRefreshing(false);
                if(isSuccess){
                    try {
                        JSONObject jsonObject = new JSONObject((String)response);
                        // Cleared once the body parses, so a "success" false reply leaves the list
                        // empty.
                        view.getStudentFeeList().clear();
                        if(jsonObject.getBoolean("success")){
                            JSONArray resultArray = jsonObject.getJSONArray("result");
                            for(int i = 0; i < resultArray.length(); i++){
                                JSONObject resultObject = resultArray.getJSONObject(i);
                                HashMap<String, String> map = new HashMap<>();
                                map.put("roll_no", resultObject.getString("roll_no"));
                                map.put("student_session_id", resultObject.optString("student_session_id", ""));
                                map.put("pay_mon", resultObject.getString("pay_mon"));
                                map.put("student_name", resultObject.getString("student_name"));
                                map.put("father_name", resultObject.getString("father_name"));
                                map.put("m_mobile_no", resultObject.optString("m_mobile_no", ""));
                                map.put("f_mobile_no", resultObject.optString("f_mobile_no", ""));
                                map.put("paid", resultObject.getString("paid"));
                                map.put("total_amount", resultObject.getString("total_amount"));
                                map.put("balance", resultObject.getString("balance"));
                                map.put("displayType", resultObject.getString("displayType"));
                                // When paid and balance are both the string "0", isPaid is forced
                                // to "2"; otherwise the server's isPaid is used, defaulting to
                                // "2". For example, paid "500" and balance "0" with isPaid "1"
                                // gives "1". Because this is string equality, "0.00" does not
                                // count as zero.
                                String sendReminder = ("0".equals(resultObject.getString("paid")) && "0".equals(resultObject.getString("balance"))) ? "2" : resultObject.optString("isPaid", "2");
                                map.put("isPaid", sendReminder);
                                map.put("fee_card", resultObject.optString("fee_card", ""));
                                // optJSONArray returns null when headwise_data is absent, so
                                // StudentFee may receive null.
                                view.getStudentFeeList().add(new StudentFee(map, resultObject.optJSONArray("headwise_data")));
                            }
                            view.notifyStudentFeeAdapter();
                        }else{
                            // A "success" false reply shows the server's message instead of the
                            // generic error.
                            AppToast.showSnackbarMessage(view.getRootView(), jsonObject.getString("message"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Rows added before the exception remain in the list.
                        AppToast.showSnackbarResId(view.getRootView(), R.string.internet_error);
                    }
                }
                // On a failed request the list is not cleared, so rows from an earlier load decide
                // whether the no-record view is shown.
                if(view.getStudentFeeList().isEmpty()){
                    view.setNoRecordVisibility(View.VISIBLE);
                }else{
                    view.setNoRecordVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Posts the remark as form fields together with the current user, role and session ids, each
     * converted to a string.
     */
    public void addFeeRemarks(String studentSessionId, String mobileNumber, String remarks){
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("student_session_id",studentSessionId);
        builder.add("mobile_no",mobileNumber);
        builder.add("remarks",remarks);
        builder.add("user_id",view.getHomeActivity().userInfo.getUserId()+"");
        builder.add("role_id",view.getHomeActivity().userInfo.getRoleId()+"");
        builder.add("session_id",view.getHomeActivity().userInfo.getSessionId()+"");
        ApiRequest.addFeeRemarks(view.getHomeActivity(), builder, new ApiRequest.ApiRequestListener() {
            @Override
            public void result(boolean isSuccess, Object response) {
                if(view==null){
                    return;
                }
                if(isSuccess){
                    try {
                        // Uses toString rather than a cast, so any response object is parsed
                        // through its string form.
                        JSONObject jsonObject = new JSONObject(response.toString());
                        AppToast.showSnackbarMessage(view.getRootView(), jsonObject.getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppToast.showSnackbarResId(view.getRootView(), R.string.internet_error);
                    }
                }else {
                    // Transport failures and unparsable replies both show the same generic error.
                    AppToast.showSnackbarResId(view.getRootView(), R.string.internet_error);
                }
            }
        });
    }

    /**
     * Call when the screen goes away; pending callbacks then return without touching it.
     */
    public void detachView(){
        view = null;
    }
}
