/*
 * Lists the attendance records of a BaseAttendanceView in one of two layouts, chosen by its
 * attendance type. With type 2, each row is a person: avatar, name, time, and a status badge
 * coloured by the status code, plus call and avatar-tap actions. With any other type, each row is
 * a class-section summary of present, absent, leave, half-leave and total counts, and tapping it
 * opens TakeAttendanceByPrincipal. The holder fixes its column weights at creation from the same
 * type. Records are read on each call as HashMaps of strings from getRecords().
 */
package com.bramebex.adapters;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.core.text.util.LinkifyCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bramebex.R;
import com.bramebex.customViews.EduTextView;
import com.bramebex.principal.impli.BaseAttendanceView;
import com.bramebex.principal.takeactions.TakeAttendanceByPrincipal;
import com.bramebex.utils.ImageUtils;
import com.bramebex.utils.UiUtils;

import java.util.HashMap;

public class PrincipalAttendanceAdapter extends RecyclerView.Adapter<PrincipalAttendanceAdapter.ViewHolder> {

    private final BaseAttendanceView attendanceView;

    public PrincipalAttendanceAdapter(BaseAttendanceView attendanceView) {
        this.attendanceView = attendanceView;
    }

    /**
     * The row is dimmed and disabled before anything else. updateRecord is then called only for a
     * record whose status is still "NM", using the holder's current absolute position.
     */
    private void onRecordClick(HashMap map, PrincipalAttendanceAdapter.ViewHolder holder, View view) {
        UiUtils.dimAndDisable(view);

        if (((String) map.get("attendance_status")).equalsIgnoreCase("NM")) {
            attendanceView.updateRecord(holder.getAbsoluteAdapterPosition(), map);
        }
    }

    /**
     * This undoes the dimming that onAvatarClick applies, restoring full opacity and clickability.
     */
    private static void enableView(View view) {
        view.setAlpha(1.0F);
        view.setClickable(true);
    }

    private void onAvatarClick(HashMap map, String name, View view) {
        // The avatar is made unclickable at half opacity for 150 ms, then the posted enableView
        // restores it, so a quick second tap is ignored.
        view.setClickable(false);
        view.setAlpha(0.5F);
        view.postDelayed(() -> enableView(view), 150L);
        // The profile dialog opens only when the avatar is non-empty and contains "http". Any
        // other value just gets the brief dim.
        if (!TextUtils.isEmpty((String) map.get("avatar")) && ((String) map.get("avatar")).contains("http"))
            UiUtils.showProfileDialog(attendanceView.getHomeScreen(), (String) map.get("avatar"), name);
    }

    private void onCallClick(HashMap map, View view) {
        // Prefixing "" turns a null number into the text "null", which has 4 characters and so
        // fails this test without throwing. A number needs at least 6 characters before it is
        // dialled.
        if (("" + map.get("mobile_no")).length() > 5) {
            UiUtils.dimAndDisable(view);
            UiUtils.dialPhone(attendanceView.getHomeScreen(),(String) map.get("mobile_no"));
        }
    }

    private void openAttendance(HashMap map, View view) {
        UiUtils.dimAndDisable(view);
        // Code 100 with RESULT_OK makes BaseAttendance reload the tabs.
        attendanceView.getHomeScreen().startActivityForResult((new Intent(view.getContext(), TakeAttendanceByPrincipal.class)).putExtra("class_section_id", (String) map.get("class_section_id")), 100);
    }

    @Override
    public int getItemCount() {
        // With no attendance view, the list is empty and onBindViewHolder is never asked for a
        // row.
        return attendanceView == null ? 0 : attendanceView.getRecords().size();
    }

    @Override
    public void onBindViewHolder(PrincipalAttendanceAdapter.ViewHolder holder, int position) {
        if (attendanceView == null) {
            return;
        }
        HashMap map = (HashMap) attendanceView.getRecords().get(position);
        // Rows alternate shading by position: even positions are #eeeeee and odd positions are
        // white.
        holder.itemView.setBackgroundColor((position % 2) == 0 ? Color.parseColor("#eeeeee") : Color.WHITE);
        if (attendanceView.getAttendanceType() == 2) {
            holder.halfLeaveView.setVisibility(View.GONE);
            // The listener is cleared because a recycled holder may still carry one from an "NM"
            // row. Only "NM" rows set it again below.
            holder.itemView.setOnClickListener(null);

            // String concatenation writes a missing first or last name as "null" instead of
            // failing.
            String name = ((String) map.get("first_name") + " " + (String) map.get("last_name"));

            ImageUtils.loadProfileImage(holder.avatarView, (String) map.get("avatar"));

            holder.monthView.setText(name);
            holder.monthView.setGravity(Gravity.LEFT);
            holder.presentView.setVisibility(View.GONE);

            holder.callLayout.setVisibility(View.VISIBLE);
            // The call area is drawn at half opacity with the same length test that onCallClick
            // uses, so it looks disabled exactly when tapping it does nothing.
            holder.callLayout.setAlpha((("" + map.get("mobile_no")).length() > 5) ? 1.0f : 0.5f);

            holder.leaveView.setTextColor(ContextCompat.getColor(holder.rootView.getContext(), R.color.dark_gray));
            // The time is left blank when it is empty or is the literal text "null".
            holder.leaveView.setText(!TextUtils.isEmpty((String) map.get("time")) && !((String) map.get("time")).equalsIgnoreCase("null") ? (String) map.get("time") : "");
            holder.leaveView.setMaxLines(3);

            holder.absentView.setVisibility(View.GONE);
            holder.absentLayout.setVisibility(View.VISIBLE);

            // The badge tint follows the status code, ignoring case: P is present, A is absent, L
            // and HL are leave, and NM is light blue and becomes tappable.
            if (((String) map.get("attendance_status")).equalsIgnoreCase("P")) {
                holder.statusView.setBackgroundTintList(ContextCompat.getColorStateList(holder.rootView.getContext(), R.color.present));
            } else if (((String) map.get("attendance_status")).equalsIgnoreCase("A")) {
                holder.statusView.setBackgroundTintList(ContextCompat.getColorStateList(holder.rootView.getContext(), R.color.absent));
            } else if (((String) map.get("attendance_status")).equalsIgnoreCase("L") || ((String) map.get("attendance_status")).equalsIgnoreCase("HL")) {
                holder.statusView.setBackgroundTintList(ContextCompat.getColorStateList(holder.rootView.getContext(), R.color.leave));
            } else if (((String) map.get("attendance_status")).equalsIgnoreCase("NM")) {
                holder.statusView.setBackgroundTintList(ContextCompat.getColorStateList(holder.rootView.getContext(), R.color.light_blue));
                // "Update" appears only in attendance mode 1. In other modes the text is blank,
                // but the row is still tappable.
                holder.leaveView.setText(attendanceView.getAttendanceMode() == 1 ? "Update" : "");
                holder.leaveView.setTextColor(ContextCompat.getColor(holder.rootView.getContext(), R.color.orange));

                holder.itemView.setOnClickListener(view -> onRecordClick(map, holder, view));
            } else {
                holder.absentView.setBackgroundTintList(ContextCompat.getColorStateList(holder.absentView.getContext(), R.color.dark_gray));
            }

            holder.statusView.setText((String) map.get("attendance_status"));
            holder.presentView.setLinkTextColor(Color.BLUE);
            LinkifyCompat.addLinks(holder.presentView, Linkify.PHONE_NUMBERS);

            // Both listeners are set again on every bind so that they capture this row's map and
            // name.
            holder.avatarView.setOnClickListener(view -> onAvatarClick(map, name, view));
            holder.callView.setOnClickListener(view -> onCallClick(map, view));

        } else {
            // Summary rows show the counts exactly as the record's strings give them, with no
            // arithmetic.
            holder.monthView.setText((String) map.get("class_name") + " " + (String) map.get("section_name"));
            holder.presentView.setText((String) map.get("p_count"));
            holder.absentView.setText((String) map.get("a_count"));
            holder.leaveView.setText((String) map.get("l_count"));
            holder.halfLeaveView.setText((String) map.get("hl_count"));
            holder.totalView.setText((String) map.get("total"));
            // The arrow on the total column marks the row as one that opens the section's
            // attendance.
            holder.totalView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_right_arrow_12, 0);
            holder.itemView.setOnClickListener(view -> openAttendance(map, view));
        }
    }

    @Override
    public PrincipalAttendanceAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int spanCount) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.yearly_attendance_items_row, parent, false);
        return new PrincipalAttendanceAdapter.ViewHolder(view);
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {

        protected View rootView;
        protected EduTextView monthView, presentView, absentView, leaveView, halfLeaveView, totalView;
        protected EduTextView indicatorView, statusView;
        protected LinearLayout monthLayout, absentLayout, callLayout;
        protected ImageView avatarView, callView;

        public ViewHolder(View view) {
            super(view);

            rootView = view;
            monthView = view.findViewById(R.id.month);
            presentView = view.findViewById(R.id.present);
            absentView = view.findViewById(R.id.absent);
            leaveView = view.findViewById(R.id.leave);
            halfLeaveView = view.findViewById(R.id.hleave);
            totalView = view.findViewById(R.id.tvTotal);

            indicatorView = view.findViewById(R.id.indicator);
            statusView = view.findViewById(R.id.tvStatus);

            // The indicator is hidden in both layouts.
            indicatorView.setVisibility(View.GONE);

            monthLayout = view.findViewById(R.id.llMonth);
            absentLayout = view.findViewById(R.id.llAbsent);
            callLayout = view.findViewById(R.id.llCall);

            avatarView = view.findViewById(R.id.ivAvatar);
            callView = view.findViewById(R.id.ivCall);

            // The weights are set once here and never reset on bind. That is why a holder suits
            // only the attendance type that was in effect when it was created. Non-type-2 rows
            // narrow the month column and show the total; type-2 rows show the avatar and widen
            // the status and call columns.
            if (attendanceView.getAttendanceType() != 2) {
                ((LinearLayout.LayoutParams) monthLayout.getLayoutParams()).weight = 0.8f;
                totalView.setVisibility(View.VISIBLE);
            } else {
                avatarView.setVisibility(View.VISIBLE);

                ((LinearLayout.LayoutParams) monthLayout.getLayoutParams()).weight = 0.9f;
                ((LinearLayout.LayoutParams) presentView.getLayoutParams()).weight = 1.0f;
                ((LinearLayout.LayoutParams) callLayout.getLayoutParams()).weight = 1.25f;
                ((LinearLayout.LayoutParams) absentView.getLayoutParams()).weight = 1.25f;
                ((LinearLayout.LayoutParams) absentLayout.getLayoutParams()).weight = 1.25f;
                ((LinearLayout.LayoutParams) leaveView.getLayoutParams()).weight = 1.15f;
            }
        }
    }
}
