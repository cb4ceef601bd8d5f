/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), written for this project: a bar
 * chart of a BarData, drawn plainly on the Canvas. It handles no touch gestures.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;

public class BarChart extends BarLineChartBase<BarData> {

    private boolean fitBars;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Whether the values are drawn above the bars (otherwise inside their tops). */
    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
    }

    /** Whether the x range leaves room for the whole of the outermost bars. */
    public void setFitBars(boolean enabled) {
        fitBars = enabled;
    }

    @Override
    protected BarData barData() {
        return data;
    }

    @Override
    protected float xMargin() {
        return fitBars && data != null ? data.getBarWidth() / 2 : 0;
    }
}
