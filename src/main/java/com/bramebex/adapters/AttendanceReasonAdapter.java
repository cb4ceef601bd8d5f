/*
 * Shows attendance-reason entries, each a HashMap with the keys attendance_date,
 * attendance_status, reason and isLateBy. The status chooses a label and one color, and that color
 * tints the day badge, the status text and the status icon. The date is split into a day number
 * and a "month year" line. setItems replaces the whole list and redraws everything.
 */
package com.bramebex.adapters;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bramebex.R;
import com.bramebex.models.AttendanceStatus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class AttendanceReasonAdapter extends RecyclerView.Adapter<AttendanceReasonAdapter.AHolder> {

    /**
     * Owned by the adapter; setItems copies entries into it, so later changes to the caller's list
     * are not seen until setItems is called again.
     */
    private final ArrayList items = new ArrayList<>();

    @Override
    public void onBindViewHolder(AHolder holder, int position) {
        HashMap<String, Object> map = (HashMap<String, Object>) items.get(position);
        String day_str = (String) map.get("attendance_date");
        String status = (String) map.get("attendance_status");
        holder.reasonText.setText((CharSequence) map.get("reason"));
        int color;
        // "Late by" needs both a PRESENT status and an isLateBy value of "1". A present entry
        // without that flag, or any unmatched status, falls to the holiday branch.
        if (AttendanceStatus.PRESENT.status.equalsIgnoreCase(status) && "1".equalsIgnoreCase((String) map.get("isLateBy"))) {
            holder.statusText.setText(R.string.late_by);
            color = ContextCompat.getColor(holder.itemView.getContext(), R.color.late_by);
        } else if (AttendanceStatus.LEAVE.status.equalsIgnoreCase(status)) {
            holder.statusText.setText(R.string.leave);
            color = ContextCompat.getColor(holder.itemView.getContext(), R.color.leave);
        } else if (AttendanceStatus.HALF_LEAVE.status.equalsIgnoreCase(status)) {
            holder.statusText.setText(R.string.half_leave_full);
            color = ContextCompat.getColor(holder.itemView.getContext(), R.color.half_leave);
        } else if (AttendanceStatus.PREPARATORY_LEAVE.status.equalsIgnoreCase(status)) {
            holder.statusText.setText(R.string.preparatory_leave);
            color = ContextCompat.getColor(holder.itemView.getContext(), R.color.preparatory_leave);
        } else {
            holder.statusText.setText(R.string.holiday);
            color = ContextCompat.getColor(holder.itemView.getContext(), R.color.holiday);
        }

        holder.dayText.setBackgroundTintList(ColorStateList.valueOf(color));
        holder.statusText.setTextColor(color);
        holder.statusIcon.setBackgroundTintList(ColorStateList.valueOf(color));

        // Parses a yyyy-MM-dd string and shows the day as two digits plus an English month
        // abbreviation and year. If parsing fails, the exception is swallowed and the day and
        // month texts keep whatever a recycled holder last showed.
        try {
            Date myDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(day_str);
            long millis = myDate.getTime();
            String day = new SimpleDateFormat("dd", Locale.ENGLISH).format(millis);
            String monYear = new SimpleDateFormat("MMM yyyy", Locale.ENGLISH).format(millis);
            holder.dayText.setText(day);
            holder.monthText.setText(monYear);
        } catch (Exception e) {

        }
    }

    @Override
    public AHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.attendance_reason_row, parent, false);
        return new AHolder(view);
    }

    /**
     * The list is cleared before adding, so this replaces the contents rather than appending, and
     * notifyDataSetChanged redraws every row.
     */
    public void setItems(ArrayList items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    protected class AHolder extends RecyclerView.ViewHolder {

        View statusIcon;
        TextView statusText, dayText, monthText, reasonText;

        public AHolder(View view) {
            super(view);
            statusIcon = view.findViewById(R.id.ivStatus);
            statusText = view.findViewById(R.id.tvStatus);
            dayText = view.findViewById(R.id.tvDay);
            monthText = view.findViewById(R.id.tvMonth);
            reasonText = view.findViewById(R.id.tvReason);
        }
    }
}
