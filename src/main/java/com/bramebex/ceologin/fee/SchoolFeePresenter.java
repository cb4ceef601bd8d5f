/*
 * Fetches fee data with ApiRequest.getSchoolFee and pushes it into a SchoolFeeView. loadFees marks
 * the view as loading and sends the request with the HomeScreen and its userInfo. The callback
 * parses the JSON reply. When "success" is true it replaces the view's list with one map per month
 * and passes the four totals to updateCollections; otherwise it shows the server's message. After
 * any reply it stops the spinner, clears the loading flag and shows the empty view if no rows
 * remain.
 */
package com.bramebex.ceologin.fee;

import android.view.View;

import com.bramebex.R;
import com.bramebex.networkOperations.ApiRequest;
import com.bramebex.utils.AppToast;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolFeePresenter {
    /**
     * This is set only in the constructor, so the null checks only matter for a presenter built
     * with a null view.
     */
    private SchoolFeeView view;

    protected SchoolFeePresenter(SchoolFeeView view) {
        this.view = view;
    }

    protected void loadFees() {
        if (view == null) {
            return;
        }

        // Set before the request so the fragment's onSwipeRefresh ignores further pulls until the
        // callback clears the flag.
        view.setLoading(true);

        ApiRequest.getSchoolFee(
                view.getHomeScreen(),
                view.getHomeScreen().userInfo,
                new ApiRequest.ApiRequestListener() {
                    @Override
                    public void result(boolean isSuccess, Object result) {
                        if (view == null) {
                            return;
                        }

                        if (isSuccess) {
                            try {
                                // The reply text is parsed as a JSON object. Any missing key or
                                // wrong type below throws JSONException and jumps to the catch.
                                JSONObject userinfo = new JSONObject((String) result);
                                if (userinfo.getBoolean("success")) {
                                    // The list is cleared only after success is confirmed, so a
                                    // failed or unreadable reply leaves the old rows on screen.
                                    view.clearData();
                                    JSONArray info = userinfo.getJSONArray("result");
                                    for (int i = 0; i < info.length(); i++) {
                                        JSONObject infoitem = info.getJSONObject(i);
                                        HashMap<String, String> map = new HashMap<>();
                                        // The server keys mon, monthly_collection and expected_amt
                                        // become month, amount and expected_amount. If any key is
                                        // missing, getString throws and the list stays partly
                                        // filled with the adapter not yet notified.
                                        map.put("month", infoitem.getString("mon"));
                                        map.put("amount", infoitem.getString("monthly_collection"));
                                        map.put("expected_amount", infoitem.getString("expected_amt"));
                                        view.getItems().add(map);
                                    }
                                    view.notityChangedAdapter();
                                    // The totals are read after the rows are in place. If one
                                    // total is missing, the rows have already been notified but
                                    // the summary keeps its old values.
                                    view.updateCollections(
                                            userinfo.getInt("today_collections"),
                                            userinfo.getInt("weakly_collections"),
                                            userinfo.getInt("total_collections"),
                                            userinfo.getInt("expected_amount")
                                    );
                                } else {
                                    // A failed reply carries its text under messages.message.
                                    JSONObject messages = userinfo.getJSONObject("messages");
                                    String msg = messages.getString("message");
                                    AppToast.showSnackbarMessage(view.getRootView(), msg);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A parse error shows a generic error snackbar, and the cleanup
                                // below still runs.
                                AppToast.showSnackbarResId(view.getRootView(), R.string.internet_error);
                            }
                        }

                        // This cleanup runs after success, a server failure, a parse error, or
                        // isSuccess being false. For example, a failed request with earlier rows
                        // still present hides the empty view.
                        view.getSwipeRefreshLayout().setRefreshing(false);
                        view.setLoading(false);
                        if (view.getItems().size() < 1) {
                            view.setNoRecordVisibility(View.VISIBLE);
                        } else {
                            view.setNoRecordVisibility(View.GONE);
                        }
                    }
                });
    }
}
