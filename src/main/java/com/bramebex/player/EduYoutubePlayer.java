/*
 * Plays a video whose link arrives in the launching intent's "url" extra, inside a chromeless
 * embedded player with its own play/pause buttons, seek bar and time labels. onCreate pulls the
 * 11-character id out of that link and wires the views. onResume then either reloads the video at
 * the saved position or initializes the player view, whose success callback stores the player,
 * loads the video and attaches the state and playback listeners that drive the controls.
 * Initialization failure or a playback error hands off to PlayerActivity when a non-empty
 * "s3_media_url" extra exists. onPause records the position, and onSaveInstanceState and onDestroy
 * release the player.
 */
package com.bramebex.player;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.os.HandlerCompat;

import com.bramebex.R;
import com.bramebex.utils.AppToast;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EduYoutubePlayer extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

    /**
     * Filled in onCreate and passed to the player view's initialize call in onResume.
     */
    private String apiKey;
    /**
     * Replaced in onCreate by extractVideoId, so it is null when the link does not match.
     */
    private String videoId = "wKJ9KzGQq0w";
    /**
     * Position in milliseconds, recorded in onPause and used as the start offset for every
     * loadVideo call.
     */
    private int savedPosition;
    private ImageView playButton;
    private ImageView pauseButton;
    private SeekBar seekBar;
    private TextView playTimeView,currentTimeView;
    String durationText;
    private LinearLayout controlLayout;
    /**
     * Cleared before the fallback launches so that repeated onError calls start PlayerActivity at
     * most once.
     */
    private boolean canFallback = true;

    private YouTubePlayer youTubePlayer;
    private YouTubePlayerView youTubePlayerView;

    /**
     * All three handlers run on the main looper, so the runnables they post may touch views
     * directly.
     */
    private Handler currentTimeHandler = HandlerCompat.createAsync(Looper.getMainLooper());
    private Handler remainingTimeHandler = HandlerCompat.createAsync(Looper.getMainLooper());
    private Handler seekHandler = HandlerCompat.createAsync(Looper.getMainLooper());


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Force landscape on phone-sized screens
        if (this.getResources().getConfiguration().smallestScreenWidthDp < 600) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        setContentView(R.layout.activity_custom_youtube_player);
        try {
            // Drops every "EDU" substring from the literal, Base64-decodes the rest and reads the
            // bytes as UTF-8, which every Java platform supports.
            apiKey = new String(Base64.decode("QUw8FHU9NiCZPhFKBOPNDJSjaL4aF1ElQuEKGdycXSpOnIaaF1mWIUB".replace("EDU","") , Base64.DEFAULT), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // setTurnScreenOn exists only from API 27, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setTurnScreenOn(true);
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        videoId = extractVideoId(getIntent().getStringExtra("url"));
        // Null or empty id shows a toast and goes back; the rest of this method still runs in the
        // same call.
        if(TextUtils.isEmpty(videoId)){
            AppToast.showToastMessageOnUiThread(this,"Invalid video content");
            onBackPressed();
        }
        seekBar = findViewById(R.id.video_seekbar);
        youTubePlayerView =  findViewById(R.id.youtube_player);
        playTimeView = findViewById(R.id.play_time);
        pauseButton = findViewById(R.id.pause_video);
        playButton = findViewById(R.id.play_video);
        currentTimeView = findViewById(R.id.current_time_running);
        controlLayout = findViewById(R.id.video_control);

        seekBar.setOnSeekBarChangeListener(seekBarListener);
        playButton.setOnClickListener(view -> onPlayClick(view));
        pauseButton.setOnClickListener(view -> onPauseClick(view));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try{
            remainingTimeHandler.removeCallbacks(updateRunnable);
            if (youTubePlayer != null) {
                youTubePlayer.release();
                youTubePlayer = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        // Without a non-empty fallback extra, nothing happens here and the activity stays open.
        if(getIntent().hasExtra("s3_media_url") && !TextUtils.isEmpty(getIntent().getStringExtra("s3_media_url"))){
            canFallback = false;
            PlayerActivity.startPlayerForPath(this,getIntent().getStringExtra("s3_media_url"));
            finish();
        }
    }

    private YouTubePlayer.PlayerStateChangeListener stateChangeListener = new YouTubePlayer.PlayerStateChangeListener() {

        @Override
        public void onError(YouTubePlayer.ErrorReason arg0) {
            // Same handoff as onInitializationFailure, guarded by canFallback so a second error
            // does nothing.
            if(canFallback && getIntent().hasExtra("s3_media_url") && !TextUtils.isEmpty(getIntent().getStringExtra("s3_media_url"))){
                canFallback = false;
                PlayerActivity.startPlayerForPath(EduYoutubePlayer.this,getIntent().getStringExtra("s3_media_url"));
                finish();
            }
        }
        @Override
        public void onVideoStarted() {
            try{
                // The custom controls become visible only once a video actually starts, and the
                // once-per-second current-time loop starts here.
                controlLayout.setVisibility(View.VISIBLE);
                updatePlayButtons();
                updateCurrentTime();
            }catch (Exception e){
                e.printStackTrace();
            }

        }
        @Override
        public void onVideoEnded() {
            try{
                if(youTubePlayer != null){
                    // Rewinds to the start, then pauses 100 ms later through a view post rather
                    // than pausing straight after the seek.
                    youTubePlayer.seekToMillis(0);
                    pauseButton.postDelayed(() -> pausePlayer(), 100);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        @Override
        public void onLoading() {}
        @Override
        public void onLoaded(String videoId) {}
        @Override
        public void onAdStarted() {}

        private void pausePlayer(){
            youTubePlayer.pause();
        }
    };


    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {}

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            try{
                if(youTubePlayer != null){
                    int duration = youTubePlayer.getDurationMillis();
                    // Seek bar progress is a percent of the duration, converted back to
                    // milliseconds before seeking.
                    int videoTimeInMillis = progressToMillis(seekBar.getProgress(),duration);
                    youTubePlayer.seekToMillis(videoTimeInMillis);
                    updateSeekBar();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };


    private YouTubePlayer.PlaybackEventListener playbackEventListener = new YouTubePlayer.PlaybackEventListener() {
        @Override
        public void onPlaying() {
            // Each time playback (re)starts, the total duration label, seek bar loop and button
            // pair are refreshed.
            updateDurationText();
            updateSeekBar();
            updatePlayButtons();
        }
        @Override
        public void onPaused() {
            updatePlayButtons();
        }
        @Override
        public void onStopped() {
            updatePlayButtons();
        }

        @Override
        public void onBuffering(boolean b) {}
        @Override
        public void onSeekTo(int i) {}
    };


    /**
     * Exactly one of the two buttons is visible: pause while playing, play otherwise or when there
     * is no player.
     */
    private void updatePlayButtons() {
        if (youTubePlayer != null && youTubePlayer.isPlaying()) {
            playButton.setVisibility(View.GONE);
            pauseButton.setVisibility(View.VISIBLE);
        }else{
            playButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, final YouTubePlayer player, boolean wasRestored) {
        youTubePlayer = player;
        // A restored player keeps its own video and position, so loading happens only on a fresh
        // initialization.
        if (!wasRestored) {
            try{
                player.loadVideo(videoId,savedPosition);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        try{
            // Custom-layout fullscreen with the chromeless style hides the player's built-in
            // controls, leaving the activity's views as the only controls.
            player.addFullscreenControlFlag(YouTubePlayer.FULLSCREEN_FLAG_CUSTOM_LAYOUT);
            player.setFullscreenControlFlags(YouTubePlayer.FULLSCREEN_FLAG_CUSTOM_LAYOUT);
            player.setFullscreen(true);
            player.setPlayerStyle(YouTubePlayer.PlayerStyle.CHROMELESS);
            player.setPlayerStateChangeListener(stateChangeListener);
            player.setPlaybackEventListener(playbackEventListener);

        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Truncates the total to whole seconds first: progress 50 with 125,700 ms gives 125 s, 62.5,
     * then 62, returning 62,000.
     */
    public int progressToMillis(int progress,int totalTime){
        int seekTime = (int) (((progress/100.0) * (totalTime/1000)));
        return seekTime*1000;
    }


    private void onPauseClick(View view){
        try{
            if (youTubePlayer != null) {
                if (youTubePlayer.isPlaying()) {

                    youTubePlayer.pause();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    private void onPlayClick(View view){
        try{
            if (youTubePlayer != null) {
                if (!youTubePlayer.isPlaying()) {
                    youTubePlayer.play();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        try{
            super.onPause();
            // Saved so onResume can reload the video from where it stopped.
            if(youTubePlayer != null)
                savedPosition = youTubePlayer.getCurrentTimeMillis();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        try{
            // A kept player means a plain pause and resume, so the video is reloaded directly;
            // otherwise initialize runs asynchronously and ends in onInitializationSuccess or
            // onInitializationFailure.
            if (videoId != null) {
                if(youTubePlayer != null) {
                    youTubePlayer.loadVideo(videoId, savedPosition);
                }else{
                    youTubePlayerView.initialize(apiKey,this);
                }
            }
        }catch (Exception e){
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        try{
            // Releasing and nulling the player here makes the next onResume run initialize again
            // instead of using a stale player.
            if(youTubePlayer != null) youTubePlayer.release();
            youTubePlayer = null;
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Shows the remaining time and reposts itself every 100 ms on remainingTimeHandler for as long
     * as it keeps running.
     */
    private Runnable updateRunnable = new Runnable(){
        public void run() {
            updateRemainingTime();
            remainingTimeHandler.postDelayed(this, 100L);
        }
    };

    private void updateRemainingTime() {
        try{
            if(youTubePlayer == null) return;
            // Remaining time is duration minus position, e.g. 120,000 − 45,000 = 75,000 ms, shown
            // as "01:15".
            int remainingTimeMillis = youTubePlayer.getDurationMillis() - youTubePlayer.getCurrentTimeMillis();
            durationText = formatTime(remainingTimeMillis);
            playTimeView.setText(durationText);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void updateCurrentTime() {
        try{
            if (youTubePlayer != null) {
                // Errors reading the position are swallowed here so the rescheduling below still
                // happens.
                try{
                    int currentPosition = youTubePlayer.getCurrentTimeMillis();
                    String timeString = formatTime(currentPosition);
                    currentTimeView.setText(timeString);
                }catch (Exception e){}
            }
            if (youTubePlayer != null) {
                // Reposts itself every second while a player exists, so the loop ends once the
                // player is released and set to null.
                currentTimeHandler.postDelayed(()-> runUpdateCurrentTime(), 1000L);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void updateDurationText() {
        try{
            if(youTubePlayer == null) return;
            int totalDurationMillis = youTubePlayer.getDurationMillis();
            durationText = formatTime(totalDurationMillis);
            playTimeView.setText(durationText);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void refreshSeekBar() {
        updateSeekBar();
    }

    private void updateSeekBar() {
        try{
            if (youTubePlayer != null) {
                int currentMillis = youTubePlayer.getCurrentTimeMillis();
                // Position as a percent of duration: 30,000 of 120,000 ms gives 25.
                float percentage = ((float) currentMillis / youTubePlayer.getDurationMillis()) * 100;
                seekBar.setProgress((int) percentage);
            }
            // The one-second repeat continues only while playing; onPlaying restarts it after a
            // pause.
            if (youTubePlayer != null && youTubePlayer.isPlaying()) {
                try{
                    // Replaces the field's runnable with a seek bar refresh, so the object held in
                    // updateRunnable changes after the first call.
                    updateRunnable=()-> refreshSeekBar();
                    seekHandler.postDelayed(updateRunnable, 1000L);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Hours appear only when non-zero: 3,725,000 ms gives 3725 s, 62 min and 1 h, so "1:02:05";
     * 125,000 ms gives "02:05".
     */
    public String formatTime(int millis) {
        int seconds = millis / 1000;
        int minutes = seconds / 60;
        int hours = minutes / 60;


        minutes %= 60;
        seconds %= 60;

          String durationText = (hours == 0 ? "" : hours + ":") +  String.format("%02d:%02d",minutes,seconds);

        return durationText;
    }

    private String extractVideoId(String youtubeUrl) {
        String videoId = null;
        // Accepts http or https with an optional subdomain, then either the short-link host or a
        // main-site path ending in a non-word character. It captures the next 11 word or hyphen
        // characters only if no id character follows. The negative lookahead rejects matches that
        // sit inside an HTML anchor's attribute or text.
        String regex = "https?:\\/\\/(?:[0-9A-Z-]+\\.)?(?:youtu\\.be\\/|youtube\\.com\\S*[^\\w\\-\\s])([\\w\\-]{11})(?=[^\\w\\-]|$)(?![?=&+%\\w]*(?:['\"][^<>]*>|<\\/a>))[?=&+%\\w]*";
        Pattern compiledPattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher matcher = compiledPattern.matcher(youtubeUrl);
        // find returns the first match anywhere in the string, so surrounding text is allowed;
        // with no match the result stays null.
        if (matcher.find()){
            videoId = matcher.group(1);
        }
        return videoId;
    }

    /**
     * Indirection used by the delayed post in updateCurrentTime to restart the loop.
     */
    private void runUpdateCurrentTime() {
        updateCurrentTime();
    }
}
