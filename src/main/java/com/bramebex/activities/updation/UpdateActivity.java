/*
 * Shows a blocking notice screen built from intent extras (title, message, optional image, error
 * code), where the error code decides which buttons are visible and whether a web popup replaces
 * the notice card. Done either sends a logout request and then calls appLogout, or opens this
 * app's store listing. Back presses are swallowed, so the screen only closes through finish() from
 * cancel, close or the page's closePopup call. For codes 115 and 116 the popup loads the "url"
 * extra and exposes this activity to page script as "EduMobileApp".
 */
package com.bramebex.activities.updation;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.cardview.widget.CardView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bramebex.R;
import com.bramebex.activities.BaseActivity;
import com.bramebex.activities.webview.EduInnoWebviewActivity;
import com.bramebex.customViews.EduTextView;
import com.bramebex.networkOperations.ApiRequest;
import com.bramebex.utils.AppToast;

public class UpdateActivity extends BaseActivity {
    /**
     * Read once in onCreate from "error_code" with default 0, which matches no switch case, so the
     * layout's default button states stay; onDoneClicked and closePopup read it again later.
     */
    int errorCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        Intent intent = getIntent();
        errorCode = intent.getIntExtra("error_code",0);
        EduTextView tvDone = findViewById(R.id.tvDone);
        EduTextView tvCancel = findViewById(R.id.tvCancel);
        EduTextView tvTitle = findViewById(R.id.tvTitle);
        EduTextView tvMessage = findViewById(R.id.tvMessage);
        // Kept in a field rather than a local because onDestroy must stop the infinitely repeating
        // animation.
        animationView = findViewById(R.id.animationView);
        animationView.setRepeatCount(LottieDrawable.INFINITE);
        CardView cvUpdate = findViewById(R.id.cvUpdate);
        CardView cvFlashPopup = findViewById(R.id.cvFlashPopup);
        tvTitle.setText(intent.getStringExtra("title"));
        tvMessage.setText(intent.getStringExtra("message"));
        String imagePah = intent.getStringExtra("IMAGE_PATH");
        // A non-empty image path swaps the looping animation for the Glide-loaded image; the
        // animation is cancelled before hiding so it stops running off-screen.
        if (!TextUtils.isEmpty(imagePah)){
            ImageView imageView = findViewById(R.id.ivImage);
            imageView.setVisibility(View.VISIBLE);
            animationView.cancelAnimation();
            animationView.setVisibility(View.GONE);
            Glide.with(getApplicationContext())
                    .load(imagePah)
                    .apply(new RequestOptions()
                            .transform(new RoundedCorners(getResources().getDimensionPixelSize(R.dimen.size_10))))
                    .into(imageView);
        }
        // Each case only changes visibility relative to the layout defaults: 114 shows cancel and
        // hides done, 111 adds cancel beside done, 100 and 113 hide done, and any unlisted code
        // leaves the layout untouched.
        switch (errorCode){
            case 114:
                tvCancel.setVisibility(View.VISIBLE);
                tvDone.setVisibility(View.GONE);
                break;
            case 111:
                tvCancel.setVisibility(View.VISIBLE);
                break;
            case 100:
            case 113:
                tvDone.setVisibility(View.GONE);
                break;
            case 116:
            case 115:
                // Popup shown in a web view; for 116 it cannot be closed by the user
                animationView.cancelAnimation();
                animationView.setVisibility(View.GONE);
                cvUpdate.setVisibility(View.GONE);
                tvDone.setVisibility(View.GONE);
                cvFlashPopup.setVisibility(View.VISIBLE);
                final ImageView ivCloseAlert = findViewById(R.id.ivCloseAlert);
                setupWebView();
                if (errorCode == 116){
                    ivCloseAlert.setVisibility(View.GONE);
                }
                // For 116 the listener is still attached, but the close icon is gone, so it never
                // receives taps.
                ivCloseAlert.setOnClickListener(this::onCloseAlertClicked);
                break;
            // The same code is checked in onDoneClicked, which sends a logout request instead of
            // opening the store.
            case 101:
                tvDone.setText(R.string.logout);
                break;
        }

        tvCancel.setOnClickListener(this::onCancelClicked);
        tvDone.setOnClickListener(this::onDoneClicked);
    }

    private void onCloseAlertClicked(View v) {
        finish();
    }

    private void onCancelClicked(View v) {
        finish();
    }

    /**
     * The success flag and result are ignored, so appLogout runs whether or not the server request
     * succeeded.
     */
    private void onLogoutResult(boolean b, Object result) {
        appLogout();
    }

    private void onDoneClicked(final View view) {
        // Clickability is turned off for 200 ms so rapid repeat taps cannot send the logout
        // request or start the store intent twice; the delayed runnable restores it whatever the
        // outcome.
        view.setClickable(false);
        if (errorCode == 101){
            ApiRequest.logout(mContext, userInfo, this::onLogoutResult);
        }else{
            openMarketApp();
        }
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setClickable(true);
            }
        },200);
    }

    private void openMarketApp() {
        final String appPackageName = getApplicationContext().getPackageName();
        Uri uri = Uri.parse("market://details?id=" + appPackageName);
        Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goMarket);
        } catch (ActivityNotFoundException e) {
            AppToast.showToastTextOnUiThread(this, " unable to find market app");
        }
    }

    /**
     * Back is swallowed, so the screen can't be dismissed that way.
     */
    @Override
    public void onBackPressed() {
        return;
    }


    /**
     * Only reached for codes 115 and 116. The progress bar is visible while a page loads and is
     * hidden on finish or on any error.
     */
    private void setupWebView() {
        final WebView webView = findViewById(R.id.webview);
        final ProgressBar progressBar = findViewById(R.id.mProgressBar);
        EduInnoWebviewActivity.configureWebView(webView);
        WebChromeClient webChromeClient = new WebChromeClient();
        webView.setWebChromeClient(webChromeClient);
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                progressBar.setVisibility(View.GONE);
            }
        };
        // Registers this activity under the name EduMobileApp, so page script can call closePopup,
        // the only method here marked @JavascriptInterface.
        webView.addJavascriptInterface(this, "EduMobileApp");
        webView.setWebViewClient(webViewClient);
        String url = getIntent().getStringExtra("url");
        // A missing or empty url leaves the popup's web view blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @JavascriptInterface
    public void closePopup() {
        // Only 115 finishes the screen; for 116 the call does nothing, so neither the user nor the
        // page can close it.
        if (errorCode == 115){
            finish();
        }
    }

    LottieAnimationView animationView;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (animationView != null){
            animationView.cancelAnimation();
        }
    }

}
