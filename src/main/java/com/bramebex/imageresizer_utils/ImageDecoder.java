package com.bramebex.imageresizer_utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Decodes in two passes: the first reads only the bounds, the second reads pixels subsampled
 * toward the requested size.
 */
public class ImageDecoder {

    /**
     * Computes the sampling size for decoding; a value of -1 for a required dimension means the original size
     * @param options The options which is returned by Options class
     * @param reqWidth The required width for the bitmap
     * @param reqHeight The required height for the bitmap
     * @return The appropriate sampling size
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // A value of -1 keeps that source dimension, so only the other side can trigger
        // subsampling.
        var width  = (reqWidth==-1?options.outWidth:reqWidth);
        var height = (reqHeight==-1?options.outHeight:reqHeight);
        int inSampleSize = 1;
        // No subsampling happens unless the source exceeds the request on some side. The factor
        // compares the source's shorter side with the matching request side. Example: 4000x3000 to
        // 1000x1000 gives round(3000/1000) = 3. The result can round down to 0, which
        // BitmapFactory treats as 1.
        if (options.outHeight > height || options.outWidth > width) {
            inSampleSize = (options.outWidth > options.outHeight)
                    ? Math.round((float)options.outHeight / (float) height)
                    : Math.round((float)options.outWidth / (float) width);
        }
        return inSampleSize;
    }

    /**
     * Decodes image file and resize automatically from the request width and height
     * @param src The image as byte array
     * @param reqWidth The request image width
     * @param reqHeight The request image height
     * @return The resized image as a Bitmap instance
     */
    public static Bitmap decodeBytes(byte[] src, int reqWidth, int reqHeight) {
        var options = new BitmapFactory.Options();
        // This pass only fills outWidth and outHeight, so it gets the source size without
        // allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(src, 0, src.length, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // This must be reset, or the second decode returns null instead of a bitmap.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(src, 0, src.length, options);
    }

    /**
     * Decodes image file and resize automatically from the request width and height
     * @param src The image as file
     * @param reqWidth The request image width
     * @param reqHeight The request image height
     * @return The resized image as a Bitmap instance
     */
    public static Bitmap decodeFile(File src, int reqWidth, int reqHeight) {
        var options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Same two-pass decode as decodeBytes, reading the file through its absolute path.
        BitmapFactory.decodeFile(src.getAbsolutePath(), options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(src.getAbsolutePath(), options);
    }
}
