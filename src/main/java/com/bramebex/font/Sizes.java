package com.bramebex.font;

import android.util.DisplayMetrics;

@SuppressWarnings({"WeakerAccess", "unused"})
public class Sizes {

    /**
     * The display metrics of the currently running device screen.
     */
    DisplayMetrics displayMetrics;

    public Sizes(DisplayMetrics displayMetrics) {
        this.displayMetrics = displayMetrics;
    }

    /**
     * Scale the provided font size to the screen width of current display metrics,
     * relative to a base width of 1080 pixels
     *
     * @param fontSize The font size to scale
     * @return The scaled value
     */
    public float scaleFontSize( float fontSize) {
        // Dividing by scaledDensity gives sp-style units. On a 1080-wide screen with scaledDensity
        // 3, a size of 30 becomes 30 * 1080 / (1080 * 3) = 10.
        float fontSizeScaleFactor = (fontSize * displayMetrics.widthPixels) / (1080 * displayMetrics.scaledDensity);
        return fontSizeScaleFactor;
    }

    /**
     * Scale the provided width to the screen width of current display metrics,
     * relative to a base width of 1080 pixels
     *
     * @param width The width to scale
     * @return The scaled value
     */
    public  int scaleWidth( int width) {
        // Integer math truncates: width 100 on a 720-pixel screen gives 72000 / 1080 = 66.
        return (width * displayMetrics.widthPixels) / 1080;
    }
}
