/*
 * A dialog that plays an audio file or URL with a seek bar, an elapsed/total time label and a
 * play/pause button. onCreate creates the MediaPlayer, sets the source and starts asynchronous
 * preparation; onPrepared starts playback and begins the updateProgress polling loop. The play
 * button's tag holds the position in ms to resume from: pausing, dragging the seek bar and
 * completion all write it, and pressing play reads it. Dismissing the dialog releases the player,
 * which also ends polling, and logs an analytics event when the context is a BaseActivity.
 */
package com.bramebex.player;

import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.bramebex.R;
import com.bramebex.activities.BaseActivity;
import com.bramebex.customViews.EduTextView;
import com.bramebex.utils.FileUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class AudioPlayer extends AlertDialog implements DialogInterface.OnDismissListener,SeekBar.OnSeekBarChangeListener {
    private SeekBar seekBar;
    private EduTextView timeView;
    private String durationText;
    String source;
    private MediaPlayer mediaPlayer;
    private Context context;

    public AudioPlayer(Context context, String source) {
        super(context);
        this.source = source;
        this.context = context;
    }

    /**
     * Hours appear only when nonzero, and minutes and seconds are the remainders within their hour
     * and minute. For 3725000 ms: hours 1, minutes 62−60 = 2, seconds 3725−3720 = 5, giving
     * "01:02:05"; for 125000 ms it gives "02:05".
     */
    private String formatTime(long mil) {
        String str;
        long hours = TimeUnit.MILLISECONDS.toHours(mil);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(mil) - TimeUnit.HOURS.toMinutes(hours);
        long seconds = (TimeUnit.MILLISECONDS.toSeconds(mil) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mil)));
        if (hours > 0) {
            str = "%02d:%02d:%02d";
            Object[] objArr = new Object[3];
            objArr[0] = Integer.valueOf((int) hours);
            objArr[1] = Integer.valueOf((int) minutes);
            objArr[2] = Integer.valueOf((int) seconds);
            return String.format(str, objArr);
        }
        str = "%02d:%02d";
        Object[] objArr = new Object[2];
        objArr[0] = Integer.valueOf((int) minutes);
        objArr[1] = Integer.valueOf((int) seconds);
        return String.format(str, objArr);
    }

    /**
     * Only mp3, m4a and mpa are accepted, compared case-insensitively; getFileExtension returns
     * the extension without its dot.
     */
    public static boolean isAudioFile(String path) {
        String extension = FileUtils.getFileExtension(path);
        if (extension.equalsIgnoreCase("mp3")) {
            return true;
        } else {
            if (extension.equalsIgnoreCase("m4a")) {
                return true;
            }
            if (extension.equalsIgnoreCase("mpa")) {
                return true;
            }
            return false;
        }
    }

    /**
     * Polls every 500 ms and re-posts itself only while playing and short of the duration.
     * Otherwise it stops, snapping the bar to the end only while still playing, so the play button
     * must restart it.
     */
    private void updateProgress() {
        if (this.mediaPlayer != null  ) {
            this.seekBar.postDelayed(new Runnable() {
                public void run() {
                    if (mediaPlayer != null && seekBar != null) {
                        // The bar's max is set to the duration in ms in onPrepared, so progress
                        // and position compare directly.
                        if (mediaPlayer.isPlaying() && seekBar.getProgress() < mediaPlayer.getDuration()) {
                            timeView.setText(formatTime((long) mediaPlayer.getCurrentPosition()) + " / " + durationText);
                            seekBar.setProgress(mediaPlayer.getCurrentPosition());
                            updateProgress();
                            return;
                        } else if (mediaPlayer.isPlaying()) {
                            seekBar.setProgress(mediaPlayer.getDuration());
                            return;
                        }
                    } else {
                        return;
                    }
                }
            }, 500);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        // The window feature is requested before super.onCreate, since features must be set before
        // the content view.
        requestWindowFeature(1);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_audio_player);
        setCanceledOnTouchOutside(false);
        this.seekBar = (SeekBar) findViewById(R.id.sbProgress);
        final EduTextView loadingView = (EduTextView) findViewById(R.id.tvLoading);
        this.timeView = (EduTextView) findViewById(R.id.tvTime);
        final ImageView playButton = (ImageView) findViewById(R.id.ivPlay);
        // The tag starts at 0 so the first play starts from the beginning; the button and seek bar
        // stay inert until the player is prepared.
        playButton.setTag(Integer.valueOf(0));
        playButton.setClickable(false);
        this.seekBar.setFocusableInTouchMode(false);
        this.seekBar.setProgress(0);
        this.mediaPlayer = new MediaPlayer();
        try {
            AudioManager audio = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            // Playback volume on stream 3 is raised to half its maximum only if it is lower: with
            // a maximum of 15 the target is 7, so a level of 4 becomes 7 and a level of 10 is left
            // alone.
            int maxVolume = audio.getStreamMaxVolume(3);
            int newVolume = maxVolume / 2;
            if (audio.getStreamVolume(3) < newVolume) {
                audio.setStreamVolume(3, newVolume, 0);
            }
            // If setDataSource throws an IOException, the remaining listener setup in this block
            // is skipped and the exception is printed.
            mediaPlayer.setDataSource(source);
            // prepareAsync is posted 50 ms later, so the listeners registered below are in place
            // before preparation can finish.
            loadingView.postDelayed(new Runnable() {
                public void run() {
                    AudioPlayer.this.mediaPlayer.prepareAsync();
                }
            }, 50);
            this.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer mediaPlayer) {
                    loadingView.setVisibility(View.GONE);
                    // The total time text is computed once here and reused by every polling
                    // update.
                    durationText = formatTime((long) mediaPlayer.getDuration());
                    seekBar.setMax(mediaPlayer.getDuration());
                    playButton.setImageResource(R.drawable.ic_pause);
                    playButton.setClickable(true);
                    seekBar.setFocusableInTouchMode(true);
                    mediaPlayer.start();
                    updateProgress();
                }
            });
            playButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Pausing stores the current position in the tag. Playing seeks back to the
                    // stored position and restarts polling, because updateProgress stops
                    // re-posting once playback is no longer running.
                    if (AudioPlayer.getMediaPlayer(AudioPlayer.this).isPlaying()) {
                        AudioPlayer.getMediaPlayer(AudioPlayer.this).pause();
                        playButton.setTag(Integer.valueOf(AudioPlayer.getMediaPlayer(AudioPlayer.this).getCurrentPosition()));
                        playButton.setImageResource(R.drawable.ic_play);
                        return;
                    }
                    AudioPlayer.getMediaPlayer(AudioPlayer.this).start();
                    int position = ((Integer) playButton.getTag()).intValue();
                    AudioPlayer.getMediaPlayer(AudioPlayer.this).seekTo(position);
                    seekBar.setProgress(position);
                    playButton.setImageResource(R.drawable.ic_pause);
                    updateProgress();
                }
            });

            this.mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    seekBar.setSecondaryProgress(percent);
                }
            });

            this.mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // These codes close the dialog after a toast; returning true marks them as
                    // handled. All other error codes fall through as unhandled.
                    if (what == -110 || extra == -110) {
                        Toast.makeText(AudioPlayer.this.getContext(), "Please check your internet connection", Toast.LENGTH_SHORT).show();

                        AudioPlayer.this.dismiss();
                        return true;
                    } else if (what == -1004 || extra == -1004 || what == 1) {
                        Toast.makeText(AudioPlayer.this.getContext(), "Audio can't play", Toast.LENGTH_SHORT).show();
                        AudioPlayer.this.dismiss();
                        return true;
                    } else
                        return false;
                }
            });

            this.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    // Resetting the tag to 0 makes the next play press start from the beginning;
                    // the bar is filled to its max.
                    playButton.setTag(Integer.valueOf(0));
                    seekBar.setProgress(seekBar.getMax());
                    playButton.setImageResource(R.drawable.ic_play);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.seekBar.setOnSeekBarChangeListener(this);
        setOnDismissListener(this);
    }

    /**
     * These static accessors expose private fields and methods to code outside the instance.
     */
    static MediaPlayer getMediaPlayer(AudioPlayer audioPlayer) {
        return audioPlayer.mediaPlayer;
    }

    static SeekBar getSeekBar(AudioPlayer audioPlayer) {
        return audioPlayer.seekBar;
    }

    public void onDismiss(DialogInterface dialog) {
        // The player is stopped if playing and then released and nulled; the polling runnable
        // checks for null, so it stops on its next run.
        if (this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.stop();
        }
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
        // A context that is not a BaseActivity, or any other analytics failure, is caught and
        // ignored, so dismissal always completes.
        try {
            BaseActivity activity = (BaseActivity) this.context;
            Bundle bundle = activity.mAnalyticDataUtils.getAnalyticsBundle();
            bundle.putString("start", activity.startDate);
            bundle.putString("end", activity.mAnalyticDataUtils.getTimestamp());
            activity.mFirebaseAnalytics.logEvent("AudioPlayer", bundle);
        } catch (Exception e) {
        }
    }

    static String getDurationText(AudioPlayer audioPlayer) {
        return audioPlayer.durationText;
    }

    static EduTextView getTimeView(AudioPlayer audioPlayer) {
        return audioPlayer.timeView;
    }

    static void setDurationText(AudioPlayer audioPlayer, String str) {
        audioPlayer.durationText = str;
    }

    static String formatDuration(AudioPlayer audioPlayer, long j) {
        return audioPlayer.formatTime(j);
    }

    static void scheduleUpdate(AudioPlayer audioPlayer) {
        audioPlayer.updateProgress();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek the player; the polling loop's setProgress calls arrive with
        // fromUser false and so do not trigger seeks. The new position is also stored in the play
        // button's tag so a later resume starts there.
        if(fromUser){
            mediaPlayer.seekTo(progress);
            findViewById(R.id.ivPlay).setTag(Integer.valueOf(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
