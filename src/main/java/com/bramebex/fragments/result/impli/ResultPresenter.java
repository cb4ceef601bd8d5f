/*
 * Loads a student's marks for the view's class id through ApiRequest, parses the JSON reply into
 * Examination objects holding one map per paper, refills the view's shared result list and toggles
 * the loaders and empty-state view. The presenter keeps the view until detachView nulls it. Both
 * loadMarks and its callback return early once that has happened, so a reply arriving after detach
 * touches nothing.
 */
package com.bramebex.fragments.result.impli;

import android.view.View;

import com.bramebex.models.Examination;
import com.bramebex.networkOperations.ApiRequest;
import com.bramebex.utils.AppTextUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultPresenter {
    private ResultView view;

    public ResultPresenter(ResultView view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
    }

    public void loadMarks() {
        if (view == null) return;

        view.setLoading(true);
        // The separate loader is shown only when no pull-to-refresh spinner is already running, so
        // a single indicator is visible; the callback later stops whichever one was used.
        if (!view.getSwipeRefreshLayout().isRefreshing())
            view.showLoader();
        ApiRequest.getStudentMarks(view.getBaseActivity(),view.getClassId(), new ApiRequest.ApiRequestListener() {
            @Override
            public void result(boolean success, Object result) {
                // The request may finish after detachView, so the view is checked again here.
                if (view == null) return;

                view.setLoading(false);
                if (view.getSwipeRefreshLayout().isRefreshing())
                    view.getSwipeRefreshLayout().setRefreshing(false);
                else
                    view.hideLoader();

                if (success) {
                    try {
                        JSONObject jsonObject = new JSONObject((String)result);
                        if (jsonObject.getBoolean("success")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("result");

                            // The list is cleared only once the reply's success flag is true, so a
                            // failed or rejected request leaves the previous results on screen.
                            view.getResultList().clear();
                            for(int i=0; i<jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.getJSONObject(i);

                                Examination bean = new Examination();
                                bean.setName(obj.getString("exam_name"));

                                JSONArray rArray = obj.getJSONArray("result");
                                for(int j=0; j<rArray.length(); j++) {

                                    JSONObject rObj =rArray.getJSONObject(j);
                                    // A null obtained_marks becomes "" and is shown as "--". A
                                    // value that isNumeric accepts is joined with max_mark, so
                                    // "45" with 100 gives "45/100". Any other text is shown
                                    // unchanged.
                                    String marks = rObj.isNull("obtained_marks") ? "" : rObj.getString("obtained_marks");
                                    int max = rObj.getInt("max_mark");

                                    HashMap<String,String> map = new HashMap<>();
                                    if(marks.length()<1)
                                        map.put("marks","--");
                                    else
                                        map.put("marks",AppTextUtils.isNumeric(marks) ? marks+"/"+max : marks);
                                    map.put("subject",rObj.getString("paper_name"));
                                    map.put("grade",rObj.getString("grade"));
                                    map.put("obtained_marks", marks);
                                    map.put("max_mark", max+"");
                                    map.put("per", rObj.optString("per", ""));
                                    // A missing per or id falls back to "" or "0" instead of
                                    // throwing.
                                    map.put("id", String.valueOf(rObj.optInt("id", 0)));
                                    bean.getExamsList().add(map);
                                }
                                view.getResultList().add(bean);
                            }
                            view.setAdapter();
                        }
                    } catch (JSONException e) {
                        // A parse error stops the loops, so the list may hold only the exams
                        // parsed so far, and setAdapter is not called.
                        e.printStackTrace();
                    }
                }

                if (view.getResultList().isEmpty()) {
                    view.setNoRecordVisibility(View.VISIBLE);
                } else {
                    view.setNoRecordVisibility(View.GONE);
                }
            }
        });
    }
}
