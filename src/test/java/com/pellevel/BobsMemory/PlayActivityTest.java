package com.pellevel.BobsMemory;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ImageButton;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {

    static final int[] CELLS = {
            R.id.ib_table_1_1, R.id.ib_table_1_2, R.id.ib_table_1_3, R.id.ib_table_1_4,
            R.id.ib_table_2_1, R.id.ib_table_2_2, R.id.ib_table_2_3, R.id.ib_table_2_4,
            R.id.ib_table_3_1, R.id.ib_table_3_2, R.id.ib_table_3_3, R.id.ib_table_3_4,
            R.id.ib_table_4_1, R.id.ib_table_4_2, R.id.ib_table_4_3, R.id.ib_table_4_4};

    GameServer server;
    SharedPreferences prefs;
    PlayActivity play;

    @Before
    public void setUp() throws Exception {
        Host.knowMusic();
        server = new GameServer(80);
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("memorysharedfiles", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the play screen and presses one of the start dialog's buttons. */
    private void start(int button) {
        play = Robolectric.buildActivity(PlayActivity.class).setup().get();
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
        Host.runUntil(() -> image(R.id.ib_image) != R.drawable.blank);
    }

    /** Taps, for each target in turn, a remembered cell that holds it. */
    private void solve(int[] board) {
        while (play.findViewById(R.id.ib_image).getTag() != null && image(R.id.ib_image) != R.drawable.blank) {
            int target = (Integer) play.findViewById(R.id.ib_image).getTag();
            for (int i = 0; i < board.length; i++) {
                if (board[i] == target) {
                    board[i] = 0;
                    play.findViewById(CELLS[i]).performClick();
                    break;
                }
            }
        }
    }

    private int blankCell(int[] board) {
        for (int i = 0; i < board.length; i++)
            if (board[i] == R.drawable.blank)
                return CELLS[i];
        throw new AssertionError("no blank cell");
    }

    private JSONObject statsSent() throws Exception {
        Host.runUntil(() -> server.stats.size() == 1);
        return new JSONObject(server.stats.get(0));
    }

    @Test
    public void completedRoundPostsItsStats() throws Exception {
        prefs.edit().putInt("imageSet", 2).commit();
        start(R.id.ibNewGame);
        int[] board = memorize();
        waitForTarget();
        solve(board);

        JSONObject stats = statsSent();
        assertEquals(1, stats.getInt("current_level"));
        assertEquals(1, stats.getInt("game_id"));
        assertEquals(2, stats.getInt("iconset_id"));
        assertEquals(1, stats.getInt("game_status"));
    }

    @Test
    public void failedRoundPostsItsStats() throws Exception {
        prefs.edit().putInt("gameType", 2).putInt("lastLevelHard", 4).commit();
        start(R.id.ibContinueLastGame);
        int[] board = memorize();
        waitForTarget();
        play.findViewById(blankCell(board)).performClick();

        JSONObject stats = statsSent();
        assertEquals(5, stats.getInt("current_level"));
        assertEquals(2, stats.getInt("game_id"));
        assertEquals(1, stats.getInt("iconset_id"));
        assertEquals(0, stats.getInt("game_status"));
    }
}
