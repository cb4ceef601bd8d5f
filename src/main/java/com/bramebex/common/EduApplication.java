/*
 * Process-wide application object that other code reaches through static getters for the context,
 * the instance and a shared thread pool. It also holds global flags and paths in static fields.
 * onCreate sets up remote config, user keys, the light theme, Paper storage and the storage path.
 * It also clears the sent-files temp folder and registers for process lifecycle events and
 * connectivity changes. Beyond startup it builds the school's web service address and downloads
 * files through DownloadManager. A lazily registered receiver opens each finished download in a
 * viewer app.
 */
package com.bramebex.common;

import android.app.ActivityManager;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.FileProvider;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferNetworkLossHandler;
import com.bramebex.R;
import com.bramebex.constants.StorageLoaction;
import com.bramebex.preferences.UserInfo;
import com.bramebex.utils.AppToast;
import com.bramebex.utils.FileUtils;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import io.paperdb.Paper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EduApplication extends MultiDexApplication implements LifecycleObserver {

    /**
     * One fixed pool sized to the device's processor count is created when the class loads and is
     * shared by every caller of getExecutor.
     */
    private static final ExecutorService executorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
    public static boolean hasPendingUpdate, isAppInForeground;
    public static String storagePath = "";
    /**
     * Starts 15 minutes (900,000 ms) in the past, so anything that measures elapsed time from it
     * sees at least 15 minutes on first use.
     */
    public static long lastRefreshTime = System.currentTimeMillis() - (15 * 60 * 1000);
    /**
     * Assigned in onCreate; until then getContext and getInstance return null.
     */
    private static EduApplication instance;
    public MutableLiveData stateLiveData = new MutableLiveData();
    public ArrayList pendingItems = new ArrayList();
    public static int downloadRetryCount = 0;
    public static double cacheSizeMb;
    private MutableLiveData liveData;
    private BroadcastReceiver downloadReceiver = null;

    public EduApplication() {
    }

    public static String getBaseUrl() {
        String schoolCode = UserInfo.getInstance(getContext()).getSchoolCode();
        return getServerUrl(schoolCode, "https://" + schoolCode + ".schoolportal.example/webservices/");
    }

    /**
     * The school's web service: the given address, or {server}{schoolCode}/webservices/ when the
     * "bramebex.server" setting names another server.
     */
    public static String getServerUrl(String schoolCode, String defaultUrl) {
        // The property is read from the JVM system properties with an empty default. For example,
        // server "S/" and code "abc" give "S/abc/webservices/".
        String server = System.getProperty("bramebex.server", "");
        return server.isEmpty() ? defaultUrl : server + schoolCode + "/webservices/";
    }

    public static Context getContext() {
        return instance;
    }

    public static ExecutorService getExecutor() {
        return executorService;
    }

    public static EduApplication getInstance() {
        return instance;
    }

    private void initRemoteConfig() {
        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Fetched values may be served from cache for up to an hour (3600 seconds) before the next
        // network fetch.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        // These calls are asynchronous and not awaited, so reads made before activation see the
        // XML defaults.
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        mFirebaseRemoteConfig.fetchAndActivate();
    }

    /**
     * Answers true only when a running process has this app's package name and foreground
     * importance.
     */
    public static boolean isAppForeground(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runnProcesses = am.getRunningAppProcesses();
            for (int i = 0; i < runnProcesses.size(); i++) {
                if (runnProcesses.get(i).importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && runnProcesses.get(i).processName.equals(context.getPackageName())) {
                    return true;
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    public void cancelNotifications() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing MultiDex here, before onCreate, lets classes from secondary dex files load
        // during startup.
        MultiDex.install(this);
    }

    public void downloadFile(String url) {
        try {
            // Registers the completion receiver at most once, before the first download is queued.
            registerDownloadReceiver();
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // The file is saved under the public Downloads folder with the name FileUtils derives
            // from the URL, and the system notification stays visible after completion.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, FileUtils.getFileName(url));
            DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            manager.enqueue(request);

            AppToast.showToastStringResOnUiThread(this, R.string.download_started);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void registerDownloadReceiver() {
        // Keeps a single receiver for the life of the application object, so repeated downloads do
        // not register duplicates.
        if (downloadReceiver != null) {
            return;
        }
        // Opens a finished download in a viewer app
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                    // If the extra is missing the id falls back to 0, which is unlikely to match
                    // any download, so the cursor is empty and nothing opens.
                    long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloadId);
                    DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                    Cursor c = manager.query(query);
                    // The query filters by one id, so only the first row is read.
                    if (c.moveToFirst()) {
                        int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        if (DownloadManager.STATUS_SUCCESSFUL == status) {
                            try {
                                String uriString = c.getString(c.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));
                                Uri uri;
                                if (Build.VERSION.SDK_INT >= 24) {
                                    uri = FileProvider.getUriForFile(EduApplication.this, "com.bramebex.eduapp", new File(Uri.parse(uriString).getPath()));
                                } else {
                                    uri = Uri.parse(uriString);
                                }

                                Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
                                // NEW_TASK is required because the activity is started from the
                                // application context, not from an activity.
                                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // Grants the viewer read access to the content URI for this
                                // launch.
                                intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                // setDataAndType replaces the data given in the constructor, so
                                // the FileProvider URI is the one actually sent on API 24 and
                                // above.
                                intent1.setDataAndType(uri, FileUtils.getMimeType(uriString));
                                startActivity(intent1);
                            } catch (Exception e) {
                                // Failures such as no app handling the MIME type are only logged.
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(downloadReceiver, filter);
    }

    public MutableLiveData getLiveData() {
        return liveData;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else so that getContext works for the calls below and for any static
        // helper they use.
        instance = this;
        initRemoteConfig();
        UserInfo userInfo = UserInfo.getInstance(this);
        userInfo.ensureRandomKeys();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);// forcing theme to be light
        // Paper must be initialised before any Paper storage is read or written elsewhere.
        Paper.init(this);
        final String appPrefix = getString(R.string.app_name);

        try {
            // If getExternalFilesDir returns null the exception is swallowed and storagePath stays
            // "". Below API 29 the root of external storage is used instead of the app-specific
            // folder.
            storagePath = getExternalFilesDir(null).getAbsolutePath() + "/" + appPrefix + "/";
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                storagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + appPrefix + "/";
            }

        } catch (Exception ignored) {
        }

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // Created here, so getLiveData returns null before onCreate runs.
        liveData = new MutableLiveData();

        // Leftover temporary files from earlier sends are removed at every process start.
        FileUtils.deleteFilesInDirectory(new File(StorageLoaction.sentTempDirectory));

        //For App Lifecycle
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        // Lets the S3 transfer utility react when connectivity changes.
        registerReceiver(TransferNetworkLossHandler.getInstance(getApplicationContext()), new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION));

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onMoveToBackground() {
        isAppInForeground = false;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onMoveToForeground() {
        isAppInForeground = true;
    }
}
