/*
 * Drives GameActivity under Robolectric in quick play of level 1 with the pad preference on. The
 * test reaches into the activity's view by reflection to read the live World. The game thread
 * ticks in real time, so the test never steps a clock: it alternates short sleeps with main-looper
 * idling and polls each condition against a ten-second deadline. Pad input is written into the
 * socket's input feeder as 5-byte packets. Each press is held until its effect shows, then
 * released, and the test waits until the controller reads neutral and two ticks pass, so one press
 * is never seen twice. The pad manager is static, so every test disconnects it afterwards.
 */
package com.zalretra.ixrilia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.zalretra.deadlychambers.GameActivity;
import com.zalretra.deadlychambers.GameConstants;
import com.zalretra.deadlychambers.GameResources;
import com.zalretra.deadlychambers.HowToPlayDialog;
import com.zalretra.deadlychambers.KeyBindings;
import com.zalretra.deadlychambers.R;
import com.zalretra.deadlychambers.WepEquipUI;
import com.zalretra.deadlychambers.World;
import com.zalretra.deadlychambers.gameobjects.Player;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.util.function.BooleanSupplier;

/**
 * The pad through GameActivity, quick play of level 1 with "use pad" on: the paired pad (see
 * IxriliaManagerTest) equips, moves and fires, and its Controller menu disconnects; with no pad,
 * the game says so and plays by keys. The game thread ticks in real time, so every wait is bounded.
 */
@RunWith(RobolectricTestRunner.class)
public class GameActivityPadTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set by start(); the teardown and the failure message in await read them, so start() must run
	 * first in every test.
	 */
	private ActivityController<GameActivity> game;
	private World w;

	@After
	public void tearDown() {
		// Takes the activity through the end of its lifecycle in order, so the game thread stops
		// before the next test.
		game.pause().stop().destroy();
		// The manager's connection is static and would otherwise carry over into the next test.
		IxriliaManager.disconnect();
	}

	@Test
	public void padEquipsMovesAndFiresAndTheControllerMenuDisconnects() throws Exception {
		BluetoothSocket socket = IxriliaManagerTest.pairPad("Ixrilia Pad");
		start();
		// Both ends must report a link: the Bluetooth socket and the manager's controller.
		await("pad connected", () -> socket.isConnected() && IxriliaManager.getController().isConnected());
		// Bytes written here are what the game reads from the pad.
		OutputStream pad = shadowOf(socket).getInputStreamFeeder();

		// the equip screen: select steps down the rows, right changes a row's weapon, select on
		// the last row takes the weapons
		WepEquipUI ui = w.wepEquipUI;
		// Button bits 1 act as select, which moves the equip cursor to a row; the first press
		// lands on row 0.
		press(pad, 1, 0, 0, "row 0", () -> ui.selectedRow == 0);
		// D-pad bit 8 is right, which changes the selected row's weapon.
		press(pad, 0, 8, 0, "weapon 0 equipped", () -> w.equippedWeapons[0] == 0);
		for (int row = 1; row <= 3; row++) {
			// The lambda needs an effectively final copy of the loop counter.
			int next = row;
			press(pad, 1, 0, 0, "row " + row, () -> ui.selectedRow == next);
		}
		// A fifth select on the last row takes the weapons and starts play.
		press(pad, 1, 0, 0, "playing", () -> w.gameState == GameConstants.STATE_RUNNING);

		// the stick moves the player, button 0 fires
		Player p = w.thisPlayer;
		float x = p.xf, y = p.yf;
		// A full stick deflection of -127 on y; any change of the player's x or y counts as
		// moving.
		press(pad, 0, 0, -127, "moved", () -> p.xf != x || p.yf != y);
		// Shots are counted from here, so only shots caused by this press make the condition true.
		int shots = w.levelStats.shotsFired;
		press(pad, 1, 0, 0, "fired", () -> w.levelStats.shotsFired > shots);

		RoboMenu menu = new RoboMenu(game.get());
		game.get().onPrepareOptionsMenu(menu);
		// The Controller entry is expected to be the last item of the prepared menu.
		MenuItem controllerItem = menu.getItem(menu.size() - 1);
		assertEquals("Controller", controllerItem.getTitle().toString());
		game.get().onOptionsItemSelected(controllerItem);
		// The dialog's second entry disconnects, which the next line checks on the socket at once.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertFalse(socket.isConnected());
		pad.close();
	}

	@Test
	public void noPadSaysSoAndTheGamePlaysByKeys() throws Exception {
		// A bonded device named Headset is not taken as a pad, so connecting fails.
		IxriliaManagerTest.pairPad("Headset");
		start();
		await("message", () -> ShadowToast.getLatestToast() != null);
		assertEquals(app.getString(R.string.ixrilia_unable_to_connect), ShadowToast.getTextOfLatestToast());

		KeyBindings keys = new KeyBindings(app);
		int fire = keys.fireKey;
		// With no pad, the fire key acts as select on the equip screen.
		tap(fire);
		await("row 0", () -> w.wepEquipUI.selectedRow == 0);
		// Turn-right is held down until the weapon changes, then released, mirroring the pad's
		// d-pad press.
		key(KeyEvent.ACTION_DOWN, keys.turnRightKey);
		await("weapon 0 equipped", () -> w.equippedWeapons[0] == 0);
		key(KeyEvent.ACTION_UP, keys.turnRightKey);
		await("playing", () -> {
			// Fire is tapped on every poll, stepping down the rows until the last one starts play.
			tap(fire);
			return w.gameState == GameConstants.STATE_RUNNING;
		});
		int shots = w.levelStats.shotsFired;
		// Fire is held until a shot registers, since a bare tap may fall between ticks.
		key(KeyEvent.ACTION_DOWN, fire);
		await("fired", () -> w.levelStats.shotsFired > shots);
		key(KeyEvent.ACTION_UP, fire);
	}

	/** Quick play of level 1 with "use pad" on, past the how-to-play screen to the equip screen. */
	private void start() throws InterruptedException {
		// commit() writes the preference at once, before the activity reads it at startup.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean(app.getString(R.string.key_pref_use_ixrilia), true).commit();
		// setup() takes the activity through create, start and resume.
		game = Robolectric.buildActivity(GameActivity.class,
				new Intent(app, GameActivity.class).putExtra(GameActivity.INTENT_EXTRA_KEY_MODE, GameActivity.MODE_QUICK_PLAY)
						.putExtra(GameActivity.INTENT_EXTRA_KEY_LEVEL, 1)).setup();
		idle();
		// The game view and its resources are private fields, read by name.
		Object view = ReflectionHelpers.getField(game.get(), "gameView");
		w = ReflectionHelpers.<GameResources>getField(view, "gameResources").world;
		// The how-to-play dialog is shown first and has to be dismissed before the equip screen
		// appears.
		assertTrue(ShadowDialog.getLatestDialog() instanceof HowToPlayDialog);
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
		await("equip screen", () -> w.gameState == GameConstants.STATE_WEP_EQUIP);
		// its first tick resets it
		ticks();
	}

	/** Lets the game thread tick twice. */
	private void ticks() throws InterruptedException {
		// Waits for two tick changes: the first may be a tick already under way, so only the
		// second proves a whole tick ran afterwards.
		for (int i = 0; i < 2; i++) {
			long tick = w.curTickMs;
			await("tick", () -> w.curTickMs != tick);
		}
	}

	/** The pad's packet held until done, then let go until the game has polled it. */
	private void press(OutputStream pad, int buttons, int dpad, int stickY, String what, BooleanSupplier done)
			throws Exception {
		// Packet: length 4, buttons, d-pad bits, stick x 0, stick y.
		pad.write(new byte[] {4, (byte) buttons, (byte) dpad, 0, (byte) stickY});
		pad.flush();
		await(what, done);
		// An all-zero packet releases every button, the d-pad and the stick.
		pad.write(new byte[] {4, 0, 0, 0, 0});
		pad.flush();
		PollingController c = IxriliaManager.getController();
		// Only button 0, right and stick y are checked, the inputs these tests press.
		await("let go", () -> !c.getButtonPressed(0) && !c.getRightPressed() && c.getY() == 0);
		// The game must poll the released state before the next press, or two presses could merge.
		ticks();
	}

	private void tap(int key) {
		key(KeyEvent.ACTION_DOWN, key);
		key(KeyEvent.ACTION_UP, key);
	}

	private void key(int action, int key) {
		// Goes through the window callback, the same route a real key event takes.
		game.get().getWindow().getCallback().dispatchKeyEvent(new KeyEvent(action, key));
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Sleeps and idles the main looper in 10 ms steps until ms have passed, always running at
	 * least one step.
	 */
	private static void run(int ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		do {
			Thread.sleep(10);
			idle();
		} while (System.currentTimeMillis() < end);
	}

	private void await(String what, BooleanSupplier done) throws InterruptedException {
		// Ten-second deadline; the failure names the step and shows the game state and selected
		// row.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail(what + ": state " + w.gameState + ", row " + w.wepEquipUI.selectedRow);
			// Lets the game thread and the main looper make progress between checks.
			run(20);
		}
	}
}
