/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), written for this project: a chart
 * of a CombinedData, drawn plainly on the Canvas. This stand-in combines bars only. It handles
 * no touch gestures.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.CombinedData;

import java.util.Arrays;

public class CombinedChart extends BarLineChartBase<CombinedData> {

    public enum DrawOrder {
        BAR,
        BUBBLE,
        LINE,
        CANDLE,
        SCATTER
    }

    private DrawOrder[] drawOrder = DrawOrder.values();

    public CombinedChart(Context context) {
        super(context);
    }

    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CombinedChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Which kinds of data are drawn, in order; bars are drawn only if BAR is listed. */
    public void setDrawOrder(DrawOrder[] order) {
        if (order != null && order.length > 0) {
            drawOrder = order;
        }
    }

    /** Whether a grey shadow fills the full height behind each bar. */
    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }

    /**
     * Does nothing here; in MPAndroidChart it makes a tap on a stacked bar highlight the whole
     * bar.
     */
    public void setHighlightFullBarEnabled(boolean enabled) {
    }

    @Override
    protected BarData barData() {
        return data != null && Arrays.asList(drawOrder).contains(DrawOrder.BAR) ? data.getBarData() : null;
    }

    @Override
    protected float xMargin() {
        return data != null && data.getBarData() != null ? data.getBarData().getBarWidth() / 2 : 0;
    }
}
