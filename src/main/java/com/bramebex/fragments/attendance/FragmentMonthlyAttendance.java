/*
 * Draws one month of attendance on a calendar, colouring each recorded day by status and listing
 * below it the days that carry a reason. Tapping such a day shows the reason in a tooltip. The
 * data is a list of per-month Attendance objects, taken from the parent FragmentAttendance or,
 * when an "attendance" argument is present, fetched here via ApiRequest and parsed with
 * AttendancePresenter.parseAttendance. setGUI wires the calendar and ends by selecting the current
 * month; selectMonth finds the matching month, marks its days, keeps it for tap lookups and fills
 * the reason list. The destroyed flag stops a late network callback from touching a dead view.
 */
package com.bramebex.fragments.attendance;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramebex.R;
import com.bramebex.adapters.AttendanceReasonAdapter;
import com.bramebex.customViews.RobotoCalendarView;
import com.bramebex.fragments.BaseHomeFragment;
import com.bramebex.fragments.attendance.impli.AttendancePresenter;
import com.bramebex.models.Attendance;
import com.bramebex.networkOperations.ApiRequest;
import com.bramebex.preferences.UserInfo;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class FragmentMonthlyAttendance extends BaseHomeFragment {
    /**
     * Holds one Attendance object per month; selectMonth matches them by short month name and
     * year.
     */
    private ArrayList attendanceList;
    /**
     * The currently selected month; findAttendanceRecord searches only this one.
     */
    private Attendance attendance;
    private RobotoCalendarView calendarView;
    private RecyclerView recyclerView;
    private AttendanceReasonAdapter reasonAdapter;
    private boolean destroyed=false;


    /**
     * Formats the tapped day with the same pattern as attendance_date and returns the first record
     * whose date matches, ignoring case. Returns null when no month is selected or nothing
     * matches.
     */
    private HashMap findAttendanceRecord(Calendar calendar) {
        if ( attendance == null )
            return null;

        // The English locale keeps the digits ASCII so the formatted string can equal the stored
        // date strings.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        String date = sdf.format(calendar.getTime() );
        for ( HashMap map : attendance.getAttendance() ){
            if ( ((String) map.get("attendance_date")).equalsIgnoreCase(date) )
                return map;
        }

        return null;
    }

    private void loadAttendance(View view) {
        ProgressBar progressBar=view.findViewById(R.id.mLoadingBar);
        progressBar.setVisibility(View.VISIBLE);

        UserInfo userInfo=getHomeActivity().userInfo;
        // A fresh list is created before the request so that parseAttendance fills an empty list.
        attendanceList =new ArrayList();

        // The view is passed to the callback so onAttendanceLoaded can check that it is still the
        // fragment's current view.
        ApiRequest.getAttendance(getHomeActivity(), userInfo, 0, (flag, result)-> onAttendanceLoaded(progressBar,view,flag,result));
    }

    private ArrayList filterReasonRecords(Attendance attendance) {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        if (attendance != null) {
            for (HashMap map : attendance.getAttendance()) {
                // A record is listed only with a real reason: null maps, empty reasons and the
                // literal text "null" are dropped.
                if ( map == null || TextUtils.isEmpty((String) map.get("reason")) ||
                        ((String) map.get("reason")).equalsIgnoreCase("null") )
                    continue;
                // Absent days are skipped; present days are listed only when marked late
                if (!((String) map.get("attendance_status")).equalsIgnoreCase("A")
                        && (!((String) map.get("attendance_status")).equalsIgnoreCase("P")
                        || "1".equalsIgnoreCase(((String) map.get("isLateBy")))))
                    list.add(0, map);
            }
        }
        // Each kept record is inserted at index 0, so the result is reversed: kept records X, Y, Z
        // in month order give Z, Y, X. A null month yields an empty list, which clears the
        // adapter.
        return list;
    }

    private void onAttendanceLoaded(ProgressBar progressBar, View view, boolean flag, Object result) {
        // The callback can arrive after the view is torn down or replaced. In that case no view is
        // touched.
        if ( destroyed || view != getView() ) return;
        // Progress is hidden on failure too; only a response whose success flag is true reaches
        // setGUI.
        progressBar.setVisibility(View.GONE);
        if (flag) {
            try {
                // Reads the result object before checking success. Any JSON or cast error is
                // caught and logged, leaving the calendar unset.
                JSONObject jsonObject = new JSONObject((String) result);
                JSONObject jsonObject1 = jsonObject.getJSONObject("result");
                if (jsonObject.getBoolean("success")) {
                    AttendancePresenter.parseAttendance(jsonObject1 , attendanceList, null);
                    setGUI(view);
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Reset here so a recreated view accepts callbacks again after onDestroyView set the flag.
        destroyed=false;
        return inflater.inflate(UserInfo.getInstance(mContext).isAppActive() ? R.layout.fragment_monthly_attendanc : R.layout.empty_layout, parent, false);
    }

    @Override
    public void onDestroy() {
        destroyed=true;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        destroyed=true;
        super.onDestroyView();
    }

    @Override
    public void onViewAdded(View view, Bundle savedInstanceState) {
        // With the argument, a list already loaded by an earlier view of this instance is reused;
        // only an empty or missing list triggers a fetch.
        if ( getArguments() != null && getArguments().containsKey("attendance") ){
            if (attendanceList != null && attendanceList.size() > 0)
                setGUI(view);
            else {
                loadAttendance(view);
            }
        }else {
            // Without the argument, the parent must be a FragmentAttendance; the list is shared by
            // reference.
            attendanceList =((FragmentAttendance)getParentFragment()).getAttendanceList();
            setGUI(view);
        }

    }

    protected void setGUI(@NonNull View view) {
        calendarView = view.findViewById(R.id.calendar);
        recyclerView = view.findViewById(R.id.mRecyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(requireContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // A new adapter is built each time setGUI runs, replacing the one from any earlier view.
        reasonAdapter = new AttendanceReasonAdapter();
        recyclerView.setAdapter(reasonAdapter);

        calendarView.setRobotoCalendarListener(new RobotoCalendarView.RobotoCalendarListener() {
            @Override
            public void onDateSelected(Calendar calendar) {
                HashMap attendanceMap=findAttendanceRecord(calendar);
                // Days without a record, or without a real reason, open no tooltip.
                if (attendanceMap == null || TextUtils.isEmpty((String)attendanceMap.get("reason")) ||
                        ((String) attendanceMap.get("reason")).equalsIgnoreCase("null"))
                    return;


                ImageView holder = calendarView.getDayCircleImage(calendar);
                // Only one tooltip is tracked. The previous one is dismissed before the field is
                // replaced.
                if (tooltip != null)
                    tooltip.dismiss();

                tooltip = new SimpleTooltip.Builder(mContext)
                        .anchorView(holder)
                        .arrowColor(ContextCompat.getColor(requireContext(), R.color.gray_737373))
                        .backgroundColor(ContextCompat.getColor(requireContext(), R.color.gray_737373))
                        .text((String) attendanceMap.get("reason"))
                        .animated(true)
                        .textColor(-1)
                        .gravity(Gravity.TOP)
                        .animated(true)
                        .transparentOverlay(true)
                        .build();
                tooltip.show();


            }

            @Override
            public void onLeftButtonClick(Calendar calendar) {
                selectMonth(calendar);
            }

            @Override
            public void onRightButtonClick(Calendar calendar) {
                selectMonth(calendar);
            }

        });

        // Must come after the adapter and listener are set, because it calls selectMonth, which
        // fills reasonAdapter.
        initCalendarToToday();
    }

    private void markCalendarDays(Attendance attendance) {
        Calendar calendar;
        for ( HashMap map : attendance.getAttendance() ){
            calendar = Calendar.getInstance(Locale.ENGLISH);
            try {
                // A date that fails to parse skips only that record; the loop continues with the
                // next one.
                calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse((String) map.get("attendance_date")));

                // "P" picks late_by when isLateBy is "1" and present otherwise. Each other listed
                // status has its own colour, and any unrecognised status falls to the leave
                // colour.
                if ( ((String) map.get("attendance_status")).equalsIgnoreCase("P") )
                    calendarView.markDay(calendar,
                                "1".equalsIgnoreCase(((String) map.get("isLateBy")))
                                        ? R.color.late_by
                                        : R.color.present);
                else if ( ((String) map.get("attendance_status")).equalsIgnoreCase("A") )
                    calendarView.markDay(calendar,R.color.absent);
                else if ( ((String) map.get("attendance_status")).equalsIgnoreCase("H") )
                    calendarView.markDay(calendar,R.color.gray_737373);
                else if ( ((String) map.get("attendance_status")).equalsIgnoreCase("PL") )
                    calendarView.markDay(calendar,R.color.preparatory_leave);
                else if ( ((String) map.get("attendance_status")).equalsIgnoreCase("LH")
                        || ((String) map.get("attendance_status")).equalsIgnoreCase("HL") )
                    calendarView.markDay(calendar,R.color.half_leave);
                else
                    calendarView.markDay(calendar,R.color.leave);
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }

    }

    private void selectMonth(Calendar calendar) {
        // The month is compared by its short English name against getMonth, case-insensitively,
        // together with the year.
        String month=calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.ENGLISH);
        int year=calendar.get(Calendar.YEAR);
        Attendance attendance = null;
        // The first month with a matching name and year wins. When none matches, no days are
        // marked and the reason list receives an empty list.
        for ( Attendance a : (ArrayList<Attendance>) attendanceList){
            if ( month.equalsIgnoreCase(a.getMonth()) && a.getYear() == year ){
                markCalendarDays(a);
                attendance = a;
                this.attendance=a;
                break;
            }
        }
        reasonAdapter.setItems(filterReasonRecords(attendance));
        // Hides the list when the selected month has nothing to show.
        recyclerView.setVisibility(reasonAdapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
    }

    private void initCalendarToToday() {
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(System.currentTimeMillis());

        // Shows the current month, then loads that month's marks and reasons through selectMonth.
        calendarView.setCalendar(calendar);
        selectMonth(calendar);
    }

    /**
     * The one tooltip currently tracked; onDateSelected dismisses it before replacing it.
     */
    SimpleTooltip tooltip;

    /**
     * Called through the parent's refreshAdapter. It relies on setGUI having set calendarView and
     * reasonAdapter, and it returns the calendar to the current month.
     */
    public void setAttendanceList(ArrayList attendanceList) {
        this.attendanceList = attendanceList;
        initCalendarToToday();
    }
}
