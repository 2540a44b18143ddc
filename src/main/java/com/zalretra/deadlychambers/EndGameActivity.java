/*
 * Shows the closing screen after a story is completed: onCreate reads the difficulty from the
 * launching intent, shows its name in a custom font, and logs a completion event. Back to menu
 * just finishes the activity. The continueMusic flag links the menu and the lifecycle methods:
 * onOptionsItemSelected sets it when opening settings, onPause reads it, and onResume clears it
 * and restarts music according to the stored preference.
 */
package com.zalretra.deadlychambers;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class EndGameActivity extends Activity {

	public static final String INTENT_EXTRA_KEY_DIFFICULTY = "Difficulty";
	public static final String INTENT_EXTRA_KEY_LIVES = "Lives";
	public static final String INTENT_EXTRA_KEY_SCORE = "Score";
	private static final int MENU_SETTINGS = 0;
	/**
	 * True only between choosing Settings and the next onResume, so the switch to the settings
	 * screen leaves the music playing.
	 */
	private boolean continueMusic = false;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_SETTINGS, 1, R.string.settings).setIcon(R.drawable.ico_settings);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		if (item.getItemId() == MENU_SETTINGS) {
			continueMusic = true;
			this.startActivity(new Intent(EndGameActivity.this, GameSettingsActivity.class));
			result = true;
		}

		return result;
	}
	
	private static final String CONFIG_SCORE_SUBMITTED = "ScoreSubmitted";
	private static final int DIALOG_SUBMIT_SCORE = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.end_game);


		Intent intent = this.getIntent();
		// Missing extras fall back to the GameConstants defaults, so a bare intent shows the easy
		// difficulty name.
		int difficulty = intent.getIntExtra(INTENT_EXTRA_KEY_DIFFICULTY, GameConstants.DIFFICULTY_EASY);
		int numLives = intent.getIntExtra(INTENT_EXTRA_KEY_LIVES, GameConstants.DEFAULT_LIVES);
		int score = intent.getIntExtra(INTENT_EXTRA_KEY_SCORE, GameConstants.DEFAULT_SCORE);
		
		final TextView title = (TextView)findViewById(R.id.title);
		TextView difficultyLabel = (TextView)findViewById(R.id.difficulty_completed_label);
		final TextView difficultyText = (TextView)findViewById(R.id.difficulty_completed);

		Button backToMenu = (Button)findViewById(R.id.back_to_menu_button);
		backToMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// One Typeface is loaded from assets and shared by the button and the three text views.
		Typeface tf = Typeface.createFromAsset(this.getAssets(), "fonts/celtichd.ttf");

		backToMenu.setTypeface(tf);
		title.setTypeface(tf);
		difficultyLabel.setTypeface(tf);
		difficultyText.setTypeface(tf);

		// Only the four known difficulty constants get a label; any other value clears the text,
		// leaving the label with nothing after it.
		if (difficulty == GameConstants.DIFFICULTY_EASY) {
			difficultyText.setText(R.string.difficulty_easy);
		} else if (difficulty == GameConstants.DIFFICULTY_NORMAL) {
			difficultyText.setText(R.string.difficulty_normal);
		} else if (difficulty == GameConstants.DIFFICULTY_HARD) {
			difficultyText.setText(R.string.difficulty_hard);
		} else if (difficulty == GameConstants.DIFFICULTY_DEADLY) {
			difficultyText.setText(R.string.difficulty_deadly);
		} else {
			difficultyText.setText(null);
		}
		
		// The event name carries the numeric difficulty, so a difficulty value of 2 logs
		// "StoryComplete_2".
		AppStatsMgr.doEvent(this, "StoryComplete_" + difficulty);
}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		if (!continueMusic) {
			MusicManager.pause();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// Cleared here so any later pause that is not a trip to settings pauses the music again.
		continueMusic = false;
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// The music preference defaults to on and is read on every resume, so a change made in the
		// settings screen takes effect on return.
		if (sp.getBoolean(getString(R.string.key_pref_music), true)) {
			MusicManager.enable();
		} else {
			MusicManager.disable();
		}

		MusicManager.start(this, 7, true);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Stats tracking is started here and stopped in onStop, so each start is paired with a
		// stop.
		AppStatsMgr.start(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		AppStatsMgr.stop(this);
	}


}
