/*
 * Static helpers for images and views. They load remote pictures into ImageViews through Glide,
 * with fixed decode sizes and fallback icons. They also correct bitmap orientation from EXIF data,
 * tint drawables, name timestamped image files and lock out clicks briefly. correctOrientation
 * asks getExifOrientation for the tag, which reads a file path or a content URI through
 * ExifPreparer and ExifStreamHelper, then redraws the bitmap through a matrix. disableTemporarily
 * and enableView work as a pair, the second undoing the first after a delay on the view's own
 * queue.
 */
package com.bramebex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bramebex.R;
import com.bramebex.common.EduApplication;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ImageUtils {

    /**
     * Blocks clicks and dims the view to half opacity for 150 ms, after which the posted lambda
     * calls enableView to restore both.
     */
    public static void disableTemporarily(final View view)
    {
        view.setClickable(false);
        view.setAlpha(0.5f);
        view.postDelayed(() -> enableView(view), 150);
    }

    /**
     * Returns the EXIF orientation tag, or 1 (ORIENTATION_NORMAL) when it can't be read. src is
     * tried first as a file path; otherwise, on API 24 and above, it is parsed as a URI and opened
     * through the content resolver. A non-file source below API 24, or any exception, leaves 1, so
     * correctOrientation hands the bitmap back untouched.
     */
    private static int getExifOrientation(String src)
    {
        int orientation = 1;
        try {
            ExifInterface exif = null;
            if (new File(src).exists()) {
                exif = new ExifInterface(src);
            } else if (Build.VERSION.SDK_INT >= 24) {
                ExifPreparer.prepare();
                InputStream in = EduApplication.getContext().getContentResolver().openInputStream(Uri.parse(src));
                exif = ExifStreamHelper.createFromStream(in);
            }
            if (exif != null) {
                orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return orientation;
    }

    /**
     * Returns a tinted wrapper of the drawable; color is a color resource id resolved through the
     * context, not an ARGB value.
     */
    public static Drawable tintDrawable(Context context, int id, int color)
    {
        // mutate() gives this drawable its own state, so the tint doesn't spread to other
        // drawables loaded from the same resource.
        final Drawable drawable = ContextCompat.getDrawable(context, id).mutate();
        Drawable wrapped = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(wrapped, ContextCompat.getColor(context,color));
        return wrapped;
    }

    private static void enableView(final View view)
    {
        view.setClickable(true);
        view.setAlpha(1f);
    }

    /**
     * Shows a circle-cropped remote picture, or the default profile icon when url is null or
     * doesn't start with http (https also passes); the icon doubles as placeholder and error
     * image.
     */
    public static void loadProfileImage(ImageView pic, String url){
        if(url != null && url.startsWith("http")) {
            // Before layout the width is still 0, so a 400 px square is decoded instead.
            int size = pic.getWidth();
            if(size == 0) {
                size = 400;
            }
            GlideApp.with(pic.getContext().getApplicationContext())
                    .load(url)
                    .apply(new RequestOptions()
                            .circleCrop()
                            .error(R.drawable.profile_pic_icon)
                            .placeholder(R.drawable.profile_pic_icon)
                            .override(size,size)
                    ).into(pic);
        } else {
            pic.setImageResource(R.drawable.profile_pic_icon);
        }
    }

    /**
     * Same as loadProfileImage, except the caller fixes the square decode size rather than reading
     * the view's width.
     */
    public static void loadCircleImage(ImageView pic, String url, int size){
        if(url != null && !url.isEmpty() && url.startsWith("http")) {
            GlideApp.with(pic.getContext().getApplicationContext())
                    .load(url)
                    .apply(new RequestOptions()
                            .circleCrop()
                            .error(R.drawable.profile_pic_icon)
                            .placeholder(R.drawable.profile_pic_icon)
                            .override(size,size)
                    ).into(pic);
        } else {
            pic.setImageResource(R.drawable.profile_pic_icon);
        }
    }

    /**
     * With a thumbnail URL, loads imgUrl and shows the thumbUrl request until the full image
     * arrives, both center-cropped to a width by width square. Without one, imgUrl alone is sized
     * to a square of the view's current height; with neither URL the view is cleared.
     */
    public static void loadImageWithThumbnail(ImageView view, String thumbUrl, String imgUrl, int width){
        if(!TextUtils.isEmpty(thumbUrl)) {
            GlideApp.with(view.getContext().getApplicationContext())

                    .load(imgUrl)
                    .apply(new RequestOptions()
                            .centerCrop()
                            .override(width)
                    )
                    .thumbnail(Glide.with(view.getContext().getApplicationContext())
                            .load(thumbUrl)
                            .apply(new RequestOptions()
                                    .centerCrop()
                                    .override(width)
                            )
                    ).into(view);
        }else if(!TextUtils.isEmpty(imgUrl)) {
            GlideApp.with(view.getContext().getApplicationContext())

                    .load(imgUrl)
                    .apply(new RequestOptions()
                            .centerCrop()
                            .override(view.getHeight())
                    )
                    .into(view);
        }else{
            view.setImageDrawable(null);
        }
    }

    /**
     * Loads an http URL resized to a square of the view width (400 px before layout) with no crop
     * or placeholder; any other input clears the image through resource 0.
     */
    public static void loadCroppedImage(ImageView pic, String url) {
        if(url != null && !url.isEmpty() && url.startsWith("http")) {
            int size = pic.getWidth();
            if(size == 0) {
                size = 400;
            }
            GlideApp.with(pic.getContext().getApplicationContext())
                    .load(url)
                    .apply(new RequestOptions()
                            .override(size,size)
                    ).into(pic);
        } else {
            pic.setImageResource(0);
        }
    }

    /**
     * Builds only the File object: it creates the directory tree but not the file. A null
     * cameraPath falls back to the external cache directory. The name is filePrefix, the local
     * time as yyyyMMdd_HHmmss, then fileSufix, so two calls with the same prefix and suffix in one
     * second give the same path.
     */
    public static File createImageFile(Context context, String cameraPath, String filePrefix, String fileSufix) {
        File image = null;
        // Create an image file name
        if(cameraPath == null) cameraPath = context.getExternalCacheDir().getAbsolutePath();

        String imageFileName = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File storageDir = new File(cameraPath);
        storageDir.mkdirs();
        image = new File(storageDir, filePrefix + imageFileName + fileSufix);

        return image;
    }

    /**
     * Redraws the bitmap to match the EXIF orientation of picturePath; normal or unknown tags
     * return the input as is. When a new bitmap is made, originalBm is recycled and must not be
     * used again; on OutOfMemoryError the original comes back intact.
     */
    public static Bitmap correctOrientation(String picturePath, Bitmap originalBm) {

        int orientation = getExifOrientation(picturePath);
        if (orientation == ExifInterface.ORIENTATION_NORMAL) {
            return originalBm;
        }

        Matrix matrix = new Matrix();
        // Each case applies the transform its tag calls for; the mirrored ones rotate first, then
        // flip horizontally with postScale(-1, 1).
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setRotate(180);
                matrix.postScale(-1,1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                matrix.postScale(-1,1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1,1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;
            default:
                return originalBm;
        }
        try {
            // A 90-degree turn swaps the sides, so 4000x3000 becomes 3000x4000; filter=true
            // smooths the resampling.
            Bitmap rotatedBm = Bitmap.createBitmap(originalBm, 0, 0, originalBm.getWidth(), originalBm.getHeight(), matrix, true);
            originalBm.recycle();
            return rotatedBm;
        } catch(OutOfMemoryError ex) {
            ex.printStackTrace();
            return originalBm;
        }
    }

    /**
     * Like tintDrawable, but sets the tinted copy as the view's background; colorRes is a color
     * resource id.
     */
    public static void setTintedBackground(View v, int drawableRes, int colorRes){
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(v.getContext(), drawableRes).mutate());
        DrawableCompat.setTint(drawable, ContextCompat.getColor(v.getContext(), colorRes));
        v.setBackground(drawable);
    }
}
