package com.pellevel.BobsMemory;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The device's part that Robolectric leaves to the caller: its media player knows the music track.
 */
final class Host {

    static void knowMusic() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.pellevel.BobsMemory/" + R.raw.music),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        // Robolectric keeps static fields from one test to the next; each test starts with no player.
        MusicManager.player = null;
    }
}
