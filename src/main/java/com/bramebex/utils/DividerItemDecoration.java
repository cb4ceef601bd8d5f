/*
 * Draws a divider drawable under every visible RecyclerView row, spanning the list's width between
 * its left and right padding.
 */
package com.bramebex.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bramebex.R;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;

    public DividerItemDecoration(Context context) {
        divider = ContextCompat.getDrawable(context, R.drawable.line_divider);
    }

    /**
     * onDrawOver paints after the rows, so each line lies on top of item content. For example, a
     * row whose bottom is at 200 with an 8 px bottom margin and a 2 px divider gets the divider
     * from y 208 to 210.
     */
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            int top1 = child.getBottom() + params.bottomMargin;
            int bottom1 = top1 + divider.getIntrinsicHeight();

            divider.setBounds(left, top1, right, bottom1);
            divider.draw(c);
        }
    }
}
