/*
 * Fetches the school's album list and a single event's images from the APP1 server and turns the
 * JSON replies into HashMaps for GalleryView. Both loaders follow the same steps: return if the
 * view is detached, show a loading indicator, build a NetworkRequest with callbacks, build a query
 * string from the stored user info, then execute the request. Every callback checks the view
 * again, because onDestroy may have cleared it before the response arrives.
 */
package com.bramebex.fragments.gallery.impli;

import android.view.View;

import com.bramebex.common.MultiSchoolInfo;
import com.bramebex.common.StudentInfo;
import com.bramebex.models.Student;
import com.bramebex.networkOperations.NetWorkCall;
import com.bramebex.networkOperations.NetworkRequest;
import com.bramebex.preferences.UserInfo;
import com.bramebex.utils.AppToast;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryPresenterImpl implements GalleryPresenter {

    /**
     * Set to null by onDestroy. Every entry point and callback checks it before use.
     */
    GalleryView view;

    public GalleryPresenterImpl(GalleryView view){
        this.view = view;
    }

    @Override
    public void loadEventGallery(String event_id) {
        if(view == null)return;
        view.showProgress();
        // The form body is empty. All parameters travel in the URL query string.
        FormBody body = new FormBody.Builder().build();
        NetworkRequest networkRequest =  new NetworkRequest(view.getHomeScreen(), new NetWorkCall() {
            @Override
            public void onError() {

            }

            @Override
            public void onComplete() {
                if(view == null)return;
                view.hideProgress();
            }

            @Override
            public void onSuccess(Object response) {
                try {
                    if(view == null)return;
                    JSONObject r = new JSONObject((String) response);
                    // When "success" is false, the server text at messages.message is shown in a
                    // snackbar. A missing key there throws and is caught below.
                    if (r.getBoolean("success")) {
                        JSONObject result = r.getJSONObject("result");
                        JSONArray array = result.getJSONArray("gallery");
                        // A fresh list is built for the viewer, so the fragment's album list is
                        // left untouched.
                        ArrayList<HashMap> gallery = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            HashMap hashMap = new HashMap();
                            hashMap.put("id", object.getString("id"));
                            // When "is_download" is absent, it defaults to 1 and is stored as the
                            // string "1".
                            hashMap.put("is_download", String.valueOf(object.optInt("is_download",1)));

                            hashMap.put("image_name", object.getString("file_path"));
                            // optString gives "" for a missing key, so a missing or blank value
                            // such as "  " (trimmed length 0) stores media_type "1". Otherwise
                            // m_type is stored as is.
                            if(object.optString("m_type").trim().length()<1)
                                hashMap.put("media_type", "1");
                            else
                                hashMap.put("media_type", object.getString("m_type"));
                            // The JSON "media_type" field is stored under "mime_type", because the
                            // map's own "media_type" key already holds m_type.
                            hashMap.put("mime_type", ""+object.optString("media_type"));
                            gallery.add(hashMap);
                        }
                        view.showImages(gallery);
                    } else {
                        AppToast.showSnackbarMessage(view.getRootView(), r.getJSONObject("messages").getString("message"));
                    }
                } catch (JSONException e) {
                    // On a parse error the stack trace is printed and no viewer opens. onComplete
                    // still handles the progress dialog separately.
                    e.printStackTrace();
                }
            }
        });

        UserInfo userInfo = view.getHomeScreen().userInfo;
        int session_id;
        String deviceType = "&device_type=android";
        // Role 5 requests are made on behalf of the selected student
        if (userInfo.getRoleId() == 5) {
            Student student = StudentInfo.getInstance(userInfo).getSelectedStudent();
            // For role 5 the student parameters replace the default suffix, and the new suffix
            // still ends with &device_type=android.
            session_id = student.getSession_id();deviceType = "&student_session_id=" + student.getId() + "&student_id=" + student.getStudent_id() + "&class_section_id=" + student.getClass_section_id() + "&device_type=android";
        } else {
            session_id = userInfo.getSessionId();
        }

        // Example: event 12, session 3, role 2 and user 7 give
        // "Gallery/galleryDetails/12?session_id=3&role_id=2&user_id=7&device_type=android".
        String url = "Gallery/galleryDetails/"+event_id+"?session_id="+session_id+"&role_id="+userInfo.getRoleId()+"&user_id="+userInfo.getUserId()+ deviceType;
        // For role 100 the school code comes from the currently chosen school in MultiSchoolInfo.
        // Other roles use the code saved in UserInfo.
        String screet = userInfo.getRoleId() == 100 ? MultiSchoolInfo.getInstance(userInfo).getCurrentSchool().school_code : userInfo.getSchoolCode();
        networkRequest.execute(url,screet ,body, true, NetworkRequest.ServerUrl.APP1);
    }

    @Override
    public void loadSchoolGallery() {
        if(view == null)return;
        // Album loads use the swipe spinner rather than the blocking dialog, and this also sets
        // the fragment's isRefreshing flag.
        view.showRefreshing();
        FormBody body = new FormBody.Builder().build();
        NetworkRequest networkRequest =  new NetworkRequest(view.getHomeScreen(), new NetWorkCall() {
            @Override
            public void onError() {

            }

            @Override
            public void onComplete() {
                if(view == null)return;
                view.hideRefreshing();
                // The empty state is decided from the shared list after each request, so after a
                // failed request it reflects the last successful load.
                if(view.getGalleryList().size() < 1) {
                    view.setNoRecordVisibility(View.VISIBLE);
                }else{
                    view.setNoRecordVisibility(View.GONE);
                }
            }

            @Override
            public void onSuccess(Object response) {
                try {
                    if(view == null)return;
                    JSONObject r = new JSONObject((String) response);
                    // A reply with "success" false leaves the current albums in place and shows no
                    // message.
                    if (r.getBoolean("success")) {
                        JSONObject result = r.getJSONObject("result");
                        JSONArray array = result.getJSONArray("gallery");
                        // The list is cleared only after a successful parse begins, so repeated
                        // refreshes do not duplicate albums.
                        view.getGalleryList().clear();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            HashMap hashMap = new HashMap();
                            // The server's "activity_id" is stored as "event_id", the key
                            // openEventGallery later reads to request this album's images.
                            hashMap.put("event_id", object.optString("activity_id"));
                            hashMap.put("title", object.optString("title"));
                            hashMap.put("image_name", object.optString("file_path"));
                            hashMap.put("thumb", object.optString("thumb"));
                            hashMap.put("photo_count", object.optString("photo_count"));
                            hashMap.put("media_type", "1");
                            hashMap.put("created_date", object.optString("created_date"));
                            view.getGalleryList().add(hashMap);
                        }

                        // The adapter is notified once, after the whole list has been rebuilt.
                        view.refreshAdapter();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        UserInfo userInfo = view.getHomeScreen().userInfo;
        int session_id;
        String deviceType = "&device_type=android";
        // Role 5 requests are made on behalf of the selected student
        if (userInfo.getRoleId() == 5) {
            Student student = StudentInfo.getInstance(userInfo).getSelectedStudent();
            session_id = student.getSession_id();deviceType = "&student_session_id=" + student.getId() + "&student_id=" + student.getStudent_id() + "&class_section_id=" + student.getClass_section_id() + "&device_type=android";
        } else {
            session_id = userInfo.getSessionId();
        }

        String url = "Gallery/schoolGallery?session_id="+session_id+"&role_id="+userInfo.getRoleId()+"&user_id="+userInfo.getUserId()+ deviceType;
        String screet = userInfo.getRoleId() == 100 ? MultiSchoolInfo.getInstance(userInfo).getCurrentSchool().school_code : userInfo.getSchoolCode();

        networkRequest.execute(url, screet, body, true, NetworkRequest.ServerUrl.APP1);
    }

    @Override
    public void onDestroy() {
        // Dropping the reference makes pending callbacks and later load calls return early.
        view = null;
    }
}
