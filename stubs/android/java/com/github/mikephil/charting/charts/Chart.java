/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), written for this project: only the
 * members the app calls (and what drawing them needs), under their real names. A chart keeps the
 * data it is given and draws it plainly on its Canvas, with its legend and description; it
 * handles no touch gestures (highlight, drag, rotate, zoom), so the gesture setters change
 * nothing.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;

import java.util.ArrayList;
import java.util.List;

public abstract class Chart<T extends ChartData<?>> extends View {

    protected T data;
    private final Description description = new Description();
    private final Legend legend = new Legend();
    /** 0 to 1 while animateY runs: how much of each value is drawn. */
    protected float phaseY = 1f;
    private float extraBottomOffset;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    public T getData() {
        return data;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    /** Grows the values from 0 to their full size over the given time. */
    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(a -> {
            phaseY = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void setDragDecelerationEnabled(boolean enabled) {
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
    }

    /** Extra room below the chart, in dp. */
    public void setExtraBottomOffset(float offset) {
        extraBottomOffset = offset;
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    /** The legend's entries: a label and a colour each. */
    protected abstract List<LegendEntry> legendEntries();

    /** Draws the data into area. */
    protected abstract void drawChart(Canvas canvas, RectF area);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF area = new RectF(getPaddingLeft(), getPaddingTop(),
                getWidth() - getPaddingRight(), getHeight() - getPaddingBottom() - dp(extraBottomOffset));
        if (data == null) {
            textPaint.setColor(Color.rgb(247, 189, 51));
            textPaint.setTextSize(dp(12));
            textPaint.setTypeface(null);
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", area.centerX(), area.centerY(), textPaint);
            return;
        }
        area = drawLegend(canvas, area);
        drawChart(canvas, area);
        drawDescription(canvas);
    }

    private void drawDescription(Canvas canvas) {
        String text = description.getText();
        if (!description.isEnabled() || text == null || text.isEmpty()) {
            return;
        }
        applyText(description.getTextColor(), description.getTextSize(), description);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(text, getWidth() - getPaddingRight() - dp(5),
                getHeight() - getPaddingBottom() - dp(description.getYOffset()), textPaint);
    }

    protected void applyText(int color, float sizeDp, ComponentBase component) {
        textPaint.setColor(color);
        textPaint.setTextSize(dp(sizeDp));
        textPaint.setTypeface(component == null ? null : component.getTypeface());
    }

    /** Draws the legend and returns what is left of area for the chart. */
    private RectF drawLegend(Canvas canvas, RectF area) {
        List<LegendEntry> entries = legendEntries();
        if (!legend.isEnabled() || entries.isEmpty()) {
            return area;
        }
        applyText(legend.getTextColor(), legend.getTextSize(), legend);
        textPaint.setTextAlign(Paint.Align.LEFT);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float formSize = dp(8);
        float formToText = dp(5);
        float margin = dp(5);
        float lineHeight = Math.max(metrics.descent - metrics.ascent, formSize);
        float ySpace = dp(legend.getYEntrySpace());
        float xSpace = dp(legend.getXEntrySpace());
        float[] widths = new float[entries.size()];
        for (int i = 0; i < widths.length; i++) {
            widths[i] = formSize + formToText + textPaint.measureText(entries.get(i).label);
        }

        // Lines of entries: one entry per line when vertical, as many as fit when horizontal.
        List<List<Integer>> lines = new ArrayList<>();
        List<Float> lineWidths = new ArrayList<>();
        boolean vertical = legend.getOrientation() == Legend.LegendOrientation.VERTICAL;
        for (int i = 0; i < widths.length; i++) {
            boolean newLine = lines.isEmpty() || vertical
                    || (legend.isWordWrapEnabled() && lineWidths.get(lines.size() - 1) + xSpace + widths[i] > area.width() - 2 * margin);
            if (newLine) {
                lines.add(new ArrayList<>());
                lineWidths.add(widths[i]);
            } else {
                lineWidths.set(lines.size() - 1, lineWidths.get(lines.size() - 1) + xSpace + widths[i]);
            }
            lines.get(lines.size() - 1).add(i);
        }
        float blockWidth = 0;
        for (float w : lineWidths) {
            blockWidth = Math.max(blockWidth, w);
        }
        float blockHeight = lines.size() * lineHeight + (lines.size() - 1) * ySpace;

        float top;
        switch (legend.getVerticalAlignment()) {
            case TOP:
                top = area.top + dp(legend.getYOffset());
                break;
            case CENTER:
                top = area.centerY() - blockHeight / 2;
                break;
            default:
                top = area.bottom - blockHeight - dp(legend.getYOffset());
                break;
        }
        float blockLeft;
        switch (legend.getHorizontalAlignment()) {
            case LEFT:
                blockLeft = area.left + margin;
                break;
            case CENTER:
                blockLeft = area.centerX() - blockWidth / 2;
                break;
            default:
                blockLeft = area.right - margin - blockWidth;
                break;
        }

        for (int l = 0; l < lines.size(); l++) {
            float x = vertical ? blockLeft : blockLeft + (blockWidth - lineWidths.get(l))
                    * (legend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.LEFT ? 0
                    : legend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.CENTER ? 0.5f : 1f);
            float y = top + l * (lineHeight + ySpace);
            for (int i : lines.get(l)) {
                LegendEntry entry = entries.get(i);
                paint.setColor(entry.color);
                float formTop = y + (lineHeight - formSize) / 2;
                canvas.drawRect(x, formTop, x + formSize, formTop + formSize, paint);
                canvas.drawText(entry.label, x + formSize + formToText,
                        y + lineHeight / 2 - (metrics.ascent + metrics.descent) / 2, textPaint);
                x += widths[i] + xSpace;
            }
        }

        RectF rest = new RectF(area);
        if (!legend.isDrawInsideEnabled()) {
            if (vertical && legend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.RIGHT) {
                rest.right = blockLeft - margin;
            } else if (vertical && legend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.LEFT) {
                rest.left = blockLeft + blockWidth + margin;
            } else if (legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP) {
                rest.top = top + blockHeight + margin;
            } else if (legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.BOTTOM) {
                rest.bottom = top - margin;
            }
        }
        return rest;
    }

    /** The value as text, with up to one decimal. */
    protected static String formatValue(float value) {
        return value == Math.round(value) ? String.valueOf(Math.round(value)) : String.format("%.1f", value);
    }

    protected static class LegendEntry {
        final String label;
        final int color;

        LegendEntry(String label, int color) {
            this.label = label == null ? "" : label;
            this.color = color;
        }
    }
}
