package com.bramebex.imageresizer_utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a bitmap to a file as JPEG. Each
 * method returns false when there is no bitmap or the file cannot be written.
 */
public class ImageWriter {

    public static boolean writeImageWithQuality(Bitmap image, File imgFile, int quality) {
        if (image == null || imgFile == null) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(imgFile)) {
            return image.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Images prepared for upload: JPEG quality 85, as the other upload paths use.
     */
    public static boolean writeImageWithContext(Bitmap image, File imgFile, Context c) {
        return writeImageWithQuality(image, imgFile, 85);
    }

    /**
     * Full quality. A shared file is made readable by other apps as well.
     */
    public static boolean writeImageWithOption(Bitmap image, File imgFile, boolean isShared) {
        boolean written = writeImageWithQuality(image, imgFile, 100);
        if (written && isShared) {
            imgFile.setReadable(true, false);
        }
        return written;
    }
}
