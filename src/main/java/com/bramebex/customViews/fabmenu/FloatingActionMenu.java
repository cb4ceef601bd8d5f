/*
 * Wires the menu once inflation is done: the first child starts hidden, a tap on the last child
 * flips it, and close hides it from outside.
 */
package com.bramebex.customViews.fabmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A column of action buttons above a toggle button: the first child holds the actions and is
 * shown or hidden by a tap on the last child, the toggle.
 */
public class FloatingActionMenu extends LinearLayout {

    private View actions;

    public FloatingActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Assigned only here, so close needs inflation to have finished.
        actions = getChildAt(0);
        actions.setVisibility(GONE);
        getChildAt(getChildCount() - 1).setOnClickListener(v -> actions.setVisibility(actions.getVisibility() == VISIBLE ? GONE : VISIBLE));
    }

    /**
     * Hides the actions whatever their state; the next tap on the toggle shows them again.
     */
    public void close() {
        actions.setVisibility(GONE);
    }
}
