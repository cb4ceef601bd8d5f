/*
 * Uploads the media of an ActivityLog, received under the intent extra "almanac", to S3 and then
 * sends the edited log to the server, reporting progress and outcome as broadcasts on the action
 * com.bramebex.activities.creation. onHandleIntent resets state. handleEditIntent first makes and
 * uploads a 100x100 thumbnail for each pending local image or video. Once every thumbnail transfer
 * has reported, uploadMedia uploads the pending local files themselves, and once those have
 * reported, editDiary posts the log through ApiRequest. Both phases share mediaStatus, progressMap
 * and failed, and a phase ends when mediaStatus holds as many entries as that phase counted.
 */
package com.bramebex.networkOperations;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.SparseArray;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.mobileconnectors.s3.transferutility.UploadOptions;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.bumptech.glide.Glide;
import com.bramebex.constants.SourceType;
import com.bramebex.constants.StorageLoaction;
import com.bramebex.imageresizer.ImageResizer;
import com.bramebex.models.ActivityLog;
import com.bramebex.models.LogMedia;
import com.bramebex.preferences.UserInfo;
import com.bramebex.utils.AmazonUtils;
import com.bramebex.utils.AppLog;
import com.bramebex.utils.ImageUtils;
import com.bramebex.utils.ScopedStorageUtilsKt;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class EditDiaryService extends IntentService {


    UserInfo userInfo;
    /**
     * Maps a transfer id (or placeholder key) to 1 for success or -1 for failure; only its size is
     * compared with the expected count to tell when every transfer of the current phase has
     * reported.
     */
    private SparseArray mediaStatus;
    /**
     * Latest percent per upload transfer id, averaged by getPercentage for progress broadcasts.
     */
    private SparseArray progressMap;
    /**
     * Set by any failed transfer or unreadable file; read when the last report of a phase arrives,
     * to choose failure over the next step.
     */
    private boolean failed = false;

    public EditDiaryService() {
        super(EditDiaryService.class.getName());
    }

    /**
     * Removes the file at the media's current path for type 1 only, when that file is the resized
     * copy in sentTempDirectory, and for every type a THUMB_
     * file named after that path with spaces replaced by underscores.
     */
    private void deleteLocalMedia(ActivityLog activityLog) {
        for (LogMedia logMedia : activityLog.getLogMedias()) {
            File source = new File(logMedia.getPath());
            File thumb = new File(StorageLoaction.sentTempDirectory, "THUMB_" + source.getName().replaceAll(" ", "_"));
            if (logMedia.getMediaType() == 1) {
                // The parent check limits deletion to the resized copy that uploadMedia writes; if
                // that write failed, the path still points to the original file, which is left in
                // place.
                if (source.exists() && new File(StorageLoaction.sentTempDirectory).getAbsoluteFile().equals(source.getAbsoluteFile().getParentFile())) {
                    source.delete();
                }
            }
            if (thumb.exists()) {
                thumb.delete();
            }
        }
    }

    /**
     * Posts the edited log via ApiRequest.editDiary. Success broadcasts result 1 with an empty
     * message, failure goes through handleFailure, and either way the local copies are removed; on
     * failure deleteLocalMedia runs twice, and its exists checks make the second pass do nothing.
     */
    private void editDiary(final ActivityLog activityLog) {
        try {
            ApiRequest.editDiary(activityLog, userInfo, new ApiRequest.ApiRequestListener() {
                @Override
                public void result(boolean success, Object data) {
                    if (success) {

                        sendResultBroadcast(true, activityLog.activity_type, activityLog.id, activityLog.logMedias, "");
                    } else {
                        handleFailure(activityLog);
                    }
                    deleteLocalMedia(activityLog);
                }
            });
        } catch (Exception e) {
            // An exception thrown while starting the request counts as failure, just as a failed
            // response does.
            e.printStackTrace();
            handleFailure(activityLog);
        }
    }

    /**
     * Broadcasts result -1 with the media list attached, then removes the temp files; every error
     * path of both phases ends here.
     */
    private void handleFailure(ActivityLog activityLog) {
        sendResultBroadcast(false, activityLog.activity_type, activityLog.id, activityLog.logMedias, "");
        deleteLocalMedia(activityLog);
    }

    /**
     * Averages the stored percents over size, so transfers that have not reported progress yet
     * count as zero. For size 3 and stored values 100 and 50 the result is 150 / 3 = 50, with
     * integer division dropping any fraction. It is called only with uploadMedia's localCount,
     * which is above zero whenever progress listeners exist.
     */
    private int getPercentage(int size) {
        int percentage = 0;

        if (progressMap == null || progressMap.size() == 0) {
            return percentage;
        }

        for (int i = 0; i < progressMap.size(); i++) {
            percentage += (Integer) progressMap.get(progressMap.keyAt(i));

        }
        percentage  = percentage/size;
        AppLog.log("percentage="+percentage+", size="+size);
        return percentage;
    }

    /**
     * Counts media still to upload: LOCAL source with status -1, since uploadMedia sets status 0
     * once a transfer is started. This is how many reports uploadMedia waits for.
     */
    private int countLocalMedia(ArrayList<LogMedia> mediaList) {
        int localCount = 0;
        for (LogMedia logMedia : mediaList) {
            if (logMedia.sourceType == SourceType.LOCAL && logMedia.getStatus() == -1) {
                localCount++;
            }
        }
        return localCount;
    }

    /**
     * Same count restricted to types 1 and 3, the media that get thumbnails; it is how many
     * reports the thumbnail phase waits for.
     */
    private int countLocalImagesAndVideos(ArrayList<LogMedia> mediaList) {
        int localCount = 0;
        for (LogMedia logMedia : mediaList) {
            if (logMedia.sourceType == SourceType.LOCAL && logMedia.getStatus() == -1 &&
                    (logMedia.getMediaType() == 1 || logMedia.getMediaType() == 3)) {
                localCount++;
            }
        }
        return localCount;
    }


    /**
     * Both outcomes carry log_id and type. Success adds message and result 1; failure adds result
     * -1 and the media list as a Serializable extra under images.
     */
    private void sendResultBroadcast(boolean success, int type, int logId, ArrayList<LogMedia> images, String message) {
        Intent resultIntent = new Intent("com.bramebex.activities.creation");
        if (success) {
            resultIntent.putExtra("message", message);
            resultIntent.putExtra("result", 1);
        } else {
            resultIntent.putExtra("result", -1);
            resultIntent.putExtra("images", images);
        }
        resultIntent.putExtra("log_id", logId);
        resultIntent.putExtra("type", type);
        sendBroadcast(resultIntent);
    }

    /**
     * Uses the same action as the result broadcast but carries percentage and no result extra.
     */
    private void sendProgressBroadcast(int type, int logId, int percentage) {
        Intent resultIntent = new Intent("com.bramebex.activities.creation");
        resultIntent.putExtra("percentage", percentage);
        resultIntent.putExtra("log_id", logId);
        resultIntent.putExtra("type", type);
        sendBroadcast(resultIntent);
    }

    private void uploadMedia(final ActivityLog activityLog) throws IOException {
        // Clears what the thumbnail phase left behind; without this its entries would already
        // count toward localCount, and the phase could end before any file upload reported.
        failed = false;
        mediaStatus.clear();
        progressMap.clear();
        final ArrayList<LogMedia> almanacImages = activityLog.getLogMedias();

        final TransferUtility transferUtility = AmazonUtils.getTransferUtility(this);
        final int localCount = countLocalMedia(almanacImages);
        if (localCount > 0) {
            int failedToRead = 0;
            for (int i = 0; i < almanacImages.size(); i++) {
                final LogMedia logMedia = almanacImages.get(i);

                if (logMedia.getStatus() == -1 && logMedia.sourceType == SourceType.LOCAL) {

                    // Type 1 images are scaled with limits 768 and 1024, orientation-corrected and
                    // written into the temp directory under the name with spaces turned into
                    // underscores. The media path switches to that copy only if the write
                    // succeeds; otherwise the original is uploaded.
                    if (logMedia.getMediaType() == 1) {
                        File imageFile = new File(logMedia.getPath());
                        File tempSentDirectory = new File(StorageLoaction.sentTempDirectory);

                        tempSentDirectory.mkdirs();

                        if (imageFile.exists()) {

                            File image = new File(tempSentDirectory, imageFile.getName().replaceAll(" ", "_"));
                            Bitmap scaledBitmap = ImageResizer.resizeFile(imageFile, 768, 1024);
                            scaledBitmap = ImageUtils.correctOrientation(imageFile.getAbsolutePath(), scaledBitmap);

                            if (ImageResizer.writeImageWithContext(scaledBitmap, image, EditDiaryService.this)) {
                                logMedia.setPath(image.getAbsolutePath());
                            }

                        } else {
                            // A path that is not a plain file is treated as a content URI and read
                            // through the content resolver.
                            boolean exists = ScopedStorageUtilsKt.fileExists(logMedia.path, this.getContentResolver());
                            if (exists) {
                                File image = new File(tempSentDirectory, logMedia.getName().replaceAll(" ", "_"));
                                Bitmap scaledBitmap = ImageResizer.resizeBytes(ScopedStorageUtilsKt.readBytes(this.getContentResolver().openInputStream(Uri.parse(logMedia.path))), 768, 1024);
                                scaledBitmap = ImageUtils.correctOrientation(logMedia.path, scaledBitmap);
                                if (ImageResizer.writeImageWithContext(scaledBitmap, image, EditDiaryService.this)) {
                                    logMedia.setPath(image.getAbsolutePath());
                                }
                            }
                        }
                    }

                    final TransferObserver observer;
                    // An s3_bucket_id below 1 means no transfer has been started for this item;
                    // otherwise the existing transfer is looked up by that id and reused.
                    if (logMedia.getS3_bucket_id() < 1) {
                        File file = new File(logMedia.getPath());
                        final String key;
                        // Media that cannot be read is skipped and counted toward failedToRead,
                        // and it enters mediaStatus as failed after the loop.
                        if (!ScopedStorageUtilsKt.fileExists(logMedia.getPath(), this.getContentResolver())) {
                            failedToRead++;
                            continue;
                        }
                        // Keys are the school code, a folder by type and the media name with
                        // spaces as underscores: type 4 goes to Files, 2 to Audios, 1 to Images
                        // and any other type to Videos. For example, type 1 named my photo.jpg for
                        // school code abc gives abc/Images/my_photo.jpg.
                        if (logMedia.getMediaType() == 4) {
                            key = userInfo.getSchoolCode() + "/Files/" + logMedia.getName().replaceAll(" ", "_");
                        } else if (logMedia.getMediaType() == 2) {
                            key = userInfo.getSchoolCode() + "/Audios/" + logMedia.getName().replaceAll(" ", "_");
                        } else {
                            key = userInfo.getSchoolCode() + "/" + (logMedia.getMediaType() == 1 ? "Images/" : "Videos/") + logMedia.getName().replaceAll(" ", "_");
                        }

                        // A readable plain file is uploaded directly; a content URI is uploaded
                        // from a stream opened on it.
                        if (file.exists()) {
                            observer = transferUtility.upload(AmazonUtils.bucketName, key, file, CannedAccessControlList.PublicRead);
                        } else {
                            UploadOptions uploadOptions = UploadOptions.builder().bucket(AmazonUtils.bucketName).cannedAcl(CannedAccessControlList.PublicRead).build();
                            InputStream inputStream = this.getContentResolver().openInputStream(Uri.parse(logMedia.path));
                            observer = transferUtility.upload(key, inputStream, uploadOptions);
                        }

                        // The public URL comes from bucket and key alone, so it is stored before
                        // the upload finishes. Status 0 and the transfer id are saved on the media
                        // and travel with the list sent in a failure broadcast.
                        String url = AmazonUtils.getS3Client().getResourceUrl(AmazonUtils.bucketName, key);
                        logMedia.setStatus(0);
                        logMedia.setS3_bucket_id(observer.getId());
                        logMedia.setS3_bucket_url(url);
                    } else {
                        observer = transferUtility.getTransferById(logMedia.s3_bucket_id);
                    }

                    // A transfer that has already finished counts at once, and if it is the last
                    // one expected, the log is posted straight away.
                    if (observer.getState() == TransferState.COMPLETED) {
                        mediaStatus.put(logMedia.getId(), 1);
                        if (mediaStatus.size() == localCount) {
                            editDiary(activityLog);
                        }
                    } else {
                        AppLog.log(logMedia.getId() + "@@@@==" + observer.getId());
                        final TransferObserver currentObserver = observer;
                        observer.setTransferListener(new TransferListener() {
                            @Override
                            public void onStateChanged(int id, TransferState state) {
                                AppLog.log(id + "TransferState, " + state);
                                // Waiting for network detaches the listener, so later states of
                                // this transfer are not counted in this run.
                                if (TransferState.WAITING_FOR_NETWORK == state) {
                                    currentObserver.cleanTransferListener();
                                } else if (TransferState.COMPLETED == state) {
                                    // Success is recorded; when it is the last report, any earlier
                                    // error turns the outcome into failure instead of posting the
                                    // log.
                                    EditDiaryService.this.mediaStatus.put(id, 1);
                                    if (mediaStatus.size() == localCount) {
                                        if (failed) {
                                            handleFailure(activityLog);
                                        } else {
                                            editDiary(activityLog);
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                                // Percent for this transfer: 512 of 2048 bytes gives 25. The
                                // average over localCount is then broadcast.
                                progressMap.put(id, (int) (bytesCurrent * 100.0F / bytesTotal));
                                int percentage = getPercentage(localCount);
                                sendProgressBroadcast(activityLog.activity_type, activityLog.id, percentage);
                            }

                            @Override
                            public void onError(int id, Exception ex) {
                                // An error counts as a report; if others are still pending, the
                                // last one sees failed and ends the run as a failure.
                                failed = true;
                                mediaStatus.put(id, -1);
                                if (mediaStatus.size() == localCount) {
                                    handleFailure(activityLog);
                                }
                            }
                        });
                    }
                }
            }
            // Unreadable media is counted into mediaStatus as failed, so the run ends once every
            // readable transfer has also reported.
            if (failedToRead > 0) {
                failed = true;
                for (int k = 1; k <= failedToRead; k++) {
                    // Each unreadable item gets its own key from Integer.MIN_VALUE + 1 upward, so
                    // two items use MIN_VALUE + 1 and + 2, and each adds exactly one entry.
                    mediaStatus.put(Integer.MIN_VALUE + k, -1);
                }
                // If all other items already reported during the loop, no later callback would
                // close the run, so failure is broadcast here.
                if (mediaStatus.size() == localCount) {
                    handleFailure(activityLog);
                }
            }
        } else {
            // With nothing local left to upload, the log is posted immediately.
            editDiary(activityLog);
        }
    }

    /**
     * Thumbnail phase: each pending local image or video is loaded as a bitmap and written to a
     * .JPG-named file in the temp directory, then uploaded to S3. When all have reported,
     * uploadMedia starts from the last transfer callback.
     */
    private void handleEditIntent(Intent intent) {
        final ActivityLog activityLog = (ActivityLog) intent.getSerializableExtra("almanac");
        final ArrayList<LogMedia> almanacImages = activityLog.getLogMedias();
        final TransferUtility transferUtility = AmazonUtils.getTransferUtility(this);

        final int localCount = countLocalImagesAndVideos(almanacImages);
        if (localCount > 0) {
            for (int i = 0; i < almanacImages.size(); i++) {
                final LogMedia logMedia = almanacImages.get(i);
                if (logMedia.getStatus() == -1 && logMedia.sourceType == SourceType.LOCAL && (logMedia.getMediaType() == 1 || logMedia.getMediaType() == 3)) {
                    try {
                        // Glide is asked for a 100 by 100 bitmap with thumbnail factor 1.0 for
                        // images and 0.5 for videos, and get() blocks this worker thread until it
                        // is ready.
                        Bitmap bitmap = Glide.with(this.getApplicationContext())
                                .asBitmap()
                                .load(logMedia.getPath())
                                .thumbnail((logMedia.getMediaType() == 1) ? 1.0F : 0.5F)
                                .submit(100, 100)
                                .get();
                        // Only images get orientation correction.
                        if (logMedia.getMediaType() == 1) {
                            bitmap = ImageUtils.correctOrientation(logMedia.getPath(), bitmap);
                        }
                        final File thumbSentDirectory = new File(StorageLoaction.sentTempDirectory);
                        thumbSentDirectory.mkdirs();

                        File file = new File(logMedia.getPath());
                        // A path that is not an existing file, such as a content URI, takes its
                        // name from the media record instead.
                        String imageName = file.exists() ? file.getName() : logMedia.name;
                        imageName = imageName.replaceAll(" ", "_");
                        String jpegExtension = ".JPG";
                        // The extension is replaced with .JPG, so clip 1.mp4 becomes clip_1.JPG
                        // and the file THUMB_clip_1.JPG. A name without a dot makes lastIndexOf
                        // return -1, substring throws, and the catch below reports failure.
                        String name = imageName.substring(0, imageName.lastIndexOf(".")) + jpegExtension;
                        final File thumb = new File(thumbSentDirectory, "THUMB_" + name);
                        // A failed write ends the whole intent with a failure broadcast.
                        if (!ImageResizer.writeImageWithOption(bitmap, thumb, true)) {
                            handleFailure(activityLog);
                            return;
                        }
                        // Thumbnails go under the school code, then Images/Thumb/ or
                        // Videos/Thumb/, with the .JPG name.
                        final String keyThumb = userInfo.getSchoolCode() + "/" + (logMedia.getMediaType() == 1 ? "Images/Thumb/" : "Videos/Thumb/") + name;

                        final TransferObserver thumbObserver = transferUtility.upload(AmazonUtils.bucketName, keyThumb, thumb, CannedAccessControlList.PublicRead);

                        final String url = AmazonUtils.getS3Client().getResourceUrl(AmazonUtils.bucketName, keyThumb);
                        // The thumb URL is derived from bucket and key and set on the media before
                        // the upload completes.
                        logMedia.setThumb(url);
                        AppLog.log(logMedia.getId() + "@@@@==" + thumbObserver.getId());
                        thumbObserver.setTransferListener(new TransferListener() {
                            @Override
                            public void onStateChanged(int id, TransferState state) {
                                // On completion the local thumbnail is removed and the report
                                // counted. After the last one, uploadMedia starts unless any
                                // thumbnail failed, and it runs on this callback's thread.
                                if (TransferState.COMPLETED == state) {
                                    if (thumb.exists()) {
                                        thumb.delete();
                                    }
                                    EditDiaryService.this.mediaStatus.put(id, 1);
                                    if (mediaStatus.size() == localCount) {
                                        if (failed) {
                                            handleFailure(activityLog);
                                        } else {
                                            try {
                                                uploadMedia(activityLog);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                handleFailure(activityLog);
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
                                // Errors also remove the local thumbnail, mark the phase failed
                                // and count as a report.
                                if (thumb.exists()) {
                                    thumb.delete();
                                }
                                failed = true;
                                mediaStatus.put(id, -1);
                                if (mediaStatus.size() == localCount) {
                                    handleFailure(activityLog);
                                }
                            }
                        });
                    } catch (Exception ex) {
                        // Any exception, for instance from Glide or the name handling, broadcasts
                        // failure and stops the loop.
                        ex.printStackTrace();
                        handleFailure(activityLog);
                        break;
                    }
                }
            }
        } else {
            try {
                // No thumbnails are needed, so file uploads start directly.
                uploadMedia(activityLog);
            } catch (Exception ex) {
                ex.printStackTrace();
                handleFailure(activityLog);
            }
        }

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        userInfo = UserInfo.getInstance(this);
        mediaStatus = new SparseArray<>();
        progressMap = new SparseArray<>();
        if (intent != null) {
            handleEditIntent(intent);
        }
    }

}
