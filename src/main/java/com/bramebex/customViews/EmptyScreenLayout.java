/*
 * A LinearLayout that drives a child Lottie view with id animationView. On attach it looks the
 * child up and makes it loop forever; it pauses or resumes the animation as visibility changes and
 * clears it on detach or any child removal. The field stays null until the first attach, so
 * earlier visibility changes do nothing.
 */
package com.bramebex.customViews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.bramebex.R;

public class EmptyScreenLayout extends LinearLayout {
    private LottieAnimationView animationView;

    public EmptyScreenLayout(@NonNull Context context) {
        super(context);
    }

    public EmptyScreenLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyScreenLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void clearAnimationView() {
        if (animationView != null) {
            animationView.clearAnimation();
        }
    }

    private void bindAnimationView() {
        // Looked up again on every attach; in layout-editor previews the view is found but its
        // repeat count is left unchanged.
        animationView = findViewById(R.id.animationView);
        if (!isInEditMode()) {
            if (animationView != null) {
                animationView.setRepeatCount(ValueAnimator.INFINITE);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        bindAnimationView();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clearAnimationView();
    }

    @Override
    public void onViewRemoved(View view) {
        super.onViewRemoved(view);
        // Runs when any child is removed, not only the animation view.
        clearAnimationView();
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // visibility belongs to changedView, which may be this layout or an ancestor; the
        // isAnimating checks turn repeated calls with the same visibility into no-ops.
        if (animationView != null && visibility == View.VISIBLE && !animationView.isAnimating()) {
            animationView.resumeAnimation();
        } else if (animationView != null && visibility != View.VISIBLE && animationView.isAnimating()) {
            animationView.pauseAnimation();
        }
    }
}
