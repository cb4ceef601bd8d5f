package com.bramebex.imageresizer_operations;

/**
 * Selects how resizeBitmap works out the output size from the requested width and height.
 */
public enum ResizeMode {
    /*
       Automatically choose the fit based on the orientation of the image
     */
    AUTOMATIC,
    /*
       Resize the image to the desired width but the height is estimated from the aspect ratio
     */
    FIT_TO_WIDTH,
    /*
        Resize the image to the desired height but the width is estimated from the aspect ratio
     */
    FIT_TO_HEIGHT,
    /*
        Stretch the image to the desired resolution so the aspect ratio will be modified
     */
    FIT_EXACT,
}
