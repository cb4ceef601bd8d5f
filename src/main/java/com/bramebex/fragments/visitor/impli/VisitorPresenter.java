/*
 * Loads visitor records from the server into lists held by a VisitorView and pushes loading state
 * back to that view. Three loads turn JSON replies into Visitor objects: a full list fetch, a
 * paged and filtered list fetch that appends pages using the last visitor's created date as a
 * cursor, and an OTP lookup that fills a separate list shown in a dialog. A fourth call marks one
 * visitor verified and asks the view to reload. Each callback first checks that the view is still
 * attached, so replies that arrive after detachView are dropped.
 */
package com.bramebex.fragments.visitor.impli;

import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import com.bramebex.R;
import com.bramebex.fragments.visitor.VisitorVerificationAdapter;
import com.bramebex.models.Visitor;
import com.bramebex.networkOperations.ApiRequest;
import com.bramebex.networkOperations.Connectivity;
import com.bramebex.networkOperations.NetWorkCall;
import com.bramebex.networkOperations.NetworkRequest;
import com.bramebex.preferences.UserInfo;
import com.bramebex.utils.AppToast;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VisitorPresenter {
    /**
     * Set in the constructor and cleared by detachView; loadVisitorsByOtp and verifyVisitor read
     * it before any null check, so they must be called while attached.
     */
    private VisitorView view;
    /**
     * Keeps loadVisitorList from overlapping: it is set before the request goes out and cleared
     * only in onComplete, so a second call while one is in flight returns at once.
     */
    private boolean isLoading = false;
    /**
     * Paging marker for the list load. It holds 15 after a full page and 0 after a
     * short one. The list load stops paging once it is 0.
     */
    private int pageSize = 15;

    public VisitorPresenter(VisitorView view) {
        this.view = view;
    }

    /**
     * Fetches the whole list through ApiRequest with the swipe spinner showing, and replaces the
     * view's visitors only when the reply's success flag is true.
     */
    public void loadVisitors() {
        if (view == null)
            return;
        view.getSwipeRefreshLayout().setRefreshing(true);

        ApiRequest.getVisitorsList(view.getHomeScreen(), view.getHomeScreen().userInfo, new ApiRequest.ApiRequestListener() {
            @Override
            public void result(boolean is_success, Object response) {
                if (view == null)
                    return;

                view.getSwipeRefreshLayout().setRefreshing(false);
                if (is_success) {
                    try {
                        JSONObject jResponse = new JSONObject((String) response);
                        boolean flag = jResponse.getBoolean("success");
                        if (flag) {
                            // Clearing only after success is read keeps the previous list when the
                            // flag is false or the reply is not valid JSON.
                            view.getVisitors().clear();
                            JSONArray jsonArray = jResponse.getJSONArray("result");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.getJSONObject(i);
                                Visitor visitor = new Visitor();
                                visitor.name = obj.getString("name");
                                visitor.mobile_no = obj.getString("mobile_no");
                                visitor.address = obj.getString("address");
                                visitor.photo = obj.getString("photo");
                                visitor.documents = obj.getString("documents");
                                visitor.purpose = obj.getString("purpose");
                                visitor.created_date = obj.getString("created_date");
                                view.getVisitors().add(visitor);
                            }
                            view.notityChangedAdapter();
                        } else {
                            AppToast.showSnackbarMessage(view.getRootView(), jResponse.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Runs whether the call succeeded or not, so an empty list after a failed call
                // still shows the no-record state.
                if (view.getVisitors().size() < 1) {
                    view.setNoRecordVisibility(View.VISIBLE);
                } else {
                    view.setNoRecordVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Looks up visitors by OTP for the dialog's adapter; the submit button is dimmed and
     * unclickable and the progress bar shows until onComplete restores them.
     */
    public void loadVisitorsByOtp(final AlertDialog alertDialog, final View btnSubmit, final ProgressBar prgProcess, String otp, final VisitorVerificationAdapter visitorVerificationAdapter) {
        if (Connectivity.isConnected(view.getHomeScreen())) {
            prgProcess.setVisibility(View.VISIBLE);
            btnSubmit.setClickable(false);
            btnSubmit.setAlpha(0.5f);

            final UserInfo userInfo = view.getHomeScreen().userInfo;
            NetWorkCall callback = new NetWorkCall() {
                @Override
                public void onError() {
                    // A reply that arrives after the dialog is closed or the view is detached does
                    // nothing.
                    if (view == null || alertDialog == null || !alertDialog.isShowing()) {
                        return;
                    }
                    AppToast.showToastResIdOnUiThread(view.getHomeScreen(), R.string.internet_error);
                }

                @Override
                public void onSuccess(Object object) {
                    if (view == null || alertDialog == null || !alertDialog.isShowing()) {
                        return;
                    }

                    try {
                        JSONObject jresult = new JSONObject((String) object);
                        boolean is_success = jresult.getBoolean("success");
                        if (is_success) {
                            // Fills the separate OTP list, not the main visitor list, so the main
                            // list and its paging are untouched.
                            view.getOtpVisitors().clear();
                            JSONArray jsonArray = jresult.getJSONArray("result");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object1 = jsonArray.getJSONObject(i);
                                Visitor visitor = new Visitor();
                                visitor.name = object1.getString("name");
                                visitor.visitor_id = object1.getInt("visitor_id");
                                visitor.mobile_no = object1.getString("mobile_no");
                                visitor.photo = object1.optString("image", "");
                                visitor.otp = object1.optString("otp", "");
                                visitor.print_url = object1.optString("print_url", "");
                                visitor.visiting_date = object1.optString("visiting_date", "");
                                // Lowercases, then strips the word null, so a JSON null or the
                                // text "NULL" becomes an empty string and "10:30 AM" becomes
                                // "10:30 am".
                                visitor.in_time = object1.getString("in_time").toLowerCase().replace("null", "");
                                visitor.out_time = object1.getString("out_time").toLowerCase().replace("null", "");
                                visitor.is_verified = object1.getInt("is_verified");
                                view.getOtpVisitors().add(visitor);
                            }
                            visitorVerificationAdapter.notifyDataSetChanged();
                        } else {
                            AppToast.showToastMessageOnUiThread(view.getHomeScreen(), jresult.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onComplete() {
                    // When the dialog is already closed this returns before restoring the button
                    // and progress bar.
                    if (view == null || alertDialog == null || !alertDialog.isShowing()) {
                        return;
                    }

                    btnSubmit.setAlpha(1.0f);
                    btnSubmit.setClickable(true);
                    prgProcess.setVisibility(View.GONE);
                }
            };
            // The OTP and user identifiers travel in the query string; the form body is empty and
            // the school code is passed alongside.
            new NetworkRequest(view.getHomeScreen(), callback).execute("Visitors/getOtpVisitors?otp=" + otp + "&user_id=" + userInfo.getUserId() + "&role_id=" + userInfo.getRoleId(), userInfo.getSchoolCode(), new FormBody.Builder().build(), true, NetworkRequest.ServerUrl.APP1);
        } else {
            AppToast.showToastResIdOnUiThread(view.getHomeScreen(), R.string.internet);
        }
    }

    /**
     * Loads one page of up to 15 visitors with the given filters; with b_last_sync false it
     * replaces the list, with true it appends the next page.
     */
    public void loadVisitorList(final boolean b_last_sync, String search, String purpose, String date) {
        // pageSize drops to 0 once a page comes back short, which stops further paging
        if (view == null || isLoading || (b_last_sync && pageSize < 1)) {
            return;
        }
        isLoading = true;
        final UserInfo userInfo = view.getHomeScreen().userInfo;
        String last_sync_date = "";
        if (b_last_sync) {
            view.setProgressVisibility(View.VISIBLE);
            // The created_date of the last loaded visitor is the cursor for the next page, so an
            // append call presumes the list holds at least one visitor.
            last_sync_date = ((Visitor) view.getVisitors().get(view.getVisitors().size() - 1)).created_date;
        } else {
            // A refresh uses the swipe spinner, while an append uses the separate progress
            // indicator; onComplete hides both.
            view.getSwipeRefreshLayout().setRefreshing(true);
        }
        NetWorkCall callback = new NetWorkCall() {
            @Override
            public void onError() {
                if (view == null)
                    return;
                AppToast.showSnackbarResId(view.getRootView(), R.string.internet_error);
            }

            @Override
            public void onSuccess(Object object) {
                if (view == null)
                    return;

                try {
                    JSONObject jresult = new JSONObject((String) object);

                    JSONObject jsonResult = jresult.getJSONObject("result");
                    // The isPost and isEdit flags are applied before success is checked, so they
                    // take effect even on a failed reply as long as result is an object; a missing
                    // result object throws and skips the rest, message included.
                    view.getHomeScreen().onTypeSelected(jsonResult.optInt("isPost", 0));
                    view.setEditEnabled(jsonResult.optInt("isEdit", 0));

                    boolean is_success = jresult.getBoolean("success");
                    if (is_success) {
                        // A refresh clears and redraws before adding rows, while an append keeps
                        // the loaded rows.
                        if (!b_last_sync) {
                            view.getVisitors().clear();
                            view.notityChangedAdapter();
                        }
                        JSONArray jsonArray = jsonResult.getJSONArray("lists");
                        int size = jsonArray.length();
                        // Example: 15 rows set pageSize to 15 and paging goes on; 7 rows set it to
                        // 0, so the next append call stops at the guard, while a refresh still
                        // runs and sets it again.
                        pageSize = size < 15 ? 0 : size;
                        for (int i = 0; i < size; i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            Visitor visitor = new Visitor();
                            visitor.visitor_id = obj.getInt("visitor_id");
                            visitor.name = obj.getString("name");
                            visitor.mobile_no = obj.getString("mobile_no");
                            visitor.address = obj.getString("address");
                            visitor.photo = obj.getString("photo");
                            visitor.contact_person = obj.getString("contact_person");
                            visitor.documents = obj.getString("documents");
                            visitor.purpose = obj.getString("purpose");
                            visitor.print_url = obj.optString("print_url", "");
                            // The reply's date field goes to visiting_date and its visiting_date
                            // field to created_date, which is the paging cursor read above.
                            visitor.visiting_date = obj.optString("date", "");
                            visitor.created_date = obj.optString("visiting_date", "");
                            visitor.in_time = obj.getString("in_time").toLowerCase().replace("null", "");
                            visitor.out_time = obj.getString("out_time").toLowerCase().replace("null", "");
                            // Same null-stripping as the times: "NULL" or a JSON null becomes an
                            // empty card id.
                            visitor.card_id = obj.getString("card_id").toLowerCase().replace("null", "");
                            visitor.is_verified = obj.getInt("is_verified");
                            visitor.class_section = obj.getString("class_section");
                            visitor.class_section_id = obj.optInt("class_section_id", 0);
                            visitor.to_user_id = obj.optInt("to_user_id", 0);
                            visitor.to_role_id = obj.optInt("to_role_id", 0);
                            view.getVisitors().add(visitor);
                        }
                        view.notityChangedAdapter();
                    } else {
                        AppToast.showSnackbarMessage(view.getRootView(), jresult.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onComplete() {
                if (view == null)
                    return;
                // Clearing isLoading here releases the guard for the next call, after success or
                // error alike.
                isLoading = false;
                view.getSwipeRefreshLayout().setRefreshing(false);
                view.setProgressVisibility(View.GONE);
            }
        };
        new NetworkRequest(view.getHomeScreen(), callback).
                execute("Visitors/visitorList?user_id=" + userInfo.getUserId() + "&role_id=" +
                        userInfo.getRoleId() + "&limit=15&search_key=" + search + "&purpose=" + purpose +
                        "&date_range=" + date + "&last_sync_date=" + last_sync_date, userInfo.getSchoolCode(), new FormBody.Builder().build(), true, NetworkRequest.ServerUrl.APP1);
    }

    /**
     * Pending callbacks see the null view and return without touching the screen.
     */
    public void detachView() {
        view = null;
    }

    /**
     * Marks one visitor verified on the server; the dialog ignores touches and the button is
     * dimmed while the request runs.
     */
    public void verifyVisitor(final AlertDialog alertDialog, final View btnSubmit, Visitor visitor, final VisitorVerificationAdapter visitorVerificationAdapter) {
        if (Connectivity.isConnected(view.getHomeScreen())) {

            // getWindow can return null, so the flag is only set when a window exists.
            if (alertDialog.getWindow() != null)
                alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            btnSubmit.setClickable(false);
            btnSubmit.setAlpha(0.5f);

            final UserInfo userInfo = view.getHomeScreen().userInfo;
            NetWorkCall callback = new NetWorkCall() {
                @Override
                public void onError() {
                    if (view == null || !alertDialog.isShowing()) {
                        return;
                    }
                    AppToast.showToastResIdOnUiThread(view.getHomeScreen(), R.string.internet_error);
                }

                @Override
                public void onSuccess(Object object) {
                    if (view == null || !alertDialog.isShowing()) {
                        return;
                    }

                    try {
                        JSONObject jresult = new JSONObject((String) object);
                        boolean is_success = jresult.getBoolean("success");
                        if (is_success) {
                            AppToast.showToastMessageOnUiThread(view.getHomeScreen(), jresult.getString("message"));
                            // Dismissing here makes onComplete return early, so the touch flags
                            // are never cleared on a dialog that is gone. The list then shows the
                            // visitor as verified, with the out-time.
                            alertDialog.dismiss();
                            // Asks the view to reload its list after the dialog is closed.
                            view.onRefresh();
                        } else {
                            AppToast.showToastMessageOnUiThread(view.getHomeScreen(), jresult.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onComplete() {
                    if (view == null || !alertDialog.isShowing()) {
                        return;
                    }

                    alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    btnSubmit.setAlpha(1.0f);
                    btnSubmit.setClickable(true);
                }

            };
            // The visitor id and user identifiers go in the query string with an empty form body.
            new NetworkRequest(view.getHomeScreen(), callback).execute("Visitors/verifiedUser?visitor_id=" + visitor.visitor_id + "&user_id=" + userInfo.getUserId() + "&role_id=" + userInfo.getRoleId(), userInfo.getSchoolCode(), new FormBody.Builder().build(), true, NetworkRequest.ServerUrl.APP1);
        } else {
            AppToast.showToastResIdOnUiThread(view.getHomeScreen(), R.string.internet);
        }
    }
}
