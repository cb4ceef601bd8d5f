/*
 * Applies a fixed look to MPAndroidChart pie, bar and combined charts, and loads two-colour pie
 * data. The style methods only configure a chart and draw nothing themselves; setPieChartData sets
 * data and calls invalidate to redraw. Fonts come from the shared CustomTypeFace instance for the
 * chart's context.
 */
package com.bramebex.utils;

import android.content.Context;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import com.bramebex.R;
import com.bramebex.font.CustomTypeFace;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.ArrayList;

public class ChartsCommonUtils {

    /**
     * entries is a raw list handed to PieDataSet. Colours apply in order, present to the first
     * entry and leave to the second, and the library cycles them if there are more entries.
     */
    public static final void setPieChartData(PieChart chart, ArrayList entries) {

        final Context context = chart.getContext();
        PieDataSet set = new PieDataSet(entries, "");
        // Zero slice space and selection shift make slices touch and keep a selected slice from
        // moving outward.
        set.setSliceSpace(0);
        set.setSelectionShift(0);
        ArrayList<Integer> colors = new ArrayList<Integer>();
        colors.add(ContextCompat.getColor(context, R.color.present));
        colors.add(ContextCompat.getColor(context, R.color.leave));
        set.setColors(colors);

        PieData data = new PieData(set);
        data.setDrawValues(false);
        chart.setData(data);
        chart.getDescription().setText("");
        chart.invalidate();


    }

    public static final void stylePieChart(PieChart chart) {
        final Context context = chart.getContext();
        chart.setCenterTextTypeface(CustomTypeFace.getInstance(context).boldTypeface);
        chart.setCenterTextColor(Color.BLACK);
        chart.setCenterTextSizePixels(context.getResources().getDimension(R.dimen.size_11_dot_33));
        chart.setDrawHoleEnabled(true);
        chart.setHoleColor(Color.TRANSPARENT);
        // A transparent hole of 50 percent of the radius turns the pie into a ring, and a
        // transparent-circle radius of 0 removes the translucent band around the hole.
        chart.setHoleRadius(50);
        chart.setTransparentCircleRadius(0);

        chart.setRotationEnabled(false);
        chart.setHighlightPerTapEnabled(false);
        chart.setDragDecelerationEnabled(false);
        chart.setDrawCenterText(true);


        // The legend sits vertically centred to the right, outside the chart area, since slice
        // labels are turned off below.
        Legend l = chart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.CENTER);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setOrientation(Legend.LegendOrientation.VERTICAL);
        l.setDrawInside(false);
        l.setXEntrySpace(7);
        l.setYEntrySpace(0f);
        l.setYOffset(0);
        l.setTextColor(Color.BLACK);
        l.setTextSize(11.33f);
        l.setTypeface(CustomTypeFace.getInstance(context).regularTypeface);

        chart.setDrawEntryLabels(false);

        chart.setRotationAngle(15);
    }

    public static final void styleBarChart(BarChart chart) {

        final Context context = chart.getContext();

        chart.getDescription().setText("");
        chart.setDrawGridBackground(false);
        chart.setDoubleTapToZoomEnabled(false);

        chart.setScaleEnabled(false);
        chart.setDrawValueAboveBar(false);
        chart.setPinchZoom(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTypeface(CustomTypeFace.getInstance(context).regularTypeface);
        xAxis.setDrawGridLines(false);
        xAxis.setTextSize(11);
        // White axis text and lines; the x axis asks for about 4 labels without forcing that exact
        // count.
        xAxis.setTextColor(Color.WHITE);
        xAxis.setAxisLineColor(Color.WHITE);
        xAxis.setAxisLineWidth(2);
        xAxis.setLabelCount(4, false);
        xAxis.setDrawAxisLine(true);

        // left y axis
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setDrawLabels(false);
        leftAxis.setDrawAxisLine(true);
        leftAxis.setAxisLineColor(Color.WHITE);
        leftAxis.setAxisLineWidth(2);
        // Space bottom and top are percentages of the axis range, added as padding below and above
        // the data.
        leftAxis.setSpaceBottom(2);
        leftAxis.setDrawGridLines(false);
        leftAxis.setSpaceTop(0);

        // right y axis
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setDrawLabels(false);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawGridLines(false);
        rightAxis.setSpaceBottom(2);
        rightAxis.setSpaceTop(0);

        // Only the x axis and the left axis line are drawn; the legend and right axis are turned
        // off.
        Legend l = chart.getLegend();
        l.setEnabled(false);

        chart.getAxisRight().setEnabled(false);
        // setFitBars pads the x range by half a bar width at each end, so the edge bars are not
        // cut off.
        chart.setFitBars(true);
        chart.animateY(500);
    }

    public static final void styleCombinedChart(CombinedChart chart) {

        final Context context = chart.getContext();

        chart.getDescription().setText("");
        chart.setDrawGridBackground(false);
        chart.setDrawBarShadow(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setHighlightFullBarEnabled(false);
        chart.setHorizontalScrollBarEnabled(true);
        chart.setPinchZoom(false);

        Legend l = chart.getLegend();
        l.setWordWrapEnabled(true);
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);

        // The accent colour is used for the x axis text, the x axis line and the left axis line.
        int color = ContextCompat.getColor(context, R.color.colorAccent);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTypeface(CustomTypeFace.getInstance(context).regularTypeface);
        xAxis.setDrawGridLines(false);
        xAxis.setTextSize(9);
        xAxis.setTextColor(color);
        xAxis.setAxisLineColor(color);
        xAxis.setAxisLineWidth(2);
        xAxis.setDrawAxisLine(true);

        // left y axis
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setDrawLabels(false);
        leftAxis.setDrawAxisLine(true);
        leftAxis.setAxisLineColor(color);
        leftAxis.setAxisLineWidth(2);
        leftAxis.setSpaceBottom(2);
        leftAxis.setDrawGridLines(false);
        leftAxis.setSpaceTop(0);
        // Values are plotted against a fixed 0 to 100 scale, regardless of the data's own range.
        leftAxis.setAxisMinimum(0);
        leftAxis.setAxisMaximum(100);

        // right y axis
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setDrawLabels(false);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawGridLines(false);
        rightAxis.setSpaceBottom(2);
        rightAxis.setSpaceTop(0);


        leftAxis.setAxisMinimum(0);
        leftAxis.setAxisMaximum(100);

        // Adds 4 dp below the chart so the x labels have room.
        chart.setExtraBottomOffset(4);

        Legend legend = chart.getLegend();
        // The legend is hidden after all, so the layout set on it above has no visible effect.
        legend.setEnabled(false);
        chart.getAxisRight().setEnabled(false);
        chart.animateY(500);
    }
}
