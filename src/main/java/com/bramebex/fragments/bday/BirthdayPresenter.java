/*
 * Loads student birthdays for a BirthdayView from the Users/studentBirthdays endpoint, optionally
 * limited to a date range. loadBirthdays posts the user, role and session ids through
 * NetworkRequest, and the NetWorkCall callbacks replace the view's list with name, class and
 * birth-date maps, stop the spinner and show the empty view when the list is empty. detach nulls
 * the view so late callbacks return early.
 */
package com.bramebex.fragments.bday;

import android.text.TextUtils;
import android.view.View;

import com.bramebex.R;
import com.bramebex.common.MultiSchoolInfo;
import com.bramebex.networkOperations.NetWorkCall;
import com.bramebex.networkOperations.NetworkRequest;
import com.bramebex.preferences.UserInfo;
import com.bramebex.utils.AppToast;

import java.util.HashMap;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BirthdayPresenter {
    private BirthdayView view;

    public BirthdayPresenter(BirthdayView view) {
        this.view = view;
    }


    public void loadBirthdays(String dateRange) {
        if (view == null) {
            return;
        }

        // The empty view is hidden and the spinner started while the request runs; onComplete
        // stops the spinner and sets the empty view from the list.
        view.setNoRecordVisibility(View.GONE);
        view.getSwipeRefreshLayout().setRefreshing(true);

        FormBody.Builder builder = new FormBody.Builder();
        UserInfo userInfo = view.getHomeScreen().userInfo;
        builder.add("user_id", "" + userInfo.getUserId());
        builder.add("role_id", "" + userInfo.getRoleId());
        builder.add("session_id", "" + userInfo.getSessionId());

        // date_range is added only when the fragment has a filter, as its "start--end" string.
        if (!TextUtils.isEmpty(dateRange))
            builder.add("date_range", dateRange);

        FormBody requestBody = builder.build();

        NetworkRequest requestHelper = new NetworkRequest(view.getHomeScreen(), new NetWorkCall() {

            @Override
            public void onError() {
                // Only reports the error; this callback does not stop the spinner itself.
                if (view == null || view.getRootView() == null)
                    return;
                AppToast.showSnackbarMessage(view.getRootView(), view.getHomeScreen().getString(R.string.internet_error));
            }

            @Override
            public void onComplete() {
                if (view == null)
                    return;
                view.getSwipeRefreshLayout().setRefreshing(false);
                // Visibility follows whatever the list holds here, so a reply with success false
                // keeps the earlier entries and hides the empty view if there were any.
                view.setNoRecordVisibility(view.getBirthdayList().isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onSuccess(Object data) {
                try {
                    if (view == null)
                        return;
                    JSONObject object = new JSONObject((String) data);
                    // When success is false nothing changes: the list keeps its old entries and no
                    // message is shown.
                    if (object.getBoolean("success")) {
                        JSONArray array = object.getJSONArray("result");
                        view.getBirthdayList().clear();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            HashMap map = new HashMap();
                            // isNull is true for a missing key and for a JSON null alike, so
                            // either case stores the first name alone.
                            if (!jsonObject.isNull("last_name"))
                                map.put("name", jsonObject.getString("first_name") + " " + jsonObject.getString("last_name"));
                            else
                                map.put("name", jsonObject.getString("first_name"));
                            map.put("class_section", jsonObject.getString("class_section"));
                            // Birth date comes from dob, then DOB, then an empty string.
                            map.put("dob", jsonObject.optString("dob", jsonObject.optString("DOB", "")));
                            view.getBirthdayList().add(map);
                        }
                        view.notifyDataChanged();
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged; the list keeps whatever was cleared or
                    // added before the error.
                    e.printStackTrace();
                }
            }
        });
        String baseUrl = "Users/studentBirthdays";
        // Role 100 uses the code of the school currently selected in MultiSchoolInfo; other roles
        // use their own school code.
        String schoolUrl = userInfo.getRoleId() == 100 ? MultiSchoolInfo.getInstance(userInfo).getCurrentSchool().school_code : userInfo.getSchoolCode();
        requestHelper.execute(baseUrl, schoolUrl, requestBody, false, NetworkRequest.ServerUrl.APP1);
    }

    public void detach() {
        view = null;
    }
}
