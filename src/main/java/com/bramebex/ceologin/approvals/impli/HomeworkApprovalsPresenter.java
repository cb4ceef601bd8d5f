/*
 * Loads pages of homework activities awaiting approval into the view's almanac list and sends
 * approve or reject decisions for them. loadHomeworks passes the created_date of the last row when
 * loading more, and parses each item with JSONParsing.parseActivityLog, keeping its numeric
 * status. changeStatus blocks input on the HomeScreen and posts the decision with the user and
 * role ids. On success it stores the new status, redraws the row through the adapter given to
 * setAdapter, and removes the row one second later. After detachView, the callbacks that read the
 * view return early.
 */
package com.bramebex.ceologin.approvals.impli;

import android.view.View;

import com.bramebex.R;
import com.bramebex.activities.homescreen.HomeScreen;
import com.bramebex.adapters.ActivityAdapter;
import com.bramebex.common.JSONParsing;
import com.bramebex.common.MultiSchoolInfo;
import com.bramebex.fragments.latestUpdates.impli.UpdateView;
import com.bramebex.models.ActivityLog;
import com.bramebex.networkOperations.ApiRequest;
import com.bramebex.networkOperations.NetWorkCall;
import com.bramebex.networkOperations.NetworkRequest;
import com.bramebex.preferences.UserInfo;
import com.bramebex.utils.AppToast;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkApprovalsPresenter {

    /**
     * Null after detachView; each method and each callback that reads it checks for null first.
     */
    private UpdateView view;

    public HomeworkApprovalsPresenter(UpdateView view) {
        this.view = view;
    }

    /**
     * Set through setAdapter; it must be set before a status change succeeds, because onSuccess
     * redraws the row through it.
     */
    private ActivityAdapter adapter;

    /**
     * position must be valid in the almanac list now; the ActivityLog is captured so later steps
     * find it by identity even if rows shift.
     */
    public void changeStatus(View itemView, int position, int status, String message) {

        if(view == null){
            return;
        }

        // itemView is shown while the call is in flight and hidden again in onComplete.
        itemView.setVisibility(View.VISIBLE);

        ActivityLog request = (ActivityLog) view.getAlmanacList().get(position);

        // The screen may be gone when the answer comes: events are enabled again on its activity.
        HomeScreen homeScreen = view.getHomeScreen();
        homeScreen.disableEvents();
        UserInfo userInfo = view.getHomeScreen().userInfo;

        // Unlike the event and expense requests, this body carries the user and role ids and has
        // no approved_by field or common parameters.
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("activity_id", "" + request.id);
        formBuilder.add("user_id", "" + userInfo.getUserId());
        formBuilder.add("role_id", "" + userInfo.getRoleId());
        formBuilder.add("status", "" + status);
        formBuilder.add("reason", message);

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
                        // Stores the raw status number; no text label is derived here.
                        request.status = status ;
                        // Looks the row up again, since the list may have changed; the redraw goes
                        // to the adapter, not the view.
                        int index = view.getAlmanacList().indexOf(request);
                        if (index >= 0) {
                            adapter.notifyItemChanged(index);
                        }
                        // The 1000 ms delay shows the updated row before it is removed; the view
                        // is checked again, as it may be detached by then.
                        itemView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (view == null) {
                                    return;
                                }
                                view.getAlmanacList().remove(request);
                                view.notityChangedAdapter();
                                if (view.getAlmanacList().size() < 1) {
                                    view.setNoRecordVisibility(View.VISIBLE);
                                } else {
                                    view.setNoRecordVisibility(View.GONE);
                                }
                            }
                        }, 1000);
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
        requestApi.execute("Activity/approveReject", userInfo.getRoleId() == 100 ? MultiSchoolInfo.getInstance(userInfo).getCurrentSchool().school_code : userInfo.getSchoolCode(), formBody, false, NetworkRequest.ServerUrl.APP1);

    }

    public void loadHomeworks(boolean loadMore) {
        if(view == null){
            return;
        }
        view.setLoading(true);

        String last_date = "";

        if(loadMore){
            // When loadMore is true the list must hold at least one row, because the last item's
            // created_date is read; a first load sends an empty last_date.
            last_date = ((ActivityLog) view.getAlmanacList().get(view.getAlmanacList().size()-1)).created_date;
            view.showBottomLoader();
        }
        ApiRequest.getPendingHoomeworks(view.getHomeScreen(), view.getHomeScreen().userInfo,last_date, new ApiRequest.ApiRequestListener() {
            @Override
            public void result(boolean success, Object response) {
                if(view == null){
                    return;
                }
                if (success) {
                    try {
                        JSONObject root = new JSONObject((String) response);

                        boolean success_response = root.getBoolean("success");

                        if (success_response) {

                            JSONObject result = root.getJSONObject("result");

                            view.setTotalPage(result.getInt("no_of_pages"));
                            // Items arrive under activity_lists rather than lists.
                            JSONArray lists = result.getJSONArray("activity_lists");

                            // A pull-to-refresh replaces the list by clearing it directly;
                            // otherwise the new page is appended.
                            if(view.getSwipeRefreshLayout().isRefreshing()){
                                view.getAlmanacList().clear();
                            }
                            for (int i = 0; i < lists.length(); i++) {
                                JSONObject obj = lists.getJSONObject(i);
                                ActivityLog t = JSONParsing.parseActivityLog(obj);
                                // Sets status from the item's status field; optInt gives 0 when
                                // the key is absent.
                                t.status = obj.optInt("status");
                                view.getAlmanacList().add(t);
                            }
                            view.notityChangedAdapter();
                        } else {
                            AppToast.showSnackbarMessage(view.getRootView(), root.getString("message"));
                        }

                    } catch (JSONException e) {
                        // A malformed body is only logged; no message is shown, and the resets
                        // below still run.
                        e.printStackTrace();
                    }

                }

                // Runs after both outcomes, so the loading flag and spinners are reset once a
                // response reaches an attached view.
                view.setLoading(false);

                // Decided from the merged list, so a failed load-more keeps the existing rows
                // showing.
                if (view.getAlmanacList().size() < 1) {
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

    /**
     * Call once the list adapter exists, before any approval or rejection is sent.
     */
    public void setAdapter(ActivityAdapter adapter) {
        this.adapter = adapter;
    }
}
