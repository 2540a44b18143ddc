/*
 * Forwards playback calls to static MusicManager methods and keeps the Context that start and
 * resume need. release drops that Context.
 */
package com.zalretra.deadlychambers;

import android.content.Context;

public class GameMusicPlayer {
	
	private Context context;
	
	public GameMusicPlayer(Context context) {
		this.context = context;
	}
	
	public void playMusic(int number, boolean overrideCurrent, boolean startNow) {
		MusicManager.start(context, number, overrideCurrent, startNow);
	}
	
	public void stopMusic() {
		MusicManager.stop();
	}

	public void pauseMusic() {
		MusicManager.pause();
	}

	public void resumeMusic() {
		MusicManager.resume(context);
	}
	
	public void release() {
		context = null;
	}

}
