/*
 * Shows the best classic and hard levels from the "memorysharedfiles" preferences and starts
 * IconSelectActivity after storing gameType 1 (classic button) or 2 (arcade button). It also opens
 * HighscoresActivity and toggles the stored music and effects settings. The music and effects
 * fields mirror those keys and are refreshed by loadPreferences in onCreate, in onResume and
 * before each toggle. Its own static continueMusic flag follows the same rule as in
 * IconSelectActivity: it is set before a screen is opened so onStop skips MusicManager.pause, and
 * it is cleared in onStop and onResume.
 */
package com.pellevel.BobsMemory;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class MainActivity extends Activity implements View.OnClickListener {

    static boolean continueMusic;
    ImageButton ib_music, ib_effects;
    Integer maxLevel = 1, maxLevelHard = 1, music = 1, effects = 1;
    SoundPool sp;
    int click = 0;
    TextView tvLevelClassic, tvLevelHard;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        setInstances();

        loadPreferences();

        // Each label reads the main_level text, a space and the number; for example, a stored
        // maxLevel of 12 gives the text followed by " 12".
        tvLevelClassic.setText(getResources().getString(R.string.main_level) + " " + maxLevel.toString());
        tvLevelHard.setText(getResources().getString(R.string.main_level) + " " + maxLevelHard.toString());

        View playButton = findViewById(R.id.ibPlayGame);
        View playButtonArcade = findViewById(R.id.ibPlayGameArcade);
        View RankingButton = findViewById(R.id.ibRanking);
        ib_music = (ImageButton) findViewById(R.id.ibMusicOnOff);
        ib_effects = (ImageButton) findViewById(R.id.ibEffectsOnOff);

        playButton.setOnClickListener(this);
        playButtonArcade.setOnClickListener(this);
        RankingButton.setOnClickListener(this);
        ib_music.setOnClickListener(this);
        ib_effects.setOnClickListener(this);


        // Both image and background switch to the off drawable when the saved setting is 0;
        // otherwise the buttons are not changed here.
        if (music == 0) {
            ib_music.setImageResource(R.drawable.music_off);
            ib_music.setBackgroundResource(R.drawable.music_off);
        }

        if (effects == 0)
        {
            ib_effects.setImageResource(R.drawable.effects_off);
            ib_effects.setBackgroundResource(R.drawable.effects_off);
        }

        // Unlike IconSelectActivity, the pool is built whatever the effects setting, so onDestroy
        // releases it without a null check; playback is gated by effects in onClick instead.
        sp = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        click = sp.load(this, R.raw.click, 1);

        // lookup and load ads
        AdView mAdView = (AdView) findViewById(R.id.adViewLayoutMain);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        if (music == 1)
            MusicManager.start(this, 1);
    }





    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (!continueMusic)
            MusicManager.pause();

        continueMusic = false;

        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading here lets the level labels show levels reached while another screen was in
        // front.
        loadPreferences();

        tvLevelClassic.setText(getResources().getString(R.string.main_level) + " " + maxLevel.toString());
        tvLevelHard.setText(getResources().getString(R.string.main_level) + " " + maxLevelHard.toString());
        continueMusic = false;

        if (music == 1)
            MusicManager.start(this, 1);
    }

    @Override
    public void onDestroy() {
        sp.release();
        super.onDestroy();

    }

    private void setInstances() {
        tvLevelClassic = (TextView) findViewById(R.id.tvMainLevelClassic);
        tvLevelHard = (TextView) findViewById(R.id.tvMainLevelHard);
        Typeface tf = Typeface.createFromAsset(getAssets(), "BradBunR.ttf");
        tvLevelClassic.setTypeface(tf);
        tvLevelHard.setTypeface(tf);
    }

    private void loadPreferences() {
        SharedPreferences sharedPreferences = getSharedPreferences("memorysharedfiles", MODE_PRIVATE);
        maxLevel = sharedPreferences.getInt("maxLevel", 1);
        maxLevelHard = sharedPreferences.getInt("maxLevelHard", 1);
        music = sharedPreferences.getInt("music", 1);
        effects = sharedPreferences.getInt("effects", 1);
    }


    @Override
    public void onClick(View v) {
        //звук кнопок
        if (effects == 1)
        {
            if (click != 0)
                sp.play(click, 1, 1, 0, 0, 1);
        }

        // Both intents are built on every click; only the play and ranking cases use them.
        Intent i = new Intent(this, IconSelectActivity.class);
        Intent j = new Intent(this, HighscoresActivity.class);


        switch (v.getId()) {
            case R.id.ibPlayGame:
                savePreferences("gameType", 1);
                continueMusic = true;
                startActivity(i);
                break;
            case R.id.ibPlayGameArcade:
                savePreferences("gameType", 2);
                continueMusic = true;
                startActivity(i);
                break;
            case R.id.ibRanking:
                continueMusic = true;
                startActivity(j);
                break;
            case R.id.ibMusicOnOff:
                // The stored value is reread first so the toggle flips what is saved; the opposite
                // value is then written, and the field and button images are updated to match.
                loadPreferences();
                if (music == 1)
                {
                    savePreferences("music", 0);
                    ib_music.setImageResource(R.drawable.music_off);
                    ib_music.setBackgroundResource(R.drawable.music_off);
                    // Music is paused or started at once, not just saved for the next screen.
                    MusicManager.pause();
                    music = 0;
                } else {
                    ib_music.setImageResource(R.drawable.music_on);
                    ib_music.setBackgroundResource(R.drawable.music_on);
                    savePreferences("music", 1);
                    MusicManager.start(this, 1);
                    music = 1;
                }
                break;
            case R.id.ibEffectsOnOff:
                loadPreferences();
                if (effects == 1)
                {
                    savePreferences("effects", 0);
                    ib_effects.setImageResource(R.drawable.effects_off);
                    ib_effects.setBackgroundResource(R.drawable.effects_off);
                    effects = 0;
                } else {
                    ib_effects.setImageResource(R.drawable.effects_on);
                    ib_effects.setBackgroundResource(R.drawable.effects_on);
                    savePreferences("effects", 1);
                    effects = 1;
                }
                break;

        }
    }

    /**
     * Uses the same synchronous commit as IconSelectActivity, so gameType is stored before
     * IconSelectActivity reads it in onCreate.
     */
    private void savePreferences(String key, int value) {
        SharedPreferences sharedPreferences = getSharedPreferences("memorysharedfiles", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }
}
