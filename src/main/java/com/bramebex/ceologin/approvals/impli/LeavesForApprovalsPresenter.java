/*
 * Drives an ApprovalView for pending leave requests, and all reads and writes go through that
 * view's approval list. loadLeaves fetches a page, using the last row's created_date as the
 * cursor, and turns each entry into an Approval row. updateLeaveStatus posts a decision to
 * Leaves/changeStatus, marks the row, then removes it after half a second. detachView clears the
 * view, and every callback that uses it checks for null first, so a late answer changes nothing.
 */
package com.bramebex.ceologin.approvals.impli;

import android.text.TextUtils;
import android.view.View;

import com.bramebex.R;
import com.bramebex.activities.homescreen.HomeScreen;
import com.bramebex.common.MultiSchoolInfo;
import com.bramebex.models.Approval;
import com.bramebex.models.LogMedia;
import com.bramebex.networkOperations.ApiRequest;
import com.bramebex.networkOperations.NetWorkCall;
import com.bramebex.networkOperations.NetworkRequest;
import com.bramebex.preferences.UserInfo;
import com.bramebex.utils.AppCompactUtils;
import com.bramebex.utils.AppToast;
import com.bramebex.utils.FileUtils;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads pending leave requests (type 1 teacher leaves, 2 student leaves) page by page and sends
 * approve or reject decisions, like the expense and event request presenters beside it.
 * The list keys follow the leave history (date, reason, leave_status, file_path) and the sibling
 * approval lists (requested_by, created_date, result.no_of_pages, result.lists).
 */
public class LeavesForApprovalsPresenter {

    /**
     * Null after detachView. Every callback checks it before touching the screen.
     */
    ApprovalView view;

    public LeavesForApprovalsPresenter(ApprovalView view) {
        this.view = view;
    }

    public void loadLeaves(boolean loadMore, int type) {
        if (view == null) {
            return;
        }
        view.setLoading(true);

        // An empty date asks for the first page, on both first load and refresh.
        String last_date = "";

        if (loadMore) {
            // This reads the last row as the paging cursor, so loadMore needs a non-empty list.
            last_date = ((Approval) view.getApprovalList().get(view.getApprovalList().size() - 1)).created_date;
            view.showBottomLoader();
        }
        ApiRequest.getLeavesForApproval(view.getHomeScreen(), type, view.getHomeScreen().userInfo, last_date, new ApiRequest.ApiRequestListener() {
            @Override
            public void result(boolean success, Object response) {
                // The screen was detached while the request was running.
                if (view == null) {
                    return;
                }
                // A failed request shows no message of its own, but the loaders below are still
                // reset.
                if (success) {
                    try {
                        JSONObject root = new JSONObject((String) response);
                        if (root.getBoolean("success")) {
                            JSONObject result = root.getJSONObject("result");

                            // The view keeps the page count to decide whether more pages can be
                            // loaded.
                            view.setTotalPage(result.getInt("no_of_pages"));
                            JSONArray lists = result.getJSONArray("lists");

                            // On a refresh, the old rows are dropped only once the new page has
                            // arrived. For load more, rows are appended.
                            if (view.getSwipeRefreshLayout().isRefreshing()) {
                                view.clearData();
                            }
                            for (int i = 0; i < lists.length(); i++) {
                                JSONObject obj = lists.getJSONObject(i);
                                Approval t = new Approval();
                                // id, requested_by and created_date are required. A missing one
                                // throws, which ends the loop with the error snackbar. Rows added
                                // before it stay in the list.
                                t.id = obj.getInt("id");
                                t.user_id = obj.optInt("user_id");
                                t.role_id = obj.optInt("role_id");
                                t.name = obj.getString("requested_by");
                                t.reason = obj.optString("reason");
                                // The raw date string is shown after a fixed label.
                                t.request_for = "Leave date: " + obj.optString("date");
                                t.status = obj.optString("leave_status");
                                t.created_date = obj.getString("created_date");
                                // apply_date is the relative time text derived from created_date.
                                t.apply_date = AppCompactUtils.formatTimeAgo(t.created_date);
                                String filePath = obj.optString("file_path", "");
                                // An attachment is made only for a non-empty path. Its name,
                                // extension, media type and mime type are all derived from that
                                // path.
                                if (!TextUtils.isEmpty(filePath)) {
                                    t.logMedia = new LogMedia();
                                    t.logMedia.path = filePath;
                                    t.logMedia.name = FileUtils.getFileName(filePath);
                                    t.logMedia.extension = FileUtils.getFileExtension(filePath);
                                    t.logMedia.mediaType = FileUtils.getMediaType(t.logMedia.extension);
                                    t.logMedia.mimeType = FileUtils.getMimeType(t.logMedia.extension);
                                }
                                view.getApprovalList().add(t);
                            }
                            view.notityChangedAdapter();
                        } else {
                            // When success is false, the server's own message is shown and no rows
                            // change.
                            AppToast.showSnackbarMessage(view.getRootView(), root.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppToast.showSnackbarResId(view.getRootView(), R.string.internet_error);
                    }
                }

                // This runs whatever the outcome, so the loading state is always cleared.
                view.setLoading(false);

                // The empty view is driven by the list size after any rows were added.
                if (view.getApprovalList().size() < 1) {
                    view.setNoRecordVisibility(View.VISIBLE);
                } else {
                    view.setNoRecordVisibility(View.GONE);
                }

                // Each mode hides only the loader it showed: the bottom loader for load more, the
                // swipe refresh otherwise.
                if (loadMore) {
                    view.hideBottomLoader();
                } else {
                    view.getSwipeRefreshLayout().setRefreshing(false);
                }
            }
        });
    }

    /**
     * position indexes getApprovalList; status 1 approves, 2 rejects. itemView (the row's
     * progress bar) is shown for the length of the call.
     */
    public void updateLeaveStatus(View itemView, int position, int status, String message) {
        if (view == null) {
            return;
        }

        // The row's progress bar stays visible until onComplete.
        itemView.setVisibility(View.VISIBLE);

        // The row is held by reference, because its position may shift before the answer arrives.
        Approval request = (Approval) view.getApprovalList().get(position);

        // The screen may be gone when the answer comes: events are enabled again on its activity.
        HomeScreen homeScreen = view.getHomeScreen();
        // Events stay disabled until onComplete re-enables them on this captured activity.
        homeScreen.disableEvents();

        UserInfo userInfo = view.getHomeScreen().userInfo;

        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("leave_id", "" + request.id);
        formBuilder.add("approved_by", userInfo.getUsername());
        formBuilder.add("status", "" + status);
        formBuilder.add("reason", message);

        // Adds the shared request parameters after the leave-specific fields.
        NetworkRequest.addCommonParams(view.getHomeScreen(), formBuilder, userInfo);

        FormBody formBody = formBuilder.build();

        NetworkRequest requestApi = new NetworkRequest(view.getHomeScreen(), new NetWorkCall() {
            @Override
            public void onError() {
                if (view == null) {
                    return;
                }
                AppToast.showSnackbarResId(view.getRootView(), R.string.internet_error);
            }

            @Override
            public void onSuccess(Object response) {
                if (view == null) {
                    return;
                }
                try {
                    JSONObject root = new JSONObject((String) response);
                    if (root.getBoolean("success")) {
                        // Only a successful change updates the status text. Status 1 maps to
                        // Approved, and anything else to Rejected.
                        request.status = (status == 1) ? "Approved" : "Rejected";
                        // indexOf finds the row's current position, and a row already gone from
                        // the list is skipped.
                        int index = view.getApprovalList().indexOf(request);
                        if (index >= 0) {
                            view.notifyItemChanged(index);
                        }
                        // The half-second delay lets the new status show briefly before the row is
                        // removed. The view is checked again because it may be detached in that
                        // time.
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
                    }
                    // The server message is shown on both outcomes. When success is false, the row
                    // stays unchanged.
                    AppToast.showSnackbarMessage(view.getRootView(), root.getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppToast.showSnackbarResId(view.getRootView(), R.string.internet_error);
                }
            }

            @Override
            public void onComplete() {
                // This uses the captured activity and row view, not the presenter's view, so it
                // still runs after detachView.
                homeScreen.enableEvents();
                itemView.setVisibility(View.GONE);
            }
        });
        // Role 100 sends the code of the school picked in MultiSchoolInfo. Every other role sends
        // the user's own school code.
        requestApi.execute("Leaves/changeStatus", userInfo.getRoleId() == 100 ? MultiSchoolInfo.getInstance(userInfo).getCurrentSchool().school_code : userInfo.getSchoolCode(), formBody, false, NetworkRequest.ServerUrl.APP1);
    }

    /**
     * Call this when the screen goes away. Pending callbacks then return early, apart from
     * onComplete's clean-up.
     */
    public void detachView() {
        view = null;
    }
}
