/*
 * Shows one day's staff attendance as a pie chart of five status counts over a scrollable list,
 * and lets the user mark a row present or absent. It acts as the view for
 * StaffAttendancePresenter. The presenter fills records and summaryCounts through the getters,
 * then calls back setMonthYearText, refreshTotals, notityChangedAdapter and setLoading.
 * onViewCreated creates the presenter, binds views, builds the list adapter and only then starts
 * the first load, because onSwipeRefresh needs all three.
 */
package com.bramebex.principal.attendance;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bramebex.R;
import com.bramebex.activities.homescreen.HomeScreen;
import com.bramebex.adapters.PrincipalAttendanceAdapter;
import com.bramebex.customViews.EduTextView;
import com.bramebex.customViews.fabmenu.FloatingActionMenu;
import com.bramebex.fragments.BaseHomeFragment;
import com.bramebex.networkOperations.Connectivity;
import com.bramebex.principal.impli.StaffAttendancePresenter;
import com.bramebex.principal.impli.StaffAttendanceView;
import com.bramebex.utils.AppToast;
import com.bramebex.utils.ChartsCommonUtils;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class StaffAttendance extends BaseHomeFragment implements StaffAttendanceView {
    private LinearLayout emptyView;
    private StaffAttendancePresenter presenter;
    private PrincipalAttendanceAdapter adapter;
    /**
     * Set by the presenter through setLoading; while true, onSwipeRefresh starts no new load.
     */
    private boolean loading = false;
    /**
     * Row maps shared with the presenter through getRecords and emptied by clearData; the adapter
     * reads rows from this fragment.
     */
    private final ArrayList records = new ArrayList();
    /**
     * Filled by the presenter; holds the five status totals as numeric strings under the keys
     * total_p_count, total_a_count, total_l_count, total_hl_count and total_nm_count.
     */
    HashMap summaryCounts = new HashMap();
    private SwipeRefreshLayout swipeRefreshLayout;
    private PieChart pieChart;
    private RecyclerView attendanceList;
    private View rootView;

    /**
     * Scrolling down fades the shared menu out; scrolling up, or any change with equal offsets,
     * fades it back in over 500 ms.
     */
    private static void updateMenuOnScroll(FloatingActionMenu menu, NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        if (scrollY > oldScrollY) {
            menu.animate().alpha(0f).setDuration(500).start();
        } else {
            menu.animate().alpha(1f).setDuration(500).start();
        }
    }

    /**
     * Each percentage getter uses integer division before the float return, so 1 absent out of 3
     * gives 33.0, not 33.33. A zero total returns 0 so nothing is divided by zero. The key must
     * hold a numeric string, or parseInt throws.
     */
    private float getAbsentPercent() {
        int count = Integer.parseInt((String) summaryCounts.get("total_a_count"));
        int totalCount = getTotalCount();
        if (totalCount == 0) return 0;
        return (count * 100) / totalCount;
    }

    private float getHalfLeavePercent() {
        int count = Integer.parseInt((String) summaryCounts.get("total_hl_count"));
        int totalCount = getTotalCount();
        if (totalCount == 0) return 0;
        return (count * 100) / totalCount;
    }

    private float getLeavePercent() {
        int count = Integer.parseInt((String) summaryCounts.get("total_l_count"));
        int totalCount = getTotalCount();
        if (totalCount == 0) return 0;
        return (count * 100) / totalCount;
    }

    private float getNotMarkedPercent() {
        int count = Integer.parseInt((String) summaryCounts.get("total_nm_count"));
        int totalCount = getTotalCount();
        if (totalCount == 0) return 0;
        return (count * 100) / totalCount;
    }

    private float getPresentPercent() {
        int count = Integer.parseInt((String) summaryCounts.get("total_p_count"));
        int totalCount = getTotalCount();
        if (totalCount == 0) return 0;
        return (count * 100) / totalCount;
    }

    /**
     * Denominator for all five percentages: the sum of the five status counts, each parsed from
     * its string.
     */
    private int getTotalCount() {
        return Integer.parseInt((String) summaryCounts.get("total_p_count")) +
                Integer.parseInt((String) summaryCounts.get("total_a_count")) +
                Integer.parseInt((String) summaryCounts.get("total_l_count")) +
                Integer.parseInt((String) summaryCounts.get("total_hl_count")) +
                Integer.parseInt((String) summaryCounts.get("total_nm_count"));
    }

    /**
     * Runs when the sheet is shown. It clears the background of the container around the sheet's
     * root view so the layout's own background is what appears.
     */
    private static void makeSheetBackgroundTransparent(BottomSheetDialog sheetDialog, DialogInterface dialog) {
        View parent = (View) sheetDialog.findViewById(R.id.root).getParent();
        parent.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Passes the row position, its map and the status code "A" to the presenter, then closes the
     * sheet. markPresent does the same with "P".
     */
    private void markAbsent(int position, HashMap HashMap, BottomSheetDialog sheetDialog, View v) {
        presenter.markAttendance(position, HashMap, "A");
        sheetDialog.dismiss();
    }

    private void markPresent(int position, HashMap HashMap, BottomSheetDialog sheetDialog, View v) {
        presenter.markAttendance(position, HashMap, "P");
        sheetDialog.dismiss();
    }

    private static void closeSheet(BottomSheetDialog sheetDialog, View v) {
        // Disabling the close view first stops a second tap from firing while the dismiss is in
        // progress.
        v.setClickable(false);
        sheetDialog.dismiss();
    }

    @Override
    public HashMap getTotalCountMap() {
        return summaryCounts;
    }

    @Override
    public int getAttendanceType() {
        return 2;
    }

    @Override
    public void clearData() {
        records.clear();
    }

    @Override
    public ArrayList getRecords() {
        return records;
    }

    @Override
    public void updateRecord(int position, HashMap HashMap) {
        BottomSheetDialog dialog = new BottomSheetDialog(requireActivity(), R.style.BottomSheetTheme);
        dialog.setContentView(R.layout.bottomsheet_mark_attendence_options);
        EduTextView nameView = dialog.findViewById(R.id.tvName);
        nameView.setText((String) HashMap.get("first_name") + " " + (String) HashMap.get("last_name"));
        dialog.setOnShowListener(dialog1 -> makeSheetBackgroundTransparent(dialog, dialog1));
        dialog.findViewById(R.id.tvAbsent).setOnClickListener(v -> markAbsent(position, HashMap, dialog, v));
        dialog.findViewById(R.id.tvPresent).setOnClickListener(v -> markPresent(position, HashMap, dialog, v));
        dialog.findViewById(R.id.ivClose).setOnClickListener(v -> closeSheet(dialog, v));
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public HomeScreen getHomeScreen() {
        return (HomeScreen) getActivity();
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    @Override
    public void refreshTotals() {
        ChartsCommonUtils.stylePieChart(pieChart);
    }

    @Override
    public String getDate() {
        // Reads the date placed in the arguments by the parent pager; it is an empty string until
        // a date is picked there.
        return getArguments().getString("date");
    }

    @Override
    public void notityChangedAdapter() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setMonthYearText(String myText) {
        pieChart.setCenterText(myText);
        ArrayList entries = new ArrayList();
        entries.add(new PieEntry(getPresentPercent(), (String) summaryCounts.get("total_p_count") + " " + mContext.getString(R.string.present)));
        entries.add(new PieEntry(getAbsentPercent(), (String) summaryCounts.get("total_a_count") + " " + mContext.getString(R.string.absent)));
        entries.add(new PieEntry(getLeavePercent(), (String) summaryCounts.get("total_l_count") + " " + mContext.getString(R.string.leave)));
        entries.add(new PieEntry(getHalfLeavePercent(), (String) summaryCounts.get("total_hl_count") + " " + mContext.getString(R.string.half_leave_full)));
        entries.add(new PieEntry(getNotMarkedPercent(), (String) summaryCounts.get("total_nm_count") + " " + mContext.getString(R.string.not_marked)));
        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setSliceSpace(0f);
        dataSet.setSelectionShift(0f);
        ArrayList colors = new ArrayList();
        colors.add(ContextCompat.getColor(mContext, R.color.present));
        colors.add(ContextCompat.getColor(mContext, R.color.absent));
        colors.add(ContextCompat.getColor(mContext, R.color.leave));
        colors.add(ContextCompat.getColor(mContext, R.color.half_leave));
        colors.add(ContextCompat.getColor(mContext, R.color.not_marked));
        dataSet.setColors(colors);
        PieData pieData = new PieData(dataSet);
        pieData.setDrawValues(false);
        pieChart.setData(pieData);
        pieChart.getDescription().setText("");
        pieChart.invalidate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_school_attendance, container, false);
    }

    @Override
    public void onDestroy() {
        presenter.detachView();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        presenter.detachView();
        super.onDestroyView();
    }

    /**
     * Also serves as the first load. If a load is already running, or the device is offline, it
     * only stops the spinner. Offline, a snackbar is shown as well, plus the empty view when no
     * rows are loaded yet.
     */
    public void onSwipeRefresh() {
        if (!loading) {
            if (Connectivity.isConnected(mContext)) {
                presenter.loadAttendanceCount();
            } else {
                swipeRefreshLayout.setRefreshing(false);
                AppToast.showSnackbarResId(rootView, R.string.internet);
                if (records.size() < 1) {
                    setNoRecordVisibility(View.VISIBLE);
                }
            }
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        presenter = new StaffAttendancePresenter(this);
        setGUI(view);
        setPullToRefreshListener();
        setAdapter();
        onSwipeRefresh();
    }

    @Override
    public int getAttendanceMode() {
        // Passes through the presenter's isMark value unchanged.
        return presenter.isMark;
    }

    @Override
    public void onAttendanceMarked(int position) {
        // Refreshes only the marked row rather than the whole list.
        adapter.notifyItemChanged(position);
    }

    /**
     * Needs attendanceList, so it must run after setGUI.
     */
    public void setAdapter() {
        adapter = new PrincipalAttendanceAdapter(this);
        attendanceList.setLayoutManager(new LinearLayoutManager(mContext));
        attendanceList.setItemAnimator(new DefaultItemAnimator());
        attendanceList.setAdapter(adapter);
    }

    /**
     * Reuses the header cells of a shared attendance layout: four are relabelled as Name, Mobile,
     * Status and Time, and the fifth is hidden. Their weights are changed on the existing layout
     * params before the first layout pass.
     */
    public void setGUI(View view) {
        pieChart = view.findViewById(R.id.chart);
        attendanceList = view.findViewById(R.id.attendanceList);
        swipeRefreshLayout = view.findViewById(R.id.swiperefersh);
        EduTextView emptyRecordsView = view.findViewById(R.id.tvNoRecord);
        emptyRecordsView.setText(R.string.attendence_record_not_found);
        emptyView = view.findViewById(R.id.llEmptyView);
        EduTextView nameTag = view.findViewById(R.id.tvMonth);
        EduTextView mobileTag = view.findViewById(R.id.tvPresent);
        EduTextView statusTag = view.findViewById(R.id.tvAbsent);
        EduTextView timeTag = view.findViewById(R.id.tvLeave);
        EduTextView dummyView = view.findViewById(R.id.tvHLeave);
        nameTag.setText("Name");
        mobileTag.setText("Mobile");
        statusTag.setText("Status");
        timeTag.setText("Time");
        LinearLayout.LayoutParams nameParams = (LinearLayout.LayoutParams) nameTag.getLayoutParams();
        LinearLayout.LayoutParams mobileParams = (LinearLayout.LayoutParams) mobileTag.getLayoutParams();
        LinearLayout.LayoutParams statusParams = (LinearLayout.LayoutParams) statusTag.getLayoutParams();
        LinearLayout.LayoutParams timeParams = (LinearLayout.LayoutParams) timeTag.getLayoutParams();
        nameParams.weight = 0.9f;
        mobileParams.weight = 1.25f;
        statusParams.weight = 1.25f;
        timeParams.weight = 1.15f;
        dummyView.setVisibility(View.GONE);
        NestedScrollView scrollView = view.findViewById(R.id.mScrollView);
        final FloatingActionMenu menu = requireActivity().findViewById(R.id.menu);
        // The scroll listener drives the activity's floating menu via updateMenuOnScroll.
        scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> updateMenuOnScroll(menu, v, scrollX, scrollY, oldScrollX, oldScrollY));
    }

    @Override
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public void setNoRecordVisibility(int visibility) {
        emptyView.setVisibility(visibility);
    }

    public void setPullToRefreshListener() {
        // A pull gesture goes through the same guarded path as the first load.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onSwipeRefresh();
            }
        });
    }
}
