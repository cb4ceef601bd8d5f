/*
 * Shows a selected vehicle's position on a Google map and moves a bus marker as new positions
 * arrive. Positions come by two paths: VehiclePresenter fetches one from the route's URL once the
 * map is ready and again after each return from a pause, and a broadcast receiver queues newer
 * pushed positions that busRunnable hands to setLocation every two seconds. setLocation places the
 * marker on the first position and otherwise calls animateVehicle, which slides marker and camera
 * toward the target over three seconds. The receiver and the queue loop run only between onResume
 * and onPause.
 */
package com.bramebex.activities.locate_vehicle;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.bramebex.R;
import com.bramebex.activities.BaseActivity;
import com.bramebex.activities.locate_vehicle.utils.MarkerAnimation;
import com.bramebex.models.VehicleResult;
import com.bramebex.networkOperations.Connectivity;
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
import java.util.concurrent.CopyOnWriteArrayList;

@Keep
public class ActivityVehicleTracking extends BaseActivity implements LocateVehicleView {

    /**
     * Action the receiver listens for; it is registered with RECEIVER_NOT_EXPORTED, so broadcasts
     * from other apps are not delivered.
     */
    public static final String ACTION_TRANSPORT_TRACKING = "action_transport_tracking";
    /**
     * Runs the frames posted by animateVehicle; markerRunnable holds the current animation so a
     * new one can cancel it.
     */
    final Handler markerHandler = new Handler(Looper.getMainLooper());
    Runnable markerRunnable;
    private GoogleMap mMap;
    private VehiclePresenter mVehiclePresenter;
    private Marker mMarker;
    private Toolbar toolbar;
    private VehicleResult vehicleResult;
    /**
     * Runs busRunnable; its pending posts are removed in onPause.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * First-in-first-out queue of pushed positions: the receiver appends and busRunnable takes one
     * from the head per tick, so a burst of broadcasts is replayed at two-second spacing.
     */
    private final CopyOnWriteArrayList<LatLng> busLocations = new CopyOnWriteArrayList<>();

    // Shows queued bus locations one at a time
    Runnable busRunnable = new Runnable() {
        @Override
        public void run() {
            // Returning here skips the repost below, which ends the loop once the activity is
            // going away.
            if (isFinishing() || isDestroyed()) {
                return;
            }
            try {
                // An empty queue is no error; the tick only reposts itself. The head is shown
                // before it is removed, so positions play in arrival order.
                if (busLocations.size() > 0) {
                    LatLng latLng = busLocations.get(0);
                    setLocation(latLng, 0.0);
                    busLocations.remove(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reposts every 2000 ms, even after an exception, until onPause removes it or the
            // activity finishes.
            handler.postDelayed(this, 2000);
        }
    };

    /**
     * Starts 30 minutes (30 × 60 × 1000 = 1,800,000 ms) before construction, so a pushed position
     * whose time value is older is dropped; each accepted broadcast raises it.
     */
    private long lastUpdated = System.currentTimeMillis() - (30 * 60 * 1000);
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null) {
                if (intent.getAction().equals(ACTION_TRANSPORT_TRACKING)) {
                    // The time extra is parsed from a decimal string and must be strictly newer
                    // than lastUpdated, so duplicate and out-of-order broadcasts are ignored:
                    // after accepting 1000, a later broadcast with 1000 or 900 is skipped.
                    long lastUpdateTime = Long.parseLong(intent.getStringExtra("time"));
                    if (lastUpdated < lastUpdateTime) {
                        lastUpdated = lastUpdateTime;
                        busLocations.add(new LatLng(Double.parseDouble(intent.getStringExtra("latitude")),
                                Double.parseDouble(intent.getStringExtra("longitude"))));
                        // The subtitle shows the device's clock at receipt, as day-month-year
                        // hours:minutes, not the broadcast's time value.
                        setSubTitle("Last update: " + new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.ENGLISH).format(System.currentTimeMillis()));
                    }
                }
            }
        }
    };


    /**
     * @param target latlng for the new destination
     */
    private void animateVehicle(final LatLng target) {
        final LatLng newLocation = target;
        final long start = SystemClock.uptimeMillis();
        final Interpolator interpolator = new LinearInterpolator();
        // Starting from the marker's current position means a new target arriving mid-slide (queue
        // ticks every 2 s, an animation lasts 3 s) continues from the partial position instead of
        // jumping.
        final LatLng startPosition = mMarker.getPosition();

        // Removes the pending frame of any earlier animation, so that animation stops where it is.
        markerHandler.removeCallbacks(markerRunnable);
        markerRunnable = new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                // Linear progress over 3000 ms: at 1500 ms elapsed t is 0.5 and the marker sits at
                // the midpoint between start and target.
                float t = interpolator.getInterpolation(elapsed / 3000F);

                double lng = t * newLocation.longitude + (1 - t) * startPosition.longitude;
                double lat = t * newLocation.latitude + (1 - t) * startPosition.latitude;
                LatLng newPos = new LatLng(lat, lng);
                mMarker.setPosition(newPos);
                // The camera jumps to the marker on every frame, keeping it centred.
                mMap.moveCamera(CameraUpdateFactory.newLatLng(mMarker.getPosition()));

                // Frames repeat about every 16 ms, roughly 60 per second, while t is below 1.
                if (t < 1.0) {
                    markerHandler.postDelayed(this, 16);
                }
            }
        };
        markerHandler.post(markerRunnable);
    }

    private void loadGoogleMap() {

        SupportMapFragment mapFragment =
                (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // Without a map fragment no map loads, mMap stays null and setLocation keeps returning
        // early.
        if (mapFragment != null) {
            // The first location fetch waits for this callback, so the map exists when the first
            // result reaches setLocation.
            mapFragment.getMapAsync(googleMap -> {
                mMap = googleMap;
                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                // Fixed starting centre at zoom 18, shown until the first position arrives; it is
                // also where the first marker's bearing is measured from.
                LatLng latLng = new LatLng(28.612894, 77.229446);
                moveCamera(latLng, mMap.getCameraPosition().bearing, 18);
                fetchLocation();
            });
        }
    }

    /**
     * Jumps without animation to the given centre, zoom and bearing in degrees.
     */
    private void moveCamera(LatLng latLng, float bearing, float zoom) {
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(latLng) // Sets the center of the map
                .zoom(zoom) // Sets the zoom
                .bearing(bearing) // Sets the orientation of the camera
                .build(); // Creates a CameraPosition from the builder
        mMap.moveCamera(CameraUpdateFactory
                .newCameraPosition(cameraPosition));
    }

    @Override
    public void fetchLocation() {
        // Without a connection only a toast is shown; no retry is scheduled here.
        if (Connectivity.isConnected(this)) {
            mVehiclePresenter.loadLocation(vehicleResult.url);
        } else {
            AppToast.showToastStringResOnUiThread(this, R.string.internet);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locate_vehicle);
        // Keeps the screen on while tracking; the flag is cleared in onDestroy.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The route arrives as a Serializable extra; its url is the endpoint fetchLocation
        // queries.
        vehicleResult = (VehicleResult) getIntent().getSerializableExtra("SELECTED_ROUTE");
        mVehiclePresenter = new VehiclePresenter(this);

        setGUI();
        loadGoogleMap();

        mFirebaseAnalytics.logEvent("LiveVehicleScreen", mAnalyticDataUtils.getAnalyticsBundle());
    }


    @Override
    protected void onDestroy() {
        // After detaching, presenter callbacks that arrive late return without touching the views.
        mVehiclePresenter.detachView();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks a pending reload so the next onResume fetches the location again.
        mVehiclePresenter.pause();
        handler.removeCallbacks(busRunnable);
        // Must stay paired with the registration in onResume, since unregistering a receiver that
        // is not registered throws IllegalArgumentException.
        unregisterReceiver(broadcastReceiver);
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onResume() {
        super.onResume();
        mVehiclePresenter.resume();
        this.registerReceiver(broadcastReceiver,
                new IntentFilter(ACTION_TRANSPORT_TRACKING), Context.RECEIVER_NOT_EXPORTED);
        // The first queue tick comes 5 s after resume, later ticks every 2 s.
        handler.postDelayed(busRunnable, 5000);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void setGUI() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setElevation(sizes.scaleWidth(20));
        toolbar.setTitle(R.string.vehicle_location);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar's back arrow behaves like the system back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void setLocation(LatLng LATLNG, double angle) {
        // Positions that arrive before the map is ready are dropped, not kept.
        if (mMap == null) {
            return;
        }

        // On the first position the marker is created and the camera snaps to it, turned by the
        // bearing from the current camera centre; later positions animate.
        if (mMarker == null) {
            double bearing = MarkerAnimation.bearingBetweenLocations(mMap.getCameraPosition().target, LATLNG);
            mMarker = mMap.addMarker(new MarkerOptions().position(LATLNG)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.school_bus_icon)));
            // Converts the double bearing to the float the camera builder takes.
            moveCamera(LATLNG, Float.parseFloat(String.valueOf(bearing)), 18);
        } else {
            animateVehicle(LATLNG);
        }


    }

    public void setMapMinZoom() {
        // Stops zooming out below level 12.5; does nothing before the map is ready.
        if (mMap != null)
            mMap.setMinZoomPreference(12.5f);
    }

    @Override
    public void setSubTitle(String str) {
        // toolbar is assigned in setGUI during onCreate, so this must not run earlier.
        toolbar.setSubtitle(str);
    }

    @Override
    public ActivityVehicleTracking getActivity() {
        return ActivityVehicleTracking.this;
    }
}
