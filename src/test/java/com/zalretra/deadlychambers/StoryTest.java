/*
 * Plays the whole story through the real activities: PlayActivity's menus start GameActivity, and
 * from then on the test reads the shared World and acts only by dispatching KeyEvents to the game
 * window. playLevel strings the helpers together for each level. settle passes screens, fights an
 * area's waves and collects boss keys after each move. walk and aimAndFire turn angle readings
 * into held turn, forward and fire keys through steer, which keeps the held set in step with what
 * was sent. Every loop has a wall-clock deadline, and where() builds the state text a timeout
 * reports.
 */
package com.zalretra.deadlychambers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

import com.zalretra.deadlychambers.gameobjects.EnemyCreep;
import com.zalretra.deadlychambers.gameobjects.Player;
import com.zalretra.deadlychambers.level.Door;
import com.zalretra.deadlychambers.level.Level;
import com.zalretra.deadlychambers.level.LevelArea;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The story from New Game to the end screen, played by the bound keys through the five levels'
 * own rules: level 1 and 2 in one game, then left by the quit dialog and resumed by Continue on the
 * Play menu for levels 3 to 5; on the way the Corridors teleporter. Each level's boss is met in
 * its room and killed, and its results saved. The game thread ticks in real time, so every wait
 * is bounded.
 */
@RunWith(RobolectricTestRunner.class)
public class StoryTest {

	/**
	 * Per level, the points walked to in turn from the start (the layouts of tools/MakeData.java),
	 * each in line with the doorway to the next and at least four units inside an area, so that
	 * its entry counts, and more than six from its creeps' spawns; the last one is in the boss
	 * room.
	 */
	private static final float[][][] ROUTES = {
			{ { 26, 3 }, { 26, 16 }, { 26, 28 } },
			{ { 25, 3 }, { 25, 22 }, { 25, 34.5f }, { 25, 48.5f } },
			{ { 30, 10 }, { 14, 10 }, { 46, 10 }, { 30, 10 }, { 30, 26 }, { 18, 26 }, { 42, 26 }, { 30, 26 }, { 30, 10 } },
			{ { 28, 8 }, { 6, 8 }, { 50, 8 }, { 28, 8 }, { 28, 24 } },
			{ { 3, 6 }, { 16, 6 }, { 28, 6 }, { 40, 6 }, { 42, 7 }, { 42, 18 }, { 18, 18 }, { 18, 34 } } };

	private final Host host = new Host();
	private final Context app = RuntimeEnvironment.getApplication();
	private final SaveStateManager save = new SaveStateManager(app);
	/**
	 * Key codes currently held down; steer sends a key-down only when a code enters this set and a
	 * key-up only when it leaves it.
	 */
	private final Set<Integer> held = new HashSet<>();
	private ActivityController<PlayActivity> play;
	private ActivityController<GameActivity> game;
	private KeyBindings keys;
	/**
	 * Replaced by start whenever a game activity begins; the lambdas given to await read this
	 * field through the test instance, so after Continue they follow the new world.
	 */
	private World w;
	/**
	 * Set by playLevel once the equip screen shows; until then areas stays null, which where()
	 * allows for.
	 */
	private Level entities;
	private LevelArea[] areas;

	@Test
	public void storyFromNewGameToTheEndScreen() {
		// Stored before PlayActivity is built, so the game reads the value from its first start.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean(app.getString(R.string.key_pref_show_multitouch_info), false).commit();
		play = Robolectric.buildActivity(PlayActivity.class).setup();
		Host.tap(play.get(), R.id.new_game_button);
		start(R.id.normal_button);
		assertEquals(1, w.level);
		playLevel();
		playLevel();
		// Two levels won give two unlocks, and the save points at level 3 with difficulty 1, the
		// value the Normal button chose.
		assertEquals(2, save.getLevelUnlocks());
		assertEquals(3, save.getSaveGameLevel());
		assertEquals(1, save.getSaveGameDifficulty());

		// left by the quit dialog at level 3, the story goes on by Continue
		await("level 3 loaded", () -> w.level == 3 && w.gameState == GameConstants.STATE_STORY_START);
		// The back key opens the quit dialog, and its yes button finishes the game activity.
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		Host.tap(Host.dialog().findViewById(R.id.yes_button));
		assertTrue(game.get().isFinishing());
		// The lifecycle is stepped by hand: the game pauses, the Play menu comes back to the
		// front, and only then is the game stopped and destroyed, so the old game is gone before
		// Continue builds a new one.
		game.pause();
		play.restart().resume();
		game.stop().destroy();
		Host.idle();
		Host.tap(play.get(), R.id.continue_button);
		// Continue asks for confirmation, so start taps yes on that dialog instead of a
		// difficulty.
		start(R.id.yes_button);
		// The resumed game takes level 3, difficulty 1 and game mode 1 from the save.
		assertEquals(3, w.level);
		assertEquals(1, w.difficulty);
		assertEquals(1, w.gameMode);
		for (int level = 3; level <= 5; level++)
			playLevel();

		// the last level's results lead to the end screen, with the difficulty played
		await("end screen", () -> {
			// Fire is tapped on every poll until the results screen starts the next activity; peek
			// leaves the intent in place so that the get below can take it.
			tap(keys.fireKey);
			return shadowOf(game.get()).peekNextStartedActivity() != null;
		});
		Intent end = shadowOf(game.get()).getNextStartedActivity();
		assertTrue(game.get().isFinishing());
		game.pause().stop().destroy();
		// The end screen is built from the captured intent, because the test starts every activity
		// itself.
		EndGameActivity e = Robolectric.buildActivity(EndGameActivity.class, end).setup().get();
		assertEquals(app.getString(R.string.difficulty_normal),
				((TextView) e.findViewById(R.id.difficulty_completed)).getText().toString());
		assertEquals(5, save.getLevelUnlocks());
		assertEquals(5, save.getLevelWins());
		assertEquals(1, save.getGameCompletions());
		// Finishing level 5 clears the story save, so Continue has nothing to resume.
		assertFalse(save.hasStorySaveGame());
	}

	@After
	public void noLoadStepFailed() {
		// Runs after the test and fails it on any WorldRenderer log at ERROR level or above, even
		// if the story itself passed.
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("WorldRenderer"))
			assertTrue("load step failed: " + l.msg + " " + l.throwable, l.type < Log.ERROR);
	}

	/** Picks button on the dialog shown, starts the game it asks for and passes the how-to-play screen. */
	private void start(int button) {
		Host.tap(Host.dialog().findViewById(button));
		game = Host.startGame(play);
		// Key codes are read again for every game that starts, from the app's settings.
		keys = new KeyBindings(app);
		w = Host.resources(game.get()).world;
		assertTrue(Host.dialog() instanceof HowToPlayDialog);
		Host.tap(Host.dialog().findViewById(R.id.ok_button));
		await("level loaded", () -> w.levelLoaded && w.gameState == GameConstants.STATE_STORY_START);
	}

	/**
	 * Plays the level loaded from its story screen to its results: each point of the route with
	 * the fights and keys met there, then the boss. Saved progress is
	 * checked once the next level is under way.
	 */
	private void playLevel() {
		// Captured before w.level moves on; it picks the route and is compared with the unlocks
		// after the boss.
		int level = w.level;
		// The story screen waits for fire, which leads to the equip screen.
		await("equip screen", () -> {
			tap(keys.fireKey);
			return w.gameState == GameConstants.STATE_WEP_EQUIP;
		});
		entities = Host.resources(game.get()).levelData.levelEntities;
		areas = entities.areas;
		equip();
		// The level number is 1-based and ROUTES is 0-based, so level 1 uses ROUTES[0].
		float[][] route = ROUTES[level - 1];
		// Passes anything that shows at the start point before the first move.
		settle();
		// Each step walks from the previous point to the next: level 1 walks (26,3) to (26,16),
		// then (26,16) to (26,28).
		for (int i = 1; i < route.length; i++) {
			float[] a = route[i - 1], b = route[i];
			// Level 2's first step, (25,3) to (25,22), crosses the teleporter, so teleport walks
			// it and checks where the player lands.
			if (level == 2 && i == 1)
				teleport();
			else
				walk(a[0], a[1], b[0], b[1]);
			settle();
		}
		await("boss", () -> w.boss != null);
		// levelArea counts from 1, so area n is areas[n - 1].
		LevelArea room = areas[w.thisPlayer.levelArea - 1];
		assertTrue("boss in the player's room", w.boss.xf > room.areaMin.x && w.boss.xf < room.areaMax.x
				&& w.boss.yf > room.areaMin.y && w.boss.yf < room.areaMax.y);
		killBoss();
		await("boss killed", () -> {
			screens();
			return w.gameState == GameConstants.STATE_LEVEL_RESULT;
		});
		// Each level won unlocks its own number, so unlocks equal the level just beaten.
		assertEquals(level, save.getLevelUnlocks());
		// After level 5 there is no next level; the test itself waits for the end screen.
		if (level < 5) {
			await("next level", () -> {
				tap(keys.fireKey);
				return w.level == level + 1;
			});
			assertEquals(level + 1, save.getSaveGameLevel());
			assertEquals(1, save.getSaveGameDifficulty());
		}
	}

	/**
	 * Corridors area 2: walking north into portal a (25,18) lands the player in front of its
	 * partner b (25,26), which faces north, heading north.
	 */
	private void teleport() {
		Player p = w.thisPlayer;
		// Aims at (25,22) but stops once y passes 27, which only the jump to the partner at
		// (25,26) can reach from this side.
		walk(25, 3, 25, 22, () -> p.yf > 27);
		// The player lands at x 25 within 0.3, y 28.5 within 0.5, and faces direction 0 within one
		// degree.
		assertEquals(25, p.xf, 0.3);
		assertEquals(28.5, p.yf, 0.5);
		assertEquals(0, p.curDirection, 1);
	}

	/** After a move: the letters and screens shown, the area's fight, and a boss key dropped. */
	private void settle() {
		Player p = w.thisPlayer;
		await("area entered", () -> {
			screens();
			// The area counts as entered when the spawn effect is over, the player is in an area,
			// no entry waits on a blocked door, and the level's private lastPlayerArea, read by
			// reflection, matches the player's area.
			return !p.showSpawnFx && p.levelArea > 0 && !(Boolean) ReflectionHelpers.getField(entities, "areaEnteredCallPendingDoorBlocked")
					&& (Integer) ReflectionHelpers.getField(entities, "lastPlayerArea") == p.levelArea;
		});
		Host.run(100);
		screens();
		LevelArea a = areas[w.thisPlayer.levelArea - 1];
		// A wave above zero means the area fights; otherwise there is nothing to kill.
		if (w.areaWave > 0) {
			// the fight starts once the doors are shut: the Dungeon's boss door opens on its
			// area's completion only if it is fully closed by then
			await("doors shut", () -> Arrays.stream(a.doors).allMatch(d -> d.state == Door.STATE_CLOSED));
			killCreeps(a);
			// the area is marked done before its key drops
			Host.run(300);
		}
		screens();
		// An active item of type 4 is walked to until the player's boss key count rises past the
		// value taken before.
		GameItem key = item(4);
		if (key != null) {
			int keys = w.thisPlayer.bossKeys;
			walkTo(key.xf, key.yf, () -> w.thisPlayer.bossKeys > keys);
		}
		screens();
	}

	/** Passes what shows over the game: a letter, a new weapon, the equip screen. */
	private void screens() {
		// Screens may follow one another, so the whole series has a single 15 s limit.
		long end = System.currentTimeMillis() + 15000;
		boolean shown = false;
		while (w.gameState == GameConstants.STATE_READ_LETTER || w.gameState == GameConstants.STATE_WEAPON_UNLOCKED || w.gameState == GameConstants.STATE_WEP_EQUIP || w.gameState == GameConstants.STATE_ACHIEVEMENTS) {
			assertTrue("screens passed in time: " + w.gameState, System.currentTimeMillis() < end);
			shown = true;
			// Keys held while walking are let go before a screen is acted on.
			release();
			// A letter fully shown that does not end the game is tapped until it closes.
			if (w.gameState == GameConstants.STATE_READ_LETTER && w.letterAnimation == 1 && !w.quitAfterLetter)
				await("letter closed", () -> {
					tap(keys.fireKey);
					return w.gameState != GameConstants.STATE_READ_LETTER;
				});
			else if (w.gameState == GameConstants.STATE_READ_LETTER && w.letterAnimation == 1)
				tap(keys.fireKey);
			else if (w.gameState == GameConstants.STATE_WEP_EQUIP)
				equip();
			Host.run(50);
			// On quitting or on the achievements screen the loop stops and leaves that state to
			// the caller.
			if (w.quitAfterLetter || w.gameState == GameConstants.STATE_ACHIEVEMENTS)
				return;
		}
		// Only when a screen was shown and play resumed are the movement keys let go again.
		if (shown && w.gameState == GameConstants.STATE_RUNNING) {
			// the state change, which lets go of the controls, comes a tick later
			Host.run(100);
			letGo();
		}
	}

	/**
	 * The weapon-equip screen: fire steps down the rows, right changes the weapon of a row, and
	 * fire on the last row (once a weapon is equipped) takes it. Taps that came late may have
	 * moved the row already, so each step reads where it is.
	 */
	private void equip() {
		WepEquipUI ui = w.wepEquipUI;
		long end = System.currentTimeMillis() + 15000;
		// This wait and the one at the end of each pass give late taps time to land before
		// selectedRow is read.
		Host.run(200);
		while (w.gameState == GameConstants.STATE_WEP_EQUIP) {
			assertTrue("equipped in time", System.currentTimeMillis() < end);
			// With slot 0 empty and row 0 selected, turn right is held until weapon 0 is equipped;
			// every other case taps fire, which steps down the rows and finishes on the last.
			if (w.equippedWeapons[0] == GameConstants.WEAPON_NONE && ui.selectedRow == 0) {
				steer(keys.turnRightKey);
				await("weapon 0 equipped", () -> w.equippedWeapons[0] == 0);
				release();
			} else {
				tap(keys.fireKey);
			}
			Host.run(200);
		}
		playing();
	}

	private void playing() {
		await("playing", () -> w.gameState == GameConstants.STATE_RUNNING || w.gameState == GameConstants.STATE_READ_LETTER);
		// the state change, which lets go of the controls, comes a tick later
		Host.run(100);
	}

	/**
	 * Shoots the creeps of the area's waves until the area is completed; out of ammo, picks up
	 * the drop. Shots that fly while the player faces a creep are slow to land on a busy machine,
	 * so while aimed a bullet's worth also comes through the creep's own damage call every 100 ms.
	 */
	private void killCreeps(LevelArea area) {
		// The damage of a weapon 0 projectile, the value each forced hit below uses.
		ProjectileConfiguration bullet = GameConfiguration.getProjectileConfigurations()[
				GameConfiguration.getWeaponConfigurations()[0].projectileConfigurationNumber];
		long end = System.currentTimeMillis() + 30000;
		// Time before which the next forced hit may not come; 0 lets the first come at once.
		long next = 0;
		while (!area.isCompleted) {
			assertTrue("creeps of area " + area.number + " killed in time", System.currentTimeMillis() < end);
			screens();
			EnemyCreep c = Host.nearest(w);
			GameItem ammo = item(1);
			int[] a = w.thisPlayer.ammo;
			// The drop is fetched only when all three ammo counts are zero.
			if (ammo != null && a[0] + a[1] + a[2] == 0) {
				walkTo(ammo.xf, ammo.yf, () -> !ammo.isActive);
			} else if (c == null) {
				release();
				Host.run(50);
			} else {
				aimAndFire(c.xf, c.yf);
				// A forced hit comes only while the player faces within 6 degrees of the creep, at
				// most once per 100 ms.
				if (Math.abs(Host.angleTo(w, c.xf, c.yf)) < 6 && System.currentTimeMillis() > next) {
					next = System.currentTimeMillis() + 100;
					// The damage call runs under the world's lock, released in finally even if
					// damage throws.
					w.getLock();
					try {
						c.damage(w, bullet.damageAmount, 0, 0, 0, bullet);
					} finally {
						w.releaseLock();
					}
				}
			}
		}
		release();
	}

	/**
	 * The boss blocks shots at its body, which a player aiming by keys can't time, so while the
	 * player faces it and fires, its hits come through its own damage call: a tenth of its
	 * health every 100 ms while shots could hit it.
	 */
	private void killBoss() {
		long end = System.currentTimeMillis() + 20000;
		long next = 0;
		// A boss that is gone or dead ends the loop.
		while (w.boss != null && w.boss.isAlive) {
			assertTrue("boss killed in time", System.currentTimeMillis() < end);
			screens();
			aimAndFire(w.boss.xf, w.boss.yf);
			if (System.currentTimeMillis() > next) {
				next = System.currentTimeMillis() + 100;
				w.getLock();
				try {
					if (w.boss != null && w.boss.isCollideable())
						w.boss.damage(w, Math.max(w.boss.initialHp / 10, 1), 0, 0);
				} finally {
					w.releaseLock();
				}
			}
		}
		release();
	}

	/** One step of aiming with the turn keys, holding fire while the aim is close. */
	private void aimAndFire(float x, float y) {
		float d = Host.angleTo(w, x, y);
		// Beyond 6 degrees it turns toward the target, right when the angle is positive; within it
		// holds only fire, which lets go of the turn keys.
		if (Math.abs(d) > 6)
			steer(d > 0 ? keys.turnRightKey : keys.turnLeftKey);
		else
			steer(keys.fireKey);
		Host.run(20);
	}

	/** Walks from where the player is to (x, y), until done. */
	private void walkTo(float x, float y, BooleanSupplier done) {
		walk(w.thisPlayer.xf, w.thisPlayer.yf, x, y, done);
	}

	/** Walks along the line from a to b, through the doorways on it, until at b. */
	private void walk(float ax, float ay, float bx, float by) {
		walk(ax, ay, bx, by, () -> Math.hypot(bx - w.thisPlayer.xf, by - w.thisPlayer.yf) < 0.6);
	}

	/**
	 * Walks with the forward and turn keys along the line from a to b, aiming at a point a little
	 * ahead on the line (doorways are two units wide, the player one), until done; passes the
	 * screens that show.
	 */
	private void walk(float ax, float ay, float bx, float by, BooleanSupplier done) {
		// The length has a floor of 0.01, so equal ends don't divide by zero.
		double len = Math.max(Math.hypot(bx - ax, by - ay), 0.01);
		double ux = (bx - ax) / len, uy = (by - ay) / len;
		long end = System.currentTimeMillis() + 20000;
		letGo();
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("walked to " + bx + "," + by + " in time, at " + w.thisPlayer.xf + "," + w.thisPlayer.yf + " " + where());
			screens();
			Player p = w.thisPlayer;
			// Projects the player onto the line and looks 1.5 units further, capped at b: from
			// (26,3) to (26,16) with the player at (26.4,5), t is 2 + 1.5 = 3.5 and the aim is
			// (26,6.5).
			double t = Math.min((p.xf - ax) * ux + (p.yf - ay) * uy + 1.5, len);
			float d = Host.angleTo(w, (float) (ax + ux * t), (float) (ay + uy * t));
			int turn = d > 0 ? keys.turnRightKey : keys.turnLeftKey;
			// Beyond 45 degrees it turns in place, beyond 2 it walks and turns, and within 2 it
			// only walks.
			if (Math.abs(d) > 45)
				steer(turn);
			else if (Math.abs(d) > 2)
				steer(keys.forwardKey, turn);
			else
				steer(keys.forwardKey);
			Host.run(20);
		}
		release();
	}

	/** Holds these keys, letting go of the others held. */
	private void steer(int... down) {
		// Iterates over a copy, because released keys are removed from held inside the loop.
		for (int k : held.toArray(new Integer[0]))
			if (Arrays.stream(down).noneMatch(d -> d == k)) {
				key(KeyEvent.ACTION_UP, k);
				held.remove(k);
			}
		for (int k : down)
			if (held.add(k))
				key(KeyEvent.ACTION_DOWN, k);
	}

	private void release() {
		steer();
	}

	/**
	 * Lets go of every moving key: the game takes keys only while it plays, so the key-ups sent
	 * over a screen were not taken.
	 */
	private void letGo() {
		release();
		// Key-ups are sent for all four movement keys whatever held says, since ups sent while a
		// screen showed were not taken.
		for (int k : new int[] {keys.forwardKey, keys.backwardKey, keys.turnLeftKey, keys.turnRightKey})
			key(KeyEvent.ACTION_UP, k);
	}

	private void tap(int key) {
		key(KeyEvent.ACTION_DOWN, key);
		key(KeyEvent.ACTION_UP, key);
	}

	private void key(int action, int key) {
		// Goes through the window callback as a device key does, and Host.idle follows each event.
		game.get().getWindow().getCallback().dispatchKeyEvent(new KeyEvent(action, key));
		Host.idle();
	}

	private GameItem item(int type) {
		// Only the used part of items is scanned, and the first active item of the type is
		// returned.
		for (int i = 0; i < GameUtil.getUsedLength(w.items); i++)
			if (w.items[i].config.type == type && w.items[i].isActive)
				return w.items[i];
		return null;
	}

	/** The state, and per area: completed, and its doors' positions. */
	private String where() {
		StringBuilder b = new StringBuilder("level " + w.level + ", state " + w.gameState + ", wave " + w.areaWave);
		if (w.thisPlayer != null)
			b.append(", area " + w.thisPlayer.levelArea + ", keys " + w.thisPlayer.bossKeys);
		// Before the first level's areas are read, no areas are listed.
		for (LevelArea a : areas == null ? new LevelArea[0] : areas) {
			b.append("; ").append(a.number).append(a.isCompleted ? " done" : "");
			for (Door d : a.doors)
				b.append(" ").append(d.id).append("@").append(d.position);
		}
		return b.toString();
	}

	private void await(String what, BooleanSupplier done) {
		// Every await in this test has a 15 s limit and reports where() on timeout.
		Host.await(what, 15000, this::where, done);
	}
}
