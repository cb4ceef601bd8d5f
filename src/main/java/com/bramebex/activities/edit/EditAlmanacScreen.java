/*
 * Lets the user edit an ActivityLog received as the serialized "almanac" extra and send it back
 * through PostingService. onCreate registers the upload receiver, reads the log and calls setGUI,
 * which binds the views, fills them from the log and adds text watchers that copy each trimmed
 * field back into that same log object. Attachments live in selectedMedia, a list shared with the
 * grid adapter, and the camera, gallery and document pickers add to it through the overridden
 * result callbacks. Pressing update copies the list into the log and starts the service. The
 * receiver then shows progress, closes with RESULT_OK on success, or restores the form on failure.
 */
package com.bramebex.activities.edit;

import android.content.Intent;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramebex.R;
import com.bramebex.activities.BaseActivity;
import com.bramebex.activities.creation.UploadingResultListener;
import com.bramebex.activities.creation.UploadingResultReceiver;
import com.bramebex.adapters.EditMediaAdapter;
import com.bramebex.constants.SourceType;
import com.bramebex.customViews.EduTextView;
import com.bramebex.models.ActivityLog;
import com.bramebex.models.LogMedia;
import com.bramebex.networkOperations.Connectivity;
import com.bramebex.networkOperations.PostingService;
import com.bramebex.utils.AppCompactUtils;
import com.bramebex.utils.AppToast;
import com.bramebex.utils.GridSpacingItemDecoration;
import com.bramebex.utils.SuspendKeyPad;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

import org.json.JSONArray;

public class EditAlmanacScreen extends BaseActivity {
    /**
     * The log is edited in place: the text watchers write into it and the update click puts the
     * same object into the service intent.
     */
    private ActivityLog activityLog;
    private TextInputLayout  titleLayout, descriptionLayout, youtubeLayout, meetingLayout, meetingPasswordLayout;
    private EditText titleEditText, descriptionEditText, youtubeUrlEditText, meetingIdEditText, meetingPasswordEditText;
    /**
     * Holds both the post's existing files and newly picked ones, and is the list the adapter
     * draws from.
     */
    private ArrayList<LogMedia> selectedMedia = new ArrayList<>();
    private EduTextView updateButton;
    private EditMediaAdapter mediaAdapter;
    private RecyclerView attachmentView;

    /**
     * Handles the three attachment buttons and the update button, all registered in setGUI.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View mView) {
            switch (mView.getId()) {
                case R.id.flCamera:
                    // Clicks are turned off for 200 ms so a quick double tap cannot open the
                    // camera twice.
                    mView.setClickable(false);
                    // When the check returns true the capture starts at once; otherwise the
                    // listener starts it only if the permission is later granted.
                    if (checkCameraPermissions(new PermissionListener() {
                        @Override
                        public void onPermissionResult(boolean isGranted) {
                            if (isGranted)
                                takePictureIntent(false, false);
                        }
                    }))
                        takePictureIntent(false, false);
                    mView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mView.setClickable(true);
                        }
                    }, 200);
                    break;
                case R.id.flGallery:
                    mView.setClickable(false);
                    // Same pattern as the camera case, but the gallery receives selectedMedia so
                    // the picker can work from the current selection.
                    if (checkReadWritePermissions(new PermissionListener() {
                        @Override
                        public void onPermissionResult(boolean isGranted) {
                            if (isGranted)
                                requestGallery(selectedMedia);
                        }
                    }))
                        requestGallery(selectedMedia);
                    mView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mView.setClickable(true) ;
                        }
                    }, 200);
                    break;

                case R.id.llDocument:
                    mView.setClickable(false);
                    // Documents go through the same read/write permission check and also receive
                    // the current selection.
                    if (checkReadWritePermissions(new PermissionListener() {
                        @Override
                        public void onPermissionResult(boolean isGranted) {
                            if (isGranted)
                                requestFileAttach(selectedMedia);
                        }
                    }))
                        requestFileAttach(selectedMedia);
                    mView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mView.setClickable(true);
                        }
                    }, 200);
                    break;

                case R.id.tvUpdate:
                    // A field that is not focusable in touch mode is read-only here, so it is not
                    // validated; an editable title of only spaces, such as "   ", trims to empty
                    // and is rejected.
                    if (titleEditText.isFocusableInTouchMode() && (titleEditText.length() < 1 || titleEditText.getText().toString().trim().isEmpty())) {
                        AppToast.showToastMessageOnUiThread(mContext, "Please enter title");
                        return;
                    } else if (descriptionEditText.isFocusableInTouchMode() && (descriptionEditText.length() < 1 || descriptionEditText.getText().toString().trim().isEmpty())) {
                        AppToast.showToastMessageOnUiThread(mContext, "Please enter description");
                        return;
                    } else if (Connectivity.isConnected(mContext)) {
                        // From here until the receiver reports failure the form stays disabled and
                        // the button shows a saving state; enableEvents in the receiver undoes
                        // this.
                        disableEvents();
                        updateButton.setText("Saving...");
                        updateButton.setBackgroundColor(ContextCompat.getColor(mContext, R.color.half_leave)) ;
                        SuspendKeyPad.hideKeyPad(mContext);
                        // The log's media are replaced by the whole selection, so server files the
                        // user kept and new picks are both sent, and removed ones are left out.
                        activityLog.logMedias.clear();
                        activityLog.logMedias.addAll(selectedMedia);
                        Bundle b = new Bundle();
                        b.putSerializable("almanac", activityLog);
                        Intent uploadIntent = new Intent(mContext, PostingService.class);
                        uploadIntent.putExtras(b);
                        // The "edit" flag goes with the log so the service can tell an update from
                        // a new post.
                        uploadIntent.putExtra("edit", true);
                        startService(uploadIntent);
                    } else AppToast.showToastResIdOnUiThread(mContext, R.string.internet);
                    break;
            }
        }
    };

    private void setGUI() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Elevation is scaled through the shared sizes helper rather than given in fixed pixels.
        toolbar.setElevation(sizes.scaleWidth(20));
        toolbar.setTitle(activityLog.getActivityTypeName());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The adapter shares the selectedMedia list, so every change to it must be followed by
        // notifyDataSetChanged. It starts with the post's files, which the update sends back.
        selectedMedia.addAll(activityLog.logMedias);
        // The adapter is given the list itself, not a copy, which is why the callbacks below only
        // need notifyDataSetChanged.
        mediaAdapter = new EditMediaAdapter(selectedMedia);

        attachmentView = findViewById(R.id.mAttachmentView);
        attachmentView.setLayoutManager(new GridLayoutManager(mContext, 2));
        // Two columns, matching the GridLayoutManager span on the line above.
        attachmentView.addItemDecoration(new GridSpacingItemDecoration(2, getResources().getDimensionPixelSize(R.dimen.size_3), true, 0));
        attachmentView.setAdapter(mediaAdapter);

        findViewById(R.id.flCamera).setOnClickListener(clickListener);
        findViewById(R.id.flGallery).setOnClickListener(clickListener);
        findViewById(R.id.llDocument).setOnClickListener(clickListener);
        updateButton = findViewById(R.id.tvUpdate);
        updateButton.setOnClickListener(clickListener);

        titleLayout = findViewById(R.id.titleLay);
        descriptionLayout = findViewById(R.id.descLay);
        youtubeLayout = findViewById(R.id.youtubeLay);
        meetingLayout = findViewById(R.id.meetingLay);
        meetingPasswordLayout = findViewById(R.id.meetingPassLay);

        titleEditText = findViewById(R.id.title);
        descriptionEditText = findViewById(R.id.description);
        youtubeUrlEditText = findViewById(R.id.youtubeUrl);
        meetingIdEditText = findViewById(R.id.meetingId);
        meetingPasswordEditText = findViewById(R.id.meetingPassword);

        // These watchers are added before the fields are filled, so loading the text below already
        // writes trimmed copies of it back into activityLog.
        titleEditText.addTextChangedListener(new AppCompactUtils.TextChangeListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                activityLog.title = titleEditText.getText().toString().trim();
            }
        });

        descriptionEditText.addTextChangedListener(new AppCompactUtils.TextChangeListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                activityLog.description = descriptionEditText.getText().toString().trim();
            }
        });

        youtubeUrlEditText.addTextChangedListener(new AppCompactUtils.TextChangeListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                activityLog.youtube_url = youtubeUrlEditText.getText().toString().trim();
            }
        });

        meetingIdEditText.addTextChangedListener(new AppCompactUtils.TextChangeListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                activityLog.meeting_id = meetingIdEditText.getText().toString().trim();
            }
        });

        meetingPasswordEditText.addTextChangedListener(new AppCompactUtils.TextChangeListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                activityLog.meeting_password = meetingPasswordEditText.getText().toString().trim();
            }
        });

        titleEditText = findViewById(R.id.title);
        descriptionEditText = findViewById(R.id.description);
        // Title and description start read-only; only names listed in editFields make them
        // editable again further down.
        titleEditText.setFocusableInTouchMode(false);
        descriptionEditText.setFocusableInTouchMode(false);
        youtubeUrlEditText = findViewById(R.id.youtubeUrl);
        meetingIdEditText = findViewById(R.id.meetingId);
        meetingPasswordEditText = findViewById(R.id.meetingPassword);
        updateButton = findViewById(R.id.tvUpdate);

        // Any failure while filling fields or parsing editFields is caught here, leaving whatever
        // was set up to that point in place.
        try {
            titleEditText.setText(activityLog.title);
            descriptionEditText.setText(activityLog.description);
            // Puts the cursor at the end of the loaded text.
            titleEditText.setSelection(titleEditText.length());
            descriptionEditText.setSelection(descriptionEditText.length());
            // Activity type 15 shows either the YouTube URL (video_status 1) or the meeting id and
            // password, never both; every other type hides all three layouts.
            if (activityLog.activity_type == 15){
                if (activityLog.video_status == 1){
                    youtubeUrlEditText.setText(activityLog.youtube_url);
                    youtubeUrlEditText.setSelection(youtubeUrlEditText.length());
                    meetingLayout.setVisibility(View.GONE);
                    meetingPasswordLayout.setVisibility(View.GONE);
                }else {
                    meetingIdEditText.setText(activityLog.meeting_id);
                    meetingIdEditText.setSelection(meetingIdEditText.length());
                    meetingPasswordEditText.setText(activityLog.meeting_password);
                    meetingPasswordEditText.setSelection(meetingPasswordEditText.length());
                    youtubeLayout.setVisibility(View.GONE);
                }
            }else {
                youtubeLayout.setVisibility(View.GONE);
                meetingLayout.setVisibility(View.GONE);
                meetingPasswordLayout.setVisibility(View.GONE);
            }

            // Only the fields listed as editable may be changed by the user
            if (activityLog.editFields.length() > 3) {
                JSONArray jsonArray = new JSONArray(activityLog.editFields);
                for (int i = 0; i < jsonArray.length(); i++) {
                    String field = jsonArray.getString(i);
                    if (field.equals("title")) titleEditText.setFocusableInTouchMode(true);
                    else if (field.equals("description")) descriptionEditText.setFocusableInTouchMode(true);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_almanac);
        // The receiver is registered before anything else can start an upload and is removed in
        // onDestroy; as not exported, it gets no broadcasts from other apps.
        this.registerReceiver(uploadingResultReceiver, new IntentFilter("com.bramebex.activities.creation"), Context.RECEIVER_NOT_EXPORTED);
        // The log must be read before setGUI, which uses it throughout.
        activityLog = (ActivityLog) getIntent().getExtras().getSerializable("almanac");
        setGUI();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate so the receiver does not outlive the activity.
        unregisterReceiver(uploadingResultReceiver);
    }

    /**
     * Created with the activity instance, so it already exists when onCreate registers it.
     */
    private UploadingResultReceiver uploadingResultReceiver = new UploadingResultReceiver(new UploadingResultListener() {
        @Override
        public void onUploadResult(Intent data) {
            if (data.getAction().equals("com.bramebex.activities.creation")) {
                // A broadcast with a percentage extra is progress only, e.g. 40 shows
                // "Saving.....40%", and does not end the save.
                if (data.hasExtra("percentage"))
                    updateButton.setText("Saving....." + data.getIntExtra("percentage", 0) + "%");
                else if (data.getExtras().getInt("result") == 1) {
                    AppToast.showToastMessageOnUiThread(mContext, "Updated successfully");
                    // The result broadcast is handed back to the caller as the result data before
                    // the screen closes.
                    setResult(RESULT_OK, data);
                    onBackPressed();
                } else {
                    // Puts back the text and color changed by the update click so the user can try
                    // again.
                    updateButton.setText(R.string.update);
                    updateButton.setBackgroundColor(ContextCompat.getColor(mContext, R.color.orange));
                    enableEvents();
                }
            }
        }
    });

    @Override
    public void onSelectedImageResult(LogMedia selectedMedia) {
        // A single captured image is appended, while a picker result replaces the picked files.
        this.selectedMedia.add(selectedMedia);
        mediaAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSelectedMedia(ArrayList<LogMedia> selectedMedia) {
        // The old size is read before the list changes and decides where to scroll afterwards.
        int position = this.selectedMedia.size();
        // the picker's result replaces the files picked before; those on the server stay
        this.selectedMedia.removeIf(media -> media.getSourceType() != SourceType.SERVER);
        this.selectedMedia.addAll(selectedMedia);
        mediaAdapter.notifyDataSetChanged();
        // The scroll goes to the index before the old size: with 3 server files and 2 earlier
        // picks, position is 5, and after 4 new picks replace those 2 the list holds 7 and the
        // view scrolls to index 4; an empty list gives index 0.
        attachmentView.smoothScrollToPosition(position > 0 ? position - 1 : 0);
    }
}
