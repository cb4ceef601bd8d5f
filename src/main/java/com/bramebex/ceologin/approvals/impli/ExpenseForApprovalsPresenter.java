/*
 * Loads pages of pending expense requests into the view's list and sends approve or reject
 * decisions for them. loadExpenses passes the created_date of the last row when loading more. Its
 * listener turns each result into an Approval whose text shows the item and amount, clearing the
 * list first during a pull-to-refresh. changeStatus blocks input on the HomeScreen, posts the
 * decision, and on success relabels the row, shows the server message and removes the row half a
 * second later. After detachView, the callbacks that read the view return early.
 */
package com.bramebex.ceologin.approvals.impli;

import android.view.View;

import com.bramebex.R;
import com.bramebex.activities.homescreen.HomeScreen;
import com.bramebex.common.MultiSchoolInfo;
import com.bramebex.models.Approval;
import com.bramebex.networkOperations.ApiRequest;
import com.bramebex.networkOperations.NetWorkCall;
import com.bramebex.networkOperations.NetworkRequest;
import com.bramebex.preferences.UserInfo;
import com.bramebex.utils.AppCompactUtils;
import com.bramebex.utils.AppToast;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpenseForApprovalsPresenter {

    /**
     * Null after detachView; each method and each callback that reads it checks for null first.
     */
    ApprovalView view;

    public ExpenseForApprovalsPresenter(ApprovalView view) {
        this.view = view;
    }



    /**
     * position must be valid in the list now; the Approval is captured so later steps find it by
     * identity. A status of 1 is labelled Approved, any other value Rejected.
     */
    public void changeStatus(View itemView, int position, int status, String message) {

        if(view == null){
            return;
        }

        // itemView is shown while the call is in flight and hidden again in onComplete.
        itemView.setVisibility(View.VISIBLE);

        Approval request = (Approval) view.getApprovalList().get(position);

        // Paired with enableEvents in onComplete.
        // The screen may be gone when the answer comes: events are enabled again on its activity.
        HomeScreen homeScreen = view.getHomeScreen();
        homeScreen.disableEvents();



        UserInfo userInfo = view.getHomeScreen().userInfo;

        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("expense_request_id", "" + request.id);
        formBuilder.add("approved_by", userInfo.getUsername());
        formBuilder.add("status", "" + status);
        formBuilder.add("reason", message);

        NetworkRequest.addCommonParams(view.getHomeScreen(),formBuilder,userInfo);

        FormBody formBody = formBuilder.build();

        NetworkRequest requestApi = new NetworkRequest(view.getHomeScreen(), new NetWorkCall() {
            @Override
            public void onError() {
                if (view == null) {
                    return;
                }
                AppToast.showSnackbarResId(view.getRootView(),R.string.internet_error);
            }

            @Override
            public void onSuccess(Object response) {
                if(view == null){
                    return;
                }
                try {
                    JSONObject root = new JSONObject((String) response);
                    boolean success = root.getBoolean("success");
                    if (success) {
                        request.status =  (status==1)?"Approved":"Rejected" ;
                        // Looks the row up again because the list may have changed since the
                        // dialog opened; a result of -1 skips the redraw.
                        int index = view.getApprovalList().indexOf(request);
                        if (index >= 0) {
                            view.notifyItemChanged(index);
                        }
                        // The 500 ms delay lets the new label show before the row is removed; the
                        // view is checked again, since it may be detached by then.
                        itemView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (view == null) {
                                    return;
                                }
                                view.getApprovalList().remove(request);
                                view.notityChangedAdapter();
                                if (view.getApprovalList().size() < 1) {
                                    view.setNoRecordVisibility(View.VISIBLE);
                                } else {
                                    view.setNoRecordVisibility(View.GONE);
                                }
                            }
                        }, 500);
                        // On success the server's message is shown at once, before the delayed
                        // removal runs.
                        AppToast.showSnackbarMessage(view.getRootView(), root.getString("message"));
                    } else {
                        AppToast.showSnackbarMessage(view.getRootView(), root.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppToast.showSnackbarResId(view.getRootView(), R.string.internet_error);
                }
            }

            @Override
            public void onComplete() {
                homeScreen.enableEvents();
                itemView.setVisibility(View.GONE);
            }
        });
        // Role 100 uses the code of the currently selected school
        requestApi.execute("ExpenseRequest/changeStatus", userInfo.getRoleId() == 100 ? MultiSchoolInfo.getInstance(userInfo).getCurrentSchool().school_code : userInfo.getSchoolCode(), formBody, false, NetworkRequest.ServerUrl.APP1);

    }

    /**
     * When loadMore is true the list must hold at least one row, because the last item's
     * created_date is read; a first load sends an empty last_date.
     */
    public void loadExpenses(boolean loadMore) {
        if(view == null){
            return;
        }
        view.setLoading(true);

        String last_date = "";

        if(loadMore){
            last_date = ((Approval) view.getApprovalList().get(view.getApprovalList().size()-1)).created_date;
            view.showBottomLoader();
        }
        ApiRequest.getExpenseForApproval(view.getHomeScreen(), view.getHomeScreen().userInfo,last_date, new ApiRequest.ApiRequestListener() {
            @Override
            public void result(boolean success, Object response) {
                if(view == null){
                    return;
                }
                if (success) {
                    try {
                        JSONObject root = new JSONObject((String) response);

                        // Success here is judged by a code of 200, not by a success flag; any
                        // other code shows the body's message.
                        if (root.getInt("code") == 200) {

                            JSONObject result = root.getJSONObject("result");

                            view.setTotalPage(result.getInt("no_of_pages"));
                            JSONArray lists = result.getJSONArray("lists");

                            // During a pull-to-refresh the new page replaces the list; otherwise
                            // it is appended.
                            if(view.getSwipeRefreshLayout().isRefreshing()){
                                view.clearData();
                            }
                            for (int i = 0; i < lists.length(); i++) {
                                JSONObject obj = lists.getJSONObject(i);
                                Approval t = new Approval();
                                t.id = obj.getInt("id");
                                t.name = obj.getString("requested_by");
                                // For example, request_for "Books" and amount "500" give "Books",
                                // then a new line with "Amount: ₹500".
                                t.request_for = obj.getString("request_for")+"\nAmount: ₹"+obj.getString("amount");
                                // optString gives an empty string when the key is absent, so
                                // parsing continues.
                                t.status = obj.optString("leave_status");
                                t.created_date = obj.getString("created_date");
                                t.apply_date = AppCompactUtils.formatTimeAgo(t.created_date);
                                view.getApprovalList().add(t);
                            }
                            view.notityChangedAdapter();
                        } else {
                            AppToast.showSnackbarMessage(view.getRootView(), root.getString("message"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed body shows the network-error message; rows added before the
                        // bad item stay in the list.
                        AppToast.showSnackbarResId(view.getRootView(), R.string.internet_error);
                    }

                }

                // Runs after both outcomes, so the loading flag and spinners are reset once a
                // response reaches an attached view.
                view.setLoading(false);

                // Decided from the merged list, so a failed load-more keeps the existing rows
                // showing.
                if (view.getApprovalList().size() < 1) {
                    view.setNoRecordVisibility(View.VISIBLE);
                } else {
                    view.setNoRecordVisibility(View.GONE);
                }

                // A load-more request showed the bottom loader; any other request came from the
                // refresh spinner.
                if (loadMore) {
                    view.hideBottomLoader();
                } else {
                    view.getSwipeRefreshLayout().setRefreshing(false);
                }
            }
        });
    }

    /**
     * Call when the screen goes away; pending callbacks then skip their view updates.
     */
    public void detachView() {
        view = null;
    }
}
