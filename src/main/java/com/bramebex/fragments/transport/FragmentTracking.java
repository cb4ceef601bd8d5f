/*
 * Runs a vehicle ride screen with a start/stop button, a map with a bus marker and a live speed
 * readout. A click on start passes through a chain of checks: the one-time explainer dialog,
 * location permission, network, GPS provider and notification permission. Only then does startRide
 * launch LocationService with the selected route and register onLocationUpdate for its fixes. Each
 * fix flows through updateLocation, which colors the status bar by speed, moves the marker and
 * camera, and ends the ride once more than three hours have passed. Ride state lives in static
 * EduApplication fields: hasPendingUpdate marks a running ride and cacheSizeMb holds its start
 * time in milliseconds, so the fragment can rebuild its UI from them.
 */
package com.bramebex.fragments.transport;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bramebex.R;
import com.bramebex.activities.BaseActivity;
import com.bramebex.activities.homescreen.HomeScreen;
import com.bramebex.common.EduApplication;
import com.bramebex.customViews.EduTextView;
import com.bramebex.fragments.transport.service.LocationService;
import com.bramebex.networkOperations.Connectivity;
import com.bramebex.preferences.UserInfo;
import com.bramebex.utils.AppCompactUtils;
import com.bramebex.utils.AppLog;
import com.bramebex.utils.AppToast;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class FragmentTracking extends Fragment implements View.OnClickListener {
    /**
     * Initial camera target at zoom 18, used until the first location fix arrives.
     */
    public static final LatLng DEFAULT_LOCATION = new LatLng(28.6201867, 77.339745);
    private Context context;
    private HomeScreen homeActivity;
    private EduTextView startStopButton;
    private EduTextView currentTimeText;
    private RelativeLayout rideStatusLayout;
    private TextView speedText;
    private LinearLayout currentTimeLayout;
    private TransportAttendanceView attendanceView;
    private GoogleMap googleMap;
    private Marker busMarker;
    /**
     * Overwritten with the current speed whenever a fix exceeds 50 km/h, so it holds the latest
     * over-limit reading rather than a running maximum.
     */
    int maxSpeed = 0;

    /**
     * Must be set before a ride starts, because startRide calls attendanceView.getRoute() without
     * a null check on the view.
     */
    void setAttendanceView(TransportAttendanceView attendanceView) {
        this.attendanceView = attendanceView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // context and homeActivity are cached before setGUI, because updateRideState inside setGUI
        // needs context to resolve colors.
        super.onViewCreated(view, savedInstanceState);
        context = getContext();
        homeActivity = (HomeScreen) getActivity();

        setGUI(view);

        initMap();
    }

    /**
     * Binds the views and then calls updateRideState, so a fragment recreated during a running
     * ride shows Stop and the current time. The start time label shows when the view was created.
     */
    private void setGUI(View view) {
        rideStatusLayout = view.findViewById(R.id.rideStatusLay);
        speedText = view.findViewById(R.id.speed);
        currentTimeLayout = view.findViewById(R.id.currentTimeLay);
        EduTextView startTime = view.findViewById(R.id.startTime);
        startTime.setText(getCurrentTimeString());
        currentTimeText = view.findViewById(R.id.currentTime);
        startStopButton = view.findViewById(R.id.startAndStop);
        startStopButton.setOnClickListener(this);
        updateRideState();
    }

    /**
     * The map loads asynchronously, so googleMap stays null until setupMap runs; updateLocation
     * checks for this.
     */
    private void initMap() {
        SupportMapFragment mapFragment = (SupportMapFragment)
                getChildFragmentManager().findFragmentById(R.id.map);
        if (mapFragment != null) {
            mapFragment.getMapAsync(this::setupMap);
        }
    }

    private void setupMap(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // Scroll and tilt gestures are off, so the user cannot pan away from the followed vehicle;
        // later camera moves reuse whatever zoom is current.
        googleMap.getUiSettings().setScrollGesturesEnabled(false);
        googleMap.getUiSettings().setTiltGesturesEnabled(false);
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(DEFAULT_LOCATION)
                .zoom(18)
                .build();
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    @Override
    public void onClick(View view) {
        if (EduApplication.hasPendingUpdate) {
            confirmStopDialog();
        } else if (UserInfo.getInstance(getContext()).shouldShowForegroundServiceDialog()) {
            showNotificationPermissionDialog();
        } else if (((BaseActivity) requireActivity()).checkLocationPermissions(this::onLocationPermissionResult)) {
            checkLocationAndStart();
        }
    }

    private void confirmStopDialog() {
        androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(context);
        alertDialog.setTitle(R.string.confirm_stop);
        alertDialog.setIcon(AppCompactUtils.getTintedDrawable(context, android.R.drawable.ic_dialog_alert, com.bramebex.R.color.orange));
        alertDialog.setMessage(R.string.do_you_want_stop_your_ride);
        // Only OK stops the ride; Cancel has no listener and leaves the ride running.
        alertDialog.setPositiveButton("OK", this::onStopConfirmed);
        alertDialog.setNegativeButton("Cancel", null);
        alertDialog.show();
    }

    private void onStopConfirmed(DialogInterface d, int i) {
        EduApplication.downloadRetryCount = 2;
        // The flag is cleared before updateRideState, so that method takes its stopped branch,
        // shows Start and resets cacheSizeMb to 0.
        EduApplication.hasPendingUpdate = false;
        updateRideState();
        homeActivity.stopLocationService();
    }

    private void showNotificationPermissionDialog() {
        Dialog dialog = new Dialog(context, R.style.AppFullScreenDialog);
        dialog.setContentView(R.layout.dialog_ask_notification);
        // The dialog cannot be cancelled by back press or outside touch, so the user must pick one
        // of the two buttons.
        dialog.setCancelable(false);
        TextView title = dialog.findViewById(R.id.tvTitle);
        TextView desc = dialog.findViewById(R.id.tvDescription);
        TextView yes = dialog.findViewById(R.id.tvYes);
        TextView no = dialog.findViewById(R.id.tvNo);
        title.setText(R.string.location_tracking_required);
        desc.setText(R.string.location_tracking_required_msg);
        yes.setText(R.string.grant_permission);
        no.setText(R.string.no_thanks);
        yes.setOnClickListener(v -> onGrantPermissionClicked(dialog, v));
        no.setOnClickListener(v -> onDismissDialogClicked(dialog, v));
        dialog.show();
        // The flag is cleared as soon as the dialog shows, so the next click skips it whichever
        // button was chosen.
        UserInfo.getInstance(requireContext()).setShowForegroundServiceDialog(false);
    }

    private void onLocationPermissionResult(boolean granted) {
        if (granted) checkLocationAndStart();
    }

    private void checkLocationAndStart() {
        // A device that is offline gets a toast, and the flow stops before GPS is checked.
        if (Connectivity.isConnected(context)) {
            ensureGpsEnabled();
        } else {
            AppToast.showToastStringResOnUiThread(context, R.string.internet);
        }
    }

    private void ensureGpsEnabled() {
        LocationManager lm = (LocationManager) requireActivity().getSystemService(Context.LOCATION_SERVICE);
        if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            checkNotificationAndStart();
        } else {
            // Request code 1 ties the settings screen to onActivityResult, which resumes the flow.
            startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1);
        }
    }

    private void checkNotificationAndStart() {
        // A true return means the notification permission is already granted; otherwise
        // onNotificationPermissionResult receives the answer.
        if (homeActivity.checkNotificationPermissions(this::onNotificationPermissionResult)) {
            startRide();
        }
    }

    private void onNotificationPermissionResult(boolean granted) {
        if (granted) {
            startRide();
        } else {
            homeActivity.showPermissionAlert("Notification permission is required.");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // GPS is checked again on return, because coming back from settings does not by itself
        // mean the provider was switched on.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            LocationManager lm = (LocationManager) requireActivity().getSystemService(Context.LOCATION_SERVICE);
            if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                checkNotificationAndStart();
            }
        }
    }

    protected void startRide() {
        // Three guards can end this method silently or with a toast: a ride already running, no
        // route assigned, or neither fine nor coarse location granted.
        if (EduApplication.hasPendingUpdate) {
            return;
        }

        if (attendanceView.getRoute() == null) {
            AppToast.showToastStringResOnUiThread(context, R.string.you_are_not_linked_with_any_route);
            return;
        }

        int isLocationPermissionGranted = ContextCompat.
                checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        if (isLocationPermissionGranted != PackageManager.PERMISSION_GRANTED) {
            // Fine location is checked first; coarse location is accepted as a fallback.
            isLocationPermissionGranted = ContextCompat.
                    checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
            if (isLocationPermissionGranted != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }

        homeActivity.mFirebaseAnalytics.logEvent("VehicleStarted", homeActivity.mAnalyticDataUtils.getAnalyticsBundle());

        // The flag is set before updateRideState, so the UI switches to Stop and cacheSizeMb
        // records this ride's start time.
        EduApplication.hasPendingUpdate = true;
        EduApplication.downloadRetryCount = 1;

        updateRideState();

        Intent serviceIntent = new Intent(homeActivity, LocationService.class);
        serviceIntent.putExtra("SELECTED_ROUTE", attendanceView.getRoute());
        // From Android O onward, a service meant to run in the foreground must be started with
        // startForegroundService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            homeActivity.startForegroundService(serviceIntent);
        } else {
            homeActivity.startService(serviceIntent);
        }

        // Fixes from the service are delivered to onLocationUpdate from here on.
        LocationService.setExternalListener(this::onLocationUpdate);
    }

    public void updateLocation(Location location) {
        if (location == null) return;

        // getSpeed is in m/s and 3.6 converts it to km/h, truncated by the int cast. For example,
        // 15 m/s becomes 54, which is above 50, so the bar turns orange and maxSpeed becomes 54.
        // 13.5 m/s becomes 48 and keeps the primary color.
        int speed = (int) (location.getSpeed() * 3.6);
        if (speed > 50) {
            maxSpeed = speed;
            rideStatusLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.orange));
        } else {
            rideStatusLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
        }
        speedText.setText("Vehicle is Running...\nSpeed: " + speed + " km/hr");

        if (googleMap != null) {
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            // The camera follows the fix at the current zoom, so the zoom level set by setupMap or
            // the user is kept.
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, googleMap.getCameraPosition().zoom));

            if (googleMap == null) return;

            // The marker is created on the first fix; later fixes only move it, so only one bus
            // marker exists.
            if (busMarker == null) {
                busMarker = googleMap.addMarker(new MarkerOptions()
                        .position(latLng)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.school_bus_icon)));

                // Smooth animation
                animateCameraTo(latLng, location.getBearing(), googleMap.getCameraPosition().zoom);
            } else {
                busMarker.setPosition(latLng);
                animateCameraTo(latLng, location.getBearing(), googleMap.getCameraPosition().zoom);
            }
        }

        checkRideExpired();
    }

    private void animateCameraTo(LatLng newPosition, float bearing, double zoom) {
        // The camera also takes the fix's bearing, so the map turns to the direction of travel
        // over a 500 ms animation.
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(newPosition)
                .bearing(bearing)
                .zoom(Float.parseFloat(String.valueOf(zoom)))
                .build();
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 500, null);
    }


    private void checkRideExpired() {
        // Elapsed hours since the ride started (3.6E06 ms per hour)
        if (Math.abs(EduApplication.cacheSizeMb - System.currentTimeMillis()) / 3.6E06 % 24.0 > 3.0) {
            EduApplication.hasPendingUpdate = false;
            updateRideState();
            homeActivity.stopLocationService();
        }
    }

    private void updateRideState() {
        // The button is disabled during the update and re-enabled after 1000 ms, which blocks
        // rapid double taps from toggling the ride twice.
        startStopButton.setClickable(false);

        if (EduApplication.hasPendingUpdate) {
            currentTimeLayout.setVisibility(View.VISIBLE);
            currentTimeText.setText(getCurrentTimeString());
            startStopButton.setText(R.string.stop);

            // The start time is recorded only when none is set, so rebuilding the UI mid-ride
            // keeps the original start for checkRideExpired.
            if (EduApplication.cacheSizeMb == 0) {
                EduApplication.cacheSizeMb = System.currentTimeMillis();
            }
        } else {
            // No ride runs: the next ride records its own start time.
            EduApplication.cacheSizeMb = 0;
            rideStatusLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
            speedText.setText("");
            currentTimeLayout.setVisibility(View.GONE);
            startStopButton.setText(R.string.start);
        }

        startStopButton.postDelayed(this::enableStartStopButton, 1000);
    }

    private String getCurrentTimeString() {
        // Formats the time on a 12-hour clock with seconds and an AM/PM marker; the English locale
        // keeps the marker text fixed.
        return new SimpleDateFormat("hh:mm:ss a", Locale.ENGLISH)
                .format(System.currentTimeMillis());
    }

    private void enableStartStopButton() {
        startStopButton.setClickable(true);
    }

    private static void onDismissDialogClicked(Dialog dialog, View v) {
        // Disabling the button first stops a second tap from acting while the dialog closes.
        v.setClickable(false);
        dialog.cancel();
    }

    private void onGrantPermissionClicked(Dialog dialog, View v) {
        v.setClickable(false);
        dialog.cancel();
        // Follows the same path as onClick's location branch: if permission is already held, the
        // flow continues now; otherwise it continues in the callback once the user grants it.
        if (((BaseActivity) requireActivity()).checkLocationPermissions(granted -> {
            if (granted) checkLocationAndStart();
        })) {
            checkLocationAndStart();
        }
    }

    private void onLocationUpdate(Location location) {
        // Fixes that arrive while the host activity is finishing or destroyed are dropped, since
        // updateLocation uses its views and context.
        if (homeActivity.isDestroyed() || homeActivity.isFinishing()) return;
        AppLog.log(location.getLatitude() + ", " + location.getLongitude());
        updateLocation(location);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_tracking, container, false);
    }
}
