package com.zalretra.deadlychambers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.media.MediaPlayer;
import android.widget.TabWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
		for (int i = 0; i < 60 && menu.findViewById(R.id.play_button) == null; i++)
			Host.wait(100);
		show("Main menu", menu);
		ok();

		Host.tap(menu, R.id.play_button);
		Activity play = host.follow();
		show("Play menu", play);
		ok();
		// Here the game gets played, once its screen runs: mode, level, difficulty and seconds
		// are to come as -Dstart.play, -Dstart.level, -Dstart.difficulty, -Dstart.seconds.
		host.back();

		Host.tap(menu, R.id.achievements_button);
		show("Achievements", host.follow());
		host.back();

		Host.tap(menu, R.id.settings_button);
		TabActivity settings = (TabActivity) host.follow();
		TabWidget tabs = settings.getTabWidget();
		for (int i = 0; i < tabs.getTabCount(); i++) {
			Host.tap(tabs.getChildTabViewAt(i));
			show("Settings, " + settings.getTabHost().getCurrentTabTag(), settings);
		}
		host.back();

		show("Main menu", menu);
		host.back();
		System.out.println(menu.isFinishing() ? "== Closed" : "== Still open");
	}

	private static void ok() {
		Dialog d = Host.dialog();
		if (d != null)
			Host.tap(d.findViewById(R.id.ok_button));
	}

	private void show(String name, Activity a) {
		System.out.println("== " + name);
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
