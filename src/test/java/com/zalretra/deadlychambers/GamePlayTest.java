/*
 * Plays level 1 from start to finish through the real activities, sending the bound keys into
 * GameActivity's window and polling the live World between short real-time waits. start goes from
 * the Play menu through difficulty, how-to-play, the optional story screen, weapon equip and a
 * letter. playLevel1 then turns, moves and fires, clears two areas, picks up the boss key, opens
 * the boss door and kills the boss. held tracks which keys are down so that steer sends only
 * changes. Every condition goes through await, whose timeout reports state, area and wave.
 */
package com.zalretra.deadlychambers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;

import com.zalretra.deadlychambers.gameobjects.EnemyCreep;
import com.zalretra.deadlychambers.gameobjects.Player;
import com.zalretra.deadlychambers.level.Door;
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

/**
 * Level 1 played from the Play menu with the bound keys, the game drawn by the host's GL thread
 * stand-in. The game thread ticks in real time, so every wait is bounded.
 */
@RunWith(RobolectricTestRunner.class)
public class GamePlayTest {

	private final Host host = new Host();
	private final Context app = RuntimeEnvironment.getApplication();
	private final SaveStateManager save = new SaveStateManager(app);
	/**
	 * Key codes now pressed; steer keeps this set in step with the down and up events it sends.
	 */
	private final Set<Integer> held = new HashSet<>();
	private ActivityController<PlayActivity> play;
	private ActivityController<GameActivity> game;
	private KeyBindings keys;
	private World w;
	private LevelArea[] areas;
	/**
	 * Set by the story test before start; it turns on the story screen and the letter steps.
	 */
	private boolean story;

	@Test
	public void quickPlayLevel1BackToThePlayMenu() {
		// quick play offers the levels a story game has reached
		save.setLevelUnlocks(1);
		start(R.id.dungeon_button);
		playLevel1();

		// Fire passes the result screens, one tap per poll, until GameActivity finishes itself.
		await("back to the Play menu", () -> {
			tap(keys.fireKey);
			return game.get().isFinishing();
		});
		// Follows the system's order when a screen closes: the game pauses, the Play menu restarts
		// and resumes, and only then is the game stopped and destroyed.
		game.pause();
		play.restart().resume();
		game.stop().destroy();
		Host.idle();
		assertFalse(play.get().isFinishing());
		// Quick play must leave no story save behind.
		assertFalse(save.hasStorySaveGame());
	}

	@Test
	public void storyLevel1SavedAsWonAndLevel2Next() {
		story = true;
		start(R.id.new_game_button);
		playLevel1();

		await("level 2 loaded", () -> {
			tap(keys.fireKey);
			return w.level == 2 && w.levelLoaded;
		});
		// Winning level 1 in story mode records one unlock and one win, and saves level 2 at the
		// difficulty picked by the Easy button, which is 0.
		assertEquals(1, save.getLevelUnlocks());
		assertEquals(1, save.getLevelWins());
		assertEquals(2, save.getSaveGameLevel());
		assertEquals(0, save.getSaveGameDifficulty());
		game.pause().stop().destroy();
	}

	@After
	public void noLoadStepFailed() {
		// Any WorldRenderer log at error level fails the test once it has run, even when the play
		// itself passed.
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("WorldRenderer"))
			assertTrue("load step failed: " + l.msg + " " + l.throwable, l.type < Log.ERROR);
	}

	/** Opens the Play menu, picks the button and Easy, and passes the screens before play. */
	private void start(int button) {
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean(app.getString(R.string.key_pref_show_multitouch_info), false).commit();
		play = Robolectric.buildActivity(PlayActivity.class).setup();
		Host.tap(play.get(), button);
		Host.tap(Host.dialog().findViewById(R.id.easy_button));
		// startGame follows the intent that the difficulty dialog made the Play menu send.
		game = Host.startGame(play);
		keys = new KeyBindings(app);
		GameResources res = Host.resources(game.get());
		w = res.world;

		assertTrue(Host.dialog() instanceof HowToPlayDialog);
		Host.tap(Host.dialog().findViewById(R.id.ok_button));
		if (story) {
			// the story screen before the level waits for a key
			await("story screen", () -> w.gameState == GameConstants.STATE_STORY_START);
			Host.run(200);
			tap(keys.fireKey);
		}
		await("level loaded", () -> w.gameState == GameConstants.STATE_WEP_EQUIP);
		// Areas are read from the loaded level, so only after the equip state shows that loading
		// is done.
		areas = res.levelData.levelEntities.areas;
		equip();
		letter();
	}

	private void playLevel1() {
		Player p = w.thisPlayer;
		// entering area 1 deploys its first wave, which spawns away from the player
		await("wave 1 of area 1", () -> w.areaWave == 1 && p.levelArea == 1);
		Set<EnemyCreep> spawned = new HashSet<>();
		await("creeps spawned", () -> {
			// Each creep is checked only on the first poll it appears in; the wait ends once two
			// distinct creeps have been seen.
			for (int i = 0; i < GameUtil.getUsedLength(w.creeps); i++)
				if (spawned.add(w.creeps[i]))
					assertTrue("spawned away from the player", Host.dist(w, w.creeps[i]) > 6);
			return spawned.size() == 2;
		});

		// the bound keys turn, move and fire
		float dir = p.curDirection;
		hold(keys.turnRightKey, 300);
		// 300 ms of right turn must add more than 10 degrees to the heading.
		assertTrue(p.curDirection > dir + 10);
		float y = p.yf;
		hold(keys.forwardKey, 300);
		assertTrue(p.yf != y);
		int shots = w.levelStats.shotsFired;
		hold(keys.fireKey, 100);
		assertTrue(w.levelStats.shotsFired > shots);

		// creeps seen come after the player; shots kill them
		EnemyCreep c = w.creeps[0];
		// A then-key of 0 makes turnTo only turn, and it returns true once the player faces within
		// 6 degrees of the creep.
		await("facing a creep", () -> turnTo(c.xf, c.yf, 0));
		release();
		float d = Host.dist(w, c);
		Host.run(1000);
		// A creep killed during that second also passes.
		assertTrue("creep comes closer", !c.isAlive || Host.dist(w, c) < d);
		LevelArea a1 = areas[0];
		killCreeps(a1);
		// Two kills need at least two counted hits.
		await("kills counted", () -> w.levelStats.enemiesKilled == 2 && w.levelStats.shotsHit >= 2);

		// the completed area opens its doors and drops the key
		await("doors open", () -> a1.doors[0].state == Door.STATE_OPENING || a1.doors[0].state == Door.STATE_OPEN);
		// items can hold null slots, so those are filtered out before the type check.
		GameItem key = Arrays.stream(w.items).filter(i -> i != null && i.config.type == ItemConfiguration.TYPE_BOSS_KEY).findFirst().orElse(null);
		assertNotNull("key dropped", key);
		equipIfAsked();
		// Walking ends once the key has been picked up, not when its spot is reached.
		walkTo(key.xf, key.yf, () -> p.bossKeys == 1);
		letter();

		// area 2: its wave killed, the key opens the boss door "5"
		walkTo(26, 16, () -> near(26, 16));
		await("wave 1 of area 2", () -> w.areaWave == 1 && p.levelArea == 2);
		killCreeps(areas[1]);
		Door boss = Arrays.stream(areas[1].doors).filter(e -> e.id.equals("5")).findFirst().get();
		await("door 5 open", () -> boss.position == Door.POSITION_FULLY_OPEN);
		// Door 5 must have used the key: it is a boss door, it is now unlocked, and the player
		// holds no key.
		assertTrue(boss.isBossDoor && boss.isUnlocked);
		assertEquals(0, p.bossKeys);

		// the boss spawns in its room and is killed
		walkTo(26, 28, () -> near(26, 28));
		await("boss", () -> w.boss != null);
		equipIfAsked();
		assertEquals(3, p.levelArea);
		// The boss's y must lie strictly inside the y bounds of area 3, the area index 2.
		assertTrue("boss in its room", w.boss.yf > areas[2].areaMin.y && w.boss.yf < areas[2].areaMax.y);
		killBoss();
		letter();

		// the level-end screens
		await("level results", () -> w.gameState == GameConstants.STATE_LEVEL_RESULT);
	}

	/**
	 * The weapon-equip screen: fire steps down the rows, right changes the weapon of a row, and
	 * fire on the last row (once a weapon is equipped) takes it.
	 */
	private void equip() {
		WepEquipUI ui = w.wepEquipUI;
		Host.run(200);
		// Waits for selectedRow -1, the reset state of the equip screen, before sending any key.
		await("equip screen reset", () -> w.gameState == GameConstants.STATE_WEP_EQUIP && ui.selectedRow == -1);
		// With slot 0 empty, fire selects row 0 and right is held until weapon 0 is equipped.
		if (w.equippedWeapons[0] == GameConstants.WEAPON_NONE) {
			tap(keys.fireKey);
			await("row 0", () -> ui.selectedRow == 0);
			steer(keys.turnRightKey);
			await("weapon 0 equipped", () -> w.equippedWeapons[0] == 0);
			release();
		}
		// Fire steps down one row per tap up to row 3; from -1 that is four taps, and from 0
		// three. The tap after the loop, on the last row, takes the loadout.
		for (int row = ui.selectedRow; row < 3; row++) {
			tap(keys.fireKey);
			int next = row + 1;
			await("row " + next, () -> ui.selectedRow == next);
		}
		tap(keys.fireKey);
		playing();
	}

	/** A new weapon unlocked shows its message, then the equip screen. */
	private void equipIfAsked() {
		// Called where a weapon may have just been unlocked; in any other state it does nothing.
		if (w.gameState == GameConstants.STATE_WEAPON_UNLOCKED || w.gameState == GameConstants.STATE_WEP_EQUIP) {
			await("equip screen", () -> w.gameState == GameConstants.STATE_WEP_EQUIP);
			equip();
		}
	}

	/** In story mode a letter opens; once read, a key closes it. */
	private void letter() {
		if (story) {
			// Taps only once letterAnimation is 1; after that fire is tapped on every poll until
			// the letter state ends.
			await("letter", () -> w.gameState == GameConstants.STATE_READ_LETTER && w.letterAnimation == 1);
			await("letter closed", () -> {
				tap(keys.fireKey);
				return w.gameState != GameConstants.STATE_READ_LETTER;
			});
			// If the letter leads back to play, the tick after the state change is waited out; any
			// other next screen is left to the caller.
			if (w.gameState == GameConstants.STATE_RUNNING)
				playing();
		}
	}

	private void playing() {
		await("playing", () -> w.gameState == GameConstants.STATE_RUNNING);
		// the state change, which lets go of the controls, comes a tick later
		Host.run(100);
	}

	/** Shoots the creeps of the area's waves until the area is completed. */
	private void killCreeps(LevelArea area) {
		// Waits 20 s instead of the default 10, because every wave of the area has to be cleared.
		await("creeps killed", 20000, () -> {
			// Aims at the nearest living creep and fires once within 6 degrees of it. With none
			// alive, all keys are let go until the next wave spawns.
			EnemyCreep c = Host.nearest(w);
			if (c == null)
				release();
			else
				turnTo(c.xf, c.yf, keys.fireKey);
			return area.isCompleted;
		});
		release();
	}

	/**
	 * The boss blocks shots at its body, which a player aiming by keys can't time, so while the
	 * player faces it and fires, its hits come through its own damage call: a 9mm bullet's worth
	 * every 100 ms.
	 */
	private void killBoss() {
		// The damage of one round of weapon configuration 0, looked up through its projectile
		// configuration.
		int bullet = GameConfiguration.getProjectileConfigurations()[
				GameConfiguration.getWeaponConfigurations()[0].projectileConfigurationNumber].damageAmount;
		// A one-element array, so the lambda can move the time of the next hit forward.
		long[] next = {0};
		await("boss killed", () -> {
			if (w.boss == null || !w.boss.isAlive)
				return true;
			turnTo(w.boss.xf, w.boss.yf, keys.fireKey);
			if (System.currentTimeMillis() > next[0]) {
				next[0] = System.currentTimeMillis() + 100;
				// The damage is applied under the world's lock because the game thread ticks at
				// the same time; finally releases the lock even if damage throws.
				w.getLock();
				try {
					w.boss.damage(w, bullet, 0, 0);
				} finally {
					w.releaseLock();
				}
			}
			return false;
		});
		release();
	}

	/** Walks with the forward and turn keys until done, or another screen shows. */
	private void walkTo(float x, float y, BooleanSupplier done) {
		await("walked", () -> {
			// The walk also ends on any state other than running, such as a letter or the equip
			// screen, and the caller handles what follows.
			if (done.getAsBoolean() || w.gameState != GameConstants.STATE_RUNNING)
				return true;
			turnTo(x, y, keys.forwardKey);
			return false;
		});
		release();
	}

	/**
	 * Holds the turn key toward (x, y), with the key then (0 for none) while roughly facing it,
	 * and that key alone once facing it; true when facing it.
	 */
	private boolean turnTo(float x, float y, int then) {
		float d = Host.angleTo(w, x, y);
		// Positive angles lie to the right, so they take the right-turn key.
		int turn = d > 0 ? keys.turnRightKey : keys.turnLeftKey;
		// Example: at 30 degrees while walking, forward and right are both held, so the player
		// curves toward the target. At 30 degrees with fire, only right is held. Under 6 degrees
		// only then is held, or nothing when then is 0.
		if (Math.abs(d) < 6)
			steer(then);
		else if (Math.abs(d) < 45 && then == keys.forwardKey)
			steer(then, turn);
		else
			steer(turn);
		return Math.abs(d) < 6;
	}

	/** Holds these keys, letting go of the others held. */
	private void steer(int... down) {
		// Iterates over a copy because held is changed inside the loop.
		for (int k : held.toArray(new Integer[0]))
			if (Arrays.stream(down).noneMatch(d -> d == k)) {
				key(KeyEvent.ACTION_UP, k);
				held.remove(k);
			}
		// 0 stands for no key, and a false held.add means the key is already down, so no repeated
		// down event is sent.
		for (int k : down)
			if (k != 0 && held.add(k))
				key(KeyEvent.ACTION_DOWN, k);
	}

	private void release() {
		steer();
	}

	private void hold(int key, int ms) {
		steer(key);
		Host.run(ms);
		release();
		// The 50 ms after the release lets the game see the key up before the next action.
		Host.run(50);
	}

	private void tap(int key) {
		key(KeyEvent.ACTION_DOWN, key);
		key(KeyEvent.ACTION_UP, key);
	}

	private void key(int action, int key) {
		// Events go through the window callback, the same path a device's key events take into the
		// activity.
		game.get().getWindow().getCallback().dispatchKeyEvent(new KeyEvent(action, key));
	}

	private boolean near(float x, float y) {
		// Within 1 unit on the ground counts as arrived.
		return Math.hypot(x - w.thisPlayer.xf, y - w.thisPlayer.yf) < 1;
	}

	private void await(String what, BooleanSupplier done) {
		await(what, 10000, done);
	}

	private void await(String what, int ms, BooleanSupplier done) {
		// On timeout the message names the state, the player's area (0 before a player exists) and
		// the wave.
		Host.await(what, ms, () -> "state " + w.gameState + ", area "
				+ (w.thisPlayer == null ? 0 : w.thisPlayer.levelArea) + ", wave " + w.areaWave, done);
	}
}
