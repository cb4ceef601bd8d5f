/*
 * Lists online exams from the OnlineExamView. Each row shows the name, date, start and end times,
 * duration, maximum marks, paper and an action label tinted by attempt state. Tapping the label
 * opens the exam through the OnlineExamView, but only when the exam has a usable url. The view
 * holds the exam list and the adapter reads it on every call, so a null view gives no rows.
 */
package com.bramebex.adapters;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bramebex.R;
import com.bramebex.customViews.EduTextView;
import com.bramebex.fragments.examination.impli.OnlineExamView;
import com.bramebex.models.OnlineExam;
import com.bramebex.utils.AppCompactUtils;

public class OnlineExamAdapter extends RecyclerView.Adapter<OnlineExamAdapter.ViewHolder> {
    private OnlineExamView examView;

    public OnlineExamAdapter(OnlineExamView examView) {
        this.examView = examView;
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {
        protected View rootView;
        protected EduTextView nameView;
        protected EduTextView dateView;
        protected EduTextView timeView;
        protected EduTextView durationView;
        protected EduTextView paperView;
        protected EduTextView actionView;
        protected EduTextView maxMarkView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
            nameView = itemView.findViewById(R.id.tvName);
            dateView = itemView.findViewById(R.id.tvDate);
            timeView = itemView.findViewById(R.id.tvTime);
            durationView = itemView.findViewById(R.id.tvDuration);
            paperView = itemView.findViewById(R.id.tvPaper);
            actionView = itemView.findViewById(R.id.tvAction);
            maxMarkView = itemView.findViewById(R.id.tvMaxMark);
        }
    }

    /**
     * A static accessor that the click listener in onBindViewHolder uses to reach the private
     * examView field.
     */
    static OnlineExamView getExamView(OnlineExamAdapter adapter) {
        return adapter.examView;
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (examView == null) {
            return;
        }

        final OnlineExam exam = (OnlineExam) examView.getExamList().get(position);
        holder.nameView.setText(exam.name);
        holder.dateView.setText(exam.start_date + "");
        String sTime = "Start - " + exam.start_time;
        String eTime = "End - " + exam.end_time;
        holder.timeView.setText(sTime + " | " + eTime);
        holder.durationView.setText("Duration:" + exam.duration);
        holder.maxMarkView.setText((exam.max_mark + ""));
        holder.paperView.setText(exam.paper);
        holder.actionView.setText(exam.label);
        // Visibility is reset to VISIBLE on each bind, because a recycled row may still be
        // INVISIBLE from an earlier exam.
        holder.actionView.setVisibility(View.VISIBLE);
        // An unattempted exam (is_attempt 0) tints the label with the accent colour, and any other
        // value uses the present colour.
        int color = exam.is_attempt == 0 ? R.color.colorAccent : R.color.present;
        Drawable drawable = AppCompactUtils.getTintedDrawable(examView.getHomeScreen(), R.drawable.round_corner_rectangle_radius_10, color);
        AppCompactUtils.setViewBackground(holder.actionView, drawable);
        // The label is hidden unless the view's getItemCount() returns exactly 2, and it is also
        // hidden for an unattempted exam with no url. INVISIBLE keeps its space in the layout. An
        // attempted exam without a url keeps a visible label, but the tap check below ignores it.
        if (examView.getItemCount() != 2 || (exam.is_attempt == 0 && TextUtils.isEmpty(exam.url))) {
            holder.actionView.setVisibility(View.INVISIBLE);
        }
        holder.actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A url of three characters or fewer counts as missing, so a tap on such a row
                // does nothing.
                if (TextUtils.isEmpty(exam.url) || exam.url.length() <= 3) {
                    return;
                }
                // The label is faded and disabled before the exam opens.
                AppCompactUtils.disableWithFade(view);
                getExamView(OnlineExamAdapter.this).openExam(exam);
            }
        });

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View viewItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.online_exam_items_row, parent, false);
        ViewHolder viewHolder = new ViewHolder(viewItem);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return examView == null ? 0 : examView.getExamList().size();
    }
}
