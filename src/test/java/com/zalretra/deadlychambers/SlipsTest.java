/*
 * Runs real GameActivity instances built from Play-menu style intents and drives them with key
 * events through the window callback while the game thread ticks on its own. start() must run
 * first, since it sets the game, keys and w fields that every helper reads. The await conditions
 * read the world from the test thread, and kill() changes it under the world's lock. end() tears
 * the activity down after each test so no game thread outlives it.
 */
package com.zalretra.deadlychambers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;

import com.zalretra.deadlychambers.gameobjects.EnemyCreep;
import com.zalretra.deadlychambers.gameobjects.Player;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.util.ReflectionHelpers;

/**
 * Games started as the Play menu starts them, at level 1: the in-game Controls item past the
 * first story level, and queued creeps near the player. The game thread ticks in real time, so
 * every wait is bounded.
 */
@RunWith(RobolectricTestRunner.class)
public class SlipsTest {

	private final Host host = new Host();
	private final Context app = RuntimeEnvironment.getApplication();
	private ActivityController<GameActivity> game;
	private KeyBindings keys;
	private World w;

	@Test
	public void controlsPastTheFirstStoryLevelKeepTheLevel() {
		start(GameActivity.MODE_STORY, GameActivity.DIFFICULTY_EASY);
		await("story screen", () -> w.gameState == GameConstants.STATE_STORY_START);
		// the next round, as the results screen of a won level 1 starts it
		GameThread thread = ReflectionHelpers.getField(game.get(), "gameThread");
		thread.setState(GameConstants.STATE_NEXT_ROUND);
		// All three conditions are needed: the level number changes before loading completes and
		// the story screen appears.
		await("level 2 loaded", () -> w.level == 2 && w.levelLoaded && w.gameState == GameConstants.STATE_STORY_START);

		GameActivity a = game.get();
		// The options menu is prepared into a RoboMenu, and the Controls item is found by title
		// and selected as a tap on it would be.
		Menu menu = new RoboMenu(a);
		a.onPrepareOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++)
			if (a.getString(R.string.controls).contentEquals(menu.getItem(i).getTitle()))
				a.onOptionsItemSelected(menu.getItem(i));
		Host.idle();
		assertTrue(Host.dialog() instanceof HowToPlayDialog);
		Host.tap(Host.dialog().findViewById(R.id.ok_button));
		// Lets the game tick after the dialog closes, so any level change would show before the
		// assertion.
		Host.run(200);
		// level 2 is what its win will unlock and save past
		assertEquals(2, w.level);
	}

	@Test
	public void queuedCreepsWaitWhileThePlayerIsNearTheirSpawnPoints() {
		// a pistol equipped in an earlier game; Hard plays both waves of an area
		new SaveStateManager(app).setWeaponSlot(0, 0);
		start(GameActivity.MODE_QUICK_PLAY, GameActivity.DIFFICULTY_HARD);
		Host.run(200);
		await("equip screen", () -> w.gameState == GameConstants.STATE_WEP_EQUIP && w.wepEquipUI.selectedRow == -1);
		// a key that the screen's first tick clears is pressed again, once the game had time for it
		long[] next = {0};
		await("last row", () -> {
			if (w.wepEquipUI.selectedRow == -1 && System.currentTimeMillis() > next[0]) {
				tap(keys.forwardKey);
				next[0] = System.currentTimeMillis() + 500;
			}
			return w.wepEquipUI.selectedRow == 3;
		});
		// Fire on row 3 is expected to leave the equip screen for play.
		tap(keys.fireKey);
		await("playing", () -> w.gameState == GameConstants.STATE_RUNNING);
		Host.run(100);

		// wave 1 spawns at (22, 10) and (30, 10), more than 6 units from the start (26, 3)
		Player p = w.thisPlayer;
		// getUsedLength counts the filled slots, so two entries means both wave 1 creeps exist.
		await("wave 1 spawned", () -> GameUtil.getUsedLength(w.creeps) == 2);
		kill(w.creeps[0]);
		// 3 units north the player is within 5 units of both spawn points
		walk(keys.forwardKey, () -> p.yf > 7.5f);
		kill(w.creeps[1]);
		await("wave 2 queued", () -> w.areaWave == 2 && GameUtil.getUsedLength(w.creepSpawnQueue) == 2);
		// The player stays near the spawn points for 1.5 s, and both queued creeps must still be
		// waiting.
		Host.run(1500);
		assertEquals("creeps queued near the player", 2, GameUtil.getUsedLength(w.creepSpawnQueue));

		// Walking back south of y 3.5 takes the player away from the spawn points, and the queue
		// must then empty.
		walk(keys.backwardKey, () -> p.yf < 3.5f);
		await("wave 2 spawned", () -> GameUtil.getUsedLength(w.creepSpawnQueue) == 0);
	}

	@After
	public void end() {
		if (game != null)
			game.pause().stop().destroy();
	}

	/** Starts level 1 with the Play menu's extras and passes the how-to-play dialog. */
	private void start(String mode, String difficulty) {
		Intent i = new Intent(app, GameActivity.class).putExtra(GameActivity.INTENT_EXTRA_KEY_MODE, mode)
				.putExtra(GameActivity.INTENT_EXTRA_KEY_LEVEL, 1)
				.putExtra(GameActivity.INTENT_EXTRA_KEY_DIFFICULTY, difficulty);
		game = Robolectric.buildActivity(GameActivity.class, i).setup();
		Host.idle();
		keys = new KeyBindings(app);
		w = Host.resources(game.get()).world;
		Host.tap(Host.dialog().findViewById(R.id.ok_button));
	}

	/** A hit that kills, as a shot's. */
	private void kill(EnemyCreep c) {
		// The game thread updates the world at the same time, so the damage is applied under its
		// lock, and finally releases the lock even if damage throws.
		w.getLock();
		try {
			// Twice the current hp ends the creep in one hit; the first projectile configuration
			// is passed as the shot.
			c.damage(w, c.hp * 2, 0, 0, 0, GameConfiguration.getProjectileConfigurations()[0]);
		} finally {
			w.releaseLock();
		}
	}

	/**
	 * Holds the key until the condition holds, releases it, then lets the game run 100 ms so the
	 * movement has stopped before the next step.
	 */
	private void walk(int key, BooleanSupplier done) {
		key(KeyEvent.ACTION_DOWN, key);
		await("walked", done);
		key(KeyEvent.ACTION_UP, key);
		Host.run(100);
	}

	private void tap(int key) {
		key(KeyEvent.ACTION_DOWN, key);
		key(KeyEvent.ACTION_UP, key);
	}

	private void key(int action, int key) {
		// Dispatching through the window callback reaches the activity's own key handling, as a
		// device key would.
		game.get().getWindow().getCallback().dispatchKeyEvent(new KeyEvent(action, key));
	}

	private void await(String what, BooleanSupplier done) {
		// Every wait is capped at 10 s, and a timeout reports the current game state.
		Host.await(what, 10000, () -> "state " + w.gameState, done);
	}
}
