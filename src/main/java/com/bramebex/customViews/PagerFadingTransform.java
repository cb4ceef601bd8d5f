/*
 * Pins each ViewPager page in place by shifting it against the scroll by width × position, and
 * fades it by its offset: position 0.25 gives alpha 0.75, and ±1 or beyond gives 0.
 */
package com.bramebex.customViews;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

public class PagerFadingTransform implements ViewPager.PageTransformer {
    @Override
    public void transformPage(@NonNull View view, float position) {
        float pivotX = (float) (view.getWidth() * -1);
        view.setTranslationX(pivotX * position);
        if (position <= -1.0F || position >= 1.0F) {
            view.setAlpha(0.0F);
        } else if (position == 0.0F) {
            view.setAlpha(1.0F);
        } else {
            view.setAlpha(1.0F - Math.abs(position));
        }

    }
}
