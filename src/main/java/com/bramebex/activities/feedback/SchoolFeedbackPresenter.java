/*
 * Loads, paginates and posts feedback messages for a screen that implements SchoolFeedbackView,
 * and shows bottom-sheet or dialog pickers for the paper or teacher a message is sent to. A
 * nonzero activityId switches loading and sending to the activity-specific API calls; otherwise
 * the general feedback calls are used with the view's class section. Network callbacks parse the
 * JSON reply, rebuild or extend the view's feedback list and then clear the loading flag and hide
 * progress. Teacher and paper choices are fetched once per class section into static lists and
 * reused until the section changes. The view reference is nulled by detachView, and each callback
 * checks for null before touching it.
 */
package com.bramebex.activities.feedback;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import com.bramebex.R;
import com.bramebex.activities.BaseActivity;
import com.bramebex.activities.activity_details.ActivityDetailsScreen;
import com.bramebex.common.JSONParsing;
import com.bramebex.customViews.EduTextView;
import com.bramebex.models.FeedbackData;
import com.bramebex.models.LogMedia;
import com.bramebex.models.Paper;
import com.bramebex.models.User;
import com.bramebex.networkOperations.ApiRequest;
import com.bramebex.networkOperations.NetWorkCall;
import com.bramebex.networkOperations.NetworkRequest;
import com.bramebex.preferences.UserInfo;
import com.bramebex.utils.AppToast;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolFeedbackPresenter {
    /**
     * Set before a list request starts and cleared when its callback finishes, so a second load
     * call made while one is in flight returns without sending a request.
     */
    protected boolean loading;
    SchoolFeedbackView view;
    private Dialog dialog;
    /**
     * Zero means general school feedback; any other value routes loadFeedback and sendFeedback to
     * the activity endpoints, together with sessionId.
     */
    public int activityId =0;
    public int sessionId = 0;
    /**
     * Static, so both lists are shared by every presenter instance and survive after this screen
     * goes away; loadFilterData clears and refills them.
     */
    public static ArrayList teacherList = new ArrayList();
    public static ArrayList paperList = new ArrayList();
    /**
     * Class section id, as a string, that teacherList and paperList were last loaded for;
     * loadFilterData compares it with the view's current section to decide whether to refetch.
     */
    private static String cachedClassSectionId;

    SchoolFeedbackPresenter(SchoolFeedbackView view) {
        this.view = view;
    }

    /**
     * For loadMore, the created_date of the item at index 0 (the oldest one shown, since older
     * pages are prepended) is sent as the cursor; for a first load the cursor is an empty string.
     */
    void loadFeedback(boolean loadMore, int pageNo,int studentId) {
        // Feedback for an activity uses its own endpoint
        if (this.activityId != 0) {

            loadActivityFeedback(loadMore);
            return;
        }
        // The activity branch above does its own loading check, so this guard only covers the
        // general endpoint.
        if (loading) return;
        loading = true;
        String lastDateTime = "";
        if (loadMore) {
            FeedbackData lastFb = (FeedbackData) view.getFeedbackList().get(0);
            lastDateTime = lastFb.created_date;
        }
        view.setProgressVisibility(View.VISIBLE);
        ApiRequest.getFeedbackList(view.getContext(), view.getUserInfo(), pageNo, studentId, view.getClassSectionId(), lastDateTime, activityId, (success, response) -> onFeedbackList(loadMore, success, response));
    }

    /**
     * Same paging scheme as loadFeedback, but the request is keyed by activityId and sessionId
     * instead of page number, student and class section.
     */
    private void loadActivityFeedback(boolean loadMore) {
        if (loading) return;
        loading = true;
        String lastDateTime = "";
        if (loadMore) {
            FeedbackData lastFb = (FeedbackData) view.getFeedbackList().get(0);
            lastDateTime = lastFb.created_date;
        }
        view.setProgressVisibility(View.VISIBLE);
        ApiRequest.getActivityFeedbackList(view.getContext(), view.getUserInfo(), this.activityId,this.sessionId, lastDateTime, (success, response) -> onActivityFeedbackList(loadMore, success, response));
    }

    /**
     * A reply counts as successful only when "success" is true and "code" is 200; anything else
     * shows the server's "message" in a snackbar. A first page replaces the list, while loadMore
     * pages are inserted at the front.
     */
    private void onActivityFeedbackList(boolean loadMore, boolean success, Object response) {
        if (view == null) return;
        if (success) {
            boolean isSuccess = false;
            try {
                JSONObject object = new JSONObject((String) response);
                // If either key is missing, getBoolean or getInt throws JSONException, which is
                // caught below and skips the list update.
                isSuccess = object.getBoolean("success") && object.getInt("code") == 200;
                if (isSuccess) {
                    JSONObject resultObj = object.getJSONObject("result");
                    int totalPages = resultObj.getInt("no_of_pages");
                    view.setTotalPage(totalPages);
                    if (loadMore == false) view.getFeedbackList().clear();
                    JSONArray data = resultObj.getJSONArray("lists");
                    ArrayList feedbackListTem = new ArrayList();
                    // received items are stored in reverse order
                    for (int k = 0; k < data.length(); k++) {
                        FeedbackData feedbackObj = JSONParsing.parseFeedbackData(data.getJSONObject(k));
                        // Inserting each parsed item at index 0 reverses the array: a reply of [A,
                        // B, C] becomes [C, B, A].
                        feedbackListTem.add(0, feedbackObj);

                    }
                    if (loadMore == true) {
                        // Older items go in front of what is already shown, and only the inserted
                        // count is reported, so the adapter can keep the current scroll position.
                        view.getFeedbackList().addAll(0, feedbackListTem);
                        view.notifyItemsInserted(feedbackListTem.size());
                    } else {
                        view.getFeedbackList().addAll(feedbackListTem);
                        view.notityChangedAdapter();
                        view.hideLoader();
                    }
                } else {
                    AppToast.showSnackbarMessage(view.getRoot(), object.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // This is reached after every outcome, including a JSONException or a failed request.
        loading = false;
        view.setProgressVisibility(View.GONE);
    }

    /**
     * Handles the reply for the general endpoint exactly as onActivityFeedbackList handles the
     * activity one: validate success and code 200, store the page count, then replace or prepend
     * the reversed items.
     */
    private void onFeedbackList(boolean loadMore, boolean success, Object response) {
        if (view == null) return;
        if (success) {
            boolean isSuccess = false;
            try {
                JSONObject object = new JSONObject((String) response);
                isSuccess = object.getBoolean("success") && object.getInt("code") == 200;
                if (isSuccess) {
                    JSONObject resultObj = object.getJSONObject("result");
                    int totalPages = resultObj.getInt("no_of_pages");
                    view.setTotalPage(totalPages);
                    if (loadMore == false) {
                        view.getFeedbackList().clear();
                    }
                    JSONArray data = resultObj.getJSONArray("lists");
                    ArrayList feedbackListTem = new ArrayList();
                    // received items are stored in reverse order
                    for (int k = 0; k < data.length(); k++) {
                        FeedbackData feedbackObj = JSONParsing.parseFeedbackData(data.getJSONObject(k));
                        feedbackListTem.add(0, feedbackObj);
                    }
                    if (loadMore == true) {
                        view.getFeedbackList().addAll(0, feedbackListTem);
                        view.notifyItemsInserted(feedbackListTem.size());
                    } else {
                        view.getFeedbackList().addAll(feedbackListTem);
                        view.notityChangedAdapter();
                        view.hideLoader();
                    }
                } else {
                    AppToast.showSnackbarMessage(view.getRoot(), object.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        loading = false;
        view.setProgressVisibility(View.GONE);
    }



    /**
     * feedbackFor 1 opens the teacher picker; any other value opens the paper picker. With
     * showSheet false the call only warms the cache.
     */
    public void loadFilterData(boolean showSheet, int feedbackFor) {
        String classSectionId = String.valueOf(view.getClassSectionId());
        // The cache is reused only when teacherList is non-empty and was loaded for this same
        // class section; an empty teacher list always triggers a new request.
        if (teacherList.size() > 0 && classSectionId.equals(cachedClassSectionId)) {
            if (showSheet) {
                if (feedbackFor == 1) {
                    showTeacherSheet();
                }
                else {
                    showPaperSheet();
                }
            }
            return;
        }
        // The form body is empty; every parameter travels in the query string built below.
        FormBody body = new FormBody.Builder()
                .build();
        NetworkRequest networkRequest = new NetworkRequest((Activity) view.getContext(), new NetWorkCall() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject jsonResponse = new JSONObject((String) result);
                    // Only "success" is checked here, not "code"; a missing key or malformed entry
                    // throws and is caught below, leaving the cache key unchanged so the next call
                    // fetches again.
                    if (jsonResponse.getBoolean("success") == true) {
                        JSONObject resultObj = jsonResponse.getJSONObject("result");
                        JSONArray dataArray = resultObj.getJSONArray("teacherData");
                        // Both static lists are cleared and refilled in place, so adapters already
                        // built on paperList see the new contents.
                        teacherList.clear();
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject dataObj = dataArray.getJSONObject(i);
                            User user = new User(dataObj.getInt("id"), dataObj.getString("name"));
                            teacherList.add(user);
                        }
                        JSONArray paperDataArray = resultObj.getJSONArray("papersData");
                        paperList.clear();
                        for (int i = 0; i < paperDataArray.length(); i++) {
                            JSONObject dataObj = paperDataArray.getJSONObject(i);
                            Paper user = new Paper(dataObj.getInt("id"), dataObj.getString("name"));
                            paperList.add(user);
                        }
                        // Recorded only after both arrays parsed, so a partial parse never marks
                        // the cache as fresh.
                        cachedClassSectionId = classSectionId;
                        if (showSheet) {
                            if (feedbackFor == 1) {
                                showTeacherSheet();
                            }
                            else {
                                showPaperSheet();
                            }
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError() {

            }

            @Override
            public void onComplete() {

            }
        });
        UserInfo userInfo = UserInfo.getInstance(view.getContext());
        StringBuilder getUrl = new StringBuilder();
        // Path relative to the APP1 server, e.g.
        // Feedback/parentFilterData?user_id=..&class_section_id=..&role_id=..&session_id=.. with
        // values from UserInfo and the view.
        getUrl.append("Feedback/parentFilterData")
                .append("?user_id=").append(userInfo.getUserId())
                .append("&class_section_id=").append(view.getClassSectionId())
                .append("&role_id=").append(userInfo.getRoleId())
                .append("&session_id=").append(userInfo.getSessionId());

        networkRequest.execute(getUrl.toString(), userInfo.getSchoolCode(), body, true, NetworkRequest.ServerUrl.APP1);
    }

    /**
     * After this every callback that starts with a null check returns without touching the UI.
     */
    public void detachView() {
        view = null;
    }

    /**
     * Disables input and dims the form to 30% opacity, builds a FeedbackData from the form and the
     * stored user, then saves it; onFeedbackSaved undoes the dimming whatever the outcome.
     */
    public void sendFeedback(LogMedia logMedia) {
        if (this.activityId!= 0) {
            sendActivityFeedback(logMedia);
            return;
        }
        ((BaseActivity) view.getContext()).disableEvents();
        view.setAlpha2(0.3f);

        FeedbackData feedbackData = new FeedbackData();
        feedbackData.msg = view.getDescription();
        feedbackData.user_id = view.getUserInfo().getUserId();
        feedbackData.feedback_id = view.getFeedbackId();
        feedbackData.paper_id = view.getPaperId();
        feedbackData.activity_id = this.activityId;
        feedbackData.session_id = this.sessionId;
        feedbackData.paperName = view.getPaperName();
        feedbackData.sentToUserId = view.getSentToUserId();
        feedbackData.sent_to = view.getSentTo();
        feedbackData.createdBy = view.getUserInfo().getName();
        feedbackData.avatar = view.getUserInfo().getAvatar();
        // Local time with a 12-hour clock and AM/PM marker; Locale.ENGLISH keeps month names and
        // the marker in English on any device language.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM, yyyy hh:mm a", Locale.ENGLISH);
        String currentDate = sdf.format(System.currentTimeMillis());
        feedbackData.feedback_created_date = currentDate;

        // Only the listed media fields are copied into a new LogMedia; both its s3_bucket_url and
        // its path get the source's s3_bucket_url.
        if (logMedia != null) {
            feedbackData.logMedia = new LogMedia();
            feedbackData.logMedia.s3_bucket_url = feedbackData.logMedia.path = logMedia.s3_bucket_url;
            feedbackData.logMedia.mediaType = logMedia.mediaType;
            feedbackData.logMedia.name = logMedia.name;
            feedbackData.logMedia.mimeType = logMedia.mimeType;
            feedbackData.logMedia.extension = logMedia.extension;
        }

        ApiRequest.saveFeedback(view.getContext(), feedbackData, view.getClassSectionId(), view.getUserInfo(), (success, response) -> {
            onFeedbackSaved(feedbackData, success, response);
        });
    }

    /**
     * Same as sendFeedback, but when the host is ActivityDetailsScreen it also blocks back
     * navigation until onActivityFeedbackSaved releases it.
     */
    private void sendActivityFeedback(LogMedia logMedia) {
        ((BaseActivity) view.getContext()).disableEvents();
        if (view.getContext() instanceof ActivityDetailsScreen) {
            ((ActivityDetailsScreen) view.getContext()).setBackBlocked(true);
        }
        view.setAlpha2(0.3f);

        FeedbackData feedbackData = new FeedbackData();
        feedbackData.msg = view.getDescription();
        feedbackData.user_id = view.getUserInfo().getUserId();
        feedbackData.feedback_id = view.getFeedbackId();
        feedbackData.paper_id = view.getPaperId();
        feedbackData.activity_id = this.activityId;
        feedbackData.session_id = this.sessionId;
        feedbackData.paperName = view.getPaperName();
        feedbackData.sentToUserId = view.getSentToUserId();
        feedbackData.sent_to = view.getSentTo();
        feedbackData.createdBy = view.getUserInfo().getName();
        feedbackData.avatar = view.getUserInfo().getAvatar();
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM, yyyy hh:mm a", Locale.ENGLISH);
        String currentDate = sdf.format(System.currentTimeMillis());
        feedbackData.feedback_created_date = currentDate;

        if (logMedia != null) {
            feedbackData.logMedia = new LogMedia();
            feedbackData.logMedia.s3_bucket_url = feedbackData.logMedia.path = logMedia.s3_bucket_url;
            feedbackData.logMedia.mediaType = logMedia.mediaType;
            feedbackData.logMedia.name = logMedia.name;
            feedbackData.logMedia.mimeType = logMedia.mimeType;
            feedbackData.logMedia.extension = logMedia.extension;
        }

        ApiRequest.saveActivityFeedback(view.getContext(), feedbackData, view.getClassSectionId(), view.getUserInfo(), (success, response) -> {
            onActivityFeedbackSaved(feedbackData, success, response);
        });
    }

    /**
     * Input and opacity are restored on both success and failure; only on success is the local
     * copy appended at the end of the list, the newest position, without waiting for a reload.
     */
    private void onFeedbackSaved(FeedbackData feedbackData, boolean success, Object response) {
        if (view == null) return;
        ((BaseActivity) view.getContext()).enableEvents();
        view.setAlpha2(1.0f);

        if (success) {
            view.clearInputs();
            view.getFeedbackList().add(feedbackData);
            view.notityChangedAdapter();
            view.hideLoader();
            view.resetForm();
        }

    }

    /**
     * Also unblocks back navigation on ActivityDetailsScreen, pairing with sendActivityFeedback;
     * if the view was detached first, the early return skips all of this.
     */
    private void onActivityFeedbackSaved(FeedbackData feedbackData, boolean success, Object response) {
        if (view == null) return;
        ((BaseActivity) view.getContext()).enableEvents();
        if (view.getContext() instanceof ActivityDetailsScreen) {
            ((ActivityDetailsScreen) view.getContext()).setBackBlocked(false);
        }
        view.setAlpha2(1.0f);

        if (success) {
            view.clearInputs();
            view.getFeedbackList().add(feedbackData);
            view.notityChangedAdapter();
            view.hideLoader();
            view.resetForm();
        }

    }

    /**
     * The single dialog field is shared by both pickers, so while either one is showing, a call to
     * open another returns at once.
     */
    private void showPaperSheet() {
        if (dialog != null && dialog.isShowing()) return;

        View rootView = LayoutInflater.from(view.getContext()).inflate(R.layout.bottomsheet_listview_layout, null);
        ListView listView = rootView.findViewById(R.id.mBottomList);
        ArrayAdapter<Paper> arrayAdapter = new ArrayAdapter<Paper>(view.getContext(), R.layout.bottomsheet_list_row, paperList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View listRow = super.getView(position, convertView, parent);
                Paper paper = (Paper) paperList.get(position);
                // The row whose paper id matches the view's current paper is shaded as the
                // selected one; all other rows are reset to white because ArrayAdapter reuses row
                // views.
                if (paper.getId() == view.getPaperId()) {
                    listRow.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.gray_divider));
                } else {
                    listRow.setBackgroundColor(Color.WHITE);
                }
                return listRow;
            }
        };
        EduTextView cancel = rootView.findViewById(R.id.cancel);
        cancel.setOnClickListener(this::onPaperCancelClicked);
        // The lambda's view parameter is the clicked row and hides the presenter field, which is
        // why onPaperSelected reaches the screen through this.view.
        listView.setOnItemClickListener((parent, view, position, id) -> onPaperSelected(parent, view, position, id));
        listView.setAdapter(arrayAdapter);
        dialog = new BottomSheetDialog(view.getContext());
        dialog.setContentView(rootView);
        dialog.show();
    }

    private void onPaperCancelClicked(View view) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * The position indexes paperList directly, since this adapter shows paperList unfiltered.
     */
    private void onPaperSelected(AdapterView<?> parent, View view, int position, long id) {
        view.setBackgroundColor(ContextCompat.getColor(this.view.getContext(), R.color.gray_divider));
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        Paper paper = (Paper) paperList.get(position);
        this.view.selectPaper(paper);
    }

    /**
     * Opens a searchable teacher picker in a plain Dialog instead of a bottom sheet; the adapter
     * is backed by a private copy of teacherList so filtering never changes the shared static
     * list.
     */
    private void showTeacherSheet() {
        if (dialog != null && dialog.isShowing()) return;

        View rootView = LayoutInflater.from(view.getContext()).inflate(R.layout.bottomsheet_listview_layout, null);
        EditText searchBox = rootView.findViewById(R.id.search);
        searchBox.setVisibility(View.VISIBLE);

        ArrayList<User> filteredTeacherList = new ArrayList(teacherList);

        ListView listView = rootView.findViewById(R.id.mBottomList);
        ArrayAdapter<User> arrayAdapter = new ArrayAdapter<User>(view.getContext(), R.layout.bottomsheet_list_row, filteredTeacherList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View listRow = super.getView(position, convertView, parent);
                User user = filteredTeacherList.get(position);
                // Highlights the teacher whose id equals the view's current recipient id.
                if (user.id == view.getSentToUserId()) {
                    listRow.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.gray_divider));
                } else {
                    listRow.setBackgroundColor(Color.WHITE);
                }
                return listRow;
            }
        };

        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Rebuilds the filtered copy on every edit: a teacher is kept when the trimmed
                // query, ignoring case, is a prefix of the name or of role_name, e.g. "ra" matches
                // "Rahul" but not "Maran". An empty query restores every teacher.
                filteredTeacherList.clear();
                String search = searchBox.getText().toString().trim();
                if (search.length() > 0) {
                    for (User user : (ArrayList<User>) teacherList) {
                        if (user.name.toLowerCase().startsWith(search.toLowerCase())
                                || user.role_name.toLowerCase().startsWith(search.toLowerCase())) {
                            filteredTeacherList.add(user);
                        }
                    }
                } else {
                    filteredTeacherList.addAll(teacherList);
                }
                arrayAdapter.notifyDataSetChanged();

            }
        });

        listView.setAdapter(arrayAdapter);

        EduTextView cancel = rootView.findViewById(R.id.cancel);
        cancel.setOnClickListener(this::onTeacherCancelClicked);
        // The filtered list is passed along so a click position maps to the visible row, not to
        // the same index in the full teacherList.
        listView.setOnItemClickListener((parent, view, position, id)
                -> onTeacherSelected(filteredTeacherList, parent, view, position, id));
        dialog = new Dialog(view.getContext());
        dialog.setContentView(rootView);
        // dialog takes 90% of the screen width
        double tem = view.getContext().getResources().getDisplayMetrics().widthPixels * 0.9;
        // Changes the width in the layout params that setContentView gave rootView; on a 1080 px
        // wide screen the dialog content becomes 972 px.
        rootView.getLayoutParams().width = (int) tem;
        dialog.show();
    }

    private void onTeacherCancelClicked(View view) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Reads the user from the filtered list, matching what was displayed, and hands it to the view
     * as the selected recipient.
     */
    private void onTeacherSelected(ArrayList<User> filteredTeacherList, AdapterView<?> parent, View view, int position, long id) {
        view.setBackgroundColor(ContextCompat.getColor(this.view.getContext(), R.color.gray_divider));
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        User user = filteredTeacherList.get(position);
        this.view.setSelectedTeacher(user);
    }

}
