/*
 * Acts as the device and the user for Robolectric tests. Each instance resets the static state
 * that outlives a test, registers play lengths for the raw song and splash resources with
 * ShadowMediaPlayer, and records every MediaPlayer the app creates. A stack of activity
 * controllers lets start, follow and back pause, stop, restart and destroy screens in the order a
 * device would. Static helpers tap views, send keys, pick menu items, find the dialog showing now,
 * idle the main looper, and poll a game running in real time until a condition holds or time runs
 * out.
 */
package com.zalretra.deadlychambers;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalretra.deadlychambers.gameobjects.EnemyCreep;
import com.zalretra.deadlychambers.gameobjects.Player;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part, for the tests and the start example: a new process, the activities started
 * and stopped as a device does when one screen opens another or closes, a person's taps and keys,
 * the main looper idled, and MediaPlayer told about the songs.
 */
final class Host {

	/** The MediaPlayers the app created, oldest first. */
	final List<MediaPlayer> players = new ArrayList<>();
	/**
	 * Controllers of the open screens, with the top one at the head; start pushes and back pops.
	 */
	private final ArrayDeque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();

	/**
	 * How long the looping songs are taken to be: longer than any game of a test, because
	 * Robolectric's MediaPlayer doubles its pending events each time a looping song restarts.
	 */
	private static final int SONG_MILLIS = 3600000;

	/** A new process: the static state as at class load, and the songs MediaPlayer can open. */
	Host() {
		// These static flags would otherwise carry over from an earlier test in the same JVM.
		ReflectionHelpers.setStaticField(MainMenuActivity.class, "splashShown", false);
		ReflectionHelpers.setStaticField(MainMenuActivity.class, "silentShown", false);
		// MusicManager is released and enabled again, so every Host begins from the same music
		// state.
		MusicManager.release();
		MusicManager.enable();
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		for (Field f : R.raw.class.getFields()) {
			// Song resources get the long fixed length, and splash sounds get their real length
			// from the WAV header.
			if (f.getName().contains("_song") || f.getName().endsWith("_splash")) {
				int id = ReflectionHelpers.getStaticField(f);
				// The info is registered under the android.resource URI of the raw id, so a player
				// opened on that resource finds it.
				ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + pkg + "/" + id),
						new ShadowMediaPlayer.MediaInfo(f.getName().contains("_song") ? SONG_MILLIS : wavMillis(id), 0));
			}
		}
		// Every player the app creates from now on is appended, so the newest is last.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	/** The last player of song (an R.raw id) that is playing, or null. */
	MediaPlayer playing(int song) {
		return player(song, true);
	}

	/** The last player the app made of song, or null; with playing, the last one that plays. */
	MediaPlayer player(int song, boolean playing) {
		// Searches newest first, so a later player of the same song wins over an earlier one.
		for (int i = players.size() - 1; i >= 0; i--) {
			ShadowMediaPlayer p = shadowOf(players.get(i));
			if (p.getSourceResId() == song && (!playing || p.getState() == ShadowMediaPlayer.State.STARTED))
				return players.get(i);
		}
		return null;
	}

	/** The length of a PCM WAV sound: data bytes over bytes per second. */
	private static int wavMillis(int id) {
		byte[] h = new byte[44];
		try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(id)) {
			new DataInputStream(in).readFully(h);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		ByteBuffer b = ByteBuffer.wrap(h).order(ByteOrder.LITTLE_ENDIAN);
		// In the standard 44-byte PCM WAV header, the int at 40 is the data size and the int at 28
		// is the byte rate. Multiplying by 1000 as a long before dividing keeps the product from
		// overflowing. Example: 88200 data bytes at 44100 bytes/s gives 2000 ms.
		return (int) (b.getInt(40) * 1000L / b.getInt(28));
	}

	/** Starts the launcher activity of the manifest, as the home screen does. */
	Activity launch() {
		Intent i = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertNotNull("a launcher activity", i);
		return start(i);
	}

	Activity start(Intent intent) {
		// Same order as a device: the screen below pauses, setup creates and resumes the new one,
		// then the screen below stops.
		Activity below = top();
		if (below != null)
			screens.peek().pause();
		ActivityController<? extends Activity> c = Robolectric.buildActivity(activityClass(intent), intent).setup();
		if (below != null)
			screens.peek().stop();
		screens.push(c);
		// Idling runs whatever the new screen posted while starting.
		idle();
		return c.get();
	}

	/** Opens the screen the top one asked for, as the device does. */
	Activity follow() {
		// Only the intent the top screen started is followed; the call fails if it started none.
		Intent next = shadowOf(top()).getNextStartedActivity();
		assertNotNull("a screen was started", next);
		return start(next);
	}

	Activity top() {
		return screens.isEmpty() ? null : screens.peek().get();
	}

	/** The back key; a screen that finishes gives way to the one below. */
	void back() {
		Dialog d = dialog();
		// A showing dialog takes the back key, and no screen changes.
		if (d != null) {
			key(d.getWindow(), KeyEvent.KEYCODE_BACK);
			return;
		}
		Activity a = top();
		key(a.getWindow(), KeyEvent.KEYCODE_BACK);
		// An embedded activity (a tab) that finishes finishes its parent in Activity.finish, not
		// in Robolectric's.
		Activity child = a instanceof ActivityGroup ? ((ActivityGroup) a).getLocalActivityManager().getCurrentActivity() : null;
		if (child != null && child.isFinishing())
			a.finish();
		if (a.isFinishing()) {
			ActivityController<? extends Activity> c = screens.pop();
			c.pause();
			// The screen below resumes before the finished one stops, as on a device.
			if (!screens.isEmpty())
				screens.peek().restart().resume();
			c.stop().destroy();
			idle();
		}
	}

	static void key(Window w, int keyCode) {
		// Down, then up, then the looper is idled so that handlers posted by the key run.
		w.getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		w.getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		idle();
	}

	/** A person's tap: only on what is shown and enabled. */
	static void tap(View v) {
		assertNotNull(v);
		// Hidden or disabled views are refused, so a test cannot press what a person could not.
		assertTrue("shown and enabled: " + v, v.isShown() && v.isEnabled());
		v.performClick();
		idle();
	}

	static void tap(Activity a, int id) {
		tap(a.findViewById(id));
	}

	/** Opens the options menu and picks the item titled title. */
	static void menu(Activity a, int title) {
		// A fresh menu is built on each call, so its items match the activity's options at this
		// moment.
		Menu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			// Items are matched on the displayed title; if none matches, the call fails with that
			// title.
			if (a.getString(title).contentEquals(item.getTitle())) {
				a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
				idle();
				return;
			}
		}
		throw new AssertionError("no menu item " + a.getString(title));
	}

	/** The dialog showing now, or null. */
	static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// A latest dialog that has been dismissed counts as none.
		return d != null && d.isShowing() ? d : null;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the game run (it ticks in real time), the main looper idled. */
	static void run(int ms) {
		long end = System.currentTimeMillis() + ms;
		// Sleeps in 10 ms steps and idles each time, so main-looper work posted by the game's
		// threads runs as the game goes on. At least one step always runs, even when ms is 0.
		do {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			idle();
		} while (System.currentTimeMillis() < end);
	}

	/**
	 * Starts the game that the Play menu asked for, as the system does: the menu pauses, the game
	 * shows, the menu stops.
	 */
	static ActivityController<GameActivity> startGame(ActivityController<?> play) {
		Intent next = shadowOf(play.get()).getNextStartedActivity();
		assertNotNull(next);
		// Same order as start, but the game's controller is returned for the test to drive and is
		// not pushed on the stack.
		play.pause();
		ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class, next).setup();
		play.stop();
		idle();
		return game;
	}

	/** The game's resources (its world and level data), held by its GameView. */
	static GameResources resources(Activity game) {
		// Reads the private field gameView, then its gameResources; renaming either one breaks
		// this lookup.
		return ReflectionHelpers.getField(ReflectionHelpers.getField(game, "gameView"), "gameResources");
	}

	/** Lets the game run until done, at most ms; a failure names what and the game's state. */
	static void await(String what, int ms, Supplier<String> state, BooleanSupplier done) {
		long end = System.currentTimeMillis() + ms;
		// done is checked before each 20 ms step, so a condition that already holds returns at
		// once.
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail(what + ": " + state.get());
			run(20);
		}
	}

	/** Signed turn (degrees, right positive) from the player's heading to (x, y). */
	static float angleTo(World w, float x, float y) {
		Player p = w.thisPlayer;
		// atan2 of (dx, dy) measures the angle from the +y axis toward +x, the same frame as
		// curDirection.
		double d = Math.toDegrees(Math.atan2(x - p.xf, y - p.yf)) - p.curDirection;
		// Wraps into [-180, 180): for example 190 becomes -170, and -350 becomes 10.
		return (float) (((d % 360) + 540) % 360 - 180);
	}

	/** A creep's distance from the player, on the ground. */
	static float dist(World w, EnemyCreep c) {
		return (float) Math.hypot(c.xf - w.thisPlayer.xf, c.yf - w.thisPlayer.yf);
	}

	/** The living creep nearest the player, or null. */
	static EnemyCreep nearest(World w) {
		EnemyCreep best = null;
		for (int i = 0; i < GameUtil.getUsedLength(w.creeps); i++) {
			EnemyCreep c = w.creeps[i];
			// Skips null and dead slots up to the used length; on a tie the earlier creep is kept.
			if (c != null && c.isAlive && (best == null || dist(w, c) < dist(w, best)))
				best = c;
		}
		return best;
	}

	/** Lets time pass, on the clock and really (for the app's own threads). */
	static void wait(int ms) {
		// Advances the looper's clock by ms, then sleeps as long for the real threads; an
		// interrupt is restored rather than thrown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		idle();
	}

	/** What a screen shows, in order: texts, [buttons], [x] checks, <images>; lists by item. */
	static List<String> shows(View v) {
		List<String> out = new ArrayList<>();
		shows(v, out);
		return out;
	}

	private static void shows(View v, List<String> out) {
		// A view that is not visible is skipped along with everything inside it.
		if (v.getVisibility() != View.VISIBLE)
			return;
		// CompoundButton is tested first because it is also a TextView.
		if (v instanceof CompoundButton) {
			out.add(((((CompoundButton) v).isChecked() ? "[x] " : "[ ] ") + ((TextView) v).getText()).trim());
		} else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			String t = ((TextView) v).getText().toString();
			// Clickable text is shown in brackets, as a button.
			out.add(v.isClickable() ? "[" + t + "]" : t);
		} else if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) {
			int id = shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
			// A drawable not created from a resource shows as <image>.
			out.add("<" + (id > 0 ? v.getResources().getResourceEntryName(id) : "image") + ">");
		}
		if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
			AdapterView<?> list = (AdapterView<?>) v;
			// Each adapter item's view is rendered on its own and joined into one string, so one
			// row makes one entry; the children of an AdapterView are not walked.
			for (int i = 0; i < list.getAdapter().getCount(); i++)
				out.add(String.join(" ", shows(list.getAdapter().getView(i, null, list))));
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				shows(((ViewGroup) v).getChildAt(i), out);
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent i) {
		try {
			// The intent must name an explicit component, whose class is loaded by name.
			return (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
