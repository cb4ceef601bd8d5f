/*
 * Shows each syllabus from syllabusView.getSyllabusList() as a row with its name and a coloured
 * indicator, and passes a row tap, together with the tapped view, to syllabusView.onDownloadClick.
 * The list is read on every bind and count, not copied.
 */
package com.bramebex.adapters;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bramebex.R;
import com.bramebex.customViews.EduTextView;
import com.bramebex.fragments.syllabus.impli.SyllabusView;
import com.bramebex.models.Syllabus;

import java.util.Random;

public class SyllabusAdapter extends RecyclerView.Adapter<SyllabusAdapter.ViewHolder> {
    SyllabusView syllabusView;
    public SyllabusAdapter(@NonNull SyllabusView syllabusView) {
        this.syllabusView=syllabusView;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.syllabus_items_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Matches getItemCount, which reports no rows for a null view.
        if(syllabusView==null)return;
        Syllabus syllabus = (Syllabus) syllabusView.getSyllabusList().get(position);
        holder.nameView.setText(syllabus.getName());
        setRandomTint(holder);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                syllabusView.onDownloadClick(syllabus,view);
            }
        });
    }
    /**
     * Draws a fresh fully opaque colour on every call, each channel from 0 to 255, so a row can
     * change colour each time it is rebound while scrolling.
     */
    private void setRandomTint(ViewHolder holder) {
        Random random=new Random();
        int color = Color.argb(255, random.nextInt(256), random.nextInt(256), random.nextInt(256));
        // The tint list pairs the enabled state with the chosen colour.
        holder.indicatorView.setSupportBackgroundTintList(new ColorStateList(new int[][]{new int[]{android.R.attr.state_enabled}}, new int[]{color}));
    }


    @Override
    public int getItemCount() {
        // The count follows the view's list directly, so list changes need the usual notify calls.
        return syllabusView==null?0:syllabusView.getSyllabusList().size();
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder{
        protected View itemView;
        protected EduTextView nameView;
        protected EduTextView indicatorView;
        public ViewHolder(@NonNull View view) {
            super(view);
            itemView = view;
            nameView = itemView.findViewById(R.id.name);
            indicatorView = itemView.findViewById(R.id.indicator);
        }
    }
}
