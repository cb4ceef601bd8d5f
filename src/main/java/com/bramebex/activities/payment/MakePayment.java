/*
 * onCreate builds the screen in a fixed order: views and WebView clients first, then the toolbar,
 * then the page load. The load needs the configured WebView to exist. The WebView client drives
 * the progress overlay from page events and takes over UPI scheme links. With the server path, the
 * URL arrives later through onPaymentUrlLoaded, which loads it only while the activity is still
 * alive.
 */
package com.bramebex.activities.payment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import com.bramebex.R;
import com.bramebex.activities.BaseActivity;
import com.bramebex.activities.webview.EduInnoWebviewActivity;
import com.bramebex.common.StudentInfo;
import com.bramebex.models.Student;
import com.bramebex.networkOperations.ApiRequest;
import com.bramebex.utils.AppToast;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Pays a student's fee to the school in a
 * WebView. Started for result (123) by FragmentFee. With school_payment_status 1 the payment page
 * url comes from UserFeePayment/getPaymentUrl for the ticked months (total_fees_str) and fee
 * heads (components); otherwise the school's own school_payment_url is opened. UPI links are
 * handed to the UPI apps, as in EduInnoWebviewActivity. Leaving the screen returns RESULT_OK so
 * the fee screen reloads what the server now holds.
 */
public class MakePayment extends BaseActivity {
    /**
     * Created in setGUI. Both the page load and the URL callback use it.
     */
    private WebView webView;
    /**
     * Overlay shown while a page loads, and hidden when it finishes, fails, or the URL request
     * fails.
     */
    private FrameLayout progressLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_payment);
        setGUI();
        initToolbar();
        loadPaymentPage();
    }

    private void setGUI() {
        progressLayout = findViewById(R.id.flProgress);
        webView = findViewById(R.id.paymentWebView);
        EduInnoWebviewActivity.configureWebView(webView);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressLayout.setVisibility(View.GONE);
            }

            // Hides the overlay on a load error so it does not stay over the page.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                progressLayout.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    // These are substring checks, so any URL containing one of these scheme
                    // prefixes is sent to an outside app instead of the WebView.
                    if (url.contains("phonepe://pay?") || url.contains("tez://upi/pay?") || url.contains("paytmmp://pay?") || url.contains("bhim://pay?pa") || url.contains("cred://pay?pa") || url.contains("upi://pay?pa")) {
                        startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url)));
                        return true;
                    }
                } catch (ActivityNotFoundException ex) {
                    view.stopLoading();
                    AppToast.showToastStringResOnUiThread(mContext, R.string.upi_supported_apps_are_not_found);
                    return true;
                }
                // Any other URL gets the default WebView handling.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.make_payment);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    @SuppressWarnings("unchecked")
    private void loadPaymentPage() {
        Intent intent = getIntent();
        // Any status other than 1, including a missing extra (which reads as 0), opens the
        // school's URL directly, with no server call.
        if (intent.getIntExtra("school_payment_status", 0) != 1) {
            webView.loadUrl(intent.getStringExtra("school_payment_url"));
            return;
        }
        Student student = StudentInfo.getInstance(userInfo).getSelectedStudent();
        // A missing extra falls back to the selected student's id and session, so the request
        // always has both numbers.
        int studentSessionId = intent.getIntExtra("student_session_id", student.getId());
        int sessionId = intent.getIntExtra("session_id", student.getSession_id());
        // This is null when the extra is absent, and it is passed on as is.
        Set<HashMap<String, String>> selectedFees = (HashSet<HashMap<String, String>>) intent.getSerializableExtra("total_fees_str");
        ApiRequest.getPaymentUrl(this, userInfo, studentSessionId, sessionId, selectedFees,
                intent.getStringExtra("components"), this::onPaymentUrlLoaded);
    }

    private void onPaymentUrlLoaded(boolean success, Object result) {
        // A result that arrives after the screen has closed is dropped.
        if (isFinishing() || isDestroyed()) return;
        // WebView and view changes are posted to the UI thread, because the callback's thread is
        // not assumed.
        runOnUiThread(() -> {
            if (success) {
                webView.loadUrl((String) result);
            } else {
                progressLayout.setVisibility(View.GONE);
                AppToast.showToastStringResOnUiThread(mContext, R.string.internet_error);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, so the caller always
        // gets RESULT_OK on the way out.
        setResult(RESULT_OK);
        super.onBackPressed();
    }
}
