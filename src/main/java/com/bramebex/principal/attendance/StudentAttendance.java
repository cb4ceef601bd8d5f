/*
 * Shows a student attendance summary as a pie chart above a list, and asks
 * StudentAttendancePresenter to load counts when the view opens and on each pull-to-refresh. The
 * five totals are kept as strings in dataMap, which getTotalCountMap hands out as the same
 * instance; setMonthYearText later turns them into percentages and slice labels. Rows are kept in
 * the records list and redrawn through notityChangedAdapter. A loading flag, set through
 * setLoading, blocks a second refresh while one is running, and an offline refresh only shows a
 * snackbar and possibly the empty view.
 */
package com.bramebex.principal.attendance;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.bramebex.principal.impli.BaseAttendanceView;
import com.bramebex.principal.impli.StudentAttendancePresenter;
import com.bramebex.utils.AppToast;
import com.bramebex.utils.ChartsCommonUtils;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.ArrayList;
import java.util.HashMap;

public class StudentAttendance extends BaseHomeFragment implements BaseAttendanceView {

    private View rootView;
    private LinearLayout emptyView;
    /**
     * Holds string counts under total_p_count, total_a_count, total_l_count, total_hl_count and
     * total_nm_count; all five must be present and numeric before any percent helper or
     * setMonthYearText runs, because Integer.parseInt throws on null or non-digit text.
     */
    HashMap dataMap = new HashMap();
    private RecyclerView attendanceList;
    private PieChart pieChart;
    private SwipeRefreshLayout swipeRefreshLayout;
    private PrincipalAttendanceAdapter adapter;
    /**
     * Final, so getRecords and clearData always work on one list instance, and clearData empties
     * it in place rather than replacing it.
     */
    private final ArrayList records = new ArrayList();
    private boolean loading = false;
    private StudentAttendancePresenter presenter;


    @Override
    public int getAttendanceMode() {
        return 0;
    }

    private float getAbsentPercent() {
        int count = Integer.parseInt((String) dataMap.get("total_a_count"));
        int totalCount = getTotalCount();
        if (totalCount == 0)
            return 0;

        // Integer division happens before widening to float, so the fraction is dropped: 3 absent
        // of 7 gives 300 / 7 = 42, returned as 42.0. A zero total returns 0 instead of dividing by
        // zero.
        return count * 100 / totalCount;
    }

    private float getHalfLeavePercent() {
        int count = Integer.parseInt((String) dataMap.get("total_hl_count"));
        int totalCount = getTotalCount();
        if (totalCount == 0)
            return 0;

        return count * 100 / totalCount;
    }

    private float getLeavePercent() {
        int count = Integer.parseInt((String) dataMap.get("total_l_count"));
        int totalCount = getTotalCount();
        if (totalCount == 0)
            return 0;

        return count * 100 / totalCount;
    }

    private float getNotMarkedPercent() {
        int count = Integer.parseInt((String) dataMap.get("total_nm_count"));
        int totalCount = getTotalCount();
        if (totalCount == 0)
            return 0;

        return count * 100 / totalCount;
    }

    @Override
    public HashMap getTotalCountMap() {
        return dataMap;
    }

    private float getPresentPercent() {
        int count = Integer.parseInt((String) dataMap.get("total_p_count"));
        int totalCount = getTotalCount();
        if (totalCount == 0)
            return 0;

        return count * 100 / totalCount;
    }

    /**
     * Sums all five categories, not-marked included, so each percentage is a share of every slot:
     * 5 P, 1 A, 0 L, 2 HL and 2 NM give 10, hence 50, 10, 0, 20 and 20.
     */
    private int getTotalCount() {
        int totalCount = 0;

        totalCount += Integer.parseInt((String) dataMap.get("total_p_count"));
        totalCount += Integer.parseInt((String) dataMap.get("total_a_count"));
        totalCount += Integer.parseInt((String) dataMap.get("total_l_count"));
        totalCount += Integer.parseInt((String) dataMap.get("total_hl_count"));
        totalCount += Integer.parseInt((String) dataMap.get("total_nm_count"));

        return totalCount;
    }

    @Override
    public HomeScreen getHomeScreen() {
        return ((HomeScreen) getActivity());
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public void onDestroy() {
        presenter.detachView();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Detaches the presenter as the view is torn down, before the superclass cleanup runs.
        presenter.detachView();
        super.onDestroyView();
    }

    @Override
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }
    @Override
    public int getAttendanceType() {
        return 0;
    }

    /**
     * Does nothing but stop the spinner the swipe started when a load is already in progress.
     * Offline, it stops the spinner, shows a snackbar and shows the empty view only when no
     * records are held yet, so a list loaded earlier stays on screen.
     */
    public void onSwipeRefresh() {
        if (!loading) {
            if (Connectivity.isConnected(mContext)) {
                presenter.loadAttendanceCount();
            } else {
                swipeRefreshLayout.setRefreshing(false);
                AppToast.showSnackbarResId(rootView, R.string.internet);
                if (records.size() < 1)
                    setNoRecordVisibility(View.VISIBLE);
            }
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void refreshTotals() {
        // Only restyles the chart; the slices themselves are built in setMonthYearText.
        ChartsCommonUtils.stylePieChart(pieChart);
    }

    @Override
    public String getDate() {
        // getArguments returns null when the fragment was created without arguments, so it must be
        // given a bundle with a "date" entry.
        return getArguments().getString("date");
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
    public void updateRecord(int i, HashMap hashMap) {

    }

    @Override
    public void notityChangedAdapter() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Must run after setGUI has found attendanceList; the adapter receives this fragment.
     */
    public void setAdapter() {
        adapter = new PrincipalAttendanceAdapter(this);
        attendanceList.setLayoutManager(new LinearLayoutManager(mContext));
        attendanceList.setItemAnimator(new DefaultItemAnimator());
        attendanceList.setAdapter(adapter);
    }

    public void setGUI(View view) {
        pieChart = view.findViewById(R.id.chart);
        attendanceList = view.findViewById(R.id.attendanceList);
        swipeRefreshLayout = view.findViewById(R.id.swiperefersh);

        EduTextView tvNoRecord = view.findViewById(R.id.tvNoRecord);
        tvNoRecord.setText(R.string.attendence_record_not_found);

        emptyView = view.findViewById(R.id.llEmptyView);

        EduTextView tvMonth = view.findViewById(R.id.tvMonth);
        final EduTextView tvPresent = view.findViewById(R.id.tvPresent);
        final EduTextView tvAbsent = view.findViewById(R.id.tvAbsent);
        final EduTextView tvLeave = view.findViewById(R.id.tvLeave);
        final EduTextView tvHLeave = view.findViewById(R.id.tvHLeave);
        EduTextView tvTotal = view.findViewById(R.id.tvTotal);


        tvTotal.setVisibility(View.VISIBLE);

        // Changes the weight on tvMonth's current layout params object in place.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tvMonth.getLayoutParams();
        lp.weight = 0.8f;

        // Header row: a blank month column, then the short codes P, A, L and HL over the count
        // columns.
        tvMonth.setText("");
        tvPresent.setText("P");
        tvAbsent.setText("A");
        tvLeave.setText("L");
        tvHLeave.setText("HL");

        NestedScrollView nestedScrollView = (NestedScrollView) view.findViewById(R.id.mScrollView);
        // The floating menu is part of the activity layout, not this fragment's view, so it is
        // looked up through requireActivity, which throws if the fragment is not attached.
        final FloatingActionMenu fabMenu = requireActivity().findViewById(R.id.menu);

        // The cast selects NestedScrollView's own listener type, since View also declares
        // setOnScrollChangeListener with a five-argument callback and the untyped lambda would
        // match both; it also makes v a NestedScrollView for updateMenuVisibility.
        nestedScrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) ->
                updateMenuVisibility(fabMenu, v, scrollX, scrollY, oldScrollX, oldScrollY));
    }

    @Override
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public void setMonthYearText(String month) {
        // Slices are rebuilt from dataMap on every call, so the map must be filled first.
        pieChart.setCenterText(month);

        // Entry order P, A, L, HL, NM must match the color order below, because colors are applied
        // by position. Each label joins the raw count with its string resource, e.g. the count
        // "12" followed by the present text.
        ArrayList<PieEntry> entries = new ArrayList<>();
        entries.add(new PieEntry(getPresentPercent(), (String) dataMap.get("total_p_count") + " " + mContext.getString(R.string.present)));
        entries.add(new PieEntry(getAbsentPercent(), (String) dataMap.get("total_a_count") + " " + mContext.getString(R.string.absent)));
        entries.add(new PieEntry(getLeavePercent(), (String) dataMap.get("total_l_count") + " " + mContext.getString(R.string.leave)));
        entries.add(new PieEntry(getHalfLeavePercent(), (String) dataMap.get("total_hl_count") + " " + mContext.getString(R.string.half_leave_full)));
        entries.add(new PieEntry(getNotMarkedPercent(), (String) dataMap.get("total_nm_count") + " " + mContext.getString(R.string.not_marked)));

        PieDataSet dataSet = new PieDataSet(entries, "");

        // No gap between slices and no outward shift of a touched slice.
        dataSet.setSliceSpace(0);
        dataSet.setSelectionShift(0);

        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(ContextCompat.getColor(mContext, R.color.present));
        colors.add(ContextCompat.getColor(mContext, R.color.absent));
        colors.add(ContextCompat.getColor(mContext, R.color.leave));
        colors.add(ContextCompat.getColor(mContext, R.color.half_leave));
        colors.add(ContextCompat.getColor(mContext, R.color.not_marked));

        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);
        // Turns off the numeric values on the slices, so only the labels carry numbers.
        data.setDrawValues(false);

        pieChart.setData(data);
        // Clears the description text; invalidate then redraws the chart with the new data.
        pieChart.getDescription().setText("");
        pieChart.invalidate();
    }

    @Override
    public void setNoRecordVisibility(int visibility) {
        emptyView.setVisibility(visibility);
    }

    public void setPullToRefreshListener() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onSwipeRefresh();
            }
        });
    }

    // Fades the floating menu out while scrolling down and back in while scrolling up
    private static void updateMenuVisibility(FloatingActionMenu fabMenu, NestedScrollView v,
                                             int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // scrollY rises as the content is scrolled down: going from 80 to 120 fades the menu to
        // alpha 0 over 500 ms, while an equal or smaller value takes the else branch and fades it
        // back to 1.
        boolean isComingUp = scrollY > oldScrollY;
        if (isComingUp) {
            fabMenu.animate()
                    .alpha(0.0f)
                    .setDuration(500)
                    .start();
        } else {
            fabMenu.animate()
                    .alpha(1f)
                    .setDuration(500)
                    .start();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_school_attendance, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: setGUI finds the views that the listener and adapter steps use, and the
        // adapter is created before the first onSwipeRefresh so notityChangedAdapter has an
        // adapter to notify.
        rootView = view;
        presenter = new StudentAttendancePresenter(this);
        setGUI(view);
        setPullToRefreshListener();
        setAdapter();
        onSwipeRefresh();
    }


}
