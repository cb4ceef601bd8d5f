/*
 * Lists rotation and flip choices; inDegrees maps CW_270 to 270, and either flip or null to 0.
 */
package com.bramebex.imageresizer_operations;

public enum ImageRotation {

    CW_90,
    CW_180,
    CW_270,
    FLIP_HORIZONTAL,
    FLIP_VERTICAL;


    public static int inDegrees(ImageRotation rt) {
        if(rt == CW_90) return 90;
        if(rt == CW_180) return 180;
        if(rt == CW_270) return 270;
        return 0;
    }
}
