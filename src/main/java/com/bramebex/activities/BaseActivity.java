/*
 * Gives every screen the shared setup and helpers it builds on. onCreate fills the user, font and
 * analytics fields before anything else runs. A permission check either returns true at once or
 * stores one listener, which onRequestPermissionsResult calls later and clears. The camera and
 * pickers start under fixed request codes, and onActivityResult first serves codes registered by
 * launchActivityForResult. Camera, gallery and file results are then turned into LogMedia lists by
 * getDocumentFiles and passed to the onSelectedImageResult and onSelectedMedia hooks that
 * subclasses override.
 */
package com.bramebex.activities;

import android.Manifest;
import android.app.Application;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.activity.result.ActivityResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bramebex.R;
import com.bramebex.activities.login.SignInActivity;
import com.bramebex.camera.CameraActivity;
import com.bramebex.common.MultiSchoolInfo;
import com.bramebex.common.SpecificationInfo;
import com.bramebex.common.StudentInfo;
import com.bramebex.common.TimeSlots;
import com.bramebex.database.AppDatabaseHelper;
import com.bramebex.font.CustomTypeFace;
import com.bramebex.filepicker.FilePickerBuilder;
import com.bramebex.font.Sizes;
import com.bramebex.models.LogMedia;
import com.bramebex.preferences.UserInfo;
import com.bramebex.utils.AmazonUtils;
import com.bramebex.utils.AnalyticDataUtils;
import com.bramebex.utils.AppSignatureUtils;
import com.bramebex.utils.FileUtils;
import com.bramebex.utils.ScopedStorageUtilsKt;
import com.bramebex.utils.SessionUtils;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base of every screen: the signed-in user's preferences, fonts, analytics, permission requests,
 * activities launched for a result, and the camera, gallery and file pickers.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * 1024 × 1024 = 1,048,576 bytes, the unit for size limits such as FILE_MAX_SIZE.
     */
    public static final int ONE_MB = 1024 * 1024;
    /**
     * Largest attachment in bytes; getConfig replaces it with the server's maxLimit.
     */
    public static int FILE_MAX_SIZE = 10 * ONE_MB;
    public static final String[] mimeTypes = {"image/*", "video/*", "audio/*", "application/pdf"};
    /**
     * A wider set that adds plain text and Word and Excel documents to the types in mimeTypes.
     */
    public static final String[] allMimeTypes = {"image/*", "video/*", "audio/*", "application/pdf", "text/plain",
            "application/msword", "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/vnd.ms-excel", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"};
    /**
     * Static and replaced in every onCreate from that screen's display metrics, so it holds the
     * values of the screen created last.
     */
    public static Sizes sizes;

    /**
     * Tags the permission requests made by checkPermissions; onRequestPermissionsResult ignores
     * answers under any other code.
     */
    private static final int REQUEST_PERMISSIONS = 4001;
    /**
     * Codes given to launchActivityForResult must differ from 4002, 233 and 234. A registered code
     * is served and returned from early in onActivityResult, so it never reaches the camera or
     * picker branches.
     */
    private static final int REQUEST_CAMERA = 4002;
    /**
     * 233 and 234 fit in 16 bits, so on HomeScreen these results are also forwarded to the shown
     * fragment.
     */
    private static final int REQUEST_GALLERY = 233;
    private static final int REQUEST_FILE = 234;

    public UserInfo userInfo;
    public Context mContext;
    public CustomTypeFace mCustomTypeFace;
    public FirebaseAnalytics mFirebaseAnalytics;
    public AnalyticDataUtils mAnalyticDataUtils;
    /**
     * When the screen opened, for the analytics of how long it was used.
     */
    public String startDate;
    /**
     * How many files a gallery pick may add.
     */
    public int galleryMaxCount = 10;
    /**
     * Only one permission request is tracked at a time. A second check made before the first
     * answer arrives replaces this listener, and the first caller is never called back.
     */
    private PermissionListener permissionListener;
    /**
     * Maps a request code to its pending launch; launchActivityForResult fills it and
     * onActivityResult removes each entry when its result comes.
     */
    private final HashMap<Integer, LaunchActivity> launchedActivities = new HashMap<>();

    /**
     * Called once per request, with true only if every permission asked for was granted.
     */
    public interface PermissionListener {
        void onPermissionResult(boolean granted);
    }

    /**
     * Exposed to the home page's web cards as "AppConnection".
     */
    public class HomePageJsInterface {
    }

    /**
     * Exposed to a menu's web page as "AppConnection".
     */
    public class ContentViewJsInterface {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // These fields are set before super.onCreate, which recreates saved fragments, so
        // fragments restored with the activity already find them set.
        mContext = this;
        userInfo = UserInfo.getInstance(this);
        mCustomTypeFace = CustomTypeFace.getInstance(this);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mAnalyticDataUtils = AnalyticDataUtils.getInstance(this);
        sizes = new Sizes(getResources().getDisplayMetrics());
        super.onCreate(savedInstanceState);
        startDate = mAnalyticDataUtils.getTimestamp();
    }

    /**
     * Makes the whole window ignore touches until enableEvents clears the flag. Every call needs a
     * matching enableEvents, or the screen stays unresponsive to input.
     */
    public void disableEvents() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    public void enableEvents() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    public void makeTransparentStatusBar() {
        // Lets the content draw under a transparent status bar; layouts using this must leave room
        // for the bar themselves.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * A tampered build, a rooted phone or developer mode (mock locations) may not use the app: the
     * screen is covered by an alert that closes it.
     */
    public void checkAppSecurity() {
        if (!AppSignatureUtils.isAppSignatureMatched() || AppSignatureUtils.isPhoneRooted()
                || AppSignatureUtils.isDeveloperModeEnabled()) {
            // The dialog cannot be cancelled, so OK is its only way out, and finishAffinity closes
            // this screen together with those below it in the task.
            new AlertDialog.Builder(this)
                    .setMessage(R.string.app_security_failed)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> finishAffinity())
                    .show();
        }
    }

    /**
     * Drops what was cached for the previous user before another one signs in.
     */
    public void clearCachedData(boolean clearFiles) {
        // These static singletons and storage clients keep the previous user's data across
        // screens, so each is reset. With clearFiles, the files in the cache directory are deleted
        // too.
        SessionUtils.clearInstance();
        StudentInfo.clearInstance();
        SpecificationInfo.clearInstance();
        TimeSlots.clearInstance();
        MultiSchoolInfo.clearInstance();
        AmazonUtils.clearClients();
        if (clearFiles) {
            FileUtils.deleteFilesInDirectory(getCacheDir());
        }
    }

    /**
     * Signs out on this device only and opens the sign-in screen as a new task.
     */
    public void appLogout() {
        // The order runs from caches with their files, to the stored user, to the database
        // credentials, and only then opens sign-in. NEW_TASK with CLEAR_TASK removes every screen
        // of the old task, so back cannot return into the signed-out session.
        clearCachedData(true);
        userInfo.clearUserData();
        AppDatabaseHelper.getInstance(mContext).clearUserCredentials();
        startActivity(new Intent(mContext, SignInActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }

    /**
     * Returns true when all given permissions are already held, and then the listener is never
     * called. Otherwise only the missing ones are requested, the listener is stored and false is
     * returned; the answer arrives later in onRequestPermissionsResult. Example: with CAMERA held
     * and WRITE_EXTERNAL_STORAGE not, only the write permission is requested.
     */
    private boolean checkPermissions(PermissionListener listener, String... permissions) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        permissionListener = listener;
        ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_PERMISSIONS);
        return false;
    }

    /**
     * Storage permissions are only asked below Android Q; from Q on the pickers need none.
     */
    public boolean checkReadWritePermissions(PermissionListener listener) {
        // From Q on, true comes back without a request, so the listener is not called and the
        // caller goes ahead at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        }
        return checkPermissions(listener, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public boolean checkCameraPermissions(PermissionListener listener) {
        return checkPermissions(listener, Manifest.permission.CAMERA);
    }

    public boolean checkCameraWithWritePermissions(PermissionListener listener) {
        // From Q on only the camera permission is asked; below Q, write access to external storage
        // is requested with it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return checkPermissions(listener, Manifest.permission.CAMERA);
        }
        return checkPermissions(listener, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public boolean checkLocationPermissions(PermissionListener listener) {
        return checkPermissions(listener, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public boolean checkCallPermissions(PermissionListener listener) {
        return checkPermissions(listener, Manifest.permission.CALL_PHONE);
    }

    public boolean checkCalenderPermissions(PermissionListener listener) {
        return checkPermissions(listener, Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
    }

    public boolean checkNotificationPermissions(PermissionListener listener) {
        // POST_NOTIFICATIONS exists from API 33 on, so below it the answer is true at once and no
        // request is made.
        if (Build.VERSION.SDK_INT < 33) {
            return true;
        }
        return checkPermissions(listener, Manifest.permission.POST_NOTIFICATIONS);
    }

    /**
     * Meant for a refused permission: the Settings button opens this app's details page in system
     * settings, where the permission can still be granted.
     */
    public void showPermissionAlert(String message) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.settings, (dialog, which) -> startActivity(
                        new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null))))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The listener is taken and cleared before it is called, so a listener that starts another
        // check sets a fresh one. An empty result array, which the system delivers when the
        // request is interrupted, leaves granted false. Otherwise it stays true only if every
        // entry is PERMISSION_GRANTED: two results with one denied give false.
        if (requestCode == REQUEST_PERMISSIONS && permissionListener != null) {
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            PermissionListener listener = permissionListener;
            permissionListener = null;
            listener.onPermissionResult(granted);
        }
    }

    public void launchActivityForResult(Intent intent, int requestCode, ActivityResultListener resultListener) {
        // The entry is stored before the launch, and onActivityResult removes it on the first
        // result. Launching again under the same code replaces a pending entry, and a null
        // listener means the result is dropped.
        launchedActivities.put(requestCode, new LaunchActivity(requestCode, resultListener));
        startActivityForResult(intent, requestCode);
    }

    /**
     * The camera screen; it hands back one captured file, or the whole selection when it opened
     * the gallery or file picker itself.
     */
    public void openCamera(boolean onlyVideo, boolean hasFileAttachment, ArrayList<LogMedia> selectedMedia) {
        // has_camera_switch is always true. The current selection goes along so the camera can
        // hand it back as selected_media.
        startActivityForResult(new Intent(mContext, CameraActivity.class)
                .putExtra("only_video", onlyVideo)
                .putExtra("has_file_attachment", hasFileAttachment)
                .putExtra("has_camera_switch", true)
                .putExtra("selected_media", selectedMedia), REQUEST_CAMERA);
    }

    public void takePictureIntent(boolean takePhoto, boolean isDocumentFile) {
        // Opens the camera with nothing preselected; isDocumentFile becomes has_file_attachment.
        openCamera(false, isDocumentFile, new ArrayList<>());
    }

    /**
     * The app's picker (FilePickerActivity) for up to galleryMaxCount photos and videos, the
     * selection's picked files checked; its result comes back under SELECTED_PHOTOS (233).
     */
    public void requestGallery(ArrayList<LogMedia> selectedMedia) {
        // Only paths that are content Uris are passed to the picker as checked; other entries are
        // left out of the checked set.
        ArrayList<Uri> selected = new ArrayList<>();
        for (LogMedia media : selectedMedia) {
            if (ScopedStorageUtilsKt.isContentUri(media.getPath())) {
                selected.add(Uri.parse(media.getPath()));
            }
        }
        FilePickerBuilder.create().setMaxCount(galleryMaxCount).setMultiSelect(true)
                .setImagesEnabled(true).setVideosEnabled(true).setSelectedPhotos(selected).pickMedia(this);
    }

    /**
     * Documents: the system's document picker with scoped storage, else the app's picker for the
     * extensions of mimeTypes; the result comes back as 234.
     */
    public void requestFileAttach(ArrayList<LogMedia> selectedMedia) {
        // With scoped storage the system picker is used, limited to mimeTypes and allowing several
        // files. galleryMaxCount applies only to the app's picker in the other branch.
        if (ScopedStorageUtilsKt.isScopedStorage()) {
            startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT).setType("*/*")
                    .putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true), REQUEST_FILE);
        } else {
            FilePickerBuilder.create().setMaxCount(galleryMaxCount).setMultiSelect(true)
                    .addFileType("DOC", new String[]{".pdf", ".mp3", ".m4a", ".wav"}, R.drawable.ic_file)
                    .pickDocuments(this);
        }
    }

    /**
     * One captured or picked file.
     */
    public void onSelectedImageResult(LogMedia selectedMedia) {
    }

    /**
     * Several picked files.
     */
    public void onSelectedMedia(ArrayList<LogMedia> selectedMedia) {
    }

    /**
     * The files a picker returned, as local media: the app's picker's SELECTED_PHOTOS or
     * SELECTED_DOCS, or the data Uris of the system's picker or the camera.
     */
    public static ArrayList<LogMedia> getDocumentFiles(Intent data, Application application) {
        // data must not be null; onActivityResult checks that before calling.
        ArrayList<LogMedia> mediaList = new ArrayList<>();
        ArrayList<Uri> uris = new ArrayList<>();
        ClipData clipData = data.getClipData();
        // The app's picker's extras come first, with photos winning when both are present.
        // ClipData or the single data Uri is read only when neither extra is there.
        if (data.hasExtra("SELECTED_PHOTOS") || data.hasExtra("SELECTED_DOCS")) {
            uris.addAll(data.getParcelableArrayListExtra(data.hasExtra("SELECTED_PHOTOS") ? "SELECTED_PHOTOS" : "SELECTED_DOCS"));
        } else if (clipData != null) {
            // ClipData carries a multi-file selection: three items give three Uris.
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        for (Uri uri : uris) {
            // Uris that getLogMedia cannot turn into media are skipped, so the list can be
            // shorter: three Uris with one unreadable give two files.
            LogMedia media = ScopedStorageUtilsKt.getLogMedia(uri, application.getContentResolver());
            if (media != null) {
                // a file Uri (the camera's) stands for its path, which the uploads open as a file
                if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
                    media.setPath(uri.getPath());
                }
                mediaList.add(media);
            }
        }
        return mediaList;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Registered launches are served first and stop here whatever the result code, so their
        // listeners also see cancels and null data.
        LaunchActivity launched = launchedActivities.remove(requestCode);
        if (launched != null) {
            if (launched.getResultListener() != null) {
                launched.getResultListener().onResult(new ActivityResult(resultCode, data));
            }
            return;
        }
        // Camera and picker results need RESULT_OK and data; a cancelled pick reaches neither
        // hook.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_CAMERA) {
            // When the user picked files from inside the camera, the whole returned list goes to
            // onSelectedMedia.
            if (data.hasExtra("selected_media")) {
                onSelectedMedia((ArrayList<LogMedia>) data.getSerializableExtra("selected_media"));
            } else {
                // A capture comes back as a Uri. Only the first converted file is reported, and
                // nothing when the conversion gave none.
                ArrayList<LogMedia> captured = getDocumentFiles(data, getApplication());
                if (!captured.isEmpty()) {
                    onSelectedImageResult(captured.get(0));
                }
            }
        } else if (requestCode == REQUEST_GALLERY || requestCode == REQUEST_FILE) {
            // Gallery and file results both arrive as a list, which may be empty.
            onSelectedMedia(getDocumentFiles(data, getApplication()));
        }
    }
}
