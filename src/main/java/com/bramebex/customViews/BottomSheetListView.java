/*
 * A ListView that takes every touch for itself and, while scrolled away from its top, stops its
 * parent from intercepting, so drags scroll the list.
 */
package com.bramebex.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

public class BottomSheetListView extends ListView {

    public BottomSheetListView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // Returning true routes all touches to this list's onTouchEvent rather than to its row
        // views.
        return true;
    }

    public boolean isAtScrollEdge(AbsListView view) {
        boolean z = false;
        if (!(view == null || view.getChildCount() <= 0)) {
            // z3 requires z2, so the result equals z2: true unless the first row sits exactly at
            // the top.
            boolean z2 = !(view.getFirstVisiblePosition() == 0 && view.getChildAt(0).getTop() == 0);
            boolean z3 = z2 && getLastVisiblePosition() == view.getChildCount();
            if (z2 || z3) {
                z = true;
            }
        }
        return z;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (isAtScrollEdge(this)) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.onTouchEvent(motionEvent);
    }
}
