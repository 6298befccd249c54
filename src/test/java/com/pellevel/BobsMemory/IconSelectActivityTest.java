/*
 * Tests of the icon set chooser. open stores the game type and both best levels, then builds the
 * screen, so each test picks classic (1) or hard (2) mode and the levels that gate the sets.
 * assertLocked checks a gated set's locked image, the dialog naming its unlock level and that no
 * screen starts. assertOpens checks that a tap stores the set number as imageSet and starts
 * PlayActivity.
 */
package com.pellevel.BobsMemory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class IconSelectActivityTest {

    SharedPreferences prefs;
    IconSelectActivity select;

    @Before
    public void setUp() {
        Host.knowMusic();
        prefs = Host.prefs();
    }

    private void open(int gameType, int maxLevel, int maxLevelHard) {
        prefs.edit().putInt("gameType", gameType).putInt("maxLevel", maxLevel).putInt("maxLevelHard", maxLevelHard).commit();
        select = Robolectric.buildActivity(IconSelectActivity.class).setup().get();
    }

    /** The set's button shows its locked image, and a tap names the level in a dialog that OK closes. */
    private void assertLocked(int button, int lockedImage, int level) {
        // getCreatedFromResId gives the drawable resource the button's image was loaded from.
        assertEquals(lockedImage, shadowOf(((ImageButton) select.findViewById(button)).getDrawable()).getCreatedFromResId());
        select.findViewById(button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("This set unlocks at level " + level + "!", ((TextView) dialog.findViewById(R.id.tvIconLocked)).getText().toString());
        dialog.findViewById(R.id.ibOk).performClick();
        assertFalse(dialog.isShowing());
        // A locked set must not start the game.
        assertNull(shadowOf(select).getNextStartedActivity());
    }

    private void assertOpens(int button, int imageSet) {
        select.findViewById(button).performClick();
        // Sets are numbered in order: colors 1, animals 2, fruits 3, glagolic 4.
        assertEquals(imageSet, prefs.getInt("imageSet", 0));
        assertEquals(PlayActivity.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void belowTheirLevelsTheFourGatedSetsAreLocked() {
        // Classic mode with best level 19 locks every gated set, although the hard best of 200
        // would open them all: only the current mode's best counts.
        open(1, 19, 200);
        // Unlock levels are 20, 50, 100 and 150.
        assertLocked(R.id.ib_fruits, R.drawable.fruits_btn1_l, 20);
        assertLocked(R.id.ib_glagolic, R.drawable.glagolic_btn1_l, 50);
        assertLocked(R.id.ib_flowers, R.drawable.flowers_btn1_l, 100);
        assertLocked(R.id.ib_signs, R.drawable.signs_btn1_l, 150);
    }

    @Test
    public void colorsAndAnimalsAlwaysOpenTheGame() {
        open(1, 1, 1);
        assertOpens(R.id.ib_colors, 1);
        assertOpens(R.id.ib_animals, 2);
    }

    @Test
    public void hardModeOpensSetsByItsOwnBestLevel() {
        // A hard best of 50 opens fruits (20) and glagolic (50), so reaching the exact unlock
        // level is enough.
        open(2, 1, 50);
        assertOpens(R.id.ib_fruits, 3);
        assertOpens(R.id.ib_glagolic, 4);
        assertLocked(R.id.ib_flowers, R.drawable.flowers_btn1_l, 100);
        assertLocked(R.id.ib_signs, R.drawable.signs_btn1_l, 150);
    }
}
