package com.pellevel.BobsMemory;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void showsTheBestLevels() {
        Host.knowMusic();
        RuntimeEnvironment.getApplication().getSharedPreferences("memorysharedfiles", Context.MODE_PRIVATE)
                .edit().putInt("maxLevel", 7).putInt("maxLevelHard", 3).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Level 7", ((TextView) main.findViewById(R.id.tvMainLevelClassic)).getText().toString());
        assertEquals("Level 3", ((TextView) main.findViewById(R.id.tvMainLevelHard)).getText().toString());
    }
}
