/*
 * Lets the player pick one of six image sets for the memory game, then opens PlayActivity with the
 * choice stored under "imageSet" (1 to 6) in the "memorysharedfiles" preferences. Colors and
 * animals are always open. Fruits, glagolic, flowers and signs unlock at levels 20, 50, 100 and
 * 150, checked against maxLevel when gameType is 1 and against maxLevelHard when it is 2. onResume
 * rereads the preferences and redraws the locked buttons, and a click on a locked set opens a
 * dialog naming the level it needs. The static continueMusic flag tells onStop whether to leave
 * the background music running.
 */
package com.pellevel.BobsMemory;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class IconSelectActivity extends Activity implements View.OnClickListener {

    /**
     * Mirrors of stored preferences, filled by loadPreferences; each one defaults to 1 when its
     * key has never been written.
     */
    Integer music = 1, effects = 1, maxLevel = 1, maxLevelHard = 1, gameType = 1;
    ImageButton ib_color, ib_glagolic, ib_fruits, ib_animals, ib_flowers, ib_signs;
    /**
     * Static, so its value outlives a single instance; true means the next onStop leaves the music
     * playing because another screen is being opened or back was pressed.
     */
    static boolean continueMusic;
    SoundPool sp;
    /**
     * Sound ID returned by SoundPool.load; it stays 0 when effects are off, and every play call
     * checks it, which also keeps the null sp from being used.
     */
    int click = 0;
    TextView tvSelectImages, tvColorsSelect, tvGlagolicSelect, tvFruitsSelect, tvAnimalsSelect, tvFlowersSelect, tvSignsSelect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iconselect);

        setInstances();
        loadPreferences();

        // The pool is built only when effects are on, so sp can be null; onDestroy and the click
        // checks allow for that.
        if (effects == 1)
        {
            sp = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
            click = sp.load(this, R.raw.click, 1);
        }

        // lookup and load ads
        AdView mAdView = (AdView)findViewById(R.id.adViewLayoutSelect);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back returns to the previous screen, so the flag keeps the music running through this
        // activity's onStop.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            continueMusic = true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onStop()
    {
        // Music is paused only when no navigation set the flag; clearing it afterwards means a
        // later stop with no navigation pauses the music again.
        if (!continueMusic)
            MusicManager.pause();

        continueMusic = false;

        super.onStop();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Preferences are reread here, not only in onCreate, so level or gameType values changed
        // while another screen was in front update the locks.
        loadPreferences();
        setButtons();

        // Cleared on each return so that a flag set before the last navigation cannot keep the
        // music running on the next stop.
        continueMusic = false;

        if (music == 1)
            MusicManager.start(this, 1);
    }

    @Override
    public void onDestroy() {
        // sp exists only if effects were on when onCreate ran.
        if (sp != null)
            sp.release();
        super.onDestroy();

    }

    private void setInstances()
    {
        ib_color = (ImageButton)findViewById(R.id.ib_colors);
        ib_glagolic = (ImageButton)findViewById(R.id.ib_glagolic);
        ib_fruits = (ImageButton)findViewById(R.id.ib_fruits);
        ib_animals = (ImageButton)findViewById(R.id.ib_animals);
        ib_flowers = (ImageButton)findViewById(R.id.ib_flowers);
        ib_signs = (ImageButton)findViewById(R.id.ib_signs);

        tvSelectImages = (TextView)findViewById(R.id.tvSelectImages);
        tvColorsSelect = (TextView)findViewById(R.id.tvColorsSelect);
        tvGlagolicSelect = (TextView)findViewById(R.id.tvGlagolicSelect);
        tvFruitsSelect = (TextView)findViewById(R.id.tvFruitsSelect);
        tvAnimalsSelect = (TextView)findViewById(R.id.tvAnimalsSelect);
        tvFlowersSelect = (TextView)findViewById(R.id.tvFlowersSelect);
        tvSignsSelect = (TextView)findViewById(R.id.tvSignsSelect);

        // The font is loaded once here and applied to all seven labels.
        Typeface tf = Typeface.createFromAsset(getAssets(), "BradBunR.ttf");

        tvSelectImages.setTypeface(tf);
        tvColorsSelect.setTypeface(tf);
        tvGlagolicSelect.setTypeface(tf);
        tvFruitsSelect.setTypeface(tf);
        tvAnimalsSelect.setTypeface(tf);
        tvFlowersSelect.setTypeface(tf);
        tvSignsSelect.setTypeface(tf);

        ib_color.setOnClickListener(this);
        ib_glagolic.setOnClickListener(this);
        ib_fruits.setOnClickListener(this);
        ib_animals.setOnClickListener(this);
        ib_flowers.setOnClickListener(this);
        ib_signs.setOnClickListener(this);
    }

    private void setButtons()
    {
        // Every button is first set to its unlocked image, so a set unlocked since the last resume
        // loses its lock image; the branches below then lock whatever the current level does not
        // yet reach.
        ib_color.setImageResource(R.drawable.colors_btn1);
        ib_fruits.setImageResource(R.drawable.fruits_btn1);
        ib_animals.setImageResource(R.drawable.animals_btn1);
        ib_glagolic.setImageResource(R.drawable.glagolic_btn1);
        ib_flowers.setImageResource(R.drawable.flowers_btn1);
        ib_signs.setImageResource(R.drawable.signs_btn1);

        // These thresholds match onClick: below 20 four sets are locked, below 50 three, below 100
        // two, below 150 only signs, and from 150 none. For example, maxLevel 60 takes the
        // below-100 branch, which locks flowers and signs while fruits and glagolic stay open.
        if (gameType== 1){
            if (maxLevel < 20)
            {
                ib_fruits.setImageResource(R.drawable.fruits_btn1_l);
                ib_glagolic.setImageResource(R.drawable.glagolic_btn1_l);
                ib_flowers.setImageResource(R.drawable.flowers_btn1_l);
                ib_signs.setImageResource(R.drawable.signs_btn1_l);
            }
            else if (maxLevel < 50){
                ib_glagolic.setImageResource(R.drawable.glagolic_btn1_l);
                ib_flowers.setImageResource(R.drawable.flowers_btn1_l);
                ib_signs.setImageResource(R.drawable.signs_btn1_l);
            }
            else if (maxLevel < 100){

                ib_flowers.setImageResource(R.drawable.flowers_btn1_l);
                ib_signs.setImageResource(R.drawable.signs_btn1_l);
            }
            else if (maxLevel< 150){
                ib_signs.setImageResource(R.drawable.signs_btn1_l);
            }
        }
        // The same thresholds are applied to the hard-mode best level.
        if (gameType ==2){
            if (maxLevelHard < 20)
            {
                ib_fruits.setImageResource(R.drawable.fruits_btn1_l);
                ib_glagolic.setImageResource(R.drawable.glagolic_btn1_l);
                ib_flowers.setImageResource(R.drawable.flowers_btn1_l);
                ib_signs.setImageResource(R.drawable.signs_btn1_l);
            }
            else if (maxLevelHard < 50){
                ib_glagolic.setImageResource(R.drawable.glagolic_btn1_l);
                ib_flowers.setImageResource(R.drawable.flowers_btn1_l);
                ib_signs.setImageResource(R.drawable.signs_btn1_l);
            }
            else if (maxLevelHard < 100){

                ib_flowers.setImageResource(R.drawable.flowers_btn1_l);
                ib_signs.setImageResource(R.drawable.signs_btn1_l);
            }
            else if (maxLevelHard < 150){
                ib_signs.setImageResource(R.drawable.signs_btn1_l);
            }
        }

    }



    @Override
    public void onClick(View v)
    {
        //звук кнопок
        if (click != 0)
            sp.play(click,1,1,0,0,1);

        // Built once for all cases; only the branches for an unlocked set start it.
        Intent i = new Intent(this, PlayActivity.class);

        switch (v.getId())
        {
            // Colors and animals have no level check and always open.
            case R.id.ib_colors:
                savePreferences("imageSet", 1);
                continueMusic = true;
                startActivity(i);
                break;
            case R.id.ib_animals:
                savePreferences("imageSet", 2);
                continueMusic = true;
                startActivity(i);
                break;
            case R.id.ib_fruits:
                // Set before the lock check; the locked dialog clears it again, since no screen
                // follows it.
                continueMusic = true;
                // gameType picks which best level gates the set: maxLevel for 1 and maxLevelHard
                // for 2. For example, gameType 2 with maxLevelHard 19 shows the dialog for level
                // 20.
                if (gameType==1){
                    if (maxLevel < 20)
                        IconSetLocked(20);
                    else {
                        // The choice is written through commit before the next screen is started.
                        savePreferences("imageSet", 3);
                        startActivity(i);
                    }
                }
                else if (gameType==2){
                    if (maxLevelHard < 20)
                        IconSetLocked(20);
                    else {
                        savePreferences("imageSet", 3);
                        startActivity(i);
                    }
                }
                break;
            case R.id.ib_glagolic:
                continueMusic = true;
                if (gameType==1){
                    if (maxLevel < 50)
                        IconSetLocked(50);
                    else {
                        savePreferences("imageSet", 4);
                        startActivity(i);
                    }
                }
                else if (gameType==2){
                    if (maxLevelHard< 50)
                        IconSetLocked(50);
                    else {
                        savePreferences("imageSet", 4);
                        startActivity(i);
                    }
                }
                break;
            case R.id.ib_flowers:
                continueMusic = true;
                if (gameType==1){
                    if (maxLevel < 100)
                        IconSetLocked(100);
                    else {
                        savePreferences("imageSet", 5);
                        startActivity(i);
                    }
                }
                else if (gameType==2){
                    if (maxLevelHard< 100)
                        IconSetLocked(100);
                    else {
                        savePreferences("imageSet", 5);
                        startActivity(i);
                    }
                }
                break;
            case R.id.ib_signs:
                continueMusic = true;
                if (gameType==1){
                    if (maxLevel < 150)
                        IconSetLocked(150);
                    else {
                        savePreferences("imageSet", 6);
                        startActivity(i);
                    }
                }
                else if (gameType==2) {
                    if (maxLevelHard < 150)
                        IconSetLocked(150);
                    else {
                        savePreferences("imageSet", 6);
                        startActivity(i);
                    }
                }
                break;
        }



    }

    //Activity personalization
    private void loadPreferences(){
        SharedPreferences sharedPreferences = getSharedPreferences("memorysharedfiles", MODE_PRIVATE);
        maxLevel = sharedPreferences.getInt("maxLevel", 1);
        maxLevelHard = sharedPreferences.getInt("maxLevelHard", 1);
        gameType = sharedPreferences.getInt("gameType", 1);
        music = sharedPreferences.getInt("music", 1);
        effects = sharedPreferences.getInt("effects", 1);
    }
    /**
     * commit writes synchronously, so the imageSet value is stored before PlayActivity is started;
     * its boolean result is ignored.
     */
    private void savePreferences(String key, int value)
    {
        SharedPreferences sharedPreferences = getSharedPreferences("memorysharedfiles", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    //Dialog telling that an icon set is still locked
    private void IconSetLocked(Integer level) {
        // Clearing the flag here means a stop while the dialog is showing pauses the music as
        // usual.
        continueMusic = false;
        final Dialog dialogIconSetLocked = new Dialog(this);
        dialogIconSetLocked.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialogIconSetLocked.setContentView(R.layout.dialog_icon_locked);
        // The dialog is not cancelable, so Back or a tap outside cannot close it; only the Ok
        // button dismisses it.
        dialogIconSetLocked.setCancelable(false);

        TextView tvIconLocked=((TextView) dialogIconSetLocked.findViewById(R.id.tvIconLocked));
        Typeface tf = Typeface.createFromAsset(getAssets(), "BradBunR.ttf");
        tvIconLocked.setTypeface(tf);
        // The text is the localized title, a space, the level and "!"; for example, level 100
        // gives the title followed by " 100!".
        tvIconLocked.setText(getResources().getString(R.string.level_locked_title) + " " + level.toString()+"!");

        final ImageButton ibOk = (ImageButton) dialogIconSetLocked.findViewById(R.id.ibOk);

        ibOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays the click only if the sound was loaded, using the same guard as onClick.
                if (click != 0)
                    sp.play(click, 1, 1, 0, 0, 1);
                switch (v.getId()) {
                    case R.id.ibOk:

                        dialogIconSetLocked.dismiss();
                        break;
                }
            }


        });

        dialogIconSetLocked.show();
    }
}
