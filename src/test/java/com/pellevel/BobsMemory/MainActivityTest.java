/*
 * Tests of the main menu and of the settings it shares with the other screens. The menu reads the
 * best levels, music and effects switches from the shared preferences, and its buttons store the
 * game type before they start the next screen. The switches write 0 or 1 to the preferences, swap
 * their image and act at once on MusicManager's shared player or the menu's SoundPool. The last
 * tests check that the other screens honour those switches and that one player plays across a
 * screen handover.
 */
package com.pellevel.BobsMemory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    SharedPreferences prefs;

    @Before
    public void setUp() {
        Host.knowMusic();
        prefs = Host.prefs();
    }

    private static String text(MainActivity main, int view) {
        return ((TextView) main.findViewById(view)).getText().toString();
    }

    private static int image(MainActivity main, int view) {
        return shadowOf(((ImageButton) main.findViewById(view)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsTheBestLevelsAndRereadsThemOnReturn() {
        prefs.edit().putInt("maxLevel", 7).putInt("maxLevelHard", 3).commit();
        // setup runs create, start and resume, so the level labels are already filled.
        ActivityController<MainActivity> menu = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("Level 7", text(menu.get(), R.id.tvMainLevelClassic));
        assertEquals("Level 3", text(menu.get(), R.id.tvMainLevelHard));

        // Stopping and restarting the menu checks that it rereads the preferences on return, not
        // only when it is created.
        menu.pause().stop();
        prefs.edit().putInt("maxLevel", 8).putInt("maxLevelHard", 4).commit();
        menu.restart().resume();
        assertEquals("Level 8", text(menu.get(), R.id.tvMainLevelClassic));
        assertEquals("Level 4", text(menu.get(), R.id.tvMainLevelHard));
    }

    @Test
    public void classicHardAndRankingOpenTheirScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ibPlayGame).performClick();
        // The game type is 1 for classic and 2 for hard; IconSelectActivity and PlayActivity read
        // it later.
        assertEquals(1, prefs.getInt("gameType", 0));
        // getNextStartedActivity removes the intent it returns, so each check sees only the latest
        // button's screen.
        assertEquals(IconSelectActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.ibPlayGameArcade).performClick();
        assertEquals(2, prefs.getInt("gameType", 0));
        assertEquals(IconSelectActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.ibRanking).performClick();
        assertEquals(HighscoresActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void musicSwitchStoresShowsAndPausesAtOnce() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no music setting stored, the music plays.
        assertTrue(MusicManager.player.isPlaying());

        main.findViewById(R.id.ibMusicOnOff).performClick();
        // The default of 1 is returned only if the switch wrote nothing, so reading 0 proves the
        // write.
        assertEquals(0, prefs.getInt("music", 1));
        assertEquals(R.drawable.music_off, image(main, R.id.ibMusicOnOff));
        assertFalse(MusicManager.player.isPlaying());

        main.findViewById(R.id.ibMusicOnOff).performClick();
        assertEquals(1, prefs.getInt("music", 0));
        assertEquals(R.drawable.music_on, image(main, R.id.ibMusicOnOff));
        assertTrue(MusicManager.player.isPlaying());
    }

    @Test
    public void effectsSwitchSilencesTheClicks() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ibEffectsOnOff).performClick();
        assertEquals(0, prefs.getInt("effects", 1));
        assertEquals(R.drawable.effects_off, image(main, R.id.ibEffectsOnOff));
        // Forgets the sounds played so far, so the check below sees only the ranking tap's click.
        shadowOf(main.sp).clearPlayed();
        main.findViewById(R.id.ibRanking).performClick();
        assertFalse(shadowOf(main.sp).wasResourcePlayed(R.raw.click));

        main.findViewById(R.id.ibEffectsOnOff).performClick();
        assertEquals(1, prefs.getInt("effects", 0));
        assertEquals(R.drawable.effects_on, image(main, R.id.ibEffectsOnOff));
        main.findViewById(R.id.ibRanking).performClick();
        assertTrue(shadowOf(main.sp).wasResourcePlayed(R.raw.click));
    }

    @Test
    public void withEffectsOffTheOtherScreensMakeNoSoundPool() {
        prefs.edit().putInt("effects", 0).commit();
        // Each screen builds its SoundPool only when effects are on, so with effects 0 the field
        // stays null.
        assertNull(Robolectric.buildActivity(IconSelectActivity.class).setup().get().sp);
        assertNull(Robolectric.buildActivity(PlayActivity.class).setup().get().sp);
        assertNull(Robolectric.buildActivity(HighscoresActivity.class).setup().get().sp);
    }

    @Test
    public void musicCarriesOnToTheNextScreenAndPausesWhenTheGameLeaves() {
        ActivityController<MainActivity> menu = Robolectric.buildActivity(MainActivity.class).setup();
        // Keeps the player the menu started, to check later that the next screen reuses it.
        MediaPlayer music = MusicManager.player;
        menu.get().findViewById(R.id.ibPlayGame).performClick();
        Intent next = shadowOf(menu.get()).getNextStartedActivity();
        // The next screen starts before the menu stops, the order Android uses for a handover, so
        // the music is never paused between them.
        ActivityController<IconSelectActivity> select = Robolectric.buildActivity(IconSelectActivity.class, next).setup();
        menu.pause().stop();
        assertSame(music, MusicManager.player);
        assertTrue(music.isPlaying());

        select.pause().stop();
        // Stopping the last visible screen pauses the shared player.
        assertFalse(music.isPlaying());
    }
}
