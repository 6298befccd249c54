package com.pellevel.BobsMemory;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The device's part that Robolectric leaves to the caller: its media player knows the music track,
 * and its main looper runs what other threads post to it.
 */
final class Host {

    static void knowMusic() {
        // Registers the track's URI with a 2000 ms duration and no preparation delay, so the
        // shadow player can open it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.pellevel.BobsMemory/" + R.raw.music),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        // Robolectric keeps static fields from one test to the next; each test starts with no player.
        MusicManager.player = null;
    }

    /** The shared preferences file every screen reads and writes. */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("memorysharedfiles", Context.MODE_PRIVATE);
    }

    /** Runs the main looper until done holds, for up to twenty seconds. */
    static void runUntil(BooleanSupplier done) throws InterruptedException {
        // 800 rounds of 25 ms gives the twenty seconds, not counting the time spent idling.
        for (int wait = 0; wait < 800; wait++) {
            // Posted work runs before each check, so results delivered from other threads are
            // seen.
            shadowOf(getMainLooper()).idle();
            if (done.getAsBoolean())
                return;
            Thread.sleep(25);
        }
        // Fails the test rather than letting it go on to assert against a screen that never
        // finished loading.
        throw new AssertionError("timed out");
    }
}
