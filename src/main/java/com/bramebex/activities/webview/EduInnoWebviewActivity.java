/*
 * Hosts a general web page screen whose title and content are chosen from intent extras. It also
 * provides the static configureWebView settings that other screens reuse. onCreate must call
 * setGUI before initToolbar, because initToolbar loads content into the webView field that setGUI
 * assigns. UPI payment-scheme links are handed to external apps instead of being loaded. Page
 * downloads go through a permission check and then the system DownloadManager.
 */
package com.bramebex.activities.webview;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import com.bramebex.R;
import com.bramebex.activities.BaseActivity;
import com.bramebex.common.EduApplication;
import com.bramebex.utils.AppToast;
import com.bramebex.utils.FileUtils;

public class EduInnoWebviewActivity extends BaseActivity {
    private WebView webView;
    /**
     * Overlay covering the page while it loads; the client callbacks toggle it.
     */
    private FrameLayout progressLayout;

    /**
     * A null view returns without changes. The settings turn on JavaScript, script-opened and
     * multiple windows, DOM storage, geolocation and file and content access. File-URL pages are
     * kept from reaching other files or origins, and mixed content uses compatibility mode.
     */
    public static void configureWebView(WebView webView) {
        if (webView == null) return;
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowContentAccess(true);
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
    }

    private void setGUI() {
        progressLayout = findViewById(R.id.flProgress);
        webView = findViewById(R.id.paymentWebView);
        configureWebView(webView);
        WebChromeClient webChromeClient = new WebChromeClient();
        webView.setWebChromeClient(webChromeClient);
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressLayout.setVisibility(View.GONE);
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressLayout.setVisibility(View.VISIBLE);
            }
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Unlike a normal finish, an error also calls enableEvents before hiding the
                // overlay.
                enableEvents();
                progressLayout.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try{
                    if (url.contains("phonepe://pay?") || url.contains("tez://upi/pay?") || url.contains("paytmmp://pay?") || url.contains("bhim://pay?pa") || url.contains("cred://pay?pa") || url.contains("upi://pay?pa")) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                        return true;
                    }
                }catch (ActivityNotFoundException ex){
                    view.stopLoading();
                    AppToast.showToastStringResOnUiThread(mContext,R.string.upi_supported_apps_are_not_found );
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        };
        webView.setDownloadListener(this::onDownloadRequested);
        webView.setWebViewClient(webViewClient);

    }

    private void onDownloadRequested(final String url, String userAgent, String contentDisposition, String mimetype,
                                     long contentLength) {
        // When the check returns true, the file downloads at once. Otherwise the lambda receives
        // the result later, and onDownloadPermissionResult downloads only if permission was
        // granted.
        if(checkReadWritePermissions(isPermissionGranted -> onDownloadPermissionResult(url,isPermissionGranted))){
            downloadFile(url);
        }
    }

    private void onDownloadPermissionResult(String url, boolean isGranted) {
        if(isGranted){
            downloadFile(url);
        }
    }

    public void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setElevation(sizes.scaleWidth(20));
        // Branch order matters: a "url" extra wins over every boolean flag. Its title is "About
        // Us" when an "about" extra exists and "Detail" otherwise. Only this branch and the
        // default branch enable zoom.
        if (getIntent().hasExtra("url") ) {
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);
            toolbar.setTitle(getIntent().hasExtra("about") ? "About Us" : "Detail");
            webView.loadUrl(getIntent().getStringExtra("url"));
        }else  if (getIntent().getBooleanExtra("is_virtual_class",false)) {
            toolbar.setTitle(R.string.virtual_class);
            // Here "service_url" holds raw HTML markup, not an address, and it is rendered with a
            // null base URL.
            webView.loadDataWithBaseURL(null, getIntent().getStringExtra("service_url"), "text/html", "UTF-8", null);
        } else if (getIntent().getBooleanExtra("is_receipt",false)){
            toolbar.setTitle(R.string.receipt);
            webView.loadUrl(getIntent().getStringExtra("service_url"));
        } else if(getIntent().getBooleanExtra("IS_OPEN_URL",false)){
            toolbar.setTitle(getIntent().getStringExtra("title"));
            webView.loadUrl(getIntent().getStringExtra("service_url"));
        }
        else {
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);
            toolbar.setTitle(R.string.your_vehicle_tracking);
            webView.loadUrl(getIntent().getStringExtra("service_url"));
        }
        setSupportActionBar(toolbar);
        // The action bar is non-null here because the toolbar was just installed as the support
        // action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(this::onNavigationClicked);
    }

    private void onNavigationClicked(View v) {
        onBackPressed();
    }

    private void downloadFile(String fileUrl) {
        try {
            // A permission result can arrive after the screen has closed; this check stops a
            // download from being queued for a finishing or destroyed activity.
            if (isFinishing() || isDestroyed()) {
                return;
            }
            ((EduApplication) getApplication()).registerDownloadReceiver();
            DownloadManager.Request request = new DownloadManager.Request(
                    Uri.parse(fileUrl));
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(1);
            // The saved name comes from FileUtils.getFileName on the URL, and the file goes in the
            // public Downloads directory.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, FileUtils.getFileName(fileUrl));
            DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            manager.enqueue(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_payment);
        setGUI();
        initToolbar();
    }

}
