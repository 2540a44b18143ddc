/*
 * Opens the achievements screen the way a user does: the launcher's main menu is reached through
 * Host, with the splash screen off and the defaults marked as set. Earned achievements are seeded
 * in the SPAchievements preferences. colours walks every generated achievement_*_label id with its
 * *_about partner and checks that only the earned entry uses the enabled colour. The clearing test
 * declines the menu's dialog first and then accepts it, checking both the stored data and the
 * colours.
 */
package com.zalretra.deadlychambers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The achievements screen, opened from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class AchievementsActivityTest {

	private final Host host = new Host();
	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPreferences earned = app.getSharedPreferences("SPAchievements", Context.MODE_PRIVATE);

	private Activity open() {
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean(app.getString(R.string.key_pref_show_splash_screen), false)
				.putBoolean(app.getString(R.string.key_pref_defaults_set), true).commit();
		Host.tap(host.launch(), R.id.achievements_button);
		return host.follow();
	}

	/** The colour of each of the 24 entries (label and text alike), by label name. */
	private static int colours(Activity a, String earnedLabel) throws Exception {
		int n = 0;
		for (Field f : R.id.class.getFields()) {
			String name = f.getName();
			if (name.startsWith("achievement_") && name.endsWith("_label")) {
				int colour = a.getColor(name.equals(earnedLabel) ? R.color.achievement_enabled : R.color.achievement_disabled);
				// Each label is paired with the id whose name swaps _label for _about; a label
				// with no such partner field throws NoSuchFieldException and fails the test.
				int about = R.id.class.getField(name.replace("_label", "_about")).getInt(null);
				assertEquals(name, colour, ((TextView) a.findViewById(f.getInt(null))).getCurrentTextColor());
				assertEquals(name, colour, ((TextView) a.findViewById(about)).getCurrentTextColor());
				n++;
			}
		}
		return n;
	}

	@Test
	public void entriesAreColouredByWhatIsEarned() throws Exception {
		earned.edit().putBoolean("Medic", true).commit();
		// 24 is the number of label fields found, so adding or removing an achievement entry
		// changes this count.
		assertEquals(24, colours(open(), "achievement_medic_label"));
	}

	@Test
	public void clearFromTheMenuAsksThenClears() throws Exception {
		earned.edit().putBoolean("Medic", true).commit();
		Activity a = open();
		Host.menu(a, R.string.clear_achievements);
		Host.tap(Host.dialog().findViewById(R.id.no_button));
		// After no, the Medic entry must still show the enabled colour.
		colours(a, "achievement_medic_label");
		Host.menu(a, R.string.clear_achievements);
		assertTrue(Host.dialog() instanceof AchievementsClearDialog);
		Host.tap(Host.dialog().findViewById(R.id.yes_button));
		assertTrue(earned.getAll().isEmpty());
		// A null earned label equals no name, so every entry must now show the disabled colour.
		colours(a, null);
	}
}
