/*
 * Shows the yearly attendance summary as a pie chart of percentages, with a list below it. It
 * reads the Attendance object owned by the parent FragmentAttendance and copies its records into
 * entries. It then hands itself to a YearlyAdapter, which reads those records back through
 * getRecords. onViewAdded looks up the views first, since the centre-text, chart and adapter steps
 * all use them.
 */
package com.bramebex.fragments.attendance;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramebex.R;
import com.bramebex.adapters.YearlyAdapter;
import com.bramebex.fragments.BaseHomeFragment;
import com.bramebex.fragments.attendance.impli.YearlyView;
import com.bramebex.models.Attendance;
import com.bramebex.preferences.UserInfo;
import com.bramebex.utils.ChartsCommonUtils;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.ArrayList;
import java.util.LinkedList;

public class FragmentYearlyAttendance extends BaseHomeFragment implements YearlyView {

    private YearlyAdapter adapter;
    private Attendance attendance;
    private PieChart pieChart;
    private RecyclerView recyclerView;
    /**
     * Cleared and refilled on each onViewAdded from the parent's data, so a recreated view does
     * not show stale or doubled rows.
     */
    private LinkedList entries=new LinkedList();

    @Override
    public LinkedList getRecords() {
        return entries;
    }

    public void updateCenterText() {
        // The centre shows the session name, and then the shared chart styling is applied.
        pieChart.setCenterText(attendance.getSession_name());
        ChartsCommonUtils.stylePieChart(pieChart);
    }

    private View rootView;
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(UserInfo.getInstance(mContext).isAppActive() ? R.layout.fragment_yearly_attendanc : R.layout.empty_layout, parent, false);
    }

    @Override
    public void onViewAdded(View view, Bundle savedInstanceState) {
        // Requires a FragmentAttendance parent; the Attendance object it returns is shared with
        // that parent.
        attendance =((FragmentAttendance)getParentFragment()).getYearlyAttendance();
        entries.clear();
        entries.addAll(attendance.getAttendance());
        rootView=view;
        setGUI(view);
        updateCenterText();
        populateChart();
        setAdapter();
    }

    public void setAdapter() {
        adapter = new YearlyAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    public void setGUI(View view) {
        pieChart=view.findViewById(R.id.chart);
        recyclerView=view.findViewById(R.id.attendanceList);
    }

    public void populateChart() {
        double holidays = 0;
        // The sum of the four percentages. Below 1, a filler slice of 100 is used. With all
        // percentages zero, the fifth slice is 100, labelled "None" and coloured gray_divider.
        double totalCount = attendance.getP_percentage() + attendance.getA_percentage() + attendance.getL_percentage() + attendance.lh_percentage;
        if ( totalCount < 1 )
            holidays = 100;
        ArrayList<PieEntry> entries = new ArrayList<>();
        entries.add(new PieEntry((float) attendance.getP_percentage() , mContext.getString(R.string.present)));
        entries.add(new PieEntry((float) attendance.getA_percentage() , mContext.getString(R.string.absent)));
        entries.add(new PieEntry((float) attendance.getL_percentage() , mContext.getString(R.string.leave)));
        entries.add(new PieEntry((float) attendance.lh_percentage , mContext.getString(R.string.half_leave_full)));
        // With real data, the fifth slice is 0, carries the holiday label and takes no space. For
        // example, P=80 and A=20 give a total of 100 and holidays of 0.
        entries.add(new PieEntry((float) holidays , holidays < 1 ? mContext.getString(R.string.holiday) : "None"));

        PieDataSet set = new PieDataSet(entries, "");
        set.setSliceSpace(0f);
        set.setSelectionShift(0f);

        // Colours are added in the same order as the five entries, one each.
        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(ContextCompat.getColor(mContext,R.color.present));
        colors.add(ContextCompat.getColor(mContext,R.color.absent));
        colors.add(ContextCompat.getColor(mContext,R.color.leave));
        colors.add(ContextCompat.getColor(mContext,R.color.half_leave));
        // A total between 0 and 1, such as 0.5, still gets the filler of 100, but coloured
        // gray_737373.
        if ( totalCount > 0 )
            colors.add(ContextCompat.getColor(mContext,R.color.gray_737373));
        else
            colors.add(ContextCompat.getColor(mContext,R.color.gray_divider));
        set.setColors(colors);

        PieData data = new PieData(set);
        // Slice values are not drawn on the chart.
        data.setDrawValues(false);
        pieChart.setData(data);
        pieChart.getDescription().setText("");
        // Forces the chart to redraw with the new data.
        pieChart.invalidate();
    }
}
