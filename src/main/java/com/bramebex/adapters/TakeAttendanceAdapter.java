/*
 * Shows attendance rows for users taken either live from TakeAttendanceView.getUsers() or from a
 * list fixed at construction, as chosen by useFixedList. A user whose attendance_status is one of
 * six recorded values gets a coloured status label; any other status shows a selection icon driven
 * by the user's selection number, plus a leave-type menu built from EduApplication's pendingItems.
 * Taps change selection and leave_type on the User object itself and rebind that row; in live mode
 * the view is then told through onSelectionChanged whether submit should show. getLeaveTypeName
 * and getLeaveTypeKey translate between leave keys and menu titles using that same pendingItems
 * list.
 */
package com.bramebex.adapters;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bramebex.R;
import com.bramebex.common.EduApplication;
import com.bramebex.customViews.EduTextView;
import com.bramebex.models.AttendanceStatus;
import com.bramebex.models.KeyValue;
import com.bramebex.models.User;
import com.bramebex.principal.impli.TakeAttendanceView;
import com.bramebex.utils.AppToast;
import com.bramebex.utils.ImageUtils;
import com.bramebex.utils.StringUtils;
import com.bramebex.utils.UiUtils;

import java.util.ArrayList;

public class TakeAttendanceAdapter extends RecyclerView.Adapter<TakeAttendanceAdapter.ViewHolder> {
    /**
     * Live source of users and host of the submit state; never set by the fixed-list constructor,
     * so it is null in that mode.
     */
    TakeAttendanceView attendanceView;
    /**
     * Read in place of the view's list when useFixedList is true; assigned only by the second
     * constructor.
     */
    private ArrayList fixedList;
    private boolean useFixedList;

    public TakeAttendanceAdapter(@NonNull TakeAttendanceView attendanceView) {
        this.attendanceView = attendanceView;
        useFixedList = false;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mattadence_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // In live mode a null view leaves nothing to bind; fixed mode reads fixedList directly.
        if (!useFixedList && attendanceView == null) return;
        User user = useFixedList ? (User) fixedList.get(position) : (User) attendanceView.getUsers().get(position);
        holder.nameView.setText(user.name);
        // The call icon appears only for a non-empty number that is not the text "null";
        // onMobileClick applies the same rule again before dialling.
        holder.callView.setVisibility(!TextUtils.isEmpty(user.mobile_no) && !user.mobile_no.equalsIgnoreCase("null") ? View.VISIBLE : View.GONE);
        // role_id 6 gets the student layout with roll and registration numbers and the father's
        // name; every other role shows its role name and mobile number instead.
        if (user.role_id == 6) {
            StringBuilder rollNo = new StringBuilder();
            // Example: roll 12 and reg A7 give "Roll No. 12, Reg No. A7"; with no roll the line
            // reads "Reg No. A7" with no leading comma, and with neither the line is hidden.
            if (!TextUtils.isEmpty(user.roll_no) && !user.roll_no.equalsIgnoreCase("null"))
                rollNo.append("Roll No. " + user.roll_no);
            if (!TextUtils.isEmpty(user.reg_no) && !user.reg_no.equalsIgnoreCase("null")) {
                if (rollNo.length() > 0) rollNo.append(", ");
                rollNo.append("Reg No. " + user.reg_no);
            }
            holder.rollView.setVisibility(rollNo.length() > 0 ? View.VISIBLE : View.GONE);
            holder.rollView.setText(rollNo);
            // The father's name is appended only when it is longer than one character both raw and
            // trimmed, so a name of two spaces passes the first test and fails the second; the
            // parent title between the two names is drawn in its own colour through a span.
            if (user.father_name.length() > 1 && !user.father_name.equalsIgnoreCase("null")) {
                if (user.father_name.trim().length() > 1) {
                    SpannableStringBuilder finalName = new SpannableStringBuilder(user.name);
                    SpannableString spannableString = new SpannableString(" " + StringUtils.getParentTitle(user.gender) + " ");
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#64667C")), 0, spannableString.length(), 0);
                    finalName.append(spannableString);
                    finalName.append(user.father_name);
                    holder.nameView.setText(finalName);
                }
            }
        } else {
            holder.roleView.setVisibility(View.VISIBLE);
            holder.roleView.setText(user.role_name);
            if (!TextUtils.isEmpty(user.mobile_no) && !user.mobile_no.equalsIgnoreCase("null"))
                holder.rollView.setText("Mobile No. " + user.mobile_no);
            else holder.rollView.setText("Mobile No. ");
        }
        holder.callView.setOnClickListener(v -> onMobileClick(user, v));
        ImageUtils.loadCircleImage(holder.userPicView, user.avatar, 200);
        // An already recorded status is shown as a coloured label instead of the selector
        boolean setBackgroundStatus;
        // Stays 0 when no label is shown, and is then never used.
        int bg = 0;
        if (user.attendance_status == AttendanceStatus.ABSENT) {
            bg = ContextCompat.getColor(holder.checkView.getContext(), R.color.absent);
            setBackgroundStatus = true;
        } else if (user.attendance_status == AttendanceStatus.PRESENT) {
            bg = ContextCompat.getColor(holder.checkView.getContext(), R.color.present);
            setBackgroundStatus = true;
        } else if (user.attendance_status == AttendanceStatus.LEAVE) {
            bg = ContextCompat.getColor(holder.checkView.getContext(), R.color.leave);
            setBackgroundStatus = true;
        } else if (user.attendance_status == AttendanceStatus.HALF_LEAVE) {
            bg = ContextCompat.getColor(holder.checkView.getContext(), R.color.half_leave);
            setBackgroundStatus = true;
        } else if (user.attendance_status == AttendanceStatus.PREPARATORY_LEAVE) {
            bg = ContextCompat.getColor(holder.checkView.getContext(), R.color.preparatory_leave);
            setBackgroundStatus = true;
        } else if (user.attendance_status == AttendanceStatus.NOT_MARKED) {
            bg = ContextCompat.getColor(holder.checkView.getContext(), R.color.light_blue);
            setBackgroundStatus = true;
        } else {
            setBackgroundStatus = false;
        }
        // With a recorded status the selector becomes INVISIBLE and keeps its space while the
        // option button is GONE; the label text is the status enum's toString.
        if (setBackgroundStatus) {
            holder.checkView.setVisibility(View.INVISIBLE);
            holder.statusView.setVisibility(View.VISIBLE);
            holder.optionView.setVisibility(View.GONE);
            holder.statusView.setText(user.attendance_status.toString());
            holder.statusView.setBackgroundColor(bg);
        } else {
            holder.statusView.setVisibility(View.GONE);
            holder.optionView.setVisibility(View.VISIBLE);
            holder.checkView.setVisibility(View.VISIBLE);
            // selection 1, 2 and 4 pick the present, absent and leave icons; any other value, such
            // as 3 from the status cycle, shows the not-marked icon.
            if (user.selection == 1)
                holder.checkView.setImageResource(R.drawable.drawable_present);
            else if (user.selection == 2)
                holder.checkView.setImageResource(R.drawable.drawable_absent);
            else if (user.selection == 4) {
                holder.checkView.setImageResource(R.drawable.drawable_leave);
            } else holder.checkView.setImageResource(R.drawable.drawable_not_mark);
        }
        // Listeners are set on every bind because holders are reused for other users.
        holder.optionView.setOnClickListener(v -> onOptionClick(user, holder, v));
        holder.itemView.setOnClickListener(v -> onStatusClick(user, holder, v));
        holder.checkView.setOnClickListener(v -> onCheckClick(user, holder, v));
    }

    /**
     * Dims and disables the call icon through UiUtils, then dials using the activity when a view
     * exists, otherwise the icon's own context.
     */
    private void onMobileClick(User user, View v) {
        UiUtils.dimAndDisable(v);
        if (!TextUtils.isEmpty(user.mobile_no) && !user.mobile_no.equalsIgnoreCase("null")) {
            UiUtils.dialPhone(attendanceView != null ? attendanceView.getActivity() : v.getContext(), user.mobile_no);
        }
    }

    private static void enableClickable(View v) {
        v.setClickable(true);
    }

    /**
     * Ignores further taps for 200 ms; when pendingItems is empty no menu is built at all.
     */
    private void onOptionClick(User user, ViewHolder holder, View v) {
        v.setClickable(false);
        v.postDelayed(() -> enableClickable(v), 200);
        if (EduApplication.getInstance().pendingItems.isEmpty()) {
            return;
        }
        PopupMenu popupMenu = new PopupMenu(v.getContext(), v);
        // Menu entries carry only the leave-type values, so the picked title is later mapped back
        // to its key by text.
        for (KeyValue item : (ArrayList<KeyValue>) EduApplication.getInstance().pendingItems) {
            popupMenu.getMenu().add(item.value);
        }
        popupMenu.setOnMenuItemClickListener(item -> onLeaveTypeSelected(user, holder, item));
        popupMenu.show();
    }

    /**
     * Only a user whose status is NONE can take a leave: selection 4 selects the leave icon and
     * leave_type gets the matching key, or -1 if no value matches. Returning true marks the menu
     * click as handled.
     */
    private boolean onLeaveTypeSelected(User user, ViewHolder holder, MenuItem item) {
        if (user.attendance_status == AttendanceStatus.NONE) {
            user.selection = 4;
            user.leave_type = getLeaveTypeKey(item.getTitle().toString());
            notifyItemChanged(holder.getAbsoluteAdapterPosition());
            // Fixed-list mode skips this callback because attendanceView is not set there.
            if (!useFixedList) {
                if (attendanceView.isSubmitEnabled()) {
                    attendanceView.onSelectionChanged(View.VISIBLE);
                } else {
                    attendanceView.onSelectionChanged(View.GONE);
                }
            }
        }
        return true;
    }

    /**
     * For NONE, leave_type resets to -1 before the cycle, so a user on leave (selection 4) falls
     * into the last branch and becomes present (1).
     */
    private void onStatusClick(User user, ViewHolder holder, View v) {
        if (user.attendance_status == AttendanceStatus.NONE) {
            user.leave_type = -1;
            // Cycle present -> absent -> unmarked -> present
            if (user.selection == 1)
                user.selection = 2;
            else if (user.selection == 2)
                user.selection = 3;
            else
                user.selection = 1;
            notifyItemChanged(holder.getAbsoluteAdapterPosition());
            if (!useFixedList) {
                if (attendanceView.isSubmitEnabled()) {
                    attendanceView.onSelectionChanged(View.VISIBLE);
                } else {
                    attendanceView.onSelectionChanged(View.GONE);
                }
            }
        } else if (user.leave_type > -1 && (user.attendance_status == AttendanceStatus.LEAVE || user.attendance_status == AttendanceStatus.PREPARATORY_LEAVE || user.attendance_status == AttendanceStatus.HALF_LEAVE)) {
            AppToast.showToastTextOnUiThread(attendanceView != null ? attendanceView.getActivity() : v.getContext(), getLeaveTypeName(user.leave_type));
        }
    }

    /**
     * When a leave is chosen the icon tap shows its name; otherwise it replays a row tap, which
     * runs onStatusClick through the item listener.
     */
    private void onCheckClick(User user, ViewHolder holder, View v) {
        if (user.selection == 4) {
            AppToast.showToastTextOnUiThread(attendanceView != null ? attendanceView.getActivity() : v.getContext(), getLeaveTypeName(user.leave_type));
        } else {
            holder.itemView.performClick();
        }
    }

    /**
     * Linear search comparing the key's decimal text with each entry's key, ignoring case, so 3
     * matches "3"; returns an empty string when nothing matches.
     */
    public static String getLeaveTypeName(int key) {
        for (KeyValue data : (ArrayList<KeyValue>) EduApplication.getInstance().pendingItems) {
            if (String.valueOf(key).equalsIgnoreCase(data.key)) {
                return data.value;
            }
        }
        return "";
    }

    /**
     * Returns the key of the first entry whose value equals the name, ignoring case; no match, or
     * a matching key that is not an integer, both give -1.
     */
    public static int getLeaveTypeKey(String name) {
        int key = -1;
        try {
            for (KeyValue data : (ArrayList<KeyValue>) EduApplication.getInstance().pendingItems) {
                if (name.equalsIgnoreCase(data.value)) {
                    key = Integer.parseInt(data.key);
                    break;
                }
            }
        } catch (Exception e) {
            key = -1;
        }
        return key;
    }

    @Override
    public int getItemCount() {
        // Fixed mode counts the supplied list; live mode follows the view's list and is zero when
        // the view is null.
        if (useFixedList) {
            return fixedList.size();
        } else return attendanceView == null ? 0 : attendanceView.getUsers().size();
    }

    /**
     * Static holder that only caches the row's views; all behaviour lives in the adapter's bind
     * and click methods.
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder {
        protected View itemView;
        protected EduTextView nameView;
        protected EduTextView rollView;
        protected EduTextView roleView;
        protected EduTextView statusView;
        protected ImageView checkView;
        protected ImageView optionView;
        private final ImageView userPicView;
        private ImageView callView;

        public ViewHolder(@NonNull View view) {
            super(view);
            itemView = view;
            nameView = itemView.findViewById(R.id.name);
            rollView = itemView.findViewById(R.id.rollNo);
            roleView = itemView.findViewById(R.id.tvRole);
            statusView = itemView.findViewById(R.id.status);
            checkView = itemView.findViewById(R.id.check);
            optionView = itemView.findViewById(R.id.ivOption);
            userPicView = itemView.findViewById(R.id.userPic);
            callView = itemView.findViewById(R.id.ivCall);
        }

    }

    /**
     * Builds a fixed-list adapter: attendanceView stays null, so toasts and dialling fall back to
     * the tapped view's context and no selection callbacks are made; with showWithFixedList false
     * it has no source and reports zero rows.
     */
    public TakeAttendanceAdapter(ArrayList userData, boolean showWithFixedList) {
        fixedList = userData;
        useFixedList = showWithFixedList;
    }
}
