/*
 * Fetches notices or newsletters page by page and fills the view's shared list. loadNotices builds
 * the request from the view's type, a cursor date and a class section, and onNoticesLoaded parses
 * the JSON reply into NewsLatter items with their media, then resets the loading flag, empty view
 * and loaders. detachView nulls the view so both methods return early once the screen is gone.
 */
package com.bramebex.fragments.notice;

import android.view.View;

import com.bramebex.R;
import com.bramebex.activities.homescreen.HomeScreen;
import com.bramebex.common.StudentInfo;
import com.bramebex.constants.SourceType;
import com.bramebex.models.LogMedia;
import com.bramebex.models.NewsLatter;
import com.bramebex.networkOperations.ApiRequest;
import com.bramebex.networkOperations.Connectivity;
import com.bramebex.preferences.UserInfo;
import com.bramebex.utils.AppToast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsLetterPresenter {

    private NewsLetterView view;

    /**
     * Construction sets up the adapter and, when online, turns on the refresh spinner and loads
     * the first page with -1 as the filter; offline it shows the empty view and a snackbar. The
     * view's widgets must exist first.
     */
    public NewsLetterPresenter(NewsLetterView view) {
        this.view = view;
        view.setAdapter();
        if (Connectivity.isConnected(view.getHomeScreen())) {
            view.getSwipeRefreshLayout().setRefreshing(true);
            loadNotices(false,-1);
        } else {
            view.setNoRecordVisibility(View.VISIBLE);
            AppToast.showSnackbarResId(view.getRootView(),
                    R.string.internet);
        }
    }

    public void detachView() {
        this.view = null;
    }


    public void loadNotices(boolean scrolling, int classSectionFilter) {
        if(view == null){
            return;
        }
        view.setLoading(true);
        String lastCreatedDate = "";
        if (scrolling) {
            // A next page uses the created date of the last item shown as its cursor, so the list
            // must hold at least one item or get throws IndexOutOfBoundsException.
            lastCreatedDate = ((NewsLatter) view.getAlmanacList().get(view.getAlmanacList()
                    .size() - 1)).news_created_date;
            view.showBottomLoader();
        }
        UserInfo userInfo = view.getHomeScreen().userInfo;
        int classSectionId;
        HomeScreen homeScreen = view.getHomeScreen();
        int type = view.getType();

        // students always see their own class section
        if (userInfo.getRoleId() == 5){
          classSectionId =  StudentInfo.getInstance(userInfo).getSelectedStudent().getClass_section_id();
        }else {
            classSectionId = classSectionFilter;
        }
        // The scrolling flag is carried into the callback so the reply handler knows whether to
        // hide the bottom loader or the refresh spinner.
        ApiRequest.getNewsLatter(homeScreen, userInfo, type
            , lastCreatedDate, classSectionId, false,(success, response) -> {
                onNoticesLoaded(scrolling, success, response);
            });
    }

    private void onNoticesLoaded(boolean scrolling, boolean success, Object response) {
        if(view == null){
            return;
        }
        if (success) {
            try {
                JSONObject jsonObject = new JSONObject((String) response);
                if (jsonObject.getBoolean("success")) {
                    JSONObject jsonObject1 = jsonObject.getJSONObject("result");
                    view.setTotalPage(jsonObject1.getInt("no_of_pages"));
                    JSONArray jsonArray = jsonObject1.getJSONArray("news_lists");
                    // Items are cleared only while the refresh spinner is on, so a first-page load
                    // replaces the list and a scrolled page is appended: with 20 items shown and
                    // 10 returned, a refresh leaves 10 and a scroll leaves 30.
                    if (view.getSwipeRefreshLayout().isRefreshing()) {
                        view.getAlmanacList().clear();
                    }

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject2 = jsonArray.getJSONObject(i);

                        NewsLatter newsLatter = new NewsLatter();
                        newsLatter.notice = jsonObject2.getString("notice");
                        newsLatter.notice_for = jsonObject2.optInt("notice_for", 0);
                        newsLatter.send_to_user = jsonObject2.optString("send_to_user", "");
                        newsLatter.class_section = jsonObject2.getString("class_section");
                        newsLatter.notice_subject = jsonObject2.getString("notice_subject");
                        newsLatter.news_created_date = jsonObject2.getString("news_created_date");
                        newsLatter.created_by = jsonObject2.getString("created_by");
                        newsLatter.ago_time = jsonObject2.getString("ago_time");
                        JSONArray logMediaNewsJson;
                        // Media come from news_letters_medias when that key exists, otherwise from
                        // activity_medias if present; with neither, nothing is added.
                        if (jsonObject2.has("news_letters_medias")){
                            logMediaNewsJson = jsonObject2.getJSONArray("news_letters_medias");
                        } else {
                            logMediaNewsJson = jsonObject2.optJSONArray("activity_medias");
                        }
                        if(logMediaNewsJson !=null){
                            for(int j = 0; j< logMediaNewsJson.length(); j++){
                                JSONObject newMedia = logMediaNewsJson.getJSONObject(j);
                                LogMedia logMedia = new LogMedia();
                                logMedia.setThumb(newMedia.getString("thumb_name"));
                                logMedia.setPath(newMedia.getString("file_name"));
                                logMedia.setSourceType(SourceType.SERVER);
                                logMedia.setExtension(newMedia.getString("ext"));
                                logMedia.setMimeType(newMedia.getString("media_type"));
                                // A JSON null m_type is stored as media type 1.
                                logMedia.setMediaType(newMedia.isNull("m_type")
                                    ? 1 : newMedia.getInt("m_type"));

                                newsLatter.logMedias.add(logMedia);
                            }

                        }
                        view.getAlmanacList().add(newsLatter);
                    }
                    view.notityChangedAdapter();
                } else {
                    // A reply with success false carries its error text in messages.message, shown
                    // as a snackbar.
                    JSONObject jsonObject2 = jsonObject.getJSONObject("messages");
                    AppToast.showSnackbarMessage(view.getRootView(), jsonObject2.getString("message"));
                }
            } catch (JSONException e) {
                // A parse error is only logged; items added before it stay in the list, and the
                // state reset below still runs.
                e.printStackTrace();
            }
        }
        // This reset runs for every outcome, including a failed request, so the loading flag
        // clears and the empty view follows the list size.
        view.setLoading(false);

        if(view.getAlmanacList().size()<1){
            view.setNoRecordVisibility(View.VISIBLE);
        }else {
            view.setNoRecordVisibility(View.GONE);
        }
        if (scrolling) {
            view.hideBottomLoader();
        } else {
            view.getSwipeRefreshLayout().setRefreshing(false);
        }
    }
}
