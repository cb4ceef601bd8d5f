/*
 * Stand-in for the YouTube Android Player API (com.google.android.youtube.player), written for
 * this project: only the members player/EduYoutubePlayer calls, under their real names.
 * The host activity a YouTubePlayerView lives in.
 */
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
