/*
 * Sends leave applications and fetches the leave list for a LeaveView, reading form values from it
 * and pushing results back through it. Its only state is the view reference: detachView nulls it,
 * and each network callback checks it first, so responses that arrive after the fragment's view is
 * destroyed are dropped. applyLeave posts the view's dates, reason and day type, and on success
 * adds a pending Leave locally instead of reloading the list. loadLeaves replaces the view's list
 * with the server's items and ends by calling refreshList.
 */
package com.bramebex.fragments.leave;

import android.text.TextUtils;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.bramebex.R;
import com.bramebex.common.StudentInfo;
import com.bramebex.models.Leave;
import com.bramebex.models.LogMedia;
import com.bramebex.networkOperations.ApiRequest;
import com.bramebex.networkOperations.NetWorkCall;
import com.bramebex.networkOperations.NetworkRequest;
import com.bramebex.preferences.UserInfo;
import com.bramebex.utils.AppToast;
import com.bramebex.utils.FileUtils;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeavePresenter {

    LeaveView view;

    LeavePresenter(LeaveView homeScreen) {
        this.view = homeScreen;
    }

    /**
     * Reads the form through the view, so the apply dialog must be open. It shows the dialog's
     * progress bar and disables home-screen events until onComplete turns them back on.
     */
    void applyLeave(CoordinatorLayout coordinatorLayout, TextView applyButton, LogMedia media) {
        final String applyLeaveURL = "Attendances/applyLeave";

        if (view == null) {
            return;
        }

        view.showLoading(false);
        view.getHomeScreen().disableEvents();

        final FormBody.Builder builder = new FormBody.Builder();
        // Dates and reason are copied into finals now, because resetForm clears the fields before
        // onSuccess builds the local Leave from them.
        final String startDate = view.getStartDate();
        final String endDate = view.getEndDate();
        final String reason = view.getReason();
        UserInfo userInfo = view.getHomeScreen().userInfo;
        int roleId = userInfo.getRoleId();

        // For role 5, the request is sent for the selected student's id instead of the logged-in
        // user's own id.
        builder.add("user_id", "" + (roleId == 5 ? StudentInfo.getInstance(userInfo).getSelectedStudent().getId() : userInfo.getUserId()));
        builder.add("role_id", userInfo.getRoleId() + "");
        builder.add("start_date", startDate);
        builder.add("end_date", endDate);
        builder.add("reason", reason);
        builder.add("is_full_day", view.getIsFullDay());
        builder.add("session_id", "" + userInfo.getSessionId());

        // file_path is added only when media is given, and it carries the media's S3 URL.
        if (media != null) {
            builder.add("file_path", media.s3_bucket_url);
        }

        FormBody formBody = builder.build();

        NetWorkCall netWorkCall = new NetWorkCall() {
            @Override
            public void onError() {
                if (view == null) {
                    return;
                }

                // The error is shown on the list screen's root view.
                AppToast.showSnackbarResId(view.getRootView(), R.string.internet_error);
            }

            @Override
            public void onComplete() {
                if (view == null) {
                    return;
                }

                // Hides the dialog's progress bar and turns home-screen events back on.
                view.hideLoading(false);
                view.getHomeScreen().enableEvents();
            }

            @Override
            public void onSuccess(Object object) {
                try {
                    if (view == null) {
                        return;
                    }

                    // The button is restored before the response is parsed, so it comes back
                    // whether the server accepts or rejects the leave.
                    if (applyButton != null) {
                        applyButton.setText(R.string.apply_leave);
                    }

                    JSONObject jsonObject = new JSONObject((String) object);

                    if (jsonObject.getBoolean("success")) {
                        // On success the form is cleared and the dialog closed, then a local entry
                        // is added with status "Pending" and the start and end dates joined by
                        // "-", instead of reloading the whole list.
                        view.resetForm();
                        Leave leave = new Leave();
                        leave.setDate(startDate + "-" + endDate);
                        leave.setLeave_status("Pending");
                        leave.setReason(reason);

                        if (media != null) {
                            // The list reads attachments from path, so it is pointed at the
                            // uploaded URL, the same way loaded entries take it from file_path.
                            media.path = media.s3_bucket_url;
                            leave.logMedia = media;
                        }

                        view.addLeave(leave);
                    } else {
                        if (coordinatorLayout != null) {
                            AppToast.showSnackbarMessage(coordinatorLayout, jsonObject.getString("message"));
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                    // A response that cannot be parsed is reported with the same internet_error
                    // message as a failed request.
                    if (coordinatorLayout != null) {
                        AppToast.showSnackbarResId(coordinatorLayout, R.string.internet_error);
                    }
                }
            }
        };

        NetworkRequest networkRequest = new NetworkRequest(view.getHomeScreen(), netWorkCall);
        networkRequest.execute(applyLeaveURL, view.getHomeScreen().userInfo.getSchoolCode(), formBody, false, NetworkRequest.ServerUrl.APP1);
    }

    /**
     * Indicators depend on how the load started: a pull-to-refresh keeps its own spinner, while
     * any other load shows the list's progress bar. The choice is captured up front so the
     * matching indicator is cleared in the result.
     */
    void loadLeaves() {
        if (view == null) {
            return;
        }

        final boolean isRefreshing = view.getSwipeRefreshLayout().isRefreshing();

        if (!isRefreshing) {
            view.showLoading(true);
        }

        ApiRequest.ApiRequestListener listener = new ApiRequest.ApiRequestListener() {
            @Override
            public void result(boolean result, Object object) {
                if (view == null) {
                    return;
                }

                if (isRefreshing) {
                    view.getSwipeRefreshLayout().setRefreshing(false);
                } else {
                    view.hideLoading(true);
                }

                // Nothing is replaced on failure or when success is false; the list keeps its old
                // items, but refreshList still runs.
                if (result) {
                    try {
                        JSONObject jsonObject = new JSONObject((String) object);

                        if (jsonObject.getBoolean("success")) {
                            JSONArray items = jsonObject.getJSONArray("result");
                            // The list is cleared only after success is confirmed. If parsing
                            // throws partway through, the list keeps just the items added before
                            // the error.
                            view.getLeaveList().clear();

                            for (int i = 0; i < items.length(); i++) {
                                JSONObject item = items.getJSONObject(i);
                                Leave leave = new Leave();
                                leave.setDate(item.getString("date"));
                                leave.setLeave_status(item.getString("leave_status"));
                                leave.setReason(item.getString("reason"));
                                // date, leave_status, reason and admin_reason are required, so a
                                // missing one throws; file_path is optional and defaults to empty.
                                leave.admin_reason = item.getString("admin_reason");
                                String filePath = item.optString("file_path", "");

                                if (!TextUtils.isEmpty(filePath)) {
                                    // For an entry with a file, the name, extension, media type
                                    // and MIME type are all worked out from the path through
                                    // FileUtils, with the type looked up from the extension.
                                    leave.logMedia = new LogMedia();
                                    leave.logMedia.path = filePath;
                                    leave.logMedia.name = FileUtils.getFileName(filePath);
                                    leave.logMedia.extension = FileUtils.getFileExtension(filePath);
                                    leave.logMedia.mediaType = FileUtils.getMediaType(leave.logMedia.extension);
                                    leave.logMedia.mimeType = FileUtils.getMimeType(leave.logMedia.extension);
                                }

                                view.getLeaveList().add(leave);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                view.refreshList();
            }
        };
        ApiRequest.getLeaves(view.getHomeScreen(), view.getHomeScreen().userInfo, listener);
    }

    void detachView() {
        // After this, every pending callback and any later applyLeave or loadLeaves call returns
        // early.
        this.view = null;
    }
}
