/*
 * Shows rows of users who attempted an online exam and opens an exam review page in a web view.
 * Items accumulate through addItems, and each row is cast to EAUser when bound. The orange "Review
 * Exam" action is hidden when the user has no URL; tapping it starts OnlineExamWebview with
 * qns_paper as the title and the URL. Styling that does not depend on the item is applied once per
 * holder in the ViewHolder constructor.
 */
package com.bramebex.adapters;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bramebex.R;
import com.bramebex.activities.webview.OnlineExamWebview;
import com.bramebex.customViews.EduTextView;
import com.bramebex.font.CustomTypeFace;
import com.bramebex.models.EAUser;
import com.bramebex.utils.AppCompactUtils;

import java.util.ArrayList;

public class ExamAttemptedUserAdapter extends RecyclerView.Adapter<ExamAttemptedUserAdapter.ViewHolder> {

    /**
     * Raw list expected to hold EAUser objects; any other element fails with ClassCastException
     * when its row is bound.
     */
    private ArrayList items;

    public ExamAttemptedUserAdapter() {
        this.items = new ArrayList();
    }

    /**
     * Appends rather than replaces and does not notify the adapter, so the caller must call a
     * notify method afterwards for new rows to appear.
     */
    public void addItems(ArrayList items) {
        this.items.addAll(items);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final EAUser eaUser = (EAUser) items.get(position);
        holder.nameView.setText(eaUser.sName);
        holder.dateView.setText(eaUser.fName);
        holder.timeView.setText(eaUser.qns_paper);
        holder.durationView.setText(eaUser.classSection);
        holder.paperView.setText(eaUser.is_check);
        // INVISIBLE rather than GONE keeps the action's space, so rows keep the same layout
        // whether or not a URL exists.
        holder.actionView.setVisibility((TextUtils.isEmpty(eaUser.url)) ? View.INVISIBLE : View.VISIBLE);
        holder.actionView.setOnClickListener(v -> {
            openOnlineExam(eaUser, v);
        });
    }

    private static void openOnlineExam(EAUser user, View v) {
        // A URL must be longer than three characters to open; a visible action whose URL has one
        // to three characters does nothing when tapped.
        if (!TextUtils.isEmpty(user.url) && user.url.length() > 3) {
            AppCompactUtils.disableWithFade(v);
            v.getContext().startActivity(new Intent(v.getContext(), OnlineExamWebview.class)
                    .putExtra("title", user.qns_paper)
                    .putExtra("url", user.url));
        }
    }

    @Override
    public ExamAttemptedUserAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.online_exam_items_row, parent, false);
        return new ExamAttemptedUserAdapter.ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {

        protected View rootView;
        protected EduTextView nameView;
        protected EduTextView dateView;
        protected EduTextView timeView;
        protected EduTextView durationView;
        protected EduTextView paperView;
        protected EduTextView actionView;

        public ViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            nameView = (EduTextView) itemView.findViewById(R.id.tvName);
            dateView = (EduTextView) itemView.findViewById(R.id.tvDate);
            timeView = (EduTextView) itemView.findViewById(R.id.tvTime);
            durationView = (EduTextView) itemView.findViewById(R.id.tvDuration);
            paperView = (EduTextView) itemView.findViewById(R.id.tvPaper);
            actionView = (EduTextView) itemView.findViewById(R.id.tvAction);
            // The label and hidden arrow are fixed for every row, so they are set once here
            // instead of on each bind.
            actionView.setText("Review Exam");
            itemView.findViewById(R.id.ivArrow).setVisibility(View.INVISIBLE);
            // Both backgrounds use the same rounded drawable tinted differently, orange for the
            // action and light blue for the paper badge. The badge also gets white text and size_5
            // horizontal padding.
            AppCompactUtils.setViewBackground(actionView, AppCompactUtils.getTintedDrawable(actionView.getContext(), R.drawable.round_corner_rectangle, R.color.orange));
            AppCompactUtils.setViewBackground(paperView, AppCompactUtils.getTintedDrawable(actionView.getContext(), R.drawable.round_corner_rectangle, R.color.light_blue));
            paperView.setTextColor(Color.WHITE);
            CustomTypeFace typeFace = CustomTypeFace.getInstance(itemView.getContext());
            int padding = itemView.getResources().getDimensionPixelSize(R.dimen.size_5);
            paperView.setPadding(padding, 0, padding, 0);
            paperView.setTypeface(typeFace.regularTypeface);
            timeView.setTypeface(typeFace.regularTypeface);
        }

    }
}
