/*
 * Walks the app rather than checking it. It launches the menu through Host, taps through each
 * screen, and prints what each one shows through show(): the visible text, the tracks playing and
 * any dialog. ok() dismisses whatever dialog is up so the next tap reaches the screen. play() can
 * optionally run a real game with the bound keys, set by system properties. Nothing is asserted,
 * so only the printed output matters.
 */
package com.zalretra.deadlychambers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.widget.TabWidget;

import com.zalretra.deadlychambers.gameobjects.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the app as its host does, from the manifest's launcher activity, and walks it the way a
 * person taps through it, printing what each screen shows: splash, main menu, Play menu,
 * Achievements, Settings (each tab), back. Not part of the test run (README, "Start"):
 *
 *     mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	private final Host host = new Host();

	@Test
	public void start() {
		Activity menu = host.launch();
		show("Splash", menu);
		// Waits at most 60 × 100 ms, 6 s, for the splash to give way to the menu.
		for (int i = 0; i < 60 && menu.findViewById(R.id.play_button) == null; i++)
			Host.wait(100);
		show("Main menu", menu);
		// Dismisses any dialog the menu opened, such as the first-run defaults, so the next tap
		// reaches the menu.
		ok();

		Host.tap(menu, R.id.play_button);
		Activity play = host.follow();
		show("Play menu", play);
		ok();
		play(play);
		host.back();

		Host.tap(menu, R.id.achievements_button);
		show("Achievements", host.follow());
		host.back();

		Host.tap(menu, R.id.settings_button);
		TabActivity settings = (TabActivity) host.follow();
		TabWidget tabs = settings.getTabWidget();
		for (int i = 0; i < tabs.getTabCount(); i++) {
			// Tapping each tab view makes it the current tab, so show prints that tab's content
			// under its tag.
			Host.tap(tabs.getChildTabViewAt(i));
			show("Settings, " + settings.getTabHost().getCurrentTabTag(), settings);
		}
		host.back();

		show("Main menu", menu);
		host.back();
		System.out.println(menu.isFinishing() ? "== Closed" : "== Still open");
	}

	/**
	 * Plays a game started with the Play menu's extras, when -Dstart.play is given: "quick" or
	 * "story", -Dstart.level (1-5, default 1), -Dstart.difficulty (Easy, Normal, Hard, Deadly;
	 * default Easy) and -Dstart.seconds (default 30). It plays with the bound keys (takes the first
	 * weapon, reads the letters, turns to the nearest creep or the boss and fires) and prints the
	 * game state once a second.
	 */
	private void play(Activity playMenu) {
		String mode = System.getProperty("start.play");
		if (mode == null)
			return;
		// "story" in any case picks story mode, and any other value picks quick play; the level
		// defaults to 1 and the difficulty to "Easy".
		Intent i = new Intent(playMenu, GameActivity.class)
				.putExtra(GameActivity.INTENT_EXTRA_KEY_MODE,
						"story".equalsIgnoreCase(mode) ? GameActivity.MODE_STORY : GameActivity.MODE_QUICK_PLAY)
				.putExtra(GameActivity.INTENT_EXTRA_KEY_LEVEL, Integer.getInteger("start.level", 1))
				.putExtra(GameActivity.INTENT_EXTRA_KEY_DIFFICULTY, System.getProperty("start.difficulty", "Easy"));
		ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, i).setup();
		GameActivity game = c.get();
		show("Game", game);
		ok();
		World w = Host.resources(game).world;
		KeyBindings keys = new KeyBindings(game);
		// One step is one 100 ms wait, so steps is seconds × 10; the default of 30 s gives 300
		// steps.
		int steps = Integer.getInteger("start.seconds", 30) * 10;
		for (int t = 0; t < steps && !game.isFinishing(); t++) {
			// Every tenth step prints, once a second, with t / 10 as the elapsed seconds.
			if (t % 10 == 0)
				System.out.println("  " + t / 10 + "s " + state(w));
			int key = keys.fireKey;
			// On the equip screen with row 0 selected and slot 0 empty, turn right instead of
			// firing.
			if (w.gameState == GameConstants.STATE_WEP_EQUIP && w.wepEquipUI.selectedRow == 0 && w.equippedWeapons[0] == GameConstants.WEAPON_NONE)
				key = keys.turnRightKey;
			else if (w.gameState == GameConstants.STATE_RUNNING && w.thisPlayer != null)
				key = aim(w, keys);
			else if (w.gameState == GameConstants.STATE_READ_LETTER && w.letterAnimation < 1)
				key = 0;
			// A key of 0 sends nothing; any other key is held down for one 100 ms wait and then
			// released.
			if (key != 0)
				game.getWindow().getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
			Host.wait(100);
			if (key != 0)
				game.getWindow().getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		}
		System.out.println("  end " + state(w));
		c.pause().stop().destroy();
	}

	/** The turn key toward the nearest creep or the boss, or fire when facing it. */
	private static int aim(World w, KeyBindings keys) {
		Player p = w.thisPlayer;
		// Starts from the boss, which may be null, and replaces it with each living creep nearer
		// the player. For example, a creep 3 away replaces a boss 10 away.
		GameObject target = w.boss;
		for (int i = 0; i < GameUtil.getUsedLength(w.creeps); i++)
			if (w.creeps[i].isAlive && (target == null || Math.hypot(w.creeps[i].xf - p.xf, w.creeps[i].yf - p.yf)
					< Math.hypot(target.xf - p.xf, target.yf - p.yf)))
				target = w.creeps[i];
		// With no boss and no living creep, 0 tells the loop to press nothing.
		if (target == null)
			return 0;
		float d = Host.angleTo(w, target.xf, target.yf);
		// Fires when the angle is under 8 either way; otherwise turns toward the target. For
		// example, d = 20 turns right, -20 turns left, and -3 fires.
		return Math.abs(d) < 8 ? keys.fireKey : d > 0 ? keys.turnRightKey : keys.turnLeftKey;
	}

	private static String state(World w) {
		Player p = w.thisPlayer;
		StringBuilder s = new StringBuilder("state " + w.gameState + ", level " + w.level);
		if (p != null) {
			// weaponIdx indexes equippedWeapons, and a slot holding -1 prints as "none" rather
			// than a weapon name.
			int wep = w.equippedWeapons[p.weaponIdx];
			s.append(String.format(", area %d, player (%.1f, %.1f, %.1f), health %d, weapon %s, ammo %d", p.levelArea,
					p.xf, p.yf, p.zf, p.hp, wep == -1 ? "none" : GameConfiguration.getWeaponConfigurations()[wep].name,
					p.ammo[p.weaponIdx]));
		}
		// Counts only living creeps among the used slots.
		int creeps = 0;
		for (int i = 0; i < GameUtil.getUsedLength(w.creeps); i++)
			if (w.creeps[i].isAlive)
				creeps++;
		s.append(", creeps alive " + creeps + ", boss " + (w.boss == null ? "none" : "health " + w.boss.hp));
		return s.toString();
	}

	private static void ok() {
		Dialog d = Host.dialog();
		if (d != null)
			Host.tap(d.findViewById(R.id.ok_button));
	}

	private void show(String name, Activity a) {
		System.out.println("== " + name);
		// Lists only players in the STARTED state, by their raw resource name.
		for (MediaPlayer p : host.players)
			if (shadowOf(p).getState() == ShadowMediaPlayer.State.STARTED)
				System.out.println("  (plays " + a.getResources().getResourceEntryName(shadowOf(p).getSourceResId()) + ")");
		for (String s : Host.shows(a.getWindow().getDecorView()))
			System.out.println("  " + s);
		Dialog d = Host.dialog();
		if (d != null) {
			System.out.println("  -- dialog");
			for (String s : Host.shows(d.getWindow().getDecorView()))
				System.out.println("    " + s);
		}
	}
}
