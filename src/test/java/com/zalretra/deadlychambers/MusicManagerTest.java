/*
 * Exercises the static MusicManager against Robolectric's shadow media players. Every player
 * created is recorded, so each test can check the track, looping, volume, position and state it
 * got. Tracks are chosen by an integer index; the assertions tie 2, 3 and 4 to the corridors,
 * garden and castle songs. Because the manager keeps its state between calls, setUp resets it
 * before each test.
 */
package com.zalretra.deadlychambers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MusicManagerTest {

	private final List<MediaPlayer> created = new ArrayList<MediaPlayer>();

	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// Every source reports a 60 s duration and no preparation delay, so players are prepared
		// at once and their positions advance as the looper idles.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// Players are appended in creation order, so created.get(0) is the first and last() the
		// newest.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> created.add(player));
		// The manager is static: leave no player or disabled flag from another test.
		MusicManager.release();
		MusicManager.enable();
	}

	/**
	 * Needs at least one created player, or the index is -1 and get throws.
	 */
	private ShadowMediaPlayer last() {
		return Shadow.extract(created.get(created.size() - 1));
	}

	@Test
	public void startPlaysTheTrackLoopingAtThePreferenceVolume() {
		// The volume preference is a string; "0.5" comes out as a left volume of 0.5f.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(context.getString(R.string.key_pref_music_volume), "0.5").commit();

		MusicManager.start(context, 3);

		assertEquals(R.raw.garden_song, last().getSourceResId());
		assertTrue(created.get(0).isPlaying());
		assertTrue(created.get(0).isLooping());
		assertEquals(0.5f, last().getLeftVolume(), 0f);
	}

	@Test
	public void overrideSwitchesTracksAndStartNowRestarts() {
		MusicManager.start(context, 0, true);
		// Idling the main looper 5 s advances playback, which is why the position reads 5000
		// below.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		MediaPlayer menu = created.get(0);

		// Without override the paused menu track goes on from where it was.
		MusicManager.pause();
		// Without override, starting while paused resumes the existing player: there is still one
		// player, and it is still at 5000 ms.
		MusicManager.start(context, 2);
		assertEquals(1, created.size());
		assertTrue(menu.isPlaying());
		assertEquals(5000, menu.getCurrentPosition());

		// The fourth argument restarts the current track, and after the looper runs its position
		// is back at 0.
		MusicManager.start(context, 0, true, true);
		ShadowLooper.idleMainLooper();
		assertEquals(0, menu.getCurrentPosition());

		// An override to a different index ends the old player (state END) and creates a new one
		// for the corridors song.
		MusicManager.start(context, 2, true);
		assertEquals(R.raw.corridors_song, last().getSourceResId());
		assertEquals(ShadowMediaPlayer.State.END, ((ShadowMediaPlayer) Shadow.extract(menu)).getState());
	}

	@Test
	public void disabledStartsNothingAndTheLastTrackOutlivesRelease() {
		MusicManager.start(context, 4, true);
		MusicManager.disable();
		MusicManager.release();

		// While disabled, start creates no player, so the count stays at 1.
		MusicManager.start(context, 1, true);
		assertEquals(1, created.size());

		MusicManager.enable();
		// With a null context and -1, start replays the last track chosen before release (index 4,
		// castle) in a new, second player.
		MusicManager.start(null, -1);
		assertEquals(R.raw.castle_song, last().getSourceResId());
		assertTrue(created.get(1).isPlaying());
	}
}
