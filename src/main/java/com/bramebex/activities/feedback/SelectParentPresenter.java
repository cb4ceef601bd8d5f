/*
 * Loads the users for the selected section and fills the screen's lists. loadChatUsers turns on
 * the spinner and sends the request. onParentsLoaded checks the JSON "success" flag and hands the
 * "result" array to ParseUserResponse. That task builds ChatUser objects off the main thread and
 * appends them to both lists. Callbacks first check that the view is still attached, since
 * detachView clears it when the screen is destroyed.
 */
package com.bramebex.activities.feedback;

import android.os.AsyncTask;

import com.bramebex.R;
import com.bramebex.models.ChatUser;
import com.bramebex.networkOperations.ApiRequest;
import com.bramebex.utils.AppToast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class SelectParentPresenter {

    /**
     * Null after detachView; callbacks test it before use.
     */
    SelectParentView view;

    SelectParentPresenter(SelectParentView view){
        this.view = view;
    }


    /**
     * A failed request, a false "success" flag or malformed JSON each stop the spinner and show a
     * snackbar. On success the spinner stays on until parsing finishes.
     */
    private void onParentsLoaded(boolean success, Object object) {
        if(view == null)
            return;
        if(success) {
            try {
                JSONObject jsonObject = new JSONObject((String) object);
                if (jsonObject.getBoolean("success")) {
                    view.getAllUsers();
                    view.getFilteredUsers();
                    new ParseUserResponse(this).execute(jsonObject.getJSONArray("result"));
                } else {
                    view.showLoading(false);
                    AppToast.showSnackbarMessage(view.getRoot(), jsonObject.getString("message"));
                }
            } catch (JSONException exception) {
                exception.printStackTrace();
                view.showLoading(false);
                AppToast.showSnackbarResId(view.getRoot(), R.string.internet_error);
            }
        } else {
            view.showLoading(false);
            AppToast.showSnackbarResId(view.getRoot(), R.string.internet_error);
        }
    }

    /**
     * Passes its argument, the screen's "type" extra, to getChatUsers together with the current
     * section id.
     */
    void loadChatUsers(int position) {
        view.showLoading(true);
        ApiRequest.getChatUsers(view.getContext(), view.getUserInfo(), 2, position,view.getClassSectionId(),(success, object) -> onParentsLoaded(success, object));
    }

    public void detachView() {
        view = null;
    }


    /**
     * Static, so it holds the presenter rather than the activity. It reads the view again in
     * onPostExecute, so a detach during parsing is still respected.
     */
    static class ParseUserResponse extends AsyncTask<JSONArray, Void, Void>{

        private SelectParentPresenter presenter;
        private final List<ChatUser> parsed = new ArrayList<>();

        private ParseUserResponse(SelectParentPresenter presenter){
            this.presenter = presenter;
        }

        @Override
        protected Void doInBackground(JSONArray... jsonArrays) {
            try {
                JSONArray array = jsonArrays[0];

                for(int i =0; i<array.length(); i++){
                    JSONObject jsonObject = array.getJSONObject(i);
                    ChatUser chatUser = new ChatUser();
                    chatUser.id = jsonObject.getInt("parent_id");
                    chatUser.userType = 5;
                    chatUser.role = "Parent";
                    chatUser.name = jsonObject.getString("father_name");
                    chatUser.class_section = "";
                    chatUser.student_name = jsonObject.getString("student_name");
                    chatUser.avatar = jsonObject.getString("stu_image");

                    parsed.add(chatUser);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (presenter.view == null)
                return;

            presenter.view.getAllUsers().addAll(parsed);
            presenter.view.getFilteredUsers().addAll(parsed);
            presenter.view.showLoading(false);
            presenter.view.getAdapter().notifyDataSetChanged();
        }
    }

}
