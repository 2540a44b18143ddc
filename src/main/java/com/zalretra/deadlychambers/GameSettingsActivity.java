/*
 * Shows the game's settings as four tabs, each backed by GameSettingsTabActivity with a Tab extra
 * naming its section. A preference listener registered in onCreate and removed in onDestroy keeps
 * MusicManager in step with the music settings. onResume, onPause and onKeyDown together decide
 * whether music keeps playing when the screen is left. AppStatsMgr is started in onStart and
 * stopped in onStop. Pressing Search or G five times after a resume writes full level and weapon
 * unlocks to saved state.
 */
package com.zalretra.deadlychambers;

import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TabHost;
import android.widget.Toast;

public class GameSettingsActivity extends TabActivity {

    private static final int MENU_CLOSE = 0;

    private static final String TAB_SPEC_CONTROLS = "Controls";
    private static final String TAB_SPEC_GRAPHICS = "Graphics";
    private static final String TAB_SPEC_GENERAL = "General";
    private static final String TAB_SPEC_SOUND = "Sound";

    private static final String TAG = "GameSettingsActivity";

    /**
     * Kept in a field because SharedPreferences holds registered listeners weakly, and a listener
     * referenced only locally could be collected and stop firing.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener callback;

    /**
     * Keeps the music playing when leaving via the back key
     */
    private boolean continueMusic = false;

    /**
     * Counts Search or G presses since the last onResume; only the fifth press triggers the unlock
     * write.
     */
    private int hackCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings);

        callback = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // Runs on every preference change, not just the music key, so music is re-enabled
                // or released to match the stored setting, which defaults to on when unset.
                if (sharedPreferences.getBoolean(getString(R.string.key_pref_music), true))
                {
                    MusicManager.enable();
                    MusicManager.start(GameSettingsActivity.this, -1);
                }
                else
                {
                    MusicManager.disable();
                    MusicManager.release();
                }
                // Volume is reread only when the volume key itself changed.
                if (key.equals(getString(R.string.key_pref_music_volume))) {
                    MusicManager.updateVolumeFromPrefs(GameSettingsActivity.this);
                }
            }
        };

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.registerOnSharedPreferenceChangeListener(callback);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_CLOSE, 0, R.string.close).setIcon(R.drawable.ico_close);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case MENU_CLOSE:
                finish();
                handled = true;
                break;
        }

        // Unknown item ids report false so the framework can handle them.
        return handled;
    }

    @Override
    protected void onStart() {
        super.onStart();

        AppStatsMgr.start(this);

        populateTabs();
    }

    private void populateTabs() {
        Log.d(TAG, "Populating tabs");

        TabHost th = getTabHost();
        // Tabs are cleared first because onStart runs again after each stop, so each return to the
        // screen rebuilds the same four tabs instead of adding more.
        th.clearAllTabs();
        Intent intent = new Intent(this, GameSettingsTabActivity.class).putExtra("Tab",
                TAB_SPEC_GENERAL);

        th.addTab(th.newTabSpec(TAB_SPEC_GENERAL).setIndicator(getString(R.string.general))
                .setContent(intent));

        intent = new Intent(this, GameSettingsTabActivity.class).putExtra("Tab", TAB_SPEC_CONTROLS);

        th.addTab(th.newTabSpec(TAB_SPEC_CONTROLS).setIndicator(getString(R.string.controls))
                .setContent(intent));

        intent = new Intent(this, GameSettingsTabActivity.class).putExtra("Tab",
                TAB_SPEC_GRAPHICS);

        th.addTab(th.newTabSpec(TAB_SPEC_GRAPHICS).setIndicator(getString(R.string.graphics))
                .setContent(intent));

        intent = new Intent(this, GameSettingsTabActivity.class).putExtra("Tab", TAB_SPEC_SOUND);

        th.addTab(th.newTabSpec(TAB_SPEC_SOUND).setIndicator(getString(R.string.sound))
                .setContent(intent));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (callback != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            prefs.unregisterOnSharedPreferenceChangeListener(callback);
        }
        callback = null;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Leaving with Back keeps music playing; any other pause, such as switching apps, pauses
        // it.
        if (!continueMusic) {
            MusicManager.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Cleared here so the Back flag applies only to the exit that set it.
        continueMusic = false;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean music = prefs.getBoolean(getString(R.string.key_pref_music),
                true);
        if(music) {
            MusicManager.start(this, -1);
        }

        //Reset the number of times the hack key has been pushed
        hackCount = 0;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Set before the key is handled so the flag is already in place when the activity
            // pauses after finishing.
            continueMusic = true;
        }

        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_G) {

            //Increase the hack counter
            hackCount++;

            //Apply the hack if the key has been pressed 5 times
            if (hackCount == 5) {
                // Writes every level and every weapon as unlocked straight to saved state.
                SaveStateManager saveStateMgr = new SaveStateManager(this);
                // Reached only when the count equals exactly five, so a sixth or later press
                // writes nothing until onResume resets the count; the unlock counts come from
                // GameConstants.LEVELS and the configured weapon total.
                saveStateMgr.setLevelUnlocks(GameConstants.LEVELS);
                saveStateMgr.setWeaponUnlocks(GameConfiguration.countWeapons());
                Toast.makeText(this, "1337!", Toast.LENGTH_SHORT).show();
            }
            // Search and G are consumed here, so they never reach super.onKeyDown.
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

	@Override
	protected void onStop() {
		super.onStop();
		
		// Pairs with the AppStatsMgr.start call in onStart.
		AppStatsMgr.stop(this);
	}
}
