/*
 * Shows one of four preference screens, picked by the "Tab" intent extra, and adds behavior on top
 * of them. onCreate loads the XML for a recognised tab, removes the Ixrilia option on older
 * platform levels and registers a preference listener that starts or releases music; onDestroy
 * unregisters it. On the controls tab, clicking a key-binding preference stores its key in
 * keyBinding and opens a bind-key dialog. The dialog's handler saves the chosen key code, clears
 * that code from every other binding and retitles the bindings through refreshKeybindings and
 * getLabel. The clear-data preference asks for confirmation before wiping saved state.
 */
package com.zalretra.deadlychambers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.widget.Toast;

import java.util.HashSet;
import java.util.Iterator;

/**
 * Activity for displaying game settings.
 * 
 */
public class GameSettingsTabActivity extends PreferenceActivity {

	/**
	 * Tag for logging.
	 */
	private static final String TAG = "GameSettingsTabActivity";

	/**
	 * Intent extra key for the tab whose preferences are shown.
	 */
	public static final String INTENT_EXTRA_KEY_TAB = "Tab";

	/**
	 * String value for General tab.
	 */
	public static final String INTENT_EXTRA_TAB_GENERAL = "General";
	
	/**
	 * String value for Controls tab.
	 */
	public static final String INTENT_EXTRA_TAB_CONTROLS = "Controls";

	/**
	 * String value for Sound tab.
	 */
	public static final String INTENT_EXTRA_TAB_SOUND = "Sound";

	/**
	 * String value for Graphics tab.
	 */
	public static final String INTENT_EXTRA_TAB_GRAPHICS = "Graphics";

	/**
	 * Stores the preference shared preference change listener.
	 */
	private OnSharedPreferenceChangeListener callback;
	
	/**
	 * Stores the key binding preference keys.
	 */
	private HashSet<String> bindPrefs;
	
	/**
	 * Current key binding in progress.
	 */
	private String keyBinding;
	
	/**
	 * Dialog ID for binding a key.
	 */
	private static final int DIALOG_BIND_KEY = 0;
	
	/**
	 * Inflates preference hierarchy from XML and adds to settings view
	 * hierarchy.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A missing extra gives null, and the constant-first equals calls handle it: no branch
		// matches and no XML is loaded.
		String tab = getIntent().getStringExtra(INTENT_EXTRA_KEY_TAB);

		if (INTENT_EXTRA_TAB_CONTROLS.equals(tab)) {
			addPreferencesFromResource(R.xml.preferences_controls);
			// Must follow addPreferencesFromResource, because refreshKeybindings finds the binding
			// preferences on the screen just inflated.
			refreshKeybindings();
		} else if (INTENT_EXTRA_TAB_GENERAL.equals(tab)) {
			addPreferencesFromResource(R.xml.preferences_general);
		} else if (INTENT_EXTRA_TAB_GRAPHICS.equals(tab)) {
			addPreferencesFromResource(R.xml.preferences_graphics);
		} else if (INTENT_EXTRA_TAB_SOUND.equals(tab)) {
			addPreferencesFromResource(R.xml.preferences_sound);
		}

		// Runs after the XML is loaded so findPreference can see the Ixrilia preference on
		// whichever tab was chosen.
		removeVersionSpecificControls();

		// Hookup music stuff to preferences
		callback = new OnSharedPreferenceChangeListener() {

			// Fires for a change to any key, not just the music keys, so it re-reads the music
			// flag (default true) each time. While music is enabled, every preference change calls
			// MusicManager.start again.
			@Override
			public void onSharedPreferenceChanged(
					final SharedPreferences sharedPrefs, final String key) {
				// check if music enabled and start music if it is, stop it
				// otherwise.
				if (sharedPrefs.getBoolean(
						getString(R.string.key_pref_music), true)) {
					// If key music just toggled back on, start music.
					MusicManager.start(GameSettingsTabActivity.this, -1);
				} else {
					// If key music just toggled off, release resources.
					MusicManager.release();
				}
				
				// Volume is re-applied only when the volume key itself changed.
				if (key.equals(getString(R.string.key_pref_music_volume))) {
					MusicManager.updateVolumeFromPrefs(GameSettingsTabActivity.this);
				}
			}

		};

		// The listener is kept in a field so onDestroy can pass the same object to unregister, and
		// so the preferences object, which does not hold listeners strongly, does not lose it.
		PreferenceManager.getDefaultSharedPreferences(this)
				.registerOnSharedPreferenceChangeListener(callback);
	}

	/**
	 * Remove configuration options that are not supported.
	 */
	@SuppressWarnings("deprecation")
	private void removeVersionSpecificControls() {
		// Build.VERSION.SDK is a string and is parsed to an int here. Below level 5 the Ixrilia
		// preference is removed from the screen.
		int sdkVersion = new Integer(Build.VERSION.SDK);

		// Build.VERSION.SDK is parsed above. Platforms below GameConstants.MIN_IXRILIA_API lose
		// the Ixrilia option.
		if (sdkVersion < GameConstants.MIN_IXRILIA_API) {
			// No bluetooth Ixrilia support.
			Preference pref = this.getPreferenceScreen().findPreference(
					this.getString(R.string.key_pref_use_ixrilia));

			// Tabs whose XML lacks the Ixrilia preference return null here and are left unchanged.
			if (pref != null) {
				this.getPreferenceScreen().removePreference(pref);
			}
		}
	}
	
	/**
	 * Retrieves the keys to the key binding preferences.
	 * @return Keys to preference bindings.
	 */
	private HashSet<String> getKeyBindPrefs() {
		// Built lazily, once per activity, from thirteen string resources. Membership tests use it
		// in onPreferenceTreeClick, and iteration order is unspecified.
		if (bindPrefs == null) {
			bindPrefs = new HashSet<String>();
			bindPrefs.add(this.getString(R.string.key_pref_bind_forward));
			bindPrefs.add(this.getString(R.string.key_pref_bind_backward));
			bindPrefs.add(this.getString(R.string.key_pref_bind_turnright));
			bindPrefs.add(this.getString(R.string.key_pref_bind_turnleft));
			bindPrefs.add(this.getString(R.string.key_pref_bind_altmove));
			bindPrefs.add(this.getString(R.string.key_pref_bind_straferight));
			bindPrefs.add(this.getString(R.string.key_pref_bind_strafeleft));
			bindPrefs.add(this.getString(R.string.key_pref_bind_fire));
			bindPrefs.add(this.getString(R.string.key_pref_bind_nextwep));
			bindPrefs.add(this.getString(R.string.key_pref_bind_prevwep));
			bindPrefs.add(this.getString(R.string.key_pref_bind_nextcamera));
			bindPrefs.add(this.getString(R.string.key_pref_bind_prevcamera));
			bindPrefs.add(this.getString(R.string.key_pref_bind_fpstoggle));
		}
		
		return bindPrefs;
	}
	
	/**
	 * Updates the titles of the key binding preferences to show the bound keys.
	 */
	private void refreshKeybindings() {
		KeyBindings bindings = new KeyBindings(this);
		
		Iterator<String> bindPrefKeyIter = this.getKeyBindPrefs().iterator();
		
		while(bindPrefKeyIter.hasNext()) {
			// Keys not present on the current screen give null and are skipped.
			Preference pref = this.getPreferenceScreen().findPreference(bindPrefKeyIter.next());
			
			if (pref != null) {
				// Each title reads as the action name, " = ", then the key label. An unbound key
				// (-1) leaves nothing after the equals sign.
				if (pref.getKey().equals(this.getString(R.string.key_pref_bind_forward))) {
					pref.setTitle(getString(R.string.key_forward) + " = " + this.getLabel(bindings.forwardKey));
				} else if (pref.getKey().equals(this.getString(R.string.key_pref_bind_backward))) {
					pref.setTitle(getString(R.string.key_backward) + " = " + this.getLabel(bindings.backwardKey));
				} else if (pref.getKey().equals(this.getString(R.string.key_pref_bind_turnright))) {
					pref.setTitle(getString(R.string.key_turnright) + " = " + this.getLabel(bindings.turnRightKey));
				} else if (pref.getKey().equals(this.getString(R.string.key_pref_bind_turnleft))) {
					pref.setTitle(getString(R.string.key_turnleft) + " = " + this.getLabel(bindings.turnLeftKey));
				} else if (pref.getKey().equals(this.getString(R.string.key_pref_bind_altmove))) {
					pref.setTitle(getString(R.string.key_altmove) + " = " + this.getLabel(bindings.altMoveKey));
				} else if (pref.getKey().equals(this.getString(R.string.key_pref_bind_straferight))) {
					pref.setTitle(getString(R.string.key_straferight) + " = " + this.getLabel(bindings.strafeRightKey));
				} else if (pref.getKey().equals(this.getString(R.string.key_pref_bind_strafeleft))) {
					pref.setTitle(getString(R.string.key_strafeleft) + " = " + this.getLabel(bindings.strafeLeftKey));
				} else if (pref.getKey().equals(this.getString(R.string.key_pref_bind_fire))) {
					pref.setTitle(getString(R.string.key_fire) + " = " + this.getLabel(bindings.fireKey));
				} else if (pref.getKey().equals(this.getString(R.string.key_pref_bind_nextwep))) {
					pref.setTitle(getString(R.string.key_nextwep) + " = " + this.getLabel(bindings.nextWepKey));
				} else if (pref.getKey().equals(this.getString(R.string.key_pref_bind_prevwep))) {
					pref.setTitle(getString(R.string.key_prevwep) + " = " + this.getLabel(bindings.prevWepKey));
				} else if (pref.getKey().equals(this.getString(R.string.key_pref_bind_nextcamera))) {
					pref.setTitle(getString(R.string.key_nextcamera) + " = " + this.getLabel(bindings.nextCameraKey));
				} else if (pref.getKey().equals(this.getString(R.string.key_pref_bind_prevcamera))) {
					pref.setTitle(getString(R.string.key_prevcamera) + " = " + this.getLabel(bindings.prevCameraKey));
				} else if (pref.getKey().equals(this.getString(R.string.key_pref_bind_fpstoggle))) {
					pref.setTitle(getString(R.string.key_fpstoggle) + " = " + this.getLabel(bindings.toggleFpsKey));
				}
			}
		}
		
	}
	
	/**
	 * Returns descriptive text for a key.
	 * @param keyCode Key code, -1 if unbound.
	 * @return Descriptive text for the key.
	 */
	@SuppressWarnings("deprecation")
	private String getLabel(int keyCode) {
		// -1 marks an unbound action and yields an empty label.
		if (keyCode == -1) {
			return "";
		} else if (keyCode == KeyEvent.KEYCODE_CAMERA) {
			return "Camera";
		} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			return "Search";
		} else if (keyCode == KeyEvent.KEYCODE_FOCUS) {
			return "Focus";
		} else if (keyCode == KeyEvent.KEYCODE_ENVELOPE) {
			return "Envelope";
		} else if (keyCode == KeyEvent.KEYCODE_EXPLORER) {
			return "Explorer";
		} else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
			return "PlayPause";
		} else if (keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
			return "FF";
		} else if (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT) {
			return "Next";
		} else if (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
			return "Previous";
		} else if (keyCode == KeyEvent.KEYCODE_MEDIA_REWIND) {
			return "Rwd";
		} else if (keyCode == KeyEvent.KEYCODE_MUTE) {
			return "Mute";
		} else if (keyCode == KeyEvent.KEYCODE_ENTER) {
			return "Enter";
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			return "DPAD Center";
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			return "DPAD Down";
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			return "DPAD Up";
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			return "DPAD Left";
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			return "DPAD Right";
		} else if (keyCode == KeyEvent.KEYCODE_SPACE) {
			return "Space";
		} else {
			// Any other code uses the platform's printed character for the key, e.g. KEYCODE_A
			// gives "A". Prefixing "" turns the char into a one-character String.
			KeyEvent evt = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
			
			char labelChar = evt.getDisplayLabel();
			
			return "" + labelChar;
		}
		
	}
	
	/**
	 * The clear-data click is consumed (returns true) without reaching the superclass. Any other
	 * click, including a binding click that opened the dialog, still goes to the default handling.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		boolean ret = true;
		
		if (preference.getKey().equals(getString(R.string.key_pref_clear_saved_data))) {
			new AlertDialog.Builder(this)
				.setTitle("Clear Data")
				.setMessage("This will clear all saved data including weapon and level unlocks.  Are you sure?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Runs only on "Yes". Cancel or back dismisses without touching saved
						// data.
						new SaveStateManager(GameSettingsTabActivity.this).clearAll();
						Toast.makeText(GameSettingsTabActivity.this, "Game data cleared.", Toast.LENGTH_SHORT).show();
						dialog.dismiss();
					}
				})
				.setCancelable(true)
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
			
		} else {
			if (this.getKeyBindPrefs().contains(preference.getKey())) {
				// Stored before the dialog opens because the dialog's handler reads keyBinding
				// later to know which preference receives the key.
				this.keyBinding = preference.getKey();
				
				// With managed dialogs, onCreateDialog runs only the first time this ID is shown,
				// so one BindKeyDialog and its handler are reused for later bindings.
				showDialog(DIALOG_BIND_KEY);
			}
			ret = super.onPreferenceTreeClick(preferenceScreen, preference);
		}
		
		return ret;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
		if (id == DIALOG_BIND_KEY) {
			BindKeyDialog bkd = new BindKeyDialog(this);
			
			bkd.setHandler(new Handler() {
				
				@Override
				public void handleMessage(Message msg) {
					Bundle b = msg.getData();
					
					// Only a "Key" result writes preferences. Any other result leaves every
					// binding unchanged.
					if (b.getString("Result").equals("Key")) {
						int keyCode = b.getInt("BindKey");
						
						// Make sure only one binding is set to a key code.
						
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(GameSettingsTabActivity.this);
						
						// Keeps each key code bound to at most one action. Example: if fire holds
						// 62 and the user binds forward to 62, fire is reset to -1 and forward
						// becomes 62.
						Iterator<String> keys = GameSettingsTabActivity.this.getKeyBindPrefs().iterator();
						
						while(keys.hasNext()) {
							String key = keys.next();
							int code = prefs.getInt(key, -1);
							
							if (code == keyCode) {
								// Each cleared binding is committed separately. This may also
								// clear the binding being edited, which the next write restores.
								prefs.edit().putInt(key, -1).commit();
							}
						}
						
						// Written after the clearing loop so the loop cannot undo the new binding.
						prefs.edit().putInt(GameSettingsTabActivity.this.keyBinding, keyCode).commit();
						// Retitles the screen so the moved and cleared bindings show their new
						// labels at once.
						GameSettingsTabActivity.this.refreshKeybindings();
					}
					
				}
			});
			
			dialog = bkd;
		} else {
			// Other IDs fall through to the superclass.
			dialog = super.onCreateDialog(id);
		}
		
		return dialog;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Reports every key as unhandled and skips the superclass's key handling.
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The callback is set in onCreate, so this check guards against a teardown that runs
		// before it.
		if (callback != null) {
			PreferenceManager.getDefaultSharedPreferences(this)
					.unregisterOnSharedPreferenceChangeListener(callback);
		}

		// Cleared so the destroyed activity no longer holds the listener.
		callback = null;
	}
}
