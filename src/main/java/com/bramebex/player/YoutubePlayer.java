/*
 * Shows a YouTube video in a bottom sheet dialog that switches the screen to fullscreen landscape
 * while it is open. showPlayer passes the link under the "url" argument. Once the dialog is shown,
 * setupBottomSheet expands the sheet, forces landscape and, when the player is ready, loads the id
 * that videoIdOf pulls out of that link. Dragging the sheet down dismisses it, and onDismiss then
 * restores portrait and logs a "VideoPlayer" analytics event through the hosting BaseActivity.
 * isYoutubeUrl applies the same pattern so callers can check a link before opening the player.
 */
package com.bramebex.player;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bramebex.R;
import com.bramebex.activities.BaseActivity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.ui.DefaultPlayerUiController;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class YoutubePlayer extends BottomSheetDialogFragment {

    // Extracts the 11-character video id from a youtu.be or youtube.com link, or null if none is found.
    private String videoIdOf(String youtubeUrl) {
        String videoId = null;
        // Group 1 captures the id, and the lookahead requires a non-id character or the end of
        // input right after it. The negative lookahead rejects a match whose trailing query
        // characters are followed by a quote and a closing '>' or by '</a>'.
        String regex = "https?:\\/\\/(?:[0-9A-Z-]+\\.)?(?:youtu\\.be\\/|youtube\\.com\\S*[^\\w\\-\\s])([\\w\\-]{11})(?=[^\\w\\-]|$)(?![?=&+%\\w]*(?:['\"][^<>]*>|<\\/a>))[?=&+%\\w]*";
        Pattern compiledPattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher matcher = compiledPattern.matcher(youtubeUrl);
        // find() scans the whole input, so the link may sit inside longer text, and only the first
        // match is used.
        if (matcher.find()){
            videoId = matcher.group(1);
        }
        return videoId;
    }

    public static boolean isYoutubeUrl(String youTubeURl) {
        boolean success;
        String videoId = null;
        // Same pattern as in videoIdOf, so a change to one should be copied to the other, or a
        // link could pass this check and still yield no id when played.
        String regex = "https?:\\/\\/(?:[0-9A-Z-]+\\.)?(?:youtu\\.be\\/|youtube\\.com\\S*[^\\w\\-\\s])([\\w\\-]{11})(?=[^\\w\\-]|$)(?![?=&+%\\w]*(?:['\"][^<>]*>|<\\/a>))[?=&+%\\w]*";
        Pattern compiledPattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher matcher = compiledPattern.matcher(youTubeURl);
        if (matcher.find()){
            videoId = matcher.group(1);
        }
        if (!TextUtils.isEmpty(videoId)){
            success = true;
        } else {
            success = false;
        }
        return success;
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Replaces the default dialog with a BottomSheetDialog styled by R.style.BottomSheetTheme,
        // whose design_bottom_sheet container setupBottomSheet looks up later.
        return new BottomSheetDialog(getActivity(), R.style.BottomSheetTheme);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated layout must contain youtube_player_view, which setupBottomSheet finds by
        // id.
        return inflater.inflate(R.layout.activity_youtube_player, container, false);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // All teardown runs inside the try, so an exception, such as a null activity or a host
        // that is not a BaseActivity, is printed and swallowed while the dismissal itself has
        // already happened.
        try {
            if (getActivity().getWindow() != null) {
                getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            // Undoes the landscape orientation forced in setupBottomSheet.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            BaseActivity baseActivity = (BaseActivity) getActivity();
            // The event gets the activity's startDate as "start" and the current timestamp as
            // "end", added to the bundle from getAnalyticsBundle.
            Bundle eventBundle = baseActivity.mAnalyticDataUtils.getAnalyticsBundle();
            eventBundle.putString("start", baseActivity.startDate);
            eventBundle.putString("end", baseActivity.mAnalyticDataUtils.getTimestamp());
            baseActivity.mFirebaseAnalytics.logEvent("VideoPlayer", eventBundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    private void setupBottomSheet(View view, DialogInterface dialog) {
        // BottomSheetDialog wraps the content in the design_bottom_sheet container, and the
        // BottomSheetBehavior attached to it controls dragging and state.
        FrameLayout bottomSheet = (FrameLayout) getDialog().findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        // With a peek height of 0, a collapsed sheet shows nothing, so the callback treats
        // collapsed like hidden and dismisses the fragment.
        behavior.setPeekHeight(0);
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_COLLAPSED || newState == BottomSheetBehavior.STATE_HIDDEN) {
                    dismiss();
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });

        YouTubePlayerView youtubePlayerView = view.findViewById(R.id.youtube_player_view);

        if (getDialog().getWindow() != null) {
            // Fullscreen is set on the dialog window here and cleared in onDismiss.
            getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // Registering the player view as a lifecycle observer ties it to this fragment's
        // lifecycle.
        getLifecycle().addObserver(youtubePlayerView);

        youtubePlayerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
            @Override
            public void onReady(@NonNull YouTubePlayer player) {
                // Once the player is ready, a DefaultPlayerUiController replaces the view's UI. It
                // hides the title, fullscreen, menu and YouTube buttons and shows the current time
                // and seek bar.
                DefaultPlayerUiController customPlayerUi = new DefaultPlayerUiController(youtubePlayerView, player);
                youtubePlayerView.setCustomPlayerUi(customPlayerUi.getRootView());

                customPlayerUi.showVideoTitle(false);
                customPlayerUi.showFullscreenButton(false);
                customPlayerUi.showMenuButton(false);
                customPlayerUi.showYouTubeButton(false);
                customPlayerUi.showCurrentTime(true);
                customPlayerUi.showSeekBar(true);
                // Reads the "url" argument set by showPlayer and starts at 0 seconds. If the link
                // has no id, videoIdOf returns null, and that null is what is passed to loadVideo.
                player.loadVideo(videoIdOf(getArguments().getString("url")), 0f);
            }
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Setup waits for the show listener, so the bottom sheet behavior and player are
        // configured only once the dialog is displayed.
        getDialog().setOnShowListener(dialog -> setupBottomSheet(view, dialog));
    }

    public static void showPlayer(BaseActivity baseActivity, String url){
        YoutubePlayer youtubePlayer = new YoutubePlayer();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        youtubePlayer.setArguments(bundle);
        // The fragment is added under the tag "YoutubePlayer" in the activity's support fragment
        // manager.
        youtubePlayer.show(baseActivity.getSupportFragmentManager(), "YoutubePlayer");
    }
}
