/*
 * Menu screen for picking a story game (new or continued) or one of five quick-play levels, then
 * choosing a difficulty and launching GameActivity. onCreate styles the buttons and wires the
 * quick-play clicks, and each onResume calls configureButtons, which reads SaveStateManager to
 * lock or unlock buttons and to choose how "new game" behaves. Every path writes selectedMode and
 * selectedLevel before opening the difficulty dialog, because that dialog's handler reads those
 * fields only when the user answers. The continueMusic flag tells onPause whether leaving the
 * screen should keep the music playing.
 */
package com.zalretra.deadlychambers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class PlayActivity extends Activity {
	
	/**
	 * Item id of the single options-menu entry, checked in onOptionsItemSelected.
	 */
	private static final int MENU_SETTINGS = 0;
	
	/**
	 * Ids passed to showDialog, which the activity resolves through onCreateDialog and, for the
	 * continue prompt, onPrepareDialog.
	 */
	private static final int DIALOG_DIFFICULTY = 0;
	private static final int DIALOG_CONFIRM_OVERWRITE_SAVEGAME = 1;
	private static final int DIALOG_CONFIRM_START_SAVEGAME = 2;
	private static final int DIALOG_MULTITOUCH_INFO = 3;
	
    /**
     * Level number from 1 (Dungeon) to 5 (Tower), held until the difficulty or continue handler
     * passes it to startGame.
     */
    private int selectedLevel;
    private String selectedMode;
    
    /**
     * True when leaving for settings or via Back, so onPause skips pausing the music; onResume
     * resets it.
     */
    private boolean continueMusic = false;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    	// Makes the hardware volume keys control music volume while this screen is in front.
    	setVolumeControlStream(AudioManager.STREAM_MUSIC);

   	    setContentView(R.layout.play_menu);
   	    
   	    final Button dungeonButton = (Button) this.findViewById(R.id.dungeon_button);
   	    final Button castleButton = (Button) this.findViewById(R.id.castle_button);
   	    final Button corridorsButton = (Button) this.findViewById(R.id.corridors_button);
   	    final Button gardenButton = (Button) this.findViewById(R.id.garden_button);
   	    final Button towerButton = (Button) this.findViewById(R.id.tower_button);
   	    final Button storyStartButton = (Button) this.findViewById(R.id.new_game_button);
   	    final Button storyContinueButton = (Button) this.findViewById(R.id.continue_button);
   	    
   	    final TextView titleText = (TextView) this.findViewById(R.id.title);
	    
   	    // Loads one asset font and shares it between the title and all seven buttons.
   	    Typeface font = Typeface.createFromAsset(getAssets(), "fonts/celtichd.ttf");
   	    titleText.setTypeface(font);
   	    
   	    dungeonButton.setTypeface(font);
   	    castleButton.setTypeface(font);
   	    corridorsButton.setTypeface(font);
   	    gardenButton.setTypeface(font);
   	    towerButton.setTypeface(font);
   	    storyStartButton.setTypeface(font);
   	    storyContinueButton.setTypeface(font);
   	    
     	// Each quick-play listener logs a stats event, sets mode "QuickPlay" and its level
     	// (Dungeon 1, Corridors 2, Garden 3, Castle 4, Tower 5), then asks for a difficulty; these
     	// numbers match the unlock thresholds in configureButtons.
     	dungeonButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AppStatsMgr.doEvent(PlayActivity.this, "Dungeon");
				selectedMode = "QuickPlay";
				selectedLevel = 1;
				showDialog(DIALOG_DIFFICULTY);
			}
		});
     	corridorsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AppStatsMgr.doEvent(PlayActivity.this, "Corridors");
				selectedMode = "QuickPlay";
				selectedLevel = 2;
				showDialog(DIALOG_DIFFICULTY);
			}
		});
     	gardenButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AppStatsMgr.doEvent(PlayActivity.this, "Garden");
				selectedMode = "QuickPlay";
				selectedLevel = 3;
				showDialog(DIALOG_DIFFICULTY);
			}
		});
     	castleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AppStatsMgr.doEvent(PlayActivity.this, "Castle");
				selectedMode = "QuickPlay";
				selectedLevel = 4;
				showDialog(DIALOG_DIFFICULTY);
			}
		});
     	towerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AppStatsMgr.doEvent(PlayActivity.this, "Tower");
				selectedMode = "QuickPlay";
				selectedLevel = 5;
				showDialog(DIALOG_DIFFICULTY);
			}
		});
    }
    
    /**
     * Runs from onResume, so enabled states and labels reflect any save or unlock written while a
     * game was running.
     */
    private void configureButtons() {
    	// continue button
   	    final SaveStateManager saveMgr = new SaveStateManager(this);
   	    final Button storyContinueButton = (Button) this.findViewById(R.id.continue_button);
   	    final Button storyStartButton = (Button) this.findViewById(R.id.new_game_button);
   	    
     	// Continue can only be pressed when a story save exists; its prompt text is filled in by
     	// onPrepareDialog.
     	if (saveMgr.hasStorySaveGame()) {
   	    	storyContinueButton.setEnabled(true);
   	    } else {
   	    	storyContinueButton.setEnabled(false);
   	    }
     	storyContinueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// confirm continuing the save game
    			PlayActivity.this.showDialog(DIALOG_CONFIRM_START_SAVEGAME);
			}
		});

     	// new game button
     	if (saveMgr.hasStorySaveGame()) {
	    	// With an existing save, "new game" first asks to overwrite; a Yes there sets Story
	    	// mode at level 1 and opens the difficulty dialog, as the no-save branch below does
	    	// directly.
	    	storyStartButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// prompt user to overwrite existing save game
	    			PlayActivity.this.showDialog(DIALOG_CONFIRM_OVERWRITE_SAVEGAME);
				}
			});
     	} else {
	    	storyStartButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// open difficulty dialog
					selectedMode = "Story";
					selectedLevel = 1;
					PlayActivity.this.showDialog(DIALOG_DIFFICULTY);
				}
			});
    	}
     	
     	// quickplay buttons
     	int unlockedLevel = saveMgr.getLevelUnlocks();
     	Button dungeonButton = (Button) findViewById(R.id.dungeon_button);
     	Button corridorsButton = (Button) findViewById(R.id.corridors_button);
     	Button gardenButton = (Button) findViewById(R.id.garden_button);
     	Button castleButton = (Button) findViewById(R.id.castle_button);
     	Button towerButton = (Button) findViewById(R.id.tower_button);
     	// Button n unlocks only when unlockedLevel >= n; for example unlockedLevel 3 enables
     	// Dungeon, Corridors and Garden and labels Castle and Tower "locked", while 0 locks all
     	// five.
     	if (unlockedLevel < 1) {
     		dungeonButton.setEnabled(false);
     		dungeonButton.setText(R.string.locked);
     	} else {
     		dungeonButton.setEnabled(true);
     		dungeonButton.setText(R.string.dungeon);
     	}
     	if (unlockedLevel < 2) {
     		corridorsButton.setEnabled(false);
     		corridorsButton.setText(R.string.locked);
     	} else {
     		corridorsButton.setEnabled(true);
     		corridorsButton.setText(R.string.corridors);
     	}
     	if (unlockedLevel < 3) {
     		gardenButton.setEnabled(false);
     		gardenButton.setText(R.string.locked);
     	} else {
     		gardenButton.setEnabled(true);
     		gardenButton.setText(R.string.garden);
     	}
     	if (unlockedLevel < 4) {
     		castleButton.setEnabled(false);
     		castleButton.setText(R.string.locked);
     	} else {
     		castleButton.setEnabled(true);
     		castleButton.setText(R.string.castle);
     	}
     	if (unlockedLevel < 5) {
     		towerButton.setEnabled(false);
     		towerButton.setText(R.string.locked);
     	} else {
     		towerButton.setEnabled(true);
     		towerButton.setText(R.string.tower);
     	}
    }
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
    	super.onPrepareDialog(id, dialog);
    	if (id == DIALOG_CONFIRM_START_SAVEGAME) {
    		final SaveStateManager saveMgr = new SaveStateManager(this);
    		
    		String difficultyReadable = null;
    		// Maps the saved difficulty constant to a display string for the prompt; the handler
    		// below maps the same constant to the name startGame expects.
    		final int diffInt = saveMgr.getSaveGameDifficulty();
    		if (diffInt == GameConstants.DIFFICULTY_EASY) {
    			difficultyReadable = getString(R.string.difficulty_easy);
    		} else if (diffInt == GameConstants.DIFFICULTY_NORMAL) {
    			difficultyReadable = getString(R.string.difficulty_normal);
    		} else if (diffInt == GameConstants.DIFFICULTY_HARD) {
    			difficultyReadable = getString(R.string.difficulty_hard);
    		} else if (diffInt == GameConstants.DIFFICULTY_DEADLY) {
    			difficultyReadable = getString(R.string.difficulty_deadly);
    		}
    		
    		String levelName = null;
    		final int level = saveMgr.getSaveGameLevel();
    		if (level == 1) {
    			levelName = getString(R.string.dungeon);
    		} else if (level == 2) {
    			levelName = getString(R.string.corridors);
    		} else if (level == 3) {
    			levelName = getString(R.string.garden);
    		} else if (level == 4) {
    			levelName = getString(R.string.castle);
    		} else if (level == 5) {
    			levelName = getString(R.string.tower);
    		}
    		
    		// This is the YesNoDialog made with no message in onCreateDialog; the result reads
    		// like "<prompt> Garden/Hard?".
    		final YesNoDialog d = (YesNoDialog) dialog;    		
    		d.setMessage(getString(R.string.continue_game_prompt)+" "+levelName+"/"+difficultyReadable+"?");
    		// The handler is replaced on each showing and rereads the save on Yes; a difficulty
    		// outside the four constants returns without starting a game.
    		d.setHandler(new Handler() {
    			@Override
    			public void handleMessage(Message msg) {
    				final String result = msg.getData().getString("Result");
    				if ("Yes".equals(result)) {
    					// start savegame
    					selectedMode = "Story";
    					selectedLevel = saveMgr.getSaveGameLevel();
    					
    					final int diffInt = saveMgr.getSaveGameDifficulty();
    					String difficultyString = null; 
    					if (diffInt == GameConstants.DIFFICULTY_EASY) {
    						difficultyString = "Easy";
    					} else if (diffInt == GameConstants.DIFFICULTY_NORMAL) {
    						difficultyString = "Normal";
    					} else if (diffInt == GameConstants.DIFFICULTY_HARD) {
    						difficultyString = "Hard";
    					} else if (diffInt == GameConstants.DIFFICULTY_DEADLY) {
    						difficultyString = "Deadly";
    					} else {
    						return;
    					}
    						
    					startGame(selectedLevel, difficultyString, selectedMode);
    				}
    			}
    		});
    		
    	}
    }
    
    @Override
    protected Dialog onCreateDialog(final int id) {
    	Dialog d = null;
    	
    	if (id == DIALOG_DIFFICULTY) {
			final DifficultyDialog dialog = new DifficultyDialog(this);
	    	// Starts the game only on one of the four difficulty results, using the level and mode
	    	// stored before the dialog opened; any other result does nothing.
	    	dialog.setHandler(new Handler() {
    			@Override
    			public void handleMessage(Message msg) {
    				final String result = msg.getData().getString("Result");
    				if ("Easy".equals(result)) {
    					startGame(selectedLevel, "Easy", selectedMode);
    				} else if ("Normal".equals(result)) {
    					startGame(selectedLevel, "Normal", selectedMode);
    				} else if ("Hard".equals(result)) {
    					startGame(selectedLevel, "Hard", selectedMode);
    				} else if ("Deadly".equals(result)) {
    					startGame(selectedLevel, "Deadly", selectedMode);
    				}
    			}
    		});
	    	d = dialog;
    	} else if (id == DIALOG_CONFIRM_OVERWRITE_SAVEGAME) {
    		final YesNoDialog confirmDialog = new YesNoDialog(this, null, getString(R.string.new_game_overwrite_save_prompt));
    		confirmDialog.setHandler(new Handler() {
    			@Override
    			public void handleMessage(Message msg) {
    				final String result = msg.getData().getString("Result");
    				if ("Yes".equals(result)) {
    					selectedMode = "Story";
    					selectedLevel = 1;
    					showDialog(DIALOG_DIFFICULTY);
    				}
    			}
    		});
    		d = confirmDialog;
    	} else if (id == DIALOG_CONFIRM_START_SAVEGAME) {
    		// Left blank here because onPrepareDialog sets its message and handler before every
    		// showing.
    		d = new YesNoDialog(this, null, null);
    	} else if (id == DIALOG_MULTITOUCH_INFO) {
    		final MultitouchInfoDialog mid = new MultitouchInfoDialog(this);
    		// On Ok, stores false under the multitouch-info key, so the check in onStart stops
    		// showing this dialog.
    		mid.setHandler(new Handler() {
    			@Override
    			public void handleMessage(Message msg) {
    				final String result = msg.getData().getString("Result");
    				if ("Ok".equals(result)) {
    					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(PlayActivity.this);
    					SharedPreferences.Editor prefsEditor = prefs.edit();
    					prefsEditor.putBoolean(getString(R.string.key_pref_show_multitouch_info), false).commit();
    				}
    			}
    		});
    		d = mid;
    	}
    	
    	return d;
    }
    
    /**
     * Passes mode, level and difficulty to GameActivity as extras named "Mode", "Level" and
     * "Difficulty", pausing menu music before the switch.
     */
    private void startGame(int level, String difficulty, String mode) {
    	final Intent i = new Intent(this, GameActivity.class);
    	i.putExtra("Mode", mode);
    	i.putExtra("Level", level);
    	i.putExtra("Difficulty", difficulty);
    	MusicManager.pause();
    	startActivity(i);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        
        // Music keeps running only when startLRActivity or Back set the flag just before leaving.
        if (!continueMusic) {
        	MusicManager.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        // configure button text 
        configureButtons();
        
        // Cleared on return so a later exit to anything other than settings or Back pauses the
        // music.
        continueMusic = false;
        
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The music preference defaults to enabled when it has never been saved.
        MusicManager.setEnabled(prefs.getBoolean(getString(R.string.key_pref_music), true));
    	MusicManager.start(this, 0, true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	MenuItem item = menu.add(0, MENU_SETTINGS, 0, R.string.settings);
    	item.setIcon(R.drawable.ico_settings);
    	return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
    	case MENU_SETTINGS:
    		startLRActivity(new Intent(PlayActivity.this, GameSettingsActivity.class));
    		return true;
    	}

    	return false;
    }
    
    /**
     * Use this to open other screens of the app without pausing the menu music.
     */
    public void startLRActivity(Intent intent) {
    	continueMusic = true; // don't want to stop music if we're opening an app-related activity
    	startActivity(intent);
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		
		// Back closes the menu while keeping music running; any other key returns false, reporting
		// it as not handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			continueMusic = true;
			finish();

			result = true;
		}

		return result;
	}
	
    @Override
    protected void onStart() {
    	super.onStart();
    	// Stats tracking starts here and stops in onStop, bracketing the visible lifetime.
    	AppStatsMgr.start(this);
    	
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	
    	// Build.VERSION.SDK is a string turned into a number; the info dialog shows only above API
    	// level 4, and on every start until its Ok answer clears the preference, which defaults to
    	// true.
    	if (new Integer(Build.VERSION.SDK) > 4) {
        	boolean showMultitouchInfo = prefs.getBoolean(getString(R.string.key_pref_show_multitouch_info), true);
        	if (showMultitouchInfo) {
        		showDialog(DIALOG_MULTITOUCH_INFO);
        	}
    	}
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    	AppStatsMgr.stop(this);
    }
}
