/*
 * Checks that SoundManager shuts down cleanly: many init calls followed by release on a worker
 * thread must finish, and unloading level sounds after release must not throw.
 */
package com.zalretra.deadlychambers;

import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.zalretra.deadlychambers.level.DungeonLevelScript;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The sound effects' pool and the thread that plays them. */
@RunWith(RobolectricTestRunner.class)
public class SoundManagerTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void releaseRightAfterInitEnds() throws InterruptedException {
		SoundManager sounds = new SoundManager(app);
		// init() releases the previous pool and its dispatcher, often before that one has run.
		Thread t = new Thread(() -> {
			for (int i = 0; i < 20; i++) {
				sounds.init(false);
			}
			sounds.release();
		});
		// The daemon flag and the 10 s join make a hang fail the assertion instead of stalling the
		// run.
		t.setDaemon(true);
		t.start();
		t.join(10000);
		assertFalse(t.isAlive());
	}

	@Test
	public void levelSoundsUnloadAfterRelease() {
		SoundManager sounds = new SoundManager(app);
		sounds.init(false);
		sounds.loadLevelSounds(new DungeonLevelScript(new GameResources(), (byte) 0));
		sounds.release();
		// Runs after release on purpose; the test passes only if this call throws nothing.
		sounds.unloadLevelSounds();
	}
}
