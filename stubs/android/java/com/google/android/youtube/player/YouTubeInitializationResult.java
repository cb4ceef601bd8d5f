/*
 * Stand-in for the YouTube Android Player API (com.google.android.youtube.player), written for
 * this project: only the members player/EduYoutubePlayer calls, under their real names.
 * Why a player could not be made.
 */
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS,
    SERVICE_MISSING
}
