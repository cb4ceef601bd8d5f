/*
 * Wraps its first child in pinch-to-zoom and drag-to-pan handling. A touch listener tracks the
 * gesture mode from pointer actions and updates the translation while dragging. It passes every
 * event to a ScaleGestureDetector whose onScale callback updates the shared scale field. After
 * each event the listener clamps the translation to the scaled child's bounds and writes scale and
 * translation onto the child. The finished pan offset is saved on release so the next drag
 * continues from it.
 */
package com.bramebex.customViews;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

public class ZoomLayout extends FrameLayout implements ScaleGestureDetector.OnScaleGestureListener {

    /**
     * Where the current gesture went down, compared on release to decide whether it was a click.
     */
    PointF touchDownPoint = new PointF();

    private enum Mode {NONE, DRAG, ZOOM}

    /**
     * DRAG is entered on a single-finger down only when zoomed in, ZOOM while a second finger is
     * down, and NONE after the last finger lifts.
     */
    private Mode mode = Mode.NONE;
    /**
     * Current zoom factor, changed only by onScale and held between 1 and 4, so 1 means not
     * zoomed.
     */
    private float scale = 1.0f;
    /**
     * Factor from the previous onScale call; 0 means there is no previous factor to compare
     * against.
     */
    private float lastScaleFactor = 0f;

    // Touch start position relative to the last translation
    private float startX = 0f;
    private float startY = 0f;

    // How much to translate the content
    private float translateX = 0f;
    private float translateY = 0f;
    /**
     * Translation saved when the last gesture ended; a new drag adds finger movement to it rather
     * than starting from zero.
     */
    private float lastTranslateX = 0f;
    private float lastTranslateY = 0f;

    public ZoomLayout(Context context) {
        super(context);
        setupTouchHandling(context);
    }

    /**
     * Pushes the shared state onto the child; it runs only from the touch listener, after
     * clamping.
     */
    private void applyTransform() {
        getContentView().setScaleX(scale);
        getContentView().setScaleY(scale);
        getContentView().setTranslationX(translateX);
        getContentView().setTranslationY(translateY);
    }

    // The first child is the content that gets zoomed and panned
    private View getContentView() {
        // Needs at least one child: with none this is null and applyTransform would throw.
        return this.getChildAt(0);
    }

    /**
     * Every constructor calls this, so each instance gets its own detector with this view as its
     * scale listener.
     */
    private void setupTouchHandling(Context context) {
        ScaleGestureDetector scaleDetector = new ScaleGestureDetector(context, this);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                PointF curr = new PointF(event.getX(), event.getY());

                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        Log.i("ZoomLayout", "DOWN");
                        touchDownPoint.set(curr);
                        if (scale > 1.0f) {
                            mode = Mode.DRAG;
                            // Storing the finger offset from the saved translation lets the move
                            // step add only the movement, e.g. saved 50 and down at 200 gives
                            // startX 150, so a move to 260 yields translateX 110.
                            startX = event.getX() - lastTranslateX;
                            startY = event.getY() - lastTranslateY;
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (mode == Mode.DRAG) {
                            translateX = event.getX() - startX;
                            translateY = event.getY() - startY;
                        }
                        break;

                    case MotionEvent.ACTION_POINTER_DOWN:
                        // A second finger switches to zoom, so move events stop changing the
                        // translation while pinching.
                        mode = Mode.ZOOM;
                        break;

                    case MotionEvent.ACTION_POINTER_UP:
                        mode = Mode.DRAG;
                        break;

                    case MotionEvent.ACTION_UP:
                        mode = Mode.NONE;
                        // Keeping the final offset makes the next drag resume from where this one
                        // left the content.
                        lastTranslateX = translateX;
                        lastTranslateY = translateY;

                        // A release close to the down position counts as a click
                        int xDiff = (int) Math.abs(curr.x - touchDownPoint.x);
                        int yDiff = (int) Math.abs(curr.y - touchDownPoint.y);
                        // Both axes must move less than 20 pixels, e.g. down at (100,100) and up
                        // at (115,90) gives diffs 15 and 10, a click.
                        if (xDiff < 20 && yDiff < 20)
                            performClick();
                        break;
                }

                // The detector runs after the switch, so a new scale from onScale is used by the
                // clamp below in the same event.
                scaleDetector.onTouchEvent(event);

                // Clamp the translation so the scaled content stays within its bounds
                if ((mode == Mode.DRAG && scale >= 1) || mode == Mode.ZOOM) {
                    // Stops an enclosing view from taking over the gesture while dragging or
                    // pinching.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // The limit is half the width lost at the inverse scale, multiplied back by
                    // scale, e.g. width 1000 at scale 2 gives (1000 - 500) / 2 * 2 = 500, so
                    // translateX stays within ±500; at scale 1 the limit is 0.
                    float maxTranslateX = ((getContentView().getWidth() - ((getContentView().getWidth() / scale))) / 2) * scale;
                    float maxTranslateY = ((getContentView().getHeight() - ((getContentView().getHeight() / scale))) / 2) * scale;
                    translateX = Math.min(Math.max(translateX, -maxTranslateX), maxTranslateX);
                    translateY = Math.min(Math.max(translateY, -maxTranslateY), maxTranslateY);
                    Log.i("ZoomLayout", "Width: " + getContentView().getWidth() + ", scale " + scale + ", dx " + translateX + ", max " + maxTranslateX);

                    // Outside DRAG and ZOOM nothing is applied, so a release leaves the child as
                    // the last event set it.
                    applyTransform();
                }
                // Returning true consumes every event, so this view keeps receiving the rest of
                // the gesture.
                return true;
            }
        });
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float scaleFactor = detector.getScaleFactor();
        Log.i("ZoomLayout", "onScale" + scaleFactor);
        // Scale is kept between 1x and 4x; a change of direction only resets the last factor
        if (lastScaleFactor == 0 || (Math.signum(scaleFactor) == Math.signum(lastScaleFactor))) {
            // Multiply then clamp, e.g. scale 3 times factor 1.5 gives 4.5, stored as 4; scale 1.2
            // times 0.5 gives 0.6, stored as 1.
            scale *= scaleFactor;
            scale = Math.max(1.0f, Math.min(scale, 4.0f));
            lastScaleFactor = scaleFactor;
        } else {
            // A factor whose sign differs from the last one is not applied; it only clears the
            // stored factor, so the next call is accepted.
            lastScaleFactor = 0;
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        Log.i("ZoomLayout", "onScaleBegin");
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        Log.i("ZoomLayout", "onScaleEnd");
    }

    public ZoomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupTouchHandling(context);
    }

    public ZoomLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupTouchHandling(context);
    }
}
