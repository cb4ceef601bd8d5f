/*
 * Runs an online exam page in a WebView and answers the page's file inputs with either a camera
 * photo or files picked from storage. ChromeClient stores the page's callback. A Capture/Gallery
 * dialog then leads through a permission check to startActivityForResult with request code 11
 * (camera) or 10 (picker). onActivityResult hands the resulting URIs to the callback and clears
 * it. filePickerPending lets the dialog's dismiss listener tell a real cancel from a chosen
 * option. Downloads follow the same permission-then-DownloadManager path as the general web
 * screen. Back walks the page history before leaving.
 */
package com.bramebex.activities.webview;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebChromeClient.FileChooserParams;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bramebex.R;
import com.bramebex.activities.BaseActivity;
import com.bramebex.common.EduApplication;
import com.bramebex.constants.StorageLoaction;
import com.bramebex.imageresizer.ImageResizer;
import com.bramebex.utils.AppLog;
import com.bramebex.utils.AppToast;
import com.bramebex.utils.FileUtils;
import com.bramebex.utils.ImageUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class OnlineExamWebview extends BaseActivity {
    private WebView webView;
    /**
     * Holds the page's pending file-input callback. Each delivery path calls onReceiveValue once
     * and then nulls the field, so a later result or dismissal cannot answer the same input again.
     */
    private ValueCallback filePathCallback = null;
    /**
     * Where the camera writes its full-size photo; onActivityResult reads it back to make a
     * resized copy.
     */
    private File cameraImageFile;
    /**
     * Passed to the camera as EXTRA_OUTPUT and returned to the page, unless a resized copy
     * replaces it.
     */
    private Uri cameraImageUri;
    /**
     * Reset to false when the dialog opens and set true once an option is chosen or a launch
     * begins; only onChooserDismissed reads it.
     */
    private boolean filePickerPending = false;

    public class ChromeClient extends WebChromeClient {
        @Override
        public boolean onShowFileChooser(WebView mWebView, ValueCallback filePathCallback, FileChooserParams fileChooserParams) {
            OnlineExamWebview.this.filePathCallback = filePathCallback;
            launchFileChooser(fileChooserParams);
            return true;
        }
    }

    private void launchFileChooser(final FileChooserParams params) {
        filePickerPending = false;
        // Item order defines the selection index: "Capture" is 0 and "Gallery" is 1, which
        // onChooserOptionSelected relies on.
        new MaterialDialog.Builder(mContext)
                .title(R.string.select_option)
                .items(new String[]{"Capture", "Gallery"})
                .itemsColor(Color.BLACK)
                .itemsCallback((dialog, view, which, text) -> onChooserOptionSelected(params, dialog, view, which, text))
                .dismissListener(this::onChooserDismissed)
                .show();
    }

    private File createImageFile() throws IOException {
        // Names look like IMG_yyyyMMdd_HHmmss_ plus a random suffix from createTempFile.
        // Locale.ENGLISH keeps the digits ASCII whatever the device locale.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(System.currentTimeMillis());
        String imageFileName = "IMG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        // If DCIM still doesn't exist after mkdirs, the app's own capture directory is used
        // instead.
        if (!storageDir.exists()){
            storageDir = new File(StorageLoaction.captureImagesDirectory);
            storageDir.mkdirs();
        }
        return  File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    /**
     * Same queueing as the general web screen, but without the finishing or destroyed check, so a
     * late permission result still enqueues.
     */
    private void downloadFile(String fileUrl) {
        try {
            ((EduApplication) getApplication()).registerDownloadReceiver();
            DownloadManager.Request request = new DownloadManager.Request(
                    Uri.parse(fileUrl));
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(1);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, FileUtils.getFileName(fileUrl));
            DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            manager.enqueue(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onCameraPermissionResult(FileChooserParams params, boolean isPermissionGranted) {
        if (isPermissionGranted){
            launchCamera(params);
        } else if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
    }

    private void onStoragePermissionResult(FileChooserParams params, boolean isPermissionGranted) {
        if (isPermissionGranted){
            launchFilePicker(params);
        } else if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
    }

    private void onChooserOptionSelected(FileChooserParams params, MaterialDialog dialog, View view, int which, CharSequence text) {
        // Set before the permission check, because the dialog dismisses on selection and the
        // dismiss listener must not cancel the callback that this choice will answer.
        filePickerPending = true;
        if (which == 0){
            if (checkCameraWithWritePermissions(isPermissionGranted -> onCameraPermissionResult(params,isPermissionGranted))){
                launchCamera(params);
            }
        }else {
            if (checkReadWritePermissions(isPermissionGranted -> onStoragePermissionResult(params,isPermissionGranted))){
                launchFilePicker(params);
            }
        }
    }

    /**
     * The dismiss listener runs both after a selection and after a plain cancel. Only a cancel,
     * with the flag still false, answers null.
     */
    private void onChooserDismissed(DialogInterface dialogInterface) {
        if (!filePickerPending && filePathCallback != null){
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
    }

    private void launchCamera(FileChooserParams params) {
        filePickerPending = true;
        Intent takePictureIntent;
        try {
            cameraImageFile = createImageFile();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                cameraImageUri = FileProvider.getUriForFile(this, "com.bramebex.eduapp", cameraImageFile);
            } else {
                cameraImageUri = Uri.fromFile(cameraImageFile);
            }
            takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
            startActivityForResult(takePictureIntent, 11);
        } catch (Exception ex) {
            ex.printStackTrace();
            launchFilePicker(params);
        }
    }

    private void launchFilePicker(FileChooserParams params) {
        filePickerPending = true;
        Intent intent = null;
        try {
            intent = params.createIntent();
            // The intent comes from the page's own accept types. Multiple-selection inputs also
            // get EXTRA_ALLOW_MULTIPLE so the picker can return several items.
            if (params.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE) {
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
            startActivityForResult(intent, 10);
        } catch (Exception e) {
            AppToast.showToastMessageOnUiThread(mContext,"Your device is not compatible for this feature.");
        }
    }

    private void setGUI() {
        final FrameLayout progressLayout = findViewById(R.id.flProgress);
        webView = findViewById(R.id.paymentWebView);
        EduInnoWebviewActivity.configureWebView(webView);
        WebChromeClient webChromeClient = new ChromeClient();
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
                progressLayout.setVisibility(View.GONE);
            }
        };

        webView.setDownloadListener(this::onDownloadRequested);
        webView.setWebViewClient(webViewClient);
        webView.getSettings().setSupportZoom(true);
        // The page address comes from the "url" extra, and the toolbar title from "title" in
        // initToolbar.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    private void onDownloadRequested(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        if(checkReadWritePermissions(isPermissionGranted -> onDownloadPermissionResult(url,isPermissionGranted))){
            downloadFile(url);
        }
    }

    private void onDownloadPermissionResult(String url, boolean isPermissionGranted) {
        if(isPermissionGranted){
            downloadFile(url);
        }
    }


    public void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setElevation(sizes.scaleWidth(20));
        toolbar.setTitle(getIntent().getStringExtra("title"));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(this::onNavigationClicked);
    }

    /**
     * The toolbar arrow closes the screen directly, unlike back, which first walks the page
     * history.
     */
    private void onNavigationClicked(View view) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri[] results = null;
        super.onActivityResult(requestCode, resultCode, data);
        // Picker result: a single item arrives in getData and is parsed by parseResult. Several
        // items arrive as ClipData and are copied into an array, for example 3 items become a
        // 3-element Uri array. Neither present gives null.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            AppLog.log(data.toString());
            if (data.getData() != null) {
                filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            } else if (data.getClipData() != null) {
                ClipData clipData = data.getClipData();
                Uri[] uris = new Uri[clipData.getItemCount()];
                for (int ii = 0; ii < clipData.getItemCount(); ii++) {
                    ClipData.Item item = clipData.getItemAt(ii);
                    Uri uri = item.getUri();
                    uris[ii] = uri;
                }
                filePathCallback.onReceiveValue(uris);
            } else {
                filePathCallback.onReceiveValue(null);
            }
            filePathCallback = null;
        } else if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            try {
                // The photo is resized, then rotated to match its stored orientation, then written
                // as a new timestamped JPEG at quality 100 in the capture directory.
                Bitmap bitmap = ImageResizer.resizeFile(cameraImageFile,768,1024);
                bitmap = ImageUtils.correctOrientation(cameraImageFile.getAbsolutePath(), bitmap);
                File photo = new File(StorageLoaction.captureImagesDirectory);
                photo.mkdirs();
                File outputFile = new File(photo, "IMG_" + System.currentTimeMillis() + ".jpg");
                // Only a successful write switches the returned URI to the copy. If the write or
                // any earlier step fails, the original camera URI is sent instead.
                if (ImageResizer.writeImage(bitmap,outputFile,100)){
                    cameraImageUri = Uri.fromFile(outputFile);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            results = new Uri[]{cameraImageUri};
            filePathCallback.onReceiveValue(results);
            filePathCallback = null;
        } else if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the WebView's history and leaves the screen only when no
        // earlier page exists.
        if(webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_payment);
        // setGUI assigns webView before initToolbar and onBackPressed use it, and starts loading
        // the page.
        setGUI();
        initToolbar();
    }
}
