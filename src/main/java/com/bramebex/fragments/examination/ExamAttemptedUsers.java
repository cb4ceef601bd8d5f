/*
 * Shows which users attempted one exam question paper, identified by the "qns_id" extra that
 * AdminExamQuestionList passes. onCreate binds the views and attaches an ExamAttemptedUserAdapter,
 * then starts a single request. The JSON response's "success" flag decides between filling the
 * adapter from the "result" array and showing the server "message" in the empty view.
 */
package com.bramebex.fragments.examination;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramebex.R;
import com.bramebex.activities.BaseActivity;
import com.bramebex.adapters.ExamAttemptedUserAdapter;
import com.bramebex.customViews.EduTextView;
import com.bramebex.models.EAUser;
import com.bramebex.networkOperations.ApiRequest;
import com.bramebex.utils.AppToast;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONObject;

public class ExamAttemptedUsers extends BaseActivity {

    private ProgressBar progressBar;
    private LinearLayout emptyLayout;
    private ExamAttemptedUserAdapter attemptAdapter = new ExamAttemptedUserAdapter();
    private EduTextView noRecordText;

    private void loadAttemptedUsers() {
        // A missing "qns_id" extra falls back to 0.
        ApiRequest.adminAttemptedQuestionList(this, getIntent().getIntExtra("qns_id", 0), new ApiRequest.ApiRequestListener() {
            @Override
            public void result(boolean success, Object response) {
                // The progress bar is hidden first, so it disappears on success, failure and parse
                // errors alike.
                progressBar.setVisibility(View.GONE);
                try {
                    JSONObject object = new JSONObject((String) response);
                    if (object.getBoolean("success")) {
                        // Gson maps the "result" array to a List of EAUser through the TypeToken,
                        // since the generic element type cannot be passed as a plain class.
                        attemptAdapter.addItems(new Gson().fromJson(object.getJSONArray("result").toString(), new TypeToken<List<EAUser>>() {
                        }.getType()));
                        attemptAdapter.notifyDataSetChanged();
                        // An empty "result" array still counts as success, and only then shows the
                        // empty view with its default text.
                        if (attemptAdapter.getItemCount() == 0)
                            emptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        // The server message replaces the default "record not found" text before
                        // the empty view is shown.
                        noRecordText.setText(object.getString("message"));
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppToast.showToastResIdOnUiThread(mContext, R.string.internet_error);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_attempted_users);
        setupToolbar();
        progressBar = findViewById(R.id.mProgressBar);
        emptyLayout = findViewById(R.id.llEmptyView);
        noRecordText = findViewById(R.id.tvNoRecord);
        noRecordText.setText(R.string.record_not_found);

        RecyclerView recyclerView = findViewById(R.id.mRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(attemptAdapter);

        loadAttemptedUsers();
    }

    public void setupToolbar() {
        final Toolbar toolbar = findViewById(R.id.toolbar);
        // Elevation is scaled from a base of 20 through the shared sizes helper.
        toolbar.setElevation(sizes.scaleWidth(20));
        toolbar.setTitle(R.string.attempted_users);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The navigation arrow behaves like the system back button.
        toolbar.setNavigationOnClickListener(v -> onToolbarBackClick(v));
    }

    private void onToolbarBackClick(View v) {
        onBackPressed();
    }
}
