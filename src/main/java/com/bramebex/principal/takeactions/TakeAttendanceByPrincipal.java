/*
 * Runs a screen where a principal takes student or staff attendance for one class section on one
 * date, acting as the view for TakeAttendancePresenter. onCreate requests the class sections. When
 * they arrive, setGUI builds the list, the section named in the intent is selected, and loadUsers
 * asks the presenter for that section's users. The presenter reaches the shared users list through
 * getUsers and reports back through setAdapter, refreshList and updateSubmitState. Changing the
 * section in the filter sheet or the date in the picker clears the users and loads them again.
 * Submitting goes through a verify dialog that shows sorted users and per-status counts before
 * calling the presenter.
 */
package com.bramebex.principal.takeactions;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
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
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramebex.R;
import com.bramebex.activities.BaseActivity;
import com.bramebex.adapters.TakeAttendanceAdapter;
import com.bramebex.common.SpecificationInfo;
import com.bramebex.customViews.EduTextView;
import com.bramebex.models.AttendanceStatus;
import com.bramebex.models.Specification;
import com.bramebex.models.User;
import com.bramebex.networkOperations.ApiRequest;
import com.bramebex.networkOperations.Connectivity;
import com.bramebex.principal.impli.TakeAttendancePresenter;
import com.bramebex.principal.impli.TakeAttendanceView;
import com.bramebex.utils.AppToast;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class TakeAttendanceByPrincipal extends BaseActivity implements TakeAttendanceView {
    private TakeAttendanceAdapter adapter;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private Toolbar toolbar;
    /**
     * Returned as this same instance by getUsers, so it is also read and filled outside this
     * class. Here it is only cleared, never replaced. Holds User objects.
     */
    private final ArrayList users = new ArrayList<>();
    /**
     * Holds the Specification objects parsed once in onClassSectionsLoaded. selectedIndex points
     * into it, so loadUsers, updateTitle and setAdapter need it to be non-empty.
     */
    private final ArrayList classSections = new ArrayList<>();
    private int selectedIndex = 0;
    private BottomSheetDialog filterDialog;
    private EduTextView submitButton;
    private EduTextView dateText;
    private DatePickerDialog datePickerDialog;
    /**
     * Read from the intent with a default of 6. The value 6 selects the student title, filter menu
     * and submit path, and 4 enables scrolling to the intent's user_id.
     */
    private int type = 0;
    /**
     * Set when the verify dialog's submit goes through, so onBackPressed can report RESULT_OK to
     * the caller.
     */
    private boolean submitted = false;
    private ImageView editIcon;
    /**
     * Starts as today in yyyy-MM-dd form. The date picker writes the same zero-padded form, so
     * equalsIgnoreCase comparisons between the two line up.
     */
    private String currentDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(System.currentTimeMillis());
    private TakeAttendancePresenter presenter;

    @Override
    public TakeAttendanceByPrincipal getActivity() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_attandence);
        // type 6 takes student attendance, any other type staff attendance
        type = getIntent().getIntExtra("type", 6);
        // setupToolbar picks its title from type, so type must be read first.
        setupToolbar();
        presenter = new TakeAttendancePresenter(this);
        progressBar = (ProgressBar) findViewById(R.id.mLProgressBar);
        progressBar.setVisibility(View.VISIBLE);
        // Leave types are requested with 1 for student attendance and 2 for staff, following the
        // same type check used elsewhere.
        ApiRequest.getLeaveType(mContext, userInfo, type == 6 ? 1 : 2);
        // The sections arrive asynchronously. The progress bar shown above stays visible until
        // onClassSectionsLoaded hides it.
        ApiRequest.getClassSections(mContext, userInfo.getSchoolCode(), 1, (status, response) -> {
            onClassSectionsLoaded(status, response);
        });
    }

    /**
     * Matches the intent's class_section_id against each section's class id as text, ignoring
     * case, and stops at the first match. If the extra is missing or matches nothing,
     * selectedIndex keeps its current value, which is 0 on first load.
     */
    private void selectInitialClass() {
        String classId = getIntent().getStringExtra("class_section_id");
        if (!TextUtils.isEmpty(classId)) {
            for (int i = 0; i < classSections.size(); i++) {
                if (classId.equalsIgnoreCase("" + ((Specification) classSections.get(i)).getClass_id())) {
                    selectedIndex = i;
                    break;
                }
            }
        }
    }

    /**
     * On failure the response is shown as a message and the screen closes. On success the UI is
     * built even for an empty list. The early return keeps selectedIndex from being used on an
     * empty list. Any exception, such as a non-String response, is only printed.
     */
    private void onClassSectionsLoaded(boolean status, Object response) {
        try {
            progressBar.setVisibility(View.GONE);
            if (status) {
                classSections.addAll(SpecificationInfo.getInstance((String) response).getSpecifications());
                setGUI();
                if (classSections.isEmpty()) {
                    return;
                }
                selectInitialClass();
                loadUsers();
            } else {
                AppToast.showToastTextOnUiThread(mContext, (String) response);
                onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onSelectionChanged(int visibility) {
        submitButton.setVisibility(visibility);
        findViewById(R.id.ivDivider).setVisibility(visibility);
    }

    @Override
    public void refreshList() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Submit is visible only while some user still has status NONE; see isSubmitEnabled.
        onSelectionChanged(isSubmitEnabled() ? View.VISIBLE : View.GONE);
    }

    /**
     * The title is set before the request. When offline, only a toast is shown and the list stays
     * as the caller left it, which is empty after a section or date change.
     */
    public void loadUsers() {
        updateTitle();
        if (Connectivity.isConnected(mContext)) {
            presenter.getUsersList(((Specification) classSections.get(selectedIndex)).class_id, type);
        } else {
            AppToast.showToastStringResOnUiThread(mContext, R.string.internet);
        }
    }

    @Override
    public ArrayList getUsers() {
        return users;
    }

    @Override
    public void setAdapter() {
        // The adapter is created in setGUI, so this only refreshes it. Without that, a call before
        // setGUI would fail.
        adapter.notifyDataSetChanged();
        onSelectionChanged(isSubmitEnabled() ? View.VISIBLE : View.GONE);
        // Posting the scroll defers it until the RecyclerView has laid out the new items.
        if (type == 4 && !TextUtils.isEmpty(getIntent().getStringExtra("user_id"))) {
            recyclerView.post(() -> scrollToUser());
        }
        // This title, which includes the count, replaces the one set by updateTitle. With no
        // items, the earlier title stays.
        if (adapter.getItemCount() > 0)
            toolbar.setTitle(((Specification) classSections.get(selectedIndex)).getClass_name() + ", " + getString(R.string.total) + ": " + adapter.getItemCount());
    }

    /**
     * Scrolls to the first user whose id, as text, matches user_id ignoring case. If nothing
     * matches, the list does not move.
     */
    private void scrollToUser() {
        for (int i = 0; i < users.size(); i++) {
            if (getIntent().getStringExtra("user_id").equalsIgnoreCase("" + ((User) users.get(i)).id)) {
                recyclerView.smoothScrollToPosition(i);
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (submitted) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    @Override
    public String getAttendanceDate() {
        return currentDate;
    }

    /**
     * The date row stays hidden until setIsPreviousEdit reports 1. The submit button is labelled
     * verify because it opens the verify dialog instead of submitting directly.
     */
    public void setGUI() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        progressBar = (ProgressBar) findViewById(R.id.mLProgressBar);
        dateText = (EduTextView) findViewById(R.id.tvDate);
        dateText.setVisibility(View.GONE);
        submitButton = (EduTextView) findViewById(R.id.submit);
        submitButton.setText(R.string.verify);
        submitButton.setOnClickListener(v -> onSubmitClick(v));
        dateText.setOnClickListener(v -> onDateClick(v));
        findViewById(R.id.examLay).setVisibility(View.GONE);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        adapter = new TakeAttendanceAdapter(this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    private void onSubmitClick(View v) {
        showVerifyDialog();
    }

    private void onDateClick(View v) {
        showDatePicker();
    }

    /**
     * Any picker already showing is dismissed first. The picker always opens on today, not on
     * currentDate.
     */
    public void showDatePicker() {
        if (datePickerDialog != null && datePickerDialog.isShowing()) {
            datePickerDialog.dismiss();
        }
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(System.currentTimeMillis());
        int year = (calendar.get(Calendar.YEAR));
        datePickerDialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // The picker's month is 0-based, so month 0 becomes 1 and is padded to "01". Days
                // below 10 are padded the same way.
                month += 1;
                String monthText = "";
                if (month > 9) {
                    monthText = month + "";
                } else {
                    monthText = "0" + month;
                }
                String dayText = "";
                if (dayOfMonth > 9) {
                    dayText = dayOfMonth + "";
                } else {
                    dayText = "0" + dayOfMonth;
                }
                // This local shadows the field. The outer instance is named explicitly below.
                String currentDate = year + "-" + monthText + "-" + dayText;
                // Only a different date clears the list and reloads. Picking the same date does
                // nothing.
                if (!TakeAttendanceByPrincipal.this.currentDate.equalsIgnoreCase(currentDate)) {
                    TakeAttendanceByPrincipal.this.currentDate = currentDate;
                    dateText.setText("Current Date: " + TakeAttendanceByPrincipal.this.currentDate);
                    users.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    loadUsers();
                }
            }
        }, year, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
        // allow dates from the start of the previous year up to today
        calendar.set(year - 1, 0, 1);
        // The calendar keeps the current time of day after set(), so the earliest allowed moment
        // is that time on the first day of the previous year.
        datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
    }

    public void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Header and avatar views from the shared layout are hidden on this screen.
        toolbar.setElevation(sizes.scaleWidth(20));
        findViewById(R.id.rlHeader).setVisibility(View.GONE);
        findViewById(R.id.ivAvatar).setVisibility(View.GONE);
        toolbar.setTitle(type == 6 ? R.string.take_student_attendance : R.string.take_staff_attendance);
        editIcon = (ImageView) findViewById(R.id.tvEdit);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onNavigationClick(v));
        editIcon.setOnClickListener(v -> onEditClick(v));
    }

    private void onNavigationClick(View view) {
        onBackPressed();
    }

    /**
     * The edit icon is hidden, and each user's stored status is turned into a selection: 1 present
     * (also for NONE), 2 absent, 3 not marked, 4 for anything else. Every status is then reset to
     * NONE. This makes the rows editable and makes isSubmitEnabled return true.
     */
    private void onEditClick(View v) {
        v.setVisibility(View.GONE);
        // selection: 1 present, 2 absent, 3 not marked, 4 leave
        for (User user : (ArrayList<User>) users) {
            if (user.attendance_status == AttendanceStatus.PRESENT || user.attendance_status == AttendanceStatus.NONE) {
                user.selection = 1;
            } else if (user.attendance_status == AttendanceStatus.ABSENT) {
                user.selection = 2;
            } else if (user.attendance_status == AttendanceStatus.NOT_MARKED) {
                user.selection = 3;
            } else {
                user.selection = 4;
            }
            user.attendance_status = AttendanceStatus.NONE;
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateSubmitState(int isPreviousEdited, boolean isChangeExists) {
        // The edit icon appears only when the presenter reports a previously edited record (1)
        // that also has changes.
        editIcon.setVisibility(isPreviousEdited == 1 && isChangeExists ? View.VISIBLE : View.GONE);
    }

    public void updateTitle() {
        // Staff attendance keeps the title set in setupToolbar.
        if (type != 6) {
            return;
        }
        toolbar.setTitle("" + ((Specification) classSections.get(selectedIndex)).getClass_name());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The filter item exists only for student attendance, because onCreateOptionsMenu inflates
        // it only when type is 6.
        if ((item.getItemId() == R.id.filter)) {
            showFilterDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void showFilterDialog() {
        // Repeated taps while the sheet is open are ignored, so only one sheet exists at a time.
        if (filterDialog != null && filterDialog.isShowing()) {
            return;
        }
        View view = getLayoutInflater().inflate(R.layout.bottomsheet_listview_layout, null);
        ListView listView = (ListView) view.findViewById(R.id.mBottomList);
        // ArrayAdapter shows each Specification through its toString.
        listView.setAdapter(new ArrayAdapter(mContext, R.layout.bottomsheet_list_row, classSections));
        EduTextView cancel = (EduTextView) view.findViewById(R.id.cancel);
        cancel.setOnClickListener(v -> onFilterCancelClick(v));
        listView.setOnItemClickListener((parent, itemView, position, id) -> onFilterItemClick(parent, itemView, position, id));
        filterDialog = new BottomSheetDialog(mContext);
        filterDialog.setContentView(view);
        filterDialog.show();
    }

    private void onFilterCancelClick(View view) {
        if (filterDialog != null && filterDialog.isShowing()) {
            filterDialog.dismiss();
        }
    }

    /**
     * Picking the section already selected only closes the sheet. A different section clears the
     * users, refreshes the empty list, and then loads the new section.
     */
    private void onFilterItemClick(AdapterView parent, View itemView, int position, long id) {
        if (filterDialog != null && filterDialog.isShowing()) {
            filterDialog.dismiss();
        }
        if (selectedIndex != position) {
            users.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            selectedIndex = position;
            loadUsers();
        }
    }

    @Override
    protected void onDestroy() {
        // The presenter is told about destruction before the activity finishes tearing down.
        presenter.onDestory();
        super.onDestroy();
    }

    @Override
    public void setIsPreviousEdit(int isPreviousEdited) {
        // Any value other than 1 leaves the date row as it is.
        if (isPreviousEdited == 1) {
            dateText.setText("Current Date: " + currentDate);
            dateText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (type == 6) {
            getMenuInflater().inflate(R.menu.t_attendance_filter, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean isSubmitEnabled() {
        // Returns true if at least one user has status NONE. An empty list gives false, which
        // hides submit.
        for (User user : (ArrayList<User>) users) {
            if (user.attendance_status == AttendanceStatus.NONE) {
                return true;
            }
        }
        return false;
    }

    // users not marked present first, followed by the present ones
    public ArrayList getSortedUsers() {
        ArrayList<User> users = new ArrayList<>();
        ArrayList<User> temp = new ArrayList<>();
        for (int i = 0; i < this.users.size(); i++) {
            if (((User) this.users.get(i)).selection != 1) {
                users.add((User) this.users.get(i));
            } else {
                temp.add((User) this.users.get(i));
            }
        }
        users.addAll(temp);
        return users;
    }

    /**
     * Submit is made unclickable until the dialog is dismissed, so a second dialog cannot open.
     * The dialog reuses the activity's own layout with its exam row hidden and its submit button
     * shown.
     */
    public void showVerifyDialog() {
        submitButton.setClickable(false);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        getLayoutInflater();
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.activity_teacher_attandence, null);
        dialogView.findViewById(R.id.examLay).setVisibility(View.GONE);
        dialogView.findViewById(R.id.ivDivider).setVisibility(View.VISIBLE);
        RecyclerView recyclerView = (RecyclerView) dialogView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(new TakeAttendanceAdapter(getSortedUsers(), true));
        EduTextView button = (EduTextView) dialogView.findViewById(R.id.submit);
        button.setVisibility(View.VISIBLE);
        Toolbar toolbar1 = (Toolbar) dialogView.findViewById(R.id.toolbar);
        // The title reads as counts. For example, users with selection 1, 1 and 2, all with status
        // NONE, give P-2, A-1, L-0, NM-0.
        toolbar1.setTitle("P-" + countPresent() + ", A-" + countAbsent() + ", L-" + countLeave() + ", NM-" + countNotMarked());
        builder.setView(dialogView);
        AlertDialog alertDialog = builder.create();
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.show();
        // On any dismissal, submit is re-enabled and the main list is refreshed, since both lists
        // hold the same User objects.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                submitButton.setClickable(true);
                TakeAttendanceByPrincipal.this.adapter.notifyDataSetChanged();
            }
        });
        toolbar1.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, only a toast is shown. The dialog stays open and submitted is
                // unchanged.
                TakeAttendanceByPrincipal.this.adapter.notifyDataSetChanged();
                if (Connectivity.isConnected(mContext)) {
                    if (alertDialog != null && alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }
                    // Set before the request, so pressing back afterwards reports RESULT_OK
                    // whatever the request's outcome.
                    submitted = true;
                    if (TakeAttendanceByPrincipal.this.type == 6) {
                        TakeAttendanceByPrincipal.this.presenter.submitStudentAttandence();
                    } else {
                        TakeAttendanceByPrincipal.this.presenter.submitStaffAttandence();
                    }
                } else {
                    AppToast.showToastStringResOnUiThread(mContext, R.string.internet);
                }
            }
        });
    }

    /**
     * A user counts as present when the status is PRESENT or the selection is 1, whatever the
     * status is.
     */
    public int countPresent() {
        int i = 0;
        for (int j = 0; j < users.size(); j++) {
            if (((User) users.get(j)).attendance_status == AttendanceStatus.PRESENT || ((User) users.get(j)).selection == 1) {
                i++;
            }
        }
        return i;
    }

    /**
     * A user counts as not marked when the status is NOT_MARKED, or when the status is NONE and
     * the selection is 3.
     */
    public int countNotMarked() {
        int i = 0;
        for (int j = 0; j < users.size(); j++) {
            if (((User) users.get(j)).attendance_status == AttendanceStatus.NOT_MARKED || (((User) users.get(j)).attendance_status == AttendanceStatus.NONE && ((User) users.get(j)).selection == 3)) {
                i++;
            }
        }
        return i;
    }

    /**
     * A user counts as absent when the status is ABSENT, or when the status is NONE and the
     * selection is 2. A user with status PRESENT and selection 2 is not counted here.
     */
    public int countAbsent() {
        int i = 0;
        for (int j = 0; j < users.size(); j++) {
            if (((User) users.get(j)).attendance_status == AttendanceStatus.ABSENT || (((User) users.get(j)).attendance_status == AttendanceStatus.NONE && ((User) users.get(j)).selection == 2)) {
                i++;
            }
        }
        return i;
    }

    /**
     * A user counts as on leave when the status is LEAVE, or when the status is NONE and the
     * selection is 4.
     */
    public int countLeave() {
        int i = 0;
        for (int j = 0; j < users.size(); j++) {
            if (((User) users.get(j)).attendance_status == AttendanceStatus.LEAVE || (((User) users.get(j)).attendance_status == AttendanceStatus.NONE && ((User) users.get(j)).selection == 4)) {
                i++;
            }
        }
        return i;
    }
}
