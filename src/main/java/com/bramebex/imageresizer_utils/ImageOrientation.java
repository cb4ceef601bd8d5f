/*
 * Returns PORTRAIT only when the first value is strictly smaller, so a 400x400 square counts as
 * LANDSCAPE.
 */
package com.bramebex.imageresizer_utils;

public enum ImageOrientation {
    PORTRAIT,
    LANDSCAPE;

    public static ImageOrientation getOrientation(int src, int editedSrc) {
        return (src < editedSrc) ? ImageOrientation.PORTRAIT : ImageOrientation.LANDSCAPE;
    }
}
