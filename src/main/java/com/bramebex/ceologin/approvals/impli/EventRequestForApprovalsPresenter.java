/*
 * Loads pages of pending event requests into the view's list and sends approve or reject decisions
 * for them. loadRequests asks for the first page, or, when loading more, passes the created_date
 * of the last row. handleListResponse turns each result into an Approval, clearing the list first
 * when a pull-to-refresh is running, then resets the loaders and the no-record view. changeStatus
 * blocks input on the HomeScreen, posts the decision, and on success relabels the row and removes
 * it half a second later. After detachView, the callbacks that read the view return early.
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

public class EventRequestForApprovalsPresenter {

    /**
     * Null after detachView; each method and each callback that reads it checks for null first.
     */
    ApprovalView view;

    public EventRequestForApprovalsPresenter(ApprovalView view) {
        this.view = view;
    }



    /**
     * Callback for both first-page and load-more requests; when success is false, only the
     * loading, no-record and loader resets below run.
     */
    private void handleListResponse(boolean loadMore, boolean success,Object response) {
        if(view == null){
            return;
        }

        if (success) {
            try {
                JSONObject root = new JSONObject((String) response);
                // The body's own success flag decides between parsing the page and showing the
                // error text nested under messages.message.
                boolean success_response = root.getBoolean("success");
                if (success_response) {

                    JSONObject result = root.getJSONObject("result");

                    view.setTotalPage(result.getInt("no_of_pages"));
                    JSONArray lists = result.getJSONArray("lists");

                    // During a pull-to-refresh the new page replaces the list; otherwise it is
                    // appended after the rows already loaded.
                    if(view.getSwipeRefreshLayout().isRefreshing()){
                        view.clearData();
                    }
                    for (int i = 0; i < lists.length(); i++) {
                        JSONObject obj = lists.getJSONObject(i);
                        Approval t = new Approval();
                        t.id = obj.getInt("id");
                        t.name = obj.getString("requested_by");
                        // Builds one display string: title and description, a blank line, then the
                        // start and end dates on their own lines.
                        t.request_for = obj.getString("event_request")+"\n"+obj.getString("event_description")+"\n\nStar date: "+obj.getString("start_date")+"\nEnd date: "+obj.getString("end_date");
                        // optString gives an empty string when the key is absent, so a missing
                        // status does not abort parsing.
                        t.status = obj.optString("leave_status");
                        t.created_date = obj.getString("created_date");
                        t.apply_date = AppCompactUtils.formatTimeAgo(t.created_date);
                        view.getApprovalList().add(t);
                    }
                    view.notityChangedAdapter();
                    AppToast.showSnackbarMessage(view.getRootView(), root.getString("message"));
                } else {
                    JSONObject messageJson = root.getJSONObject("messages");
                    AppToast.showSnackbarMessage(view.getRootView(), messageJson.getString("message"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // A malformed body shows the same message as a network failure; rows added before
                // the bad item stay in the list.
                AppToast.showSnackbarResId(view.getRootView(),R.string.internet_error);
            }

        }

       // Runs whether or not parsing succeeded, so the loading flag and spinners are reset once a
       // response arrives while the view is attached.
       view.setLoading(false);

        // Decided from the list after the merge, so a failed load-more keeps the existing rows and
        // the no-record view stays hidden.
        if (view.getApprovalList().size() < 1) {
            view.setNoRecordVisibility(View.VISIBLE);
        } else {
            view.setNoRecordVisibility(View.GONE);
        }

        if (loadMore) {
            view.hideBottomLoader();
        } else {
            view.getSwipeRefreshLayout().setRefreshing(false);
        }
    }

    /**
     * position must be valid in the list now; the Approval itself is captured so later steps find
     * it by identity even if rows shift. A status of 1 is labelled Approved, any other value
     * Rejected.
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
        formBuilder.add("event_request_id", "" + request.id);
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
                        // Looks the row up again because a refresh or removal may have moved it
                        // since the dialog opened; a result of -1 skips the redraw.
                        int index = view.getApprovalList().indexOf(request);
                        if (index >= 0) {
                            view.notifyItemChanged(index);
                        }
                        // The 500 ms delay lets the new label show before the row disappears; the
                        // runnable checks the view again, since it may have been detached
                        // meanwhile.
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
        requestApi.execute("event_request/changeStatus", userInfo.getRoleId() == 100 ? MultiSchoolInfo.getInstance(userInfo).getCurrentSchool().school_code : userInfo.getSchoolCode(), formBody, false, NetworkRequest.ServerUrl.APP1);

    }

    /**
     * When loadMore is true the list must hold at least one row, because the last item's
     * created_date is read; a first load sends an empty last_date.
     */
    public void loadRequests(boolean loadMore) {
        if(view == null){
            return;
        }
        view.setLoading(true);

        String last_date = "";

        if(loadMore){
            last_date = ((Approval) view.getApprovalList().get(view.getApprovalList().size()-1)).created_date;
            view.showBottomLoader();
        }

        // The lambda carries loadMore into handleListResponse so it knows which loader to stop.
        ApiRequest.getEventRequestsForApproval(view.getHomeScreen(), view.getHomeScreen().userInfo,last_date,(success, response) -> handleListResponse(loadMore, success, response));
    }

    /**
     * Call when the screen goes away; pending callbacks then skip their view updates.
     */
    public void detachView() {
        view = null;
    }
}
