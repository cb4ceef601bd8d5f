/*
 * Fetches the school's about text and image list from the server, pushes them into the view, then
 * advances the pager every five seconds. The response is parsed as JSON. On success, the view's
 * shared image list is cleared and refilled before setAdapter is called, and the timer starts only
 * when more than one image arrived. A Handler posts the slide runnable, which reposts itself until
 * onDestroy clears the view reference.
 */
package com.bramebex.fragments.schoolInfromation.impli;

import android.os.Handler;

import com.bramebex.networkOperations.ApiRequest;
import com.bramebex.utils.AppToast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolInfoPresenterImpl implements SchoolInfoPresenter {

    private final int slideIntervalMs = 5000;
    /**
     * Moves to the next page and wraps to the first after the last. With 3 images the positions go
     * 0, 1, 2; then pos becomes -1 and the pager jumps back to 0. Once the view is gone, the
     * runnable removes itself and stops reposting.
     */
    final Runnable slideRunnable = new Runnable() {
        @Override
        public void run() {
            if (view == null) {
                handler.removeCallbacks(slideRunnable);
                return;
            }
            int pos = view.getViewPager().getCurrentItem();
            // after the last page, start again from the first
            if (pos == view.getImages().size() - 1)
                pos = -1;
            view.getViewPager().setCurrentItem(pos + 1);
            handler.postDelayed(slideRunnable, slideIntervalMs);
        }
    };
    /**
     * Created with the looper of the thread that builds the presenter, so the slide runnable runs
     * on that thread.
     */
    final Handler handler = new Handler();
    private SchoolInfoView view;

    public SchoolInfoPresenterImpl(SchoolInfoView view) {
        this.view = view;
    }

    @Override
    public void startAutoScroll() {
        handler.postDelayed(slideRunnable, slideIntervalMs);
    }

    @Override
    public void loadSchoolInfo() {
        if (view == null) return;

        ApiRequest.getSchoolInfo(view.getHomeScreen(), view.getHomeScreen().userInfo, new ApiRequest.ApiRequestListener() {

            @Override
            public void result(boolean success, Object result) {
                // The request can finish after the fragment view is destroyed; a null view means
                // the result is ignored.
                if (view == null) return;
                if (success) {
                    try {
                        final JSONObject jsonObject = new JSONObject(((String) result));
                        if (jsonObject.getBoolean("success")) {
                            JSONObject jsonResult = jsonObject.getJSONObject("result");
                            view.setDescription(jsonResult.getString("about_us"));
                            view.getImages().clear();
                            JSONArray jsonArray = jsonResult.getJSONArray("school_images");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                view.getImages().add(jsonArray.getString(i));
                            }
                            view.setAdapter();
                            if (jsonArray.length() > 1)
                                startAutoScroll();
                        } else {
                            // When the server reports failure, its messages field is shown as a
                            // snackbar and the current images stay as they were.
                            AppToast.showSnackbarMessage(view.getRootView(), jsonObject.getString("messages"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    view.setAdapter();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        view = null;
    }
}
