/*
 * Loads the selected student's fee summary and head-wise breakdown, and pushes the results into a
 * FeeView. loadFees turns on the loading indicators and asks ApiRequest for the fee list.
 * onFeeListLoaded then parses the JSON reply. It copies the totals into view setters and rebuilds
 * the view's fee and payment lists as string maps, then redraws. fetchHeadFees does not touch the
 * view's lists; it converts its reply to HeadFee objects and hands them to the caller's listener.
 * The only shared state is the view reference: onDestroy clears it, and every callback checks it
 * first, so replies that arrive late are dropped.
 */
package com.bramebex.fragments.fee.impli;

import android.view.View;

import com.bramebex.R;
import com.bramebex.common.StudentInfo;
import com.bramebex.models.HeadFee;
import com.bramebex.models.Student;
import com.bramebex.networkOperations.ApiRequest;
import com.bramebex.preferences.UserInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeePresenterImpl implements FeePresenter {
    /**
     * Set to null by onDestroy; network callbacks test it before touching any UI.
     */
    private FeeView view;
    public FeePresenterImpl(FeeView view) {
        this.view = view;
    }

    @Override
    public void loadFees() {
        if(view==null){
            return;
        }
        // Both the pull-to-refresh spinner and the loading state are switched on here.
        // onFeeListLoaded switches both off whatever the outcome.
        view.getSwipeRefreshLayout().setRefreshing(true);
        view.setLoading(true);
        UserInfo userInfo = view.getHomeActivity().userInfo;
        // The fee request is keyed by the selected student's id and session id, taken from the
        // StudentInfo singleton built from the activity's UserInfo.
        Student student = StudentInfo.getInstance(userInfo).getSelectedStudent();
        ApiRequest.getFeeList(view.getHomeActivity(), userInfo.getSchoolCode(), student.getId(), student.getSession_id(), this::onFeeListLoaded);
    }

    private void onFeeListLoaded(boolean success, Object response){
        if(view==null){
            return;
        }
        // Indicators are cleared before parsing, so a failed or malformed reply still stops the
        // spinner.
        view.setLoading(false);
        view.getSwipeRefreshLayout().setRefreshing(false);
        if(success) {
            try {
                JSONObject jsonObject = new JSONObject((String)response);
                // Fee rows are cleared as soon as the body parses, even when "success" is false.
                // In that case the list stays empty and the no-record state is shown below.
                view.getFeeItems().clear();
                if(jsonObject.getBoolean("success")){
                    JSONObject resultObject = jsonObject.getJSONObject("result");
                    // total_balance and stud_discount fall back to "0" and "" when absent. The
                    // getDouble/getString calls below throw if their key is missing. That
                    // exception is caught at the end, so any setters and rows after the missing
                    // key are skipped.
                    view.setTotalBalance(resultObject.optString("total_balance", "0"));
                    view.setStudentDiscount(resultObject.optString("stud_discount", ""));
                    view.setTotalPaid(resultObject.getDouble("total_paid"));
                    view.setTotalUnpaid(resultObject.getDouble("total_unpaid"));
                    view.setSessions(resultObject.getString("sessions"));
                    // optInt yields 0 when school_payment_status is absent.
                    view.setSchoolPaymentStatus(resultObject.optInt("school_payment_status"));
                    view.setSchoolPaymentUrl(resultObject.getString("school_payment_url"));
                    JSONArray feeArray = resultObject.getJSONArray("total_fees_str");
                    // prev_student_detail is optional; when it is missing, the view's previous
                    // student and session ids are left as they were.
                    JSONObject previousStudentDetail = resultObject.optJSONObject("prev_student_detail");
                    if(previousStudentDetail!=null){
                        view.setPreviousStudentId(previousStudentDetail.optInt("sid", 0));
                        view.setPreviousSessionId(previousStudentDetail.optInt("ssid", 0));
                    }
                    // Defaults to 1, meaning the balance column is shown. Any other value leaves
                    // the "balance" key out of payment rows and is passed to
                    // setBalanceColumnVisibility unchanged.
                    int isBalanceColumn = resultObject.optInt("is_balance_column", 1);
                    boolean isPreviousBalance = false;
                    for(int i = 0; i < feeArray.length(); i++){
                        JSONObject feeObject = feeArray.getJSONObject(i);
                        // Each fee row is a raw map of strings, keyed by the names the fee adapter
                        // reads.
                        HashMap map = new HashMap<>();
                        map.put("amount", feeObject.getString("payable_amt"));
                        map.put("fine", feeObject.getString("fine_amt"));
                        map.put("paid", feeObject.getString("paid_amt"));
                        map.put("month", feeObject.getString("payment_for"));
                        map.put("is_head_wise", String.valueOf(feeObject.optInt("is_head_wise", 0)));
                        // The flag becomes true if any row has is_previous_balance 1. For example,
                        // rows flagged 0, 1, 0 give a final flag of 1.
                        if(feeObject.optInt("is_previous_balance", 0)==1){
                            isPreviousBalance = true;
                        }
                        map.put("is_previous_balance", ""+feeObject.optInt("is_previous_balance", 0));
                        // effective_total is read with optInt and no default, so a missing value
                        // is stored as "0".
                        map.put("effective_total", ""+feeObject.optInt("effective_total"));
                        view.getFeeItems().add(map);
                    }
                    // Payment rows are replaced only when payment_amt is present. Otherwise the
                    // rows from an earlier load stay in the list.
                    if(resultObject.has("payment_amt")){
                        JSONArray payArray = resultObject.getJSONArray("payment_amt");
                        view.getPaymentItems().clear();
                        for(int i = 0; i < payArray.length(); i++){
                            JSONObject payObject = payArray.getJSONObject(i);
                            HashMap map = new HashMap<>();
                            map.put("receipt_date", payObject.getString("submission_date"));
                            map.put("amount", payObject.getString("paid_amt"));
                            map.put("receipt_number", payObject.getString("receipt_no"));
                            if(isBalanceColumn==1){
                                map.put("balance", payObject.getString("current_balance"));
                            }
                            map.put("month", payObject.getString("payment_for"));
                            map.put("receipt_url", payObject.optString("receipt_url", ""));
                            view.getPaymentItems().add(map);
                        }
                    }
                    view.setPreviousBalanceFlag((isPreviousBalance==true) ? 1 : 0);
                    // The adapter is notified once, after both lists are filled, and only on a
                    // successful reply.
                    view.notifyFeeAdapter();
                    view.setBalanceColumnVisibility(isBalanceColumn);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // This check also runs after a failed request, when neither list was cleared. Rows from an
        // earlier load then keep the no-record view hidden.
        if(view.getFeeItems().isEmpty() && view.getPaymentItems().isEmpty()){
            view.setNoRecordVisibility(View.VISIBLE);
        }else{
            view.setNoRecordVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        // Detaches the view so pending callbacks return early instead of updating a destroyed
        // screen.
        view = null;
    }

    @Override
    public void fetchHeadFees(String month, final ApiRequest.ApiRequestListener listener){
        UserInfo userInfo = view.getHomeActivity().userInfo;
        Student student = StudentInfo.getInstance(userInfo).getSelectedStudent();
        ApiRequest.getHeadFeeList(view.getHomeActivity(), userInfo.getSchoolCode(), student.getId(), student.getSession_id(), month, new ApiRequest.ApiRequestListener() {
            @Override
            public void result(boolean isSuccess, Object response) {
                if(view==null){
                    return;
                }
                if(isSuccess) {
                    try {
                        JSONObject resObject = new JSONObject((String)response);
                        if(resObject.getBoolean("success")){
                            JSONArray array = resObject.getJSONArray("result");
                            Gson gson = new Gson();
                            // Gson maps each element of the result array onto HeadFee by field
                            // name. The TypeToken keeps the generic list type, which a plain class
                            // literal would lose.
                            ArrayList<HeadFee> list = gson.fromJson(array.toString(), new TypeToken<ArrayList<HeadFee>>(){}.getType());
                            // An empty result is reported as a failure with a fixed message rather
                            // than as an empty success.
                            if(list.isEmpty()){
                                listener.result(false, "Fee list not found");
                            }else {
                                listener.result(true, list);
                            }
                            // Returning here skips the generic error below, so the listener is
                            // called exactly once.
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Reached for transport failure, "success" false, or a parse exception; each gets
                // the internet_error string.
                listener.result(false, view.getHomeActivity().getString(R.string.internet_error));
            }
        });
    }
}
