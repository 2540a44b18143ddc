package com.zalretra.deadlychambers;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.widget.TabWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
		play(play);
		host.back();

		Host.tap(menu, R.id.achievements_button);
		show("Achievements", host.follow());
		host.back();

		Host.tap(menu, R.id.settings_button);
		TabActivity settings = (TabActivity) host.follow();
		TabWidget tabs = settings.getTabWidget();
		for (int i = 0; i < tabs.getTabCount(); i++) {
			Host.tap(tabs.getChildTabViewAt(i));
			show("Settings", settings);
		}
		host.back();

		show("Main menu", menu);
		host.back();
		System.out.println(menu.isFinishing() ? "== Closed" : "== Still open");
	}

	/**
	 * Where the game gets played from the Play menu, once the game screen runs: the mode, level,
	 * difficulty and seconds to play come as -Dstart.play, -Dstart.level, -Dstart.difficulty and
	 * -Dstart.seconds. Not yet.
	 */
	private void play(Activity playMenu) {
	}

	private static void ok() {
		Dialog d = Host.dialog();
		if (d != null)
			Host.tap(d.findViewById(R.id.ok_button));
	}

	private static void show(String name, Activity a) {
		System.out.println("== " + name);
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
