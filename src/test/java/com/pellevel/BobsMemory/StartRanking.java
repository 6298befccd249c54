package com.pellevel.BobsMemory;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * With the score server's stand-in running, a player whose best levels are 12 (classic) and 4
 * (hard) opens Ranking from the main menu, saves the score and sees the list. Robolectric is the
 * device; the taps are the player's. Run by the README's command; the default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRanking {

    @Test
    public void saveAndList() throws Exception {
        Host.knowMusic();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Written after the menu opens; Ranking reads them when it is built below.
        Host.prefs().edit().putInt("maxLevel", 12).putInt("maxLevelHard", 4).commit();

        main.findViewById(R.id.ibRanking).performClick();
        // Builds the screen from the intent the menu started, as Android would.
        HighscoresActivity ranking = Robolectric.buildActivity(HighscoresActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println(((TextView) dialog.findViewById(R.id.tvHighscoresScore)).getText());
        dialog.findViewById(R.id.ibSaveHighscore).performClick();

        ListView list = ranking.findViewById(R.id.listViewHighscores);
        // Waits for the hard level to be stored as saved (read with a default of 1 so an unset key
        // fails) and for the list to fill.
        Host.runUntil(() -> Host.prefs().getInt("lastSavedRankingHard", 1) == 4
                && list.getAdapter() != null && list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each adapter item is a map keyed rednibr, name, level_hard and level_easy.
            Map<?, ?> row = (Map<?, ?>) list.getAdapter().getItem(i);
            System.out.println(row.get("rednibr") + " " + row.get("name") + "  hard " + row.get("level_hard") + "  easy " + row.get("level_easy"));
        }
    }
}
