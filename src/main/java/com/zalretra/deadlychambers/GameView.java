package com.zalretra.deadlychambers;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.SurfaceHolder;

/**
 * Main view for displaying the game and handling all the plumbing details
 * except gameplay logic.
 * 
 */
public class GameView extends GLSurfaceView implements SurfaceHolder.Callback {

	/** Tag for logging. */
	private static final String TAG = "GameView";
	
	/** Game thread manages the game logic loop. */
	private GameThread thread;
	
	/** Game resources helps to share resources across threads. */
	private GameResources gameResources;
	
	/** Renderer to use for openGL. */
	private WorldRenderer renderer;
	
	/**
	 * Filled from preferences before the renderer is built, because the renderer takes this object
	 * in its constructor.
	 */
	private GraphicsConfiguration graphicsConfig;
	
	/**
	 * Zero until the first surfaceChanged. getThread treats zero as unknown size.
	 */
	private int surfaceWidth;
	private int surfaceHeight;
	
	private boolean isSurfaceCreated;

	/**
	 * Constructor.
	 * 
	 * @param context Context this view is attached to.
	 * @param progressHandler Handler passed on to the renderer.
	 */
	public GameView(final Context context, final Handler progressHandler) {
		super(context);

		this.init(context, progressHandler);
	}

	/**
	 * Init the view.
	 * 
	 * @param context
	 *            Context this view is attached to.
	 */
	private void init(final Context context, final Handler progressHandler) {
		Log.d(TAG, "New Instance");

		this.getHolder().addCallback(this);

		gameResources = new GameResources();
		gameResources.loadResources(context);
		
		this.graphicsConfig = new GraphicsConfiguration();
		this.setPrefsToGraphicsConfig(context);
		
		// graphicsConfig must already hold the preference values here, since the same object is
		// handed to the renderer.
		this.renderer = new WorldRenderer(context, gameResources, graphicsConfig, progressHandler);

		this.setRenderer(this.renderer);
		// GLSurfaceView requires setRenderer before setRenderMode.
		this.setRenderMode(RENDERMODE_CONTINUOUSLY);
	}
	
	/**
	 * Sets the preferences to the graphics config object.
	 * @param context Context to pull prefs from.
	 */
	public void setPrefsToGraphicsConfig(final Context context) {
		SharedPreferences prefs = PreferenceManager
		.getDefaultSharedPreferences(context);
		
		// graphicsConfig is null after release, and then this call does nothing.
		if (this.graphicsConfig != null) {

			// List preferences are stored as strings and parsed here. Texture quality defaults to
			// 1 and filtering to 2. A non-numeric stored value throws NumberFormatException.
			this.graphicsConfig.textureRes = Integer.parseInt(prefs.getString(
					context.getString(R.string.key_pref_texture_quality),
					"1"));

			this.graphicsConfig.textureFilter = Integer.parseInt(prefs
					.getString(
							context
							.getString(R.string.key_pref_texture_filtering),
							"2"));
			
			this.graphicsConfig.showFPS = prefs.getBoolean(context.getString(R.string.key_pref_show_fps), false);
		}
				
	}

	/**
	 * Returns the thread.
	 * 
	 * @return The thread.
	 */
	public GameThread getThread() {
		// A finished Thread cannot be restarted, so a dead or missing thread is replaced. The new
		// thread gets the current surface state, and the size only if one has been reported.
		if (this.thread == null || !this.thread.isAlive()) {
			this.thread = new GameThread(this.getContext(), gameResources);
			updateThreadSurfaceState();
			if (this.surfaceHeight > 0 && this.surfaceWidth > 0) {
				this.thread.setSurfaceSize(surfaceWidth, surfaceHeight);
			}
		}

		return this.thread;
	}

	/**
	 * Pause the game.
	 */
	public void pause() {
		if (this.thread != null) {
			this.thread.pause();
		}
	}

	/**
	 * Unpause the game.
	 */
	public void unpause() {
		if (this.thread != null) {
			this.thread.unpause();
		}
	}

	@Override
	public void surfaceChanged(final SurfaceHolder holder, final int format,
			final int width, final int height) {
		super.surfaceChanged(holder, format, width, height);

		this.surfaceWidth = width;
		this.surfaceHeight = height;
		
		// With no thread yet, getThread hands it the stored size.
		if (this.thread != null) {
			this.thread.setSurfaceSize(width, height);
		}
	}

	@Override
	public void surfaceCreated(final SurfaceHolder holder) {
		super.surfaceCreated(holder);
		
		this.isSurfaceCreated = true;
		updateThreadSurfaceState();				

	}
	
	@Override
	public void surfaceDestroyed(final SurfaceHolder holder) {
		super.surfaceDestroyed(holder);
				
		this.isSurfaceCreated = false;
		updateThreadSurfaceState();
	}
	
	private void updateThreadSurfaceState() {
		if (this.thread != null) {
			this.thread.setSurfaceCreated(this.isSurfaceCreated);
		}
	}
	
	private void stopThread() {
		GameThread oldThread = thread;
		if (oldThread != null) {
			Log.d(TAG, "Stopping Thread");
			boolean retry = true;
			// The running flag is cleared before joining. The loop retries on interruption, so the
			// caller blocks until the thread has ended.
			oldThread.setRunning(false);
			while (retry) {
				try {
					oldThread.join();
					retry = false;
				} catch (InterruptedException e) {
					// we will try it again and again...
				}
			}
			
			Log.d(TAG, "Thread Stopped");
		}
	}
	
	public boolean isRendererReady() {
		return this.renderer == null ? false : this.renderer.isReady();
	}
	
	public void release() {
		Log.d(TAG, "Releasing Resources");
		// Rendering is paused first, and the game thread is stopped, before the resources they use
		// are released.
		this.onPause();
		stopThread();
		// Cleared so a later getThread builds a fresh thread instead of returning the stopped one.
		thread = null;
			
		if (getHolder() != null) {
			getHolder().removeCallback(this);
		}
		
		if (gameResources != null) {
			gameResources.release();			
		}
		
		gameResources = null;
		
		if (this.renderer != null) {
			this.renderer.release();
		}
		
		this.renderer = null;
		this.graphicsConfig = null;
		Log.d(TAG, "Finished Releasing Resources.");
	}
	
}
