/*
 * Shows an online high-score table and, when the stored best levels are higher than the ones last
 * uploaded, first offers to upload them. onCreate loads the preferences into fields. If a network
 * is active it opens the upload dialog, and it always starts DownloadHighscoreTask, which fetches
 * a JSON list off the UI thread and binds it to the ListView in onPostExecute. The dialog's OK
 * button stores the entered name and calls saveStats, which posts JSON on a plain thread. When a
 * response entity arrives, saveStats records the uploaded levels and starts another download. The
 * name and level fields are shared between the UI thread and these background threads.
 */
package com.pellevel.BobsMemory;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class HighscoresActivity extends Activity implements View.OnClickListener {

	ListView listHighscores;
	TextView tvHighscores_title,tvHighscores_loading;

	SoundPool sp;
	/**
	 * These defaults are overwritten by loadPreferences. For music and effects, 1 means enabled.
	 */
	Integer music = 1, effects = 1, bestLevelHard = 0,lastSavedLevelHard=0, bestLevelEasy = 0,lastSavedLevelEasy=0;
	/**
	 * Stays 0 when effects are off, and the dialog buttons play the click only when it is nonzero.
	 */
	int click = 0;
	/**
	 * Used for both the connect and the read timeout of the upload and of the list download.
	 */
	int TIMEOUT_MILLISEC = 10000; // = 10 seconds
	/**
	 * device_id comes from deviceID(). name comes from preferences and is replaced by whatever is
	 * typed into the dialog.
	 */
	String device_id="",name="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_highscores);
		device_id=deviceID();
		listHighscores=(ListView) findViewById(R.id.listViewHighscores);
		
		tvHighscores_title=(TextView) findViewById(R.id.tvHighscoresTitle);
		tvHighscores_loading=(TextView) findViewById(R.id.tvHighscoresLoading);
		Typeface tf = Typeface.createFromAsset(getAssets(),
				"BradBunR.ttf");
		tvHighscores_title.setTypeface(tf);
		tvHighscores_loading.setTypeface(tf);
		tvHighscores_loading.setVisibility(View.GONE);

		// preferences
		loadPreferences();

		// Sounds
		if (effects == 1) {
			// Created only when effects are on, so every later use of sp is guarded by click or a
			// null check.
			sp = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
			click = sp.load(this, R.raw.click, 1);
		}

		//upload new highscore
		if (bestLevelHard > lastSavedLevelHard | bestLevelEasy>lastSavedLevelEasy){
			// Reached when either mode's best level is above its last uploaded one, e.g. a hard
			// best of 5 against a saved 3. With nothing stored, both sides default to 1, so
			// nothing is offered. Without an active network the dialog is skipped, but the
			// download below still runs.
			if (isConnected())
				saveHighscore();
		}
		//download data
		tvHighscores_loading.setVisibility(View.VISIBLE);
		// Runs whether or not an upload happens, so a confirmed upload refreshes the list a second
		// time through saveStats.
		new DownloadHighscoreTask().execute("");
		
		// AdMOB---------------------------------
		AdView mAdView = (AdView) findViewById(R.id.adViewLayoutHighscore);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		// AdMOB---------------------------------
	}

	@Override
	public void onClick(View v) {

	}

	// PREFERENCES
	private void loadPreferences() {

		// Every preference method here uses the same private file, so keys written by saveStats
		// are read back here on the next visit.
		SharedPreferences sharedPreferences = getSharedPreferences(
				"memorysharedfiles", MODE_PRIVATE);

		music = sharedPreferences.getInt("music", 1);
		effects = sharedPreferences.getInt("effects", 1);

		// The easy level is stored under "maxLevel". Both levels default to 1.
		bestLevelHard = sharedPreferences.getInt("maxLevelHard", 1);
		bestLevelEasy = sharedPreferences.getInt("maxLevel", 1);
		// Written only by saveStats after the server answers with a body.
		lastSavedLevelHard = sharedPreferences.getInt("lastSavedRankingHard", 1);
		lastSavedLevelEasy = sharedPreferences.getInt("lastSavedRankingEasy", 1);
		name = sharedPreferences.getString("name", "");
	}

	// SAVE A PREFERENCE
	private void savePreferences(String key, int value) {

		SharedPreferences sharedPreferences = getSharedPreferences(
				"memorysharedfiles", MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();

		editor.putInt(key, value);
		// commit writes synchronously, and saveStats calls it from its background thread.
		editor.commit();
	}
	
	private void savePreferencesString(String key, String value) {

		SharedPreferences sharedPreferences = getSharedPreferences(
				"memorysharedfiles", MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();

		editor.putString(key, value);
		editor.commit();
	}

	// Interruptes - MUSIC
	static boolean continuemusic = false;

	/**
	 * Pressing back sets the static flag so the onStop that follows leaving this screen does not
	 * pause MusicManager.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			continuemusic = true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStop() {
		// Music is paused on any other stop, and the flag is cleared so the next stop pauses
		// again.
		if (!continuemusic)
			MusicManager.pause();
		continuemusic = false;
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing the flag here keeps a back press from an earlier visit from carrying over.
		continuemusic = false;
		if (music == 1)
			MusicManager.start(this, 1);// MusicManager start method
	}

	@Override
	protected void onDestroy() {
		// sp is null when effects were off at creation.
		if (sp != null)
			sp.release();
		super.onDestroy();
	}
	
	// DIALOG ------------------------------------------------------------------
	
		private void saveHighscore() {
			// Not cancelable, so only the OK and Skip buttons close it.
			final Dialog dialogSaveHighscore = new Dialog(HighscoresActivity.this);
			dialogSaveHighscore.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogSaveHighscore.setContentView(R.layout.dialog_highscores);
			dialogSaveHighscore.setCancelable(false);

			TextView tvDialog = (TextView) dialogSaveHighscore
					.findViewById(R.id.tvHighscoresDialog);
			Typeface tf = Typeface.createFromAsset(getAssets(), "BradBunR.ttf");
			tvDialog.setTypeface(tf);

			TextView tvScore = (TextView) dialogSaveHighscore
					.findViewById(R.id.tvHighscoresScore);
			tvScore.setTypeface(tf);
			// With hard 5 and easy 7 this shows "Level: Hard 5  Easy 7  ".
			tvScore.setText("Level: Hard "+ bestLevelHard.toString()+"  Easy " + bestLevelEasy.toString()+ "  ");
			
			// A first-time player sees "Player" prefilled, otherwise the saved name.
			if("".equals(name))
				((EditText) dialogSaveHighscore
					.findViewById(R.id.textName)).setText("Player");
			else
				((EditText) dialogSaveHighscore
						.findViewById(R.id.textName)).setText(name);

			// OK
			ImageButton ibSaveHighscore = (ImageButton) dialogSaveHighscore
					.findViewById(R.id.ibSaveHighscore);
			ibSaveHighscore.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					// Sound
					if (click != 0)
						sp.play(click, 1, 1, 0, 0, 1);
					switch (arg0.getId()) {
					case R.id.ibSaveHighscore:
						dialogSaveHighscore.dismiss();
						EditText editTxt = (EditText) dialogSaveHighscore.findViewById(R.id.textName);
						 // The name is saved even if left blank. saveStats substitutes "Player"
						 // for an empty name only in the upload and the field, not in preferences.
						 name = editTxt.getText().toString();
						 savePreferencesString("name", name);
						 //upload new highscore
						saveStats(1);
						break;
					}
				}
			});

			// Cancel
			ImageButton ibSkip = (ImageButton) dialogSaveHighscore
					.findViewById(R.id.ibSkip);
			ibSkip.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					// Sound
					if (click != 0)
						sp.play(click, 1, 1, 0, 0, 1);
					switch (arg0.getId()) {
					case R.id.ibSkip:
						// Skipping leaves the last-saved levels unchanged, so the dialog is
						// offered again on the next visit.
						dialogSaveHighscore.dismiss();							
						break;
					}
				}
			});

			dialogSaveHighscore.show();
		}

	// WEB SERVICE---------------------------------------------------
	public void saveStats(Integer game_status) {

		// Runs off the UI thread because Android does not allow network calls on the main thread.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					if("".equals(name))
						name="Player";
					
					// The payload carries the device id, the name and both best levels.
					JSONObject json = new JSONObject();
					json.put("user_id", device_id);
					json.put("name", name);
					json.put("level_hard", bestLevelHard);
					json.put("level_easy", bestLevelEasy);
					json.put("napomena", "");
					// http post
					HttpParams httpParams = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_MILLISEC);
					HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MILLISEC);
					HttpClient client = new DefaultHttpClient(httpParams); 
					
					String url = "http://game-scores.example/scoresWS/BobsMemoryHighscoresWS.php";
					HttpPost request = new HttpPost(url);

					HttpEntity entity;

					// The same JSON is sent twice: as the UTF-8 body and again in the "json"
					// header.
					entity = new ByteArrayEntity(json.toString().getBytes("UTF8"));

					request.setEntity(entity);

					request.setHeader("json", json.toString());

					HttpResponse response = client.execute(request);
					entity = response.getEntity();

					// The uploaded levels are recorded only when a response entity arrives, and
					// its content is only logged. Any exception skips this, so the upload is
					// offered again next time.
					if (entity != null) {
						InputStream instream = entity.getContent();
						String result = RestClient.convertStreamToString(instream);
						Log.i("Read from server", result);
						savePreferences("lastSavedRankingHard", bestLevelHard);
						savePreferences("lastSavedRankingEasy", bestLevelEasy);
						//download data
						new DownloadHighscoreTask().execute("");
					}
				} catch (Exception e) {
					// Failures are only logged, and the user gets no message.
					e.printStackTrace();
				}

	}
	});
		thread.start();
		}
	
	private boolean isConnected() 
	{
	    ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
	    NetworkInfo ni = cm.getActiveNetworkInfo();
	    // Returns true whenever the system reports an active network.
	    if (ni != null)
	        return true;

	    return false;
	}
	
	private String deviceID(){
		String uniqueId="";
		try {
	        // A null ANDROID_ID is replaced by a fixed marker. If the lookup throws, a toast is
	        // shown and the empty string is returned.
	        uniqueId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	        if (uniqueId == null) {
	            uniqueId = "NoAndroidId";
	        }
	    } catch (Exception e) {
	        Toast.makeText(this,"Nema ID " , Toast.LENGTH_LONG).show();
	    }
		
		return uniqueId;
	}

	// JSON------------------------------------------------
	// Dohvaca statistiku
	private class DownloadHighscoreTask extends AsyncTask<String, Void, String> {

		/**
		 * Filled in doInBackground and read in onPostExecute. Each download uses a new task, so
		 * the list starts empty every time.
		 */
		final ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();

		// This method is called by Android to retrieve the data behind the page.
		@Override
		protected String doInBackground(String... urls) {

			// The information to return.
			String temp = "Unable to retrieve web page. URL may be invalid.";

			try {
				try {

					HttpParams httpParams = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_MILLISEC);
					HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MILLISEC);

					HttpClient httpclient = new DefaultHttpClient(httpParams);
					String url = "http://game-scores.example/scoresWS/BobsMemoryHighscoresGetWS.php?format=json";

					HttpPost httppost = new HttpPost(url);

					try {

						Log.i(this.getClass().getSimpleName(),
								"send  task - start");

						// Create a response handler
						ResponseHandler<String> responseHandler = new BasicResponseHandler();

						Log.i(this.getClass().getSimpleName(), "111111");

						// BasicResponseHandler returns the body as a string and throws for status
						// codes of 300 and above, which the IOException catch below handles.
						String responseBody = httpclient.execute(httppost,
								responseHandler);

						JSONObject json = new JSONObject(responseBody);

						Log.d("Request return: ", responseBody);

						// The expected shape is an object with a "posts" array whose items each
						// hold a "post" string. That string is itself JSON and is parsed again
						// below.
						JSONArray jArray = json.getJSONArray("posts");

						for (int i = 0; i < jArray.length(); i++) {

							HashMap<String, String> map = new HashMap<String, String>();

							JSONObject e = jArray.getJSONObject(i);

							String s = e.getString("post");
							JSONObject jObject = new JSONObject(s);
							// Rank text comes from the array position, so i = 0 gives "1." and i =
							// 9 gives "10.".
							map.put("rednibr", (i + 1) + ".");
							map.put("name", jObject.getString("name"));
							map.put("level_hard", jObject.getString("level_hard"));
							map.put("level_easy", jObject.getString("level_easy"));

							mylist.add(map);

						}

					} catch (ClientProtocolException e) {

						e.printStackTrace();

					} catch (IOException e) {

						e.printStackTrace();
					}
					// Logged even after a caught network error, because those catches do not
					// rethrow.
					Log.i(this.getClass().getSimpleName(), "send  task - end");

				} catch (Throwable t) {
					// JSON errors land here. Rows parsed before the error stay in mylist and are
					// still shown.
					Log.d("Request failed: ", t.toString());
				}
				// temp becomes "OK!" even after failures, and onPostExecute does not read the
				// result.
				temp = "OK!";

			} catch (Exception e) {
			}

			return temp;
		}

		// onPostExecute displays the results of the AsyncTask.
		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread, so the loading text can be hidden and the adapter set here.
			tvHighscores_loading.setVisibility(View.GONE);

			// The four keys are bound to the four TextViews in the next line by position.
			String[] colsNames = new String[] { "rednibr", "name","level_hard","level_easy" };
			SimpleAdapter sa = new SimpleAdapter(HighscoresActivity.this, mylist, R.layout.listview_highscores, colsNames, new int[] {R.id.tvHSRedbr, R.id.tvHSNaziv,R.id.tvHSLevelHard,R.id.tvHSLevelEasy});
			listHighscores.setAdapter(sa);

		}
	}
	// JSON------------------------------------------------
	
}
