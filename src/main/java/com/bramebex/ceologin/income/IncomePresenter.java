/*
 * Fetches income records with ApiRequest.getSchoolIncome for a type and a month-or-date filter,
 * and pushes them into an IncomeView. Each call increments requestId, and the callback ignores any
 * reply whose number is no longer the latest. So when the fragment starts a new load before an
 * older one answers, only the newest reply changes the screen. A successful reply sets the session
 * text, replaces the list with one map per row (each given a random opaque color), then refreshes
 * the adapter and chart; a failed reply shows the server's message. Every accepted reply ends by
 * stopping the spinner, clearing loading and showing or hiding the empty view.
 */
package com.bramebex.ceologin.income;

import android.graphics.Color;
import android.view.View;

import com.bramebex.R;
import com.bramebex.networkOperations.ApiRequest;
import com.bramebex.utils.AppToast;

import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IncomePresenter {
    private IncomeView view;
    /**
     * Incremented once per request and never reset. The callback compares it with the number that
     * request captured.
     */
    private int requestId = 0;

    protected IncomePresenter(IncomeView view) {
        this.view = view;
    }

    protected void loadIncome(int type, String date) {
        if (view == null) {
            return;
        }

        view.setLoading(true);
        // The spinner is turned on here, so callers such as a filter change do not need to start
        // it.
        view.getSwipeRefreshLayout().setRefreshing(true);
        final int request = ++requestId;

        ApiRequest.getSchoolIncome(
                view.getHomeScreen(),
                view.getHomeScreen().userInfo,
                type,
                date,
                new ApiRequest.ApiRequestListener() {
                    @Override
                    public void result(boolean isSuccess, Object result) {
                        // A stale reply returns before the cleanup below, which leaves the loading
                        // flag and spinner to the newer request.
                        if (view == null || request != requestId) {
                            return;
                        }

                        if (isSuccess) {
                            try {
                                JSONObject userinfo = new JSONObject((String) result);
                                if (userinfo.getBoolean("success")) {
                                    JSONObject jsonObject = userinfo.getJSONObject("result");
                                    // optString does not throw when "session" is absent, unlike
                                    // the getString calls below.
                                    view.setSession(jsonObject.optString("session"));

                                    // The list is cleared only after success is confirmed, so a
                                    // failure or parse error keeps the old rows.
                                    view.clearData();
                                    JSONArray info = jsonObject.getJSONArray("income_lists");
                                    for (int i = 0; i < info.length(); i++) {
                                        JSONObject infoitem = info.getJSONObject(i);
                                        HashMap<String, String> map = new HashMap<String, String>();
                                        map.put("month", infoitem.getString("month"));
                                        map.put("amount", infoitem.getString("amount"));
                                        map.put("income_head", infoitem.getString("income_head"));

                                        // Each row gets a random opaque color: alpha 255 and each
                                        // channel from 0 to 255. It is stored as the signed int's
                                        // decimal string, so opaque white would be "-1". Colors
                                        // change on every reload.
                                        Random rnd = new Random();
                                        int color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
                                        map.put("color", String.valueOf(color));

                                        view.getItems().add(map);
                                    }
                                    view.notityChangedAdapter();
                                    view.updateChart();
                                    view.onLoadComplete();
                                } else {
                                    // For income, a failed reply carries its text under a
                                    // top-level "message" key.
                                    AppToast.showSnackbarMessage(view.getRootView(), userinfo.getString("message"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                AppToast.showSnackbarResId(view.getRootView(), R.string.internet_error);
                            }

                        }

                        // Reached by every reply that passes the requestId check, whether it
                        // succeeded, failed or could not be parsed.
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
