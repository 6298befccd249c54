/*
 * Runs a memory game on a four-by-four grid of image buttons plus one separate target button.
 * setAndDisplayImagesBehindButtons deals random pictures for the current level and shows them, and
 * a 100 ms Timer posts Timer_Tick to the UI thread. The tick counts the viewing time down, then
 * blanks the grid, shows the first target and counts the solving time down. Taps go through
 * onClick to checkAndSetPicture, which reveals matching cells until every target is found or a
 * miss or timeout ends the round. levelComplete and levelFailed store progress, open a result
 * dialog whose buttons start the next round, and post a statistics record when a network is
 * present.
 */
package com.pellevel.BobsMemory;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.InputStream;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so one onClick handles the target button and all sixteen
 * grid cells.
 */
public class PlayActivity extends Activity implements OnClickListener {

    /**
     * Grid cells in row order: ib_1 to ib_4 form the top row, ib_13 to ib_16 the bottom row, and
     * cell ib_n always shows buttons[n-1].
     */
    ImageButton ib_1;
    ImageButton ib_2;
    ImageButton ib_3;
    ImageButton ib_4;
    ImageButton ib_5;
    ImageButton ib_6;
    ImageButton ib_7;
    ImageButton ib_8;
    ImageButton ib_9;
    ImageButton ib_10;
    ImageButton ib_11;
    ImageButton ib_12;
    ImageButton ib_13;
    ImageButton ib_14;
    ImageButton ib_15;
    ImageButton ib_16;

    /**
     * tv_level shows the level number; tv_counter shows the remaining ticks of whichever countdown
     * is running.
     */
    TextView tv_level;
    TextView tv_counter;

    /**
     * Target button; its tag holds the Integer picture the player must find next, and
     * checkAndSetPicture compares grid cells against that tag.
     */
    ImageButton ib_0;

    /**
     * Filled by setInitialButtonImage from imageSet. Every picture stored in buttons and
     * buttons_top is one of these exact Integer objects, which is what lets the == and != checks
     * elsewhere compare pictures by reference.
     */
    Integer[] images;//9 images:
                            //0-Blue
                            //1-Red
                            //2-Green
                            //3-Yellow
                            //4-Magenta
                            //5-Brown
                            //6-Orange
                            //7-Peach
                            //8-Backgorund

    //CURRENT SETUP FOR A LEVEL
    Integer brojslika=1;
    /**
     * brojboja and the two durations below are recomputed by izracunajPostavkeNivoa for each
     * level; durations are counted in 100 ms timer ticks, so 50 is about five seconds.
     */
    Integer brojboja=1;
    Integer trajanjePrikaza=50;
    Integer trajanjeRjesavanja=300;

    /**
     * Created only when effects is 1; otherwise it stays null and the sound ids stay 0, which is
     * why every play call is guarded by a non-zero id check.
     */
    SoundPool sp;
    

    /**
     * Started in onCreate with a 100 ms period and cancelled in onDestroy.
     */
    private Timer myTimer;

    //Other variables
    Integer brojacprikaz=0;
    /**
     * True during the viewing phase, when onClick ignores taps; checkAndSetPicture sets it true
     * again after the last match so a finished grid cannot be tapped.
     */
    Boolean flagprikaz=false;
    /**
     * Solving countdown in ticks; it only moves while flagprikazpogadjanje is true.
     */
    Integer brojacprikazpogadjanje=0;
    Boolean flagprikazpogadjanje=false;
    /**
     * Set by onPause and cleared by onResume; while it is true Timer_Tick skips both countdowns,
     * so a round's clock stops while the activity is in the background.
     */
    Boolean flagpauzirano=false;

    /**
     * buttons holds the picture under each of the 16 cells, blank for empty or already matched
     * cells; buttons_top holds the same dealt pictures in shuffled order and is the sequence of
     * targets.
     */
    Integer[] buttons;
    Integer[] buttons_top;
    /**
     * zadnjaSlika is one past the buttons_top index of the target being shown, so that target sits
     * at zadnjaSlika-1; brojiSlike counts correct matches in the current round.
     */
    Integer zadnjaSlika=0;
    Integer brojiSlike=0;

    /**
     * Best and last completed levels for the normal (gameType 1) and hard (gameType 2) modes,
     * loaded from SharedPreferences; a wrong tap ends the round only when gameType is 2.
     */
    Integer maxLevel=1;
    Integer maxLevelHard=1;
    Integer gameType=1;
    Integer lastLevel=0;
    Integer lastLevelHard=0;
    Integer currentLevel=1;
    Integer imageSet=1;
    /**
     * music and effects are 1 when enabled.
     */
    Integer music=1;
    Integer effects=1;

    /**
     * 0 while a round runs, 1 once it is won, 2 once it is lost; the end handlers only fire from
     * 0, so a round ends once even if a timeout and the last tap fall close together.
     */
    Integer game_over=0;

    /**
     * Sound ids returned by SoundPool.load; they remain 0 when effects are off.
     */
    int click=0;
    int click_correct=0;
    int click_false=0;
    int complete=0;
    int fail=0;

    /**
     * Static, so the flag outlives this instance; a back press sets it so onStop skips
     * MusicManager.pause().
     */
    static boolean continueMusic;

    //SAVE STATISTICS
    int TIMEOUT_MILLISEC = 10000;
    
    
    /**
     * Filled by deviceID at the end of onCreate and sent as user_id in each statistics record.
     */
    String device_id="";
    /**
     * 1 for a won round and 0 for a lost one; it is set just before saveStats, whose JSON reads
     * this field.
     */
    Integer gameStatus=1;
    
    
    /**
     * Binds the 17 buttons and two labels from activity_play, applies the bundled font to the
     * labels and routes every button's clicks to onClick; it must run after setContentView.
     */
    private void setInstances(){
        ib_0=(ImageButton) findViewById(R.id.ib_image);
        ib_1=(ImageButton) findViewById(R.id.ib_table_1_1);
        ib_2=(ImageButton) findViewById(R.id.ib_table_1_2);
        ib_3=(ImageButton) findViewById(R.id.ib_table_1_3);
        ib_4=(ImageButton) findViewById(R.id.ib_table_1_4);
        ib_5=(ImageButton) findViewById(R.id.ib_table_2_1);
        ib_6=(ImageButton) findViewById(R.id.ib_table_2_2);
        ib_7=(ImageButton) findViewById(R.id.ib_table_2_3);
        ib_8=(ImageButton) findViewById(R.id.ib_table_2_4);
        ib_9=(ImageButton) findViewById(R.id.ib_table_3_1);
        ib_10=(ImageButton) findViewById(R.id.ib_table_3_2);
        ib_11=(ImageButton) findViewById(R.id.ib_table_3_3);
        ib_12=(ImageButton) findViewById(R.id.ib_table_3_4);
        ib_13=(ImageButton) findViewById(R.id.ib_table_4_1);
        ib_14=(ImageButton) findViewById(R.id.ib_table_4_2);
        ib_15=(ImageButton) findViewById(R.id.ib_table_4_3);
        ib_16=(ImageButton) findViewById(R.id.ib_table_4_4);

        tv_level=(TextView) findViewById(R.id.tvLevel);
        tv_counter=(TextView) findViewById(R.id.tvCounter);

        Typeface tf=Typeface.createFromAsset(getAssets(), "BradBunR.ttf");
        tv_level.setTypeface(tf);
        tv_counter.setTypeface(tf);

        ib_0.setOnClickListener(this);
        ib_1.setOnClickListener(this);
        ib_2.setOnClickListener(this);
        ib_3.setOnClickListener(this);
        ib_4.setOnClickListener(this);
        ib_5.setOnClickListener(this);
        ib_6.setOnClickListener(this);
        ib_7.setOnClickListener(this);
        ib_8.setOnClickListener(this);
        ib_9.setOnClickListener(this);
        ib_10.setOnClickListener(this);
        ib_11.setOnClickListener(this);
        ib_12.setOnClickListener(this);
        ib_13.setOnClickListener(this);
        ib_14.setOnClickListener(this);
        ib_15.setOnClickListener(this);
        ib_16.setOnClickListener(this);


    }
    
    /**
     * The order of steps matters: views must exist before anything touches them, imageSet must be
     * loaded before images is filled, and images must be filled before any round uses images[8].
     * The timer starts before the start dialog, but its tick does nothing until a round sets
     * flagprikaz.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);

        flagpauzirano=false;

        setInstances();

        loadPreferences();

        setInitialButtonImage();


        // Up to 10 sounds may play at once on the music stream.
        if(effects==1){
            sp=new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
            click=sp.load(this, R.raw.click, 1);
            click_correct=sp.load(this, R.raw.click_correct, 1);
            click_false=sp.load(this, R.raw.click_false, 1);
            complete=sp.load(this, R.raw.complete, 1);
            fail=sp.load(this, R.raw.fail, 1);
        }

        //Timer for changing images
        myTimer = new Timer();
        // The TimerTask runs on a background thread, so it only forwards to TimerMethod, which
        // posts the view work to the UI thread.
        myTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                TimerMethod();
            }

        }, 0, 100);

        // The first round starts only from a button in this start dialog.
        selectPlayGame();



        AdView mAdView = (AdView) findViewById(R.id.adViewLayoutPlay);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        
        device_id=deviceID();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Marks the back press so the following onStop leaves the music playing.
        if(keyCode==KeyEvent.KEYCODE_BACK)
            continueMusic=true;

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause(){
        super.onPause();
        // Freezes both countdowns through flagpauzirano.
        flagpauzirano=true;

    }

    @Override
    protected void onStop(){
        // The flag is cleared afterwards, so a later stop pauses the music unless back is pressed
        // again.
        if(!continueMusic)
            MusicManager.pause();

        continueMusic=false;

        super.onStop();
    }

    @Override
    protected void onResume(){
        super.onResume();
        flagpauzirano=false;
        continueMusic=false;

        // Music is started on every resume when enabled, including the first one after onCreate.
        if(music==1)
            MusicManager.start(this, 1);

    }

    @Override
    public void onDestroy(){
        // Stops the tick so no Timer_Tick runs on a destroyed activity, then frees the loaded
        // sounds.
        myTimer.cancel();
        if(sp!=null) sp.release();
        super.onDestroy();
    }




    /**
     * Defaults apply on a first run: best level 1 and last completed level 0, so Continue starts
     * at level 1.
     */
    @SuppressWarnings("static-access")
    private void loadPreferences(){
        SharedPreferences saved_values=getSharedPreferences("memorysharedfiles", this.MODE_PRIVATE);

        maxLevel=saved_values.getInt("maxLevel", 1);
        maxLevelHard=saved_values.getInt("maxLevelHard", 1);
        lastLevel=saved_values.getInt("lastLevel", 0);
        lastLevelHard=saved_values.getInt("lastLevelHard", 0);
        imageSet=saved_values.getInt("imageSet", 1);
        gameType=saved_values.getInt("gameType", 1);
        music=saved_values.getInt("music", 1);
        effects=saved_values.getInt("effects", 1);
    }

    /**
     * Writes a single int per call; commit writes synchronously on the calling thread, here the UI
     * thread.
     */
    @SuppressWarnings("static-access")
    private void savePreferences(String key, int input){
        SharedPreferences saved_values=getSharedPreferences("memorysharedfiles", this.MODE_PRIVATE);
        SharedPreferences.Editor editor=saved_values.edit();

        editor.putInt(key,input);

        editor.commit();
    }

    /**
     * Shows a non-cancelable start dialog; each game choice dismisses it, sets currentLevel and
     * deals a round, while How to play opens a second dialog and leaves this one open.
     */
    private void selectPlayGame(){

        final Dialog dialogPlayGame = new Dialog(this);
        dialogPlayGame.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogPlayGame.setContentView(R.layout.dialog_startgame);

        dialogPlayGame.setCancelable(false);

        TextView tvSelectGame=(TextView) dialogPlayGame.findViewById(R.id.tvSelectGame);
        Typeface tf=Typeface.createFromAsset(getAssets(), "BradBunR.ttf");
        tvSelectGame.setTypeface(tf);

        ImageButton ibContinueLastGame=(ImageButton) dialogPlayGame.findViewById(R.id.ibContinueLastGame);
        ibContinueLastGame.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                if(click!=0) sp.play(click, 1, 1, 0, 0, (float) 1.0);
                switch(arg0.getId()){
                case R.id.ibContinueLastGame:
                    dialogPlayGame.dismiss();
                    // Resumes at the level after the last completed one in the current mode, e.g.
                    // lastLevel 4 starts level 5.
                    if(gameType==1) currentLevel=lastLevel+1;
                    else currentLevel=lastLevelHard+1;
                    setAndDisplayImagesBehindButtons();
                    break;
                }
            }

        });
        ImageButton ibStartNewGame=(ImageButton) dialogPlayGame.findViewById(R.id.ibNewGame);
        ibStartNewGame.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                if(click!=0) sp.play(click, 1, 1, 0, 0, (float) 1.0);
                switch(arg0.getId()){
                case R.id.ibNewGame:
                    dialogPlayGame.dismiss();
                    // Leaves currentLevel unchanged, which here is its initial 1, because this
                    // dialog only opens from onCreate.
                    setAndDisplayImagesBehindButtons();
                    break;
                }
            }

        });
        ImageButton ibStartMaxGame=(ImageButton) dialogPlayGame.findViewById(R.id.ibMaxGame);
        ibStartMaxGame.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                if(click!=0) sp.play(click, 1, 1, 0, 0, (float) 1.0);
                switch(arg0.getId()){
                case R.id.ibMaxGame:
                    dialogPlayGame.dismiss();
                    // Starts just past the best completed level; with the default best of 1 this
                    // is level 2.
                    if(gameType==1) currentLevel=maxLevel + 1;
                    else currentLevel=maxLevelHard + 1;
                    setAndDisplayImagesBehindButtons();
                    break;
                }
            }

        });
        ImageButton ibHowToPlay=(ImageButton) dialogPlayGame.findViewById(R.id.ibHowToPlay);
        ibHowToPlay.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                if(click!=0) sp.play(click, 1, 1, 0, 0, (float) 1.0);
                switch(arg0.getId()){
                case R.id.ibHowToPlay:
                    HowToPlay();

                    break;
                }
            }

        });

        dialogPlayGame.show();
    }

    /**
     * Non-cancelable help dialog with the bundled font on its title and four text lines; OK only
     * dismisses it and returns to the start dialog beneath.
     */
    private void HowToPlay(){
        final Dialog dialogHowToPlay = new Dialog(this);
        dialogHowToPlay.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogHowToPlay.setContentView(R.layout.dialog_howtoplay);

        dialogHowToPlay.setCancelable(false);

        TextView tvHowToPlay=(TextView) dialogHowToPlay.findViewById(R.id.tvHowToPlayTitle);
        Typeface tf=Typeface.createFromAsset(getAssets(), "BradBunR.ttf");
        tvHowToPlay.setTypeface(tf);

        tvHowToPlay=(TextView) dialogHowToPlay.findViewById(R.id.tvhow_1);
        tvHowToPlay.setTypeface(tf);

        tvHowToPlay=(TextView) dialogHowToPlay.findViewById(R.id.tvhow_2);
        tvHowToPlay.setTypeface(tf);

        tvHowToPlay=(TextView) dialogHowToPlay.findViewById(R.id.tvhow_3);
        tvHowToPlay.setTypeface(tf);

        tvHowToPlay=(TextView) dialogHowToPlay.findViewById(R.id.tvhow_4);
        tvHowToPlay.setTypeface(tf);




        ImageButton ibHowOk=(ImageButton) dialogHowToPlay.findViewById(R.id.ibHowOk);
        ibHowOk.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                if(click!=0) sp.play(click, 1, 1, 0, 0, (float) 1.0);
                switch(arg0.getId()){
                case R.id.ibHowOk:
                    dialogHowToPlay.dismiss();

                    break;
                }
            }

        });

        dialogHowToPlay.show();

    }



    /**
     * Shows the next unfound target in ib_0, searching buttons_top from index k and skipping blank
     * slots, and does nothing during viewing. The wrap back to 0 tests zadnjaSlika, which is set
     * to i after each step, so it takes effect on the step after the end is passed. Setting j to
     * the length ends the loop, but i++ still runs, leaving zadnjaSlika one past the shown slot.
     */
    private void prikazSlikeKojaSlijedi(Integer k){
        if(flagprikaz==false){
        Integer i=k;
            for(Integer j=0;j<buttons_top.length;j++){
                // Example: buttons_top is [A, blank, C] and zadnjaSlika is 1; slot 1 is blank so
                // zadnjaSlika becomes 2, slot 2 shows C and zadnjaSlika becomes 3, and a later
                // call from 3 wraps to slot 0.
                if(zadnjaSlika>=buttons_top.length) i=0;
                if(buttons_top[i]!=images[8]){
                    ib_0.setImageResource(buttons_top[i]);
                    ib_0.setTag(buttons_top[i]);
                    j=buttons_top.length;
                }
                i++;
                zadnjaSlika=i;
            }
        }
    }

    private void TimerMethod()
    {
    //This method is called directly by the timer
    //and runs in the same thread as the timer.

    //We call the method that will work with the UI
    //through the runOnUiThread method.
    this.runOnUiThread(Timer_Tick);

    }

    /**
     * Each tick, unless paused, runs one step of the viewing countdown or the solving countdown.
     * When viewing ends with targets left, the grid is hidden, the first target shown and solving
     * begins; when solving reaches zero with targets left, the round fails.
     */
    private Runnable Timer_Tick = new Runnable()
    {
    public void run()
    {
    //We don't do timer job if the game is paused
        if(!flagpauzirano){
        //This method runs in the same thread as the UI.    

            if(flagprikaz){
                
                tv_counter.setText(getResources().getString(R.string.timer) +" "+ brojacprikaz.toString());
                
                // Example: level 1 sets brojacprikaz to 30, so about three seconds after dealing
                // this branch hides the picture. brojiSlike<brojslika keeps it from firing after a
                // won round, when flagprikaz is true again and the counter is already 0.
                if(brojacprikaz<=0 && brojiSlike<brojslika){
                    setButtonsToNeutral();
                    flagprikaz=false;
                    // flagprikaz must be cleared first, since prikazSlikeKojaSlijedi does nothing
                    // while it is true.
                    prikazSlikeKojaSlijedi(0);
                    tv_counter.setText(getResources().getString(R.string.timer) +" "+ brojacprikaz.toString());
                    flagprikazpogadjanje=true;
                }else if(brojacprikaz>0){
                    brojacprikaz--;
                }
            }
            if(flagprikazpogadjanje){
                
                tv_counter.setText(getResources().getString(R.string.timer) + " "+ brojacprikazpogadjanje.toString());
                
                // Reaching zero with targets still unfound is a loss; after a win
                // flagprikazpogadjanje is already false, so this is not reached.
                if(brojacprikazpogadjanje<=0 && brojiSlike<brojslika){
                    flagprikazpogadjanje=false;
                    
                    tv_counter.setText(getResources().getString(R.string.timer) + " "+ brojacprikazpogadjanje.toString());
                    
                    if(game_over==0){
                        game_over=2;
                        levelFailed();
                    }
                }else if(brojacprikazpogadjanje>0){
                brojacprikazpogadjanje--;
                }
            }
        }
    }

    };

    /**
     * Fills images for imageSet 1 to 6, eight pictures per set plus the shared blank at index 8;
     * for any other imageSet every entry stays null.
     */
    private void setInitialButtonImage(){
        images=new Integer[9];

        switch(imageSet){
        case 1:
            images[0]=new Integer(R.drawable.blue_btn);
            images[1]=new Integer(R.drawable.red_btn);
            images[2]=new Integer(R.drawable.green_btn);
            images[3]=new Integer(R.drawable.yellow_btn);
            images[4]=new Integer(R.drawable.magenta_btn);
            images[5]=new Integer(R.drawable.brown_btn);
            images[6]=new Integer(R.drawable.orange_btn);
            images[7]=new Integer(R.drawable.peach_btn);
            images[8]=new Integer(R.drawable.blank);
            break;
        case 2:
            images[0]=new Integer(R.drawable.d_1);
            images[1]=new Integer(R.drawable.d_2);
            images[2]=new Integer(R.drawable.d_3);
            images[3]=new Integer(R.drawable.d_4);
            images[4]=new Integer(R.drawable.d_5);
            images[5]=new Integer(R.drawable.d_6);
            images[6]=new Integer(R.drawable.d_7);
            images[7]=new Integer(R.drawable.d_8);
            images[8]=new Integer(R.drawable.blank);
            break;
        case 3:
            images[0]=new Integer(R.drawable.c_1);
            images[1]=new Integer(R.drawable.c_2);
            images[2]=new Integer(R.drawable.c_3);
            images[3]=new Integer(R.drawable.c_4);
            images[4]=new Integer(R.drawable.c_5);
            images[5]=new Integer(R.drawable.c_6);
            images[6]=new Integer(R.drawable.c_7);
            images[7]=new Integer(R.drawable.c_8);
            images[8]=new Integer(R.drawable.blank);
            break;
        case 4:
            images[0]=new Integer(R.drawable.b_1);
            images[1]=new Integer(R.drawable.b_2);
            images[2]=new Integer(R.drawable.b_3);
            images[3]=new Integer(R.drawable.b_4);
            images[4]=new Integer(R.drawable.b_5);
            images[5]=new Integer(R.drawable.b_6);
            images[6]=new Integer(R.drawable.b_7);
            images[7]=new Integer(R.drawable.b_8);
            images[8]=new Integer(R.drawable.blank);
            break;
        case 5:
            images[0]=new Integer(R.drawable.e_1);
            images[1]=new Integer(R.drawable.e_2);
            images[2]=new Integer(R.drawable.e_3);
            images[3]=new Integer(R.drawable.e_4);
            images[4]=new Integer(R.drawable.e_5);
            images[5]=new Integer(R.drawable.e_6);
            images[6]=new Integer(R.drawable.e_7);
            images[7]=new Integer(R.drawable.e_8);
            images[8]=new Integer(R.drawable.blank);
            break;
        case 6:
            images[0]=new Integer(R.drawable.f_1);
            images[1]=new Integer(R.drawable.f_2);
            images[2]=new Integer(R.drawable.f_3);
            images[3]=new Integer(R.drawable.f_4);
            images[4]=new Integer(R.drawable.f_5);
            images[5]=new Integer(R.drawable.f_6);
            images[6]=new Integer(R.drawable.f_7);
            images[7]=new Integer(R.drawable.f_8);
            images[8]=new Integer(R.drawable.blank);
            break;
        }
    }


    /**
     * Starts a round: clears the end state, derives the level settings, resets counters, deals the
     * pictures and shows them on the grid, then flagprikaz hands control to the viewing countdown
     * in Timer_Tick.
     */
    private void setAndDisplayImagesBehindButtons(){
        
        game_over=0;
        izracunajPostavkeNivoa();
        setButtonsToNeutral();
        
        
        brojiSlike=0;
        brojacprikaz=trajanjePrikaza;
        brojacprikazpogadjanje=trajanjeRjesavanja;
        zadnjaSlika=0;
        flagprikaz=true;

        tv_level.setText(getResources().getString(R.string.level) +" "+ currentLevel.toString());

        buttons=new Integer[16];
        buttons_top=new Integer[brojslika];

        // Holds brojboja distinct colour indices in 0–7, drawn by retrying until an unused one
        // comes up; that loop can finish because brojboja is at most 8.
        Integer[] boje=new Integer[brojboja];
        
        Integer m,f,j,i,n,slucajnomjesto,slucajnaboja,slucajnaslika;
        
        for(i=0;i<buttons.length;i++){
            buttons[i]=images[8];//We put blank image on every button
        }
        for(i=0;i<buttons_top.length;i++){
            buttons_top[i]=images[8];//We put blank image on every button
        }

        Random crazy=new Random();

        Boolean postoji=false;
        
        n=1;//za foru izlaska iz while petlji
        
        //PUNJENJE NIZA BOJA DO KRAJA   
        for(m=0;m<boje.length;m++){
            n=1;

            while(n==1){
                slucajnaboja=crazy.nextInt(8);
                postoji=false;//Ne postoji broj u nizu
                for(f=0;f<m;f++){
                    // Both sides are autoboxed values from 0 to 7, inside the cached Integer
                    // range, so == compares them by value here.
                    if(boje[f]==slucajnaboja)   postoji=true;
                }
                if(postoji==false){
                    boje[m]=slucajnaboja;
                    n=2;
                }
                else n=1;
            }
        }


        
        
        //POSTAVLJANJE SLUCAJNIH SLIKA NA GORNJA DUGMAD
        for(j=1;j<brojslika+1;j++){
            n=1;
            while(n==1){
                // Each dealt picture takes a random colour from boje and a random empty cell,
                // retrying when the cell is taken; brojslika is at most 16, so a free cell always
                // exists. Colours repeat, e.g. level 12 deals 6 pictures from 3 colours.
                slucajnaboja=crazy.nextInt(boje.length);
                slucajnaslika=boje[slucajnaboja];

                slucajnomjesto=crazy.nextInt(16);
                if(buttons[slucajnomjesto]==images[8]){
                    n=2;
                    buttons[slucajnomjesto]=images[slucajnaslika];
                }else n=1;
            }
        }
        
        //POSTAVLJANJE ISTIH SLIKA NA DONJA DUGMAD
        for(i=0;i<buttons.length;i++){
            // Copies each dealt picture into a random empty slot of buttons_top, so the targets
            // come in shuffled order and their count equals the number of dealt pictures.
            if(buttons[i]!=images[8]){
                n=1;
                while(n==1){
                    slucajnomjesto=crazy.nextInt(buttons_top.length);
                    if(buttons_top[slucajnomjesto]==images[8]){
                        buttons_top[slucajnomjesto]=buttons[i];
                        n=2;
                    }
                    else n=1;
                }
            }
        }

        // Shows the dealt pictures for the viewing phase; the grey background is replaced at once
        // by the selector set on the next line.
        ib_1.setImageResource(buttons[0]);
        ib_1.setBackgroundResource(R.drawable.grey);
        ib_1.setBackgroundResource(R.drawable.btn_playimage_select);
        ib_2.setImageResource(buttons[1]);
        ib_2.setBackgroundResource(R.drawable.btn_playimage_select);
        ib_3.setImageResource(buttons[2]);
        ib_3.setBackgroundResource(R.drawable.btn_playimage_select);
        ib_4.setImageResource(buttons[3]);
        ib_4.setBackgroundResource(R.drawable.btn_playimage_select);
        ib_5.setImageResource(buttons[4]);
        ib_5.setBackgroundResource(R.drawable.btn_playimage_select);
        ib_6.setImageResource(buttons[5]);
        ib_6.setBackgroundResource(R.drawable.btn_playimage_select);
        ib_7.setImageResource(buttons[6]);
        ib_7.setBackgroundResource(R.drawable.btn_playimage_select);
        ib_8.setImageResource(buttons[7]);
        ib_8.setBackgroundResource(R.drawable.btn_playimage_select);
        ib_9.setImageResource(buttons[8]);
        ib_9.setBackgroundResource(R.drawable.btn_playimage_select);
        ib_10.setImageResource(buttons[9]);
        ib_10.setBackgroundResource(R.drawable.btn_playimage_select);
        ib_11.setImageResource(buttons[10]);
        ib_11.setBackgroundResource(R.drawable.btn_playimage_select);
        ib_12.setImageResource(buttons[11]);
        ib_12.setBackgroundResource(R.drawable.btn_playimage_select);
        ib_13.setImageResource(buttons[12]);
        ib_13.setBackgroundResource(R.drawable.btn_playimage_select);
        ib_14.setImageResource(buttons[13]);
        ib_14.setBackgroundResource(R.drawable.btn_playimage_select);
        ib_15.setImageResource(buttons[14]);
        ib_15.setBackgroundResource(R.drawable.btn_playimage_select);
        ib_16.setImageResource(buttons[15]);
        ib_16.setBackgroundResource(R.drawable.btn_playimage_select);
    }

    /**
     * Maps currentLevel to four settings through fixed level bands. Example: level 12 gives 6
     * pictures, 3 colours, 50 viewing ticks and 100 solving ticks; from level 211 on all 16 cells
     * are filled.
     */
    private void izracunajPostavkeNivoa(){
        if(currentLevel<=5) brojslika=currentLevel;
        else if(currentLevel>5 && currentLevel<=10) brojslika=5;
        else if(currentLevel>10 && currentLevel<=30) brojslika=6;
        else if(currentLevel>30 && currentLevel<=50) brojslika=7;
        else if(currentLevel>50 && currentLevel<=70) brojslika=8;
        else if(currentLevel>70 && currentLevel<=90) brojslika=9;
        else if(currentLevel>90 && currentLevel<=110) brojslika=10;
        else if(currentLevel>110 && currentLevel<=130) brojslika=11;
        else if(currentLevel>130 && currentLevel<=150) brojslika=12;
        else if(currentLevel>150 && currentLevel<=170) brojslika=13;
        else if(currentLevel>170 && currentLevel<=190) brojslika=14;
        else if(currentLevel>190 && currentLevel<=210) brojslika=15;
        else brojslika=16;
        
        // Capped at 8, the number of pictures in each set, which the distinct-colour loop depends
        // on.
        if(currentLevel<=5) brojboja=1;
        else if(currentLevel>5 && currentLevel<=10) brojboja=2;
        else if(currentLevel>10 && currentLevel<=20) brojboja=3;
        else if(currentLevel>20 && currentLevel<=60) brojboja=4;
        else if(currentLevel>60 && currentLevel<=100) brojboja=5;
        else if(currentLevel>100 && currentLevel<=140) brojboja=6;
        else if(currentLevel>140 && currentLevel<=200) brojboja=7;
        else brojboja=8;
        
        // Viewing time grows from 30 to 110 ticks as levels rise.
        if(currentLevel<=5) trajanjePrikaza=30;
        else if(currentLevel>5 && currentLevel<=10) trajanjePrikaza=40;
        else if(currentLevel>10 && currentLevel<=30) trajanjePrikaza=50;
        else if(currentLevel>30 && currentLevel<=60) trajanjePrikaza=60;
        else if(currentLevel>60 && currentLevel<=90) trajanjePrikaza=70;
        else if(currentLevel>90 && currentLevel<=110) trajanjePrikaza=80;
        else if(currentLevel>110 && currentLevel<=140) trajanjePrikaza=90;
        else if(currentLevel>140 && currentLevel<=170) trajanjePrikaza=100;
        else trajanjePrikaza=110;
        
        // Solving time grows from 60 to 200 ticks.
        if(currentLevel<=5) trajanjeRjesavanja=60;
        else if(currentLevel>5 && currentLevel<=10) trajanjeRjesavanja=70;
        else if(currentLevel>10 && currentLevel<=30) trajanjeRjesavanja=100;
        else if(currentLevel>30 && currentLevel<=50) trajanjeRjesavanja=120;
        else if(currentLevel>50 && currentLevel<=90) trajanjeRjesavanja=150;
        else if(currentLevel>90 && currentLevel<=110) trajanjeRjesavanja=170;
        else if(currentLevel>110 && currentLevel<=150) trajanjeRjesavanja=190;
        else trajanjeRjesavanja=200;
        
        
    }

    /**
     * Blanks ib_0 and every cell on screen only; buttons and buttons_top keep their pictures, so
     * matching still works after the grid is hidden.
     */
    public void setButtonsToNeutral(){
        ib_0.setImageResource(images[8]);
        ib_1.setImageResource(images[8]);
        ib_2.setImageResource(images[8]);
        ib_3.setImageResource(images[8]);
        ib_4.setImageResource(images[8]);
        ib_5.setImageResource(images[8]);
        ib_6.setImageResource(images[8]);
        ib_7.setImageResource(images[8]);
        ib_8.setImageResource(images[8]);
        ib_9.setImageResource(images[8]);
        ib_10.setImageResource(images[8]);
        ib_11.setImageResource(images[8]);
        ib_12.setImageResource(images[8]);
        ib_13.setImageResource(images[8]);
        ib_14.setImageResource(images[8]);
        ib_15.setImageResource(images[8]);
        ib_16.setImageResource(images[8]);
    }

    /**
     * Ignores every tap while flagprikaz is true. A tap on ib_0 moves to the next unfound target,
     * and a tap on a cell passes its row-major index 0–15.
     */
    public void onClick(View arg0) {
        if(flagprikaz==false){
        switch(arg0.getId()){
            case R.id.ib_image:
                prikazSlikeKojaSlijedi(zadnjaSlika);
                break;
            case R.id.ib_table_1_1:
                checkAndSetPicture(0);
                break;
            case R.id.ib_table_1_2:
                checkAndSetPicture(1);
                break;
            case R.id.ib_table_1_3:
                checkAndSetPicture(2);
                break;
            case R.id.ib_table_1_4:
                checkAndSetPicture(3);
                break;
            case R.id.ib_table_2_1:
                checkAndSetPicture(4);
                break;
            case R.id.ib_table_2_2:
                checkAndSetPicture(5);
                break;
            case R.id.ib_table_2_3:
                checkAndSetPicture(6);
                break;
            case R.id.ib_table_2_4:
                checkAndSetPicture(7);
                break;
            case R.id.ib_table_3_1:
                checkAndSetPicture(8);
                break;
            case R.id.ib_table_3_2:
                checkAndSetPicture(9);
                break;
            case R.id.ib_table_3_3:
                checkAndSetPicture(10);
                break;
            case R.id.ib_table_3_4:
                checkAndSetPicture(11);
                break;
            case R.id.ib_table_4_1:
                checkAndSetPicture(12);
                break;
            case R.id.ib_table_4_2:
                checkAndSetPicture(13);
                break;
            case R.id.ib_table_4_3:
                checkAndSetPicture(14);
                break;
            case R.id.ib_table_4_4:
                checkAndSetPicture(15);
                break;
        }


        }
    }
    /**
     * Matching is by picture, not position: any cell holding the same picture object as ib_0's tag
     * counts, so with two red cells either one matches a red target. A match reveals the cell and
     * blanks it in buttons, and blanks the shown slot buttons_top[zadnjaSlika-1], so neither can
     * match or be shown again.
     */
    private void checkAndSetPicture(Integer index){
        if(buttons[index]==ib_0.getTag()){
            switch(index){
            case 0:
                ib_1.setImageResource(buttons[index]);
                break;
            case 1:
                ib_2.setImageResource(buttons[index]);
                break;
            case 2:
                ib_3.setImageResource(buttons[index]);
                break;
            case 3:
                ib_4.setImageResource(buttons[index]);
                break;
            case 4:
                ib_5.setImageResource(buttons[index]);
                break;
            case 5:
                ib_6.setImageResource(buttons[index]);
                break;
            case 6:
                ib_7.setImageResource(buttons[index]);
                break;
            case 7:
                ib_8.setImageResource(buttons[index]);
                break;
            case 8:
                ib_9.setImageResource(buttons[index]);
                break;
            case 9:
                ib_10.setImageResource(buttons[index]);
                break;
            case 10:
                ib_11.setImageResource(buttons[index]);
                break;
            case 11:
                ib_12.setImageResource(buttons[index]);
                break;
            case 12:
                ib_13.setImageResource(buttons[index]);
                break;
            case 13:
                ib_14.setImageResource(buttons[index]);
                break;
            case 14:
                ib_15.setImageResource(buttons[index]);
                break;
            case 15:
                ib_16.setImageResource(buttons[index]);
                break;
            }
            if(click_correct!=0) sp.play(click_correct, 1, 1, 0, 0, (float) 1.0);
            brojiSlike++;
            buttons[index]=images[8];
            buttons_top[zadnjaSlika-1]=images[8];
            // Searches onward from the slot after the target just found.
            if(brojiSlike<brojslika){
                prikazSlikeKojaSlijedi(zadnjaSlika);
            }
            else{
                // Last match: clears the target, blocks further taps and stops the solving
                // countdown before the win is handled.
                ib_0.setImageResource(images[8]);
                flagprikaz=true;//Stop displaying pictures under top buttons
                flagprikazpogadjanje=false;
                if(game_over==0){
                    game_over=1;
                    levelComplete();
                }
            }
        }
        else{
                // A matched cell is blank in buttons, so tapping it again counts as a miss. Normal
                // mode only plays the miss sound while the countdown continues; hard mode ends the
                // round at once.
                if(click_false!=0) sp.play(click_false, 1, 1, 0, 0, (float) 1.0);
                if(gameType==2){
                    flagprikaz=false;
                    flagprikazpogadjanje=false;
                    if(game_over==0){
                        game_over=2;
                        levelFailed();
                    }
                }
        }
    }

    /**
     * Saves the level as last completed and, when higher, as best; the in-memory maxLevel and
     * maxLevelHard keep their loaded values. It then shows a non-cancelable dialog offering next
     * level, replay or share.
     */
    private void levelComplete(){
        if(game_over==1){
        if(complete!=0) sp.play(complete, 1, 1, 0, 0, (float) 1.0);
        
        if(gameType==1)
            savePreferences("lastLevel", currentLevel);
        else
            savePreferences("lastLevelHard", currentLevel);

        if(gameType==1){
            if(currentLevel>maxLevel)
                savePreferences("maxLevel", currentLevel);
        }else{
            if(currentLevel>maxLevelHard)
                savePreferences("maxLevelHard", currentLevel);
        }

        final Dialog dialogLevelComplete=new Dialog(this);
        dialogLevelComplete.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogLevelComplete.setContentView(R.layout.dialog_levelcomplete);
        dialogLevelComplete.setCancelable(false);

        TextView tvLevelComplete=(TextView) dialogLevelComplete.findViewById(R.id.tvLevelComplete);
        Typeface tf=Typeface.createFromAsset(getAssets(), "BradBunR.ttf");
        tvLevelComplete.setTypeface(tf);

        ImageButton ibLevelCompleteNext=(ImageButton) dialogLevelComplete.findViewById(R.id.ibNextLevel);
        ibLevelCompleteNext.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                if(click!=0) sp.play(click, 1, 1, 0, 0, (float) 1.0);
                switch(arg0.getId()){
                case R.id.ibNextLevel:
                    dialogLevelComplete.dismiss();
                    // currentLevel rises before dealing, so izracunajPostavkeNivoa applies the new
                    // level's bands.
                    currentLevel++;
                    setAndDisplayImagesBehindButtons();
                    break;
                }
            }

        });

        ImageButton ibLevelCompleteRepeat=(ImageButton) dialogLevelComplete.findViewById(R.id.ibPlayAgain);
        ibLevelCompleteRepeat.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                if(click!=0) sp.play(click, 1, 1, 0, 0, (float) 1.0);
                switch(arg0.getId()){
                case R.id.ibPlayAgain:
                    dialogLevelComplete.dismiss();
                    // Deals a fresh random layout for the same level.
                    setAndDisplayImagesBehindButtons();
                    break;
                }
            }

        });
        ImageButton ibLevelCompleteShare=(ImageButton) dialogLevelComplete.findViewById(R.id.ibShare);
        ibLevelCompleteShare.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                if(click!=0) sp.play(click, 1, 1, 0, 0, (float) 1.0);
                switch(arg0.getId()){
                case R.id.ibShare:
                    shareIt();
                    break;
                }
            }

        });
        dialogLevelComplete.show();
        // Statistics are sent only when a network record is available, with status 1 for a win.
        if(isConnected()){
            gameStatus=1;
            saveStats(1);
        }
        }
    }

    /**
     * Sends a plain-text message naming the completed level through the system share chooser.
     */
    private void shareIt(){
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);  
        sharingIntent.setType("text/plain");  
        
        String shareBody = "Level " + currentLevel.toString()+" completed!, https://play.google.com/store/apps/details?id=com.pellevel.BobsMemory";
        
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Bob's Memory Game");  
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);  
        
        startActivity(Intent.createChooser(sharingIntent, "Share via"));        
    }
    
    /**
     * Plays the fail sound and shows a non-cancelable dialog whose only choice repeats the same
     * level; no level progress is saved on a loss.
     */
    private void levelFailed(){
        if(game_over==2){
            if(fail!=0) sp.play(fail, 1, 1, 0, 0, (float) 1.0);
            
            final Dialog dialogLevelFailed=new Dialog(this);
            dialogLevelFailed.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogLevelFailed.setContentView(R.layout.dialog_levelfailed);
            dialogLevelFailed.setCancelable(false);

            TextView tvLevelFailed=(TextView) dialogLevelFailed.findViewById(R.id.tvLevelFailed);
            Typeface tf=Typeface.createFromAsset(getAssets(), "BradBunR.ttf");
            tvLevelFailed.setTypeface(tf);

            ImageButton ibLevelFailedRepeat=(ImageButton) dialogLevelFailed.findViewById(R.id.ibPlayAgainF);
            ibLevelFailedRepeat.setOnClickListener(new OnClickListener() {
                public void onClick(View arg0) {
                    if(click!=0) sp.play(click, 1, 1, 0, 0, (float) 1.0);
                    switch(arg0.getId()){
                    case R.id.ibPlayAgainF:
                        dialogLevelFailed.dismiss();
                        setAndDisplayImagesBehindButtons();
                        break;
                    }
                }

            });
            dialogLevelFailed.show();
            if(isConnected()){
                gameStatus=0;
                saveStats(0);
            }
        }
    }
    
    
    /**
     * Reads ANDROID_ID; a null value becomes a fixed placeholder, and an exception shows a toast
     * and returns an empty string.
     */
    private String deviceID(){
            String ID="";
            
            try{
                ID = (Settings.Secure.getString(this.getContentResolver(),
                        Settings.Secure.ANDROID_ID));
                if (ID == null) {
                        ID = "NoAndroidId";
                }
            }catch(Exception err){
                Toast.makeText(this, "Nema ID ", Toast.LENGTH_LONG).show();
                ID="";
            }
            
            return ID;
    }
    

    /**
     * Posts the record on a new thread so the network call stays off the UI thread. The JSON reads
     * the fields directly, including gameStatus rather than the game_status argument, and goes
     * both as the UTF-8 body and in a header named json, with 10 s connect and read timeouts. Any
     * exception is printed and dropped, so a failed upload leaves the game unaffected.
     */
    public void saveStats(final Integer game_status) {
        
        Thread myThread = new Thread(new Runnable() {
            public void run() {
                try{
                    JSONObject json = new JSONObject();
                    json.put("user_id", device_id);
                    json.put("game_id", gameType);
                    json.put("iconset_id", imageSet);
                    json.put("current_level", currentLevel);
                    json.put("game_status", gameStatus);
                    json.put("max_level", maxLevel);
                    json.put("max_level_h", maxLevelHard);
                    json.put("napomena", "");
                    
                    HttpParams httpParameters = new BasicHttpParams();
                    HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_MILLISEC);
                    HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_MILLISEC);
                    HttpClient client = new DefaultHttpClient(httpParameters);
                    
                    String url = "http://stats.example/ws/stats.php";
                    HttpPost request = new HttpPost(url);
                    request.setEntity(new ByteArrayEntity(json.toString().getBytes("UTF8")));
                    request.setHeader("json", json.toString());
                    HttpResponse response = client.execute(request);
                    
                    HttpEntity entity = response.getEntity();
                    
                    if (entity != null) {
                        InputStream instream = entity.getContent();
                        // The response stream goes through RestClient.convertStreamToString, and
                        // the returned text is only logged.
                        String result= RestClient.convertStreamToString(instream);
                        Log.i("Read from server", result);
                    }
                    
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        myThread.start();
    }

    /**
     * Returns true whenever getActiveNetworkInfo gives a non-null record; the record's connection
     * state is not inspected.
     */
    private boolean isConnected(){
        ConnectivityManager cm =
                (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null)
            return true;
        else 
            return false;
    }

}
