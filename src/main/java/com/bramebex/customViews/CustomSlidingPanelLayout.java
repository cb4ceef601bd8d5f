/*
 * A SlidingPaneLayout that lets a closed pane's scrollable children keep horizontal drags that
 * start away from the left edge. It records the down point, then on each move asks canScroll
 * whether a descendant can scroll by the horizontal delta; if so, the superclass receives a
 * cancelled copy of the move instead of the move itself.
 */
package com.bramebex.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.slidingpanelayout.widget.SlidingPaneLayout;

public class CustomSlidingPanelLayout extends SlidingPaneLayout {
    private float downX, downY;
    /**
     * Set from ViewConfiguration in every constructor; a down point at or left of this distance
     * counts as an edge drag.
     */
    private float edgeSlop;

    public CustomSlidingPanelLayout(@NonNull Context context) {
        super(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        edgeSlop = configuration.getScaledEdgeSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try{
            // getAction is not masked, so only plain DOWN and MOVE match; every other action goes
            // straight to the superclass.
            int motionEvent = ev.getAction();
            switch (motionEvent) {
                case MotionEvent.ACTION_DOWN: {
                    downX = ev.getX();
                    downY = ev.getY();
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    float moveX = ev.getX();
                    float moveY = ev.getY();
                    float dx = moveX - downX;
                    int distanceX = Math.round(dx);
                    // canScroll takes touch coordinates for its x and y, so this is the rounded
                    // current Y, not a delta.
                    int distanceY = Math.round(moveY);
                    int x = Math.round(moveX);
                    // For example, with an edge slop of 24 px a drag starting at x = 10 skips this
                    // check and is handled by the superclass as usual.
                    if (downX > edgeSlop) {
                        if (!isOpen() && canScroll(this, false, distanceX, x, distanceY)) {
                            MotionEvent cancelEvent = MotionEvent.obtain(ev);
                            cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                            return super.onInterceptTouchEvent(cancelEvent);
                        }
                    }
                    break;
                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return super.onInterceptTouchEvent(ev);
    }

    public CustomSlidingPanelLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        edgeSlop = configuration.getScaledEdgeSlop();
    }

    public CustomSlidingPanelLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        edgeSlop = configuration.getScaledEdgeSlop();
    }
}
