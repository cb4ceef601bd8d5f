/*
 * Touch events are collected into one Path, and the view redraws after each handled event, so
 * onDraw always shows every stroke so far. The empty flag turns false on the first touch.
 * SignatureActivity reads it through isEmpty before asking for the bitmap.
 */
package com.bramebex.activities.signature;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A view the user draws a signature on with a
 * finger. The strokes can be read back as a bitmap on a white background.
 */
public class SignaturePad extends View {

    /**
     * Holds every stroke since the view was created. Nothing in this class clears it.
     */
    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Turns false on the first touch down and never turns back.
     */
    private boolean empty = true;

    public SignaturePad(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Converts 3 dp to pixels. On a screen with density 2, the stroke is 6 px wide.
        paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                getResources().getDisplayMetrics()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // moveTo starts a new sub-path, so a new stroke is not joined to the end of the
                // previous one.
                path.moveTo(x, y);
                // A tap with no movement still leaves a dot.
                path.lineTo(x + 0.1f, y);
                empty = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Historical points are the samples batched since the last event. Drawing them
                // keeps fast strokes smooth instead of cutting corners.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    path.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                path.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(x, y);
                break;
            default:
                // Other actions, such as a cancel, are not consumed and cause no redraw.
                return false;
        }
        invalidate();
        // Returning true for the down event is what makes the view receive the move and up events
        // that follow.
        return true;
    }

    public boolean isEmpty() {
        return empty;
    }

    /**
     * The strokes at the view's size on white, so a JPEG keeps them readable.
     */
    public Bitmap getSignatureBitmap() {
        // The view must already be laid out, because a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawPath(path, paint);
        return bitmap;
    }
}
