/*
 * Loads a page whose URL is fetched by menu id into a WebView, and serves the page's file-upload
 * requests from the camera or the system file picker. ChromeClient stores the page's callback in
 * fileCallback and opens a two-item dialog. A choice checks permissions and starts an activity
 * with request code 11 for the camera or 10 for the picker, and onActivityResult sends the
 * resulting Uris back and clears the callback. fileChooserPending links the dialog's dismissal to
 * these launches, so that closing the dialog after a choice does not answer the page with null.
 * The destroyed flag drops the late URL result and any downloads once the view is gone.
 */
package com.bramebex.fragments.contentview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.core.content.FileProvider;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bramebex.R;
import com.bramebex.activities.webview.EduInnoWebviewActivity;
import com.bramebex.common.EduApplication;
import com.bramebex.constants.StorageLoaction;
import com.bramebex.fragments.BaseHomeFragment;
import com.bramebex.imageresizer.ImageResizer;
import com.bramebex.networkOperations.ApiRequest;
import com.bramebex.preferences.UserInfo;
import com.bramebex.utils.AppLog;
import com.bramebex.utils.AppToast;
import com.bramebex.utils.ImageUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class FragmentWebView extends BaseHomeFragment {

    /**
     * Stays null until onViewAdded binds it, and it is only configured once the URL request
     * succeeds.
     */
    private WebView webView;
    /**
     * launchCamera sets this to the Uri the camera writes to. After a capture it is replaced by
     * the resized copy's Uri if that copy was written, and otherwise the original capture Uri is
     * what the page receives.
     */
    private Uri imageUri;
    /**
     * The temp file the camera fills, which is read back when request code 11 returns.
     */
    private File cameraImageFile;
    private boolean destroyed = false;
    /**
     * The page's pending upload callback. Each path that answers it also sets it to null, so that
     * later paths do not answer the same request again.
     */
    private ValueCallback fileCallback = null;
    /**
     * True once a camera or picker launch has been chosen. While it is true, onChooserCancelled
     * leaves the callback to the permission result or to onActivityResult.
     */
    private boolean fileChooserPending = false;

    public WebView getWebView() {
        return webView;
    }

    /**
     * Index 0 is "Capture" and any other index is "Gallery". The permission check returns true
     * when access is already held, and the launch then happens at once. Otherwise the lambda runs
     * later with the user's grant result.
     */
    private void onChooserOptionSelected(WebChromeClient.FileChooserParams mFileChooserParams,
            MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
        // Marked here, so the dialog dismissal does not answer a request that a pending permission
        // grant will still launch for.
        fileChooserPending = true;
        if (i == 0) {
            if (getHomeActivity().checkCameraWithWritePermissions(
                    granted -> onCameraPermissionResult(mFileChooserParams, granted))) {
                launchCamera(mFileChooserParams);
            }
        } else {
            if (getHomeActivity().checkReadWritePermissions(
                    granted -> onStoragePermissionResult(mFileChooserParams, granted))) {
                launchFilePicker(mFileChooserParams);
            }
        }
    }

    /**
     * A denied permission launches nothing and answers the page with null.
     */
    private void onCameraPermissionResult(WebChromeClient.FileChooserParams mFileChooserParams,
            boolean granted) {
        if (granted) {
            launchCamera(mFileChooserParams);
        } else {
            answerDenied();
        }
    }

    /**
     * Answering with null ends the page's request with no files. Clearing the field keeps a later
     * path from answering it a second time.
     */
    private void answerDenied() {
        if (fileCallback != null) {
            fileCallback.onReceiveValue(null);
            fileCallback = null;
        }
    }

    /**
     * Works like onCameraPermissionResult, except that a grant opens the file picker.
     */
    private void onStoragePermissionResult(WebChromeClient.FileChooserParams mFileChooserParams,
            boolean granted) {
        if (granted) {
            launchFilePicker(mFileChooserParams);
        } else {
            answerDenied();
        }
    }

    /**
     * A non-static inner class, so it writes the fragment's own fileCallback. loadContent installs
     * it.
     */
    public class ChromeClient extends WebChromeClient {

        /**
         * Returning true tells the WebView that the app has taken the request and will answer the
         * callback itself.
         */
        public boolean onShowFileChooser(WebView webView,
                ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            fileCallback = filePathCallback;
            launchFileChooser(fileChooserParams);
            return true;
        }
    }

    /**
     * The flag is reset before each dialog, so a true left over from an earlier request cannot
     * stop this dialog's cancellation from answering null.
     */
    private void launchFileChooser(WebChromeClient.FileChooserParams fileChooserParams) {
        fileChooserPending = false;
        new MaterialDialog.Builder(mContext)
                .title(R.string.select_option)
                .items(new String[]{"Capture", "Gallery"})
                .itemsColor(Color.BLACK)
                .itemsCallback((materialDialog, view, i, charSequence) -> onChooserOptionSelected(fileChooserParams, materialDialog, view, i, charSequence))
                .dismissListener(dialogInterface -> onChooserCancelled(dialogInterface))
                .show();
    }

    /**
     * Runs on every dismissal. It answers null only when no launch has been chosen, which means
     * the dialog was closed without picking an item.
     */
    private void onChooserCancelled(DialogInterface dialogInterface) {
        if(!fileChooserPending && fileCallback != null) {
            fileCallback.onReceiveValue(null);
            fileCallback = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 10 comes from launchFilePicker. A single pick arrives in getData and is parsed by
        // the platform, and a multi-pick arrives as ClipData.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            AppLog.log(data.toString());
            if (data.getData() != null) {

                Uri[] result = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
                fileCallback.onReceiveValue(result);
            } else if (data.getClipData() != null) {

                ClipData mClipData = data.getClipData();
                // The array keeps the picker's order, so three selected images give a
                // three-element array with item 0 first.
                Uri[] result = new Uri[mClipData.getItemCount()];
                for (int i = 0; i < mClipData.getItemCount(); i++) {
                    ClipData.Item item = mClipData.getItemAt(i);
                    Uri uri = item.getUri();
                    result[i] = uri;
                }
                fileCallback.onReceiveValue(result);
            } else {
                fileCallback.onReceiveValue(null);
            }
            fileCallback = null;
        } else if(requestCode == 11 && resultCode == Activity.RESULT_OK){
            try {
                Bitmap resizeBitmap = ImageResizer.resizeFile(cameraImageFile, 768, 1024);
                resizeBitmap = ImageUtils.correctOrientation(cameraImageFile.getAbsolutePath(), resizeBitmap);
                File rootPath = new File(StorageLoaction.captureImagesDirectory);
                rootPath.mkdirs();
                File imageWrite = new File(rootPath, "IMG_" + System.currentTimeMillis() + ".jpg");
                boolean isWritten = ImageResizer.writeImage(resizeBitmap, imageWrite, 100);
                if(isWritten) {
                    imageUri = Uri.fromFile(imageWrite);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            fileCallback.onReceiveValue(new Uri[]{imageUri});
            fileCallback = null;
        } else {
            fileCallback.onReceiveValue(null);
            fileCallback = null;
        }
    }

    /**
     * The flag is set before launching, so the dialog dismissal that follows leaves the callback
     * alone.
     */
    private void launchFilePicker(WebChromeClient.FileChooserParams mFileChooserParams) {
        fileChooserPending = true;
        try {
            Intent intent = mFileChooserParams.createIntent();
            // The intent comes from the page's own accept types. The multiple flag is added only
            // when the page's input allows several files.
            if(mFileChooserParams.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE) {
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
            requireActivity().startActivityForResult(intent, 10);
        } catch (Exception e) {
            AppToast.showToastMessageOnUiThread(mContext, "Your device is not compatible for this feature.");
        }
    }

    /**
     * On API 24 (N) and later, the file is shared through the FileProvider authority. Earlier
     * versions pass a plain file Uri.
     */
    private void launchCamera(WebChromeClient.FileChooserParams mFileChooserParams) {
        fileChooserPending = true;
        try {
            cameraImageFile = createImageFile();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                imageUri = FileProvider.getUriForFile(requireActivity(), "com.bramebex.eduapp", cameraImageFile);
            } else {
                imageUri = Uri.fromFile(cameraImageFile);
            }

            Intent dialogIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            dialogIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            requireActivity().startActivityForResult(dialogIntent, 11);
        } catch (IOException e) {
            e.printStackTrace();
            // Fall back to the file picker when no image file could be created
            launchFilePicker(mFileChooserParams);
        }
    }

    /**
     * The name is "IMG_", then a timestamp in yyyyMMdd_HHmmss format, then "_", and createTempFile
     * adds a unique suffix and ".jpg". The public DCIM directory is tried first, and if it still
     * does not exist after mkdirs, captureImagesDirectory is used instead.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(System.currentTimeMillis());
        String imageFileName = "IMG_" + timeStamp + "_";
        File imageFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if(!imageFile.exists()) {
            imageFile.mkdirs();
        }
        if (!imageFile.exists()) {
            imageFile = new File(StorageLoaction.captureImagesDirectory);
            imageFile.mkdirs();
        }
        return File.createTempFile(imageFileName, ".jpg", imageFile);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the app is not active, an empty layout is inflated instead of the web view layout.
        int layout = !UserInfo.getInstance(mContext).isAppActive() ?
                R.layout.empty_layout : R.layout.fragment_webview;
        // The flag is reset here because a fragment can create its view again after onDestroyView
        // has set it.
        destroyed = false;
        return inflater.inflate(layout, container, false);
    }

    @Override
    public void onDestroyView() {
        destroyed = true;
        super.onDestroyView();
    }

    @Override
    public void onViewAdded(View rootView, Bundle savedInstanceState) {
        ProgressBar mProgressBar = rootView.findViewById(R.id.mProgressBar);
        webView = rootView.findViewById(R.id.mWebView);
        // The menu_id argument defaults to 0 when it is absent. The callback arrives
        // asynchronously, possibly after the view is gone.
        ApiRequest.getWebViewUrl(mContext, getArguments().getInt("menu_id", 0),
                (flag, object) -> onWebViewUrlResult(mProgressBar, flag, object));
    }

    private void onWebViewUrlResult(ProgressBar progressBar, boolean flag, Object object) {
        // A result that arrives after the view is destroyed or the fragment is detached is
        // dropped, so it never touches stale views.
        if(destroyed || isDetached()) {
            return;
        }
        if (flag) {
            loadContent(progressBar, webView, (String) object);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Clients, the download listener and the JavaScript interface are all installed before
     * loadUrl, so the first page already has them. The interface is exposed to page scripts as
     * "AppConnection".
     */
    private void loadContent(ProgressBar mProgressBar, WebView webView, String url) {
        webView.setWebChromeClient(new ChromeClient());
        EduInnoWebviewActivity.configureWebView(webView);
        webView.setDownloadListener((url1, userAgent, contentDisposition, mimetype, contentLength) ->
                onDownloadStart(url1, userAgent, contentDisposition, mimetype, contentLength));
        webView.addJavascriptInterface(getHomeActivity().new ContentViewJsInterface(), "AppConnection");
        webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                mProgressBar.setVisibility(View.GONE);
            }

            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // An ActivityNotFoundException means no installed app handles the link. Loading
                // stops, a toast is shown, and true is returned so the page stays.
                try {
                    // Hand UPI payment links over to an installed payment app
                    if (url.contains("phonepe://pay?") ||
                            url.contains("tez://upi/pay?") ||
                            url.contains("paytmmp://pay?") ||
                            url.contains("bhim://pay?pa") ||
                            url.contains("cred://pay?pa") ||
                            url.contains("upi://pay?pa")) {

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }

                } catch (ActivityNotFoundException e) {
                    webView.stopLoading();
                    AppToast.showToastResIdOnUiThread(requireActivity(), R.string.upi_supported_apps_are_not_found);
                    return true;
                }

                // Every other URL goes to the default handling, which lets the WebView load it
                // itself.
                return super.shouldOverrideUrlLoading(webView, url);
            }

        });
        webView.loadUrl(url);
    }

    /**
     * Only the URL is used. The other download details the listener provides are ignored.
     */
    private void onDownloadStart(String url, String userAgent, String contentDescription,
            String mimeType, long contentLength) {
        downloadFile(url);
    }

    /**
     * Skipped once the view is gone. Otherwise the download is handed to the application object.
     */
    private void downloadFile(String url) {
        if(destroyed || isDetached()) {
            return;
        }
        EduApplication application = (EduApplication) getHomeActivity().getApplication();
        application.downloadFile(url);
    }
}
