/*
 * Shows short centred toasts and long snackbars with centred text. The OnUiThread methods are the
 * public toast entry points. They act only when the context is a BaseActivity that is not
 * finishing or destroyed, then post the private toast builder to that activity's UI thread, so
 * background threads can call them. Any other context, including null, shows nothing.
 */
package com.bramebex.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bramebex.R;
import com.bramebex.activities.BaseActivity;
import com.google.android.material.snackbar.Snackbar;

public class AppToast {

    /**
     * Toasts are placed at screen centre with no offset.
     */
    private static void showToastMessage(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    private static void showToastResId(Context context, int resId) {
        Toast toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    private static void showToastText(Context context, String text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * The string is resolved from the context before the toast is built, unlike showToastResId,
     * which hands the id to Toast.
     */
    private static void showToastStringRes(Context context, int resId) {
        Toast toast = Toast.makeText(context, context.getString(resId), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }



    public static void showSnackbar(View view, int resId) {
        // The snackbar's own text view, found by the Material snackbar_text id, is centred before
        // showing.
        Snackbar snackbar = Snackbar.make(view, resId, Snackbar.LENGTH_LONG);
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setGravity(Gravity.CENTER);
        snackbar.show();
    }


    public static void showToastMessageOnUiThread(Context context, String message) {
        if (context instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) context;
            if (activity.isFinishing() || activity.isDestroyed())
                return;
            // runOnUiThread runs the toast at once when already on the UI thread, and otherwise
            // queues it there.
            activity.runOnUiThread(() -> showToastMessage(context, message));
        }
    }

    public static void showToastResIdOnUiThread(Context context, int resId) {
        if (context instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) context;
            if (activity.isFinishing() || activity.isDestroyed())
                return;
            activity.runOnUiThread(() -> showToastResId(context, resId));
        }
    }

    public static void showToastStringResOnUiThread(Context context, int resId) {
        // instanceof is already false for null, so the extra null check changes nothing.
        if (context != null && context instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) context;
            if (activity.isFinishing() || activity.isDestroyed())
                return;
            activity.runOnUiThread(() -> showToastStringRes(context, resId));
        }
    }

    public static void showToastTextOnUiThread(Context context, String text) {
        if (context != null && context instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) context;
            if (activity.isFinishing() || activity.isDestroyed())
                return;
            activity.runOnUiThread(() -> showToastText(context, text));
        }
    }

    /**
     * Same as showSnackbar: a long snackbar from a string resource with centred text.
     */
    public static void showSnackbarResId(View view, int resId) {
        Snackbar snackbar = Snackbar.make(view, resId, Snackbar.LENGTH_LONG);
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setGravity(Gravity.CENTER);
        snackbar.show();
    }

    /**
     * Takes ready text instead of a resource id; otherwise the same as showSnackbarResId.
     */
    public static void showSnackbarMessage(View view, String message) {
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setGravity(Gravity.CENTER);
        snackbar.show();
    }
}
