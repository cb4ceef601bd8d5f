/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), written for this project: a pie
 * (or, with a hole, a ring) of the entries of a PieData, with entry labels, values and a centre
 * text, drawn plainly on the Canvas. It handles no touch gestures.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.ArrayList;
import java.util.List;

public class PieChart extends Chart<PieData> {

    private CharSequence centerText = "";
    private Typeface centerTextTypeface;
    private int centerTextColor = Color.BLACK;
    private float centerTextSizePixels = -1;
    private boolean drawHole = true;
    private int holeColor = Color.WHITE;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private boolean drawCenterText = true;
    private boolean drawEntryLabels = true;
    private float rotationAngle = 270f;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCenterText(CharSequence text) {
        centerText = text == null ? "" : text;
        invalidate();
    }

    public void setCenterTextTypeface(Typeface typeface) {
        centerTextTypeface = typeface;
    }

    public void setCenterTextColor(int color) {
        centerTextColor = color;
    }

    public void setCenterTextSizePixels(float size) {
        centerTextSizePixels = size;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setHoleColor(int color) {
        holeColor = color;
        invalidate();
    }

    /** In percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    /** In percent of the pie's radius: a half-transparent white ring around the hole. */
    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    public void setDrawEntryLabels(boolean enabled) {
        drawEntryLabels = enabled;
    }

    /** Where the first slice starts, in degrees clockwise from 3 o'clock. */
    public void setRotationAngle(float angle) {
        rotationAngle = angle;
        invalidate();
    }

    public void setRotationEnabled(boolean enabled) {
    }

    @Override
    protected List<LegendEntry> legendEntries() {
        List<LegendEntry> entries = new ArrayList<>();
        if (data != null) {
            PieDataSet set = data.getDataSet();
            for (int i = 0; i < set.getEntryCount(); i++) {
                entries.add(new LegendEntry(set.getEntryForIndex(i).getLabel(), set.getColor(i)));
            }
        }
        return entries;
    }

    @Override
    protected void drawChart(Canvas canvas, RectF area) {
        PieDataSet set = data.getDataSet();
        float cx = area.centerX();
        float cy = area.centerY();
        float radius = Math.max(0, Math.min(area.width(), area.height()) / 2 - dp(5));
        float inner = drawHole ? radius * holeRadius / 100f : 0;
        RectF outerOval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        RectF innerOval = new RectF(cx - inner, cy - inner, cx + inner, cy + inner);

        float total = 0;
        for (int i = 0; i < set.getEntryCount(); i++) {
            total += Math.abs(set.getEntryForIndex(i).getValue());
        }
        float gap = radius > 0 ? (float) Math.toDegrees(dp(set.getSliceSpace()) / radius) : 0;
        float angle = rotationAngle;
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; total > 0 && i < set.getEntryCount(); i++) {
            PieEntry entry = set.getEntryForIndex(i);
            float sweep = 360f * Math.abs(entry.getValue()) / total * phaseY;
            float start = angle + gap / 2;
            float sliceSweep = Math.max(0, sweep - gap);
            paint.setColor(set.getColor(i));
            if (inner > 0) {
                Path slice = new Path();
                slice.arcTo(outerOval, start, sliceSweep, true);
                slice.arcTo(innerOval, start + sliceSweep, -sliceSweep);
                slice.close();
                canvas.drawPath(slice, paint);
            } else {
                canvas.drawArc(outerOval, start, sliceSweep, true, paint);
            }
            drawSliceTexts(canvas, set, entry, cx, cy, inner > 0 ? (radius + inner) / 2 : radius * 0.6f, angle + sweep / 2);
            angle += sweep;
        }

        if (drawHole && transparentCircleRadius > holeRadius) {
            float ring = radius * transparentCircleRadius / 100f;
            Path path = new Path();
            path.setFillType(Path.FillType.EVEN_ODD);
            path.addCircle(cx, cy, ring, Path.Direction.CW);
            path.addCircle(cx, cy, inner, Path.Direction.CCW);
            paint.setColor(Color.argb(100, 255, 255, 255));
            canvas.drawPath(path, paint);
        }
        if (inner > 0 && Color.alpha(holeColor) > 0) {
            paint.setColor(holeColor);
            canvas.drawCircle(cx, cy, inner, paint);
        }
        if (drawCenterText && centerText.length() > 0) {
            textPaint.setColor(centerTextColor);
            textPaint.setTextSize(centerTextSizePixels > 0 ? centerTextSizePixels : dp(12));
            textPaint.setTypeface(centerTextTypeface);
            textPaint.setTextAlign(Paint.Align.CENTER);
            drawLines(canvas, centerText.toString().split("\n"), cx, cy);
        }
    }

    private void drawSliceTexts(Canvas canvas, PieDataSet set, PieEntry entry, float cx, float cy, float r, float midAngle) {
        double radians = Math.toRadians(midAngle);
        float x = cx + (float) (r * Math.cos(radians));
        float y = cy + (float) (r * Math.sin(radians));
        boolean label = drawEntryLabels && entry.getLabel() != null && !entry.getLabel().isEmpty();
        boolean value = set.isDrawValuesEnabled();
        textPaint.setTextAlign(Paint.Align.CENTER);
        if (label) {
            textPaint.setColor(Color.WHITE);
            textPaint.setTextSize(dp(13));
            textPaint.setTypeface(null);
            // Puts the label above the value when both show, while MPAndroidChart draws the value
            // first and the entry label one line below it.
            drawLines(canvas, new String[]{entry.getLabel()}, x, value ? y - textPaint.getTextSize() / 2 : y);
        }
        if (value) {
            textPaint.setColor(set.getValueTextColor());
            textPaint.setTextSize(dp(set.getValueTextSize()));
            textPaint.setTypeface(set.getValueTypeface());
            // Scales the value by phaseY, so it grows with the animation, while MPAndroidChart
            // prints the entry's own value.
            drawLines(canvas, new String[]{formatValue(entry.getValue() * phaseY)}, x, label ? y + textPaint.getTextSize() / 2 : y);
        }
    }

    /** Draws the lines centred on (x, y); textPaint is set up by the caller. */
    private void drawLines(Canvas canvas, String[] lines, float x, float y) {
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float lineHeight = metrics.descent - metrics.ascent;
        float top = y - lines.length * lineHeight / 2;
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], x, top + i * lineHeight - metrics.ascent, textPaint);
        }
    }
}
