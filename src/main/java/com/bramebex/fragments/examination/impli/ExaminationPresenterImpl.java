/*
 * Fetches the exam schedule through ApiRequest and turns the JSON reply into Examination objects
 * in the view's shared list, with each schedule row stored as a map. loadExamSchedule starts the
 * loading indicators, and its callback stops them, rebuilds the list and toggles the empty-state
 * view. The view field is shared with that asynchronous callback. onDestroy nulls it, so a reply
 * that arrives later does nothing.
 */
package com.bramebex.fragments.examination.impli;

import android.view.View;

import com.bramebex.models.Examination;
import com.bramebex.networkOperations.ApiRequest;
import com.bramebex.preferences.UserInfo;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExaminationPresenterImpl implements ExaminationPresenter {

    ExaminatonView view;

    public ExaminationPresenterImpl(ExaminatonView view) {
        this.view = view;
    }

    @Override
    public void loadExamSchedule() {
        // After onDestroy the view is null, so a reload request is ignored.
        if (view == null) {
            return;
        }
        view.setLoading(true);
        // A swipe gesture already shows its own spinner, so the progress bar appears only for
        // loads not started by pulling.
        if (!view.getSwipeRefreshLayout().isRefreshing()) {
            view.setProgressVisibility(View.VISIBLE);
        }

        UserInfo userInfo = view.getHomeScreen().userInfo;
        ApiRequest.getExaminatinSchedule(view.getHomeScreen(), userInfo, view.getSessionId(), view.getClassSectionId(), (success, response) -> {
            // The request can finish after onDestroy; returning here keeps the callback from
            // touching a released view.
            if (view == null){
                return;
            }
            view.setLoading(false);
            // This mirrors the start of the load: it stops whichever of the two indicators was
            // shown.
            if (view.getSwipeRefreshLayout().isRefreshing()) {
                view.getSwipeRefreshLayout().setRefreshing(false);
            } else {
                view.setProgressVisibility(View.GONE);
            }
            // A non-string response or a missing key throws here and is only printed. The
            // empty-state check below still runs.
            try {
                JSONObject jsonObject = new JSONObject((String) response);
                // When success is false the list is not cleared, so entries from an earlier load
                // stay on screen.
                if (jsonObject.getBoolean("success")) {
                    JSONArray array = jsonObject.getJSONArray("result");
                    view.getExamList().clear();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        Examination examination = new Examination();
                        examination.setName(obj.getString("categoryName"));
                        examination.setAdmitCardUrl(obj.getString("admitCard"));
                        examination.setAdmitCardLabel(obj.getString("admitCardLabel"));
                        JSONArray scheduleArray = obj.getJSONArray("ExamSchedule");
                        for (int j = 0; j < scheduleArray.length(); j++) {
                            JSONObject object = scheduleArray.getJSONObject(j);
                            // Each schedule entry becomes a map keyed "time", "date" and
                            // "subject"; the reply's "schedule_date" is stored under "date".
                            HashMap<String, String> hashMap = new HashMap<>();
                            hashMap.put("time", object.getString("time"));
                            hashMap.put("date", object.getString("schedule_date"));
                            hashMap.put("subject", object.getString("subject"));
                            examination.getExamsList().add(hashMap);
                        }
                        view.getExamList().add(examination);
                    }

                    view.notifyExamListChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // This runs whether parsing succeeded or failed. For example, a failed first load
            // leaves the list empty and shows the no-record view.
            if (view.getExamList().isEmpty()) {
                view.setNoRecordVisibility(View.VISIBLE);
            } else {
                view.setNoRecordVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onDestroy() {
        view = null;
    }
}
