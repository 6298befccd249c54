/*
 * Tests of the memory game screen, with a GameServer on port 80 that collects each round's stats
 * as JSON. start opens a new screen and presses a button of its start dialog; memorize reads the
 * 4x4 grid while the images still show; and waitForTarget idles the main looper until the
 * countdown ends and the top image names a target. solve then taps matching remembered cells, and
 * the tests check levels, stored preferences, dialogs and the stats sent. Every screen built goes
 * into screens, so tearDown can pause each one's timer before the server stops.
 */
package com.pellevel.BobsMemory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {

    /**
     * The 16 grid cells in row order, top left first; indices into this array match indices into
     * the arrays memorize returns.
     */
    static final int[] CELLS = {
            R.id.ib_table_1_1, R.id.ib_table_1_2, R.id.ib_table_1_3, R.id.ib_table_1_4,
            R.id.ib_table_2_1, R.id.ib_table_2_2, R.id.ib_table_2_3, R.id.ib_table_2_4,
            R.id.ib_table_3_1, R.id.ib_table_3_2, R.id.ib_table_3_3, R.id.ib_table_3_4,
            R.id.ib_table_4_1, R.id.ib_table_4_2, R.id.ib_table_4_3, R.id.ib_table_4_4};

    GameServer server;
    SharedPreferences prefs;
    PlayActivity play;
    /**
     * Holds every screen a test opens, since start can run several times in one test.
     */
    final List<ActivityController<PlayActivity>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Host.knowMusic();
        server = new GameServer(80);
        prefs = Host.prefs();
    }

    @After
    public void tearDown() {
        // Each screen's timer outlives the test; paused, its ticks do nothing.
        for (ActivityController<PlayActivity> screen : screens)
            screen.pause();
        // Stops the server after the screens are paused, so no tick acts on a closed server.
        server.stop();
    }

    /** Opens the play screen and presses one of the start dialog's buttons. */
    private void start(int button) {
        // Each call builds a fresh screen; the newest becomes play.
        screens.add(Robolectric.buildActivity(PlayActivity.class).setup());
        play = screens.get(screens.size() - 1).get();
        // The start dialog is the latest one shown right after setup.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    private int image(int view) {
        return shadowOf(((ImageButton) play.findViewById(view)).getDrawable()).getCreatedFromResId();
    }

    /** What a player remembers: the image each cell shows during the memorize countdown. */
    private int[] memorize() {
        int[] board = new int[CELLS.length];
        for (int i = 0; i < CELLS.length; i++)
            board[i] = image(CELLS[i]);
        return board;
    }

    /** Waits out the memorize countdown, until the top image names a target. */
    private void waitForTarget() throws InterruptedException {
        // The top image stays blank while the images show and names a target once they hide.
        Host.runUntil(() -> image(R.id.ib_image) != R.drawable.blank);
    }

    private String level() {
        return ((TextView) play.findViewById(R.id.tvLevel)).getText().toString();
    }

    private int target() {
        // The top image's tag holds the target's drawable id.
        return (Integer) play.findViewById(R.id.ib_image).getTag();
    }

    /** The first remembered cell that holds the image. */
    private static int cellOf(int[] board, int image) {
        // The image must be on the board; the loop has no bound of its own.
        int cell = 0;
        while (board[cell] != image)
            cell++;
        return cell;
    }

    private static int blankCell(int[] board) {
        return CELLS[cellOf(board, R.drawable.blank)];
    }

    /** Taps, for each target in turn, a remembered cell that holds it, until the top image goes blank. */
    private void solve(int[] board) {
        while (image(R.id.ib_image) != R.drawable.blank) {
            int cell = cellOf(board, target());
            // Zeroing the used cell sends a repeated target to the next cell with the same image:
            // with two c_3 cells, the first c_3 target taps the first one and the second taps the
            // other.
            board[cell] = 0;
            play.findViewById(CELLS[cell]).performClick();
        }
    }

    /** Waits for the round's stats to reach the stand-in, and checks what they say. */
    private void assertStatsSent(int level, int gameType, int imageSet, int gameStatus) throws Exception {
        // Waits for exactly one stats entry; a second would mean one round reported twice.
        Host.runUntil(() -> server.stats.size() == 1);
        JSONObject stats = new JSONObject(server.stats.get(0));
        assertEquals(level, stats.getInt("current_level"));
        assertEquals(gameType, stats.getInt("game_id"));
        assertEquals(imageSet, stats.getInt("iconset_id"));
        assertEquals(gameStatus, stats.getInt("game_status"));
    }

    @Test
    public void startDialogStartsTheChosenLevel() {
        // Continue plays the level after the last one and Max the level after the best: classic 4
        // gives 5 and 9 gives 10, and hard 2 gives 3 and 6 gives 7.
        prefs.edit().putInt("lastLevel", 4).putInt("maxLevel", 9).putInt("lastLevelHard", 2).putInt("maxLevelHard", 6).commit();
        start(R.id.ibNewGame);
        assertEquals("Level 1", level());
        start(R.id.ibContinueLastGame);
        assertEquals("Level 5", level());
        start(R.id.ibMaxGame);
        assertEquals("Level 10", level());

        // With game type 2 the same buttons read the hard levels instead.
        prefs.edit().putInt("gameType", 2).commit();
        start(R.id.ibContinueLastGame);
        assertEquals("Level 3", level());
        start(R.id.ibMaxGame);
        assertEquals("Level 7", level());
    }

    @Test
    public void leavingTheScreenEndsItsTimerThread() throws Exception {
        // java.util.Timer names its threads "Timer-" plus a number, so this counts the live
        // timers.
        long before = timerThreads();
        Robolectric.buildActivity(PlayActivity.class).setup().pause().stop().destroy();
        // Destroying the screen must cancel its timer, bringing the count back to where it was.
        Host.runUntil(() -> timerThreads() == before);
    }

    private static long timerThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getName().startsWith("Timer-")).count();
    }

    @Test
    public void howToPlayOpensOverTheStartDialogAndOkClosesIt() {
        start(R.id.ibHowToPlay);
        // The first dialog shown is the start dialog, which stays open under the how-to dialog.
        Dialog startDialog = ShadowDialog.getShownDialogs().get(0);
        Dialog howTo = ShadowDialog.getLatestDialog();
        for (int line : new int[] {R.id.tvhow_1, R.id.tvhow_2, R.id.tvhow_3, R.id.tvhow_4})
            assertFalse(((TextView) howTo.findViewById(line)).getText().toString().isEmpty());
        howTo.findViewById(R.id.ibHowOk).performClick();
        assertFalse(howTo.isShowing());
        assertTrue(startDialog.isShowing());
    }

    @Test
    public void roundShowsTheSetThenAsksForEachTarget() throws Exception {
        // Hard mode at level 45 (best 44 plus one), with set 3, the fruits.
        prefs.edit().putInt("gameType", 2).putInt("imageSet", 3).putInt("maxLevelHard", 44).commit();
        start(R.id.ibMaxGame);
        int[] board = memorize();
        List<Integer> hidden = new ArrayList<>();
        for (int image : board)
            if (image != R.drawable.blank)
                hidden.add(image);
        // At this level 7 of the 16 cells hold images, drawn from at most 4 fruits.
        assertEquals(7, hidden.size());
        assertTrue(new HashSet<>(hidden).size() <= 4);
        List<Integer> fruits = Arrays.asList(R.drawable.c_1, R.drawable.c_2, R.drawable.c_3, R.drawable.c_4,
                R.drawable.c_5, R.drawable.c_6, R.drawable.c_7, R.drawable.c_8);
        assertTrue(fruits.containsAll(hidden));
        // A tap while the images show does nothing, not even fail a hard level.
        play.findViewById(blankCell(board)).performClick();
        // Still only the start dialog: the early tap opened no failure dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        waitForTarget();
        // Once a target shows, every cell is hidden again.
        for (int c : CELLS)
            assertEquals(R.drawable.blank, image(c));
        int first = target();
        int cell = cellOf(board, first);
        play.findViewById(CELLS[cell]).performClick();
        // A correct tap reveals the matched image in its cell.
        assertEquals(first, image(CELLS[cell]));

        // Skipping goes once round the six unmatched targets.
        hidden.remove((Integer) first);
        List<Integer> asked = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            asked.add(target());
            // Tapping the top image skips to the next unmatched target; six skips ask each
            // remaining target once, which the sorted lists compare.
            play.findViewById(R.id.ib_image).performClick();
        }
        asked.sort(null);
        hidden.sort(null);
        assertEquals(hidden, asked);
    }

    @Test
    public void completedLevelIsStoredPostedSharedAndPlayedAgain() throws Exception {
        prefs.edit().putInt("imageSet", 2).putInt("maxLevel", 10).commit();
        start(R.id.ibNewGame);
        int[] board = memorize();
        waitForTarget();
        solve(board);

        // lastLevel becomes the completed level 1, while maxLevel keeps 10 because 1 is not
        // higher.
        assertEquals(1, prefs.getInt("lastLevel", 0));
        assertEquals(10, prefs.getInt("maxLevel", 0));
        Dialog complete = ShadowDialog.getLatestDialog();
        assertNotNull(complete.findViewById(R.id.tvLevelComplete));
        // Level 1, game type 1 (classic), set 2, status 1 for a completed round.
        assertStatsSent(1, 1, 2, 1);

        complete.findViewById(R.id.ibShare).performClick();
        Intent chooser = shadowOf(play).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual share intent, a plain text message.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Level 1 completed!"));

        complete.findViewById(R.id.ibPlayAgain).performClick();
        assertFalse(complete.isShowing());
        assertEquals("Level 1", level());
        // Level 1 hides a single image, so only one cell is filled.
        assertEquals(1, Arrays.stream(memorize()).filter(image -> image != R.drawable.blank).count());
    }

    @Test
    public void beatingTheBestHardLevelRaisesItAndNextLevelFollows() throws Exception {
        // Continue starts hard level 3, one above the best of 2.
        prefs.edit().putInt("gameType", 2).putInt("lastLevelHard", 2).putInt("maxLevelHard", 2).commit();
        start(R.id.ibContinueLastGame);
        int[] board = memorize();
        waitForTarget();
        solve(board);

        assertEquals(3, prefs.getInt("lastLevelHard", 0));
        // Completing level 3 raises the hard best to 3 as well.
        assertEquals(3, prefs.getInt("maxLevelHard", 0));
        // A hard round leaves the classic lastLevel unset.
        assertEquals(0, prefs.getInt("lastLevel", 0));
        ShadowDialog.getLatestDialog().findViewById(R.id.ibNextLevel).performClick();
        assertEquals("Level 4", level());
    }

    @Test
    public void wrongTapFailsAHardLevelOnceAndPlayAgainRepeatsIt() throws Exception {
        prefs.edit().putInt("gameType", 2).putInt("lastLevelHard", 4).commit();
        start(R.id.ibContinueLastGame);
        int[] board = memorize();
        waitForTarget();
        // Two wrong taps on blank cells check that a hard level fails only once.
        play.findViewById(blankCell(board)).performClick();
        play.findViewById(blankCell(board)).performClick();

        // Only the start dialog and one failure dialog: the second wrong tap adds none.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        Dialog failed = ShadowDialog.getLatestDialog();
        assertNotNull(failed.findViewById(R.id.tvLevelFailed));
        // Level 5, game type 2 (hard), the default set 1 and status 0 for a failed round.
        assertStatsSent(5, 2, 1, 0);

        failed.findViewById(R.id.ibPlayAgainF).performClick();
        assertFalse(failed.isShowing());
        assertEquals("Level 5", level());
        // Play Again restarts the memorize phase, so the top image is blank again.
        assertEquals(R.drawable.blank, image(R.id.ib_image));
    }

    @Test
    public void classicWrongTapOnlyCostsTimeUntilTheCountdownFailsTheLevel() throws Exception {
        start(R.id.ibNewGame);
        int[] board = memorize();
        waitForTarget();
        // In classic mode a wrong tap opens no dialog; the round goes on.
        play.findViewById(blankCell(board)).performClick();
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // The countdown runs on the timer, so the test waits until it opens the failure dialog.
        Host.runUntil(() -> ShadowDialog.getShownDialogs().size() == 2);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.tvLevelFailed));
        assertEquals("Time 0", ((TextView) play.findViewById(R.id.tvCounter)).getText().toString());
        assertStatsSent(1, 1, 1, 0);
    }
}
