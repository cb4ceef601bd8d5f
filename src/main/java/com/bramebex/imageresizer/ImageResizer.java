/*
 * Offers static entry points that forward to ImageResize and ImageWriter without adding logic of
 * their own. The two resize methods pass a null mode, which ImageResize treats as AUTOMATIC, so
 * the fit follows the image's orientation, and they return null when decoding fails.
 */
package com.bramebex.imageresizer;

import android.content.Context;
import android.graphics.Bitmap;

import com.bramebex.imageresizer_operations.ImageResize;
import com.bramebex.imageresizer_utils.ImageWriter;

import java.io.File;

public class ImageResizer {

    public static Bitmap resizeFile(java.io.File imgFile, int reqWidth, int reqHeight) {
        return ImageResize.resizeFile(imgFile, reqWidth, reqHeight, null);
    }

    public static Bitmap resizeBytes(byte[] imgData, int reqWidth, int reqHeight) {
        return ImageResize.resizeBytes(imgData, reqWidth, reqHeight, null);
    }

    /**
     * Returns whatever ImageWriter reports; the quality value is passed through unchanged.
     */
    public static boolean writeImage(Bitmap image, java.io.File imgFile, int quality){
        return ImageWriter.writeImageWithQuality(image,imgFile,quality);
    }

    public static boolean writeImageWithContext(Bitmap image, java.io.File imgFile, Context c){
        return ImageWriter.writeImageWithContext(image,imgFile,c);
    }

    public static boolean writeImageWithOption(Bitmap image, File imgFile, boolean isShared){
        return ImageWriter.writeImageWithOption(image,imgFile,isShared);
    }
}
