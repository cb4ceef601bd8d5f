/*
 * Screen where a teacher marks attendance for one class section on a chosen date, and also for a
 * time slot when the attendance type is 2. Startup asks the server for class sections, and
 * onClassSectionsLoaded builds the views and starts the first student load through the presenter.
 * The presenter reports back through the TeacherAttendanceView callbacks, which redraw from the
 * shared students list and specifications list. Picking a new date, section or time slot clears
 * the list and loads it again. Submitting opens a read-only summary dialog with counts, and
 * confirming it hands the current section to presenter.submitAttendance.
 */
package com.bramebex.activities.taking_attendace;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramebex.R;
import com.bramebex.activities.BaseActivity;
import com.bramebex.adapters.AttendanceAdapter;
import com.bramebex.common.SpecificationInfo;
import com.bramebex.common.TimeSlots;
import com.bramebex.customViews.EduTextView;
import com.bramebex.models.AttendanceStatus;
import com.bramebex.models.Specification;
import com.bramebex.models.Student;
import com.bramebex.networkOperations.ApiRequest;
import com.bramebex.networkOperations.Connectivity;
import com.bramebex.utils.AppCompactUtils;
import com.bramebex.utils.AppToast;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class TakeAttendanceByTeacher extends BaseActivity implements TeacherAttendanceView {

    private Toolbar toolbar;
    private AttendanceAdapter adapter;
    /**
     * Shared list shown by the adapter and returned by getStudents. It is cleared before every
     * reload and edited in place by the edit icon handler.
     */
    private ArrayList<Student> students = new ArrayList<>();
    /**
     * Class sections from the server. selectedIndex points into this list, so loadStudents,
     * setAdapter and confirmSubmit need it to be non-empty.
     */
    private ArrayList<Specification> specifications = new ArrayList<>();
    private BottomSheetDialog bottomSheetDialog;
    /**
     * Position of the current section in specifications. It matches the row position in the filter
     * sheet.
     */
    private int selectedIndex = 0;
    private EduTextView dateText;
    private DatePickerDialog datePickerDialog;
    /**
     * Only assigned when the attendance type is 2, so getTimeSlotId and the slot parts of setGUI
     * depend on that type.
     */
    TimeSlots timeSlots;
    /**
     * Starts as today's date in yyyy-MM-dd form, using an English locale so the digits are ASCII.
     * The date picker replaces it with the same zero-padded format.
     */
    private String date = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(System.currentTimeMillis());
    private EduTextView examText;
    private EduTextView submitButton;
    private ProgressBar progressBar;
    private TakeAttendanceByTeacherPresenter presenter;
    ImageView editIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_attandence);
        setupToolbar();
        progressBar = findViewById(R.id.mLProgressBar);

        presenter = new TakeAttendanceByTeacherPresenter(this);
        // Stays visible until onClassSectionsLoaded hides it.
        progressBar.setVisibility(View.VISIBLE);
        ApiRequest.getLeaveType(mContext, userInfo, 1);
        // The rest of the setup happens in this callback. Until it runs, submitButton, dateText,
        // examText and adapter are still null.
        ApiRequest.getClassSections(mContext, userInfo.getSchoolCode(), 1, (b, o) -> onClassSectionsLoaded(b, o));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.t_attendance_filter, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // The presenter is notified before the activity's own teardown.
        presenter.onDestory();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.filter) {
            showFilterSheet();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public int getAttendanceType() {
        return userInfo.getAttendanceType();
    }

    @Override
    public int getTimeSlotId() {
        // Valid only for attendance type 2, because timeSlots stays null otherwise.
        return timeSlots.getSelectedTimeSlot().id;
    }

    /**
     * Returns true as soon as any student has status NONE, meaning they are open for marking, and
     * false for an empty list. For example, the statuses PRESENT, NONE, ABSENT give true, and
     * refreshView then shows the submit button.
     */
    @Override
    public boolean isAttendanceLocked() {
        if (students.size() > 0) {
            for (Student s : students) {
                if (s.getAttendance_status() == AttendanceStatus.NONE) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    @Override
    public void refreshView() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
        showStatus(isAttendanceLocked() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showStatus(int i) {
        // The divider is shown or hidden together with the submit button.
        submitButton.setVisibility(i);
        findViewById(R.id.ivDivider).setVisibility(i);
    }

    @Override
    public void updateEditState(int visibility, boolean p) {
        // The icon appears only when visibility is exactly 1 and p is true. For example, (1,
        // false) or (0, true) both hide it.
        editIcon.setVisibility(visibility == 1 && p ? View.VISIBLE : View.GONE);
    }

    @Override
    public String getAttendanceDate() {
        return date;
    }

    /**
     * Resets the title to the bare class name, then asks the presenter for the selected section's
     * students. When offline, a toast is shown and the list is left as it is.
     */
    public void loadStudents() {

        updateToolbarTitle();
        if (Connectivity.isConnected(mContext)) {
            presenter.getStudentsList(specifications.get(selectedIndex).getClass_section_id());
        } else
            AppToast.showToastStringResOnUiThread(mContext, R.string.internet);
    }

    @Override
    public ArrayList getStudents() {
        // Returns the live list rather than a copy, so changes made by callers show up here.
        return students;
    }

    @Override
    public void setIsPrevious(int p) {
        // Only the value 1 reveals the date label. Other values leave it in whatever state it was,
        // which is hidden after setGUI.
        if (p == 1) {
            dateText.setText("Current Date: " + date);
            dateText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setAdapter() {
        adapter.notifyDataSetChanged();
        showStatus(isAttendanceLocked() ? View.VISIBLE : View.GONE);
        if (adapter.getItemCount() > 0) {
            toolbar.setTitle(specifications.get(selectedIndex).getClass_name() + ", " + getString(R.string.total) + ": " + adapter.getItemCount());
        }
    }

    /**
     * Runs once, after the sections arrive, and binds the submit button, date label, slot card and
     * list.
     */
    public void setGUI() {
        RecyclerView recycler = findViewById(R.id.recyclerview);

        submitButton = findViewById(R.id.submit);
        dateText = findViewById(R.id.tvDate);
        dateText.setVisibility(View.GONE);
        submitButton.setText(R.string.verify);
        submitButton.setOnClickListener(this::onSubmitClicked);
        dateText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDatePicker();
            }
        });
        CardView examLay = findViewById(R.id.examLay);
        examText = findViewById(R.id.tvExam);
        // For type 2, the slot card shows the current slot with an orange pencil icon and opens
        // the slot chooser when tapped. For any other type, the card is hidden.
        if (getAttendanceType() == 2) {
            examText.setCompoundDrawablesWithIntrinsicBounds(null, null, AppCompactUtils.getTintedDrawable(mContext, R.drawable.icon_pencil, R.color.orange), null);
            examText.setText(timeSlots.getSelectedTimeSlot().slot_time);
            examLay.setOnClickListener(this::onTimeSlotClicked);
        } else {
            examLay.setVisibility(View.GONE);
        }
        recycler.setLayoutManager(new LinearLayoutManager(this));

        // This is the editable adapter. The summary dialog uses the other constructor with the
        // read-only flag.
        adapter = new AttendanceAdapter(this);

        recycler.setItemAnimator(new DefaultItemAnimator());
        recycler.setAdapter(adapter);
    }

    public void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setElevation(sizes.scaleWidth(20));
        findViewById(R.id.rlHeader).setVisibility(View.GONE);
        findViewById(R.id.ivAvatar).setVisibility(View.GONE);
        toolbar.setTitle(R.string.students);
        // The edit icon starts hidden or shown only through updateEditState.
        editIcon = (ImageView) findViewById(R.id.tvEdit);
        setSupportActionBar(toolbar);
        // The action bar is non-null here because setSupportActionBar was just called.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        editIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon hides itself so that editing can only be started once per display.
                v.setVisibility(View.GONE);
                // Move the saved status into the editable selection and reopen every student for marking
                for (Student s : students) {
                    AttendanceStatus attendanceStatus = s.attendance_status;
                    if (attendanceStatus == AttendanceStatus.PRESENT || attendanceStatus == AttendanceStatus.NONE) {
                        // PRESENT and NONE map to selection 1, ABSENT to 2, NOT_MARKED to 3, and
                        // every other status to 4. The count methods read these same codes.
                        s.selection = 1;
                    } else if (attendanceStatus == AttendanceStatus.ABSENT) {
                        s.selection = 2;
                    } else if (attendanceStatus == AttendanceStatus.NOT_MARKED) {
                        s.selection = 3;
                    } else {
                        s.selection = 4;
                    }
                    // Setting every student to NONE is what makes isAttendanceLocked report true
                    // and lets the count methods fall back to selection.
                    s.attendance_status = AttendanceStatus.NONE;
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    public void updateToolbarTitle() {

        // Shows the name only. setAdapter appends the total once rows arrive.
        toolbar.setTitle("" + specifications.get(selectedIndex).getClass_name());
    }

    public void showSummaryDialog() {
        // Blocked so that a second tap can't stack dialogs. onSummaryDismissed re-enables it.
        submitButton.setClickable(false);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
        LayoutInflater inflater = getLayoutInflater();
        LayoutInflater inflaterRe = LayoutInflater.from(mContext);
        // The activity's own layout is reused as the dialog body, with the slot card hidden and
        // the divider and submit button shown.
        View dialogView = inflaterRe.inflate(R.layout.activity_teacher_attandence, null);
        CardView examLay = dialogView.findViewById(R.id.examLay);
        examLay.setVisibility(View.GONE);
        View houseToDoList = dialogView.findViewById(R.id.ivDivider);
        houseToDoList.setVisibility(View.VISIBLE);

        RecyclerView recyclerView = dialogView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The summary lists students in the order from getSortedStudents, using the read-only
        // adapter.
        recyclerView.setAdapter(new AttendanceAdapter(getSortedStudents(), true));
        EduTextView buttonSubmitDialog = dialogView.findViewById(R.id.submit);
        buttonSubmitDialog.setVisibility(View.VISIBLE);
        Toolbar tb = dialogView.findViewById(R.id.toolbar);
        tb.setElevation(5);
        // The title reads like P-20, A-3, L-1, NM-2, built from the four count methods.
        tb.setTitle("P-" + countPresent() + ", A-" + countAbsent() + ", L-" + countLeave() + ", NM-" + countNotMarked());
        dialogBuilder.setView(dialogView);
        AlertDialog alertDialogAndroid = dialogBuilder.create();
        // The window feature has to be requested before show.
        alertDialogAndroid.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialogAndroid.show();
        // This listener is attached after show, but it still fires on any later dismissal,
        // including the one in confirmSubmit.
        alertDialogAndroid.setOnDismissListener(this::onSummaryDismissed);
        tb.setNavigationOnClickListener(v -> dismissDialog(alertDialogAndroid, v));
        buttonSubmitDialog.setOnClickListener(v -> confirmSubmit(alertDialogAndroid, v));
    }

    /**
     * A student counts here if their saved status is NOT_MARKED, or if their status is NONE and
     * their selection is 3. For example, the pairs [NOT_MARKED], [NONE, 3] and [NONE, 1] give 2.
     */
    public int countNotMarked() {
        int m = 0;
        for (int f = 0; f < students.size(); f++) {
            if (students.get(f).attendance_status == AttendanceStatus.NOT_MARKED || (students.get(f).attendance_status == AttendanceStatus.NONE && students.get(f).selection == 3)) {
                m++;
            }
        }
        return m;
    }

    public int countAbsent() {
        int m = 0;
        for (int f = 0; f < students.size(); f++) {
            // Counts saved ABSENT, or NONE with selection 2.
            if (students.get(f).getAttendance_status() == AttendanceStatus.ABSENT || (students.get(f).attendance_status == AttendanceStatus.NONE && students.get(f).selection == 2)) {
                m++;
            }
        }
        return m;
    }

    public int countLeave() {
        int m = 0;
        for (int f = 0; f < students.size(); f++) {
            // Counts saved LEAVE, or NONE with selection 4, which is where the edit handler maps
            // every other status.
            if (students.get(f).getAttendance_status() == AttendanceStatus.LEAVE || (students.get(f).attendance_status == AttendanceStatus.NONE && students.get(f).selection == 4)) {
                m++;
            }
        }
        return m;
    }

    public int countPresent() {
        int m = 0;
        for (int f = 0; f < students.size(); f++) {
            // Counts saved PRESENT or selection 1. Unlike the other counts, the selection test
            // here does not also require status NONE.
            if (students.get(f).getAttendance_status() == AttendanceStatus.PRESENT || students.get(f).selection == 1) {
                m++;
            }
        }
        return m;
    }

    /**
     * On success, o is the response string parsed by SpecificationInfo. On failure, o is a message
     * that is shown before leaving the screen.
     */
    private void onClassSectionsLoaded(boolean b, Object o) {
        try {
            progressBar.setVisibility(View.GONE);
            if (b) {
                SpecificationInfo obj = SpecificationInfo.getInstance((String) o);
                specifications.addAll(obj.getSpecifications());
                if (getAttendanceType() == 2) {
                    timeSlots = TimeSlots.getInstance(userInfo.getTimeSlots());
                    // The first slot is preselected. If there are no slots, the screen closes
                    // before any views are bound.
                    timeSlots.setSelectedIndex(0);
                    if (timeSlots.getTimeSlots().size() < 1) {
                        AppToast.showToastStringResOnUiThread(mContext, R.string.time_slot_not_found);
                        onBackPressed();
                        return;
                    }
                }
                setGUI();
                // With no sections, the views exist but no student load is started.
                if (specifications.isEmpty()) return;
                loadStudents();
            } else {
                AppToast.showToastTextOnUiThread(mContext, (String) o);
                onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showDatePicker() {
        // An already open picker is closed so that only one is ever on screen.
        if (datePickerDialog != null && datePickerDialog.isShowing()) {
            datePickerDialog.dismiss();
        }
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(System.currentTimeMillis());
        int year = calendar.get(Calendar.YEAR);
        datePickerDialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int y, int monthOfYear, int d) {
                // The picker's month is zero-based, so 1 is added and single digits are padded.
                // For example, monthOfYear 2 and d 7 give "03" and "07".
                String m = monthOfYear + 1 > 9 ? monthOfYear + 1 + "" : "0" + (monthOfYear + 1);
                String day = d > 9 ? "" + d : "0" + d;
                String d1 = y + "-" + m + "-" + day;
                // Choosing the date that is already set does nothing, so no reload happens.
                if (!date.equalsIgnoreCase(d1)) {
                    date = d1;
                    dateText.setText("Current Date: " + date);
                    students.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    loadStudents();
                }
            }
        }, year, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
        // Allow dates from January 1st of the previous year up to today
        calendar.set(year - 1, 0, 1);
        datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
    }

    public void showFilterSheet() {
        // Returns early if the sheet is already open, so it is never opened twice.
        if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) return;
        View view = getLayoutInflater().inflate(R.layout.bottomsheet_listview_layout, null);
        ListView bottomList = view.findViewById(R.id.mBottomList);
        // The rows are the Specification objects themselves, so the row text comes from their
        // toString. Each row position equals its index in specifications.
        ArrayAdapter ad = new ArrayAdapter(mContext, R.layout.bottomsheet_list_row, specifications);
        bottomList.setAdapter(ad);

        EduTextView cancel = view.findViewById(R.id.cancel);
        cancel.setOnClickListener(this::dismissBottomSheet);
        bottomList.setOnItemClickListener((parent, arg1, position, arg3) -> onSectionItemSelected(parent, arg1, position, arg3));
        bottomSheetDialog = new BottomSheetDialog(mContext);
        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.show();
    }

    // Students not selected as present first, followed by those selected as present
    public ArrayList getSortedStudents() {
        // Each group keeps its original relative order.
        ArrayList<Student> aS = new ArrayList<>();
        ArrayList<Student> pS = new ArrayList<>();
        for (int y = 0; y < students.size(); y++) {
            if (students.get(y).selection != 1) {
                aS.add(students.get(y));
            } else pS.add(students.get(y));
        }
        aS.addAll(pS);
        return aS;
    }

    private void onTimeSlotClicked(View v) {
        selectTimeSlot(v);
    }

    private void onSubmitClicked(View view) {
        showSummaryDialog();
    }

    /**
     * Runs on every dismissal of the slot chooser and re-enables the card that selectTimeSlot
     * disabled.
     */
    private static void restoreClickable(View v, DialogInterface dialog) {
        v.setClickable(true);
    }

    private void onTimeSlotChosen(DialogInterface di, int index) {
        // Unlike the date and section paths, re-choosing the current slot still clears the list
        // and reloads it.
        di.dismiss();
        timeSlots.setSelectedIndex(index);
        examText.setText(timeSlots.getSelectedTimeSlot().slot_time);
        students.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        loadStudents();
    }

    public void selectTimeSlot(View v) {
        // The card is disabled so that another tap can't open a second chooser while this one is
        // up.
        v.setClickable(false);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.select_time_slot);
        int size = timeSlots.getTimeSlotCount();
        CharSequence[] items = new CharSequence[size];
        for (int i = 0; i < size; i++) {
            items[i] = timeSlots.getTimeSlot(i).slot_time;
        }
        // The checked row is the current slot, and tapping any row goes to onTimeSlotChosen.
        builder.setSingleChoiceItems(items, timeSlots.getSelectedIndex(), this::onTimeSlotChosen);
        builder.setOnDismissListener(dialog -> restoreClickable(v, dialog));
        // Outside taps and back presses don't close the dialog. Only a choice or the cancel button
        // does.
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.cancel, null);
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void dismissBottomSheet(View v) {
        if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
            bottomSheetDialog.dismiss();
        }
    }

    private void onSectionItemSelected(AdapterView<?> parent, View arg1, int position, long arg3) {

        if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
            bottomSheetDialog.dismiss();
        }

        // Tapping the section that is already selected just closes the sheet.
        if (selectedIndex != position) {
            students.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            selectedIndex = position;
            loadStudents();
        }

    }

    private void onSummaryDismissed(DialogInterface dialog) {
        // Re-enables the submit button that showSummaryDialog disabled, then redraws the main
        // list.
        submitButton.setClickable(true);
        adapter.notifyDataSetChanged();
    }

    private static void dismissDialog(AlertDialog alertDialogAndroid, View v) {
        if (alertDialogAndroid != null && alertDialogAndroid.isShowing()) {
            alertDialogAndroid.dismiss();
        }
    }

    private void confirmSubmit(AlertDialog alertDialogAndroid, View v) {
        adapter.notifyDataSetChanged();
        // When offline, the dialog stays open and a toast is shown. When online, the dialog is
        // dismissed first, which also triggers onSummaryDismissed, and then the current section is
        // submitted.
        if (Connectivity.isConnected(mContext)) {
            if (alertDialogAndroid != null && alertDialogAndroid.isShowing()) {
                alertDialogAndroid.dismiss();
            }
            presenter.submitAttendance(specifications.get(selectedIndex).getClass_section_id());
        } else
            AppToast.showToastStringResOnUiThread(mContext, R.string.internet);
    }

    @Override
    public TakeAttendanceByTeacher getActivity() {
        return this;
    }
}
