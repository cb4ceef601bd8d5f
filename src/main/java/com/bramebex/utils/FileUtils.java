/*
 * Downloads remote files into app folders chosen by media type, then opens or shares them, and
 * maps file extensions to MIME types, icons and media types. downloadAndOpen and
 * openOrDownloadMedia reuse a local copy when one exists. Otherwise they show a cancellable
 * progress dialog, fetch the file with OkHttp on a background thread, write the body to disk and
 * post openFile or shareFile back to the UI thread. On API levels above Q, requests flagged as
 * downloads go to the system DownloadManager and the public Downloads folder instead. Both
 * download paths store the in-flight request in one static field that the dialog's Cancel button
 * reads, and both send failures through showDownloadFailure, which deletes the partial file.
 */
package com.bramebex.utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.bramebex.R;
import com.bramebex.common.EduApplication;
import com.bramebex.constants.StorageLoaction;
import com.bramebex.models.LogMedia;
import com.bramebex.networkOperations.Connectivity;
import com.bramebex.pdf.PDFViewer;
import com.bramebex.player.AudioPlayer;
import com.bramebex.player.PlayerActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

public class FileUtils {

    /**
     * Holds the most recent OkHttp call from either download method. Each new download overwrites
     * it, so the Cancel button of any open progress dialog cancels whichever call was enqueued
     * last.
     */
    private static Call currentCall;



    /**
     * The Cancel listeners call this at click time, not when the dialog is built, so they see the
     * call that is assigned after the dialog is already shown.
     */
    static Call getCurrentCall(){

        return currentCall;

    }

    /**
     * Called from the download callbacks on the OkHttp thread; showDownloadFailure posts the toast
     * to the UI thread.
     */
    static void onDownloadFailed(final Context context, final File file){

        showDownloadFailure(context,file);

    }


    /**
     * Deletes only the direct children of dir, and returns at once for a null, missing or
     * non-directory argument. Subdirectories go through File.delete, which removes them only if
     * they are empty. A null listing or any other exception is swallowed.
     */
    public static void deleteFilesInDirectory(File dir){
        try {

            if(dir ==null)return;
            if(dir.exists() ==false)return;
            if(dir.isDirectory()==false)return;


            for (File file:dir.listFiles()){

                if(file.exists()){
                    file.delete();
                }


            }


        }catch (Exception e){}

    }

    /**
     * Opens the file behind url and fetches it first if no local copy exists. Precondition:
     * context must be an Activity, because the callbacks cast it to post work to the UI thread.
     * view is made unclickable while a fetch runs, so repeated taps do not start parallel
     * downloads, and both callbacks make it clickable again. Any exception thrown during setup is
     * swallowed by the outer catch without a message.
     */
    public static void downloadAndOpen(final Context context,final View view, final String url, final String mimeType, final int mediaType,final boolean isDownload) {

        try {

            AppLog.log(url);
            if (TextUtils.isEmpty(url)) {
                AppToast.showToastTextOnUiThread(context, "Record not found");
                return;
            }



                // SDK_INT above Q means API 30 and later. There, only explicit downloads bypass
                // the app folders and go to DownloadManager; plain opens still use the app's own
                // copy.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q && isDownload) {


                    downloadToPublicDirectory(context, url, mimeType, mediaType, isDownload);

                } else {


                    // The name keeps its leading slash: for a URL ending in /docs/a.pdf it is
                    // /a.pdf, and File(parent, name) below resolves it beneath parent as
                    // parent/a.pdf. Types 2 and 3 pick the audio and video folders, and every
                    // other type, images included, goes to the files folder here.
                    final String name = url.substring(url.lastIndexOf('/'));

                    File parent = null;

                    if (mediaType == 2) {
                        parent = new File(StorageLoaction.audiosDirectory);
                    } else if (mediaType == 3) {
                        parent = new File(StorageLoaction.videosDirectory);
                    } else {
                        parent = new File(StorageLoaction.filesDirectory);
                    }


                    // The folder must exist before the sink below writes, because the file stream
                    // does not create missing parents. The result of mkdirs is ignored, so a
                    // folder that already exists is fine.
                    parent.mkdirs();


                    final File file = new File(parent, name);


                    // An existing file counts as a complete download. This holds only because
                    // failed downloads delete their partial file, so presence alone decides
                    // whether to fetch.
                    if (file.exists()) {

                        openFile(context, file, mimeType, mediaType, isDownload);


                    } else {

                        // Going offline here returns before the view is disabled and before the
                        // dialog is created, so nothing needs to be restored.
                        if (Connectivity.isConnected(context) == false) {

                            AppToast.showToastStringResOnUiThread(context, R.string.internet);
                            return;

                        }

                        view.setClickable(false);

                        final ProgressDialog progressDialog = new ProgressDialog(context);
                        progressDialog.setMessage("Fetching file....");
                        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        // The dialog cannot be dismissed by back or by an outside touch, so before
                        // completion the only way out is the Cancel button, which cancels the
                        // call.
                        progressDialog.setCancelable(false);
                        progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (getCurrentCall() != null) {
                                    getCurrentCall().cancel();
                                }
                            }
                        });

                        progressDialog.show();

                        // Each download builds a new client with one-minute connect and read
                        // timeouts, and it follows redirects, including those that switch between
                        // HTTP and HTTPS.
                        OkHttpClient client = new OkHttpClient().newBuilder()
                                .connectTimeout(1, TimeUnit.MINUTES)
                                .readTimeout(1, TimeUnit.MINUTES)
                                .followRedirects(true)
                                .followSslRedirects(true)
                                .build();

                        Request.Builder builder = new Request.Builder();
                        builder.url(url);
                        builder.get();

                        currentCall = client.newCall(builder.build());

                        // enqueue runs the request on OkHttp's dispatcher thread, and both
                        // callbacks below run there too. That is why all UI work inside them is
                        // posted through runOnUiThread.
                        currentCall.enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                e.printStackTrace();
                                try {
                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            view.setClickable(true);
                                        }
                                    });
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }

                                    // A call cancelled from the dialog also arrives here. It is
                                    // treated as the user's choice, so no failure toast is shown.
                                    if (call.isCanceled()) {

                                    } else {
                                        onDownloadFailed(context, file);
                                    }


                                } catch (Exception ex) {

                                    ex.printStackTrace();

                                }
                            }

                            @Override
                            public void onResponse(Call call, Response response) {


                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        view.setClickable(true);
                                    }
                                });

                                // A cancellation that happens after the response headers arrive
                                // ends here, and the body is not written.
                                if (call.isCanceled()) {
                                    return;
                                }

                                try {

                                    if (response.isSuccessful()) {

                                        // A stale file is removed first, so the new body fully
                                        // replaces it.
                                        if (file.exists()) {

                                            file.delete();

                                        }

                                        // writeAll copies the whole response body to disk on this
                                        // background thread. If an exception is thrown mid-copy,
                                        // the catch calls the failure handling, which deletes the
                                        // partial file.
                                        BufferedSink bufferedSink = Okio.buffer(Okio.sink(file));
                                        bufferedSink.writeAll(response.body().source());
                                        bufferedSink.close();

                                        // Asks the media scanner to index the newly written file,
                                        // so it becomes visible to media apps.
                                        final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                        final Uri contentUri = Uri.fromFile(file);
                                        intent.setData(contentUri);
                                        context.sendBroadcast(intent);

                                        ((Activity) context).runOnUiThread(new Runnable() {
                                            public void run() {


                                                // Opening must run on the UI thread because it
                                                // starts activities or shows the audio player.
                                                openFile(context, file, mimeType, mediaType, isDownload);
                                            }
                                        });


                                    } else {

                                        onDownloadFailed(context, file);

                                    }


                                } catch (Exception ex) {

                                    ex.printStackTrace();

                                    onDownloadFailed(context, file);


                                } finally {

                                    // The finally block dismisses the dialog after success, an
                                    // HTTP error or an exception alike, and any error raised by
                                    // dismiss itself is ignored.
                                    try {

                                        if (progressDialog != null) {
                                            progressDialog.dismiss();
                                        }


                                    } catch (Exception ex) {


                                    }


                                }


                            }
                        });

                    }
                }


        }catch (Exception e){





        }

    }


    public static void openOrDownloadMedia(final Context context, final String url, final String mimeType, final int mediaType, final boolean isShare, final boolean isDownload) {

        try {


            AppLog.log(url);
            if (TextUtils.isEmpty(url)) {
                AppToast.showToastTextOnUiThread(context, "Record not found");
                return;
            }


            // Sharing goes through the app's own copy: a download to the public folder would only
            // be opened once done, never shared.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q && isDownload && !isShare) {


                downloadToPublicDirectory(context, url, mimeType, mediaType, isDownload);

            } else {

                final String lmimeType = TextUtils.isEmpty(mimeType) ? FileUtils.getMimeType(url.substring(url.lastIndexOf('.') + 1, url.length())) : mimeType;

                final String name = url.substring(url.lastIndexOf('/'), url.length());

                File parent;

                if (mediaType == 1) {
                    parent = new File(StorageLoaction.imagesDirectory);
                } else {

                    if (mediaType == 2) {
                        parent = new File(StorageLoaction.audiosDirectory);
                    } else if (mediaType == 3) {
                        parent = new File(StorageLoaction.videosDirectory);
                    } else {
                        parent = new File(StorageLoaction.filesDirectory);
                    }
                }


                parent.mkdirs();


                final File file = new File(parent, name);


                if (file.exists()) {

                    if (isShare) {
                        shareFile(context, file, mediaType == 1 ? "image/*" : lmimeType);
                    } else {
                        openFile(context, file, mediaType == 1 ? "image/*" : lmimeType, mediaType, isDownload);
                    }

                } else {

                    // With no connection and no local copy, this shows a toast and stops. A cached
                    // file was already handled above, so it still opens offline.
                    if (Connectivity.isConnected(context) == false) {

                        AppToast.showToastStringResOnUiThread(context, R.string.internet);
                        return;

                    }


                    final ProgressDialog progressDialog = new ProgressDialog(context);
                    progressDialog.setMessage("Fetching file....");
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setCancelable(false);
                    progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (getCurrentCall() != null) {
                                getCurrentCall().cancel();
                            }
                        }
                    });

                    progressDialog.show();

                    OkHttpClient client = new OkHttpClient().newBuilder()
                            .connectTimeout(1, TimeUnit.MINUTES)
                            .readTimeout(1, TimeUnit.MINUTES)
                            .followRedirects(true)
                            .followSslRedirects(true)
                            .build();

                    Request.Builder builder = new Request.Builder();
                    builder.url(url);
                    builder.get();

                    currentCall = client.newCall(builder.build());

                    // Follows the same callback flow as downloadAndOpen without the view handling.
                    // Both callbacks run on OkHttp's background thread.
                    currentCall.enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            e.printStackTrace();
                            try {


                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }

                                if (call.isCanceled()) {

                                } else {
                                    onDownloadFailed(context, file);

                                }

                            } catch (Exception ex) {

                                ex.printStackTrace();

                            }
                        }


                        @Override
                        public void onResponse(Call call, Response response) {

                            if (call.isCanceled()) {
                                return;
                            }

                            try {

                                if (response.isSuccessful()) {

                                    if (file.exists()) {

                                        file.delete();

                                    }

                                    BufferedSink bufferedSink = Okio.buffer(Okio.sink(file));
                                    bufferedSink.writeAll(response.body().source());
                                    bufferedSink.close();

                                    // Only explicit downloads are announced to the media scanner;
                                    // files fetched just to view or share are not broadcast.
                                    if (isDownload) {
                                        final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                        final Uri contentUri = Uri.fromFile(file);
                                        intent.setData(contentUri);
                                        context.sendBroadcast(intent);
                                    }

                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        public void run() {

                                            // Applies the same share-or-open choice as for a
                                            // cached file, so a fresh download ends the same way a
                                            // cached hit would.
                                            if (isShare) {
                                                shareFile(context, file, mediaType == 1 ? "image/*" : lmimeType);
                                            } else {
                                                openFile(context, file, mediaType == 1 ? "image/*" : lmimeType, mediaType, isDownload);
                                            }


                                        }
                                    });


                                } else {

                                    onDownloadFailed(context, file);

                                }


                            } catch (Exception ex) {

                                ex.printStackTrace();

                                onDownloadFailed(context, file);


                            } finally {

                                try {

                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }


                                } catch (Exception ex) {


                                }


                            }


                        }
                    });

                }
            }




        }catch (Exception e){


        }


    }


    /**
     * Deleting the partial file matters because both download methods treat an existing file as
     * complete and would otherwise open a truncated copy next time. context must be an Activity
     * for runOnUiThread.
     */
    private static void showDownloadFailure(final Context context, final File file){

        if(file !=null && file.exists()){

            file.delete();
        }

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppToast.showToastStringResOnUiThread(context, R.string.downloading_failed);
            }
        });
    }

    /**
     * Builds the name from epoch milliseconds, a dot and the extension, so jpg gives <millis>.jpg.
     * Two calls in the same millisecond produce the same name.
     */
    public static String getTimestampedFileName(String extension) {
        return System.currentTimeMillis() + "." + extension;
    }

    /**
     * Takes the text after the last dot, so archive.tar.gz gives gz, and null or a name with no
     * dot gives an empty string. A dot in a folder name counts too: dir.v2/readme gives v2/readme.
     */
    public static String getFileExtension(String fileName) {

        String extension = "";

        if (fileName != null && fileName.contains(".")) {
            extension = fileName.substring(fileName.lastIndexOf(".") + 1);
        }
        return extension;
    }

    /**
     * Matches with endsWith rather than equality, so a longer value such as mypdf still gets the
     * PDF icon, and branch order decides overlaps. extension must be non-null because it is
     * lowercased before the empty check. Video extensions are tested last, by exact match.
     */
    public static int getFileIconResource(String extension) {


        extension = extension.toLowerCase();

        int iconRes = R.drawable.ic_others;
        if (TextUtils.isEmpty(extension)) {
            iconRes = R.drawable.ic_others;
        } else if (extension.endsWith("pdf")) {
            iconRes = R.drawable.ic_pdf;

        } else if (extension.endsWith("doc") || extension.endsWith("docx") || extension.endsWith("odt")) {
            iconRes = R.drawable.ic_doc;

        } else if (extension.endsWith("xls") || extension.endsWith("xlsx")) {
            iconRes = R.drawable.ic_xls;

        } else if (extension.endsWith("ppt") || extension.endsWith("pptx") || extension.endsWith("ppts") || extension.endsWith("odp")) {
            iconRes = R.drawable.ic_ppt;

        } else if (extension.endsWith("png")) {
            iconRes = R.drawable.ic_png;

        } else if (extension.endsWith("jpg") || extension.endsWith("jpeg")) {
            iconRes = R.drawable.ic_jpg;
        } else if (FileUtils.isVideoExtension(extension)) {
            iconRes = R.drawable.ic_play_icon;

        } else {
            iconRes = R.drawable.ic_others;
        }
        return iconRes;
    }

    // 1 = image, 2 = audio, 3 = video, 4 = other document
    public static int getMediaType(String extension) {

        // Images are tested first, then video, then audio. Null or empty input falls through to 4
        // because each helper rejects it. For example, MP4 matches isVideoExtension without regard
        // to case and gives 3.
        if (FileUtils.isNonEmptyImageExtension(extension)) {
            return 1;
        }
        if (FileUtils.isVideoExtension(extension)) {
            return 3;
        } else if (FileUtils.isAudioExtension(extension)) {
            return 2;
        }
        return 4;
    }

    /**
     * MimeTypeMap expects a lowercase extension without the dot and returns null for unknown ones;
     * a null extension throws here.
     */
    public static String getMimeType(String extension) {
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
    }

    /**
     * Returns the part after the last slash, so docs/a.pdf gives a.pdf. A path without a slash,
     * null, or a path ending in a slash gives an empty string rather than the path itself.
     */
    public static String getFileName(String path) {

        try {
            if (path != null && path.contains("/")) {
                return path.substring(path.lastIndexOf("/") + 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Each extension check here does a case-insensitive exact match without a leading dot, so .png
     * or png2 give false, and each returns false for null.
     */
    public static boolean isImageExtension(String extension) {

        return extension != null && (extension.equalsIgnoreCase("png") || extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("jpeg"));


    }

    public static boolean isAudioExtension(String extension) {

        return extension != null && (extension.equalsIgnoreCase("mp3") || extension.equalsIgnoreCase("m4a") || extension.equalsIgnoreCase("mpa") || extension.equalsIgnoreCase("wav"));


    }

    public static boolean isNonEmptyImageExtension(String extension) {

        return !TextUtils.isEmpty(extension) && (extension.equalsIgnoreCase("png") || extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("jpeg"));


    }

    public static boolean isVideoExtension(String extension) {

        return extension != null && (extension.equalsIgnoreCase("mp4") || extension.equalsIgnoreCase("mov") || extension.equalsIgnoreCase("3gp"));


    }

    /**
     * Formats the current time as a two-digit month, a dash and a two-digit year. Locale.ENGLISH
     * keeps the output the same whatever the device locale.
     */
    public static String getMonthYearStamp() {
        SimpleDateFormat formatter = new SimpleDateFormat("MM-yy", Locale.ENGLISH);
        return formatter.format(System.currentTimeMillis());
    }

    /**
     * Video, found by MIME type or type 3, plays through the player from the media record itself.
     * Everything else goes through openUrl with the record's path, and is_download == 1 is treated
     * as a download request. media.mimeType must be non-null.
     */
    public static void openMedia(Context mContext, LogMedia media) {

            if (media.mimeType.contains("video") || media.mediaType == 3) {
                PlayerActivity.startPlayerForMedia(mContext, media);
            } else {
                FileUtils.openUrl(mContext, media.getPath(), media.getMimeType(), media.mediaType, media.is_download == 1);

            }


    }

    /**
     * Order matters: video, then audio, then the in-app PDF viewer (only for type 4 when not
     * downloading), then a system chooser. A null lmimeType is opened as any type.
     */
    public static void openFile(Context mContext, File file, String lmimeType, int mediaType, boolean isDownload) {
        // Replacing null first lets the contains checks below run, and it asks the chooser for any
        // app.
        if (lmimeType == null) lmimeType = "*/*";

        if (lmimeType.contains("video") || mediaType == 3) {
            PlayerActivity.startPlayerForPath(mContext, file.getAbsolutePath());
        } else if (lmimeType.contains("audio") || mediaType == 2) {


            final AudioPlayer audioPlayer = new AudioPlayer(mContext, file.getAbsolutePath());
            audioPlayer.show();
        } else {

            // The in-app PDF viewer needs all three conditions: not a download, a PDF by type or
            // by extension, and type 4. A downloaded PDF goes to the chooser instead.
            if (isDownload == false && (lmimeType.contains("pdf") || getFileExtension(file.getAbsolutePath()).equalsIgnoreCase("pdf")) && mediaType == 4) {

                PDFViewer.startFromFile(mContext, file);

            } else {

                Intent intent = new Intent(Intent.ACTION_VIEW);



                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(FileProvider.getUriForFile(mContext, "com.bramebex.eduapp", file), lmimeType);

                } else {
                    intent.setDataAndType(Uri.fromFile(file), lmimeType);
                }

                try {
                    mContext.startActivity(Intent.createChooser(intent, "Choose an application to open with:"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                    AppToast.showToastTextOnUiThread(mContext, "No Application found.");
                }

            }
        }

    }

    /**
     * Mostly works on the remote URL without fetching it, and mimeType must be non-null.
     * startsWith("http") also matches https. A type 4 PDF is either viewed in-app from the URL or,
     * when flagged as a download, passed to openOrDownloadMedia to fetch and then open, never
     * share.
     */
    public static void openUrl(final Context mContext, final String url, final String mimeType, final int mediaType, final boolean isDownload) {
        if (mimeType.contains("video") || mediaType == 3) {
            PlayerActivity.startPlayerForPath(mContext, url);
        } else if (mimeType.contains("audio") || mediaType == 2) {
            final AudioPlayer audioPlayer = new AudioPlayer(mContext, url);
            audioPlayer.show();
        } else {
            if (url.toLowerCase().startsWith("http") && (mimeType.contains("pdf") || getFileExtension(url).equalsIgnoreCase("pdf")) && mediaType == 4) {
                if (!isDownload) {
                    PDFViewer.startFromUrl(mContext, url);
                } else {
                    FileUtils.openOrDownloadMedia(mContext, url, mimeType, mediaType, false, isDownload);
                }
            } else {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Other types go to external apps with the raw URL as the intent data.
                intent.setDataAndType(Uri.parse(url), mimeType);
                try {
                    mContext.startActivity(Intent.createChooser(intent, "Choose an application to open with:"));
                } catch (Exception ex) {
                    AppToast.showToastTextOnUiThread(mContext, "No Application found.");
                }

            }
        }
    }

    /**
     * Applies the same extension-to-icon mapping as getFileIconResource directly to imageView;
     * extension must be non-null.
     */
    public static void setFileIcon(String extension, ImageView imageView) {

        extension = extension.toLowerCase();

        if (TextUtils.isEmpty(extension)) {
            imageView.setImageResource(R.drawable.ic_others);
        } else if (extension.endsWith("pdf")) {
            imageView.setImageResource(R.drawable.ic_pdf);

        } else if (extension.endsWith("doc") || extension.endsWith("docx") || extension.endsWith("odt")) {
            imageView.setImageResource(R.drawable.ic_doc);

        } else if (extension.endsWith("xls") || extension.endsWith("xlsx")) {
            imageView.setImageResource(R.drawable.ic_xls);

        } else if (extension.endsWith("ppt") || extension.endsWith("pptx") || extension.endsWith("ppts") || extension.endsWith("odp")) {
            imageView.setImageResource(R.drawable.ic_ppt);

        } else if (extension.endsWith("png")) {
            imageView.setImageResource(R.drawable.ic_png);

        } else if (extension.endsWith("jpg") || extension.endsWith("jpeg")) {
            imageView.setImageResource(R.drawable.ic_jpg);
        } else if (FileUtils.isVideoExtension(extension)) {
            imageView.setImageResource(R.drawable.ic_play_icon);
        } else {
            imageView.setImageResource(R.drawable.ic_others);
        }

    }

    /**
     * Shares one file through ACTION_SEND with the file in EXTRA_STREAM. On N and later, a
     * FileProvider URI plus a read grant lets the receiving app open it.
     */
    public static void shareFile(Context context, File file, String lmimeType) {

        Intent intent= new Intent(Intent.ACTION_SEND);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(
                    context,
                    "com.bramebex.eduapp",
                    file));

        } else {

            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));

        }



        intent.setType(lmimeType);

        String title = "Share using";
// Create intent to show chooser
        Intent chooser = Intent.createChooser(intent, title);


// Verify the intent will resolve to at least one activity
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(chooser);
        } else {
            AppToast.showToastTextOnUiThread(context, "No Application found.");
        }

    }

    /**
     * Saves into the shared Downloads folder under the text after the last slash, so a URL ending
     * in /docs/a.pdf gives a.pdf. A file already there is opened directly. Otherwise the
     * application's download receiver is registered and the request is queued with
     * DownloadManager, and this method does not open the result. The application context must be
     * an EduApplication.
     */
    private static void downloadToPublicDirectory(final Context context, final String url, final String mimeType, final int mediaType, final boolean isDownload) {


        String fileName = url.substring(url.lastIndexOf("/") + 1);
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);

        if (file.exists()) {

            openFile(context, file, mimeType, mediaType, isDownload);

        } else {


            EduApplication eduApplication = (EduApplication) context.getApplicationContext();
            eduApplication.registerDownloadReceiver();

            // Definition of Download Manager
            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            // Create a download request and start queuing download files
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            // Allow mobile and Wi-Fi networks
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
            // Allow roaming and metered networks
            request.setAllowedOverRoaming(true);
            request.setAllowedOverMetered(true);
            // Show the download in notifications, also once it has completed
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // Set display title
            request.setTitle(fileName);
            // Set file save location
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            // Command download management start download
            manager.enqueue(request);
        }

    }

    public static void viewFile(final Context context, final String filePath, final String mimeType) {


        Uri contentUri;


        if(ScopedStorageUtilsKt.isContentUri(filePath)){

            contentUri = Uri.parse(filePath);

        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {


            contentUri =  FileProvider.getUriForFile(context, "com.bramebex.eduapp", new File(filePath));

        }
        else {

            contentUri = Uri.fromFile(new File(filePath));
        }


        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(contentUri, mimeType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            context.startActivity(Intent.createChooser(intent, "Choose an application to open with:"));
        } catch (Exception ex) {
            AppToast.showToastTextOnUiThread(context, "No Application found.");
        }



    }


}
