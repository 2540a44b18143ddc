/*
 * Tests the Play menu reached from the main menu through Host. It covers the new-game and continue
 * flows with their confirm and difficulty dialogs, the quick-play buttons gated by the number of
 * unlocked levels, and the multitouch info dialog. Progress is seeded through SaveStateManager
 * before the menu opens. Each game start is checked from the intent the Play activity recorded,
 * without running a game.
 */
package com.zalretra.deadlychambers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Play menu, opened from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {

	private final Host host = new Host();
	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	/**
	 * Writes the save state the Play menu reads when it opens, so every seeding call must come
	 * before open().
	 */
	private final SaveStateManager save = new SaveStateManager(app);

	/**
	 * Skips the splash and the first-run dialog, sets whether the multitouch info shows, then taps
	 * Play on a fresh menu and returns the activity it started.
	 */
	private Activity open(boolean multitouchInfo) {
		prefs.edit().putBoolean(app.getString(R.string.key_pref_show_splash_screen), false)
				.putBoolean(app.getString(R.string.key_pref_defaults_set), true)
				.putBoolean(app.getString(R.string.key_pref_show_multitouch_info), multitouchInfo).commit();
		Host.tap(host.launch(), R.id.play_button);
		return host.follow();
	}

	/**
	 * Reads the next recorded start and checks its target class and its "Mode", "Level" and
	 * "Difficulty" extras; a missing level reads as 0.
	 */
	private void assertGame(Activity play, String mode, int level, String difficulty) {
		Intent i = shadowOf(play).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(mode, i.getStringExtra("Mode"));
		assertEquals(level, i.getIntExtra("Level", 0));
		assertEquals(difficulty, i.getStringExtra("Difficulty"));
	}

	private static String message(Dialog d) {
		return ((TextView) d.findViewById(R.id.message_text)).getText().toString();
	}

	@Test
	public void newGameWithoutSaveAsksDifficultyAndStartsStoryLevel1() {
		Activity play = open(false);
		// With no save, Continue is disabled.
		assertFalse(play.findViewById(R.id.continue_button).isEnabled());
		Host.tap(play, R.id.new_game_button);
		assertTrue(Host.dialog() instanceof DifficultyDialog);
		Host.tap(Host.dialog().findViewById(R.id.hard_button));
		assertGame(play, "Story", 1, "Hard");
		// A null result means the menu track is no longer playing once the game is started.
		assertNull("menu music paused for the game", host.playing(R.raw.menu_song_2));
	}

	@Test
	public void newGameOverASaveAsksToOverwriteFirst() {
		// As the continue test shows, arguments (4, 3) read back as level 4 on Deadly, so here a
		// save exists at level 3.
		save.setStorySaveGame(3, 2);
		Activity play = open(false);
		Host.tap(play, R.id.new_game_button);
		// With a save present, New Game first asks to overwrite; Yes leads to the difficulty
		// dialog, and Easy still starts story level 1.
		assertEquals(app.getString(R.string.new_game_overwrite_save_prompt), message(Host.dialog()));
		Host.tap(Host.dialog().findViewById(R.id.yes_button));
		Host.tap(Host.dialog().findViewById(R.id.easy_button));
		assertGame(play, "Story", 1, "Easy");
	}

	@Test
	public void continueNamesTheSavedLevelAndDifficultyAndStartsThem() {
		save.setStorySaveGame(4, 3);
		Activity play = open(false);
		Host.tap(play, R.id.continue_button);
		// The expected prompt is the continue prompt, a space, the level name, a slash, the
		// difficulty name and a question mark.
		assertEquals(app.getString(R.string.continue_game_prompt) + " " + app.getString(R.string.castle) + "/"
				+ app.getString(R.string.difficulty_deadly) + "?", message(Host.dialog()));
		Host.tap(Host.dialog().findViewById(R.id.yes_button));
		assertGame(play, "Story", 4, "Deadly");
	}

	@Test
	public void quickPlayLevelsAreLockedUntilUnlocked() {
		// buttons and names are parallel, and entry i stands for level i + 1, so garden, the
		// third, starts level 3.
		int[] buttons = { R.id.dungeon_button, R.id.corridors_button, R.id.garden_button, R.id.castle_button,
				R.id.tower_button };
		int[] names = { R.string.dungeon, R.string.corridors, R.string.garden, R.string.castle, R.string.tower };
		Activity play = open(false);
		for (int b : buttons) {
			assertFalse(play.findViewById(b).isEnabled());
			assertEquals(app.getString(R.string.locked), ((Button) play.findViewById(b)).getText().toString());
		}
		// The menu is reopened after the unlock so that the Play activity reads the new count when
		// it is created.
		host.back();
		save.setLevelUnlocks(3);
		Host.tap(host.top(), R.id.play_button);
		play = host.follow();
		for (int i = 0; i < 5; i++) {
			Button b = play.findViewById(buttons[i]);
			// With 3 levels unlocked, the first three buttons are enabled and named, and the last
			// two still read as locked.
			assertEquals(i < 3, b.isEnabled());
			assertEquals(app.getString(i < 3 ? names[i] : R.string.locked), b.getText().toString());
		}
		Host.tap(play, R.id.garden_button);
		Host.tap(Host.dialog().findViewById(R.id.normal_button));
		assertGame(play, "QuickPlay", 3, "Normal");
	}

	@Test
	public void multitouchInfoShowsUntilOk() {
		open(true);
		assertTrue(Host.dialog() instanceof MultitouchInfoDialog);
		host.back(); // cancels it
		host.back();
		// Cancelling did not clear the preference, so reopening Play shows the dialog again.
		Host.tap(host.top(), R.id.play_button);
		host.follow();
		assertTrue("again until Ok", Host.dialog() instanceof MultitouchInfoDialog);
		Host.tap(Host.dialog().findViewById(R.id.ok_button));
		// Only Ok stores false, and the next opening shows no dialog.
		assertFalse(prefs.getBoolean(app.getString(R.string.key_pref_show_multitouch_info), true));
		host.back();
		Host.tap(host.top(), R.id.play_button);
		host.follow();
		assertNull(Host.dialog());
	}
}
