/*
 * Loads either the admin exam list or the online exam list through ApiRequest. Gson deserializes
 * the "result" array into OnlineExam objects, which go into the view's shared list, and the
 * matching adapter is notified. A single loading flag covers both loaders: while a request is
 * outstanding, new calls to either one return at once until a result handler resets the flag.
 * detachView nulls the view, and the result handlers then return before touching anything.
 */
package com.bramebex.fragments.examination.impli;

import android.view.View;

import com.bramebex.models.OnlineExam;
import com.bramebex.models.Specification;
import com.bramebex.networkOperations.ApiRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONObject;

public class OnlineExamPresenter {

    OnlineExamView view;

    /**
     * True from the moment a request is sent until one of the two result handlers runs with a view
     * still attached.
     */
    private  boolean loading = false;

    public OnlineExamPresenter(OnlineExamView view) {
        this.view = view;
    }

    private void onAdminExamResult(boolean success, Object response){
        if (view == null){
            return;
        }
        loading = false;
        view.getSwipeRefreshLayout().setRefreshing(false);
        // The list is cleared and the adapter notified before parsing, so old rows disappear even
        // when the reply fails to parse.
        view.getExamList().clear();
        view.getAdminExamAdapter().notifyDataSetChanged();
        try{
            JSONObject jsonObject = new JSONObject((String) response);
            if (jsonObject.getBoolean("success")){
                // Gson fills OnlineExam fields by name from each element of the "result" array.
                List<OnlineExam> objects = new Gson().fromJson(jsonObject.getJSONArray("result").toString(), new TypeToken<List<OnlineExam>>() {}.getType());
                view.getExamList().addAll(objects);
                view.getAdminExamAdapter().notifyDataSetChanged();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // This runs after success, a false flag or an exception. An empty list shows the no-record
        // view.
        if (view.getExamList().isEmpty()){
            view.setNoRecordVisibility(View.VISIBLE);
        }else {
            view.setNoRecordVisibility(View.GONE);
        }
    }

    public void loadAdminExamQuestions(Specification specification) {
        // This guard blocks overlapping requests from either loader and any request after
        // detachView.
        if (view == null || loading){
            return;
        }
        loading = true;
        view.getSwipeRefreshLayout().setRefreshing(true);
        // The id stays empty when specification is null. Otherwise the class section id is
        // appended, which turns it into text.
        String id = "";
        if (specification != null) {
            id += specification.getClass_section_id();
        }
        ApiRequest.adminExamQuestionList(view.getHomeScreen(), id, (success, response) -> OnlineExamPresenter.this.onAdminExamResult(success, response));
    }

    /**
     * Same steps as onAdminExamResult, but this one refreshes the online exam adapter.
     */
    private void onOnlineExamResult(boolean success, Object response){

        if (view == null){
            return;
        }
        loading = false;
        view.getSwipeRefreshLayout().setRefreshing(false);
        view.getExamList().clear();
        view.getOnlineExamAdapter().notifyDataSetChanged();
        try{
            JSONObject jsonObject = new JSONObject((String) response);
            if (jsonObject.getBoolean("success")){
                List<OnlineExam> objects = new Gson().fromJson(jsonObject.getJSONArray("result").toString(), new TypeToken<List<OnlineExam>>() {}.getType());
                view.getExamList().addAll(objects);
                view.getOnlineExamAdapter().notifyDataSetChanged();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        if (view.getExamList().isEmpty()){
            view.setNoRecordVisibility(View.VISIBLE);
        }else {
            view.setNoRecordVisibility(View.GONE);
        }
    }

    /**
     * Unlike the admin loader, this one passes the class section id as an int directly.
     */
    public void loadOnlineExamQuestions(int classSectionId){
        if (view == null || loading){
            return;
        }
        loading = true;
        view.getSwipeRefreshLayout().setRefreshing(true);
        ApiRequest.onlineExamQuestionList(view.getHomeScreen(), classSectionId, (success, response) -> OnlineExamPresenter.this.onOnlineExamResult(success, response));
    }

    /**
     * Call this when the screen goes away, so that pending callbacks become no-ops.
     */
    public void detachView() {
        view = null;
    }

}
