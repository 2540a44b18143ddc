/*
 * Runs the game's start screen: on a first start it fades a splash image in and out over four
 * seconds and plays a short sound, then swaps in the menu layout. On later starts, or with the
 * splash turned off, it goes straight to the menu. onStart picks the path, and a background thread
 * waits out the splash before posting showMenu to the UI thread. Menu buttons open screens through
 * startLRActivity, which sets continueMusic so onPause leaves the music playing. Static flags
 * limit the splash and the silent-mode warning to once per process, until the back key or
 * onDestroy clears them.
 */
package com.zalretra.deadlychambers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

public class MainMenuActivity extends Activity 
{
	private static final String TAG = "MainMenuActivity";
	private static final int MENU_SETTINGS = 0;
	private static final int DIALOG_OTHER_GAMES = 0;
	private static final int DIALOG_DEFAULTS_SET = 1;
	/**
	 * Static, so it outlives this instance: a recreated activity in the same process skips the
	 * splash until the back key resets it.
	 */
	private static boolean splashShown = false;
	private static boolean silentShown = false;

	private SharedPreferences prefs;
	/**
	 * True from a startLRActivity call until the next onResume or back key; while true, onPause
	 * leaves the music running for the next screen.
	 */
	private boolean continueMusic = false;
    private boolean isDestroyed = false;
    /**
     * Volatile because the splash wait thread reads it while lifecycle callbacks on the UI thread
     * write it.
     */
    private volatile boolean isPaused = false;
	
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The hardware volume keys then change media volume rather than ringer volume while this
		// screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		isDestroyed = false;
    }
    
	private void showSplash()
	{
	    setContentView(R.layout.splash);
	    
	    ImageView image = findViewById(R.id.splash_image);
	    
	    AlphaAnimation fadeIn = new AlphaAnimation(0.0f , 1.0f ) ;
	    fadeIn.setDuration(1000); 
 	    
	    AlphaAnimation fadeOut = new AlphaAnimation( 1.0f , 0.0f ) ;
	    fadeOut.setDuration(1000); 
 	    // Fade-in covers 0 to 1000 ms, and fade-out covers 3000 to 4000 ms, matching the 4000 ms
 	    // the onStart thread sleeps.
 	    fadeOut.setStartOffset(3000);
 	   
 	    fadeIn.setAnimationListener(new Animation.AnimationListener() 
 	    {
 	        public void  onAnimationStart(Animation animation) {}
 	        public void  onAnimationRepeat(Animation animation) {}
 	        public void  onAnimationEnd(Animation animation)
 	        {
 	        	playSplashSound();
 	        }

		});
	    
	    AnimationSet animation = new AnimationSet( true ) ;
 	    animation.addAnimation(fadeIn) ;
 	    animation.addAnimation(fadeOut) ;
 	    
 	    image.startAnimation(animation) ;	
	}
	
	private void playSplashSound()
	{
		// The sound plays only when sound effects are on (on by default if the preference is
		// unset) and the ringer is normal, so silent and vibrate stay quiet.
		if(prefs.getBoolean( getString(R.string.key_pref_sound_fx_enabled ), true ) )
		{
			AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
			if(am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL)
			{
				final MediaPlayer player = MediaPlayer.create(MainMenuActivity.this, R.raw.battery_powered_splash);
				if(player != null)
				{
					player.setLooping(false);
					player.start();                 
					// The player is released once: on completion, or in onError, whose true return
					// keeps the completion callback from also firing.
					player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						public void onCompletion(MediaPlayer mp) {
							player.release();
						}
		            });
					player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
						@Override
					    public boolean onError(MediaPlayer mp, int what, int extra) {
							mp.release();
							return true; // Error was handled
						}
					}); 								
				}
				else
				{
					Log.e(TAG, "player was not created successfully" );
				}
			}
		}
	}
	
	/**
	 * Rebuilds the whole layout, listeners, fonts and music check on every call; doFadeIn only
	 * adds a one-second fade of the layout.
	 */
	private void showMenu(boolean doFadeIn)
	{
        setContentView(R.layout.main_menu);
        
        Button playButton = findViewById(R.id.play_button);
        playButton.setOnClickListener(new View.OnClickListener() 
        { 
      	  // Goes through startLRActivity so the music keeps playing into the next screen.
      	  public void onClick(View v) {startLRActivity(new Intent(MainMenuActivity.this, PlayActivity.class));}  
        });
        
        Button achievementsButton = findViewById(R.id.achievements_button);
        achievementsButton.setOnClickListener(new View.OnClickListener() 
        { 
        	public void onClick(View v) {startLRActivity(new Intent(MainMenuActivity.this, AchievementsActivity.class));}  
        });
        
        Button settingsButton = findViewById(R.id.settings_button);
        settingsButton.setOnClickListener(new View.OnClickListener() 
        { 
        	public void onClick(View v) {startLRActivity(new Intent(MainMenuActivity.this, GameSettingsActivity.class));}  
        });
   
        Button moreGamesButton = findViewById(R.id.more_games_button);
        moreGamesButton.setOnClickListener(new View.OnClickListener() 
        { 
      	  public void onClick(View v) {showDialog(DIALOG_OTHER_GAMES);}  
        });
        
        
        Typeface font =  Typeface.createFromAsset(getAssets(), "fonts/celtichd.ttf");
        
        playButton.setTypeface(font);
        moreGamesButton.setTypeface(font);
        settingsButton.setTypeface(font);
        achievementsButton.setTypeface(font);

        
        // The null check covers calls made after onDestroy has cleared prefs.
        if(prefs != null && prefs.getBoolean( getString(R.string.key_pref_music ), true ))
        {
        	MusicManager.start( this, 0);
        }
       

        if(doFadeIn)
        {
        	View mainMenuLayout = findViewById(R.id.main_menu_layout);
        	
            AlphaAnimation fadeIn = new AlphaAnimation(0.0f , 1.0f ) ;
            fadeIn.setDuration(1000); 
            
            mainMenuLayout.startAnimation(fadeIn) ;	
        }
        
		// warn user once if phone/silent mode is on
        if(!silentShown)
        {
        	AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        	// Silent and vibrate both trigger the toast; in normal mode silentShown stays false,
        	// so every showMenu checks again.
        	if(am.getRingerMode() != AudioManager.RINGER_MODE_NORMAL ) 
        	{
        		Toast toast = Toast.makeText(this, R.string.sound_disabled, Toast.LENGTH_LONG );
        		toast.show();
        		silentShown = true;
        	}
        }
          
        if( SystemDefaults.doDefaults(this) == true )
        {
        	showDialog(DIALOG_DEFAULTS_SET);
        }
        
	}
	
    @Override
    protected void onPause() 
    {
       	super.onPause();
       	isPaused = true;
    	// Music pauses unless startLRActivity has just opened another screen of this app.
    	if(!continueMusic)
    	{
    		MusicManager.pause(); 
    	}
    }
    
	@Override
	protected void onStart()
	{
		super.onStart();
		AppStatsMgr.start(this);
		

		// If the splash is off, show the menu and mark the splash done. If it is on and not yet
		// shown in this process, start the splash and the wait thread. Otherwise, for example when
		// returning from another screen, rebuild the menu at once.
		if(!prefs.getBoolean( getString(R.string.key_pref_show_splash_screen ), true ))
		{
			showMenu(false);
			splashShown = true;
		}
		else if(!splashShown)
		{
			showSplash();
			splashShown = true;

			new Thread(new Runnable() {
		          public void run()
	                {

	        			try 
	        	        {
	        				// 4000 ms is the end of the splash fade-out (3000 ms offset plus 1000
	        				// ms); an interrupt just ends the wait early.
	        				Thread.sleep(4000);
	        			} 
	        	        catch (InterruptedException e) 
	        	        {
	        			}
	
	        			// If the screen was paused during the wait, the menu is not shown here.
	        			// The next onStart shows it through the last branch, because splashShown
	        			// is already true; if that onStart came within the wait, the menu is
	        			// already up and is not shown again.
	        			if(!isPaused)
	        			{
		        	        runOnUiThread(new Runnable() {
		        				@Override
			        			public void run() 
		        				{
		        					// play_button exists only in the menu layout, so a non-null
		        					// result means the menu is already up.
		        					if(findViewById(R.id.play_button) == null)
		        						showMenu(false);
		        				}
		        	        }) ;
	        			}
	        					
		        	}

		        }).start() ;
		}
		else
		{
			showMenu(false);
		}      

	}
	
    @Override
    protected Dialog onCreateDialog(int id) 
    {
        if(id == DIALOG_OTHER_GAMES)
        {
        	return new OtherGamesDialog(this);
        }
        else if(id == DIALOG_DEFAULTS_SET)
        {
        	return new OkDialog(this, getString(R.string.defaults_set), getString(R.string.defaults_set_desc));
        }
        else
        {
        	return null;
        }
    }
    
	@Override
	protected void onResume() 
	{
	    super.onResume();
	    // Clearing continueMusic means a later pause, such as leaving the app, pauses the music
	    // again.
	    isPaused = false;
    	continueMusic = false;
	}
	
	@Override
    protected void onRestart()
	{		
		super.onRestart();		
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		silentShown = false;
		prefs = null;
		isDestroyed = true;
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// process the back button
		if(keyCode == KeyEvent.KEYCODE_BACK) 
		{
			// Back makes the splash play again at the next launch and clears continueMusic so the
			// coming onPause pauses the music.
			continueMusic = false;
			splashShown = false;
		}
		
		return super.onKeyDown(keyCode, event);
	}

	


	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		menu.add(0, MENU_SETTINGS, 0, R.string.settings)
		.setIcon(R.drawable.ico_settings);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean handled = false;		
		if(item.getItemId() == MENU_SETTINGS ) // settings
		{
			startLRActivity(new Intent(this, GameSettingsActivity.class));
			handled = true;
		}

	    return handled;
	} 
	
	public void startLRActivity(Intent i )
	{
		// Must be set before startActivity, because the onPause that follows reads it.
		continueMusic = true;
		startActivity(i);
	}
	
	
	@Override
	protected void onStop()
	{
		super.onStop();
		AppStatsMgr.stop(this);
	}
			
}
