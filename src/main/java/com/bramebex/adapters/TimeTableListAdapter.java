/*
 * Shows timetable slots in a list and tints the row of any slot that is running now. The current
 * weekday is captured once when the adapter is built. Each bind checks the slot's day and its
 * "HH:mm - HH:mm" range against that day and the clock. The last column shows either the class
 * name or the teacher name, depending on the constructor flag.
 */
package com.bramebex.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bramebex.R;
import com.bramebex.customViews.EduTextView;
import com.bramebex.models.TimeTable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeTableListAdapter extends RecyclerView.Adapter<TimeTableListAdapter.ViewHolder>{
    /**
     * English three-letter day name such as "Mon", fixed at construction and compared
     * case-insensitively with each slot's day.
     */
    String currentDay="";
    /**
     * The list is kept by reference, so getItemCount and binding read the caller's list directly.
     */
    private ArrayList items;
    private boolean showClassName;

    public TimeTableListAdapter(ArrayList items,boolean showClass) {
        this.items = items;
        this.showClassName = showClass;
        currentDay = new SimpleDateFormat("EEE", Locale.ENGLISH).format(System.currentTimeMillis());
    }

    // True when the slot is today and the current time lies within its "HH:mm - HH:mm" range
    private boolean isSlotActive(String day, String slot)
    {
        try{
        if(currentDay.equalsIgnoreCase(day)){
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            // Slots are only checked between 05:00 and 17:59; outside those hours no row is
            // highlighted.
            if(hour>4 && hour<18) {
                // The separator must be exactly " - " with spaces. Any other form leaves one
                // element, the index below throws, and the catch returns false.
                String timeSlot[] = slot.split(" - ");
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
                // Formatting and then parsing the current time drops the date, so all three values
                // fall on the same day and only clock time is compared.
                Date currentTime = sdf.parse(sdf.format(System.currentTimeMillis()));
                Date startTime = sdf.parse(timeSlot[0]);
                Date endTime =sdf.parse(timeSlot[1]);
                // The start is inclusive and the end exclusive: for "09:00 - 09:45", 09:00 and
                // 09:44 are active but 09:45 is not.
                if((currentTime.equals(startTime) || currentTime.after(startTime)) && currentTime.before(endTime)){
                        return true;
                    }
            }
        }
        }
        catch(Exception e){

        }
        // Reached for a different day, hours outside the window, a slot not yet or no longer
        // running, or any exception from splitting or parsing.
        return false;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        TimeTable timeTable = (TimeTable) items.get(position);
        // subjectText receives the time slot, periodText the slot name and dateText the subject
        // name.
        holder.subjectText.setText(timeTable.getTime_slot());
        holder.periodText.setText(timeTable.getTimeSlotName());
        holder.dateText.setText(timeTable.getSubject_name());
        holder.timeText.setText(showClassName?timeTable.getClass_name():timeTable.getTeacher_name());
        // The background is set on every bind, including the transparent case, so a recycled row
        // does not keep an earlier highlight.
        holder.itemView.setBackgroundColor(isSlotActive(timeTable.getDay(),timeTable.getTime_slot())?Color.parseColor("#e8f2fc"): Color.TRANSPARENT);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.timetable_list_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
    protected static class ViewHolder extends RecyclerView.ViewHolder {
        protected View rowView;
        protected EduTextView subjectText;
        protected EduTextView dateText;
        protected EduTextView timeText;
        protected EduTextView periodText;

        public ViewHolder(View itemView) {
            super(itemView);
            this.rowView = itemView;
            this.subjectText = (EduTextView)itemView.findViewById(R.id.subject);
            this.dateText = (EduTextView)itemView.findViewById(R.id.date);
            this.timeText = (EduTextView)itemView.findViewById(R.id.time);
            this.periodText = (EduTextView)itemView.findViewById(R.id.period);
        }


    }
}
