/*
 * Plays level 1 on Easy by touch alone, sending MotionEvents built here to the game window. start
 * opens the game from the Play menu. The test taps through the story map, equips two weapons and
 * closes the letter, then checks the joystick, fire, weapon and view controls against World and
 * Player. Last it kills the player and retries through the death and equip screens. Every
 * coordinate comes from HUDComponentConfiguration and WepEquipUI as read at run time.
 */
package com.zalretra.deadlychambers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import com.zalretra.deadlychambers.gameobjects.Player;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * A story game of level 1 played by touch alone: real MotionEvents sent to the game's window, at
 * the places the HUD and the equip screen publish for their controls.
 */
@RunWith(RobolectricTestRunner.class)
public class TouchControlsTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private ActivityController<GameActivity> game;
	private World w;
	private long downTime;

	@Test
	public void storyLevel1ByTouch() {
		new Host();
		// the HUD is laid out for a landscape screen: held sideways, as the game is played
		RuntimeEnvironment.setQualifiers("+land");
		// a returning player: two weapons unlocked, so the equip screen fills two slots
		new SaveStateManager(app).setWeaponUnlocks(2);
		start();

		// the story map waits for a touch anywhere
		await("story map", () -> w.gameState == GameConstants.STATE_STORY_START);
		await("equip screen", () -> {
			// Taps the middle of the viewport on each poll until the equip screen shows.
			tap(w.hudComponentConfig.viewportWidth / 2, w.hudComponentConfig.viewportHeight / 2);
			return w.gameState == GameConstants.STATE_WEP_EQUIP;
		});
		equip(true);

		// the letter closes on a touch of its strip at the right edge
		await("letter", () -> w.gameState == GameConstants.STATE_READ_LETTER && w.letterAnimation == 1);
		HUDComponentConfiguration h = w.hudComponentConfig;
		// Five pixels in from the right edge, at half height.
		tap(h.viewportWidth - 5, h.viewportHeight / 2);
		await("playing", () -> w.gameState == GameConstants.STATE_RUNNING);
		Host.run(100);
		assertTrue(w.multitouch);

		// the joystick pushed up and right walks forward and turns right
		Player p = w.thisPlayer;
		// Direction and position before the joystick, for the comparisons below.
		float dir = p.curDirection, x = p.xf, y = p.yf;
		int jx = h.virtualJoyScreenBaseX, jy = h.virtualJoyScreenBaseY, half = h.virtualJoyHalfBaseSize;
		touch(MotionEvent.ACTION_DOWN, jx, jy);
		// Screen y grows downward, so minus half the base size pushes the stick up while plus half
		// pushes it right.
		touch(MotionEvent.ACTION_MOVE, jx + half, jy - half);
		Host.run(300);
		// After 300 ms the direction must have grown by more than 10 degrees and the player moved
		// more than 0.3 units.
		assertTrue("turned right", p.curDirection > dir + 10);
		assertTrue("moved", Math.hypot(p.xf - x, p.yf - y) > 0.3);

		// a second finger on the fire button (top of the right column) fires while the first holds
		int right = h.viewButtonScreenCenterX + (h.fireButtonScreenCenterX - h.viewButtonScreenCenterX) / 2;
		int shots = w.levelStats.shotsFired;
		// The first finger stays where it moved to while a second goes down at the top right
		// corner; touch marks pointer 1 as the one going down.
		touch(MotionEvent.ACTION_POINTER_DOWN, jx + half, jy - half, h.viewportWidth - 5, 5);
		Host.run(200);
		assertTrue("fired", w.levelStats.shotsFired > shots);
		touch(MotionEvent.ACTION_POINTER_UP, jx + half, jy - half, h.viewportWidth - 5, 5);
		touch(MotionEvent.ACTION_UP, jx + half, jy - half);
		// After both fingers lift and the game settles, 300 more ms must pass with no shot and no
		// turn.
		Host.run(100);
		shots = w.levelStats.shotsFired;
		dir = p.curDirection;
		Host.run(300);
		assertTrue("fire and turn let go", shots == w.levelStats.shotsFired && dir == p.curDirection);

		// the weapon button (middle of the right column) takes the next equipped weapon
		int weapon = p.weaponIdx;
		// The same point as the letter tap, now the weapon button.
		tap(h.viewportWidth - 5, h.viewportHeight / 2);
		await("next weapon", () -> p.weaponIdx != weapon);

		// the view button (bottom of the column left of it) changes the camera
		int view = w.perspective;
		tap(right - 5, h.viewportHeight - 5);
		await("other view", () -> w.perspective != view);

		// killed, the death screen waits for a touch, then the equip screen before the retry
		long end = System.currentTimeMillis() + 5000;
		// Damages 1000 at a time under the world's lock every 50 ms until the player dies, for at
		// most 5 s.
		while (p.isAlive) {
			assertTrue("player killed", System.currentTimeMillis() < end);
			w.getLock();
			try {
				p.damage(w, 1000, 0, 0, -1);
			} finally {
				w.releaseLock();
			}
			Host.run(50);
		}
		await("death screen", () -> w.gameState == GameConstants.STATE_CONTINUE_PROMPT);
		await("equip screen after death", () -> {
			tap(h.viewportWidth / 2, h.viewportHeight / 2);
			return w.gameState == GameConstants.STATE_WEP_EQUIP;
		});
		// Without fill, the weapons chosen earlier stay equipped and only Finished is tapped.
		equip(false);
		await("playing again", () -> w.gameState == GameConstants.STATE_RUNNING || w.gameState == GameConstants.STATE_READ_LETTER);
		assertTrue(w.thisPlayer.isAlive);
		game.pause().stop().destroy();
	}

	/** Opens a new story game on Easy from the Play menu and closes the how-to-play dialog. */
	private void start() {
		// Written before PlayActivity is built, as in StoryTest.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean(app.getString(R.string.key_pref_show_multitouch_info), false).commit();
		ActivityController<PlayActivity> play = Robolectric.buildActivity(PlayActivity.class).setup();
		Host.tap(play.get(), R.id.new_game_button);
		Host.tap(Host.dialog().findViewById(R.id.easy_button));
		game = Host.startGame(play);
		w = Host.resources(game.get()).world;
		Host.tap(Host.dialog().findViewById(R.id.ok_button));
	}

	/** The equip screen by touch: with fill, next on rows 0 and 1; then finished. */
	private void equip(boolean fill) {
		WepEquipUI ui = w.wepEquipUI;
		Host.run(200);
		if (fill) {
			for (int row = 0; row < 2; row++) {
				int r = row;
				// The x is the middle of the next button; the y is the middle of the row: with top
				// 100, height 40 and spacing 10, row 1 is at 100 + 50 + 20 = 170.
				tap(ui.nextButtonRight - ui.nextButtonWidth / 2,
						ui.prevNextButtonTop + row * (ui.prevNextButtonHeight + ui.prevNextButtonVerticalSpacing)
								+ ui.prevNextButtonHeight / 2);
				// Row r is done once slot r holds weapon r.
				await("row " + row + " equipped", () -> w.equippedWeapons[r] == r);
			}
		}
		assertFalse(w.equippedWeapons[0] == GameConstants.WEAPON_NONE);
		// The middle of the Finished button, from its left edge and bottom.
		tap(ui.finishedButtonLeft + ui.finishedButtonWidth / 2, ui.finishedButtonBottom - ui.finishedButtonHeight / 2);
		await("equip screen left", () -> w.gameState != GameConstants.STATE_WEP_EQUIP);
	}

	private void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/**
	 * A MotionEvent of one pointer per (x, y) pair, ids 0, 1, ...; a pointer down or up concerns
	 * the last one. Sent to the game's window as the device does.
	 */
	private void touch(int action, int... xy) {
		// Coordinates come in (x, y) pairs, one pair per pointer.
		int n = xy.length / 2;
		long now = SystemClock.uptimeMillis();
		// Only a full down starts a gesture; later events keep its downTime.
		if (action == MotionEvent.ACTION_DOWN)
			downTime = now;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		// Pointer downs and ups name the last pointer by index: with two pairs, index 1 is shifted
		// into the action.
		if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP)
			action |= (n - 1) << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		MotionEvent e = MotionEvent.obtain(downTime, now, action, n, props, coords, 0, 0, 1, 1, 0, 0,
				android.view.InputDevice.SOURCE_TOUCHSCREEN, 0);
		// The window must report the event as handled, or the control it aimed at was missed.
		assertTrue("touch handled", game.get().getWindow().getCallback().dispatchTouchEvent(e));
		// The event is returned to the pool once dispatched.
		e.recycle();
	}

	private void await(String what, BooleanSupplier done) {
		// Waits here have a 10 s limit and report the game state.
		Host.await(what, 10000, () -> "state " + w.gameState, done);
	}
}
