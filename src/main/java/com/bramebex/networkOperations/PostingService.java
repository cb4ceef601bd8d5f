/*
 * Uploads files from the device to an S3 bucket through the AWS TransferUtility and reports each
 * step by broadcast. Either a single path is uploaded, or a saved post goes through a chain:
 * uploadThumbnails, then uploadMedia once every thumbnail transfer has reported, then submitPost
 * once every pending media transfer has reported, and finally a result handler. The transfer
 * listeners share completedUploads, hasUploadError and uploadProgress; each stage moves on only
 * when the number of reports equals its pending count. A failure at any stage goes through
 * markLogFailed, which marks the log as failed in the database and removes temporary files.
 */
package com.bramebex.networkOperations;

import android.app.IntentService;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferNetworkLossHandler;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.mobileconnectors.s3.transferutility.UploadOptions;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.bumptech.glide.Glide;
import com.bramebex.activities.feedback.ReplyFeedback;
import com.bramebex.activities.taking_attendace.MyAttendance;
import com.bramebex.constants.SourceType;
import com.bramebex.constants.StorageLoaction;
import com.bramebex.database.AppDatabaseHelper;
import com.bramebex.imageresizer.ImageResizer;
import com.bramebex.models.ActivityLog;
import com.bramebex.models.LogMedia;
import com.bramebex.preferences.UserInfo;
import com.bramebex.utils.AmazonUtils;
import com.bramebex.utils.AppLog;
import com.bramebex.utils.FileUtils;
import com.bramebex.utils.ImageUtils;
import com.bramebex.utils.ScopedStorageUtilsKt;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Background uploader with two modes. An intent with a "path" extra uploads that single file and
 * reports on MyAttendance.UploadingResult.UPLOAD_ACTION. Any other intent carries an ActivityLog
 * under "almanac": pending thumbnails upload first, then the pending media, then the post is
 * submitted and reported on "com.bramebex.activities.creation".
 */
public class PostingService extends IntentService {

    /**
     * Only assigned in the log branch of onHandleIntent, so the single-path branch must not reach
     * any method that uses it.
     */
    private AppDatabaseHelper databaseHelper;
    /**
     * Receives connectivity broadcasts so that TransferUtility can pause and resume transfers when
     * the network drops; it is registered once per intent and unregistered in onDestroy.
     */
    private TransferNetworkLossHandler networkLossHandler;
    /**
     * Set by a skipped file or a failed transfer and read when a stage's last report arrives, so
     * that the log fails instead of moving on; uploadMedia resets it so the media stage starts
     * clean.
     */
    private boolean hasUploadError = false;
    /**
     * Copied into every broadcast as "isEdit"; it is only assigned in the log branch, so in the
     * single-path branch it holds false or whatever an earlier log intent left.
     */
    private boolean editing = false;
    UserInfo userInfo;

    public PostingService() {
        super(PostingService.class.getName());
    }

    /**
     * One entry per finished report, keyed by transfer id, with value 1 for success and -1 for
     * failure; a stage is complete when its size reaches the stage's pending count. Because keys
     * are unique, a repeated COMPLETED callback for the same id does not inflate the count.
     */
    private SparseArray completedUploads;
    /**
     * The latest percentage of each transfer id, which computePercentage averages over all pending
     * items.
     */
    private SparseArray uploadProgress;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onHandleIntent.
        unregisterReceiver(networkLossHandler);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // Needed before either branch, because every S3 key starts with the school code.
        userInfo = UserInfo.getInstance(this);
        networkLossHandler = TransferNetworkLossHandler.getInstance(getApplicationContext());
        registerReceiver(networkLossHandler, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        // A "path" extra selects the single-file mode, and in that mode the database helper and
        // report maps are left unset.
        if (intent.hasExtra("path")) {
            uploadFile(new File(intent.getStringExtra("path")), false, intent.hasExtra(ReplyFeedback.class.getName()));
        } else {
            editing = intent.getBooleanExtra("edit", false);
            databaseHelper = AppDatabaseHelper.getInstance(this);
            // Fresh maps for each log, so reports from an earlier intent cannot count toward this
            // one.
            completedUploads = new SparseArray<Integer>();
            uploadProgress = new SparseArray<Integer>();
            uploadThumbnails(intent);
        }
    }

    /**
     * Chooses a folder from the file extension, builds the key as school code / month-year stamp /
     * folder / timestamped name, and starts the upload. Listener callbacks then report success
     * with the public URL, failure, or progress on the attendance upload action.
     */
    private void uploadFile(final File file, boolean isMedia, boolean forReply) {
        TransferUtility transferUtility = AmazonUtils.getTransferUtility(this);
        String extension = FileUtils.getFileExtension(file.getAbsolutePath());
        String folderName;
        if (FileUtils.isNonEmptyImageExtension(extension)) {
            folderName = "Images";
        } else if (FileUtils.isVideoExtension(extension)) {
            folderName = "Videos";
        } else if (FileUtils.isAudioExtension(extension)) {
            folderName = "Audios";
        } else {
            folderName = "Files";
        }
        String path = this.userInfo.getSchoolCode() + "/" + FileUtils.getMonthYearStamp() + "/" + folderName + "/" + FileUtils.getTimestampedFileName(extension);
        TransferObserver observer = transferUtility.upload(AmazonUtils.bucketName, path, file, CannedAccessControlList.PublicRead);
        // The public URL depends only on the bucket and key, so it is known before the transfer
        // finishes and can be sent with the completion broadcast.
        String url = AmazonUtils.getS3Client().getResourceUrl(AmazonUtils.bucketName, path);
        AppLog.log(url);
        observer.setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                if (TransferState.COMPLETED == state) {
                    // The uploaded source file itself is removed once the transfer completes, so
                    // callers must pass a file they do not need to keep.
                    if (file.exists()) {
                        file.delete();
                    }
                    sendBroadcast(
                            new Intent(MyAttendance.UploadingResult.UPLOAD_ACTION)
                                    .putExtra("result", 1)
                                    .putExtra("s3_media_url", url)
                                    .putExtra("isEdit", editing));
                } else if (TransferState.FAILED == state) {
                    sendBroadcast(new Intent(MyAttendance.UploadingResult.UPLOAD_ACTION).putExtra("result", -1).putExtra("isEdit", editing));
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                // For example, 512 of 2048 bytes gives 512 * 100 / 2048 = 25.
                sendBroadcast(new Intent(MyAttendance.UploadingResult.UPLOAD_ACTION).putExtra("percentage", (int) ((float) bytesCurrent * 100f / (float) bytesTotal)).putExtra("isEdit", editing));
            }

            @Override
            public void onError(int id, Exception ex) {
                sendBroadcast(new Intent(MyAttendance.UploadingResult.UPLOAD_ACTION).putExtra("result", -1).putExtra("isEdit", editing));
            }
        });
    }

    /**
     * Resizes pending images, starts or resumes one transfer per pending item, and, once all size
     * reports are in, either submits the post or marks it failed. A report can arrive
     * synchronously for an already completed transfer, or later from a listener.
     */
    private void uploadMedia(final ActivityLog log, final Intent intent) throws IOException {
        hasUploadError = false;
        // Thumbnail reports were stored in the same map; without this clear, their count would
        // make the media stage finish early.
        completedUploads.clear();
        uploadProgress.clear();
        final ArrayList<LogMedia> logMedias = log.getLogMedias();
        TransferUtility transferUtility = AmazonUtils.getTransferUtility(this);
        final int size = countPendingMedia(logMedias);
        if (size > 0) {
            int skips = 0;
            for (int i = 0; i < logMedias.size(); i++) {
                final LogMedia media = logMedias.get(i);
                if (isPending(media)) {
                    // Images are resized (768 and 1024 are passed to the resizer), their
                    // orientation is corrected, and the result is written into the temp directory
                    // with spaces in the name turned into underscores. The path switches to that
                    // copy only if the write succeeds, otherwise the original is uploaded.
                    if (media.getMediaType() == 1) {
                        File source_file = new File(media.getPath());
                        File tempdir = new File(StorageLoaction.sentTempDirectory);
                        tempdir.mkdirs();
                        if (source_file.exists()) {
                            File tempFile = new File(tempdir, source_file.getName().replaceAll(" ", "_"));
                            Bitmap bitmap = ImageResizer.resizeFile(source_file, 768, 1024);
                            if (ImageResizer.writeImageWithContext(ImageUtils.correctOrientation(source_file.getAbsolutePath(), bitmap), tempFile, this)) {
                                media.setPath(tempFile.getAbsolutePath());
                            }
                        } else {
                            // No plain file exists at the path, so it is treated as a content URI
                            // and its bytes are read through the content resolver.
                            if (ScopedStorageUtilsKt.fileExists(media.path, getContentResolver())) {
                                File ftempFile = new File(tempdir, media.getName().replaceAll(" ", "_"));
                                Bitmap ftempdir = ImageResizer.resizeBytes(ScopedStorageUtilsKt.readBytes(getContentResolver().openInputStream(Uri.parse(media.path))), 768, 1024);

                                if (ImageResizer.writeImageWithContext(ImageUtils.correctOrientation(media.path, ftempdir), ftempFile, this)) {
                                    media.setPath(ftempFile.getAbsolutePath());
                                }
                            }
                        }
                    }
                    // If media was not uploaded before upload it
                    final TransferObserver currentObserver;
                    // An id below 1 means no transfer was created for this item yet; otherwise the
                    // stored id is used so that a retried log resumes the same transfer instead of
                    // uploading again.
                    if (media.getS3_bucket_id() < 1) {
                        String path;
                        File file = new File(media.getPath());
                        if (!ScopedStorageUtilsKt.fileExists(media.getPath(), getContentResolver())) {
                            //Skipping since file not found
                            skips++;
                            // A skipped item is counted as a failed report under a negative key,
                            // which cannot clash with a transfer id.
                            hasUploadError = true;
                            // Example with size 3: two items have already reported completed, and
                            // the third is skipped, which makes the count 3, so the log fails
                            // here. When every item is skipped, skips equals size and the check
                            // after the loop handles it instead, so the log is failed only once.
                            completedUploads.put(-(i + 1), -1);
                            if (skips < size && completedUploads.size() == size) {
                                markLogFailed(log);
                            }
                            continue;
                        }
                        if (media.getMediaType() == 4) {
                            // Files (type 4) and audio (type 2) are named by the current
                            // milliseconds plus the stored extension; other types get a
                            // timestamped name under Images/ for type 1 and Videos/ otherwise.
                            path = this.userInfo.getSchoolCode() + "/" + FileUtils.getMonthYearStamp() + "/Files/" + System.currentTimeMillis() + "." + media.extension;
                        } else if (media.getMediaType() == 2) {
                            path = this.userInfo.getSchoolCode() + "/" + FileUtils.getMonthYearStamp() + "/Audios/" + System.currentTimeMillis() + "." + media.extension;
                        } else {

                            // An empty stored extension falls back to the extension of the current
                            // path, which for a resized image is the temp copy.
                            String fileName = FileUtils.getTimestampedFileName(TextUtils.isEmpty(media.extension) ? FileUtils.getFileExtension(media.getPath()) : media.extension);
                            path = userInfo.getSchoolCode() + "/" + FileUtils.getMonthYearStamp() + "/" + (media.getMediaType() == 1 ? "Images/" : "Videos/") + fileName;
                        }
                        if (file.exists()) {

                            currentObserver = transferUtility.upload(AmazonUtils.bucketName, path, file,
                                    CannedAccessControlList.PublicRead);
                        } else {
                            // Content URIs cannot be passed as a File, so the stream is uploaded
                            // with options that carry the bucket and the public-read ACL.
                            UploadOptions options = UploadOptions.builder()
                                    .bucket(AmazonUtils.bucketName)
                                    .cannedAcl(CannedAccessControlList.PublicRead)
                                    .build();
                            currentObserver = transferUtility.upload(path, getContentResolver().openInputStream(Uri.parse(media.path)), options);
                        }
                        String url = AmazonUtils.getS3Client().getResourceUrl(AmazonUtils.bucketName, path);
                        // The transfer id and URL are saved on the media and persisted by
                        // sendMediaUploadedBroadcast before any callback, so a later run finds the
                        // transfer through the else branch.
                        media.setStatus(0);
                        media.setS3_bucket_id(currentObserver.getId());
                        media.setS3_bucket_url(url);
                        sendMediaUploadedBroadcast(log.getId(), i, media, size);
                    } else {
                        // Transfer already created earlier: look it up by its stored id
                        currentObserver = transferUtility.getTransferById(media.s3_bucket_id);
                        this.databaseHelper.updateLogStatus(log.getId(), 0);
                    }
                    // A resumed transfer may already be complete and will then give no state
                    // change, so it is reported here directly, keyed by the media id rather than
                    // the transfer id.
                    if (currentObserver.getState() == TransferState.COMPLETED) {
                        completedUploads.put(media.getId(), 1);
                        this.databaseHelper.updateMediaStatus(media.id, 1);
                        if (completedUploads.size() == size) {
                            if (hasUploadError) {
                                markLogFailed(log);
                            } else {
                                submitPost(log, intent);
                            }
                        }
                    } else {
                        AppLog.log(media.getId() + "@@@@==" + currentObserver.getId());
                        currentObserver.setTransferListener(new TransferListener() {
                            @Override
                            public void onStateChanged(int id, TransferState state) {
                                AppLog.log(id + "TransferState, " + state);
                                if (TransferState.WAITING_FOR_NETWORK == state) {
                                    // Detaches the listener, so this run receives no further
                                    // report for that transfer and the stage cannot finish in this
                                    // run.
                                    currentObserver.cleanTransferListener();
                                } else if (TransferState.COMPLETED == state) {
                                    completedUploads.put(id, 1);
                                    PostingService.this.databaseHelper.updateMediaStatus(media.id, 1);
                                    if (completedUploads.size() == size) {
                                        if (hasUploadError) {
                                            markLogFailed(log);
                                        } else {
                                            submitPost(log, intent);
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                                AppLog.log(String.format("onProgressChanged: %d, total: %d, current: %d",
                                        id, bytesTotal, bytesCurrent));
                                // Example with size 2: progress values of 50 and 100 sum to 150,
                                // and 150 / 2 = 75 is broadcast.
                                uploadProgress.put(id, (int) ((float) bytesCurrent * 100f / (float) bytesTotal));
                                sendProgressBroadcast(log.activity_type, log.id, computePercentage(size));
                            }

                            @Override
                            public void onError(int id, Exception ex) {
                                AppLog.log("Error during upload: " + id);
                                hasUploadError = true;
                                // A failure counts toward size like a success, so the stage still
                                // ends, and hasUploadError makes it end as failed.
                                completedUploads.put(id, -1);
                                PostingService.this.databaseHelper.updateMediaStatus(media.id, -1);
                                if (completedUploads.size() == size) {
                                    markLogFailed(log);
                                }
                            }
                        });
                    }
                }
            }
            // Fails the log here when every pending item was skipped for a missing file.
            if (skips == size) {
                markLogFailed(log);
            }
        } else {
            // Nothing is pending (for example, an edit that keeps only files already on the
            // server), so the post is submitted at once.
            submitPost(log, intent);
        }
    }

    /**
     * Reads the log from the "almanac" extra and uploads a 100 by 100 thumbnail for every pending
     * item of type 1 or 3. When all thumbnail transfers have reported, it calls uploadMedia, or it
     * fails the log if any of them failed.
     */
    private void uploadThumbnails(final Intent intent) {
        final ActivityLog log = (ActivityLog) intent.getSerializableExtra("almanac");
        final ArrayList<LogMedia> logMedias = log.getLogMedias();
        TransferUtility transferUtility = AmazonUtils.getTransferUtility(this);
        // This count must use the same filter as the loop below, or completedUploads would never
        // reach size and the chain would stall.
        final int size = countPendingThumbs(logMedias);
        if (size > 0) {
            for (int i = 0; i < logMedias.size(); i++) {
                final LogMedia media = logMedias.get(i);
                if (isPending(media) && (media.getMediaType() == 1 || media.getMediaType() == 3)) {
                    try {
                        // Glide's get() blocks until the bitmap is ready, which onHandleIntent's
                        // worker thread allows; type 1 passes 1.0 to thumbnail() and type 3 passes
                        // 0.5.
                        Bitmap bitmap = Glide.with(getApplicationContext()).asBitmap().load(media.getPath()).thumbnail(media.getMediaType() == 1 ? 1.0f : 0.5f).submit(100, 100).get();
                        if (media.getMediaType() == 1) {
                            bitmap = ImageUtils.correctOrientation(media.getPath(), bitmap);
                        }
                        File tempdir = new File(StorageLoaction.sentTempDirectory);
                        tempdir.mkdirs();
                        String fileName = FileUtils.getTimestampedFileName("jpg");
                        final File thumbFile = new File(tempdir, "THUMB_" + fileName);
                        if (ImageResizer.writeImageWithOption(bitmap, thumbFile, true)) {
                            // The S3 key uses the timestamped name without the "THUMB_" prefix
                            // that the local temp file carries.
                            String path = userInfo.getSchoolCode() + "/" + FileUtils.getMonthYearStamp() + "/" + (media.getMediaType() == 1 ? "Images/Thumb/" : "Videos/Thumb/") + fileName;
                            final TransferObserver transferObserver = transferUtility.upload(AmazonUtils.bucketName, path, thumbFile, CannedAccessControlList.PublicRead);
                            // The thumbnail URL is set on the same LogMedia object that
                            // uploadMedia later receives, so it travels into the media broadcast
                            // and the submitted post.
                            media.setThumb(AmazonUtils.getS3Client().getResourceUrl(AmazonUtils.bucketName, path));
                            AppLog.log(media.getId() + "@@@@==" + transferObserver.getId());
                            transferObserver.setTransferListener(new TransferListener() {
                                @Override
                                public void onStateChanged(int id, TransferState state) {
                                    if (TransferState.COMPLETED == state) {
                                        if (thumbFile.exists()) {
                                            thumbFile.delete();
                                        }
                                        completedUploads.put(id, 1);
                                        if (completedUploads.size() == size) {
                                            if (hasUploadError) {
                                                markLogFailed(log);
                                            } else {
                                                try {
                                                    // Runs on the transfer listener's callback, so the
                                                    // media stage starts from there rather than from
                                                    // onHandleIntent.
                                                    uploadMedia(log, intent);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    markLogFailed(log);
                                                }
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                                }

                                @Override
                                public void onError(int id, Exception ex) {
                                    if (thumbFile.exists()) {
                                        thumbFile.delete();
                                    }

                                    hasUploadError = true;
                                    completedUploads.put(id, -1);
                                    if (completedUploads.size() == size) {
                                        markLogFailed(log);
                                    }
                                }
                            });
                        } else {
                            // Returning stops the loop, but thumbnail transfers that have already
                            // started keep running and may still report.
                            markLogFailed(log);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        markLogFailed(log);
                        return;
                    }
                }
            }
        } else {
            try {
                // No thumbnails are needed, so the chain starts directly at the media stage.
                uploadMedia(log, intent);
            } catch (Exception e) {
                e.printStackTrace();
                markLogFailed(log);
            }
        }
    }

    /**
     * For type 1 items this deletes the file at the current path when it is the resized temp copy
     * that uploadMedia put in its place. It also deletes any "THUMB_" file in the temp directory named
     * after that file, with spaces turned into underscores.
     */
    private void deleteLocalMedia(ActivityLog log) {
        for (LogMedia logMedia : log.getLogMedias()) {
            File mediaFile = new File(logMedia.getPath());
            File tempdir = new File(StorageLoaction.sentTempDirectory);
            File tempFile = new File(tempdir, "THUMB_" + mediaFile.getName().replaceAll(" ", "_"));
            // Comparing the parent directory keeps the original file on the device from being
            // deleted; only a copy in the temp directory is removed.
            if (logMedia.getMediaType() == 1 && mediaFile.exists() && tempdir.getAbsolutePath().equals(mediaFile.getAbsoluteFile().getParent())) {
                mediaFile.delete();
            }
            if (tempFile.exists()) {
                tempFile.delete();
            }
        }
    }

    /**
     * The single failure path used by every stage: it sets status -1 in the database, broadcasts
     * result -1, and cleans up temp files, leaving the log stored for a retry.
     */
    private void markLogFailed(ActivityLog log) {
        this.databaseHelper.updateLogStatus(log.id, -1);
        sendResultBroadcast(false, log.activity_type, log.id, "");
        deleteLocalMedia(log);
    }

    /**
     * Sums the latest per-transfer percentages and divides by size with integer division, so items
     * that have not reported count as 0; for example, a single report of 40 with size 2 gives 20.
     * Callers only reach it with size above zero.
     */
    private int computePercentage(int size) {
        int percentage = 0;
        int total = 0;
        for (int inc = 0; uploadProgress != null && inc < uploadProgress.size(); inc++) {
            total = total + (int) uploadProgress.get(uploadProgress.keyAt(inc));
        }
        if (uploadProgress != null && uploadProgress.size() != 0) {
            // Returns 0 until at least one progress report has been stored.
            percentage = total / size;
            AppLog.log("percentage=" + percentage + ", size=" + size);
        }
        return percentage;
    }

    private int countPendingMedia(ArrayList<LogMedia> logMedias) {
        int count = 0;
        for (LogMedia media : logMedias) {
            if (isPending(media)) {
                count += 1;
            }
        }
        return count;
    }

    /**
     * A device's file not uploaded yet; the files a post already has on the server (an edited
     * post's) stay as they are.
     */
    private static boolean isPending(LogMedia media) {
        return media.getStatus() == -1 && media.getSourceType() == SourceType.LOCAL;
    }

    /**
     * Only pending images (type 1) and type 3 items get thumbnails.
     */
    private int countPendingThumbs(ArrayList<LogMedia> logMedias) {
        int count = 0;
        for (LogMedia media : logMedias) {
            if (isPending(media) && (media.getMediaType() == 1 || media.getMediaType() == 3)) {
                count += 1;
            }
        }
        return count;
    }

    /**
     * A successful edit keeps the stored log and only broadcasts success.
     */
    private void onEditResult(final ActivityLog log, boolean success, Object result) {
        if (success) {
            sendResultBroadcast(true, log.activity_type, log.id, "");
        } else {
            markLogFailed(log);
        }
        deleteLocalMedia(log);
    }

    private void onPostResult(final ActivityLog log, boolean success, Object result) {
        if (success) {
            // A new post that succeeded no longer needs its stored log, so the row is deleted.
            this.databaseHelper.deleteLog(log.id);
            sendResultBroadcast(true, log.activity_type, log.id, "");
        } else {
            markLogFailed(log);
        }
        deleteLocalMedia(log);
    }

    private void submitPost(final ActivityLog log, Intent intent) {
        // Edits go to the edit endpoint first, whatever their type; otherwise types 23 and 1 are
        // sent as notices and every other type as an activity post.
        if (intent.getBooleanExtra("edit", false)) {
            ApiRequest.editActivityPost(log, userInfo, (success, result) -> onEditResult(log, success, result));
        } else if (log.activity_type == 23 || log.activity_type == 1) {
            ApiRequest.postNotice(log, userInfo, new ApiRequest.ApiRequestListener() {
                @Override
                public void result(boolean success, Object result) {
                    // Same handling as onPostResult, written inline.
                    if (success) {
                        PostingService.this.databaseHelper.deleteLog(log.id);
                        sendResultBroadcast(true, log.activity_type, log.id, "");
                    } else {
                        markLogFailed(log);
                    }
                    deleteLocalMedia(log);
                }
            });
        } else {
            ApiRequest.postActivity(log, userInfo, (success, result) -> onPostResult(log, success, result));
        }
    }

    /**
     * Only a result broadcast carries "result", 1 or -1, and the message is attached only on
     * success.
     */
    private void sendResultBroadcast(boolean success, int type, int logId, String message) {
        Intent intent = new Intent("com.bramebex.activities.creation");
        if (success) {
            intent.putExtra("message", message);
            intent.putExtra("result", 1);
        } else {
            intent.putExtra("result", -1);
        }
        intent.putExtra("log_id", logId);
        intent.putExtra("type", type);
        intent.putExtra("isEdit", editing);
        sendBroadcast(intent);
    }

    /**
     * Carries no "result" extra, which lets receivers tell progress apart from the final outcome.
     */
    private void sendProgressBroadcast(int type, int logId, int percentage) {
        Intent intent = new Intent("com.bramebex.activities.creation");
        intent.putExtra("percentage", percentage);
        intent.putExtra("log_id", logId);
        intent.putExtra("type", type);
        intent.putExtra("isEdit", editing);
        sendBroadcast(intent);
    }

    /**
     * A file's upload started: progress, so it carries the percentage of all size pending files,
     * which tells it from the final result.
     */
    private void sendMediaUploadedBroadcast(int logId, int position, LogMedia media, int size) {
        // Persists the new transfer id and URL before broadcasting, so a retried run resumes the
        // transfer instead of starting a new one.
        this.databaseHelper.updateMedia(media);
        Intent intent = new Intent("com.bramebex.activities.creation");
        intent.putExtra("position", position);
        intent.putExtra("percentage", computePercentage(size));
        intent.putExtra("S3_BUCKET_ID", media.getS3_bucket_id());
        intent.putExtra("s3_media_url", media.getS3_bucket_url());
        // Sends an empty string when no thumbnail URL was set, so receivers never see null here.
        intent.putExtra("THUMB", TextUtils.isEmpty(media.getThumb()) ? "" : media.getThumb());
        intent.putExtra("log_id", logId);
        intent.putExtra("isEdit", editing);
        sendBroadcast(intent);
    }
}
