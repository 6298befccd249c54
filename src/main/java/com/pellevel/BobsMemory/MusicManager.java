package com.pellevel.BobsMemory;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Background music shared by every screen: one looping player, so the music carries on when one
 * screen hands over to the next and only pauses when the game leaves the foreground.
 */
public class MusicManager {

    /**
     * Static, so one player serves every screen; a null value means no screen has started the
     * music yet.
     */
    static MediaPlayer player;

    /**
     * Begins the track, or resumes it when paused; does nothing while it already plays. Track 1,
     * res/raw/music, is the game's only one.
     */
    public static void start(Context context, int music) {
        if (player == null) {
            // The application context lets the player outlive the screen that created it. The
            // music argument is not read here.
            player = MediaPlayer.create(context.getApplicationContext(), R.raw.music);
            player.setLooping(true);
        }
        if (!player.isPlaying())
            player.start();
    }

    public static void pause() {
        if (player != null && player.isPlaying())
            player.pause();
    }
}
