/*
 * Shows a feedback conversation in a RecyclerView backed by feedbackList, and lets the user
 * compose a text message with at most one attachment. onViewAdded sets everything up in order: it
 * registers the broadcast receiver, creates userInfo and the presenter, then calls initViews and
 * setAdapter, and finally loads the first page. The presenter reads the form and updates the list
 * through the SchoolFeedbackView callbacks, such as getSentTo, getPaperId, getDescription,
 * clearInputs, resetForm, notifyItemsInserted and setTotalPage. Attachments come from the camera,
 * the file picker or the system document picker through onActivityResult and end up in
 * attachedMedia. On send, images are re-encoded, uploaded with ApiRequest.uploadMediaToS3, and
 * passed to presenter.sendFeedback only after a successful upload. Arguments holding "id" switch
 * to an activity-bound mode, where the recipient can be fixed and uploads may need confirmation.
 */
package com.bramebex.activities.feedback;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bramebex.R;
import com.bramebex.activities.BaseActivity;
import com.bramebex.activities.activity_details.ActivityDetailsScreen;
import com.bramebex.activities.homescreen.HomeScreen;
import com.bramebex.adapters.FeedbackAdapter;
import com.bramebex.camera.CameraActivity;
import com.bramebex.common.StudentInfo;
import com.bramebex.constants.SourceType;
import com.bramebex.constants.StorageLoaction;
import com.bramebex.customViews.EduEditText;
import com.bramebex.customViews.EduTextView;
import com.bramebex.filepicker.FilePickerBuilder;
import com.bramebex.filepicker.utils.ContentUriUtils;
import com.bramebex.font.CustomTypeFace;
import com.bramebex.fragments.BaseHomeFragment;
import com.bramebex.image_editing.EditPhotoActivity;
import com.bramebex.imageresizer.ImageResizer;
import com.bramebex.models.FeedbackData;
import com.bramebex.models.LogMedia;
import com.bramebex.models.Paper;
import com.bramebex.models.User;
import com.bramebex.networkOperations.ApiRequest;
import com.bramebex.networkOperations.Connectivity;
import com.bramebex.preferences.UserInfo;
import com.bramebex.utils.AnalyticDataUtils;
import com.bramebex.utils.AppCompactUtils;
import com.bramebex.utils.AppToast;
import com.bramebex.utils.FileUtils;
import com.bramebex.utils.ScopedStorageUtilsKt;
import com.bramebex.utils.SimpleAnimatorListener;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Chat screen for e-Feedback messages with optional attachments.
 */
public class FragEduChat extends BaseHomeFragment implements SchoolFeedbackView, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Action string that the receiver tmp filters on; a matching broadcast either appends one
     * incoming message or triggers a full refresh.
     */
    public static String ACTION_FEEDBACK = "FragmentFeedbackAction";
    /**
     * Shared with the presenter through getFeedbackList. Items are cast to FeedbackData in
     * getFeedbackId. Older pages are inserted at the front (notifyItemsInserted uses position 0)
     * and live messages are appended, so the newest item sits at the last index.
     */
    public ArrayList feedbackList = new ArrayList();
    private RecyclerView recyclerView;
    /**
     * Built when the field is initialised and handed this fragment, so it exists before setAdapter
     * attaches it to the RecyclerView.
     */
    private FeedbackAdapter adapter = new FeedbackAdapter(this);
    private ProgressBar progressBar;
    private SchoolFeedbackPresenter presenter;
    private UserInfo userInfo;
    private ImageView sendButton, userIcon;
    private LinearLayout selectionLayout, llSend, fileLayout;
    private RelativeLayout replyLayout;
    private EduEditText messageEdit;
    private EduTextView card_fab_user, card_fab_paper, createdByView, descriptionView, fileNameView;
    private ImageView removeFileButton;
    private View divider;
    private View rootView;
    /**
     * The single pending attachment, where null means a text-only message. setCapturedImage,
     * handleSelectedDocument and onActivityResult set it, resetForm clears it, and
     * updateSendButton and onSendClick also check that its path still exists.
     */
    LogMedia attachedMedia;
    private Paper selectedPaper;
    /**
     * selectedUser is the recipient picked through setSelectedTeacher. For role id 5 in activity
     * mode, studentUser is built from the arguments and copied back into selectedUser by
     * clearInputs.
     */
    private User selectedUser, studentUser;
    /**
     * Message being replied to. While it is non-null, getSentTo and getSentToUserId return its
     * sender, and getPaperId and getPaperName return 0 and "".
     */
    private FeedbackData selectedFeedback;

    private CardView boxCard;
    private CoordinatorLayout rootLayout;
    long lastScrollTime = System.currentTimeMillis();
    /**
     * Set by the presenter through setTotalPage; the scroll listener loads older pages only when
     * this is above 1.
     */
    private int totalPage = 0;

    /**
     * Offers three choices: index 0 opens the camera (request 1101), index 1 opens the photo
     * picker, and any other index opens a document picker. Every path limits selection to one
     * file.
     */
    private void showAttachmentDialog() {
        String[] options = new String[]{"Camera", "Image/Video", "Document"};
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // The camera result comes back as request 1101, and onActivityResult forwards
                    // the image to EditPhotoActivity before it is attached.
                    startActivityForResult(new Intent(requireContext(), CameraActivity.class), 1101);
                } else if (which == 1) {
                    // setMaxCount(1) lets through at most one item, even with multi-select on,
                    // which matches the code reading only element 0 of the result list.
                    FilePickerBuilder.create().setMaxCount(1)
                            .setFolderMode(false)
                            .setShowHidden(false)
                            .setMultiSelect(true)
                            .setImagesEnabled(true)
                            .setDocsEnabled(true)
                            .setVideosEnabled(false)
                            .pickMediaFromFragment(FragEduChat.this);
                } else {
                    // With scoped storage, the system document picker is used; its result returns
                    // as request 234 and is read through BaseActivity.getDocumentFiles.
                    if (ScopedStorageUtilsKt.isScopedStorage()) {
                        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                        intent.setType("*/*");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.putExtra(Intent.EXTRA_PACKAGE_NAME, getActivityContext().getPackageName());
                        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                        intent.putExtra(Intent.EXTRA_MIME_TYPES, BaseActivity.mimeTypes);
                        startActivityForResult(intent, 234);
                    } else {
                        // Without scoped storage, the library picker is used with an added audio
                        // type. The request-234 branch of onActivityResult reads the SELECTED_DOCS
                        // extra in this case.
                        String docs[] = new String[]{".mp3", ".m4a", ".wav"};
                        FilePickerBuilder.create().setMaxCount(1)
                                .addFileType("AUDIO", docs, R.drawable.ic_audio)
                                .pickDocumentsFromFragment(FragEduChat.this);
                    }
                }
            }
        });
        Dialog dialog = builder.create();
        // Window features have to be requested before the dialog's content is set up, so this call
        // comes before show().
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Called when an upload starts. lockInput reverses each of the same three settings when the
     * upload fails.
     */
    private void unlockInput() {
        llSend.setClickable(true);
        boxCard.setClickable(true);
        if (requireActivity() instanceof ActivityDetailsScreen) {
            ((ActivityDetailsScreen) requireActivity()).setBackBlocked(true);
        }
    }

    /**
     * Enables the send button when the text holds non-whitespace characters, or when an attachment
     * exists whose path fileExists still finds. For example, "   " has length 3 but trims to
     * length 0, so the button stays dimmed at alpha 0.3 and cannot be clicked.
     */
    private void updateSendButton() {
        if ((messageEdit.length() > 0
                && messageEdit.getText().toString().trim().length() > 0)
                || (attachedMedia != null && com.bramebex.utils.ScopedStorageUtilsKt.fileExists(attachedMedia.path, getActivityContext().getContentResolver()))) {
            sendButton.setAlpha(1.0f);
            sendButton.setClickable(true);
        } else {
            sendButton.setAlpha(0.3f);
            sendButton.setClickable(false);

        }
    }

    private void lockInput() {
        llSend.setClickable(false);
        boxCard.setClickable(false);
        if (requireActivity() instanceof ActivityDetailsScreen) {
            ((ActivityDetailsScreen) requireActivity()).setBackBlocked(false);
        }
    }

    /**
     * Only the first URI is used. With scoped storage, the attachment comes straight from
     * getLogMedia. Otherwise the URI is resolved to a file path and its media type is looked up in
     * MediaStore.
     */
    private void handleSelectedDocument(ArrayList<Uri> mediaFiles) {
        try {
            if (ScopedStorageUtilsKt.isScopedStorage()) {
                attachedMedia = ScopedStorageUtilsKt.getLogMedia(mediaFiles.get(0), requireActivity().getContentResolver());
                if (attachedMedia != null) {
                    showAttachedFile();
                }
            } else {
                int type = 0;
                // The resolved path is stored in an array so it can be passed directly as the
                // selection argument of the DATA query below.
                String[] clPaths = new String[]{ContentUriUtils.INSTANCE.getFilePath(getActivity(), mediaFiles.get(0))};

                Uri localUri = MediaStore.Files.getContentUri("external");
                String[] projection = {MediaStore.Files.FileColumns.DATA,
                        MediaStore.Files.FileColumns.MEDIA_TYPE};

                String selection = MediaStore.Files.FileColumns.DATA + "=?";
                Cursor cursor = mContext.getContentResolver().query(localUri,
                        projection, selection, clPaths, null);
                // If the query returns no cursor, the method returns early and any earlier
                // attachment is left unchanged.
                if (cursor == null) return;
                if (cursor.moveToFirst()) {
                    type = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MEDIA_TYPE));
                    if (type != MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                            && type != MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO
                            && type != MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                        // any other media type is handled as a document
                        type = 4;
                    }
                } else {
                    // When MediaStore has no row for the path, only a .jpg suffix is accepted, and
                    // it is compared in lower case. For example, "/x/Photo.JPG" becomes an image,
                    // while an unindexed ".pdf" keeps type 0 and is rejected below.
                    String path = clPaths[0].toLowerCase();
                    if (path.endsWith(".jpg")) {
                        type = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
                    }
                }

                cursor.close();

                // Type 0 means no usable type was found, so a snackbar is shown and attachedMedia
                // keeps its previous value.
                if (type == 0) {
                    AppToast.showSnackbarMessage(rootView, "Please select valid file");
                } else {
                    // Builds a local attachment whose media type is the MediaStore type or 4, and
                    // whose extension, MIME type and name are all derived from the resolved path.
                    attachedMedia = new LogMedia();
                    attachedMedia.setSourceType(SourceType.LOCAL);
                    attachedMedia.setMediaType(type);
                    attachedMedia.setPath(clPaths[0]);
                    attachedMedia.setExtension(FileUtils.getFileExtension(clPaths[0]));
                    attachedMedia.setMimeType(FileUtils.getMimeType(attachedMedia.extension));
                    attachedMedia.setName(new File(attachedMedia.path).getName());
                    showAttachedFile();
                }
            }

        } catch (Exception e) {
            // Any failure, such as get(0) on an empty list or a failed query, is only logged, so
            // the form stays as it was.
            e.printStackTrace();
        }
    }

    /**
     * Needs rootView, userInfo and presenter to be set already, because it reads the role id and
     * writes presenter.activityId and sessionId.
     */
    private void initViews() {
        boxCard = rootView.findViewById(R.id.cvBox);
        rootLayout = rootView.findViewById(R.id.root);
        rootView.findViewById(R.id.toolbar).setVisibility(View.GONE);
        fileLayout = rootView.findViewById(R.id.llFile);
        fileNameView = rootView.findViewById(R.id.tvFile);
        removeFileButton = rootView.findViewById(R.id.ivRemoveFile);
        // Caps the file name width at the screen width divided by 1.3. For example, 1080 px gives
        // (int) 830.77, which is 830 px.
        fileNameView.setMaxWidth((int) (getResources().getDisplayMetrics().widthPixels / 1.3));

        llSend = rootView.findViewById(R.id.llSend);
        divider = rootView.findViewById(R.id.divider);

        card_fab_user = rootView.findViewById(R.id.tvUser);
        card_fab_paper = rootView.findViewById(R.id.tvSubject);
        replyLayout = rootView.findViewById(R.id.rlReply);
        createdByView = rootView.findViewById(R.id.tvCreatedBy);
        descriptionView = rootView.findViewById(R.id.tvDescription);

        card_fab_user.setCompoundDrawablesWithIntrinsicBounds(null, null,
                AppCompactUtils.getTintedDrawable(mContext, R.drawable.ic_dropdown, R.color.colorPrimary), null);
        card_fab_paper.setBackground(AppCompactUtils.getTintedDrawable(mContext, R.drawable.gray_white_round_corner_rectangle, R.color.colorPrimary));
        card_fab_paper.setCompoundDrawablesWithIntrinsicBounds(null, null,
                AppCompactUtils.getTintedDrawable(mContext, R.drawable.ic_dropdown, android.R.color.white), null);

        recyclerView = rootView.findViewById(R.id.mRecyclerView);
        recyclerView.setPadding(0, getResources().getDimensionPixelSize(R.dimen.size_10), 0, 0);
        progressBar = rootView.findViewById(R.id.mProgressBar);
        sendButton = rootView.findViewById(R.id.ivSend);


        messageEdit = rootView.findViewById(R.id.edtMsg);
        messageEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-checks the send button's state on every text change.
                updateSendButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                // Blocks repeat taps for 100 ms, so a double tap cannot send twice.
                view.setClickable(false);
                view.postDelayed(() -> view.setClickable(true), 100);

                if ((messageEdit.length() > 0
                        && messageEdit.getText().toString().trim().length() > 0)
                        || (attachedMedia != null && com.bramebex.utils.ScopedStorageUtilsKt.fileExists(attachedMedia.path, getActivityContext().getContentResolver()))) {

                    // Asks for confirmation only in activity mode with is_upload_document set to
                    // 1, for a role id other than 5, and when not replying. getInt returns 0 for a
                    // missing key, so an absent flag skips the dialog.
                    if (((getArguments() != null && getArguments().containsKey("id") && getArguments().getInt("is_upload_document") == 1)) && userInfo.getRoleId() != 5 && (replyLayout.getVisibility() != View.VISIBLE)) {
                        new AlertDialog.Builder(mContext).setTitle(R.string.confirm).setMessage("Attachment will be sent to all students")
                                .setNegativeButton(R.string.cancel, null)
                                .setPositiveButton(R.string.ok, (dialog, which) -> {
                                    onSendClick(view);
                                }).create().show();

                    } else {
                        onSendClick(view);
                    }
                }
            }
        });
        // The subject button calls loadFilterData with 2 and the recipient button with 1; both
        // pass true as the first argument.
        card_fab_paper.setOnClickListener(this::onSubjectClick);
        card_fab_user.setOnClickListener(view -> {
            presenter.loadFilterData(true, 1);

        });
        selectionLayout = rootView.findViewById(R.id.llSelection);

        userIcon = rootView.findViewById(R.id.ivUser);

        rootView.findViewById(R.id.ivAttach).setOnClickListener(this::onAttachClick);

        userIcon.setOnClickListener(this::onUserClick);
        rootView.findViewById(R.id.ivClose).setOnClickListener(this::onCloseReply);
        removeFileButton.setOnClickListener(this::onRemoveFile);

        // Activity mode: the recipient icon is hidden, and the presenter receives the activity and
        // session ids from the arguments.
        if (getArguments() != null && getArguments().containsKey("id")) {
            userIcon.setVisibility(View.GONE);
            if (getArguments().containsKey("is_upload_document") && getArguments().getInt("is_upload_document") == 1) {
                // In upload-document mode the text field is disabled, so only an attachment can
                // enable sending.
                messageEdit.setEnabled(false);
                messageEdit.setHint(R.string.attach_your_files);
            }
            presenter.activityId = getArguments().getInt("id");
            presenter.sessionId = getArguments().getInt("session_id");
            // For role id 5, the recipient is fixed to the sender given in the arguments. It is
            // kept in studentUser so that clearInputs can restore it after each send.
            if (userInfo.getRoleId() == 5) {
                studentUser = new User();
                studentUser.id = getArguments().getInt("sender_id");
                studentUser.name = getArguments().getString("created_by");
                studentUser.session_id = presenter.sessionId;
                selectedUser = studentUser;
            }
        }
    }

    private void setCapturedImage(File photoFile) {

        // Builds a local JPEG attachment whose path and thumbnail are both the absolute path of
        // the given file.
        attachedMedia = new LogMedia();
        attachedMedia.setSourceType(SourceType.LOCAL);
        attachedMedia.setMimeType("image/jpeg");
        attachedMedia.setPath(photoFile.getAbsolutePath());
        attachedMedia.setThumb(photoFile.getAbsolutePath());
        attachedMedia.setName(photoFile.getName());
        attachedMedia.setExtension(FileUtils.getFileExtension(photoFile.getAbsolutePath()));
        showAttachedFile();
    }

    /**
     * Expects attachedMedia to be non-null. It shows the file row and divider, slides away the
     * selection panel, and re-checks the send button.
     */
    private void showAttachedFile() {

        fileNameView.setText(attachedMedia.name);
        fileLayout.setVisibility(View.VISIBLE);
        divider.setVisibility(View.VISIBLE);
        hideSelection(null);
        updateSendButton();
    }

    /**
     * Puts the form into a sending state and starts the upload. The listener's first argument
     * selects the outcome: 1 for success, -1 for failure, and any other value for a progress
     * update carrying a percentage.
     */
    private void uploadAttachment() {
        messageEdit.setFocusableInTouchMode(false);
        sendButton.setAlpha(0.3f);
        fileNameView.setText("Sending...0%");
        removeFileButton.setVisibility(View.GONE);

        fileNameView.setTextColor(ContextCompat.getColor(mContext, R.color.orange));
        fileNameView.setTypeface(CustomTypeFace.getInstance(mContext).boldTypeface);
        unlockInput();
        ApiRequest.uploadMediaToS3(mContext, attachedMedia, "eFeedback", new ApiRequest.UploadingListener() {
            @Override
            public void result(int progress, int progressP) {
                // The message is sent with the attachment only after the upload reports success.
                if (progress == 1) {
                    presenter.sendFeedback(attachedMedia);
                    messageEdit.setFocusableInTouchMode(true);
                } else if (progress == -1) {
                    // On failure, the remove button, the file name styling and the text input are
                    // restored, and lockInput is called, so the user can retry or remove the file.
                    removeFileButton.setVisibility(View.VISIBLE);
                    messageEdit.setFocusableInTouchMode(true);
                    sendButton.setAlpha(1.0f);
                    lockInput();
                    fileNameView.setTextColor(ContextCompat.getColor(mContext, R.color.gray_737373));
                    fileNameView.setTypeface(CustomTypeFace.getInstance(mContext).regularTypeface);
                    fileNameView.setText(attachedMedia.name);
                    AppToast.showSnackbarMessage(rootView, "Sending failed please try again.");
                } else {
                    // For example, progressP 42 shows "Sending...42%".
                    fileNameView.setText("Sending..." + progressP + "%");
                }
            }
        });

    }


    /**
     * Shows the recipient and subject selection panel, or hides it when it is already visible.
     */
    private void onUserClick(View view) {
        // The icon stays unclickable until the open animation ends or hideSelection re-enables it,
        // which stops overlapping animations.
        view.setClickable(false);
        if (selectionLayout.getVisibility() == View.GONE) {
            selectionLayout.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) selectionLayout.getLayoutParams();
            // Places the panel above the input card by the card's current height plus size_20, so
            // the card must already be laid out for this to work.
            layoutParams.bottomMargin = boxCard.getHeight() + getResources().getDimensionPixelSize(R.dimen.size_20);
            selectionLayout.animate().translationY(0).setDuration(300).setListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setClickable(true);
                }
            }).start();
        } else {
            hideSelection(view);
        }
    }

    /**
     * Leaves reply mode, so the recipient icon can be used again and the getters fall back to
     * selectedUser and selectedPaper.
     */
    private void onCloseReply(View view) {
        AppCompactUtils.disableWithFade(view);
        userIcon.setAlpha(1f);
        userIcon.setClickable(true);
        selectedFeedback = null;
        replyLayout.setVisibility(View.GONE);
    }

    /**
     * resetForm clears attachedMedia, so the following updateSendButton disables sending unless
     * some text remains.
     */
    private void onRemoveFile(View view) {
        AppCompactUtils.disableWithFade(view);
        resetForm();
        updateSendButton();
    }

    /**
     * A recipient is required unless the user is replying or the screen is in activity mode. After
     * that, a connection is needed, and any existing attachment is prepared and uploaded before
     * the message is sent.
     */
    private void onSendClick(View view) {
        if (replyLayout.getVisibility() != View.VISIBLE && (selectedUser == null && !(getArguments() != null && getArguments().containsKey("id")))) {
            shakeUserIcon();
            AppToast.showSnackbarMessage(rootLayout, "Please select sent to user");
        } else if (Connectivity.isConnected(mContext)) {
            if (attachedMedia != null && com.bramebex.utils.ScopedStorageUtilsKt.fileExists(attachedMedia.path, getActivityContext().getContentResolver())) {
                // For media type 1, the value handleSelectedDocument stores for MediaStore images,
                // the image goes through ImageResizer with 768, 1024 and 85 into a new
                // IMG_<millis>.jpg. The attachment's path is then switched to this copy, so the
                // copy is what gets uploaded.
                if (attachedMedia.mediaType == 1) {
                    File dir = new File(StorageLoaction.captureImagesDirectory);
                    dir.mkdirs();
                    File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
                    // A path that is a real file is read directly; otherwise the path is parsed as
                    // a content URI and its bytes are read through the ContentResolver.
                    if (new File(attachedMedia.path).exists()) {
                        if (!ImageResizer.writeImage(ImageResizer.resizeFile(new File(attachedMedia.path), 768, 1024), file, 85)) {
                            // If the resized image cannot be written, the send view is re-enabled
                            // and the method returns without uploading or sending.
                            view.setClickable(true);
                            return;
                        }
                    } else {
                        try {
                            if (!ImageResizer.writeImage(ImageResizer.resizeBytes(com.bramebex.utils.ScopedStorageUtilsKt.readBytes(requireActivity().getContentResolver().openInputStream(Uri.parse(attachedMedia.path))), 768, 1024), file, 85)) {
                                view.setClickable(true);
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            view.setClickable(true);
                            return;
                        }
                    }


                    attachedMedia.path = file.getAbsolutePath();
                }
                uploadAttachment();
            } else {
                // With no attachment, or one whose file no longer exists, only the text is sent.
                presenter.sendFeedback(null);
            }
            // The UploadDocument event is logged as soon as sending starts, before the upload
            // outcome is known.
            if (getArguments() != null && getArguments().containsKey("is_upload_document") && getArguments().getInt("is_upload_document") == 1) {
                ((BaseActivity) mContext).mFirebaseAnalytics.logEvent("UploadDocument",
                        AnalyticDataUtils.getInstance(mContext).getAnalyticsBundle());
            }
        } else {
            AppToast.showSnackbarResId(rootLayout, R.string.internet);
        }
    }

    private void shakeUserIcon() {
        // Scales the icon from 0.5 to 1 on both axes with a bounce. Each run lasts 500 ms and
        // repeats 5 times, giving 6 runs and about 3 seconds in total.
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(userIcon, "scaleX", 0.5f, 1);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(userIcon, "scaleY", 0.5f, 1);
        animatorX.setDuration(500);
        animatorX.setRepeatCount(5);
        animatorX.setInterpolator(new BounceInterpolator());
        animatorY.setDuration(500);
        animatorY.setRepeatCount(5);
        animatorY.setInterpolator(new BounceInterpolator());
        AnimatorSet set = new AnimatorSet();
        set.play(animatorX).with(animatorY);
        set.start();
    }

    private void onAttachClick(View view) {
        // Dims and disables the attach icon for 200 ms to stop repeat taps.
        view.setClickable(false);
        view.setAlpha(0.5f);
        view.postDelayed(() -> enableView(view), 200);
        // If permissions are already granted, the dialog opens now; otherwise onPermissionResult
        // opens it once the user grants them.
        if (((BaseActivity) getActivity()).checkReadWritePermissions(this::onPermissionResult)) {
            showAttachmentDialog();
        }
    }

    private void onPermissionResult(boolean granted) {
        if (granted) {
            showAttachmentDialog();
        }
    }

    private static void enableView(View view) {
        view.setAlpha(1f);
        view.setClickable(true);
    }

    private void onSubjectClick(View view) {
        presenter.loadFilterData(true, 2);
    }

    private void onLayoutChanged(View v, int left, int top, int right, int bottom,
                                 int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // A smaller bottom edge means the list got shorter, for example when the keyboard opens,
        // so the view scrolls to the newest message after 100 ms.
        if (bottom < oldBottom) {
            recyclerView.postDelayed(this::scrollToLatest, 100);
        }
    }

    /**
     * Called after count older items are prepended, and scrolls up by the height of the item at
     * count - 1 plus 10 px. For example, a 120 px item scrolls by -130, and a zero-height view
     * scrolls by -200. If no holder is bound at that position, the exception is caught and logged
     * and no scroll happens.
     */
    private void scrollToItem(int count) {
        try {
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(count - 1);
            View view = viewHolder.itemView;
            int heightOfView = view == null || view.getHeight() == 0 ? -200 : -(view.getHeight() + 10);
            recyclerView.scrollBy(0, heightOfView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void scrollToLatest() {
        // Reuses hideLoader, which scrolls to the last item when the list is not empty.
        hideLoader();
    }

    @Override
    public void setSelectedTeacher(User selectedUser) {
        this.selectedUser = selectedUser;
        card_fab_user.setText(selectedUser.name);
    }

    @Override
    public String getPaperName() {
        // Returns "" when replying or when no subject is chosen.
        return (selectedFeedback != null) ? "" : selectedPaper != null ? selectedPaper.getName() : "";
    }

    @Override
    public void hideLoader() {
        // The size check avoids scrolling to position -1 when the list is empty.
        if (feedbackList.size() > 0) {
            recyclerView.scrollToPosition(feedbackList.size() - 1);
        }
    }


    @Override
    public void selectPaper(Paper type) {
        this.selectedPaper = type;
        card_fab_paper.setText(type.getName());
    }

    @Override
    public String getSentTo() {
        // The reply target's creator comes first, then the chosen recipient, and otherwise "".
        return (selectedFeedback != null) ? selectedFeedback.createdBy : selectedUser != null ? selectedUser.name : "";
    }

    private Dialog dialog;

    @Override
    public void showMessage(String title, String msg) {
        // Dismisses any dialog still showing, so only one message dialog is open at a time.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = AppCompactUtils.showProfileImageDialog(mContext, title, msg);
    }

    @Override
    public void setAlpha2(float alpha) {
        // Hides the remove button and fades the send row to the given alpha over 150 ms.
        removeFileButton.setVisibility(View.GONE);
        llSend.animate().alpha(alpha).setDuration(150).start();
    }


    @Override
    public boolean isLoading() {
        return false;
    }

    @Override
    public ArrayList getFeedbackList() {
        return feedbackList;
    }


    public void hideSelection(View view) {
        // Does nothing while the panel is hidden. Otherwise it slides the panel down by size_50,
        // and only when the animation ends does it reset both button labels, hide the panel and
        // re-enable the view that was passed in, if any.
        if (selectionLayout.getVisibility() == View.GONE) return;
        selectionLayout.animate().translationY(getResources().getDimensionPixelSize(R.dimen.size_50)).setDuration(300).setListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                card_fab_paper.setText(R.string.subject);
                card_fab_user.setText(R.string.sent_to);
                selectionLayout.setVisibility(View.GONE);
                if (view != null) {
                    view.setClickable(true);
                }
            }
        }).start();
    }


    @Override
    public void clearInputs() {
        // Clears the recipient, subject, text and reply state after a send.
        hideSelection(null);
        selectedPaper = null;
        selectedUser = null;
        messageEdit.setText("");
        selectedFeedback = null;
        userIcon.setAlpha(1f);
        userIcon.setClickable(true);
        replyLayout.setVisibility(View.GONE);
        // For role id 5 in activity mode, the recipient set from the arguments is restored,
        // because the line above cleared it.
        if (userInfo.getRoleId() == 5 && getArguments() != null && getArguments().containsKey("id")) {
            selectedUser = studentUser;
        }
    }

    @Override
    public void setProgressVisibility(int visibility) {
        progressBar.setVisibility(visibility);
    }

    @Override
    public int getSentToUserId() {
        // Gives the reply target's user id first, then the chosen recipient's id, and otherwise 0.
        return (selectedFeedback != null) ? selectedFeedback.user_id : selectedUser != null ? selectedUser.id : 0;
    }

    @Override
    public int getClassSectionId() {
        // In activity mode the id comes from the class_section_id argument; otherwise it comes
        // from the student currently selected in StudentInfo.
        return (getArguments() != null && getArguments().containsKey("id")) ? getArguments().getInt("class_section_id") : StudentInfo.getInstance(userInfo).getSelectedStudent().getClass_section_id();
    }

    @Override
    public String getDescription() {
        return messageEdit.getText().toString();
    }

    @Override
    public CoordinatorLayout getRoot() {
        return rootLayout;
    }


    @Override
    public UserInfo getUserInfo() {
        return userInfo;
    }

    public Context getActivityContext() {
        // requireActivity throws IllegalStateException when the fragment is not attached, so this
        // must not be called after detachment.
        return requireActivity();
    }

    @Override
    public int getPaperId() {
        // Gives 0 when replying or when no subject is chosen.
        return (selectedFeedback != null) ? 0 : selectedPaper != null ? selectedPaper.getId() : 0;
    }

    @Override
    public void addFeedbackItem(FeedbackData feedbackData) {
        // Enters reply mode for the given message. It shows the message's sender and text, dims
        // and locks the recipient icon, and hides the selection panel.
        this.selectedFeedback = feedbackData;
        replyLayout.setVisibility(View.VISIBLE);
        createdByView.setText(selectedFeedback.createdBy);
        userIcon.setAlpha(0.4f);
        userIcon.setClickable(false);
        descriptionView.setText(selectedFeedback.msg);
        selectionLayout.setVisibility(View.GONE);
        // Pull-to-refresh on the home screen is turned off while replying.
        if (getActivity() instanceof HomeScreen) {
            getHomeActivity().setRefreshEnabled(false);
        }
    }

    @Override
    public void notityChangedAdapter() {
        adapter.notifyDataSetChanged();
    }


    /**
     * Handles live feedback broadcasts. A payload from another user is appended and scrolled into
     * view. When the list is empty or the broadcast carries no payload, a full refresh runs
     * instead.
     */
    private BroadcastReceiver tmp = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equals(ACTION_FEEDBACK)) {
                if (feedbackList.size() > 0 && intent.hasExtra("feedbackData")) {
                    FeedbackData feedbackData3 = intent.getParcelableExtra("feedbackData");
                    if (feedbackData3.user_id == userInfo.getUserId())  //message from self
                    {
                        return;
                    }
                    feedbackList.add(feedbackData3);
                    adapter.notifyDataSetChanged();
                    // Posting waits until the adapter change has been laid out before scrolling to
                    // the new last item.
                    recyclerView.post(this::scrollToLast);
                } else {
                    onRefresh();
                }
            }
        }

        private void scrollToLast() {
            recyclerView.scrollToPosition(feedbackList.size() - 1);
        }
    };

    /**
     * Updated by onRefresh only when online; onResume compares it with the current time to decide
     * on an automatic reload.
     */
    private long lastRefreshTime = System.currentTimeMillis();

    /**
     * Routes picker results. Camera (1101) goes to the editor (10112). Photo (233) sends images to
     * the editor and attaches other media directly. Documents (234) are attached. Editor results
     * (10112) are attached either from the returned URI or from the edited file.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 1101 && resultCode == Activity.RESULT_OK) {
            // The data URI's path is treated as a file path and handed to EditPhotoActivity with
            // request 10112.
            File photoFile = new File(data.getData().getPath());
            startActivityForResult(new Intent(mContext, EditPhotoActivity.class).setDataAndType(Uri.fromFile(photoFile), "image/*"), 10112);
        } else if (requestCode == 233 && resultCode == Activity.RESULT_OK && data != null) {
            LogMedia media = com.bramebex.utils.ScopedStorageUtilsKt.getLogMedia((Uri) (data.getParcelableArrayListExtra("SELECTED_PHOTOS")).get(0), requireActivity().getContentResolver());
            if (media != null) {
                if (media.mediaType == 1) {
                    startActivityForResult(new Intent(mContext, EditPhotoActivity.class).setDataAndType(Uri.parse(media.getPath()), "image/*"), 10112);
                } else {
                    attachedMedia = media;
                    showAttachedFile();
                }
            }
        } else if (requestCode == 234 && resultCode == Activity.RESULT_OK && data != null) {
            if (ScopedStorageUtilsKt.isScopedStorage()) {
                final ArrayList<LogMedia> mediaList = BaseActivity.getDocumentFiles(data, requireActivity().getApplication());
                if (mediaList.size() > 0) {
                    attachedMedia = mediaList.get(0);
                    showAttachedFile();
                }
            } else {
                handleSelectedDocument(data.getParcelableArrayListExtra("SELECTED_DOCS"));
            }
        } else if (requestCode == 10112 && resultCode == Activity.RESULT_OK && data != null) {
            boolean noEdit = data.getBooleanExtra("NO_EDIT", false);
            // NO_EDIT means the image is unchanged, so its URI goes through
            // handleSelectedDocument; otherwise the edited file is attached as a JPEG capture.
            if (noEdit) {
                ArrayList<Uri> files = new ArrayList<>();
                files.add(data.getData());
                handleSelectedDocument(files);
            } else {
                setCapturedImage(new File(data.getData().getPath()));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout depends on whether the app is currently active.
        return inflater.inflate(UserInfo.getInstance(mContext).isAppActive() ? R.layout.activity_create_notification : R.layout.empty_layout, container, false);
    }

    @Override
    public void onDestroy() {


        // Detaching the presenter again here covers the case where the view was never created,
        // since onDestroyView does the same for the normal path.
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // A non-null presenter shows that onViewAdded ran and registered the receiver, so the
        // unregister call here pairs with that registration.
        if (presenter != null) {
            requireContext().unregisterReceiver(tmp);
            presenter.detachView();
            try {
                // The EFeedback session event uses the start timestamp from onViewAdded. It is
                // logged only when arguments exist without the is_upload_document key.
                if (getArguments() != null && !getArguments().containsKey("is_upload_document")) {
                    BaseActivity baseActivity = (BaseActivity) mContext;
                    Bundle bundle = baseActivity.mAnalyticDataUtils.getAnalyticsBundle();
                    bundle.putString("start", analyticsStart);
                    bundle.putString("end", baseActivity.mAnalyticDataUtils.getTimestamp());
                    baseActivity.mFirebaseAnalytics.logEvent("EFeedback", bundle);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        // Reloads the first page; lastRefreshTime is reset only when a request is actually made.
        if (Connectivity.isConnected(mContext)) {
            lastRefreshTime = System.currentTimeMillis();
            presenter.loadFeedback(false, userInfo.getUserId(), 5);
        } else {
            AppToast.showSnackbarResId(rootLayout, R.string.internet);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads when more than 10 minutes have passed since the last refresh; for example,
        // returning after 11 minutes triggers it. Math.abs also triggers a reload if the clock
        // moved backwards by that much.
        if (presenter != null && Math.abs(System.currentTimeMillis() - lastRefreshTime) > TimeUnit.MINUTES.toMillis(10)) {
            onRefresh();
        }
    }

    public String analyticsStart = "";

    @Override
    public void onViewAdded(View view, Bundle bundle) {

        analyticsStart = AnalyticDataUtils.getInstance(mContext).getTimestamp();
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering ACTION_FEEDBACK to this receiver.
        requireContext().registerReceiver(tmp, new IntentFilter(ACTION_FEEDBACK), Context.RECEIVER_NOT_EXPORTED);
        rootView = view;
        // userInfo and presenter must exist before initViews, which reads the role id and writes
        // presenter.activityId and sessionId.
        userInfo = UserInfo.getInstance(mContext);

        presenter = new SchoolFeedbackPresenter(this);

        // Starts loading filter data before the views are set up, with false as the first
        // argument.
        presenter.loadFilterData(false, 1);
        initViews();
        setAdapter();
        // The first page load runs after setAdapter, so the results have a list to fill.
        onRefresh();
    }

    LinearLayoutManager layoutManager;

    /**
     * Attaches the adapter, scrolls to the newest message when the list gets shorter, and pages
     * older messages in when the user scrolls to the top.
     */
    public void setAdapter() {
        layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        recyclerView.addOnLayoutChangeListener(this::onLayoutChanged);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Skips any checks while the presenter is already loading, so requests do not
                // stack.
                if (presenter.loading) return;
                int first = layoutManager.findFirstCompletelyVisibleItemPosition();

                // Loads an older page when the first item is fully visible, more than one page
                // exists, the progress bar is hidden, and more than 100 ms have passed since
                // lastScrollTime.
                if (first == 0 && totalPage > 1 && progressBar.getVisibility() == View.GONE && Math.abs(System.currentTimeMillis() - lastScrollTime) > 100) {
                    if (Connectivity.isConnected(mContext)) {
                        presenter.loadFeedback(true, userInfo.getUserId(), 5);
                    } else {
                        AppToast.showSnackbarResId(rootLayout, R.string.internet);
                    }
                }


            }
        });

    }


    @Override
    public void setTotalPage(int totalPage) {
        // Stored only to gate paging in the scroll listener.
        this.totalPage = totalPage;

    }

    @Override
    public void resetForm() {
        // Returns the file row to its idle style and hides it, then drops the attachment.
        fileNameView.setText("");
        fileNameView.setTextColor(ContextCompat.getColor(mContext, R.color.gray_737373));
        fileNameView.setTypeface(CustomTypeFace.getInstance(mContext).regularTypeface);
        fileLayout.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        attachedMedia = null;
    }

    @Override
    public int getFeedbackId() {
        // Returns the feedback_id of the last item in the list, or 0 when the list is empty.
        return feedbackList.size() > 0 ? ((FeedbackData) feedbackList.get(feedbackList.size() - 1)).feedback_id : 0;
    }

    @Override
    public void notifyItemsInserted(int count) {
        // An older page is inserted at positions 0 to count - 1. The scroll is posted so that it
        // runs after layout, when scrollToItem can find the holder.
        adapter.notifyItemRangeInserted(0, count);
        recyclerView.post(() -> scrollToItem(count));
    }

}
