/*
 * Runs one game session: onCreate builds the GameView, a touch processor chosen by SDK level and a
 * fixed pool of InputObject instances that key and touch handlers take from and feed to the
 * GameThread. onStart either shows the how-to-play dialog, whose handler calls startGame, or calls
 * startGame directly. startGame configures the thread from intent extras and preferences, then
 * starts it from a helper thread. The game-over handler opens EndGameActivity on success or just
 * finishes. onResume pushes changed preferences into the running thread and connects or
 * disconnects the Ixrilia controller. The continueMusic flag decides whether onPause pauses the
 * music.
 */
package com.zalretra.deadlychambers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.zalretra.ixrilia.IxriliaManager;

import java.util.concurrent.ArrayBlockingQueue;

public class GameActivity extends Activity implements GameOverListener {

	public static final String INTENT_EXTRA_KEY_DIFFICULTY = "Difficulty";
	public static final String INTENT_EXTRA_KEY_LEVEL = "Level";
	public static final String INTENT_EXTRA_KEY_MODE = "Mode";
	public static final String DIFFICULTY_EASY = "Easy";
	public static final String DIFFICULTY_NORMAL = "Normal";
	public static final String DIFFICULTY_HARD = "Hard";
	public static final String DIFFICULTY_DEADLY = "Deadly";
	public static final String MODE_QUICK_PLAY = "QuickPlay";
	public static final String MODE_STORY = "Story";

	private static final String TAG = "GameActivity";	
	/**
	 * Set by createTouchProcessor in onCreate and passed to the thread in startGame, so onCreate
	 * must run before the game starts.
	 */
	private boolean hasMultitouch = false;
	private boolean soundEnabled = true;
	private int gameMode;
	private int playerNumber = 1;

	private static final int MENU_RESUME = 1;
	private static final int MENU_SETTINGS = 2;
	@SuppressWarnings("unused")
	private static final int MENU_NEXT_LEVEL = 3;
	private static final int MENU_CONTROLS = 4;
	private static final int MENU_CONTROLLER = 5;

	private GameThread gameThread;
	private GameView gameView;
	private TouchProcessor touchProcessor;
	private KeyBindings keyBindings;
	/**
	 * Bounded pool; a handler that calls take() blocks while every object is in use.
	 */
	private ArrayBlockingQueue<InputObject> inputObjectPool;
	private String modeString;
	private boolean useIxrilia = false;
	/**
	 * Set before leaving for settings or quitting through the dialog so onPause does not pause the
	 * music; onResume clears it.
	 */
	private boolean continueMusic = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps the display on while this window is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Hardware volume keys adjust the music stream while this activity has focus.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// The Handler is created on the UI thread in onCreate, so handleMessage runs there and may
		// show a Toast.
		gameView = new GameView(this, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A message without the HANDLER_MESSAGE string is ignored; only the no-GPU message
				// produces a toast.
				if (msg.getData().getString(GameConstants.HANDLER_MESSAGE) != null) {
					if (msg.getData().getString(GameConstants.HANDLER_MESSAGE).equals(GameConstants.MESSAGE_NO_GPU)) {
						Toast.makeText(GameActivity.this, R.string.pixelflinger, Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		setContentView(gameView);
		
		// Touch processing and the input pool must exist before the first touch or key event
		// reaches the handlers below.
		createTouchProcessor();
		createInputObjectPool();

		modeString = this.getIntent().getStringExtra(INTENT_EXTRA_KEY_MODE);
		
		keyBindings = getKeyBindings();
		
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The SDK level is parsed from the version string; below 5 the controller preference is
		// ignored and IxriliaManager is never used.
		if (new Integer(android.os.Build.VERSION.SDK).intValue() >= GameConstants.MIN_IXRILIA_API) {
			useIxrilia = sharedPrefs.getBoolean(getString(R.string.key_pref_use_ixrilia), false);
		} else {
			useIxrilia = false;
		}
		
		if (useIxrilia) {
			Log.d(TAG, "onCreate() - beginning ixrilia connection process");
			IxriliaManager.connect(this);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// Opening the menu pauses the game; only the Resume item unpauses it.
		gameView.pause();
		// The menu is rebuilt on every open so the Controller item follows the current useIxrilia
		// value.
		menu.clear();
		menu.add(Menu.NONE, MENU_RESUME, Menu.NONE, R.string.resume).setIcon(R.drawable.ico_resume);
		menu.add(Menu.NONE, MENU_SETTINGS, Menu.FIRST, R.string.settings).setIcon(R.drawable.ico_settings);
		menu.add(Menu.NONE, MENU_CONTROLS, Menu.FIRST + 1, R.string.controls).setIcon(R.drawable.ico_controls);
		
		if (useIxrilia) {
			menu.add(Menu.NONE, MENU_CONTROLLER, Menu.FIRST + 3, "Controller");
		}
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		if (item.getItemId() == MENU_RESUME) {
			gameView.unpause();
			result = true;
		} else if (item.getItemId() == MENU_SETTINGS) {
			// Settings opens over the game, so the flag keeps the music running through the
			// following onPause.
			continueMusic = true;			
			startActivity(new Intent(GameActivity.this, GameSettingsActivity.class));
			result = true;
		} if (item.getItemId() == MENU_CONTROLS) {
			// Controls shows the how-to-play dialog again; its handler only starts the game if the
			// thread is not yet running.
			showDialog(DIALOG_HOW_TO_PLAY);
		}
		
		if (item.getItemId() == MENU_CONTROLLER) {
			IxriliaManager.showMenu();
			result = true;
		}
		
		return result;
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		AppStatsMgr.start(this);
		
		// The thread is fetched from the view on every start; setup runs only while it is not yet
		// running, so returning from settings does not restart the game.
		gameThread = gameView.getThread();

		if (!gameThread.getIsRunning()) {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
			if (sp.getBoolean(getString(R.string.key_pref_show_how_to_play), true)) {
				GameActivity.this.showDialog(DIALOG_HOW_TO_PLAY);
			} else {
				startGame();
			}
		}
	}
	
	private void startGame() {
		// A missing or unknown mode string leaves the story mode.
		gameMode = GameConstants.GAME_MODE_STORY;

		if (MODE_STORY.equals(modeString)) {
			gameMode = GameConstants.GAME_MODE_STORY;
		} else if (MODE_QUICK_PLAY.equals(modeString)) {
			gameMode = GameConstants.GAME_MODE_QUICK_PLAY;
		}

		Log.d(TAG, "startGame()");
		gameThread.setGameOverHandler(new GameOverHandler() {
			@Override
			public void gameOver(final boolean success) {
				// The handler is switched to the UI thread with runOnUiThread before it starts an
				// activity or finishes this one.
				GameActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (success) {
							// Maps the difficulty string to its constant; a missing or
							// unrecognised value gives easy, while "Hard" gives DIFFICULTY_HARD.
							// The same mapping appears again below in startGame, so the two must
							// stay in step.
							int difficulty = GameConstants.DIFFICULTY_EASY;
							String difficultyString = GameActivity.this.getIntent().getStringExtra(INTENT_EXTRA_KEY_DIFFICULTY);

							if (DIFFICULTY_NORMAL.equals(difficultyString)) {
								difficulty = GameConstants.DIFFICULTY_NORMAL;
							} else if (DIFFICULTY_HARD.equals(difficultyString)) {
								difficulty = GameConstants.DIFFICULTY_HARD;
							} else if (DIFFICULTY_DEADLY.equals(difficultyString)) {
								difficulty = GameConstants.DIFFICULTY_DEADLY;
							}

							Intent i = new Intent(GameActivity.this, EndGameActivity.class);
							// Only the difficulty is passed, so EndGameActivity falls back to its
							// defaults for lives and score.
							i.putExtra(EndGameActivity.INTENT_EXTRA_KEY_DIFFICULTY, difficulty);
							GameActivity.this.startActivity(i);
							finish();
						} else {
							finish();
						}
					}
				});
			}
		});
		gameThread.setPlayerNumber(playerNumber);

		int difficulty = GameConstants.DIFFICULTY_EASY;
		String difficultyString = getIntent().getStringExtra(INTENT_EXTRA_KEY_DIFFICULTY);

		if (DIFFICULTY_NORMAL.equals(difficultyString)) {
			difficulty = GameConstants.DIFFICULTY_NORMAL;
		} else if (DIFFICULTY_HARD.equals(difficultyString)) {
			difficulty = GameConstants.DIFFICULTY_HARD;
		} else if (DIFFICULTY_DEADLY.equals(difficultyString)) {
			difficulty = GameConstants.DIFFICULTY_DEADLY;
		}

		gameThread.setMode(gameMode);
		gameThread.setDifficulty(difficulty);
		// The level comes from the intent and falls back to DEFAULT_LEVEL.
		gameThread.setLevel(getIntent().getIntExtra(INTENT_EXTRA_KEY_LEVEL, GameConstants.DEFAULT_LEVEL));

		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		boolean hqSoundFx = sp.getBoolean(getString(R.string.key_pref_hq_sound_fx), true);
		// Preference defaults: sound effects, high quality effects, vibration and smooth animation
		// on; y-axis inversion off.
		gameThread.setSoundEnabled(sp.getBoolean(getString(R.string.key_pref_sound_fx_enabled), true), hqSoundFx);
		gameThread.setVibrationEnabled(sp.getBoolean(getString(R.string.key_pref_vibration), true));
		gameThread.setInvertYAxis(sp.getBoolean(getString(R.string.key_pref_invert_y_axis), false));
		gameThread.setMultitouch(hasMultitouch);
		gameThread.setSmoothAnimation(sp.getBoolean(getString(R.string.key_pref_smooth_animation), true));

		if(!gameThread.getIsRunning()) {
			Log.d(TAG, "Thread is not running");
			// The READY state is set before the thread is started.
			gameThread.setState(GameConstants.STATE_READY);
			Log.d(TAG, "Waiting for Renderer Initialization");
			// The start happens off the UI thread, so startGame returns before the game loop
			// begins.
			new Thread() {
				@Override
				public void run() {
					Log.d(TAG, "Starting game thread");
					// gameView and gameThread may already have been cleared by gameOver or
					// onDestroy by the time this helper thread runs, so the thread is read once.
					GameThread thread = gameThread;
					if (gameView != null && thread != null) {
						thread.setRunning(true);
						thread.start();
					}

				}
			}.start();
		}

		Log.d(TAG, "Launcher started - UI thread should be available now");		
	}
	
	@Override
	public void gameOver() {
		gameView = null;
		gameThread = null;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "onPause()");
		if (gameView != null) {
			// The view's own onPause is called, then the game is paused.
			gameView.onPause();
			gameView.pause();
		}
		
		if (!continueMusic) {
			MusicManager.pause();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Key bindings are rebuilt on every resume so changes made in settings reach the thread
		// through setKeyBindings below.
		keyBindings = getKeyBindings();
		gameView.onResume();
		continueMusic = false;
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		if (sp.getBoolean(getString(R.string.key_pref_music), true)) {
			MusicManager.enable();
		} else {
			MusicManager.disable();
		}
		
		if (gameThread != null) {
			boolean hqSoundFx = sp.getBoolean(getString(R.string.key_pref_hq_sound_fx), true);
			gameThread.setSoundEnabled(sp.getBoolean(getString(R.string.key_pref_sound_fx_enabled), true), hqSoundFx);
			gameThread.setVibrationEnabled(sp.getBoolean(getString(R.string.key_pref_vibration), true));
			gameThread.setKeyBindings(keyBindings);
			// The earlier value is kept to detect changes: off to on connects and hands the
			// controller to the thread; on to off first clears the thread's controller, then
			// disconnects.
			boolean wasUsingIxrilia = this.useIxrilia;

			if (new Integer(android.os.Build.VERSION.SDK).intValue() >= GameConstants.MIN_IXRILIA_API) {
				this.useIxrilia = sp.getBoolean(getString(R.string.key_pref_use_ixrilia), false);
			} else {
				this.useIxrilia = false;
			}
			
			if (useIxrilia) {
				if (!wasUsingIxrilia) {
					IxriliaManager.connect(this);
				}
				gameThread.setController(IxriliaManager.getController());
			} else {
				gameThread.setController(null);
			}

			if (!useIxrilia && wasUsingIxrilia) {
				Log.d(TAG, "disconnecting ixrilia");				
				IxriliaManager.disconnect();				
			}
			
			gameThread.setInvertYAxis(sp.getBoolean(getString(R.string.key_pref_invert_y_axis), false));
			gameThread.setSmoothAnimation(sp.getBoolean(getString(R.string.key_pref_smooth_animation), true));
		}

		if (gameView != null) {
			// Graphics settings are reapplied from preferences after a possible visit to settings.
			gameView.setPrefsToGraphicsConfig(this);
		}
	}
	
	private KeyBindings getKeyBindings() {
		return new KeyBindings(this);
	}
	
	/**
	 * The processor class is loaded by name: TouchProcessorSingle below SDK 5, TouchProcessorMulti
	 * otherwise. If loading or instantiation throws, the error is logged and touchProcessor is
	 * left null.
	 */
	private void createTouchProcessor() {
		ClassLoader classLoader = GameActivity.class.getClassLoader();
		if (new Integer(android.os.Build.VERSION.SDK).intValue() < 5) {
			hasMultitouch = false;
			try {
				Class<?> singleTouchProcessorClass = classLoader.loadClass("com.zalretra.deadlychambers.TouchProcessorSingle");

				touchProcessor = (TouchProcessor)singleTouchProcessorClass.newInstance();
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
				touchProcessor = null;
			}
		} else {
			hasMultitouch = true;
			try {
				Class<?> multiTouchProcessorClass = classLoader.loadClass("com.zalretra.deadlychambers.TouchProcessorMulti");

				touchProcessor = (TouchProcessor)multiTouchProcessorClass.newInstance();
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
				touchProcessor = null;
			}
		}
	}
	
	private void createInputObjectPool() {
		// The pool is filled to capacity at creation, so it starts with INPUT_QUEUE_SIZE free
		// objects.
		inputObjectPool = new ArrayBlockingQueue<InputObject>(GameConstants.INPUT_QUEUE_SIZE);

		for (int i = 0; i < GameConstants.INPUT_QUEUE_SIZE; i++) {
			inputObjectPool.add(new InputObject(inputObjectPool));
		}	
	}
	
	private static final int DIALOG_HOW_TO_PLAY = 0;
	private static final int DIALOG_QUIT_GAME = 1;
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = false;

		// A bound key is wrapped in a pooled InputObject, stamped with the current time and queued
		// to the thread. Search and camera keys are consumed without action; any other key is left
		// to the default handling.
		if (isKeyBound(keyCode)) {
			try {
				InputObject e = inputObjectPool.take();
				e.time = System.currentTimeMillis();
				e.useEvent(event);
				gameThread.feedInput(e);
			} catch (InterruptedException e) {
				
			}

			result = true;
		} else {
			if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_CAMERA) {
				result = true;
			}
		}		

		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;

		// Back pauses music and the game and asks before quitting; returning true stops the
		// default Back action from closing the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MusicManager.pause();
			if (gameView != null) {
				gameView.pause();
			}
			showDialog(DIALOG_QUIT_GAME);
			result = true;
		} else {
			if (isKeyBound(keyCode)) {
				try {
					InputObject e = inputObjectPool.take();
					e.time = System.currentTimeMillis();
					e.useEvent(event);
					gameThread.feedInput(e);
				} catch (InterruptedException e) {
					
				}

				result = true;
			} else {
				if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_CAMERA) {
					result = true;
				}
			}
		}

		return result;
	}

	private boolean isKeyBound(int keycode) {
		boolean result = false;

		// Linear scan over the bound key codes; the first match ends the loop.
		int[] keys = keyBindings.getKeyCodes();

		for (int i = 0; i < keys.length; i++) {	
			if (keys[i] == keycode) {
				result = true;
				break;
			}
		}

		return result;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The processor takes its own objects from the pool and feeds them to the thread.
		touchProcessor.processTouchEvent(event, inputObjectPool, gameThread);
		
		// Short pause after each touch event to limit the rate of incoming touch events
		try {
			// The UI thread sleeps 28 ms after each touch event.
			Thread.sleep(28);
		} catch (InterruptedException e) {
			
		}

		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		Log.d(TAG, "onDestroy()");
		if (gameView != null) {
			// The view is released before the thread, then the pool is emptied and every reference
			// is dropped.
			gameView.release();
		}
		gameView = null;

		if (gameThread != null) {
			gameThread.release();
		}
		gameThread = null;
		
		modeString = null;

		if (inputObjectPool != null) {
			inputObjectPool.clear();
		}

		inputObjectPool = null;
		
		// The disconnect runs on its own thread after a toast is shown, so onDestroy does not wait
		// for it.
		if (useIxrilia) {
			Toast.makeText(this, "disconnecting ixrilia...", Toast.LENGTH_SHORT).show();
			Log.d(TAG, "disconnecting ixrilia");
			new Thread(new Runnable() {
				@Override
				public void run() {
					IxriliaManager.disconnect();
				}
			}).start();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
		if (id == DIALOG_QUIT_GAME) {
			YesNoDialog quitGameDialog = new YesNoDialog(this, getString(R.string.quit_game_prompt), null);
			quitGameDialog.setHandler(new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// Only a "Yes" result stops the game loop and finishes; any other answer
					// leaves the game paused.
					String response = msg.getData().getString("Result");
					if ("Yes".equals(response)) {
						gameThread.setRunning(false);
						continueMusic = true;
						finish();
					}
				}
			});
			dialog = quitGameDialog;
		} else if (id == DIALOG_HOW_TO_PLAY) {
			HowToPlayDialog howToPlayDialog = new HowToPlayDialog(this);
			howToPlayDialog.setHandler(new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// A message from the dialog starts the game, unless it already runs because
					// the Controls menu item showed the dialog again.
					if (!gameThread.getIsRunning()) {
						startGame();
					}
				}
			});
			dialog = howToPlayDialog;
		}
		
		return dialog;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Ends the stats session begun in onStart.
		AppStatsMgr.stop(this);
	}
}
