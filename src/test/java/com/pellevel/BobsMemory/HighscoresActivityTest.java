/*
 * Robolectric tests of the ranking screen against a GameServer on port 80, which the screen posts
 * scores to and reads its list from. Each test seeds the shared preferences with best and
 * last-saved levels, opens the screen and drives its save dialog, which
 * ShadowDialog.getLatestDialog finds. The tests then check what the dialog shows, the JSON the
 * server receives, the preferences a save writes and how server entries are ranked. Replies come
 * from other threads and reach the list through the main looper, so Host.runUntil idles that
 * looper until the list's adapter is set.
 */
package com.pellevel.BobsMemory;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class HighscoresActivityTest {

    GameServer server;
    SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // Registers the music track so the screen's MediaPlayer.create succeeds, and clears the
        // player left by an earlier test.
        Host.knowMusic();
        // Each test gets a fresh server with empty scores and stats.
        server = new GameServer(80);
        prefs = Host.prefs();
    }

    @After
    public void tearDown() {
        // Frees port 80 so the next test's setUp can bind it again.
        server.stop();
    }

    private ListView open() {
        return Robolectric.buildActivity(HighscoresActivity.class).setup().get().findViewById(R.id.listViewHighscores);
    }

    /**
     * Builds the adapter's view for one position and joins rank, name, hard level and easy level
     * with spaces, e.g. "1. Player 4 12".
     */
    private String row(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.tvHSRedbr)).getText() + " " + ((TextView) row.findViewById(R.id.tvHSNaziv)).getText()
                + " " + ((TextView) row.findViewById(R.id.tvHSLevelHard)).getText() + " " + ((TextView) row.findViewById(R.id.tvHSLevelEasy)).getText();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void savesTheBestLevelsAndListsThem() throws Exception {
        // maxLevel is the classic (easy) best and maxLevelHard the hard best; the dialog shows
        // both.
        prefs.edit().putInt("maxLevel", 12).putInt("maxLevelHard", 4).commit();
        ListView list = open();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Level: Hard 4  Easy 12", ((TextView) dialog.findViewById(R.id.tvHighscoresScore)).getText().toString().trim());
        assertEquals("Player", ((EditText) dialog.findViewById(R.id.textName)).getText().toString());
        // The dialog can't be cancelled: Skip shows whole beside Save on a phone's screen.
        shadowOf(getMainLooper()).idle();
        assertEquals(dialog.findViewById(R.id.ibSaveHighscore).getWidth(), dialog.findViewById(R.id.ibSkip).getWidth());

        dialog.findViewById(R.id.ibSaveHighscore).performClick();
        // The save reaches the server and the list reloads off the main thread, so the test waits
        // for exactly one row.
        Host.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

        assertEquals("1. Player 4 12", row(list, 0));
        // The row shows on screen, not only in the adapter.
        shadowOf(getMainLooper()).idle();
        assertTrue(list.getHeight() > 0);
        assertEquals(1, list.getChildCount());
        // After a save, the sent levels are kept as lastSavedRanking values; a later visit
        // compares against them.
        assertEquals(4, prefs.getInt("lastSavedRankingHard", 0));
        assertEquals(12, prefs.getInt("lastSavedRankingEasy", 0));
    }

    @Test
    public void sendsTheStoredNameAndAnEmptyOneAsPlayer() throws Exception {
        prefs.edit().putInt("maxLevel", 12).putString("name", "Ana").commit();
        ListView list = open();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.textName);
        assertEquals("Ana", name.getText().toString());

        // Clearing the name checks that a blank name is sent as "Player".
        name.setText("");
        dialog.findViewById(R.id.ibSaveHighscore).performClick();
        Host.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

        JSONObject sent = new JSONObject(server.scores.values().iterator().next());
        assertEquals("Player", sent.getString("name"));
        // maxLevelHard was never stored, so the sent hard level shows that an unset best counts as
        // 1.
        assertEquals(1, sent.getInt("level_hard"));
        assertEquals(12, sent.getInt("level_easy"));
    }

    @Test
    public void skipClosesTheDialogAndSendsNothing() throws Exception {
        prefs.edit().putInt("maxLevelHard", 4).commit();
        ListView list = open();
        Dialog dialog = ShadowDialog.getLatestDialog();

        dialog.findViewById(R.id.ibSkip).performClick();
        Host.runUntil(() -> list.getAdapter() != null);

        assertFalse(dialog.isShowing());
        assertTrue(server.scores.isEmpty());
        // The default of 1 is returned only when Skip wrote nothing to lastSavedRankingHard.
        assertEquals(1, prefs.getInt("lastSavedRankingHard", 1));
    }

    @Test
    public void listsTheServersEntriesRankedWithoutAskingWhenAlreadySent() throws Exception {
        server.scores.put("a", "{\"user_id\":\"a\",\"name\":\"Ana\",\"level_hard\":3,\"level_easy\":40}");
        // The escaped quotes check that the name is decoded from JSON and shown with its quotes.
        server.scores.put("b", "{\"user_id\":\"b\",\"name\":\"Bob \\\"B\\\"\",\"level_hard\":9,\"level_easy\":5}");
        server.scores.put("c", "{\"user_id\":\"c\",\"name\":\"Cid\",\"level_hard\":3,\"level_easy\":41}");
        // The stored best levels match the last-saved ones, so the screen skips the dialog and
        // only loads the list.
        prefs.edit().putInt("maxLevel", 7).putInt("lastSavedRankingEasy", 7).commit();

        ListView list = open();
        Host.runUntil(() -> list.getAdapter() != null);

        assertEquals(null, ShadowDialog.getLatestDialog());
        assertEquals(3, list.getAdapter().getCount());
        // The entries are ordered by hard level, then easy level: Bob's 9 comes first, and Cid's
        // 41 beats Ana's 40 at hard level 3.
        assertEquals("1. Bob \"B\" 9 5", row(list, 0));
        assertEquals("2. Cid 3 41", row(list, 1));
        assertEquals("3. Ana 3 40", row(list, 2));
    }

    @Test
    public void aListThatNeverComesGivesUpAfterTheTimeout() throws Exception {
        // Frees port 80 so the silent socket below can bind it.
        server.stop();
        // Takes the connection and never answers.
        try (ServerSocket silent = new ServerSocket(80, 50, InetAddress.getLoopbackAddress())) {
            ActivityController<HighscoresActivity> screen = Robolectric.buildActivity(HighscoresActivity.class);
            // Set on the instance before setup, so the value is already in effect when onCreate
            // starts the request.
            screen.get().TIMEOUT_MILLISEC = 500;
            HighscoresActivity ranking = screen.setup().get();
            Host.runUntil(() -> ranking.listHighscores.getAdapter() != null);
            // After the timeout the loading label is hidden even though no list arrived.
            assertEquals(View.GONE, ranking.tvHighscores_loading.getVisibility());
        }
    }
}
