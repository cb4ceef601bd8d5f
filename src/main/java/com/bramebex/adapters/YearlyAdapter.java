/*
 * Binds monthly attendance rows into a RecyclerView from a list of string maps keyed month,
 * present, absent, leave and half_leave. The isYearly flag selects the source. When it is set,
 * records come from the YearlyView and are shown as percentages; otherwise they come from the
 * SchoolAttendanceView and are shown as plain numbers. Each bind also tints the row's indicator
 * with a random colour.
 */
package com.bramebex.adapters;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bramebex.R;
import com.bramebex.ceologin.attendance.SchoolAttendanceView;
import com.bramebex.customViews.EduTextView;
import com.bramebex.fragments.attendance.impli.YearlyView;

import java.util.HashMap;
import java.util.Random;

public class YearlyAdapter extends RecyclerView.Adapter<YearlyAdapter.ViewHolder> {

    /**
     * Only one of these sources is read at a time, and isYearly decides which one; the constructor
     * selects the YearlyView.
     */
    private YearlyView yearlyView = null;
    private SchoolAttendanceView schoolAttendanceView = null;
    private boolean isYearly = false;

    public YearlyAdapter(YearlyView fragment) {
        this.yearlyView = fragment;
        isYearly = true;
    }

    /**
     * Each channel is drawn from 0 to 255 with full alpha, using a new Random on each call.
     * Because this runs on every bind, a row's colour can change each time the row is rebound.
     */
    private void tintIndicator(ViewHolder viewHolder) {

        Random random = new Random();

        int rndRed = random.nextInt(256);
        int rndGreen = random.nextInt(256);
        int rndBlue = random.nextInt(256);

        int rndcolor = Color.argb(255, rndRed, rndGreen, rndBlue);

        viewHolder.indicator.setSupportBackgroundTintList(new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_enabled}},
                new int[]{
                        rndcolor
                }
        ));
    }

    @Override
    public void onBindViewHolder(YearlyAdapter.ViewHolder holder, int position) {
        if (isYearly) {
            if (yearlyView == null) return;
            HashMap<String, String> yearlyRecord = (HashMap<String, String>) yearlyView.getRecords().get(position);

            holder.month.setText(yearlyRecord.get("month"));
            // A percent sign is appended to the raw string, so a present value of "92" shows as
            // "92%".
            holder.present.setText(yearlyRecord.get("present") + "%");
            holder.absent.setText(yearlyRecord.get("absent") + "%");
            holder.leave.setText(yearlyRecord.get("leave") + "%");
            // An empty or missing half_leave shows "0%" instead of a bare sign.
            if (TextUtils.isEmpty(yearlyRecord.get("half_leave"))) holder.halfLeave.setText("0%");
            else holder.halfLeave.setText(yearlyRecord.get("half_leave") + "%");
        } else {
            if (schoolAttendanceView == null) return;
            HashMap<String, String> yearlyRecord = (HashMap<String, String>) schoolAttendanceView.getRecords().get(position);

            holder.month.setText(yearlyRecord.get("month"));
            holder.present.setText(yearlyRecord.get("present"));
            holder.absent.setText(yearlyRecord.get("absent"));
            holder.leave.setText(yearlyRecord.get("leave"));
            // Here the values are shown as counts with no sign, and an empty half_leave shows "0".
            if (TextUtils.isEmpty(yearlyRecord.get("half_leave")))
                holder.halfLeave.setText("0");
            else holder.halfLeave.setText(yearlyRecord.get("half_leave"));
        }

        tintIndicator(holder);
    }

    /**
     * Returns 0 when the selected source is null, which matches the early return in
     * onBindViewHolder.
     */
    @Override
    public int getItemCount() {
        if (isYearly)
            return yearlyView != null ? yearlyView.getRecords().size() : 0;
        else
            return schoolAttendanceView != null ? schoolAttendanceView.getRecords().size() : 0;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.yearly_attendance_items_row, parent, false);
        return new ViewHolder(itemView);
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {

        protected EduTextView month;
        protected EduTextView present;
        protected EduTextView absent;
        protected EduTextView leave;
        protected EduTextView halfLeave;
        protected EduTextView indicator;
        /**
         * This field shadows the inherited itemView and holds the same row view.
         */
        protected View itemView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            month = itemView.findViewById(R.id.month);
            present = itemView.findViewById(R.id.present);
            absent = itemView.findViewById(R.id.absent);
            leave = itemView.findViewById(R.id.leave);
            halfLeave = itemView.findViewById(R.id.hleave);
            indicator = itemView.findViewById(R.id.indicator);
        }
    }
}
