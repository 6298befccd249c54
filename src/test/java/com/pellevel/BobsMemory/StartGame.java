package com.pellevel.BobsMemory;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the game the way Android does, with Robolectric as the device, and prints the main menu.
 * Run by the README's start command; the default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

    @Test
    public void start() {
        // MainActivity starts the music, so the shadow player must know the track first.
        Host.knowMusic();
        // setup runs create through resume, as a launch does, and the texts show whatever levels
        // are stored.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("Classic: " + ((TextView) main.findViewById(R.id.tvMainLevelClassic)).getText());
        System.out.println("Hard: " + ((TextView) main.findViewById(R.id.tvMainLevelHard)).getText());
    }
}
