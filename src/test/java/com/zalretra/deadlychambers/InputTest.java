/*
 * Checks how input gets from the UI thread to the game. A feeder that offers more events than the
 * game's queue can hold must block rather than drop any, and one game tick must unblock it. The
 * keyboard processor must also treat the forward key differently once the player is in
 * first-person mode. Both tests drive the game classes directly, with no activity.
 */
package com.zalretra.deadlychambers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zalretra.deadlychambers.gameobjects.Player;

import java.util.concurrent.ArrayBlockingQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Key and touch events on their way from the UI thread to the game. */
@RunWith(RobolectricTestRunner.class)
public class InputTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void moreEventsThanTheQueueHoldsAllReachTheGame() throws InterruptedException {
		GameResources res = new GameResources();
		res.loadResources(app);
		GameThread game = new GameThread(app, res);
		// The final assertion expects 20 objects in this 21-slot pool after one drain while the
		// 21st event is queued, so it depends on where the game puts events it has processed.
		ArrayBlockingQueue<InputObject> pool = new ArrayBlockingQueue<>(21);
		Thread ui = new Thread(() -> {
			for (int i = 0; i < 21; i++) {
				game.feedInput(new InputObject(pool));
			}
		});
		ui.setDaemon(true);
		ui.start();
		// Spin until the feeder blocks in WAITING, which shows the queue filled before all 21
		// events went in; the isAlive check ends the loop if it finishes instead.
		while (ui.getState() != Thread.State.WAITING && ui.isAlive()) {
			Thread.sleep(1);
		}
		// processInput is private, so it is called by reflection on its own thread, standing in
		// for one game tick that empties the queue and lets the blocked feeder finish.
		Thread tick = new Thread(() -> ReflectionHelpers.callInstanceMethod(game, "processInput"));
		tick.setDaemon(true);
		tick.start();
		// Bounded joins plus daemon threads turn a deadlock into a failed assertion instead of a
		// hung run.
		tick.join(5000);
		ui.join(5000);
		assertFalse("the game thread drains the queue", tick.isAlive());
		assertFalse("the 21st event is queued", ui.isAlive());
		assertEquals(20, pool.size());
	}

	@Test
	public void inFirstPersonTheForwardKeyLooksAndDoesNotMove() {
		KeyBindings keys = new KeyBindings(app);
		KeyboardInputProcessor keyboard = new KeyboardInputProcessor(null);
		keyboard.setKeyBindings(keys);
		World world = new World();
		world.gameState = GameConstants.STATE_RUNNING;
		world.thisPlayer = new Player(1);
		InputObject forward = new InputObject(new ArrayBlockingQueue<>(1));
		forward.eventType = InputObject.EVENT_TYPE_KEY;
		forward.action = InputObject.ACTION_KEY_DOWN;
		forward.keyCode = keys.forwardKey;

		// With isFPSMode still false, the same key-down event counts as a move.
		keyboard.processInput(forward, new HumanInputSource(), world);
		assertTrue(keyboard.isHandlingMove());

		world.thisPlayer.isFPSMode = true;
		keyboard.processInput(forward, new HumanInputSource(), world);
		assertFalse(keyboard.isHandlingMove());
	}
}
