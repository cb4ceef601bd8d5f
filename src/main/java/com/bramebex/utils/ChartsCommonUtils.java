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

    public static final void setPieChartData(PieChart chart, ArrayList entries) {

        final Context context = chart.getContext();
        PieDataSet set = new PieDataSet(entries, "");
        set.b1(0);
        set.a1(0);
        ArrayList<Integer> colors = new ArrayList<Integer>();
        colors.add(ContextCompat.getColor(context, R.color.present));
        colors.add(ContextCompat.getColor(context, R.color.leave));
        set.Q0(colors);

        PieData data = new PieData(set);
        data.t(false);
        chart.setData(data);
        chart.getDescription().o("");
        chart.invalidate();


    }

    public static final void stylePieChart(PieChart chart) {
        final Context context = chart.getContext();
        chart.setCenterTextTypeface(CustomTypeFace.getInstance(context).boldTypeface);
        chart.setCenterTextColor(Color.BLACK);
        chart.setCenterTextSizePixels(context.getResources().getDimension(R.dimen.size_11_dot_33));
        chart.setDrawHoleEnabled(true);
        chart.setHoleColor(Color.TRANSPARENT);
        chart.setHoleRadius(50);
        chart.setTransparentCircleRadius(0);

        chart.setRotationEnabled(false);
        chart.setHighlightPerTapEnabled(false);
        chart.setDragDecelerationEnabled(false);
        chart.setDrawCenterText(true);


        Legend l = chart.getLegend();
        l.M(Legend.LegendVerticalAlignment.CENTER);
        l.K(Legend.LegendHorizontalAlignment.RIGHT);
        l.L(Legend.LegendOrientation.VERTICAL);
        l.I(false);
        l.O(7);
        l.P(0f);
        l.k(0);
        l.h(Color.BLACK);
        l.i(11.33f);
        l.j(CustomTypeFace.getInstance(context).regularTypeface);

        chart.setDrawEntryLabels(false);

        chart.setRotationAngle(15);
    }

    public static final void styleBarChart(BarChart chart) {

        final Context context = chart.getContext();

        chart.getDescription().o("");
        chart.setDrawGridBackground(false);
        chart.setDoubleTapToZoomEnabled(false);

        chart.setScaleEnabled(false);
        chart.setDrawValueAboveBar(false);
        chart.setPinchZoom(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.U(XAxis.XAxisPosition.BOTTOM);
        xAxis.j(CustomTypeFace.getInstance(context).regularTypeface);
        xAxis.K(false);
        xAxis.i(11);
        xAxis.h(Color.WHITE);
        xAxis.F(Color.WHITE);
        xAxis.G(2);
        xAxis.N(4, false);
        xAxis.J(true);

        // left y axis
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.L(false);
        leftAxis.J(true);
        leftAxis.F(Color.WHITE);
        leftAxis.G(2);
        leftAxis.f0(2);
        leftAxis.K(false);
        leftAxis.g0(0);

        // right y axis
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.L(false);
        rightAxis.J(false);
        rightAxis.K(false);
        rightAxis.f0(2);
        rightAxis.g0(0);

        Legend l = chart.getLegend();
        l.g(false);

        chart.getAxisRight().g(false);
        chart.setFitBars(true);
        chart.f(500);
    }

    public static final void styleCombinedChart(CombinedChart chart) {

        final Context context = chart.getContext();

        chart.getDescription().o("");
        chart.setDrawGridBackground(false);
        chart.setDrawBarShadow(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setHighlightFullBarEnabled(false);
        chart.setHorizontalScrollBarEnabled(true);
        chart.setPinchZoom(false);

        Legend l = chart.getLegend();
        l.N(true);
        l.M(Legend.LegendVerticalAlignment.BOTTOM);
        l.K(Legend.LegendHorizontalAlignment.CENTER);
        l.L(Legend.LegendOrientation.HORIZONTAL);
        l.I(false);

        int color = ContextCompat.getColor(context, R.color.colorAccent);

        XAxis xAxis = chart.getXAxis();
        xAxis.U(XAxis.XAxisPosition.BOTTOM);
        xAxis.j(CustomTypeFace.getInstance(context).regularTypeface);
        xAxis.K(false);
        xAxis.i(9);
        xAxis.h(color);
        xAxis.F(color);
        xAxis.G(2);
        xAxis.J(true);

        // left y axis
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.L(false);
        leftAxis.J(true);
        leftAxis.F(color);
        leftAxis.G(2);
        leftAxis.f0(2);
        leftAxis.K(false);
        leftAxis.g0(0);
        leftAxis.I(0);
        leftAxis.H(100);

        // right y axis
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.L(false);
        rightAxis.J(false);
        rightAxis.K(false);
        rightAxis.f0(2);
        rightAxis.g0(0);


        leftAxis.I(0);
        leftAxis.H(100);

        chart.setExtraBottomOffset(4);

        Legend legend = chart.getLegend();
        legend.g(false);
        chart.getAxisRight().g(false);
        chart.f(500);
    }
}
