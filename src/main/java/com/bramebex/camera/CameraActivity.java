/*
 * Runs a full-screen camera that takes a photo or records a video with CameraView, then returns
 * the saved file's URI and MIME type to the calling activity, or passes back media chosen through
 * the gallery or file pickers. onCreate calls setGUI, which binds the views, registers this
 * activity as click listener and attaches a CameraListener whose callbacks finish the capture. The
 * capturing and recording flags are shared by the click handlers, back handling, onPause and those
 * callbacks, and while either is set other controls are ignored. The camera opens in onResume,
 * closes in onPause and is destroyed in onDestroy. Boolean intent extras decide whether the
 * file-attach button, the photo/video switch and video-only mode are shown.
 */
package com.bramebex.camera;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.bramebex.R;
import com.bramebex.activities.BaseActivity;
import com.bramebex.constants.StorageLoaction;
import com.bramebex.customViews.EduTextView;
import com.bramebex.utils.AppLog;
import com.bramebex.utils.ImageUtils;
import com.otaliastudios.cameraview.CameraException;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraOptions;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.FileCallback;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.VideoResult;
import com.otaliastudios.cameraview.controls.Flash;
import com.otaliastudios.cameraview.controls.Mode;
import com.otaliastudios.cameraview.size.SizeSelector;
import com.otaliastudios.cameraview.size.SizeSelectors;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class CameraActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Bound in setGUI; every other method dereferences these views, so they are usable only after
     * onCreate has run setGUI.
     */
    protected ImageButton captureButton, galleryButton, filePickerButton, facingButton, flashButton;
    private CameraView cameraView;
    private FrameLayout loadingLayout;
    protected EduTextView photoTab, videoTab;
    protected Handler timerHandler;
    /**
     * Set when recording starts and cleared only by the camera error callback; while true, onClick
     * and onBackPressed return without acting.
     */
    private boolean recording = false;
    private LinearLayout switchLayout;
    /**
     * Wall-clock base for the on-screen timer, set one second ahead of the real start so the first
     * tick, posted one second later, reads about 00:00.
     */
    private long recordingStartTime = 0;
    protected EduTextView recordingTimeView;
    /**
     * Checked first in onClick, so while true every control routed there ignores taps.
     */
    private boolean clickBlocked = false;
    /**
     * True from takePicture until onPictureTaken or onCameraError, and it blocks clicks and back
     * presses in between.
     */
    private boolean capturing;
    /**
     * Reschedules itself every second while recording is true and timerHandler is non-null;
     * removing the callback or nulling the handler ends the chain.
     */
    private final Runnable updateTimerTask = new Runnable() {
        @Override
        public void run() {
            if (!recording)
                return;
            // Math.abs keeps the elapsed time non-negative even though the start time was pushed
            // one second into the future.
            long millis = (long) Math.abs(System.currentTimeMillis() - recordingStartTime);
            recordingTimeView.setText(String.format("%s", formatDuration(millis)));
            if (timerHandler != null)
                timerHandler.postDelayed(this, 1000L);
        }
    };
    /**
     * Set once a photo is taken; onBackPressed deletes the file so leaving without a result does
     * not keep it.
     */
    private File pictureFile = null;
    /**
     * Replaced in onCreate by the "selected_media" extra when present, and handed to the gallery
     * and file pickers so they can see earlier selections.
     */
    private ArrayList selectedMedia = new ArrayList();
    private final String[] allowedMimeTypes = {"application/pdf",
            "text/plain",
            "application/rtf",
            "application/vnd.ms-powerpoint",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/msword",
            "application/vnd.ms-excel",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "audio/mp3"};
    private final String[] documentMimeTypes = {
            "application/pdf",
            "text/plain",
            "application/rtf",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/msword"};

    /**
     * Greys out and disables the capture button before the shot so it cannot fire twice;
     * onPictureTaken or onCameraError restores it.
     */
    private void takePicture() {
        if (cameraView.getMode() != Mode.PICTURE) {
            return;
        }
        captureButton.setAlpha(.5f);
        capturing = true;
        captureButton.setClickable(false);
        cameraView.takePicture();
    }

    /**
     * Destination for each new recording, named with a "VID_" prefix and ".mp4" suffix in the
     * recordings directory.
     */
    protected final File createVideoFile() {
        return ImageUtils.createImageFile(this, StorageLoaction.videoRecordingsDirectory, "VID_", ".mp4");
    }

    /**
     * Starts the one-second timer, dims the flash and facing buttons, switches the capture icon
     * and hands CameraView a fresh output file. Nothing happens outside video mode.
     */
    private void startVideoRecording() {
        if (cameraView.getMode() != Mode.VIDEO) {
            return;
        }
        // onPause and the stop path null the handler, so a new one is built for each recording
        // after that.
        if (timerHandler == null) {
            timerHandler = new Handler();
        }
        recordingStartTime = System.currentTimeMillis() + 1000L;
        recordingTimeView.setVisibility(View.VISIBLE);
        recordingTimeView.setText("00:00");
        timerHandler.postDelayed(updateTimerTask, 1000L);
        flashButton.setAlpha(.3f);
        facingButton.setAlpha(.3f);
        recording = true;

        captureButton.setImageResource(R.drawable.ic_record_active);
        cameraView.takeVideo(createVideoFile());
    }

    protected final File createPictureFile() {
        return ImageUtils.createImageFile(this, StorageLoaction.captureImagesDirectory, "IMG_", ".jpg");
    }

    /**
     * Formats milliseconds as minutes and leftover seconds, each padded to two digits; for example
     * 125000 ms gives 2 minutes and 125 - 120 = 5 seconds, "02:05". Minutes are not capped, so 100
     * minutes prints "100:00".
     */
    public static String formatDuration(long duration) {
        return String.format(Locale.ENGLISH, "%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(duration),
                TimeUnit.MILLISECONDS.toSeconds(duration)
                        - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)));
    }

    private boolean hasFileAttachment() {
        return (getIntent().getBooleanExtra("has_file_attachment", false));
    }

    private boolean hasCameraSwitch() {
        return (getIntent().getBooleanExtra("has_camera_switch", false));
    }

    /**
     * Returns the URI with "image/jpeg" in picture mode or "video/mp4" otherwise, based on the
     * mode at the moment of return, and finishes; a null URI leaves the screen open.
     */
    public void returnResult(String uri) {
        if (uri != null) {
            setResult(RESULT_OK, new Intent().setDataAndType(Uri.parse(uri), (cameraView.getMode() == Mode.PICTURE) ?
                    "image/jpeg" : "video/mp4"));
            finish();
        }
    }

    /**
     * Back is ignored during a capture or recording; otherwise any photo already written is
     * deleted before the normal back handling.
     */
    @Override
    public void onBackPressed() {
        if (capturing || recording)
            return;
        if (pictureFile != null && pictureFile.exists())
            pictureFile.delete();
        super.onBackPressed();
    }

    /**
     * Handles every control except capture. Each tap disables its view for 100 ms to absorb double
     * taps, and nothing reacts while a capture or recording is running.
     */
    @Override
    public void onClick(View v) {
        if (clickBlocked || recording || capturing) return;
        final View view = v;
        view.setClickable(false);
        view.postDelayed(new Runnable() {
            public void run() {
                view.setClickable(true);
            }
        }, 100L);
        int id = v.getId();
        if (id == R.id.ivFacing) {
            updateFacingIcon();
        } else if (id == R.id.ivFlash) {
            // Flash cycles AUTO, ON, OFF, then back to AUTO; other modes are left unchanged,
            // though the icon is still refreshed.
            switch (cameraView.getFlash()) {
                case AUTO:
                    cameraView.setFlash(Flash.ON);
                    break;
                case ON:
                    cameraView.setFlash(Flash.OFF);
                    break;
                case OFF:
                    cameraView.setFlash(Flash.AUTO);
                    break;
                default:
                    break;
            }
            updateFlashIcon();
        } else if (id == R.id.leftIcon) {
            onBackPressed();
        } else if (id == R.id.videotext) {
            // Tapping the tab that is already active does nothing, so the mode is not reset.
            if (cameraView.getMode() == Mode.VIDEO) {
                return;
            }
            cameraView.setMode(Mode.VIDEO);
            updateModeTabs();
        } else if (id == R.id.photo) {
            if (cameraView.getMode() == Mode.PICTURE) {
                return;
            }
            cameraView.setMode(Mode.PICTURE);
            updateModeTabs();
        } else if (id == R.id.ivGallery) {
            requestGallery(selectedMedia);
        } else if (id == R.id.ivFilePicker) {
            requestFileAttach(selectedMedia);
        }
    }

    private boolean isOnlyVideo() {
        return getIntent().getBooleanExtra("only_video", false);
    }

    /**
     * Reads the earlier selection from the intent before setGUI so the pickers receive it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceSate) {
        super.onCreate(savedInstanceSate);
        // Applies hardware acceleration to the window, which CameraView's preview rendering relies
        // on.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        setContentView(R.layout.activity_camera);
        ArrayList mediaData = (ArrayList) getIntent().getSerializableExtra("selected_media");
        if (mediaData != null) {
            selectedMedia = mediaData;
        }
        setGUI();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cameraView.destroy();
    }

    /**
     * Leaving the screen mid-recording stops the video and the timer before the camera is closed;
     * stopping the video may then deliver onVideoTaken and return the partial file.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (recording) {
            cameraView.stopVideo();
            if (timerHandler != null) {
                timerHandler.removeCallbacks(updateTimerTask);
                timerHandler = null;
            }
        }
        cameraView.close();
    }

    @Override
    public void onRequestPermissionsResult(int n, String[] permission, int[] result) {
        super.onRequestPermissionsResult(n, permission, result);
        boolean status = true;
        for (int res : result) {
            status = status && res == (PackageManager.PERMISSION_GRANTED);
        }
        if (status && !cameraView.isOpened()) {
            cameraView.open();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        cameraView.open();
    }

    /**
     * In picture mode this takes a photo. In video mode the first tap starts recording and the
     * next stops it, showing "Processing..." until onVideoTaken returns the file.
     */
    private void onCaptureClicked(View v) {
        if (cameraView.getMode() == Mode.PICTURE) {
            takePicture();
            return;
        }
        if (recording) {
            // Disables the tapped view so no further tap arrives while the recording is being
            // finalised.
            v.setClickable(false);
            captureButton.setImageResource(R.drawable.ic_record_inactive);
            cameraView.stopVideo();
            if (timerHandler != null) {
                timerHandler.removeCallbacks(updateTimerTask);
                timerHandler = null;
                recordingTimeView.setText("Processing...");
            }
            return;
        }
        startVideoRecording();
    }

    /**
     * Highlights the active mode tab, then applies the intent extras: the file-attach button and
     * mode switch hide unless requested, and video-only mode always hides the switch.
     */
    private void updateModeTabs() {
        if (cameraView.getMode() == Mode.PICTURE) {
            photoTab.setTextColor(Color.WHITE);
            photoTab.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.camera_selected_tab, 0, 0);
            videoTab.setTextColor(ContextCompat.getColor(this, R.color.trans_white));
            videoTab.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            photoTab.setTextColor(ContextCompat.getColor(this, R.color.trans_white));
            videoTab.setTextColor(Color.WHITE);
            videoTab.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.camera_selected_tab, 0, 0);
            photoTab.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        // INVISIBLE rather than GONE keeps the hidden controls' space so the layout does not
        // shift.
        filePickerButton.setVisibility((hasFileAttachment()) ? View.VISIBLE : View.INVISIBLE);
        switchLayout.setVisibility((hasCameraSwitch()) ? View.VISIBLE : View.INVISIBLE);
        if (isOnlyVideo()) {
            switchLayout.setVisibility(View.INVISIBLE);
        }
        updateFlashIcon();
    }

    private void updateFlashIcon() {
        switch (cameraView.getFlash()) {
            case AUTO:
                flashButton.setImageResource(R.drawable.flash_auto);
                break;
            case ON:
                flashButton.setImageResource(R.drawable.flash_on);
                break;
            case OFF:
                flashButton.setImageResource(R.drawable.flash_off);
                break;
            default:
                break;
        }
    }


    /**
     * toggleFacing switches the camera and returns the new facing, which picks the icon, so each
     * call both flips the camera and updates the button.
     */
    private void updateFacingIcon() {
        switch (cameraView.toggleFacing()) {
            case FRONT:
                facingButton.setImageResource(R.drawable.camera_front);
                break;
            case BACK:
                facingButton.setImageResource(R.drawable.camera_back);
                break;
            default:
                break;
        }
    }


    private void setGUI() {
        cameraView = findViewById(R.id.camera);
        // Picks the largest picture size that is at least 768 pixels wide and at least 768 x 1024
        // pixels in area.
        SizeSelector photoSizeSelector = SizeSelectors.and(
                SizeSelectors.minWidth(768),
                SizeSelectors.minArea(768 * 1024),
                SizeSelectors.biggest());
        cameraView.setPictureSize(photoSizeSelector);

        loadingLayout = findViewById(R.id.flLoading);
        videoTab = findViewById(R.id.videotext);
        photoTab = findViewById(R.id.photo);
        captureButton = findViewById(R.id.ivCapture);
        galleryButton = findViewById(R.id.ivGallery);
        filePickerButton = findViewById(R.id.ivFilePicker);
        facingButton = findViewById(R.id.ivFacing);
        flashButton = findViewById(R.id.ivFlash);
        recordingTimeView = findViewById(R.id.tvRecordingTime);
        switchLayout = findViewById(R.id.switchLay);
        recordingTimeView.setVisibility(View.GONE);
        facingButton.setOnClickListener(this);
        flashButton.setOnClickListener(this);
        findViewById(R.id.leftIcon).setOnClickListener(this);
        videoTab.setOnClickListener(this);
        photoTab.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
        filePickerButton.setOnClickListener(this);
        // Capture goes through its own handler rather than onClick, so the recording and capturing
        // guards there do not apply to it.
        captureButton.setOnClickListener(v -> CameraActivity.this.onCaptureClicked(v));
        // The capture button is enabled once the camera has opened
        captureButton.setClickable(false);
        cameraView.addCameraListener(new CameraListener() {

            @Override
            public void onCameraOpened(@NonNull CameraOptions options) {
                captureButton.setClickable(true);
            }

            // Re-enables capture right away, then writes the JPEG asynchronously to a new file and
            // returns its URI once the write completes.
            @Override
            public void onPictureTaken(PictureResult result) {
                super.onPictureTaken(result);
                capturing = false;
                captureButton.setAlpha(1f);
                captureButton.setClickable(true);
                pictureFile = createPictureFile();
                result.toFile(pictureFile, new FileCallback() {
                    @Override
                    public void onFileReady(@NonNull File file) {
                        returnResult(Uri.fromFile(pictureFile).toString());
                    }
                });
            }

            @Override
            public void onVideoTaken(VideoResult result) {
                super.onVideoTaken(result);
                // Returns the recorded file as soon as CameraView delivers it, ending the activity
                // with a video result.
                returnResult(Uri.fromFile(result.getFile()).toString());
                AppLog.log("onVideoTaken" + result.toString());
            }

            @Override
            public void onCameraError(@NonNull CameraException exception) {
                super.onCameraError(exception);
                AppLog.log("onVideoTaken" + exception.toString());
                // Errors outside a capture or recording leave the UI as it is. Otherwise the timer
                // is stopped and every flag, alpha and button state set by takePicture or
                // startVideoRecording is restored so the user can try again.
                if (capturing || recording) {
                    if (recording) {
                        captureButton.setImageResource(R.drawable.ic_record_inactive);
                    }
                    if (timerHandler != null) {
                        timerHandler.removeCallbacks(updateTimerTask);
                        timerHandler = null;
                    }
                    capturing = false;
                    recording = false;
                    recordingTimeView.setVisibility(View.GONE);
                    flashButton.setAlpha(1f);
                    facingButton.setAlpha(1f);
                    captureButton.setAlpha(1f);
                    captureButton.setClickable(true);
                }
            }

            @Override
            public void onVideoRecordingEnd() {
                super.onVideoRecordingEnd();
                AppLog.log("onVideoRecordingEnd");
            }

            @Override
            public void onVideoRecordingStart() {
                super.onVideoRecordingStart();
                AppLog.log("onVideoRecordingStart");
            }
        });

        // Video-only mode is applied before updateModeTabs so the tabs reflect it.
        if (isOnlyVideo()) {
            cameraView.setMode(Mode.VIDEO);
        }
        updateModeTabs();
    }

    /**
     * A non-null selection is returned to the caller under "selected_media" and the activity
     * finishes; null is ignored.
     */
    @Override
    public void onSelectedMedia(ArrayList mediaData) {
        if (mediaData != null) {
            setResult(RESULT_OK, new Intent().putExtra("selected_media", mediaData));
            finish();
        }
    }
}
