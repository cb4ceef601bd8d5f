/*
 * Adds fixed pixel gaps around RecyclerView items.
 */
package com.bramebex.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;
    private boolean edgeOnly;

    public SpacesItemDecoration(int spacing, boolean edgeOnly) {
        this.spacing = spacing;
        this.edgeOnly = edgeOnly;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        // Full mode pads all four sides, so neighbors end up 2 × spacing apart (16 px for spacing
        // 8); edge-only mode pads just the right side.
        if (!edgeOnly){
            outRect.left = spacing;
            outRect.right = spacing;
            outRect.bottom = spacing;
            outRect.top = spacing;
        } else {
            outRect.right = spacing;
        }
    }
}
