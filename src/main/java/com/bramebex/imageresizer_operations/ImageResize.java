package com.bramebex.imageresizer_operations;

import android.graphics.Bitmap;

import com.bramebex.imageresizer_utils.ImageDecoder;
import com.bramebex.imageresizer_utils.ImageOrientation;

import java.io.File;

public class ImageResize {

    /**
     * Height is divided by the same factor that takes width to editedWidth. Example: 4000x3000 to
     * width 1000 gives a factor of 4.0 and a height of 750. Math.ceil rounds any fraction up.
     */
    private static int computeScaledHeight(int width, int height, int editedWidth) {
        var aspectRatio = (double) width / editedWidth;
        return (int) Math.ceil((double) height / aspectRatio);
    }

    /**
     * Square images count as LANDSCAPE and fit to width. Portrait images fit to height.
     */
    private static ResizeMode resolveResizeMode(int width, int height) {
        var orientation = ImageOrientation.getOrientation(width, height);
        return (orientation == ImageOrientation.LANDSCAPE) ?
                ResizeMode.FIT_TO_WIDTH :
                ResizeMode.FIT_TO_HEIGHT;
    }

    /**
     * Mirrors computeScaledHeight. Example: 3000x4000 to height 1000 gives a factor of 4.0 and a
     * width of 750.
     */
    private static int computeScaledWidth(int width,int height, int editedHeight) {
        var aspectRatio = (double) height / editedHeight;
        return (int) Math.ceil((double) width / aspectRatio);
    }

    /**
     * Helper method used to resize the image to the mentioned requested size
     * @param src The source image to be resized
     * @param reqWidth The width to be applied
     * @param reqHeight The height to be applied
     * @param mode The aspect ratio which default is set to automatic ratio. Otherwise image will be stretched.
     * @return The resized bitmap image
     */
    public static Bitmap resizeBitmap(Bitmap src, int reqWidth, int reqHeight, ResizeMode mode) {
        var scaledWidth = reqWidth;
        var scaledHeight = reqHeight;
        var width = src.getWidth();
        var height = src.getHeight();
        // Null is handled as AUTOMATIC, which the ImageResizer wrappers rely on.
        if (mode == null || mode == ResizeMode.AUTOMATIC) {
            mode = resolveResizeMode(width,height);
        }
        // Only the fitted side takes the requested value, and the other side follows the source
        // ratio. FIT_EXACT matches neither branch, so reqWidth and reqHeight are used as given and
        // the image stretches.
        if(mode == ResizeMode.FIT_TO_WIDTH) {
            scaledHeight = computeScaledHeight(width,height,reqWidth);
        }else if( mode == ResizeMode.FIT_TO_HEIGHT) {
            scaledWidth = computeScaledWidth(width,height,reqHeight);
        }
        return Bitmap.createScaledBitmap(src, scaledWidth, scaledHeight, true);
    }

    /**
     * Resizes an image read from a file
     * @param src The source file that represents the image
     * @param reqWidth The width to be applied
     * @param reqHeight The height to be applied
     * @param mode The aspect ratio which default is set to automatic ratio. Otherwise image will be stretched.
     * @return The resized image, or null if the file could not be decoded
     */
    public static Bitmap resizeFile(File src, int reqWidth, int reqHeight, ResizeMode mode) {
        // The decoder already subsamples toward the requested size, so the exact scaling below
        // runs on a smaller bitmap.
        var srcBitmap = ImageDecoder.decodeFile(src,reqWidth,reqHeight);
        if(srcBitmap == null) return null;;
        return resizeBitmap(srcBitmap,reqWidth,reqHeight,mode);
    }

    /**
     * Resizes an image decoded from bytes
     * @param src The source bytes that represents the image
     * @param reqWidth The width to be applied
     * @param reqHeight The height to be applied
     * @param mode The aspect ratio which default is set to automatic ratio. Otherwise image will be stretched.
     * @return The resized image, or null if the bytes could not be decoded
     */
    public static Bitmap resizeBytes(byte[] src,int reqWidth, int reqHeight, ResizeMode mode) {
        var srcBitmap = ImageDecoder.decodeBytes(src, reqWidth, reqHeight);
        if(srcBitmap == null) return null;;
        return resizeBitmap(srcBitmap,reqWidth,reqHeight,mode);
    }
}
