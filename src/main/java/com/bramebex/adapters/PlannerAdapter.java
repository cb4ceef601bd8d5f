/*
 * Binds the planner entries held by a PlannerView into rows inflated from planner_item_row. The
 * adapter keeps no list of its own: the item count and each bound entry are read from
 * plannerView.getItems() on every call, so that list must not change between getItemCount and
 * onBindViewHolder without the adapter being notified. Each row shows the entry's title on the
 * entry's background colour, a day number and a day name. Only the third row (position 2) also
 * gets two extra text rows built in code.
 */
package com.bramebex.adapters;

import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bramebex.R;
import com.bramebex.customViews.EduTextView;
import com.bramebex.fragments.planner.PlannerView;
import com.bramebex.models.Planner;
import com.bramebex.utils.AppCompactUtils;

import java.util.Random;

public class PlannerAdapter extends RecyclerView.Adapter<PlannerAdapter.PlannerHolder> {

    private Random random = new Random();

    private PlannerView plannerView;

    public PlannerAdapter(PlannerView plannerView) {
        this.plannerView = plannerView;
    }

    @Override
    public void onBindViewHolder(PlannerAdapter.PlannerHolder holder, int position) {
        // Every element of getItems() is cast to Planner here, so the list must hold only Planner
        // objects.
        Planner data = (Planner) plannerView.getItems().get(position);
        holder.titleView.setText(data.title);
        holder.titleView.setBackgroundColor(data.bg_color_code);

        holder.dayView.setTextColor(data.day_color);
        // The day number comes from the row position, not from the entry, and is 1-based: position
        // 0 shows "1" and position 6 shows "7".
        holder.dayView.setText("" + (position + 1));

        holder.dayNameView.setText(data.day_name);

        // Cleared first so that binding this row again does not stack more rows onto the ones
        // already added, and a recycled holder drops the rows it showed for position 2.
        holder.morePlansLayout.removeAllViews();
        // Only position 2 gets the extra rows. Each one repeats the entry's title in white on the
        // entry's background colour, so that row shows its title three times in all.
        if (position == 2) {
            for (int i = 0; i < 2; i++) {

                EduTextView view = new EduTextView(plannerView.getHomeScreen());
                view.setTextColor(Color.WHITE);
                view.setText(data.title);
                Resources resources = plannerView.getHomeScreen().getResources();
                int padding = resources.getDimensionPixelSize(R.dimen.size_5);
                view.setPadding(padding, padding, padding, padding);
                view.setBackgroundColor(data.bg_color_code);
                // COMPLEX_UNIT_PX is used because getDimension already returns pixels, so the size
                // is not scaled a second time as sp.
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.morePlansLayout.getResources().getDimension(R.dimen.size_13_dot_33));

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The top margin keeps each extra row apart from the one above it.
                params.topMargin = resources.getDimensionPixelSize(R.dimen.size_5);
                holder.morePlansLayout.addView(view, params);
            }
        }
    }

    @Override
    public PlannerAdapter.PlannerHolder onCreateViewHolder(ViewGroup parent, int position) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.planner_item_row, parent, false);
        return new PlannerAdapter.PlannerHolder(view);
    }

    @Override
    public int getItemCount() {
        return plannerView.getItems().size();
    }

    protected static class PlannerHolder extends RecyclerView.ViewHolder {

        LinearLayout morePlansLayout;
        protected EduTextView titleView, dayNameView, dayView;

        public PlannerHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.tvTitle);
            dayNameView = view.findViewById(R.id.tvDayName);
            dayView = view.findViewById(R.id.tvDay);
            morePlansLayout = view.findViewById(R.id.llMorePlans);
            // The day circle is tinted once, when the holder is created. Recycled holders keep it,
            // so onBindViewHolder only has to set the day number's text colour.
            AppCompactUtils.setViewBackground(dayView, AppCompactUtils.getTintedDrawable(itemView.getContext(), R.drawable.circle, R.color.gray_more_light));
        }
    }
}
