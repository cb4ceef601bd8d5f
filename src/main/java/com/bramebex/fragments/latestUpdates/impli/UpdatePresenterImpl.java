/*
 * Fills a view's shared list with activity logs fetched page by page through ApiRequest, parses
 * the JSON replies into that list, and drives the view's refresh, bottom-loader and empty-state
 * indicators. Each load method reads the view's list to build a cursor, issues a request, and in
 * the callback clears, parses, notifies the adapter and resets indicators. The view reference is
 * shared state: onDestroy nulls it and every callback returns early once it is null.
 * loadActivities and loadActivitiesV2 also share networkRequest, cancelling the previous request
 * before sending a new one. The constructors must configure the GUI and adapter before the first
 * load, since the callbacks write into the adapter's list.
 */
package com.bramebex.fragments.latestUpdates.impli;

import android.view.View;

import com.bramebex.R;
import com.bramebex.common.JSONParsing;
import com.bramebex.fragments.event.EventView;
import com.bramebex.fragments.homework.HomeworkView;
import com.bramebex.fragments.listening.OtherUpdateView;
import com.bramebex.fragments.virtualclass.VirtualClassView;
import com.bramebex.models.ActivityLog;
import com.bramebex.models.Paper;
import com.bramebex.models.Specification;
import com.bramebex.networkOperations.ApiRequest;
import com.bramebex.networkOperations.Connectivity;
import com.bramebex.networkOperations.NetworkRequest;
import com.bramebex.utils.AppToast;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePresenterImpl implements UpdatePresenter {
    private UpdateView view;
    /**
     * Sent with getActivity and getActivityV2 requests; setActivityType changes it for later loads
     * only.
     */
    private int activityType;
    /**
     * Latest request from loadActivities or loadActivitiesV2, kept so it can be cancelled when
     * either method starts another.
     */
    private NetworkRequest networkRequest;
    /**
     * Written only when activityType is 3 and the view is a HomeworkView, from the optional
     * hwCreation flag in the reply.
     */
    private boolean creationEnabled = false;

    /**
     * Only fetches when the view's list is empty, so a list that already holds items is shown as
     * is. Offline, it shows the empty state and a snackbar and sends no request.
     */
    public UpdatePresenterImpl(int activityType, UpdateView view) {
        this.view = view;
        this.activityType = activityType;
        view.setGUI(view.getRootView());
        view.setAdapter();
        if (view.getAlmanacList().size() < 1) {
            if (Connectivity.isConnected(view.getHomeScreen())) {
                // Must be set before loading: the callback clears the list only while refreshing
                // is on, and turns it off again for first-page loads.
                view.getSwipeRefreshLayout().setRefreshing(true);
                loadActivitiesV2(false, "", null);
            } else {
                view.setNoRecordVisibility(View.VISIBLE);
                AppToast.showSnackbarResId(view.getRootView(), R.string.internet);
            }
        }
    }

    /**
     * Overload with swapped parameters; it picks loadOtherUpdates for type 6 and otherwise
     * loadActivities with filter -1.
     */
    public UpdatePresenterImpl(UpdateView view, int activityType) {
        this.view = view;
        this.activityType = activityType;
        view.setGUI(view.getRootView());
        view.setAdapter();
        if (view.getAlmanacList().size() < 1) {
            if (Connectivity.isConnected(view.getHomeScreen())) {
                view.getSwipeRefreshLayout().setRefreshing(true);
                if (activityType == 6) {
                    loadOtherUpdates(false, "");
                } else {
                    loadActivities(false, "", -1);
                }
            } else {
                view.setNoRecordVisibility(View.VISIBLE);
                AppToast.showSnackbarResId(view.getRootView(), R.string.internet);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Pending callbacks see null and return, and load methods called afterwards return
        // immediately.
        view = null;
    }


    @Override
    public int getActivityType() {
        return activityType;
    }

    @Override
    public void loadActivities(boolean isNextLoading, String query, int filter) {
        if (view == null)
            return;
        if (networkRequest != null)
            networkRequest.cancel();
        view.setLoading(true);
        String lastDate = "";
        if (isNextLoading) {
            // Requires a non-empty list whose items are ActivityLog; e.g. with 10 items loaded,
            // lastDate is the 10th item's created date.
            lastDate = ((ActivityLog) view.getAlmanacList().get(view.getAlmanacList().size() - 1)).getCreated_date();
            view.showBottomLoader();
        }

        networkRequest = ApiRequest.getActivity(view.getHomeScreen(), view.getHomeScreen().userInfo, activityType, lastDate, query, filter, new ApiRequest.ApiRequestListener() {
            @Override
            public void result(boolean success, Object response) {
                if (view == null) return;
                // Clearing on arrival rather than before sending keeps the old items visible
                // during a pull-to-refresh; next-page loads don't refresh, so their items are
                // kept.
                if (view.getSwipeRefreshLayout().isRefreshing()) {
                    view.getAlmanacList().clear();
                    view.notityChangedAdapter();
                }
                if (success) {
                    try {
                        JSONObject jsonObject = new JSONObject((String) response);
                        // A reply with success false is ignored here without a message, unlike
                        // loadActivitiesV2.
                        if (jsonObject.getBoolean("success")) {
                            JSONObject result = jsonObject.getJSONObject("result");
                            JSONArray almanacList = result.getJSONArray("activity_lists");

                            // A batch shorter than 10 entries sets 0 pages instead of no_of_pages:
                            // 7 entries gives 0, while 10 entries with no_of_pages 4 gives 4.
                            view.setTotalPage(almanacList.length() < 10 ? 0 : result.getInt("no_of_pages"));
                            if (activityType == 3 && view instanceof HomeworkView) {
                                HomeworkView homeworkView = (HomeworkView) view;
                                // A missing hwCreation counts as 0, leaving the creation button
                                // disabled.
                                creationEnabled = result.optInt("hwCreation", 0) == 1;
                                homeworkView.enableCreationButton(creationEnabled);
                            }

                            JSONParsing.parseActivityLogs(view.getAlmanacList(), almanacList, result, false);
                            view.notityChangedAdapter();
                        }

                    } catch (JSONException e) {
                        // Malformed JSON is only logged; control falls through so the indicators
                        // below are still reset.
                        e.printStackTrace();
                    }
                }
                // Runs for both successful and failed requests, so loading and refresh indicators
                // always stop.
                view.setLoading(false);
                // The empty state is judged from the list after parsing, so a failed refresh that
                // cleared the list shows it.
                if (view.getAlmanacList().size() < 1) {
                    view.setNoRecordVisibility(View.VISIBLE);
                } else {
                    view.setNoRecordVisibility(View.GONE);
                }
                // Next-page loads only hide the bottom loader; first-page loads stop the swipe
                // refresh instead.
                if (isNextLoading) {
                    view.hideBottomLoader();
                } else {
                    view.getSwipeRefreshLayout().setRefreshing(false);
                }
            }
        });
    }

    @Override
    public void setActivityType(int activityType) {
        this.activityType = activityType;
    }

    @Override
    public void loadActivitiesV2(boolean isNextLoading, String query, Specification spec) {
        if (view == null)
            return;
        if (networkRequest != null)
            networkRequest.cancel();
        view.setLoading(true);
        String lastDate = "";
        if (isNextLoading) {
            lastDate = ((ActivityLog) view.getAlmanacList().get(view.getAlmanacList().size() - 1)).getCreated_date();
            view.showBottomLoader();
        }
        // Views other than VirtualClassView send all four keys as empty strings.
        String subjectKey = "", sectionKey = "", themeKey = "", selectedPaperId = "";
        if (view instanceof VirtualClassView) {
            VirtualClassView virtualClassView = (VirtualClassView) view;
            subjectKey = virtualClassView.getSubjectKey();
            sectionKey = virtualClassView.getSectionKey();
            themeKey = virtualClassView.getThemeKey();
            selectedPaperId = virtualClassView.getSelectedPaperId();
        }
        networkRequest = ApiRequest.getActivityV2(view.getHomeScreen(), view.getHomeScreen().userInfo, activityType, lastDate, query, spec,
                subjectKey, sectionKey, themeKey, selectedPaperId, new ApiRequest.ApiRequestListener() {
                    @Override
                    public void result(boolean success, Object response) {
                        if (view == null) return;
                        if (view.getSwipeRefreshLayout().isRefreshing()) {
                            view.getAlmanacList().clear();
                            view.notityChangedAdapter();
                        }
                        if (success) {
                            try {
                                JSONObject jsonObject = new JSONObject((String) response);
                                if (jsonObject.getBoolean("success")) {
                                    JSONObject result = jsonObject.getJSONObject("result");
                                    // Unlike loadActivities, the server's page count is used
                                    // whatever the batch size.
                                    view.setTotalPage(result.getInt("no_of_pages"));
                                    if (view instanceof OtherUpdateView) {
                                        ((OtherUpdateView) view).enableCreationButton(result.optInt("is_post", 0) == 1);
                                    }
                                    JSONArray almanacList = result.getJSONArray("activity_lists");
                                    JSONParsing.parseActivityLogs(view.getAlmanacList(), almanacList, result, false);
                                    view.notityChangedAdapter();
                                } else {
                                    // Shows the server's message; if messages or message is
                                    // absent, the JSONException handler shows the generic error
                                    // instead.
                                    JSONObject messages = jsonObject.getJSONObject("messages");
                                    String message = messages.getString("message");
                                    AppToast.showSnackbarMessage(view.getRootView(), message);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Any parse failure shows the generic internet_error text, then
                                // the indicators below are still reset.
                                AppToast.showSnackbarMessage(view.getRootView(), view.getHomeScreen().getString(R.string.internet_error));
                            }
                        }
                        view.setLoading(false);
                        if (view.getAlmanacList().size() < 1) {
                            view.setNoRecordVisibility(View.VISIBLE);
                        } else {
                            view.setNoRecordVisibility(View.GONE);
                        }
                        if (isNextLoading) {
                            view.hideBottomLoader();
                        } else {
                            view.getSwipeRefreshLayout().setRefreshing(false);
                        }
                    }
                });
    }

    @Override
    public void loadOtherUpdates(boolean isNextLoading, String query) {
        if (view == null)
            return;
        view.setLoading(true);
        String lastDate = "";
        if (isNextLoading) {
            // Same cursor rule as loadActivities: the list must be non-empty and hold ActivityLog
            // items.
            lastDate = ((ActivityLog) view.getAlmanacList().get(view.getAlmanacList().size() - 1)).getCreated_date();
            view.showBottomLoader();
        }
        // Activity type is fixed to 6 here
        ApiRequest.getActivity(view.getHomeScreen(), view.getHomeScreen().userInfo, 6, lastDate, query, -1, new ApiRequest.ApiRequestListener() {
            @Override
            public void result(boolean success, Object response) {
                if (view == null) return;
                // Clearing happens only while a swipe refresh is active, so next-page results are
                // kept alongside earlier items.
                if (view.getSwipeRefreshLayout().isRefreshing()) {
                    view.getAlmanacList().clear();
                    view.notityChangedAdapter();
                }
                if (success) {
                    try {
                        JSONObject jsonObject = new JSONObject((String) response);
                        if (jsonObject.getBoolean("success")) {
                            JSONObject result = jsonObject.getJSONObject("result");
                            view.setTotalPage(result.getInt("no_of_pages"));
                            if (view instanceof EventView) {
                                ((EventView) view).enableCreationButton(result.optInt("is_post", 0) == 1);
                            }
                            JSONArray almanacList = result.getJSONArray("activity_lists");
                            JSONParsing.parseEventActivityLogs(view.getAlmanacList(), almanacList, result);
                            view.notityChangedAdapter();
                        } else {
                            // Shows the server's message when success is false; a missing message
                            // field falls to the generic error below.
                            JSONObject messages = jsonObject.getJSONObject("messages");
                            String message = messages.getString("message");
                            AppToast.showSnackbarMessage(view.getRootView(), message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppToast.showSnackbarMessage(view.getRootView(), view.getHomeScreen().getString(R.string.internet_error));
                    }
                }
                view.setLoading(false);
                if (view.getAlmanacList().size() < 1) {
                    view.setNoRecordVisibility(View.VISIBLE);
                } else {
                    view.setNoRecordVisibility(View.GONE);
                }
                if (isNextLoading) {
                    view.hideBottomLoader();
                } else {
                    view.getSwipeRefreshLayout().setRefreshing(false);
                }
            }
        });
    }

    @Override
    public void loadPapers() {
        ApiRequest.filterPaperList(view.getHomeScreen(), view.getHomeScreen().userInfo, new ApiRequest.ApiRequestListener() {
            @Override
            public void result(boolean isSuccess, Object response) {
                if (view == null) return;
                try {
                    JSONObject jsonObject = new JSONObject((String) response);
                    // The anonymous TypeToken subclass keeps the generic type ArrayList<Paper>,
                    // which Gson needs to build Paper elements rather than maps.
                    List<Paper> filterPaperList = (new Gson()).fromJson(jsonObject.getJSONArray("result").toString(),
                            new TypeToken<ArrayList<Paper>>() {
                            }.getType());

                    // An empty result array leaves the view's paper list unchanged.
                    if (filterPaperList.size() > 0) {
                        ((VirtualClassView) view).setPaperList((ArrayList<Paper>) filterPaperList);
                    }
                } catch (Exception e) {
                    // Any exception while parsing or handing over the list is only logged.
                    e.printStackTrace();
                }
            }
        });
    }
}
