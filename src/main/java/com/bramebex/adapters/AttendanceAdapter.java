/*
 * Binds students to attendance rows in a RecyclerView, taking them either from a list given at
 * construction or, on every call, from the TeacherAttendanceView. A row whose attendance status is
 * ABSENT, PRESENT, LEAVE, HALF_LEAVE, PREPARATORY_LEAVE or NOT_MARKED shows a colored status
 * label. Any other status, including NONE, shows a selection icon and a leave menu instead. Row
 * taps and leave-menu picks change the Student's selection and leave_type in place and then redraw
 * that row. In view-backed mode the view is then told to show or hide its status, depending on
 * whether attendance is locked.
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
import com.bramebex.activities.taking_attendace.TeacherAttendanceView;
import com.bramebex.common.EduApplication;
import com.bramebex.customViews.EduTextView;
import com.bramebex.models.AttendanceStatus;
import com.bramebex.models.KeyValue;
import com.bramebex.models.Student;
import com.bramebex.utils.AppLog;
import com.bramebex.utils.AppToast;
import com.bramebex.utils.ImageUtils;
import com.bramebex.utils.StringUtils;
import com.bramebex.utils.UiUtils;

import java.util.ArrayList;

public class AttendanceAdapter extends RecyclerView.Adapter<AttendanceAdapter.ViewHolder> {

    /**
     * Set only by the view-backed constructor; when it is null, getItemCount returns 0 and the
     * click handlers fall back to the clicked view's own context.
     */
    TeacherAttendanceView attendanceView;
    /**
     * Raw list of Student objects, read only when useStaticList is true; the view-backed
     * constructor leaves it null.
     */
    private ArrayList students;
    /**
     * Picks the data source for counting and binding, and also skips the showStatus callbacks in
     * static mode, where attendanceView is null.
     */
    private boolean useStaticList;

    public AttendanceAdapter(TeacherAttendanceView attendanceView) {
        this.attendanceView = attendanceView;
        this.useStaticList = false;
    }

    /**
     * Runs after the delay posted in showLeaveMenu, ending the short window in which repeated taps
     * are ignored.
     */
    private static void makeClickable(View view) {
        view.setClickable(true);
    }

    /**
     * Applies only while the status is still NONE; it sets selection 4 and maps the picked menu
     * title back to a leave key through TakeAttendanceAdapter.getLeaveTypeKey. It returns true in
     * every case, so the menu treats the click as handled.
     */
    private boolean onLeaveTypeSelected(Student student, ViewHolder viewHolder, MenuItem item) {
        if (student.getAttendance_status() == AttendanceStatus.NONE) {
            student.selection = 4;
            student.leave_type = TakeAttendanceAdapter.getLeaveTypeKey(item.getTitle().toString());
            AppLog.log("leave_type=" + student.leave_type);
            // Rebinding the row swaps the check icon to the leave drawable, because selection is
            // now 4.
            notifyItemChanged(viewHolder.getAbsoluteAdapterPosition());
            if (!useStaticList) {
                if (attendanceView.isAttendanceLocked()) {
                    attendanceView.showStatus(View.VISIBLE);
                } else {
                    attendanceView.showStatus(View.GONE);
                }
            }
        }
        return true;
    }

    private void showLeaveMenu(Student student, ViewHolder viewHolder, View v) {
        // Disabling the anchor for 200 ms keeps a double tap from opening two menus.
        v.setClickable(false);
        v.postDelayed(() -> makeClickable(v), 200);
        PopupMenu menu = new PopupMenu(v.getContext(), v);

        // Each title in the menu is the value of a KeyValue in the application-wide pendingItems
        // list; onLeaveTypeSelected turns that title back into a key.
        for (KeyValue obj : (ArrayList<KeyValue>) EduApplication.getInstance().pendingItems) {
            menu.getMenu().add(obj.value);
        }

        menu.setOnMenuItemClickListener(item -> onLeaveTypeSelected(student, viewHolder, item));
        menu.show();
    }

    /**
     * While the status is NONE, a row tap clears leave_type to -1 and cycles selection 1 to 2 to 3
     * and back to 1. Any other value, such as 0 or the leave value 4, goes to 1; for example, a
     * student on leave (4) becomes 1 after one tap. For a finalized status, the tap only shows the
     * leave name as a toast, and only when a leave type is recorded.
     */
    private void onStatusClick(Student student, ViewHolder viewHolder, View v) {
        if (student.getAttendance_status() == AttendanceStatus.NONE) {
            student.leave_type = -1;
            if (student.selection == 1) {
                student.selection = 2;
            } else if (student.selection == 2) {
                student.selection = 3;
            } else {
                student.selection = 1;
            }

            notifyItemChanged(viewHolder.getAbsoluteAdapterPosition());
            if (!useStaticList) {
                if (attendanceView.isAttendanceLocked()) {
                    attendanceView.showStatus(View.VISIBLE);
                } else {
                    attendanceView.showStatus(View.GONE);
                }
            }

        } else {
            // A leave_type of -1 means no leave type, and it is the value set by the NONE branch
            // above.
            if (student.leave_type > -1) {
                if (student.attendance_status == AttendanceStatus.LEAVE ||
                        student.attendance_status == AttendanceStatus.PREPARATORY_LEAVE ||
                        student.attendance_status == AttendanceStatus.HALF_LEAVE) {
                    AppToast.showToastTextOnUiThread(attendanceView != null ? attendanceView.getActivity() : v.getContext(), TakeAttendanceAdapter.getLeaveTypeName(student.leave_type));
                }
            }
        }
    }

    /**
     * Tapping the check icon on a leave selection shows the leave name; any other selection is
     * forwarded as a row click, so it cycles the selection the same way.
     */
    private void onOptionClick(Student student, ViewHolder viewHolder, View v) {
        if (student.selection == 4) {
            AppToast.showToastTextOnUiThread(attendanceView != null ? attendanceView.getActivity() : v.getContext(), TakeAttendanceAdapter.getLeaveTypeName(student.leave_type));
        } else {
            viewHolder.rootView.performClick();
        }
    }

    /**
     * The button is dimmed and disabled before dialing, and the call is placed only for a
     * non-empty number that is not the literal text "null".
     */
    private void onCallClick(Student student, View v) {
        UiUtils.dimAndDisable(v);
        if (!TextUtils.isEmpty(student.mobile_no) && !student.mobile_no.equalsIgnoreCase("null")) {
            UiUtils.dialPhone(attendanceView != null ? attendanceView.getActivity() : v.getContext(), student.mobile_no);
        }
    }

    /**
     * In view-backed mode the size is read from the view's current list on every call, so the
     * count follows whatever list the view holds.
     */
    @Override
    public int getItemCount() {

        if (useStaticList) {
            return students.size();
        } else {
            if (attendanceView == null) {
                return 0;
            }
            return attendanceView.getStudents().size();
        }

    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Binding is skipped in view-backed mode when there is no view, which matches the count of
        // 0 from getItemCount.
        if (!useStaticList) {
            if (attendanceView == null)
                return;
        }

        Student student;
        if (useStaticList)
            student = (Student) students.get(position);
        else
            student = (Student) attendanceView.getStudents().get(position);

        // The same test as onCallClick, so the call icon is shown only when a tap on it can
        // actually dial.
        if (TextUtils.isEmpty(student.mobile_no) || student.mobile_no.equalsIgnoreCase("null")) {
            ViewHolder.getCallView(holder).setVisibility(View.GONE);
        } else {
            ViewHolder.getCallView(holder).setVisibility(View.VISIBLE);
        }

        // The parent's name is appended only when it is longer than one character both raw and
        // trimmed and is not "null". The gender-based title between them is drawn in a grey color.
        if (student.getFather_name().length() > 1 && !student.getFather_name().equalsIgnoreCase("null") && student.getFather_name().trim().length() > 1) {
            SpannableStringBuilder builder = new SpannableStringBuilder(student.getName());
            SpannableString str1 = new SpannableString(" " + StringUtils.getParentTitle(student.getGender()) + " ");
            str1.setSpan(new ForegroundColorSpan(Color.parseColor("#64667C")), 0, str1.length(), 0);
            builder.append(str1);
            builder.append(student.getFather_name());
            holder.nameView.setText(builder);
        } else {
            holder.nameView.setText(student.getName());
        }

        // Builds text such as "Roll No. 12, Reg No. 7"; the comma is added only when both parts
        // exist, and a missing or "null" value drops its part.
        StringBuilder sbInfo = new StringBuilder();
        if (!TextUtils.isEmpty(student.getRoll_no()) && !student.getRoll_no().equalsIgnoreCase("null")) {
            sbInfo.append("Roll No. " + student.getRoll_no());
        }

        if (!TextUtils.isEmpty(student.reg_no) && !student.reg_no.equalsIgnoreCase("null")) {
            if (sbInfo.length() > 0) {
                sbInfo.append(", ");
            }
            sbInfo.append("Reg No. " + student.reg_no);
        }

        holder.rollNoView.setText(sbInfo);
        ImageUtils.loadProfileImage(ViewHolder.getAvatarView(holder), student.getAvatar());

        // statusColor stays 0 when statusVisible is false, and it is used only when statusVisible
        // is true.
        boolean statusVisible = false;
        int statusColor = 0;

        if (student.getAttendance_status() == AttendanceStatus.ABSENT) {
            statusVisible = true;
            statusColor = ContextCompat.getColor(holder.checkView.getContext(), R.color.absent);
        } else if (student.getAttendance_status() == AttendanceStatus.PRESENT) {
            statusVisible = true;
            statusColor = ContextCompat.getColor(holder.checkView.getContext(), R.color.present);
        } else if (student.getAttendance_status() == AttendanceStatus.LEAVE) {
            statusVisible = true;
            statusColor = ContextCompat.getColor(holder.checkView.getContext(), R.color.leave);
        } else if (student.getAttendance_status() == AttendanceStatus.HALF_LEAVE) {
            statusVisible = true;
            statusColor = ContextCompat.getColor(holder.checkView.getContext(), R.color.half_leave);
        } else if (student.getAttendance_status() == AttendanceStatus.PREPARATORY_LEAVE) {
            statusVisible = true;
            statusColor = ContextCompat.getColor(holder.checkView.getContext(), R.color.preparatory_leave);
        } else if (student.getAttendance_status() == AttendanceStatus.NOT_MARKED) {
            statusVisible = true;
            statusColor = ContextCompat.getColor(holder.checkView.getContext(), R.color.light_blue);
        }


        // For a finalized status the check icon becomes INVISIBLE, so it keeps its space, and the
        // option button is hidden, which means no leave menu can be opened.
        if (statusVisible) {
            holder.checkView.setVisibility(View.INVISIBLE);
            holder.statusView.setVisibility(View.VISIBLE);
            holder.optionView.setVisibility(View.GONE);
            holder.statusView.setText(student.getAttendance_status().toString());
            holder.statusView.setBackgroundColor(statusColor);
        } else {
            holder.statusView.setVisibility(View.GONE);
            holder.checkView.setVisibility(View.VISIBLE);
            holder.optionView.setVisibility(View.VISIBLE);

            // Selection 3, 0 and any other unlisted value all show the not-marked icon.
            if (student.selection == 1) {
                holder.checkView.setImageResource(R.drawable.drawable_present);
            } else if (student.selection == 2) {
                holder.checkView.setImageResource(R.drawable.drawable_absent);
            } else if (student.selection == 4) {
                holder.checkView.setImageResource(R.drawable.drawable_leave);
            } else {
                holder.checkView.setImageResource(R.drawable.drawable_not_mark);
            }
        }

        // Listeners are reassigned on every bind, so a recycled holder acts on the student now
        // bound to it and not on an earlier one.
        holder.optionView.setOnClickListener(v -> showLeaveMenu(student, holder, v));
        holder.rootView.setOnClickListener(v -> onStatusClick(student, holder, v));
        holder.checkView.setOnClickListener(v -> onOptionClick(student, holder, v));
        ViewHolder.getCallView(holder).setOnClickListener(v -> onCallClick(student, v));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mattadence_row, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Static-list mode: attendanceView stays null, so no status callbacks run and toasts and
     * dialing use the clicked view's context.
     */
    public AttendanceAdapter(ArrayList students, boolean useStaticList) {
        this.students = students;
        this.useStaticList = useStaticList;
    }

    /**
     * Looks up the row's views once per inflated row; callView and avatarView are reached through
     * the static getters.
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder {

        EduTextView nameView, rollNoView, statusView;
        ImageView checkView, optionView;
        protected View rootView;
        private final ImageView avatarView;
        private ImageView callView;

        public ViewHolder(View itemView) {
            super(itemView);

            this.rootView = itemView;
            nameView = (EduTextView) itemView.findViewById(R.id.name);
            rollNoView = (EduTextView) itemView.findViewById(R.id.rollNo);
            statusView = (EduTextView) itemView.findViewById(R.id.status);
            checkView = (ImageView) itemView.findViewById(R.id.check);
            optionView = (ImageView) itemView.findViewById(R.id.ivOption);
            avatarView = (ImageView) itemView.findViewById(R.id.userPic);
            callView = (ImageView) itemView.findViewById(R.id.ivCall);

        }

        static ImageView getCallView(ViewHolder holder) {
            return holder.callView;
        }

        static ImageView getAvatarView(ViewHolder holder) {
            return holder.avatarView;
        }

    }
}
