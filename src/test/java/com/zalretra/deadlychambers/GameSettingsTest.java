/*
 * Drives the settings screen from the main menu. tab launches the app, follows to
 * GameSettingsActivity, taps a tab and returns the list of the PreferenceActivity embedded in it.
 * Preferences are found by key through keys and clicked through click, which idles the looper so
 * that dialogs and listeners run. The tests cover the four tabs' contents, binding a key that was
 * bound elsewhere, clearing saved data behind a confirmation, and music on, off and volume
 * reaching the MediaPlayer that Host tracks.
 */
package com.zalretra.deadlychambers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The settings screen and its four tabs, opened from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class GameSettingsTest {

	private final Host host = new Host();
	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	/** Opens settings from the main menu and taps tab number tab. */
	private ListView tab(int tab) {
		prefs.edit().putBoolean(app.getString(R.string.key_pref_show_splash_screen), false)
				.putBoolean(app.getString(R.string.key_pref_defaults_set), true).commit();
		Host.tap(host.launch(), R.id.settings_button);
		GameSettingsActivity settings = (GameSettingsActivity) host.follow();
		Host.tap(settings.getTabWidget().getChildTabViewAt(tab));
		// Each tab hosts its own activity, so the list comes from whichever activity the tab's
		// local manager shows at the moment.
		return ((PreferenceActivity) settings.getLocalActivityManager().getCurrentActivity()).getListView();
	}

	private static List<String> keys(ListView list) {
		List<String> keys = new ArrayList<>();
		// Keys come in adapter order; an item without a key, such as a category, adds null.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			keys.add(((Preference) list.getAdapter().getItem(i)).getKey());
		return keys;
	}

	private void click(ListView list, int key) {
		int i = keys(list).indexOf(app.getString(key));
		// A key that is missing from this tab fails with its name instead of clicking item -1.
		assertTrue(app.getString(key), i >= 0);
		shadowOf(list).performItemClick(i);
		Host.idle();
	}

	private List<String> strings(int... ids) {
		List<String> s = new ArrayList<>();
		for (int id : ids)
			s.add(app.getString(id));
		return s;
	}

	@Test
	public void theFourTabsShowTheirPreferences() {
		ListView general = tab(0);
		// tab(0) has already opened the screen, so this test reuses it and visits each tab in
		// turn.
		GameSettingsActivity settings = (GameSettingsActivity) host.top();
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < 4; i++) {
			Host.tap(settings.getTabWidget().getChildTabViewAt(i));
			// Each tab's keys are joined with commas, so the checks below use contains on one
			// string per tab.
			shown.add(String.join(",", keys(((PreferenceActivity) settings.getLocalActivityManager().getCurrentActivity()).getListView())));
		}
		assertEquals(strings(R.string.general, R.string.controls, R.string.graphics, R.string.sound),
				Host.shows(settings.getTabWidget()));
		assertTrue(keys(general).containsAll(strings(R.string.key_pref_show_splash_screen,
				R.string.key_pref_show_how_to_play, R.string.key_pref_show_multitouch_info,
				R.string.key_pref_clear_saved_data)));
		assertTrue(shown.get(1).contains(app.getString(R.string.key_pref_bind_fpstoggle)));
		assertTrue(shown.get(1).contains(app.getString(R.string.key_pref_invert_y_axis)));
		assertTrue(shown.get(2).contains(app.getString(R.string.key_pref_texture_filtering)));
		assertTrue(shown.get(3).contains(app.getString(R.string.key_pref_music_volume)));
	}

	@Test
	public void bindingAKeyStoresItAndUnbindsItFromAnotherAction() {
		ListView controls = tab(1);
		click(controls, R.string.key_pref_bind_forward);
		Host.key(Host.dialog().getWindow(), KeyEvent.KEYCODE_DPAD_CENTER); // fire's key
		// Pressing the key closes the binding dialog.
		assertNull(Host.dialog());
		assertEquals(KeyEvent.KEYCODE_DPAD_CENTER, prefs.getInt(app.getString(R.string.key_pref_bind_forward), 0));
		// Fire loses the key it had and is stored as -1, meaning unbound.
		assertEquals(-1, prefs.getInt(app.getString(R.string.key_pref_bind_fire), 0));
		List<String> titles = Host.shows(controls);
		// A title reads as the action name, " = ", then the key's name; fire's title must no
		// longer name a DPAD key.
		assertTrue(titles.toString(), titles.stream().anyMatch(t -> t.startsWith(app.getString(R.string.key_forward) + " = DPAD Center")));
		assertTrue(titles.toString(), titles.stream().anyMatch(t -> t.startsWith(app.getString(R.string.key_fire) + " = ")
				&& !t.startsWith(app.getString(R.string.key_fire) + " = DPAD")));
	}

	@Test
	public void clearSavedDataAsksThenClears() {
		SaveStateManager save = new SaveStateManager(app);
		save.setLevelUnlocks(3);
		save.setStorySaveGame(2, 1);
		ListView general = tab(0);
		click(general, R.string.key_pref_clear_saved_data);
		// The negative button must leave the data as it was, still 3 unlocks.
		Host.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
		assertEquals(3, save.getLevelUnlocks());
		click(general, R.string.key_pref_clear_saved_data);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(d).getMessage().toString().contains("Are you sure?"));
		Host.tap(d.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals(0, save.getLevelUnlocks());
		assertFalse(save.hasStorySaveGame());
		// The positive path also shows a confirming toast.
		assertEquals("Game data cleared.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void musicOffOnAndVolumeReachTheMusic() {
		ListView sound = tab(3);
		// The main menu's song keeps playing while the settings screen is open.
		assertNotNull(host.playing(R.raw.menu_song_2));
		// Each click toggles music, so the second click turns it back on; Host.playing checks the
		// newest player of the song that is in the started state.
		click(sound, R.string.key_pref_music);
		assertNull("music off", host.playing(R.raw.menu_song_2));
		click(sound, R.string.key_pref_music);
		assertNotNull("music on", host.playing(R.raw.menu_song_2));
		click(sound, R.string.key_pref_music_volume);
		// Item 1 of the volume list; its value is read from the same index of volume_values and
		// must reach both channels.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Host.idle();
		float volume = Float.parseFloat(app.getResources().getStringArray(R.array.volume_values)[1]);
		ShadowMediaPlayer p = shadowOf(host.playing(R.raw.menu_song_2));
		assertEquals(volume, p.getLeftVolume(), 0);
		assertEquals(volume, p.getRightVolume(), 0);
	}
}
