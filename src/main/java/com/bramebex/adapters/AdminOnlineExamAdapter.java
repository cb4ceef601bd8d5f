/*
 * Shows the online exams held by an OnlineExamView, one row each, and opens the tapped exam
 * through that view. Item count and binding both read examView.getExamList(). A null view gives an
 * empty list, and binding returns without touching the row.
 */
package com.bramebex.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bramebex.R;
import com.bramebex.customViews.EduTextView;
import com.bramebex.fragments.examination.impli.OnlineExamView;
import com.bramebex.models.OnlineExam;
import com.bramebex.utils.AppCompactUtils;

public class AdminOnlineExamAdapter extends RecyclerView.Adapter<AdminOnlineExamAdapter.ViewHolder> {

    private OnlineExamView examView;

    public AdminOnlineExamAdapter(OnlineExamView examView) {
        this.examView = examView;
    }

    /**
     * Fades and disables the tapped row before the view opens the exam.
     */
    private void onExamClick(OnlineExam exam, View v) {
        AppCompactUtils.disableWithFade(v);
        examView.openExam(exam);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        if (examView == null) {
            return;
        }

        final OnlineExam exam = (OnlineExam) examView.getExamList().get(position);

        holder.nameText.setText(exam.name);
        // Values are joined into fixed labels by plain concatenation, so a null field shows as the
        // text null.
        holder.dateText.setText("Exam Date:" + exam.exam_date);
        holder.timeText.setText("Start Time-" + exam.start_time + ", End Time-" + exam.end_time);
        holder.durationText.setText("Duration:" + exam.duration + ", Max Mark:" + exam.max_mark);
        holder.paperText.setText(exam.paper);

        // Set on every bind because holders are recycled; the lambda captures this position's
        // exam.
        holder.itemView.setOnClickListener(
                (v) -> onExamClick(exam, v));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.online_exam_items_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return examView == null ? 0 : examView.getExamList().size();
    }

    /**
     * The row layout has both an action label and an arrow. This holder makes the action
     * INVISIBLE, keeping its space, and shows the arrow.
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder {

        protected View rootView;
        protected EduTextView nameText;
        protected EduTextView dateText;
        protected EduTextView timeText;
        protected EduTextView durationText;
        protected EduTextView paperText;

        public ViewHolder(View v) {
            super(v);

            rootView = v;
            nameText = v.findViewById(R.id.tvName);
            dateText = v.findViewById(R.id.tvDate);
            timeText = v.findViewById(R.id.tvTime);
            durationText = v.findViewById(R.id.tvDuration);
            paperText = v.findViewById(R.id.tvPaper);
            v.findViewById(R.id.tvAction).setVisibility(View.INVISIBLE);
            v.findViewById(R.id.ivArrow).setVisibility(View.VISIBLE);
        }
    }
}
