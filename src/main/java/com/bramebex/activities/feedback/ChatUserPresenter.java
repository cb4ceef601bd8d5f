/*
 * Fetches the chat user list for a ChatUserView and fills that view's shared users list. loadUsers
 * sends the request with the view's type, its class-section id and page 1. handleResponse either
 * reports the server's message or clears the list and starts ParseUserResponse. ParseUserResponse
 * builds ChatUser objects on a background thread and adds them to the list on the UI thread.
 * detachView drops the view, so any response that arrives later is ignored.
 */
package com.bramebex.activities.feedback;

import android.os.AsyncTask;
import android.view.View;

import com.bramebex.models.ChatUser;
import com.bramebex.networkOperations.ApiRequest;
import com.bramebex.utils.AppToast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ChatUserPresenter {

    private ChatUserView view;
    /**
     * Set while a request is in flight, so repeated refresh gestures do not start parallel
     * requests.
     */
    private boolean loading;

    ChatUserPresenter(ChatUserView view) {
        this.view = view;
    }

    private void handleResponse(boolean success, Object result) {
        // After detach this returns before clearing loading; ChatUsersList creates a new presenter
        // in each onViewCreated, so the detached one is not reused.
        if (view == null) return;
        loading = false;
        if (success) {
            try {
                JSONObject json = new JSONObject((String) result);
                if (json.getBoolean("success")) {
                    // The old rows are cleared and the adapter is notified before parsing starts,
                    // so stale users are not shown while the new list is built.
                    view.getUsers().clear();
                    view.getAdapter().notifyDataSetChanged();
                    new ParseUserResponse(view).execute(json.getJSONArray("result"));
                } else {
                    view.hideLoading();
                    AppToast.showSnackbarMessage(view.getRoot(), json.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                view.hideLoading();
            }
        } else view.hideLoading();
    }

    void loadUsers() {
        if (loading) return;
        loading = true;
        ApiRequest.getChatUsers(view.getContext(), view.getUserInfo(), 1, view.getType(),
                view.getClassSectionId(), (success, result) -> ChatUserPresenter.this.handleResponse(success, result));
    }

    public void detachView() {
        view = null;
    }

    /**
     * Static, so the task keeps only its own view reference and not the presenter.
     */
    static class ParseUserResponse extends AsyncTask<JSONArray, Void, Void> {

        private ChatUserView view;
        /**
         * Filled only on the background thread and handed to the view in onPostExecute, so the UI
         * list is never changed off the main thread.
         */
        private final List<ChatUser> parsed = new ArrayList<>();

        private ParseUserResponse(ChatUserView view) {
            this.view = view;
        }

        @Override
        protected void onPreExecute() {
            view.showLoading();
        }

        @Override
        protected Void doInBackground(JSONArray... jsonP) {
            try {
                JSONArray array = jsonP[0];
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    ChatUser item = new ChatUser();

                    // When role_id is missing, the requested type is used as the user type.
                    item.userType = obj.optInt("role_id", view.getType());
                    item.created_date = obj.optString("created_date", "");
                    item.is_read = obj.getInt("is_read");
                    if (view.getType() == 5) {
                        item.id = obj.getInt("parent_id");
                        item.name = obj.getString("father_name");//parent name
                        item.class_section = obj.getString("class_section");
                        item.student_name = obj.getString("student_name");
                        item.avatar = obj.getString("stu_image");
                    } else {
                        item.id = obj.getInt("user_id");
                        item.name = obj.getString("staff_name");
                        item.role = obj.getString("role");
                        item.avatar = obj.getString("avatar");
                    }
                    parsed.add(item);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (view == null) return;
            view.getUsers().addAll(parsed);
            view.hideLoading();
            // The empty view is toggled here; an empty result, including one caused by a parse
            // failure, shows the no-record layout.
            if (view.getUsers().size() > 0) {
                view.setNoRecordVisibility(View.GONE);
                view.getAdapter().notifyDataSetChanged();
            } else view.setNoRecordVisibility(View.VISIBLE);
        }
    }
}
