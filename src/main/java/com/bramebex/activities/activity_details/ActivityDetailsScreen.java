/*
 * Shows one ActivityLog that arrives as the serializable "almanac" extra. It shows the author, a
 * class/section line, the title followed by an HTML description with clickable links, and a
 * two-column media grid, plus optional edit, watch-class and chat controls. onCreate reads the log
 * and marks it read, then setGUI binds the views; populateDetails and setAdapter rely on those
 * bound views. Link taps go to YouTube, video, audio or PDF viewers, and opening video of a type
 * 15 log also reports attendance. Chat sits in a bottom sheet that hosts FragEduChat; back
 * collapses the sheet first, and a successful edit closes this screen with RESULT_OK.
 */
package com.bramebex.activities.activity_details;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramebex.R;
import com.bramebex.activities.BaseActivity;
import com.bramebex.activities.edit.EditAlmanacScreen;
import com.bramebex.activities.feedback.FragEduChat;
import com.bramebex.activities.show_images.ShowImages;
import com.bramebex.adapters.MediaAdapter;
import com.bramebex.customViews.EduTextView;
import com.bramebex.models.ActivityLog;
import com.bramebex.models.LogMedia;
import com.bramebex.networkOperations.ApiRequest;
import com.bramebex.pdf.PDFViewer;
import com.bramebex.player.AudioPlayer;
import com.bramebex.player.PlayerActivity;
import com.bramebex.player.YoutubePlayer;
import com.bramebex.utils.AppCompactUtils;
import com.bramebex.utils.AppToast;
import com.bramebex.utils.GridSpacingItemDecoration;
import com.bramebex.utils.ImageUtils;
import com.bramebex.utils.PaperUtils;
import com.bramebex.utils.UiUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.HashMap;

import me.saket.bettermovementmethod.BetterLinkMovementMethod;

/**
 * Displays the details of an activity log.
 */
public class ActivityDetailsScreen extends BaseActivity
       implements DetailView {
    //bottom linear layout
    private  BottomSheetBehavior bottomSheet;
    /**
     * Stays null unless chat is set up. It receives RESULT_OK activity results other than the edit
     * request.
     */
    private FragEduChat chatFragment;
    /**
     * Read in onCreate from the "almanac" extra. setGUI, populateDetails and the click handlers
     * all dereference it.
     */
    private ActivityLog activityLog;
    /**
     * These view fields are assigned in setGUI and stay null until it runs.
     */
    private RecyclerView mediaRecycler;
    private EduTextView nameView;
    private EduTextView subjectView;
    private EduTextView descriptionView;
    /**
     * When true, onBackPressed returns without doing anything. It is changed only through
     * setBackBlocked.
     */
    private boolean backBlocked = false;


    /**
     * Empty on purpose. Giving the sheet layout a click listener makes it clickable, so taps on it
     * are consumed there.
     */
    private static void onBottomSheetClick(View view) {

    }

    /**
     * toggle bottomSheet
     */
    private void toggleBottomSheet(View view) {

        AppCompactUtils.disableWithFade(view);

        // Expanded collapses; any other state, such as collapsed, dragging or settling, expands.
        if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        }

    }

    /**
     * listener when link clicked
     */
    private boolean onLinkClicked(TextView textView, String url) {

        // The checks run in a fixed order: YouTube, video, audio, then PDF. The first match opens
        // the link and returns true; no match returns false, so the link is not handled here.
        if (YoutubePlayer.isYoutubeUrl(url)) {
            recordVcAttendance();
            YoutubePlayer.showPlayer(this, url);
            return true;
        }

        if (PlayerActivity.isVideoFile(url)) {
            recordVcAttendance();
            PlayerActivity.startPlayerForPath(mContext, url);
            return true;
        }

        // Audio and PDF links open without recording attendance.
        if (AudioPlayer.isAudioFile(url)) {
            new AudioPlayer(mContext, url).show();
            return true;
        }

        if (PDFViewer.isPdf(url)) {
            PDFViewer.startFromUrl(mContext, url);
            return true;
        }

        return false;
    }

    /**
     * listener when link long clicked
     */
    private static boolean onLinkLongClicked(TextView textView, String url) {
        // Returning false reports every long click as not handled here.
        return false;
    }


    //go back

    private void onNavigateUp(View view) {

         onBackPressed();
    }

    /**
     * opens edit screen
     * @param view
     */
    private void openEditAlmanac(View view) {

        AppCompactUtils.disableWithFade(view);

        Bundle bundle = new Bundle();

        bundle.putSerializable("almanac", activityLog);

        // The log goes back out as "almanac". Request code 2227 is what onActivityResult matches
        // to close this screen after a successful edit.
        startActivityForResult(new Intent(mContext, EditAlmanacScreen.class).putExtras(bundle), 2227);

    }


    /**
     * shows user details
     * @param view
     */
    private void openAvatarProfile(View view) {

        UiUtils.dimAndDisable(view);

        UiUtils.showProfileDialog(this,
                activityLog.avatar,
                activityLog.created_by);

    }

    /**
     * opens youtube video
     * @param view
     */
    private void openYoutubeVideo(View view) {

        try {

            ImageUtils.disableTemporarily(view);

            //record VC attendance
            recordVcAttendance();

            // FLAG_ACTIVITY_NEW_TASK starts the viewer in its own task. If no app can open the
            // URL, the exception is caught and a toast is shown instead.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(activityLog.youtube_url))
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

        } catch (Exception ex) {
            ex.printStackTrace();

            AppToast.showToastResIdOnUiThread(mContext, R.string.no_application_found);

        }
    }

    /*
    * record VC attendance for activity type 15 */
    private void recordVcAttendance() {

        // Called from the watch button and from YouTube and video link taps, so each of those
        // opens sends one request.
        if (activityLog.activity_type == 15) {
            ApiRequest.vcAttendance(mContext,
                    userInfo,
                    activityLog);
        }
    }


    /**
     * setting up chat section
     */
    private void setupChat() {

        //set bottom margin to recycler view
        LinearLayout.LayoutParams params =
                ((LinearLayout.LayoutParams) mediaRecycler.getLayoutParams());

        params.bottomMargin =
                getResources().getDimensionPixelSize(R.dimen.size_50);

        LinearLayout llBottomSheet = findViewById(R.id.mBottomSheet);

        llBottomSheet.setOnClickListener(ActivityDetailsScreen::onBottomSheetClick);

        TextView chatView = findViewById(R.id.tvChat);

        // The count is added in parentheses only when positive. For example, label "X" with count
        // 3 shows "X (3)", and with count 0 just "X".
        chatView.setText(activityLog.chat_label +

                ((activityLog.chat_count > 0) ?
                        " (" + activityLog.chat_count + ")" : ""));

        llBottomSheet.setVisibility(View.VISIBLE);

        bottomSheet = BottomSheetBehavior.from(llBottomSheet);

        // Not hideable, so a downward swipe stops at the collapsed state and the chat header stays
        // on screen.
        bottomSheet.setHideable(false);

        bottomSheet.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

            @Override
            public void onStateChanged(@NonNull View sheet, int newState) {

                // Reads the behavior's current state rather than newState. The arrow points down
                // when expanded and up when collapsed, and it is left unchanged in intermediate
                // states.
                if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED)
                    chatView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0);

                else if (bottomSheet.getState() == BottomSheetBehavior.STATE_COLLAPSED)
                    chatView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_up, 0);


            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }

        });

        chatView.setOnClickListener(arg0 -> toggleBottomSheet(arg0));

        Bundle bundle = new Bundle();

        bundle.putInt("id", activityLog.id);

        bundle.putInt("sender_id", activityLog.sender_id);

        bundle.putInt("session_id", activityLog.session_id);

        bundle.putString("created_by", activityLog.created_by);

        bundle.putInt("is_upload_document", activityLog.is_upload_document);

        bundle.putInt("class_section_id", activityLog.class_section_id);

        bundle.putString("class_name",activityLog.class_name);

        // An existing fragment is looked up by tag first, so a restored one is reused instead of
        // added twice. The new bundle is applied only to a freshly created fragment.
        chatFragment = (FragEduChat) getSupportFragmentManager()
                .findFragmentByTag(FragEduChat.class.getSimpleName());

        if (chatFragment == null) {

            chatFragment = new FragEduChat();

            chatFragment.setArguments(bundle);

            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.flContainer, chatFragment,
                            FragEduChat.class.getSimpleName()).commit();
        }

    }

    /**
     * call back when media clicked
     * @param position
     */
    @Override
    public void openGallery(int position) {

        // Only media of type 1 go into the gallery; other types are skipped, and those before the
        // tapped one no longer count in its position.
        ArrayList<HashMap<String, String>> arrayList = new ArrayList();
        int skipped = 0;

        for (int i = 0; i < activityLog.getLogMedias().size(); i++) {

            LogMedia logMedia = (LogMedia) activityLog.getLogMedias().get(i);

            if (logMedia.getMediaType() == 1) {

                HashMap<String, String> hashMap = new HashMap();

                hashMap.put("image_name", logMedia.getPath());

                // Every gallery map value is a String, so the download flag and the media type are
                // stored as text.
                hashMap.put("is_download", String.valueOf(logMedia.is_download));

                hashMap.put("media_type", logMedia.getMediaType() + "");

                arrayList.add(hashMap);

            } else if (i < position) {
                // Example: medias [image, pdf, image] tapped at position 2 give skipped = 1, so
                // the gallery opens at index 1, which is the second image.
                skipped++;
            }
        }

        Bundle bundle = new Bundle();

        bundle.putSerializable("gallery", arrayList);

        // The image list travels as the serializable "gallery" extra, with sharing allowed.
        startActivity(new Intent(mContext, ShowImages.class)
                .putExtra("position", position - skipped)
                .putExtra("allow_sharing", true)
                .putExtras(bundle));

    }

    public void setBackBlocked(boolean value) {
        backBlocked = value;
    }

    /**
     * @return medias(images,audio,video,pdf) in log
     */
    @Override
    public ArrayList getMedias() {
        return activityLog.getLogMedias();
    }



    public void populateDetails() {

        nameView.setText(activityLog.getCreated_by());

        // An empty name or the literal text "null" in any case becomes "", so later checks only
        // need TextUtils.isEmpty.
        if (TextUtils.isEmpty(activityLog.getClass_name())
                || activityLog.getClass_name().equalsIgnoreCase("null")) {

            activityLog.setClass_name("");

        }

        if (TextUtils.isEmpty(activityLog.getSection_name())
                || activityLog.getSection_name().equalsIgnoreCase("null")) {

            activityLog.setSection_name("");

        }

        // The subject line is hidden only when both class and section are empty.
        if (TextUtils.isEmpty(activityLog.getClass_name())
                && TextUtils.isEmpty(activityLog.getSection_name())
        ) {

            subjectView.setVisibility(View.GONE);

        } else {

            // When both are present they are joined with a space, e.g. "5" and "A" give "5 A";
            // otherwise whichever one is non-empty is shown alone.
            if (!TextUtils.isEmpty(activityLog.getClass_name())
                    && !TextUtils.isEmpty(activityLog.getSection_name()))

                subjectView.setText(activityLog.getClass_name() + " " + activityLog.getSection_name());
            else {

                String className =
                        !TextUtils.isEmpty(activityLog.getClass_name()) ?
                                activityLog.getClass_name() :
                                activityLog.getSection_name();

                subjectView.setText(className);

            }

        }

        // Newlines become <br> before parsing, because HTML parsing treats raw newlines as
        // ordinary whitespace.
        String content = TextUtils.isEmpty(activityLog.getDescription())
                ? "" :
                activityLog.getDescription().replaceAll("\n", "<br>");

        Spanned spanned;
        // FROM_HTML_MODE_COMPACT needs API 24 (N); older versions use the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spanned = Html.fromHtml(content, Html.FROM_HTML_MODE_COMPACT);
        } else {
            spanned = Html.fromHtml(content);
        }

        SpannableStringBuilder ssb = new SpannableStringBuilder();

        // A non-empty title comes before the description as plain text, separated by a blank line.
        if (!TextUtils.isEmpty(activityLog.title)) {
            ssb.append(activityLog.title);
            ssb.append("\n\n");
        }

        ssb.append(spanned);

        descriptionView.setText(ssb);

        // linkify adds link spans for all Linkify patterns and installs the movement method, so
        // taps reach the listeners set below.
        BetterLinkMovementMethod movementMethod =
                BetterLinkMovementMethod.linkify(Linkify.ALL, descriptionView);

        movementMethod

                .setOnLinkClickListener(this::onLinkClicked)

                .setOnLinkLongClickListener(ActivityDetailsScreen::onLinkLongClicked);


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // A successful edit (request 2227) closes this screen with RESULT_OK. Other OK results go
        // to the chat fragment, and results that are not OK are dropped.
        if (requestCode == 2227
                && resultCode == RESULT_OK) {

            setResult(RESULT_OK);
            finish();

        } else if (chatFragment != null && resultCode == RESULT_OK)
            chatFragment.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onBackPressed() {

        // While blocked, back does nothing. Otherwise an expanded chat sheet collapses first, and
        // only a later press leaves the screen.
        if (backBlocked)
            return;

        if (bottomSheet != null && bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED)
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        else
            super.onBackPressed();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_detail);

        // Launching this screen requires extras that carry the "almanac" log.
        this.activityLog = (ActivityLog)
                getIntent().getExtras().getSerializable("almanac");

        //Mark this Activity Log Read
        PaperUtils.markActivityRead(activityLog != null ? activityLog.id : 0);
        // Failures during setup or population are printed and swallowed, leaving a partly bound
        // screen; a null log ends up here too, through setGUI.
        try {

            setGUI();
            populateDetails();

            // The grid is configured only when the log has at least one media item.
            if (activityLog.getLogMedias().size() > 0)
                this.setAdapter();

        } catch (Exception ex) {

            ex.printStackTrace();

        }

    }


    public void setAdapter() {

        mediaRecycler.setLayoutManager(new GridLayoutManager(mContext, 2));

        mediaRecycler.setItemAnimator(new DefaultItemAnimator());

        // Keep this equal to the 2 given to GridLayoutManager above, since the two values are set
        // separately.
        int spanCount = 2;

        int spacing = getResources().getDimensionPixelSize(R.dimen.size_10);

        mediaRecycler.addItemDecoration(
                new GridSpacingItemDecoration(spanCount, spacing,
                        true, 0));

        MediaAdapter adapter = new MediaAdapter(this);

        mediaRecycler.setAdapter(adapter);
    }


    public void setGUI() {

        Toolbar toolbar = findViewById(R.id.toolbar);

        toolbar.setElevation(sizes.scaleWidth(20));

        // The title is the activity type name, plus "-" and the raw class name when that is
        // present and not "null". For example, "Homework" with class "5" gives "Homework-5".
        toolbar.setTitle(
                activityLog.getActivityTypeName()
                        + ""
                        + (!TextUtils.isEmpty(activityLog.class_name) && !"null".equalsIgnoreCase(activityLog.class_name)
                        ? "-" + activityLog.class_name : ""));

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The navigation icon goes through onNavigateUp to onBackPressed, so the back-blocking and
        // sheet-collapse rules apply to it too.
        toolbar.setNavigationOnClickListener(view -> onNavigateUp(view));

        ImageView userPic = findViewById(R.id.userPic);

        //load user image
        ImageUtils.loadProfileImage(userPic, activityLog.avatar);


        mediaRecycler = findViewById(R.id.mRecyclerView);
        nameView = findViewById(R.id.name);
        subjectView = findViewById(R.id.subject);
        descriptionView = findViewById(R.id.description);

        ImageView editView = findViewById(R.id.tvEdit);

        // Edit is hidden for role id 5 and for logs whose is_edit is not 1.
        editView.setVisibility(((userInfo.getRoleId() == 5)
                || (activityLog.is_edit != 1)) ? View.GONE : View.VISIBLE);

        editView.setOnClickListener(v -> openEditAlmanac(v));
        userPic.setOnClickListener(v -> openAvatarProfile(v));

        TextView watchClassView = findViewById(R.id.tvWatchClass);

        // The watch button is shown only for type 15 logs that have a non-zero video_status and a
        // non-empty YouTube URL. Otherwise it keeps its layout visibility.
        if ((activityLog.activity_type == 15 && activityLog.video_status != 0)
                && !TextUtils.isEmpty(activityLog.youtube_url)) {

            watchClassView.setVisibility(View.VISIBLE);

            watchClassView.setOnClickListener(view -> openYoutubeVideo(view));
        }

        // Chat is set up only when is_chat is 1. Otherwise bottomSheet stays null, which
        // onBackPressed checks for.
        if (activityLog.is_chat == 1)
            setupChat();
    }

    @Override
    public ActivityDetailsScreen getActivity() {
        // Lets a DetailView holder reach the concrete screen.
        return this;
    }

}
