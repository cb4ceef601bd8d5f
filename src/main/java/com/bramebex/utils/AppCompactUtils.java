/*
 * Small UI helpers: short click debouncing for views, drawable tinting, a centred profile-picture
 * dialog, relative-time text from timestamp strings, TabLayout tab margins and a no-op TextWatcher
 * base. The methods are independent static calls with no shared state, and the delayed re-enabling
 * runs through each view's own message queue.
 */
package com.bramebex.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.bramebex.R;
import com.bramebex.customViews.EduTextView;
import com.google.android.material.tabs.TabLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppCompactUtils {


    /**
     * Turns off clicks and dims the view to half opacity, then after 150 ms restores both via
     * postDelayed on the view, so rapid double taps register once.
     */
    public static void disableWithFade(View view) {
        view.setClickable(false);
        view.setAlpha(0.5F);
        view.postDelayed(() -> enableWithFade(view), 150);
    }

    private static void enableWithFade(View view) {
        view.setClickable(true);
        view.setAlpha(1.0F);
    }

    /**
     * Same 150 ms click block as disableWithFade, but without changing opacity.
     */
    public static void disableTemporarily(View view) {
        view.setClickable(false);
        view.postDelayed(() -> enableClick(view), 150);
    }

    private static void enableClick(View view) {
        view.setClickable(true);
    }

    public static final void setViewBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    /**
     * mutate gives this drawable its own state, so the tint does not spread to other drawables
     * loaded from the same resource.
     */
    public static final Drawable getTintedDrawable(Context context, @DrawableRes int drawableId, @ColorRes int colorId) {
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, drawableId));
        DrawableCompat.setTint(drawable.mutate(), ContextCompat.getColor(context, colorId));
        return drawable;
    }

    public static void setViewElevation(View view, int elevation) {
        view.setElevation(elevation);
    }

    public static Dialog showProfileImageDialog(Context context, String imageUrl, String title) {
        View content = View.inflate(context, R.layout.dialog_change_profile_image, null);
        // The dialog content is at least three quarters of the screen width; for example, a 1080
        // px wide screen gives 810.
        int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.75);
        content.setMinimumWidth(width);
        final Dialog dialog = new Dialog(context);
        // The no-title feature must be requested before setContentView, otherwise the window
        // rejects the request.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        dialog.setCanceledOnTouchOutside(false);

        ImageView profileImage = dialog.findViewById(R.id.profilePic);
        ProgressBar progress = dialog.findViewById(R.id.progress);
        EduTextView textView = dialog.findViewById(R.id.tvUserName);
        ImageView imageView = dialog.findViewById(R.id.ivEditImage);
        ImageUtils.loadCircleImage(profileImage, imageUrl, 500);
        textView.setText(title);
        // The edit icon in the layout is hidden here, so the dialog only displays the picture.
        imageView.setVisibility(View.GONE);

        View closeButton = dialog.findViewById(R.id.ivClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is dimmed and disabled at once, so repeated taps cannot trigger a
                // second dismiss.
                v.setAlpha(0.5F);
                v.setClickable(false);
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
            }
        });
        // A transparent window background lets the layout's own background show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        return dialog;
    }

    /**
     * Parses a yyyy-MM-dd HH:mm:ss string in the default time zone and returns how long ago it was
     * as short text; empty, unparseable or future input gives "0 Sec".
     */
    public static String formatTimeAgo(String time) {
        if (TextUtils.isEmpty(time))
            return "0 Sec";
        long timestamp = 0;
        try {
            SimpleDateFormat readDt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            Date date = readDt.parse(time);
            timestamp = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return "0 Sec";
        }

        // Values that look like seconds are converted to milliseconds
        if (timestamp < 1000000000000L) {
            timestamp *= 1000;
        }
        long timestampCurrent = System.currentTimeMillis();

        // Future or non-positive times give "0 Sec"
        if (timestamp > timestampCurrent || timestamp <= 0) {
            return "0 Sec";
        }

        long diff = timestampCurrent - timestamp;


        // Each bucket truncates to whole units. For example, 75 minutes (4 500 000 ms) falls
        // between 50 and 90 minutes and gives "1 Hr". 3 h 20 min gives 12 000 000 / 3 600 000 = "3
        // Hrs", and 100 hours gives "4 Days". From 50 minutes on, minutes are no longer shown.
        if (diff < 1 * 60 * 1000) {
            return diff / 1000 + " Sec";
        } else if (diff < 2 * 60 * 1000) {
            return "1 Min";
        } else if (diff < 50 * 60 * 1000) {
            return diff / (60 * 1000) + " Mins";
        } else if (diff < 90 * 60 * 1000) {
            return "1 Hr";
        } else if (diff < 24 * 60 * 60 * 1000) {
            return diff / (60 * 60 * 1000) + " Hrs";
        } else if (diff < 48 * 60 * 60 * 1000) {
            return "yesterday";
        } else {
            return diff / (24 * 60 * 60 * 1000) + " Days";
        }
    }

    /**
     * Sets a left and right margin on each tab view of tabLayout, including tabs added later.
     */
    public static void setTabMargin(TabLayout tabLayout, int margin) {
        // The TabLayout's first child is taken as the strip that holds one view per tab, and each
        // tab's layout params are cast to MarginLayoutParams.
        ViewGroup tabStrip = (ViewGroup) tabLayout.getChildAt(0);
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            ((ViewGroup.MarginLayoutParams) tabStrip.getChildAt(i).getLayoutParams()).setMargins(margin, 0, margin, 0);
        }
        // This listener gives tabs added later the same margins; it replaces any hierarchy
        // listener already set on the strip.
        tabStrip.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                ((ViewGroup.MarginLayoutParams) child.getLayoutParams()).setMargins(margin, 0, margin, 0);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
    }

    /**
     * Empty TextWatcher, so callers can subclass it and override only the callbacks they need.
     */
    public static class TextChangeListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            //do nothing
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            //do nothing
        }

        @Override
        public void afterTextChanged(Editable s) {
            //do nothing
        }
    }
}
