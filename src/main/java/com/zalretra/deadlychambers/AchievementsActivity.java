/*
 * Shows the achievement screen: each of 24 label and description pairs is coloured enabled or
 * disabled from a boolean stored under its key in the "SPAchievements" preferences, and all of
 * them get the bundled font. The options menu either opens a confirmation dialog, whose Handler
 * callback wipes those preferences and recolours the screen, or starts the settings screen. The
 * continueMusic flag lets onPause skip pausing MusicManager when the user leaves by back or
 * through startLRActivity. onResume resets the flag and restarts music according to the music
 * preference. onStart and onStop open and close the analytics session.
 */
package com.zalretra.deadlychambers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

public class AchievementsActivity extends Activity {
	
    /**
     * Item ids given to menu.add and matched in onOptionsItemSelected; they must stay distinct.
     */
    private static final int MENU_CLEAR = 0;
    private static final int MENU_SETTINGS = 1;
    
    /**
     * Id passed to showDialog; onCreateDialog builds a dialog only for this value and returns null
     * for any other.
     */
    private static final int DIALOG_CLEAR = 0;
    
    /**
     * Opened in onCreate and read by styleAchievementLabel; AchievementsCalculator writes the same
     * file with the same keys.
     */
    private SharedPreferences achievementPrefs;
    
    // we don't always want to pause the music, for example when in settings or dialog boxes
    private boolean continueMusic = false;
    
	/**
	 * Loaded once in onCreate and shared by the title and every label styled here.
	 */
	private Typeface font;

	/**
	 * Reached through showDialog; the Activity keeps the dialog it returns for this id, so the
	 * handler attached here serves every later showing.
	 */
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog = null;
	    
	    if (id == DIALOG_CLEAR) {
	    	AchievementsClearDialog acd = new AchievementsClearDialog(this);
	    	acd.setHandler(new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// see which button the user clicked
					String result = msg.getData().getString("Result");
					
					// Only Yes acts, while No and Cancel messages arrive and are ignored; the
					// "Result" key read above must equal
					// AchievementsClearDialog.KEY_DIALOG_RESULT.
					if (result.equals(AchievementsClearDialog.DIALOG_RESULT_YES)) {
						SharedPreferences.Editor editor = achievementPrefs.edit();

						// Removes every key in SPAchievements, so each later getBoolean falls back
						// to false and every label turns disabled.
						editor.clear();
						
						editor.commit();
						
						// Runs after commit so the labels read the cleared values.
						updateLabels();
					}
				}	    		
	    	});
	    	dialog = acd;
	    }
	    
	    return dialog;
	}		
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.achievements);
        
        // Must be set before updateLabels below, which reads it for every label.
        achievementPrefs = getSharedPreferences("SPAchievements", MODE_PRIVATE);
	    // Must also be loaded before updateLabels, since styleAchievementLabel applies it to each
	    // view.
	    font = Typeface.createFromAsset(getAssets(), "fonts/celtichd.ttf");
        
	    // stylize the screen title
	    TextView achievementsTitle = (TextView)findViewById(R.id.achievements_title);
	    achievementsTitle.setTypeface(font);
        
        updateLabels();
    }
    
    /**
     * Each key string must match the one AchievementsCalculator writes, or that label can never
     * show as earned.
     */
    private void updateLabels() {
        styleAchievementLabel(R.id.achievement_say_hello_to_label, R.id.achievement_say_hello_to_about, "SayHello");
        styleAchievementLabel(R.id.achievement_dungeon_crawler_label, R.id.achievement_dungeon_crawler_about, "DungeonCrawler");
        styleAchievementLabel(R.id.achievement_knight_stalker_label, R.id.achievement_knight_stalker_about, "KnightStalker");
        styleAchievementLabel(R.id.achievement_outdoor_avenger_label, R.id.achievement_outdoor_avenger_about, "OutdoorAvenger");
        styleAchievementLabel(R.id.achievement_dragon_slayer_label, R.id.achievement_dragon_slayer_about, "DragonSlayer");
        styleAchievementLabel(R.id.achievement_escape_label, R.id.achievement_escape_about, "Escape");
        styleAchievementLabel(R.id.achievement_unscathed_label, R.id.achievement_unscathed_about, "Unscathed");
        styleAchievementLabel(R.id.achievement_peashooter_label, R.id.achievement_peashooter_about, "Peashooter");
                
        styleAchievementLabel(R.id.achievement_deadlyassassin_label, R.id.achievement_deadlyassassin_about, "DeadlyAssassin");
        styleAchievementLabel(R.id.achievement_deadlycomplete_label, R.id.achievement_deadlycomplete_about, "DeadlyComplete");
        styleAchievementLabel(R.id.achievement_5minute_label, R.id.achievement_5minute_about, "5Minute");
        styleAchievementLabel(R.id.achievement_marksman_label, R.id.achievement_marksman_about, "Marksman");
        styleAchievementLabel(R.id.achievement_assassin_label, R.id.achievement_assassin_about, "Assassin");
        styleAchievementLabel(R.id.achievement_the_grind_label, R.id.achievement_the_grind_about, "TheGrind");
        styleAchievementLabel(R.id.achievement_century_label, R.id.achievement_century_about, "Century");
        styleAchievementLabel(R.id.achievement_spartan_label, R.id.achievement_spartan_about, "Spartan");
        
        styleAchievementLabel(R.id.achievement_1000plus_label, R.id.achievement_1000plus_about, "1000Plus");
        styleAchievementLabel(R.id.achievement_genocide_label, R.id.achievement_genocide_about, "Genocide");
        styleAchievementLabel(R.id.achievement_splode_label, R.id.achievement_splode_about, "Splode");
        styleAchievementLabel(R.id.achievement_overachiever_label, R.id.achievement_overachiever_about, "Overachiever");
        styleAchievementLabel(R.id.achievement_frustration_label, R.id.achievement_frustration_about, "Frustration");
        styleAchievementLabel(R.id.achievement_medic_label, R.id.achievement_medic_about, "Medic");
        styleAchievementLabel(R.id.achievement_weaponmaster_label, R.id.achievement_weaponmaster_about, "WeaponMaster");
        styleAchievementLabel(R.id.achievement_bubblegunfun_label, R.id.achievement_bubblegunfun_about, "BubbleGunFun");
    }
    
    /**
     * One boolean colours both views; a missing key reads false, so unearned or cleared
     * achievements get the disabled colour.
     */
    private void styleAchievementLabel(int textId, int aboutTextID, String key) {
    	TextView view = (TextView)findViewById(textId);
    	TextView about = (TextView)findViewById(aboutTextID);
    	
    	Resources resources = getResources();
    	
    	if (achievementPrefs.getBoolean(key, false)) {    		
    		view.setTextColor(resources.getColor(R.color.achievement_enabled));
    		about.setTextColor(resources.getColor(R.color.achievement_enabled));
    	}
    	else {
    		view.setTextColor(resources.getColor(R.color.achievement_disabled));
    		about.setTextColor(resources.getColor(R.color.achievement_disabled));
    	}
    	
		view.setTypeface(font);
    	about.setTypeface(font);
    }
    
    private void styleHiddenAchievement(int textID, int aboutTextID, String key) {
    	TextView view = (TextView)findViewById(textID);
    	TextView about = (TextView)findViewById(aboutTextID);
    	
    	Resources resources = getResources();
    	
    	view.setTypeface(font);
    	about.setTypeface(font);
    }    

	
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	// going back to the previous screen keeps the music playing
		if (keyCode == KeyEvent.KEYCODE_BACK)
			continueMusic = true;			
		
		// The event is still passed on so the default back handling closes the screen, and the
		// onPause that follows sees continueMusic as true.
		return super.onKeyDown(keyCode, event);
    }   
    
    @Override
    protected void onPause() 
    {
        super.onPause();

        // Only a back press or startLRActivity sets the flag, so any other pause, such as the home
        // key, pauses the music.
        if (!continueMusic)
        	MusicManager.pause();
    }    
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	// Cleared on every return so that the next pause pauses music again unless the flag is set
    	// anew.
    	continueMusic = false;

    	
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);        
        
        // A missing preference reads true, so music stays enabled until the user turns it off.
        if (preferences.getBoolean(getString(R.string.key_pref_music), true))
        	MusicManager.setEnabled(true);
        else
        	MusicManager.setEnabled(false);		

       	MusicManager.start(this, 0);
    }
   
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	
    	achievementPrefs = null;
    	font = null;
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Group and order values place Clear before Settings.
		menu.add(0, MENU_CLEAR, 0, R.string.clear_achievements).setIcon(R.drawable.ico_delete);
		menu.add(1, MENU_SETTINGS, 1, R.string.settings).setIcon(R.drawable.ico_settings);
		
		return true;
	}
	
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    // Stays true for the two handled ids; unknown ids return false so the framework can handle
	    // them.
	    boolean result = true;
	    
	    if (item.getItemId() == MENU_CLEAR) {
	    	showDialog(DIALOG_CLEAR);
	    }
	    else if (item.getItemId() == MENU_SETTINGS) {
	    	// jump to settings menu
	    	startLRActivity(new Intent(this, GameSettingsActivity.class));
	    }
	    else
	        result = false;
	    
	    return result;
	}
	
    /**
     * Use this instead of startActivity for the app's own screens, so the pause that follows keeps
     * the music playing.
     */
    public void startLRActivity(Intent intent) {
        continueMusic = true;
        startActivity(intent);
    }     
    
    @Override
    protected void onStart()
    {
       super.onStart();
       // Paired with AppStatsMgr.stop in onStop, so the analytics session covers the time the
       // screen is started.
       AppStatsMgr.start(this);
    }
   
    @Override
    protected void onStop()
    {
       super.onStop();
       AppStatsMgr.stop(this);
    }    
}
