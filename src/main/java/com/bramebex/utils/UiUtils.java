/*
 * UI helpers: a brief click lockout, HTML to styled text on every API level, a looping bounce, the
 * phone dialer, and a profile-picture dialog that opens and closes with a circular reveal.
 * showProfileDialog routes the dialog's show event, back key and close icon to revealDialog, which
 * grows the content on show and shrinks it before dismissing on hide.
 */
package com.bramebex.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bramebex.R;
import com.bramebex.customViews.EduTextView;

public class UiUtils {

    /**
     * Blocks clicks and dims to half opacity; enableView restores both after 150 ms.
     */
    public static void dimAndDisable(final View view)
    {
        view.setClickable(false);
        view.setAlpha(0.5f);
        view.postDelayed(() -> enableView(view), 150);
    }

    /**
     * FROM_HTML_MODE_COMPACT exists from API 24; older devices use the one-argument form.
     */
    public static Spanned toSpanned(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            return Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT);
        } else {
            return Html.fromHtml(html);
        }
    }

    private static void enableView(final View view)
    {
        view.setClickable(true);
        view.setAlpha(1f);
    }

    /**
     * Builds a title-less dialog 90% of the screen wide (972 px on a 1080 px screen) showing the
     * picture and name, with the edit icon hidden. Outside touches don't close it.
     */
    public static void showProfileDialog(final Context context, String imageUrl, String name) {


        View customView = View.inflate(context, R.layout.dialog_change_profile_image, null);
        customView.setMinimumWidth((int)(context.getResources().getDisplayMetrics().widthPixels * .90));
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(customView);
        dialog.setCanceledOnTouchOutside(false);

        final ImageView profilePic = dialog.findViewById(R.id.profilePic);
        final ProgressBar progress = dialog.findViewById(R.id.progress);
        TextView tvUserName = (EduTextView) dialog.findViewById(R.id.tvUserName);
        dialog.findViewById(R.id.ivEditImage).setVisibility(View.GONE);

        ImageUtils.loadProfileImage(profilePic, imageUrl);
        tvUserName.setText(name);

        dialog.setOnShowListener(dialog1 -> {
            revealDialog(dialog, profilePic, customView,true);
        });
        // Consuming back blocks the instant default dismiss; the hide reveal dismisses when it
        // ends instead.
        dialog.setOnKeyListener((dialogInterface, keyCode, keyEvent) -> {
            if(keyCode == KeyEvent.KEYCODE_BACK)
            {
                revealDialog(dialog, profilePic, customView, false);
                return true;
            }
            return false;
        });
        dialog.findViewById(R.id.ivClose)
                .setOnClickListener(view -> {
                    // Dimming and disabling the close icon keeps repeat taps from starting more
                    // hide animations.
                    view.setAlpha(0.5f);
                    view.setClickable(false);
                    revealDialog(dialog, profilePic, customView, false);
                });
        // Clears the default window background so only the revealed content shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Centers the circle on the picture horizontally and 100 px below its bottom edge. The radius
     * is the content's diagonal, so 972 × 1200 gives 1544. Showing grows it from 0 and hiding
     * shrinks it back, 700 ms each; only hiding then makes the view invisible and dismisses.
     */
    public static void revealDialog(Dialog dialog, ImageView profilePic, View contentView, boolean showReveal) {
        int cx = contentView.getWidth();
        int cy = contentView.getHeight();

        int finalRadius = (int) Math.hypot(cx, cy);
        int x = (int) (profilePic.getX() + (profilePic.getWidth()/2));
        int y = (int) (((int) (profilePic.getY()) + profilePic.getHeight() + 100));
        Animator anim;
        if (showReveal) {
            anim =
                    ViewAnimationUtils.createCircularReveal(contentView, x, y, 0, finalRadius);
            contentView.setVisibility(View.VISIBLE);
            anim.setDuration(700);
            anim.start();
        } else {
            anim =
                    ViewAnimationUtils.createCircularReveal(contentView, x, y, finalRadius, 0);
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    contentView.setVisibility(View.INVISIBLE);
                    // The isShowing check stops a second hide, such as back after the close icon,
                    // from dismissing a closed dialog.
                    if(dialog!=null && dialog.isShowing()) dialog.dismiss();
                }
            });
            anim.setDuration(700);
            anim.start();
        }
    }


    /**
     * Moves the view 50 px down and back forever, 700 ms each way, easing at both ends; the
     * animator isn't returned.
     */
    public static void startBounceAnimation(View v){
        ObjectAnimator animator = ObjectAnimator.ofFloat(v, "translationY", 0, 50);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setRepeatMode(ObjectAnimator.REVERSE);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setDuration(700);
        animator.start();
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in but doesn't place the call. NEW_TASK
     * lets a non-activity context start it, and any failure shows a toast.
     */
    public static void dialPhone(Context context, String mobileNumber) {
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobileNumber));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }catch (Exception e){
            AppToast.showToastTextOnUiThread(context, "In your phone, Calling feature is not available.");
        }
    }
}
