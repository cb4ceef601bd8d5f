/*
 * Lists exam subjects with their date and time from a list of maps. Each element must be a HashMap
 * whose "subject", "date" and "time" values are CharSequence, since they are cast directly when
 * bound.
 */
package com.bramebex.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bramebex.R;
import com.bramebex.customViews.EduTextView;

import java.util.ArrayList;
import java.util.HashMap;

public class ExamDetailAdapter extends RecyclerView.Adapter<ExamDetailAdapter.ViewHolder> {

    private ArrayList items;

    /**
     * Keeps the caller's list itself, so changes the caller makes to it show up once the caller
     * notifies the adapter.
     */
    public ExamDetailAdapter(ArrayList items) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // A missing key yields null, which TextView.setText shows as empty text; a
        // non-CharSequence value throws ClassCastException.
        final HashMap item = (HashMap) items.get(position);
        holder.subjectView.setText((CharSequence) item.get("subject"));
        holder.dateView.setText((CharSequence) item.get("date"));
        holder.timeView.setText((CharSequence) item.get("time"));
    }

    @Override
    public ExamDetailAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mexam_subject_list_row, parent, false);
        return new ExamDetailAdapter.ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {

        protected View rootView;
        protected EduTextView subjectView;
        protected EduTextView dateView;
        protected EduTextView timeView;

        public ViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            subjectView = (EduTextView) itemView.findViewById(R.id.subject);
            dateView = (EduTextView) itemView.findViewById(R.id.date);
            timeView = (EduTextView) itemView.findViewById(R.id.time);
        }

    }
}
