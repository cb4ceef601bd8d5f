/*
 * Shows exam results one subject per row from a list of string HashMaps passed in at construction,
 * with subject, marks, grade and percentage columns. The adapter keeps the caller's list itself
 * rather than a copy, so edits to that list appear once the adapter is notified. A row whose id is
 * "-1" is drawn in bold, and every other row in regular type.
 */
package com.bramebex.adapters;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bramebex.R;
import com.bramebex.customViews.EduTextView;
import com.bramebex.font.CustomTypeFace;

import java.util.ArrayList;
import java.util.HashMap;

public class ResultDetailAdapter extends RecyclerView.Adapter<ResultDetailAdapter.ViewHolder> {

    private ArrayList results;

    public ResultDetailAdapter(ArrayList arrayList) {
        results = arrayList;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        HashMap exam = (HashMap) results.get(position);
        holder.subjectView.setText((String) exam.get("subject"));
        holder.marksView.setText((String) exam.get("marks"));
        holder.gradeView.setText((String) exam.get("grade"));
        holder.percentView.setText((String) exam.get("per"));

        Typeface boldType = null;
        // The literal comes first so that a missing id (null) counts as a regular row instead of
        // throwing.
        if ("-1".equals(exam.get("id"))) {
            boldType = CustomTypeFace.getDefaultInstance().boldTypeface;
        } else {
            boldType = CustomTypeFace.getDefaultInstance().regularTypeface;
        }

        // The typeface is set on every bind, in both cases, so a recycled holder that last showed
        // a bold row goes back to regular.
        holder.subjectView.setTypeface(boldType);
        holder.marksView.setTypeface(boldType);
        holder.gradeView.setTypeface(boldType);
        holder.percentView.setTypeface(boldType);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mexam_result_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {

        protected View rootView;
        protected EduTextView subjectView, gradeView, marksView, percentView;

        public ViewHolder(View view) {
            super(view);

            rootView = view;
            subjectView = (EduTextView) view.findViewById(R.id.subject);
            gradeView = (EduTextView) view.findViewById(R.id.grade);
            marksView = (EduTextView) view.findViewById(R.id.marks);
            percentView = (EduTextView) view.findViewById(R.id.per);
        }
    }
}
