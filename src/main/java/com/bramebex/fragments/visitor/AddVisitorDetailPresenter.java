/*
 * Loads the data for the add-visitor form and submits it, reporting results back through an
 * AddVisitorDetailView. loadClassSections serves class sections from the SpecificationInfo
 * singleton and goes to the server only when that singleton holds none. loadUserList fetches the
 * users for a role and class section, and saveVisitor posts the form. Each request shows a
 * progress indicator and disables events on the base activity, and the callbacks undo both when
 * they run. detach clears the view, and every callback returns early when the view is null, so
 * responses that arrive after detach are dropped.
 */
package com.bramebex.fragments.visitor;

import android.view.View;
import android.widget.TextView;

import com.bramebex.R;
import com.bramebex.common.SpecificationInfo;
import com.bramebex.models.User;
import com.bramebex.networkOperations.ApiRequest;
import com.bramebex.networkOperations.NetWorkCall;
import com.bramebex.networkOperations.NetworkRequest;
import com.bramebex.utils.AppToast;

import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddVisitorDetailPresenter {
    /**
     * Set in the constructor and cleared by detach; null means any arriving result must be
     * ignored.
     */
    private AddVisitorDetailView view;
    public AddVisitorDetailPresenter(AddVisitorDetailView view) {
        this.view=view;
    }
    /**
     * With loadUI false the call only fills the cache for later use and never calls
     * setClassSections.
     */
    public void loadClassSections(boolean loadUI) {
        // Returns at once after detach, so no request is started for a screen that is gone.
        if (view == null) {
            return;
        }
        SpecificationInfo specificationInfo = SpecificationInfo.getInstance("[]");
        // Fetch class sections from the server only when none are cached yet
        if (specificationInfo.getSpecifications().size() < 1) {
            // Progress stays visible and input stays blocked until the result callback restores
            // both.
            view.setProgressVisibility(View.VISIBLE);
            view.getBaseActivity().disableEvents();
            ApiRequest.getClassSections(view.getBaseActivity(), view.getBaseActivity().userInfo.getSchoolCode(), 1000, new ApiRequest.ApiRequestListener() {
                @Override
                public void result(boolean isSuccess, Object result) {
                    // The request can finish after detach, so the view is checked again before it
                    // is touched.
                    if (view == null) {
                        return;
                    }
                    // Events and progress are restored before the success check, so a failed
                    // request does not leave the screen locked.
                    view.getBaseActivity().enableEvents();
                    view.setProgressVisibility(View.GONE);
                    if (isSuccess) {
                        // clearInstance runs before getInstance receives the response text, so the
                        // new list is built from this response and not from the old instance.
                        SpecificationInfo.clearInstance();
                        SpecificationInfo specificationInfo = SpecificationInfo.getInstance((String) result);
                        if (loadUI) {
                            view.setClassSections(specificationInfo.getSpecifications());
                        }
                    } else {
                        // On failure the cached specifications are left as they were.
                        AppToast.showToastStringResOnUiThread(view.getBaseActivity(), R.string.internet_error);
                    }
                }
            });
        } else {
            if (loadUI) {
                view.setClassSections(specificationInfo.getSpecifications());
            }
        }
    }
    /**
     * Uses view directly with no null check, so it must be called only while the view is attached.
     */
    public void loadUserList(int userRoleId,int specificationId)
    {
        // The query is built by hand: role 3 and section 12 give "?role_id=3&class_section_id=12",
        // and the session id is appended when the URL is built below.
        String params = "?role_id=" + userRoleId + "&class_section_id="+specificationId;
        view.setProgressVisibility(View.VISIBLE);
        view.getBaseActivity().disableEvents();
        // The form body stays empty because the query string carries all inputs.
        FormBody.Builder formBody = new FormBody.Builder();
        NetworkRequest networkRequest = new NetworkRequest(view.getBaseActivity(),
                new NetWorkCall() {
                    @Override
                    public void onError() {
                        if (view == null) {
                            return;
                        }
                        // Progress and events are restored in onComplete, not here.
                        AppToast.showToastStringResOnUiThread(view.getBaseActivity(), R.string.internet_error);
                    }

                    @Override
                    public void onComplete() {
                        if (view == null) {
                            return;
                        }
                        view.getBaseActivity().enableEvents();
                        view.setProgressVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(Object response) {
                        if (view == null) {
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject((String) response);
                            // Any code other than 200 is shown through the server's message and
                            // leaves the current user list untouched.
                            if (jsonObject.getInt("code") == 200) {
                                ArrayList<User> userArrayList = new ArrayList<>();
                                // The list always starts with an "Other" entry with id 0
                                User user = new User();
                                user.id = 0;
                                user.name = "Other";
                                userArrayList.add(user);
                                // A result with two users yields a list of three: Other at index
                                // 0, then the two users in server order.
                                JSONArray resultArray = jsonObject.getJSONArray("result");
                                for (int i = 0; i < resultArray.length(); i++) {
                                    JSONObject jsonObject1 = resultArray.getJSONObject(i);
                                    User user1 = new User();
                                    user1.id = (jsonObject1.getInt("id"));
                                    user1.name = (jsonObject1.getString("name"));
                                    userArrayList.add(user1);
                                }
                                view.setUserList(userArrayList);

                            } else {
                                AppToast.showToastTextOnUiThread(view.getBaseActivity(),
                                        jsonObject.getString("message"));
                            }
                        } catch (JSONException e) {
                            // Malformed JSON or a missing field ends up here and is reported as
                            // the generic internet error.
                            e.printStackTrace();
                            AppToast.showToastStringResOnUiThread(view.getBaseActivity(), R.string.internet_error);
                        }
                    }
                });
        // Example: "Visitors/getUserList?role_id=3&class_section_id=12&session_id=S", where S is
        // the stored session id.
        String apiUrl = "Visitors/getUserList" + params + "&session_id=" + view.getBaseActivity().userInfo.getSessionId();
        networkRequest.execute(apiUrl, view.getBaseActivity().userInfo.getSchoolCode(), formBody.build(), true, NetworkRequest.ServerUrl.APP1);
    }

    public void detach() {
        view=null;
    }

    /**
     * The contact person name is read from the TextView at call time and trimmed; the other
     * strings are sent as given.
     */
    public void saveVisitor(int visitorId,String name,String mobileNo,String address,String purpose,int specificationRoleId,int userRoleId,TextView tvContactPersonName,String encodedPhoto,String encodedDocs,int classSectionId,String cardId) {
        view.setSubmitProgressVisibility(View.VISIBLE);
        view.getBaseActivity().disableEvents();
        FormBody.Builder formBody = new FormBody.Builder();
        // A visitor id is only sent when an existing visitor is updated
        if(visitorId!=0) {
            formBody.add("visitor_id", visitorId + "");
        }
        formBody.add("name", name);
        formBody.add("mobile_no", mobileNo);
        formBody.add("session_id", view.getBaseActivity().userInfo.getSessionId() + "");
        formBody.add("address", address);
        formBody.add("purpose", purpose);
        formBody.add("contact_person", tvContactPersonName.getText().toString().trim());
        // The arguments cross over: userRoleId is sent as to_user_id and specificationRoleId as
        // to_role_id.
        formBody.add("to_user_id", userRoleId + "");
        formBody.add("to_role_id", specificationRoleId + "");
        formBody.add("photo",  encodedPhoto);
        formBody.add("documents",  encodedDocs);
        formBody.add("dn_name", view.getBaseActivity().userInfo.getSchoolCode());
        formBody.add("created_by", view.getBaseActivity().userInfo.getUserId() + "");
        formBody.add("class_section_id", classSectionId + "");
        // cardId is a String, so appending "" turns a null card id into the text null.
        formBody.add("card_id", cardId + "");
        NetworkRequest networkRequest = new NetworkRequest(view.getBaseActivity(),
                new NetWorkCall() {
                    @Override
                    public void onError() {
                        if (view == null) {
                            return;
                        }
                        AppToast.showToastStringResOnUiThread(view.getBaseActivity(), R.string.internet_error);
                    }

                    @Override
                    public void onComplete() {
                        if (view == null) {
                            return;
                        }
                        view.getBaseActivity().enableEvents();
                        view.setSubmitProgressVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(Object response) {
                        if (view == null) {
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject((String) response);
                            // This endpoint reports its outcome in a boolean success field, not
                            // the code field used by the user list. The message is shown in both
                            // cases, and only success calls onSaveSuccess.
                            if (jsonObject.getBoolean("success")) {
                                AppToast.showToastTextOnUiThread(view.getBaseActivity(),
                                        jsonObject.getString("message"));
                                view.onSaveSuccess();
                            } else {
                                AppToast.showToastTextOnUiThread(view.getBaseActivity(),
                                        jsonObject.getString("message"));

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            AppToast.showToastStringResOnUiThread(view.getBaseActivity(), R.string.internet_error);
                        }
                    }

                });
        // Posted to Visitors.json with the school code, as in the other calls.
        networkRequest.execute("Visitors.json", view.getBaseActivity().userInfo.getSchoolCode(), formBody.build(), false, NetworkRequest.ServerUrl.APP1);
    }
}
