/*
 * An activity that shows a PDF from a local file path or from an http(s) address passed in the
 * "url" extra. onCreate rejects paths whose extension is not pdf. It sends addresses starting with
 * "http" to loadRemotePdf, which downloads the file with OkHttp behind a modal dialog and streams
 * the body into the PDFView. Other paths load from a file Uri, with link taps routed to
 * handleLinkTap. In both cases the activity registers itself as the load, page-change and
 * page-error listener, so the toolbar title tracks "page of count" and the progress bar is hidden
 * once loading ends.
 */
package com.bramebex.pdf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import com.bramebex.R;
import com.bramebex.activities.BaseActivity;
import com.bramebex.networkOperations.Connectivity;
import com.bramebex.player.AudioPlayer;
import com.bramebex.player.PlayerActivity;
import com.bramebex.player.YoutubePlayer;
import com.bramebex.utils.AppLog;
import com.bramebex.utils.AppToast;
import com.bramebex.utils.FileUtils;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.model.LinkTapEvent;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PDFViewer extends BaseActivity implements OnPageChangeListener, OnLoadCompleteListener, OnPageErrorListener {
    private ProgressBar progressBar;
    /**
     * Static, so it is shared by every instance and holds whichever download was enqueued last;
     * the dialog's Cancel button reaches it through getActiveCall.
     */
    private static Call activeCall;
    private Toolbar toolbar;

    static Call getActiveCall() {
        return activeCall;
    }

    /**
     * By the extension, which getFileExtension returns without its dot, compared
     * case-insensitively.
     */
    public static boolean isPdf(String path) {
        String extension = FileUtils.getFileExtension(path);
        if (extension.equalsIgnoreCase("pdf")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks the tapped link in a fixed order (YouTube, video file, audio file) and the first
     * match wins; anything else goes to a generic ACTION_VIEW intent. Any exception, such as no
     * activity being able to handle the intent, is printed and swallowed so a bad link cannot
     * crash the viewer.
     */
    private void handleLinkTap(LinkTapEvent event) {
        try {
            String inputText = event.getLink().getUri();
            if (YoutubePlayer.isYoutubeUrl(inputText)) {
                YoutubePlayer.showPlayer(this, inputText);
            } else if (PlayerActivity.isVideoFile(inputText)) {
                PlayerActivity.startPlayerForPath(mContext, inputText);
            } else if (AudioPlayer.isAudioFile(inputText)) {
                new AudioPlayer(mContext, inputText).show();
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(inputText));
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the absolute path under the same "url" key that onCreate reads; since such a path
     * starts with "/", onCreate takes the local-file branch.
     */
    public static void startFromFile(Context context, File file) {
        Intent intent = new Intent(context, PDFViewer.class);
        intent.putExtra("url", file.getAbsolutePath());
        context.startActivity(intent);
    }

    /**
     * An address starting with "http" or "https" (any case) makes onCreate take the download
     * branch.
     */
    public static void startFromUrl(Context context, String url) {
        Intent intent = new Intent(context, PDFViewer.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    /**
     * The title starts at page 1 because both load paths set defaultPage(0); with nbPages 12 it
     * reads "1 of 12".
     */
    @Override
    public void loadComplete(int nbPages) {
        progressBar.setVisibility(View.GONE);
        toolbar.setTitle("1 of " + nbPages);
    }

    @Override
    public void onPageError(int page, Throwable t) {
        progressBar.setVisibility(View.GONE);
        AppToast.showToastMessageOnUiThread(mContext, "Reading PDF failed.Please try again");
    }

    /**
     * OkHttp runs its callbacks on a background thread, so every UI change below goes through
     * runOnUiThread or the OnUiThread toast helpers. Without a connection it only shows a toast
     * and returns, before any dialog exists.
     */
    public void loadRemotePdf(String url) {
        try {
            AppLog.log(url);
            if (!Connectivity.isConnected(mContext)) {
                AppToast.showToastStringResOnUiThread(mContext, R.string.internet);
                return;
            }

            final ProgressDialog progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage("Fetching file....");
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back presses and outside touches cannot dismiss the dialog, so the Cancel button is
            // the only way out while the download runs.
            progressDialog.setCancelable(false);
            progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Cancelling makes OkHttp report the call to onFailure with isCanceled true,
                    // which suppresses the failure toast there; onBackPressed then leaves the
                    // viewer.
                    if (getActiveCall() != null) {
                        (getActiveCall()).cancel();
                    }
                    onBackPressed();
                }
            });
            progressDialog.show();

            // Connect and read timeouts are each one minute, and redirects are followed, including
            // between http and https.
            OkHttpClient client = new OkHttpClient().newBuilder().connectTimeout(1, TimeUnit.MINUTES).readTimeout(1, TimeUnit.MINUTES).followRedirects(true).followSslRedirects(true).build();
            Request.Builder builder = new Request.Builder();
            builder.url(url);
            builder.get();
            Request request = builder.build();
             // The call is stored before it is enqueued so the Cancel button can reach it as soon
             // as the download starts.
             activeCall = client.newCall(request);
             activeCall.enqueue(new Callback() {
                // The dialog is dismissed whether or not the user cancelled; only a failure that
                // was not a cancellation shows a toast.
                public void onFailure(Call caller, IOException e) {
                    e.printStackTrace();
                    try {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        if(caller.isCanceled())return;
                        AppToast.showToastMessageOnUiThread(mContext, "Fetching file failed");
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                }

                public void onResponse(Call caller, final Response response) {
                    // A call cancelled after the response arrived stops here; the Cancel handler
                    // has already started closing the activity.
                    if(caller.isCanceled())return;
                    try {
                        if (response.isSuccessful()) {
                            // PDFView must be used on the main thread. The response body's stream
                            // is handed to it and read during load.
                            PDFViewer.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    PDFViewer.this.progressBar.setVisibility(View.VISIBLE);
                                    ((PDFView)PDFViewer.this.findViewById(R.id.pdfView)).fromStream(response.body().byteStream()).defaultPage(0).onPageChange(PDFViewer.this).enableAnnotationRendering(true).onLoad(PDFViewer.this).scrollHandle(new DefaultScrollHandle(PDFViewer.this)).spacing(10).onPageError(PDFViewer.this).load();
                                }
                            });

                        } else {
                            // A non-2xx status ends here with a toast and no PDF.
                            AppToast.showToastMessageOnUiThread(mContext, "Fetching failed");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppToast.showToastMessageOnUiThread(mContext, "Fetching failed");
                    }
                    // The dialog closes once the load is scheduled, while the progress bar stays
                    // visible until loadComplete or onPageError hides it.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run after setContentView so findViewById can find the toolbar; the toolbar field is
     * later used by the page callbacks.
     */
    public void setupToolbar() {
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * The layout, toolbar and progress bar are set up before any load starts, because the load
     * callbacks use the toolbar and progress bar. For a path like "notes.docx" the user sees "DOCX
     * format is not supported" and the activity stays open with nothing loaded.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdfviewer);
        setupToolbar();
        this.progressBar = (ProgressBar) findViewById(R.id.mProgressBar);
        String path = getIntent().getStringExtra("url");
        String ext = FileUtils.getFileExtension(path);
        if (!ext.equalsIgnoreCase("pdf")) {
            AppToast.showToastMessageOnUiThread(mContext, ext.toUpperCase() + " format is not supported");
            return;
        }
        if (path.toLowerCase().startsWith("http")) {
            loadRemotePdf(getIntent().getStringExtra("url"));
            return;
        }
        // Only this local branch installs a link handler, so link taps go to handleLinkTap.
        PDFViewer viewer = this;
        ((PDFView)viewer.findViewById(R.id.pdfView)).fromUri(Uri.fromFile(new File(getIntent().getStringExtra("url")))).defaultPage(0).onPageChange(viewer).enableAnnotationRendering(true).onLoad(viewer).scrollHandle(new DefaultScrollHandle(viewer)).linkHandler(event -> viewer.handleLinkTap(event)).spacing(10).onPageError(viewer).load();
    }

    /**
     * Each time the activity stops, a "PdfViewer" analytics event is logged with the stored start
     * time and the current timestamp.
     */
    protected void onStop() {
        super.onStop();
        Bundle bundle = mAnalyticDataUtils.getAnalyticsBundle();
        bundle.putString("start", this.startDate);
        bundle.putString("end", this.mAnalyticDataUtils.getTimestamp());
        this.mFirebaseAnalytics.logEvent("PdfViewer", bundle);
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        // The page index is zero-based, so page 0 of 12 shows "1 of 12".
        toolbar.setTitle((page + 1) + " of " + pageCount);
    }
}
