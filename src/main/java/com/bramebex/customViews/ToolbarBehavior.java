/*
 * A CoordinatorLayout behavior that makes a Toolbar depend on any RecyclerView, ScrollView or
 * NestedScrollView sibling and reacts each time one of them changes.
 */
package com.bramebex.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

public class ToolbarBehavior extends CoordinatorLayout.Behavior<Toolbar> {

    public ToolbarBehavior() {
    }

    public ToolbarBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(@NonNull CoordinatorLayout parent, @NonNull Toolbar child, @NonNull View dependency) {
        return dependency instanceof RecyclerView || dependency instanceof ScrollView || dependency instanceof NestedScrollView;
    }

    @Override
    public boolean onDependentViewChanged(@NonNull CoordinatorLayout parent, @NonNull Toolbar child, @NonNull View dependency) {
        // getY() is top plus translationY, so the new translation equals top plus the old one;
        // returning true reports that the toolbar moved.
        child.setTranslationY(child.getY());
        return true;
    }
}
