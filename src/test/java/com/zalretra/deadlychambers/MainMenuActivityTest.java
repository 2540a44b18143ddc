/*
 * Drives the main menu activity through the Host helper under Robolectric. It covers the splash
 * with its sound and then the menu music, the first-run defaults dialog, the buttons that open the
 * Play, Achievements and Settings screens, the more-games dialog, and the options menu. Each test
 * writes preferences before launching, because the activity reads them at start to choose between
 * splash and menu and to decide whether to apply defaults.
 */
package com.zalretra.deadlychambers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Launch and the main menu. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {

	private final Host host = new Host();
	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	/**
	 * Turns the splash off and marks defaults as set, so launch goes straight to a menu with no
	 * first-run dialog; most tests start here.
	 */
	private Activity menuAtOnce() {
		prefs.edit().putBoolean(app.getString(R.string.key_pref_show_splash_screen), false)
				.putBoolean(app.getString(R.string.key_pref_defaults_set), true).commit();
		return host.launch();
	}

	@Test
	public void splashWithSoundThenMenuWithMusicAndAgainAfterBack() {
		// Only defaults_set is written and the splash preference stays unset, so this test expects
		// an unset preference to mean the splash is shown.
		prefs.edit().putBoolean(app.getString(R.string.key_pref_defaults_set), true).commit();
		Activity a = host.launch();
		ImageView image = a.findViewById(R.id.splash_image);
		assertEquals(R.drawable.bpg_splash_300, shadowOf(image.getDrawable()).getCreatedFromResId());
		assertNull(a.findViewById(R.id.play_button));
		// Robolectric runs the fade-in at once; the sound that follows it has played and been freed.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(host.player(R.raw.battery_powered_splash, false)).getState());
		// Waits at most 50 × 100 ms for the menu to replace the splash, since play_button does not
		// exist until then.
		for (int i = 0; i < 50 && a.findViewById(R.id.play_button) == null; i++)
			Host.wait(100);
		assertTrue(a.findViewById(R.id.play_button).isShown());
		assertNotNull("menu music", host.playing(R.raw.menu_song_2));

		// Back finishes the menu; the splash preference is unchanged, so the relaunch must show
		// the splash again.
		host.back();
		assertTrue(a.isFinishing());
		assertNotNull("the splash again on the next launch", host.launch().findViewById(R.id.splash_image));
		host.back();
	}

	@Test
	public void splashOffShowsTheMenuAtOnce() {
		Activity a = menuAtOnce();
		assertTrue(a.findViewById(R.id.play_button).isShown());
		assertNotNull(host.playing(R.raw.menu_song_2));
	}

	@Test
	public void firstRunSetsDefaultsForTheDeviceAndSaysSoOnce() {
		// The device reports a memory class of 16, and the defaults asserted below are "0" for
		// texture quality and filtering, with smooth animation and HQ sound off.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryClass(16);
		// defaults_set is left unset here, which is what makes this launch a first run.
		prefs.edit().putBoolean(app.getString(R.string.key_pref_show_splash_screen), false).commit();
		host.launch();
		Dialog d = Host.dialog();
		assertTrue(d instanceof OkDialog);
		assertEquals(app.getString(R.string.defaults_set), ((TextView) d.findViewById(R.id.title)).getText().toString());
		assertEquals("0", prefs.getString(app.getString(R.string.key_pref_texture_quality), null));
		assertEquals("0", prefs.getString(app.getString(R.string.key_pref_texture_filtering), null));
		assertFalse(prefs.getBoolean(app.getString(R.string.key_pref_smooth_animation), true));
		assertFalse(prefs.getBoolean(app.getString(R.string.key_pref_hq_sound_fx), true));
		Host.tap(d.findViewById(R.id.ok_button));
		assertNull(Host.dialog());

		// The relaunch shows no dialog, so the first run must have stored that defaults are set.
		host.back();
		host.launch();
		assertNull("only on the first run", Host.dialog());
	}

	@Test
	public void playAchievementsAndSettingsOpenTheirScreens() {
		Activity menu = menuAtOnce();
		Host.tap(menu, R.id.play_button);
		assertTrue(host.follow().findViewById(R.id.new_game_button).isShown());
		host.back(); // the multitouch info dialog
		host.back();
		Host.tap(menu, R.id.achievements_button);
		assertTrue(host.follow().findViewById(R.id.achievements_title).isShown());
		host.back();
		Host.tap(menu, R.id.settings_button);
		// Settings is a TabActivity, and the test expects exactly four tabs.
		assertEquals(4, ((TabActivity) host.follow()).getTabWidget().getTabCount());
		host.back();
		// After each child screen is closed with back, the menu is on top again and its music has
		// not stopped.
		assertEquals(menu, host.top());
		assertNotNull("the music goes on", host.playing(R.raw.menu_song_2));
	}

	@Test
	public void moreGamesShowsItsDialogThatSearchesTheStore() {
		Activity menu = menuAtOnce();
		Host.tap(menu, R.id.more_games_button);
		Dialog d = Host.dialog();
		assertTrue(d instanceof OtherGamesDialog);
		Host.tap(d.findViewById(R.id.lr_button));
		// Robolectric records the started intent rather than opening a store, so the test reads it
		// back here.
		Intent i = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("market://search?q=pname:net.rbgrn.lightracer", i.getDataString());
	}

	@Test
	public void moreGamesWithNoStoreLeavesTheDialogUp() {
		// With checkActivities on, starting an intent that no activity resolves throws, which
		// stands in for a device without a store; the test still expects the dialog to stay up.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Activity menu = menuAtOnce();
		Host.tap(menu, R.id.more_games_button);
		Dialog d = Host.dialog();
		Host.tap(d.findViewById(R.id.lr_title));
		assertTrue(d.isShowing());
	}

	@Test
	public void settingsMenuItemOpensSettings() {
		Activity menu = menuAtOnce();
		// Host.menu selects the options-menu item whose title is this string.
		Host.menu(menu, R.string.settings);
		assertTrue(host.follow() instanceof GameSettingsActivity);
	}
}
