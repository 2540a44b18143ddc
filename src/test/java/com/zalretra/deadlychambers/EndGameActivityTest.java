/*
 * Starts EndGameActivity through Host with difficulty extra 2, then checks that the title is
 * shown, that the completed-difficulty text is the hard-difficulty string, and that the
 * back-to-menu button finishes the activity.
 */
package com.zalretra.deadlychambers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The end screen, as the game starts it when the story is completed. */
@RunWith(RobolectricTestRunner.class)
public class EndGameActivityTest {

	private final Host host = new Host();

	@Test
	public void showsTheDifficultyAndBackToMenuClosesIt() {
		Activity a = host.start(new Intent(RuntimeEnvironment.getApplication(), EndGameActivity.class)
				.putExtra(EndGameActivity.INTENT_EXTRA_KEY_DIFFICULTY, 2));
		assertTrue(a.findViewById(R.id.title).isShown());
		assertEquals(a.getString(R.string.difficulty_hard),
				((TextView) a.findViewById(R.id.difficulty_completed)).getText().toString());
		Host.tap(a, R.id.back_to_menu_button);
		assertTrue(a.isFinishing());
	}
}
