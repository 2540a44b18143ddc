package com.zalretra.deadlychambers;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.util.Log;

/**
 * Plays one looping song at a time. Tracks 0-5 are the menu and the five levels (the level
 * scripts' music ids), 6 the story map and 7 the end screen; -1 means the current or last track,
 * which is remembered after release(). Calls come from activities and from the game thread, the
 * latter with a null context, so the last application context given is kept.
 */
public class MusicManager {

	private static final String TAG = "MusicManager";

	/**
	 * Song of each track number. The end screen has no song of its own and plays the story song.
	 */
	private static final int[] SONGS = { R.raw.menu_song_2, R.raw.dungeon_song, R.raw.corridors_song,
			R.raw.garden_song, R.raw.castle_song, R.raw.tower_song, R.raw.story_song, R.raw.story_song };

	private static MediaPlayer player;

	/**
	 * The track of player, or of the last player after release(). The menu track until one plays.
	 */
	private static int currentTrack = 0;

	private static boolean enabled = true;

	private static Context appContext;

	public static void start(Context context, int track) {
		start(context, track, false, false);
	}

	public static void start(Context context, int track, boolean force) {
		start(context, track, force, false);
	}

	/**
	 * Without overrideCurrent a loaded track keeps playing instead of track. If the track to play
	 * is the loaded one, startNow plays it from its start, otherwise it goes on from where it was
	 * paused. Does nothing while disabled.
	 */
	public static synchronized void start(Context context, int track, boolean overrideCurrent,
			boolean startNow) {
		if (context != null)
			appContext = context.getApplicationContext();

		if (!enabled)
			return;

		if (track == -1 || (player != null && !overrideCurrent))
			track = currentTrack;

		if (player != null && track == currentTrack) {
			if (startNow)
				player.seekTo(0);
			player.start();
			return;
		}

		release();
		currentTrack = track;
		player = MediaPlayer.create(appContext, SONGS[track]);
		if (player != null) {
			player.setLooping(true);
			updateVolumeFromPrefs(null);
			player.start();
		} else {
			Log.e(TAG, "player was not created for track " + track);
		}
	}

	/**
	 * Keeps the position, so that start and resume go on from it.
	 */
	public static synchronized void pause() {
		if (player != null)
			player.pause();
	}

	/**
	 * Stops the song and rewinds it, so that it plays from its start next time.
	 */
	public static synchronized void stop() {
		if (player != null) {
			player.pause();
			player.seekTo(0);
		}
	}

	/**
	 * Goes on with the current or last track.
	 */
	public static void resume(Context context) {
		start(context, -1, false, false);
	}

	/**
	 * Frees the player. The track is kept for start(context, -1) and resume.
	 */
	public static synchronized void release() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	public static void enable() {
		setEnabled(true);
	}

	public static void disable() {
		setEnabled(false);
	}

	public static synchronized void setEnabled(boolean enabled) {
		MusicManager.enabled = enabled;
	}

	/**
	 * Reads the music volume, one of R.array.volume_values, a fraction of full volume such as
	 * "0.5". Its first value is the default.
	 */
	public static synchronized void updateVolumeFromPrefs(Context context) {
		if (context != null)
			appContext = context.getApplicationContext();

		if (player == null)
			return;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
		String[] values = appContext.getResources().getStringArray(R.array.volume_values);
		float volume = Float.parseFloat(prefs.getString(
				appContext.getString(R.string.key_pref_music_volume),
				values[GameConstants.PREF_DEFAULT_MUSIC_VOLUME_ITEM]));
		player.setVolume(volume, volume);
	}
}
