/*
 * Runs a foreground Android service that tracks a vehicle with the fused location provider and
 * uploads its positions in batches. onCreate sets up the notification channel and the ongoing
 * notification, then requests location updates, while onStartCommand supplies the Route read from
 * the intent. Each fix is forwarded to an optional static listener, queued with a timestamp and
 * published as a topic notification. About once a minute the queue goes to sendLocations, which
 * posts every location the server has not yet confirmed. Fixes that arrive before a Route is set
 * throw inside the listener and are caught there.
 */
package com.bramebex.fragments.transport.service;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.bramebex.R;
import com.bramebex.activities.homescreen.HomeScreen;
import com.bramebex.common.EduApplication;
import com.bramebex.models.BusLocation;
import com.bramebex.models.Route;
import com.bramebex.networkOperations.ApiRequest;
import com.bramebex.networkOperations.NetWorkCall;
import com.bramebex.networkOperations.NetworkRequest;
import com.bramebex.notification.AppMessagingService;
import com.bramebex.preferences.UserInfo;
import com.bramebex.utils.AppLog;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import okhttp3.FormBody;

import org.json.JSONObject;

public class LocationService extends Service {
    private String channelId;
    private final long updateIntervalMillis = 60 * 1000;
    /**
     * Timestamp for each fix, day-month-year with 24-hour time, sent as the created field.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);
    /**
     * Fixes gathered since the last batch was handed to sendLocations.
     */
    private final ArrayList<BusLocation> pendingLocations = new ArrayList<>();
    /**
     * Every location handed to sendLocations and not yet acknowledged, so each post resends the
     * whole list until a success reply clears it.
     */
    private final ArrayList<BusLocation> uploadedLocations = new ArrayList<>();
    private FusedLocationProviderClient locationClient;
    private Route route;
    /**
     * Static, so it can be set before the service starts and is shared by every instance.
     */
    private static LocationListener externalListener;
    /**
     * Starts one interval in the past so the very first fix triggers an upload.
     */
    private long lastUploadTime = System.currentTimeMillis() - (60 * 1000);

    /**
     * All exceptions are caught so that one failing fix does not break later callbacks.
     */
    LocationListener locationListener = location -> {
        try {
            AppLog.log(location.toString());
            if (externalListener != null) {
                externalListener.onLocationChanged(location);
            }
            pendingLocations.add(new BusLocation(dateFormat.format(System.currentTimeMillis()), location));

            // Math.abs means a backward clock jump of a minute or more also triggers a send.
            if (Math.abs(System.currentTimeMillis() - lastUploadTime) >= updateIntervalMillis) {
                // A copy is passed because pendingLocations is cleared on the next line.
                sendLocations(new ArrayList<>(pendingLocations));
                pendingLocations.clear();
                lastUploadTime = System.currentTimeMillis();
            }
            // getSpeed is in m/s, and multiplying by 3.6 gives km/h, truncated: 12.5 m/s becomes
            // 45.
            int speed = (int) (location.getSpeed() * 3.6);
            // Topic is the school code, "_TRANSPORT_" and the vehicle id, uppercased. With a null
            // route this throws, after the fix was already queued.
            String topicToUpload = (UserInfo.getInstance(this.getApplicationContext()).getSchoolCode() + "_TRANSPORT_" + route.vechicle_id).toUpperCase();
            ApiRequest.sendTopicNotification(topicToUpload, location, speed);
        } catch (Exception e) {
            e.printStackTrace();
        }
    };

    /**
     * Tapping the notification opens HomeScreen.
     */
    private Notification createForegroundNotification() {
        Intent intent = new Intent(this, HomeScreen.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_MUTABLE);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setContentTitle(getString(R.string.live_location_tracking))
                .setContentText(getString(R.string.live_tracking_active))
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .setSmallIcon(R.mipmap.ic_launcher);

        AppMessagingService.applyNotificationStyle(notificationBuilder);

        return notificationBuilder.build();
    }

    /**
     * channelId is set on every API level because the notification builder needs it, but the
     * channel is only created on Android O and later, where channels exist.
     */
    private void createNotificationChannel2() {
        channelId = getString(R.string.channel_id_location_service);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ChannelHelper.prepare();
            NotificationChannel channel = NotificationChannelFactory.create(channelId, "Location Foreground Service", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setLightColor(ContextCompat.getColor(EduApplication.getContext(), R.color.colorPrimary));

            // getting builtin notification application service
            NotificationManager service = getSystemService(NotificationManager.class);
            service.createNotificationChannel(channel);
        }
    }

    /**
     * Asks for a fix every 5 s, only after at least 5 m of movement. Without either location
     * permission it returns silently, leaving the service in the foreground with no updates.
     */
    private void startLocationUpdates() {
        // Request location updates
        LocationRequest locationRequest = new LocationRequest.Builder(LocationRequest.PRIORITY_HIGH_ACCURACY, 5000)
                .setMinUpdateIntervalMillis(5000)
                .setWaitForAccurateLocation(true)
                .setMinUpdateDistanceMeters(5)
                .build();

        // checking location permission is provided or not
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // used for location updates on our friend locationListener
        locationClient.requestLocationUpdates(locationRequest, locationListener, Looper.getMainLooper());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void sendLocations(ArrayList<BusLocation> pendingLocations) {
        // Returns before anything is queued or posted when the batch is empty.
        if (pendingLocations.size() < 1) return;
        // Added before the form is built, so if the build or the post fails these locations stay
        // queued and go out with the next batch.
        uploadedLocations.addAll(pendingLocations);
        UserInfo userInfo = UserInfo.getInstance(this);
        FormBody.Builder formBuilder = new FormBody.Builder();
        try {
            formBuilder.add("vechicle_id", route.vechicle_id + "");
            formBuilder.add("route_id", route.route_id + "");
            // A value of 1 or 2 is sent once as is_start and then reset to 0, so only one batch
            // carries it.
            if (EduApplication.downloadRetryCount == 1 || EduApplication.downloadRetryCount == 2) {
                formBuilder.add("is_start", EduApplication.downloadRetryCount + "");
                EduApplication.downloadRetryCount = 0;
            }
            // Indices run over all of uploadedLocations. For example, two unacknowledged fixes
            // plus three new ones give track[0] through track[4].
            int i = 0;
            for (BusLocation busLocation : uploadedLocations) {
                formBuilder.add("track[" + i + "][latitude]", busLocation.getLocation().getLatitude() + "");
                formBuilder.add("track[" + i + "][logitude]", busLocation.getLocation().getLongitude() + "");

                int speed = (int) (busLocation.getLocation().getSpeed() * 3.6);
                // Speed goes out as a whole km/h value with ".0" appended, for example "45.0".
                formBuilder.add("track[" + i + "][speed]", speed + ".0");
                formBuilder.add("track[" + i + "][created]", busLocation.getCreated());
                formBuilder.add("track[" + i + "][gps_bearing]", busLocation.getLocation().getBearing() + "");
                i++;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Skips the post, but the locations stay in uploadedLocations for the next attempt.
            return;
        }
        NetworkRequest.addCommonParams(this, formBuilder, UserInfo.getInstance(this));
        FormBody formBody = formBuilder.build();
        new NetworkRequest(new NetWorkCall() {
            @Override
            public void onSuccess(Object response) {
                try {
                    // Only a JSON reply with success set to true clears the backlog. A missing key
                    // or non-JSON text throws, is caught, and keeps the list.
                    JSONObject jsonObject = new JSONObject((String) response);
                    boolean success = jsonObject.getBoolean("success");
                    if (success) uploadedLocations.clear();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError() {

            }

            @Override
            public void onComplete() {

            }
        }, true).execute("Locations/saveLocationV2", userInfo.getSchoolCode(), formBody, false, NetworkRequest.ServerUrl.APP1);
    }

    /**
     * Passing null stops forwarding fixes.
     */
    public static void setExternalListener(LocationListener externalListener) {
        LocationService.externalListener = externalListener;
    }

    /**
     * The channel must exist before the notification is built because the builder uses channelId,
     * and locationClient must be assigned before startLocationUpdates uses it.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Create a notification channel (required for Android 8.0+)
        createNotificationChannel2();
        // Build the notification
        Notification notification = createForegroundNotification();

        // Start the foreground service with the notification
        startForeground(5407, notification);

        // Initialize the fused location provider client
        locationClient = LocationServices.getFusedLocationProviderClient(this);

        // Start location updates
        startLocationUpdates();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Updates are stopped first so no new fix lands in pendingLocations during the final
        // flush.
        locationClient.removeLocationUpdates(locationListener);
        sendLocations(new ArrayList<>(pendingLocations));
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Replaces the route on every start command. A sticky restart delivers a null intent,
            // so this throws, is caught, and route stays unset.
            route = (Route) intent.getSerializableExtra("SELECTED_ROUTE");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return START_STICKY; // Specify how the service should restart if killed by the system
    }
}
