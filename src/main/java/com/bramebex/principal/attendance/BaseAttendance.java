/*
 * Shows the attendance home screen: a date bar, a tab pager of attendance views and floating
 * buttons that open attendance-taking screens. onViewCreated requests the attendance flags, and
 * handleAttendanceFlag stores them before setGUI builds FragPagerAdapter, whose constructor reads
 * those flags to decide which tabs exist. A date picked in the dialog is stored in selectedDate
 * and pushed to every page on the next adapter refresh. The same refresh runs when a launched
 * attendance screen returns RESULT_OK.
 */
package com.bramebex.principal.attendance;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bramebex.R;
import com.bramebex.activities.taking_attendace.MyAttendance;
import com.bramebex.customViews.EduTextView;
import com.bramebex.fragments.BaseHomeFragment;
import com.bramebex.fragments.attendance.FragmentMonthlyAttendance;
import com.bramebex.networkOperations.ApiRequest;
import com.bramebex.preferences.UserInfo;
import com.bramebex.principal.takeactions.TakeAttendanceByPrincipal;
import com.google.android.material.tabs.TabLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

public class BaseAttendance extends BaseHomeFragment implements View.OnClickListener {
    private EduTextView dateView;
    private LinearLayout dateLayout;
    private FragPagerAdapter pagerAdapter;
    /**
     * Tab flags set from the server response; they stay false until a successful response sets
     * them.
     */
    private boolean showMyAttendance, showStudentAttendance, showStaffAttendance;
    private DatePickerDialog datePickerDialog;
    /**
     * Picked date in yyyy-MM-dd form; empty until the user picks one, and that empty value is what
     * the pages receive first.
     */
    private String selectedDate = "";

    /**
     * Returns early when isViewDestroyed is set, so a late network reply touches no views. If the
     * request fails or the JSON cannot be parsed, the flags keep their old values and setGUI still
     * runs, possibly with no tabs. optInt yields 0 for a missing key, so a missing flag counts as
     * off.
     */
    private void handleAttendanceFlag(ProgressBar bar, View view, boolean isSuccess, Object result) {
        if (isViewDestroyed) return;
        bar.setVisibility(View.GONE);
        if (isSuccess) {
            try {
                JSONObject object = new JSONObject((String) result);
                JSONObject data = object.getJSONObject("result");
                showMyAttendance = data.optInt("my_attendance") == 1;
                showStudentAttendance = data.optInt("student_attendance") == 1;
                showStaffAttendance = data.optInt("staff_attendance") == 1;
                int takeMyAttendance = data.optInt("take_my_attendance");
                int takeStudentAttendance = data.optInt("take_student_attendance");
                int takeStaffAttendance = data.optInt("take_staff_attendance");
                updateFabVisibility(takeMyAttendance, takeStudentAttendance, takeStaffAttendance);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        setGUI(view);
    }

    /**
     * Must run after the flags are set, because the FragPagerAdapter built here reads them once in
     * its constructor.
     */
    private void setGUI(View view) {
        dateLayout = view.findViewById(R.id.llDate);
        dateLayout.setVisibility(View.VISIBLE);
        dateView = view.findViewById(R.id.tvDate);
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        String today = formatter.format(System.currentTimeMillis());
        dateView.setText("Current date: " + today);
        TabLayout tabLayout = view.findViewById(R.id.tabLayout);
        ViewPager pager = view.findViewById(R.id.mViewPager);
        tabLayout.setupWithViewPager(pager);
        pagerAdapter = new FragPagerAdapter(getChildFragmentManager());
        pager.setAdapter(pagerAdapter);
        // The three buttons live in the hosting activity, not in this fragment's layout, so they
        // are looked up there.
        getActivity().findViewById(R.id.fbFab1).setOnClickListener(this);
        getActivity().findViewById(R.id.fbFab2).setOnClickListener(this);
        getActivity().findViewById(R.id.fbFab3).setOnClickListener(this);
        ImageView dateIcon = view.findViewById(R.id.ivDate);
        dateIcon.setImageResource(R.drawable.icn_event);
        UserInfo userInfo = UserInfo.getInstance(getContext());
        // The date icon is hidden for every role id except 100, yet its click listener is still
        // attached below.
        if (userInfo.getRoleId() != 100) {
            dateIcon.setVisibility(View.GONE);
        }
        dateIcon.setOnClickListener(view1 -> showDatePicker());
        View menuView = requireActivity().findViewById(R.id.menu);
        menuView.animate().alpha(1).start();
        // The menu is faded in on every tab change, undoing the fade applied when a staff list
        // scrolls down.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                menuView.animate().alpha(1).start();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * DatePicker months are zero-based, so 1 is added first. Single digits are padded, for example
     * month index 2 and day 5 become "03" and "05". The stored value is year-month-day, while the
     * label shows day-month-year.
     */
    private void onDateSet(DatePicker datePicker, int year, int month, int day) {
        month = month + 1;
        String mon;
        if (month > 9) {
            mon = month + "";
        } else {
            mon = "0" + month;
        }
        String dayStr;
        if (day > 9) {
            dayStr = day + "";
        } else {
            dayStr = "0" + day;
        }
        selectedDate = year + "-" + mon + "-" + dayStr;
        dateView.setText("Current date: " + dayStr + "-" + mon + "-" + year);
        dateLayout.setVisibility(View.VISIBLE);
        // getItemPosition returns POSITION_NONE, so this makes the pager drop its pages and
        // request them again through getItem, which writes the new date into their arguments.
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both launch paths in onClick use request code 100; only a RESULT_OK return reloads the
        // pages.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        getHomeActivity().closeFabMenu();
        if (v.getId() == R.id.fbFab3) {
            startActivityForResult(new Intent(getHomeActivity(), MyAttendance.class), 100);
            return;
        }
        // fbFab1 sends type 6 and fbFab2 sends 4.
        startActivityForResult(new Intent(getHomeActivity(), TakeAttendanceByPrincipal.class).putExtra("type", v.getId() == R.id.fbFab1 ? 6 : 4), 100);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        UserInfo userInfo = UserInfo.getInstance(getContext());
        if (userInfo.getRoleId() != 100) {
            menu.clear();
            inflater.inflate(R.menu.p_attendance, menu);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_approvals, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Every menu item opens the date picker; the item itself is not checked.
        showDatePicker();
        return true;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ProgressBar bar = view.findViewById(R.id.mProgressBar);
        bar.setVisibility(View.VISIBLE);
        ApiRequest.getAttendanceFlag(getHomeActivity(), (isSuccess, result) -> handleAttendanceFlag(bar, view, isSuccess, result));
    }

    public void showDatePicker() {
        // An open picker is dismissed first so repeated taps never stack two dialogs.
        if (datePickerDialog != null) {
            if (datePickerDialog.isShowing()) {
                datePickerDialog.dismiss();
            }
        }
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(System.currentTimeMillis());
        int year = calendar.get(Calendar.YEAR);
        // The dialog opens on today's date and calls onDateSet with the chosen values.
        datePickerDialog = new DatePickerDialog(mContext, (view, year1, month, day) -> onDateSet(view, year1, month, day), year, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
        // Earliest selectable date is 1 January of the previous year
        calendar.set(year - 1, 0, 1);
        datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
    }

    /**
     * Each argument turns its button on only when it equals 1. The button group as a whole is
     * shown if at least one of the three is 1 and hidden otherwise.
     */
    public void updateFabVisibility(int takeMyAttendance, int takeStudentAttendance, int takeStaffAttendance) {
        if (takeMyAttendance == 1 || takeStudentAttendance == 1 || takeStaffAttendance == 1) {
            getHomeActivity().setFabVisibility(View.VISIBLE);
        } else {
            getHomeActivity().setFabVisibility(View.GONE);
        }
        getHomeActivity().findViewById(R.id.fbFab3).setVisibility(takeMyAttendance == 1 ? View.VISIBLE : View.GONE);
        getHomeActivity().findViewById(R.id.fbFab2).setVisibility(takeStaffAttendance == 1 ? View.VISIBLE : View.GONE);
        getHomeActivity().findViewById(R.id.fbFab1).setVisibility(takeStudentAttendance == 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds its page list once, in the fixed order my attendance, staff, students. Each page
     * included gets a bundle holding the current selectedDate.
     */
    private class FragPagerAdapter extends FragmentStatePagerAdapter {
        private final ArrayList fragments = new ArrayList<>();
        private final ArrayList<String> titles = new ArrayList<>();

        public FragPagerAdapter(FragmentManager fragmentManager) {
            // With this behaviour only the visible page is moved to the resumed state.
            super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            if (showMyAttendance) {
                Bundle bundle = new Bundle();
                bundle.putString("date", selectedDate);
                Fragment myAttendance = new FragmentMonthlyAttendance();
                // Only the monthly page gets this extra flag.
                bundle.putBoolean("attendance", true);
                myAttendance.setArguments(bundle);
                fragments.add(myAttendance);
                titles.add("MY ATTENDANCE");
            }
            if (showStaffAttendance) {
                Bundle bundle = new Bundle();
                bundle.putString("date", selectedDate);
                Fragment staffAttendance = new StaffAttendance();
                staffAttendance.setArguments(bundle);
                fragments.add(staffAttendance);
                titles.add("STAFF");
            }
            if (showStudentAttendance) {
                Bundle bundle = new Bundle();
                bundle.putString("date", selectedDate);
                Fragment studentAttendance = new StudentAttendance();
                studentAttendance.setArguments(bundle);
                fragments.add(studentAttendance);
                titles.add("STUDENTS");
            }
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Returns the same fragment instance each time and updates its existing arguments
            // bundle instead of replacing it, so the page reads the latest date when it is created
            // again.
            Fragment fragment = (Fragment) fragments.get(position);
            if (fragment.getArguments() != null) {
                fragment.getArguments().putString("date", selectedDate);
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }
    }
}
