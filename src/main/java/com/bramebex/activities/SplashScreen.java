/*
 * Shows a full-screen splash image, then decides where the user goes after a 1.5 second delay.
 * onCreate calls userInfo.logoutIfForced and cancelNotifications and stores a device id before the
 * timer is posted, so the session check sees that state. Back presses are ignored the whole time.
 */
package com.bramebex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import androidx.activity.OnBackPressedCallback;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bramebex.R;
import com.bramebex.activities.homescreen.HomeScreen;
import com.bramebex.activities.login.SignInActivity;
import com.bramebex.common.EduApplication;
import com.bramebex.database.AppDatabaseHelper;
import com.bramebex.networkOperations.ApiRequest;

import java.util.UUID;

public class SplashScreen extends BaseActivity {

    /**
     * Guards checkSessionAndNavigate so a second call returns at once and only one navigation
     * starts.
     */
    boolean navigationStarted = false;

    private void checkSessionAndNavigate() {
        if (navigationStarted) return;
        navigationStarted = true;

        // A stored session needs both ids to be positive; otherwise sign-in opens and the splash
        // finishes.
        if (userInfo.getUserId() > 0 && userInfo.getRoleId() > 0) {

            // Role id 4 also resets the almanac status in the local database before home loads.
            if (userInfo.getRoleId() == 4) {
                AppDatabaseHelper.getInstance(mContext).resetAlmanacStatus();
            }
            loadConfigThenOpenHome();
        } else {
            startActivity(new Intent(mContext, SignInActivity.class));
            finish();
        }
    }

    private void openHomeScreen(boolean isSuccess, Object obj) {
        startActivity(new Intent(mContext, HomeScreen.class));
        finish();
    }

    private void loadConfigThenOpenHome() {
        findViewById(R.id.mProgressBar).setVisibility(View.VISIBLE);
        // Home opens only from the config request's callback, with the progress bar shown in the
        // meantime.
        ApiRequest.getConfig(this, (flag, obj) -> openHomeScreen(flag, obj));
    }

    private void setGUI() {

        ImageView ivSplashBg = findViewById(R.id.ivSplashBg);

        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;

        Glide.with(mContext.getApplicationContext())
                .load(R.drawable.splash_bg)
                .apply(new RequestOptions().centerCrop().override(screenWidth, screenHeight))
                .into(ivSplashBg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        userInfo.logoutIfForced();

        makeTransparentStatusBar();

        ((EduApplication) getApplication()).cancelNotifications();

        setContentView(R.layout.activity_splash_screen);

        try {
            // A device id is created only when none is stored: ANDROID_ID if present, else a
            // random UUID. Any exception is printed and startup carries on.
            if (userInfo.getDeviceId().length() < 1) {

                String android_id =
                        Settings.System.
                                getString(getContentResolver(), Settings.Secure.ANDROID_ID);

                if (android_id == null) {
                    android_id = "" + UUID.randomUUID().toString();
                }
                userInfo.setDeviceId(android_id);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        setGUI();

        // Posted on the main looper, so checkSessionAndNavigate runs on the UI thread, where it
        // starts activities.
        new Handler(Looper.getMainLooper()).postDelayed(() -> checkSessionAndNavigate(), 1500);

        // An enabled callback with an empty body consumes every back press.
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() { }
        });
    }
}
