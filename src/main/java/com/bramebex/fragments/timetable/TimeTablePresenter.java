/*
 * Requests the timetable for the current user or the selected class section and turns the response
 * into day-keyed lists for a TimeTableView. loadTimeTables builds the query, marks the view as
 * loading and shows one of two progress indicators; the callback clears that state, rewrites
 * FragmentTimeTable.dayNames and the view's map, then asks the view to rebuild its pages. detach
 * clears the view so that a late response is ignored.
 */
package com.bramebex.fragments.timetable;

import android.view.View;

import com.bramebex.models.TimeTable;
import com.bramebex.networkOperations.ApiRequest;
import com.bramebex.preferences.UserInfo;
import com.bramebex.utils.AppLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeTablePresenter {
    TimeTableView view;

    TimeTablePresenter(TimeTableView view) {
        this.view = view;
    }

    void loadTimeTables() {
        if (view == null) return;
        final UserInfo userInfo=view.getHomeActivity().userInfo;
        String params;
        // Role id 4 is keyed by user and session from UserInfo; other roles by the route id and
        // getUserId, for example class_section_id=12&session_id=3.
        if (userInfo.getRoleId() == 4) {
            AppLog.log(userInfo.getSpecification());
            params = "user_id=" + userInfo.getUserId() + "&session_id=" + userInfo.getSessionId();

        } else {
            params = "class_section_id=" + view.getRouteId() + "&session_id=" + view.getUserId();
        }
        view.setLoading(true);
        // Only one indicator shows at a time: the progress bar is used when no pull-to-refresh
        // spinner is already running.
        if (!view.getSwipeRefreshLayout().isRefreshing()) view.showEmptyState();
        ApiRequest.getTimeTableList(view.getHomeActivity(), userInfo, params, new ApiRequest.ApiRequestListener() {
            @Override
            public void result(boolean status, Object response) {
                // A detached presenter drops its result without touching the view.
                if (view == null) return;
                view.setLoading(false);
                // Whichever indicator was started is the one stopped, matching the check made
                // before the request.
                if (view.getSwipeRefreshLayout().isRefreshing())
                    view.getSwipeRefreshLayout().setRefreshing(false);
                else view.refreshTimeTable();
                if (status) {
                    try {
                        JSONObject result = new JSONObject((String) response);
                        if (result.getBoolean("success")) {
                            JSONObject body = result.getJSONObject("result");
                            JSONObject timeTable = body.getJSONObject("time_table");
                            JSONArray days = body.getJSONArray("days");
                            // The server's days array replaces the static list, so the tab order
                            // and count follow the response rather than Mon to Sun.
                            FragmentTimeTable.dayNames.clear();
                            for (int i = 0; i < days.length(); i++) {
                                FragmentTimeTable.dayNames.add(days.getString(i));
                            }
                            view.getTimeTableData().clear();
                            for (int i = 0; i < FragmentTimeTable.dayNames.size(); i++) {
                                ArrayList<TimeTable> timeTablesArray = new ArrayList<>();
                                // A day missing from time_table still gets an empty list, so the
                                // map ends with one entry per day and the pager's count check
                                // passes.
                                if (!timeTable.has((String) FragmentTimeTable.dayNames.get(i))) {
                                    view.getTimeTableData().put((String) FragmentTimeTable.dayNames.get(i), timeTablesArray);
                                } else {
                                    JSONArray days1 = timeTable.getJSONArray((String) FragmentTimeTable.dayNames.get(i));
                                    for (int j = 0; j < days1.length(); j++) {
                                        JSONObject temp = days1.getJSONObject(j);
                                        TimeTable timeTable1 = new TimeTable();
                                        timeTable1.setTeacher_name(temp.getString("teacher_name"));
                                        timeTable1.setSubject_name(temp.getString("subject_name"));
                                        timeTable1.setClass_name(temp.getString("Class_name"));
                                        timeTable1.setTime_slot(temp.getString("time_slot"));
                                        timeTable1.setTimeSlotName(temp.getString("time_slot_name"));
                                        timeTable1.setDay(temp.getString("day"));
                                        timeTable1.setId(temp.getString("id"));
                                        timeTable1.setSubject_id(temp.getString("subject_id"));
                                        timeTablesArray.add(timeTable1);
                                    }
                                    view.getTimeTableData().put((String) FragmentTimeTable.dayNames.get(i), timeTablesArray);
                                }
                            }
                            // Reached only when success is true and every field has parsed.
                            view.hideLoading();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // The empty view shows only when the map has no days at all; days without periods
                // show a no-record text on their own page instead.
                if (view.getTimeTableData().isEmpty())
                    view.setNoRecordVisibility(View.VISIBLE);
                else
                    view.setNoRecordVisibility(View.GONE);

            }
        });
    }

    void detach() {
        view = null;
    }
}
