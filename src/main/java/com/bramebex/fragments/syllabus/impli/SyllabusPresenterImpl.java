/*
 * Loads the syllabus list for the selected student's class section and pushes it into a
 * SyllabusView. Construction does the whole setup: it binds widgets, sets the adapter and, if the
 * view's list is empty and the device is online, starts the request. The response is parsed in one
 * of two shapes, depending on the user's role id, and replaces the list contents; then the adapter
 * is refreshed and the empty view toggled. onDestroy clears the view reference, and loadSyllabus
 * and its callback both check it first.
 */
package com.bramebex.fragments.syllabus.impli;

import android.view.View;

import com.bramebex.R;
import com.bramebex.common.StudentInfo;
import com.bramebex.models.Syllabus;
import com.bramebex.networkOperations.ApiRequest;
import com.bramebex.networkOperations.Connectivity;
import com.bramebex.preferences.UserInfo;
import com.bramebex.utils.AppToast;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyllabusPresenterImpl implements SyllabusPresenter {

    SyllabusView view;

    public SyllabusPresenterImpl(SyllabusView view) {
        this.view = view;
        view.setGUI(view.getRootView());
        view.setAdapter();
        // An existing list, kept by the fragment across view recreation, is shown as it is without
        // a new request; when offline, only a snackbar is shown.
        if (view.getSyllabusList().size() < 1) {
            if (Connectivity.isConnected(view.getHomeScreen()))
                loadSyllabus();
            else AppToast.showSnackbarResId(view.getRootView(), R.string.internet);
        }
    }

    public void loadSyllabus() {
        if (view == null) return;
        view.showProgress();
        // Read once before the request, so the callback picks its parsing branch from the same
        // user info.
        final UserInfo userInfo = view.getHomeScreen().userInfo;
        ApiRequest.getSyllabus(view.getHomeScreen(), userInfo,
                StudentInfo.getInstance(view.getHomeScreen().userInfo)
                        .getSelectedStudent().getClass_section_id(), new ApiRequest.ApiRequestListener() {
                    @Override
                    public void result(boolean status, Object response) {
                        // The view may have been detached while the request ran.
                        if (view == null) return;
                        view.hideProgress();
                        if (status) {
                            try {
                                JSONObject result = new JSONObject((String) response);
                                // Role id 5 gets an object with the array inside it; any other
                                // role gets the array directly under result.
                                if (userInfo.getRoleId() == 5) {
                                    if (result.getBoolean("success")) {
                                        JSONObject body = result.getJSONObject("result");
                                        JSONArray jsonArray;
                                        // The array is read from syllaus when that key exists and
                                        // from syllabus otherwise.
                                        if (!body.has("syllaus")) {
                                            jsonArray = body.getJSONArray("syllabus");
                                        } else {
                                            jsonArray = body.getJSONArray("syllaus");
                                        }
                                        // Cleared only after success is confirmed, so an
                                        // unsuccessful response leaves the old entries in place.
                                        view.getSyllabusList().clear();
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject temp = jsonArray.getJSONObject(i);
                                            Syllabus syllabus = new Syllabus();
                                            syllabus.setId(temp.optInt("id"));
                                            // A missing is_download counts as 1; a missing id
                                            // becomes 0.
                                            syllabus.is_download = temp.optInt("is_download", 1);
                                            syllabus.setName(temp.getString("name"));
                                            syllabus.setSyllabus(temp.getString("syllabus"));
                                            view.getSyllabusList().add(syllabus);
                                        }
                                        view.notityChangedAdapter();
                                    } else {
                                        AppToast.showSnackbarMessage(view.getRootView(), result.getString("messages"));
                                    }
                                } else {
                                    if (result.getBoolean("success")) {
                                        JSONArray body = result.getJSONArray("result");
                                        view.getSyllabusList().clear();
                                        for (int i = 0; i < body.length(); i++) {
                                            JSONObject temp = body.getJSONObject(i);
                                            Syllabus syllabus = new Syllabus();
                                            // The name joins two fields with a hyphen: for
                                            // example, class_section 8-B and paper Science give
                                            // 8-B-Science.
                                            syllabus.setName(temp.getString("class_section") + "-" + temp.getString("paper"));
                                            syllabus.setSyllabus(temp.getString("syllabus_url"));
                                            view.getSyllabusList().add(syllabus);
                                        }
                                        view.notityChangedAdapter();
                                    } else {
                                        AppToast.showSnackbarMessage(view.getRootView(), result.getString("messages"));
                                    }
                                }

                            } catch (Exception e) {
                                // A parse error ends the loop early, so the list may hold only the
                                // entries read before it; the empty-view check below still runs.
                                e.printStackTrace();
                            }
                        }
                        // Runs on every outcome, including a failed request, so the empty view
                        // matches whatever the list now holds.
                        if (view.getSyllabusList().isEmpty())
                            view.setNoRecordVisibility(View.VISIBLE);
                        else view.setNoRecordVisibility(View.GONE);

                    }
                });

    }

    @Override
    public void onDestroy() {
        view = null;
    }
}
