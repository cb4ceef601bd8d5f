/*
 * Runs a punch-in/punch-out attendance screen that only reveals its submit button once the device
 * is inside the school's attendance area. In onCreate it asks the presenter for today's punch
 * times and the school location, which come back through showPunchTimes and showSchoolLocation.
 * showSchoolLocation starts GPS updates, and each fix is checked against the accuracy and distance
 * thresholds. If the presenter requires a photo, a punch goes through the camera app and then
 * PostingService; the upload result comes back through the UploadingResult broadcast before
 * submitAttendance runs. The fields areaMatched, location, status and photoFile are shared across
 * these callbacks and kept across recreation.
 */
package com.bramebex.activities.taking_attendace;

import android.Manifest;
import android.animation.Animator;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationRequest;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bramebex.R;
import com.bramebex.activities.BaseActivity;
import com.bramebex.common.EduApplication;
import com.bramebex.constants.StorageLoaction;
import com.bramebex.customViews.EduTextView;
import com.bramebex.font.CustomTypeFace;
import com.bramebex.imageresizer.ImageResizer;
import com.bramebex.networkOperations.PostingService;
import com.bramebex.utils.AppCompactUtils;
import com.bramebex.utils.AppLog;
import com.bramebex.utils.AppToast;
import com.bramebex.utils.ChartsCommonUtils;
import com.bramebex.utils.ImageUtils;
import com.bramebex.utils.SimpleAnimatorListener;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.Executors;

/**
 * Acts as the MVP view for MyAttendancePresenter, which calls back into the show/on methods below.
 */
public class MyAttendance extends BaseActivity implements MyAttendanceView {
    //views
    ProgressDialog progressDialog;
    private CardView graphCard;
    private LinearLayout loadingLayout;
    private FrameLayout bottomLayout;
    private ProgressBar locationProgress;
    private EduTextView locationStatusText;
    private EduTextView dateText;
    private EduTextView punchInText;
    private EduTextView submitButton;
    private ImageView userPhotoView;
    private EduTextView punchOutText;
    private PieChart pieChart;

    //presenters
    private MyAttendancePresenter presenter;

    //variables
    private File photoFile;
    /**
     * Set once a fix (or onLocationIgnored) satisfies the area check; while true, onCreate skips
     * the location lookup and late fixes are ignored.
     */
    private boolean areaMatched=false;
    /**
     * Maximum reported fix accuracy in meters; replaced only by positive values from
     * showAccuracyAndDistance.
     */
    private int accuracy = 25;
    /**
     * Maximum distance in meters between a fix and the school location for the fix to count as
     * inside the area.
     */
    private int distance = 30;
    /**
     * After 60 000 ms without a match, location updates stop and the outside-area message is
     * shown.
     */
    private int locationTimeoutMs = 60 * 1000;
    LocationManager locationManager;
    /**
     * School reference location from the presenter; fetchLocation measures each fix against it.
     */
    private Location location;
    private boolean attendanceMarked;
    /**
     * Sent with submitAttendance; onSubmitClicked sets it from the button text before each
     * attempt.
     */
    private int status = 1;//1==In,2=Out
    private UploadingResult uploadReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_attendance);
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        presenter = new MyAttendancePresenter(this);
        // Each key read here must match a key written in onSaveInstanceState; a missing int key
        // gives 0, not the field default.
        if (savedInstanceState != null) {
            areaMatched = savedInstanceState.getBoolean("area_matched");
            location = savedInstanceState.getParcelable("location");
            accuracy = savedInstanceState.getInt("accuracy");
            distance = savedInstanceState.getInt("distance");
            status = savedInstanceState.getInt("status");
            if (savedInstanceState.getString("photo_file") != null)
                photoFile = new File(savedInstanceState.getString("photo_file"));
        }
        uploadReceiver = new UploadingResult();
        // Registered before any upload can start so PostingService results are not missed; the
        // receiver is not exported, so only this app's broadcasts reach it.
        this.registerReceiver(uploadReceiver, new IntentFilter(UploadingResult.UPLOAD_ACTION), Context.RECEIVER_NOT_EXPORTED);
        setGUI();
        loadUserPhoto();
        showCurrentDate();
        // Loads today's punch times and the yearly report, independent of the location check.
        presenter.getMyAttedance();
        // After a restore with a matched area, the button stays as it is and no new location
        // lookup starts.
        if (!areaMatched) {
            hideSubmitButton();
            presenter.getLocation();
        }
    }

    @Override
    protected void onDestroy() {
        presenter.onDestory();
        // Pairs with the registration in onCreate.
        unregisterReceiver(uploadReceiver);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("accuracy", accuracy);
        outState.putInt("distance", distance);
        outState.putInt("status", status);
        outState.putBoolean("area_matched", areaMatched);
        outState.putParcelable("location", location);
        // photoFile must survive recreation while the camera app is in front, because
        // onActivityResult reads it to find the captured image.
        if (photoFile != null)
            outState.putString("photo_file", photoFile.getAbsolutePath());
    }

    public void hideSubmitButton() {
        submitButton.setClickable(false);
        submitButton.setVisibility(View.INVISIBLE);
    }

    public void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.my_attendance);
        toolbar.setElevation(sizes.scaleWidth(20));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);// show back button
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public void loadUserPhoto() {
        // userInfo is assumed to be set by BaseActivity before onCreate reaches this call.
        ImageUtils.loadProfileImage(userPhotoView, userInfo.getAvatar());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2222 is the camera request code from openCamera3; 1111 is the location settings screen
        // opened by showGpsDisabledDialog.
        if (requestCode == 2222 && resultCode == RESULT_OK) {
            // The captured file is scaled to fit 400×400 and then rotated by its orientation data
            // before the timestamp is drawn.
            Bitmap bitmap = ImageResizer.resizeFile(photoFile, 400, 400);
            bitmap = ImageUtils.correctOrientation(photoFile.getAbsolutePath(), bitmap);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            // The semi-transparent white box behind the red text keeps the timestamp readable over
            // the photo.
            paint.setColor(Color.parseColor("#55FFFFFF"));
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(25);
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(System.currentTimeMillis());
            float width = paint.measureText(time);
            // The box runs from x = 10 to the text width plus 20, and from y = 460 to 490; the
            // text starts at x = 15 with its baseline at y = 485.
            canvas.drawRect(10, 460, width + 20, 490, paint);
            paint.setColor(Color.RED);
            canvas.drawText(time, 15, 485, paint);
            /**
             * Save Image file
             */
            File saveFilepath = new File(StorageLoaction.captureImagesDirectory);
            saveFilepath.mkdirs();
            // Spaces in the user's name become underscores, and the current millis keep file names
            // unique.
            File imgOutPutDir = new File(saveFilepath, userInfo.getName().replace(" ","_") + "_" + System.currentTimeMillis() + ".jpg");
            // If the JPEG (quality 85) cannot be written, the method returns while the raw capture
            // still exists and no upload starts.
            if (!ImageResizer.writeImage(bitmap, imgOutPutDir, 85)) {
                return;
            }
//          Remove the Original File from Storage
            if (photoFile != null && photoFile.exists())
                photoFile.delete();
            photoFile = null;
            Intent intent = new Intent(mContext, PostingService.class).putExtra("path", imgOutPutDir.getAbsolutePath());
            // PostingService uploads the stamped image and reports progress and result through the
            // UploadingResult broadcast.
            startService(intent);
        } else if (requestCode == 1111) {
            // Coming back from the settings screen, requestLocation checks again whether GPS is on
            // now.
            requestLocation();
        }
    }

    private void attemptPunch() {
        // With a photo required (isImageReq 1), submission waits for the camera and upload;
        // otherwise it is sent at once with an empty image URL.
        if (presenter.isImageReq == 1) {
            // If permission is not yet held, onCameraPermissionResult opens the camera once it is
            // granted.
            if (checkCameraPermissions(this::onCameraPermissionResult)) {
                openCamera3();
            }

        } else {
            presenter.submitAttendance("", status);
        }
    }

    public void openCamera3() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Does nothing when no app can take the capture intent.
        if (intent.resolveActivity(getPackageManager()) != null) {
            File directory = new File(StorageLoaction.captureImagesDirectory);
            directory.mkdirs();
            photoFile = new File(directory, "IMG_" + System.currentTimeMillis() + ".jpg");
            Uri photoUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                photoUri = FileProvider.getUriForFile(mContext, "com.bramebex.eduapp", photoFile);
            } else {
                photoUri = Uri.fromFile(photoFile);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            // ask the camera app to open the front camera
            intent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
            // The full-size image is written to photoFile; onActivityResult reads it back under
            // request code 2222.
            startActivityForResult(intent, 2222);
        }
    }

    private void fetchLocation() {
        // Returns without any UI change when fine location is not granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return;
        checkAppSecurity();
        MyLocationListener myLocationListener = new MyLocationListener() {
            // Runs on the main looper because fused-provider callbacks come in on a background
            // executor.
            private void revealOnMatch() {
                submitButton.setClickable(true);
                animateToSubmitView();
            }

            @Override
            public void onLocationChanged(Location location) {
                if (location == null) return;
                AppLog.log("Accuracy:" + location.getAccuracy() + ":" + location.distanceTo(MyAttendance.this.location));
                // The fix's accuracy, bearing and altitude are copied onto the stored school
                // location; distanceTo measures position only.
                MyAttendance.this.location.setAccuracy(location.getAccuracy());
                MyAttendance.this.location.setBearing(location.getBearing());
                MyAttendance.this.location.setAltitude(location.getAltitude());
                // With the defaults, a fix with 12 m accuracy that is 18 m away matches (12 < 25,
                // 18 < 30); a fix with 30 m accuracy is skipped and listening goes on.
                if (location.getAccuracy() < accuracy && location.distanceTo(MyAttendance.this.location) < distance && !areaMatched) {
                    // Updates stop at the first match, and areaMatched is set before the UI post
                    // so later fixes cannot fire it again.
                    locationManager.removeUpdates(this);
                    areaMatched = true;
                    new Handler(Looper.getMainLooper()).post(this::revealOnMatch);
                }
            }

            private void notifyLocationCanceled() {
                showLocationCanceled();
            }

            @Override
            public void onProviderDisabled(String provider) {
                // The provider can be switched off after the screen is gone, and the views must
                // not be touched then.
                if (isFinishing() || isDestroyed()) return;
                AppToast.showToastTextOnUiThread(mContext, "GPS disabled");
                hideProgress();
                locationManager.removeUpdates(this);
                new Handler(Looper.getMainLooper()).post(this::notifyLocationCanceled);
            }
        };
        // Android S and later ask the fused provider for high-accuracy fixes each 1 s; callbacks
        // run on a new single-thread executor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            LocationRequest.Builder request = new LocationRequest.Builder(1000)
                    .setIntervalMillis(1000)
                    .setIntervalMillis(1000)
                    .setMinUpdateDistanceMeters(0)
                    .setQuality(LocationRequest.QUALITY_HIGH_ACCURACY);
            locationManager.requestLocationUpdates(LocationManager.FUSED_PROVIDER, request.build(), Executors.newSingleThreadExecutor(), myLocationListener);
        } else {
            // Older versions pick a provider by criteria and deliver fixes on the calling thread's
            // looper, which is the main thread here.
            locationManager.requestLocationUpdates(1000, 0, createLocationCriteria(), myLocationListener, Looper.myLooper());
        }
        // give up if the attendance area is not matched in time
        submitButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!areaMatched) {
                    showOutsideAreaMessage();
                    locationManager.removeUpdates(myLocationListener);
                }
            }
        }, locationTimeoutMs);

    }

    private void animateToSubmitView() {
        fadeIn(dateText);
        fadeIn(graphCard);
        submitButton.setVisibility(View.VISIBLE);
        submitButton.setAlpha(0.1f);
        submitButton.setScaleX(0.1f);
        submitButton.setScaleY(0.1f);
        submitButton.animate().alpha(1f).scaleX(1).scaleY(1).setDuration(500);
        // When the shrink ends, loadingLayout's alpha goes back to 1 before it is hidden, so a
        // later show starts fully opaque.
        loadingLayout.animate().alpha(0.1f).scaleX(0.1f).scaleY(0.1f).setDuration(400).setListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                loadingLayout.setAlpha(1);
                loadingLayout.setVisibility(View.GONE);
            }
        });
    }

    private void onCameraPermissionResult(boolean granted) {
        if (granted)
            openCamera3();
    }

    /**
     * A denial leaves the screen in the canceled state with the submit button hidden.
     */
    private void onLocationPermissionResult(boolean granted) {
        if (granted) {
            fetchLocation();
        } else {
            showLocationCanceled();
        }
    }

    /**
     * DESC: Callback methods
     */

    private void onSubmitClicked(View arg0) {
        AppCompactUtils.disableTemporarily(arg0);
        // The action is picked from the button label: showPunchTimes switches it to "Punch Out",
        // and after onAttendanceMarked the label matches neither branch, so clicks do nothing.
        if (submitButton.getText().toString().equalsIgnoreCase("Punch In")) {
            status = 1;
            attemptPunch();
        } else if (submitButton.getText().toString().equalsIgnoreCase("Punch Out")) {
            status = 2;
            attemptPunch();
        }
    }


    /**
     * An inner class, so it reads the activity's status and progressDialog at the moment the
     * broadcast arrives.
     */
    public class UploadingResult extends BroadcastReceiver {
        public static final String UPLOAD_ACTION = EduApplication.getContext().getPackageName() + ".activities.attendance";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(UPLOAD_ACTION)) {
                // A percentage extra means an upload progress update; any other broadcast carries
                // the final result.
                if (intent.hasExtra("percentage")) {
                    if (progressDialog != null)
                        progressDialog.setMessage("Loading......." + intent.getIntExtra("percentage", 0));
                } else {
                    // Only result 1 counts as success; a missing extra reads as -1 and is handled
                    // as a failure.
                    int res = intent.getIntExtra("result", -1);
                    if (res == 1) {
                        AppLog.log(intent.getStringExtra("s3_media_url"));
                        // Submits with the status set when the punch was started, plus the
                        // uploaded image URL.
                        presenter.submitAttendance(intent.getStringExtra("s3_media_url"), status);
                    } else {
                        hideProgress();
                        AppToast.showToastTextOnUiThread(mContext, "Image uploading failed");
                    }

                }
            }
        }
    }

    /**
     * Same reveal as a GPS match, used when the presenter skips the location check.
     */
    private void onLocationMatched() {
        // Runs 500 ms after scheduling, so the activity may already be closing.
        if (isDestroyed() || isFinishing()) return;
        submitButton.setClickable(true);
        areaMatched = true;
        animateToSubmitView();
    }

    //utilities
    private void fadeIn(View view) {
        view.animate().alpha(1).setDuration(400);
    }

    private void showCurrentDate() {
        dateText.setText(new SimpleDateFormat("EEEE, dd MMM yyyy", Locale.ENGLISH).format(System.currentTimeMillis()));
    }

    /**
     * DESC: MyAttendance Implemented methods
     **/
    @Override
    public void onLocationIgnored() {
        // The 500 ms delay lets the screen lay out before the submit view animates in.
        submitButton.postDelayed(this::onLocationMatched, 500);
    }

    @Override
    public void showAccuracyAndDistance(int accuracy, int distance) {
        // Zero or negative values keep the current thresholds, e.g. (0, 50) keeps accuracy 25 and
        // sets distance 50.
        if (accuracy > 0)
            this.accuracy = accuracy;
        if (distance > 0)
            this.distance = distance;

    }


    @Override
    public void showPunchTimes(String punchedIn, String punchedOut) {
        // A non-empty punch-in time means the next action is punching out.
        if (!TextUtils.isEmpty(punchedIn)) {
            punchInText.setText("Punch In: " + punchedIn);
            submitButton.setText("Punch Out");
        }
        if (!TextUtils.isEmpty(punchedOut)) {
            punchOutText.setText("Punch Out: " + punchedOut);
        }
        // Checks the text now in the views, so an earlier punch-in text also counts; the bottom
        // bar is hidden once both punches exist.
        if (punchInText.length() > 0 && punchOutText.length() > 0) {
            bottomLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * DESC: MVP View Methods
     */
    @Override
    public void showProgress() {
        // show a progress  dialog
        if (progressDialog != null) return;
        // The early return above keeps at most one dialog; hideProgress clears the field so a
        // later call can build a new one.
        progressDialog = new ProgressDialog(mContext);
        // The title feature is requested before show(), because window features must be set before
        // the dialog's content is created.
        progressDialog.getWindow().requestFeature((int) Window.FEATURE_NO_TITLE);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading..........");
        progressDialog.show();
    }

    @Override
    public void hideProgress() {
        // hides the progress dialog
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;

    }

    @Override
    public void onBackPressed() {
        // Lets the caller know attendance was marked, through RESULT_OK.
        if (attendanceMarked)
            setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onAttendanceMarked() {
        attendanceMarked = true;
        // The button text change also blocks further punches through onSubmitClicked.
        dateText.setClickable(false);
        submitButton.setText("ATTENDANCE MARKED SUCCESSFULLY");
    }

    @Override
    public void showLocationError() {
        fadeIn(dateText);
        fadeIn(graphCard);
        locationProgress.setVisibility(View.GONE);
        locationStatusText.setText("Attendance area location not set in the school");
    }

    public void showLocationCanceled() {
        // Clears the match flag so the submit view is not treated as reachable.
        areaMatched = false;
        fadeIn(dateText);
        fadeIn(graphCard);
        locationProgress.setVisibility(View.GONE);
        locationStatusText.setText("You have canceled, Current location is required for applying attendance.");
    }

    public void showOutsideAreaMessage() {
        fadeIn(dateText);
        fadeIn(graphCard);
        locationProgress.setVisibility(View.GONE);
        locationStatusText.setText("Your current location doesn't locate within attendance area.");

    }

    @Override
    public void showYearlyReport(int presentCount, int absentCount, int leaveCount, String totalCount) {
        pieChart.setHoleColor(Color.WHITE);
        pieChart.setCenterText(totalCount);
        ArrayList<PieEntry> pieChartList = new ArrayList<>();
        // Entries are added in the same order as the colors below: present, absent, leave.
        pieChartList.add(new PieEntry(presentCount, "Total Presents"));
        pieChartList.add(new PieEntry(absentCount, "Total Absents"));
        pieChartList.add(new PieEntry(leaveCount, "Total Leaves"));
        PieDataSet pieDataSet = new PieDataSet(pieChartList, "");
        pieDataSet.setSliceSpace(0);
        pieDataSet.setSelectionShift(0);
        pieDataSet.setDrawValues(true);
        pieDataSet.setValueTextColor(Color.WHITE);
        pieDataSet.setValueTypeface(CustomTypeFace.getInstance(mContext).boldTypeface);
        pieDataSet.setValueTextSize(sizes.scaleFontSize(35));
        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(ContextCompat.getColor(mContext, R.color.present));
        colors.add(ContextCompat.getColor(mContext, R.color.absent));
        colors.add(ContextCompat.getColor(mContext, R.color.leave));
        pieDataSet.setColors(colors);
        PieData pieData = new PieData(pieDataSet);
        pieChart.setData(pieData);
        pieChart.getDescription().setText("");
        pieChart.invalidate();
    }

    public void requestLocation() {//Method to get location from gps
        // Only the GPS provider is checked here, even on versions that later request the fused
        // provider.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // Permission is asked first if needed, and onLocationPermissionResult continues or
            // shows the canceled state.
            if (checkLocationPermissions(this::onLocationPermissionResult)) {
                fetchLocation();
            }
        } else {
            showGpsDisabledDialog();
        }
    }

    public void showGpsDisabledDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("Enable Location");
        builder.setMessage("GPS is not enabled.Please Enable Location to submit data.");
        builder.setPositiveButton("LOCATION SETTINGS", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // The result comes back under code 1111, and onActivityResult then calls
                // requestLocation again.
                startActivityForResult(intent, 1111);
            }
        });
        builder.show();
    }

    Criteria createLocationCriteria() {//Setting Criteria for getting Location
        Criteria criteria = new Criteria();
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setSpeedRequired(false);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        // Fine accuracy with low power and no cost; speed, altitude and bearing are not required.
        criteria.setCostAllowed(false);
        return criteria;
    }

    @Override
    public void showSchoolLocation(Location location) {
        // The reference location is stored before requestLocation so the listener has something to
        // measure against.
        this.location = location;
        requestLocation();
    }

    @Override
    public MyAttendance getActivity() {
        return this;
    }

    /**
     * Function for GUI of the widgets
     */
    public void setGUI() {
        setupToolbar();
        graphCard = findViewById(R.id.graphCard);
        loadingLayout = findViewById(R.id.llLoading);
        bottomLayout = findViewById(R.id.flBottom);
        locationProgress = findViewById(R.id.pbLocDetection);
        locationStatusText = findViewById(R.id.tvLocDetection);
        dateText = findViewById(R.id.tvDay);
        punchInText = findViewById(R.id.tvPunchIN);
        punchOutText = findViewById(R.id.tvPunchOut);
        EduTextView this_name = (EduTextView) findViewById(R.id.tvName);
        this_name.setText(userInfo.getName());
        userPhotoView = findViewById(R.id.userPic);
        submitButton = findViewById(R.id.submit);
        pieChart = findViewById(R.id.mChart);
        ChartsCommonUtils.stylePieChart(pieChart);
        pieChart.getLegend().setTextColor(Color.BLACK);
        pieChart.setHoleColor(ContextCompat.getColor(this, R.color.colorPrimary));
        pieChart.setRotationEnabled(true);
        ImageView halfCircle = findViewById(R.id.ivHalfCircle);
        int extraSize = getResources().getDimensionPixelSize(R.dimen.size_100);
        // With extraSize 100 px on a 1080 px wide screen, the image is 1280 × 500 px and moved up
        // 100 px, overflowing both sides.
        halfCircle.getLayoutParams().width = getResources().getDisplayMetrics().widthPixels + extraSize * 2;
        halfCircle.getLayoutParams().height = extraSize * 5;
        halfCircle.setTranslationY(-extraSize);
        submitButton.setOnClickListener(this::onSubmitClicked);
    }
}
