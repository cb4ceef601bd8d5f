/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), written for this project: a chart
 * with an x axis and left and right y axes, drawing bars, grid lines, axis lines and labels
 * plainly on the Canvas. The y range runs from 0 (or the lowest value, if below 0) to the highest
 * value plus the axis's top space, unless the axis has a minimum or maximum set. It handles no
 * touch gestures.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private boolean drawGridBackground;
    protected boolean drawValueAboveBar = true;
    protected boolean drawBarShadow;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    /**
     * Empty, as this stub has no zoom gestures, while in the library this turns double-tap zooming
     * on or off.
     */
    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    /**
     * Empty here, while in the library this turns scaling of both axes by gesture on or off.
     */
    public void setScaleEnabled(boolean enabled) {
    }

    /**
     * Empty here, while in the library this makes pinch zoom scale both axes together rather than
     * each on its own.
     */
    public void setPinchZoom(boolean enabled) {
    }

    /** The bars to draw, or null. */
    protected abstract BarData barData();

    /** Room left and right of the outermost entries, in x units, when the x axis sets no range. */
    protected abstract float xMargin();

    @Override
    protected List<LegendEntry> legendEntries() {
        List<LegendEntry> entries = new ArrayList<>();
        if (data != null) {
            for (IDataSet<? extends Entry> set : data.getDataSets()) {
                entries.add(new LegendEntry(set.getLabel(), set.getColor(0)));
            }
        }
        return entries;
    }

    @Override
    protected void drawChart(Canvas canvas, RectF area) {
        boolean hasEntries = false;
        for (IDataSet<? extends Entry> set : data.getDataSets()) {
            hasEntries |= set.getEntryCount() > 0;
        }
        float dataXMin = data.getXMin();
        float dataXMax = data.getXMax();
        float xMin = xAxis.getAxisMinimum() != null ? xAxis.getAxisMinimum() : dataXMin - xMargin();
        float xMax = xAxis.getAxisMaximum() != null ? xAxis.getAxisMaximum() : dataXMax + xMargin();
        if (xMax <= xMin) {
            xMax = xMin + 1;
        }
        float dataYMin = Math.min(0, data.getYMin());
        float dataYMax = Math.max(0, data.getYMax());
        float yRange = dataYMax - dataYMin == 0 ? 1 : dataYMax - dataYMin;
        float yMin = axisLeft.getAxisMinimum() != null ? axisLeft.getAxisMinimum()
                : dataYMin - (dataYMin < 0 ? yRange * axisLeft.getSpaceBottom() / 100f : 0);
        float yMax = axisLeft.getAxisMaximum() != null ? axisLeft.getAxisMaximum()
                : dataYMax + yRange * axisLeft.getSpaceTop() / 100f;
        if (yMax <= yMin) {
            yMax = yMin + 1;
        }

        float[] yValues = new float[axisLeft.getLabelCount()];
        for (int i = 0; i < yValues.length; i++) {
            yValues[i] = yMin + i * (yMax - yMin) / (yValues.length - 1);
        }
        List<Float> xValues = new ArrayList<>();
        if (hasEntries) {
            int first = (int) Math.ceil(Math.max(xMin, dataXMin));
            int last = (int) Math.floor(Math.min(xMax, dataXMax));
            int step = Math.max(1, (int) Math.ceil((last - first + 1) / (double) xAxis.getLabelCount()));
            for (int x = first; x <= last; x += step) {
                xValues.add((float) x);
            }
        }

        float margin = dp(5);
        boolean leftLabels = axisLeft.isEnabled() && axisLeft.isDrawLabelsEnabled();
        boolean rightLabels = axisRight.isEnabled() && axisRight.isDrawLabelsEnabled();
        boolean xLabels = xAxis.isEnabled() && xAxis.isDrawLabelsEnabled();
        boolean xAtBottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM
                || xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM_INSIDE;
        boolean xBothSides = xAxis.getPosition() == XAxis.XAxisPosition.BOTH_SIDED;
        RectF content = new RectF(area.left + margin, area.top + margin, area.right - margin, area.bottom - margin);
        if (leftLabels) {
            content.left += labelWidth(axisLeft, yValues) + margin;
        }
        if (rightLabels) {
            content.right -= labelWidth(axisRight, yValues) + margin;
        }
        if (xLabels) {
            applyText(xAxis.getTextColor(), xAxis.getTextSize(), xAxis);
            float height = textPaint.getFontMetrics().descent - textPaint.getFontMetrics().ascent + dp(xAxis.getYOffset());
            if (xAtBottom || xBothSides) {
                content.bottom -= height;
            }
            if (!xAtBottom) {
                content.top += height;
            }
        }
        if (content.width() <= 0 || content.height() <= 0) {
            return;
        }
        Transformer t = new Transformer(content, xMin, xMax, yMin, yMax);

        paint.setStyle(Paint.Style.FILL);
        if (drawGridBackground) {
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }
        paint.setColor(Color.argb(90, 128, 128, 128));
        paint.setStrokeWidth(dp(1));
        if (xAxis.isEnabled() && xAxis.isDrawGridLinesEnabled()) {
            for (float x : xValues) {
                canvas.drawLine(t.x(x), content.top, t.x(x), content.bottom, paint);
            }
        }
        if (axisLeft.isEnabled() && axisLeft.isDrawGridLinesEnabled()) {
            for (float y : yValues) {
                canvas.drawLine(content.left, t.y(y), content.right, t.y(y), paint);
            }
        }

        BarData bars = barData();
        if (bars != null) {
            drawBars(canvas, bars, t);
        }

        if (xAxis.isEnabled() && xAxis.isDrawAxisLineEnabled()) {
            setAxisPaint(xAxis.getAxisLineColor(), xAxis.getAxisLineWidth());
            if (xAtBottom || xBothSides) {
                canvas.drawLine(content.left, content.bottom, content.right, content.bottom, paint);
            }
            if (!xAtBottom) {
                canvas.drawLine(content.left, content.top, content.right, content.top, paint);
            }
        }
        if (axisLeft.isEnabled() && axisLeft.isDrawAxisLineEnabled()) {
            setAxisPaint(axisLeft.getAxisLineColor(), axisLeft.getAxisLineWidth());
            canvas.drawLine(content.left, content.top, content.left, content.bottom, paint);
        }
        if (axisRight.isEnabled() && axisRight.isDrawAxisLineEnabled()) {
            setAxisPaint(axisRight.getAxisLineColor(), axisRight.getAxisLineWidth());
            canvas.drawLine(content.right, content.top, content.right, content.bottom, paint);
        }

        if (xLabels) {
            applyText(xAxis.getTextColor(), xAxis.getTextSize(), xAxis);
            textPaint.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            for (float x : xValues) {
                String label = xAxis.getFormattedLabel(x);
                if (xAtBottom || xBothSides) {
                    canvas.drawText(label, t.x(x), content.bottom + dp(xAxis.getYOffset()) - metrics.ascent, textPaint);
                }
                if (!xAtBottom) {
                    canvas.drawText(label, t.x(x), content.top - dp(xAxis.getYOffset()) - metrics.descent, textPaint);
                }
            }
        }
        if (leftLabels) {
            drawYLabels(canvas, axisLeft, yValues, t, content.left - margin, Paint.Align.RIGHT);
        }
        if (rightLabels) {
            // Right-axis labels reuse the values worked out from the left axis in this stub, so
            // the right axis's own minimum, maximum and label count have no effect, while in the
            // library each axis computes its own range.
            drawYLabels(canvas, axisRight, yValues, t, content.right + margin, Paint.Align.LEFT);
        }
    }

    private void drawBars(Canvas canvas, BarData bars, Transformer t) {
        float half = bars.getBarWidth() / 2;
        float base = t.y(Math.max(t.yMin, Math.min(t.yMax, 0)));
        canvas.save();
        canvas.clipRect(t.content);
        for (IBarDataSet set : bars.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry entry = set.getEntryForIndex(i);
                float left = t.x(entry.getX() - half);
                float right = t.x(entry.getX() + half);
                if (drawBarShadow) {
                    paint.setColor(Color.rgb(215, 215, 215));
                    canvas.drawRect(left, t.content.top, right, t.content.bottom, paint);
                }
                float top = t.y(entry.getY() * phaseY);
                paint.setColor(set.getColor(i));
                canvas.drawRect(left, Math.min(top, base), right, Math.max(top, base), paint);
            }
        }
        canvas.restore();
        for (IBarDataSet set : bars.getDataSets()) {
            if (!set.isDrawValuesEnabled()) {
                continue;
            }
            textPaint.setColor(set.getValueTextColor());
            textPaint.setTextSize(dp(set.getValueTextSize()));
            textPaint.setTypeface(set.getValueTypeface());
            textPaint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry entry = set.getEntryForIndex(i);
                float top = t.y(entry.getY() * phaseY);
                float y = drawValueAboveBar ? top - dp(4) : top + dp(4) + textPaint.getTextSize();
                canvas.drawText(formatValue(entry.getY() * phaseY), t.x(entry.getX()), y, textPaint);
            }
        }
    }

    private void setAxisPaint(int color, float widthDp) {
        paint.setColor(color);
        paint.setStrokeWidth(dp(widthDp));
    }

    private float labelWidth(YAxis axis, float[] values) {
        applyText(axis.getTextColor(), axis.getTextSize(), axis);
        float width = 0;
        for (float value : values) {
            width = Math.max(width, textPaint.measureText(axis.getFormattedLabel(value)));
        }
        return width;
    }

    private void drawYLabels(Canvas canvas, YAxis axis, float[] values, Transformer t, float x, Paint.Align align) {
        applyText(axis.getTextColor(), axis.getTextSize(), axis);
        textPaint.setTextAlign(align);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        for (float value : values) {
            canvas.drawText(axis.getFormattedLabel(value), x, t.y(value) - (metrics.ascent + metrics.descent) / 2, textPaint);
        }
    }

    /** Turns chart values into pixels inside the content rectangle. */
    private static class Transformer {
        final RectF content;
        final float xMin;
        final float xMax;
        final float yMin;
        final float yMax;

        Transformer(RectF content, float xMin, float xMax, float yMin, float yMax) {
            this.content = content;
            this.xMin = xMin;
            this.xMax = xMax;
            this.yMin = yMin;
            this.yMax = yMax;
        }

        float x(float value) {
            return content.left + (value - xMin) / (xMax - xMin) * content.width();
        }

        float y(float value) {
            return content.bottom - (value - yMin) / (yMax - yMin) * content.height();
        }
    }
}
