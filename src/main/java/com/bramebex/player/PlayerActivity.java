package com.bramebex.player;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.bramebex.activities.BaseActivity;
import com.bramebex.models.LogMedia;
import com.bramebex.utils.AppToast;
import com.bramebex.utils.FileUtils;

/**
 * Full-screen video player for a local path, a
 * content URI or a remote URL, passed in the "path" extra. Plays with the platform VideoView and
 * MediaController.
 */
public class PlayerActivity extends BaseActivity {

    private VideoView videoView;
    private int position = 0;

    /**
     * By extension: mp4, mov and 3gp, as FileUtils.isVideoExtension.
     */
    public static boolean isVideoFile(String path) {
        return !TextUtils.isEmpty(path) && FileUtils.isVideoExtension(FileUtils.getFileExtension(path));
    }

    public static void startPlayerForPath(Context context, String path) {
        context.startActivity(new Intent(context, PlayerActivity.class).putExtra("path", path));
    }

    public static void startPlayerForMedia(Context context, LogMedia media) {
        startPlayerForPath(context, media.getPath());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra("path");
        if (TextUtils.isEmpty(path)) {
            AppToast.showToastTextOnUiThread(mContext, "Video is not available.");
            finish();
            return;
        }
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        videoView = new VideoView(this);
        root.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);

        MediaController controller = new MediaController(this);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        videoView.setOnErrorListener((mp, what, extra) -> {
            AppToast.showToastTextOnUiThread(mContext, "Unable to play this video.");
            finish();
            return true;
        });
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt("position", 0);
        }
        // Plain file paths have no scheme; URLs and content URIs are parsed as they are.
        videoView.setVideoURI(path.contains("://") ? Uri.parse(path) : Uri.fromFile(new java.io.File(path)));
        videoView.seekTo(position);
        videoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            position = videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null) {
            videoView.seekTo(position);
            videoView.start();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("position", position);
    }
}
