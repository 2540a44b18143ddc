/*
 * Drives every OpenGL frame of the game on the GL thread, holding the World lock while it draws.
 * Each frame first advances a loading sequence, one step per frame, that creates or re-initialises
 * each sub-renderer. Once loading is done it draws the story start screen, the weapon equip HUD,
 * or the full 3D scene followed by the HUD. Loading is tracked by isReady, isLoading and
 * loadingStep: updateLoadState swaps in a fresh LevelData when the world asks for a new level, and
 * load runs steps -1 to 13, returning false at step 14 to finish. onSurfaceChanged clears isReady,
 * so after a resize the same steps run again, but only reInit the renderers because the level is
 * already loaded.
 */
package com.zalretra.deadlychambers;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.zalretra.deadlychambers.gameobjects.EnemyCreep;
import com.zalretra.deadlychambers.gameobjects.Particle;
import com.zalretra.deadlychambers.gameobjects.Player;
import com.zalretra.deadlychambers.gameobjects.Projectile;
import com.zalretra.deadlychambers.level.CastleLevelScript;
import com.zalretra.deadlychambers.level.CorridorsLevelScript;
import com.zalretra.deadlychambers.level.DungeonLevelScript;
import com.zalretra.deadlychambers.level.GardenLevelScript;
import com.zalretra.deadlychambers.level.LevelData;
import com.zalretra.deadlychambers.level.TowerLevelScript;
import com.zalretra.deadlychambers.renderers.EnemyBossRenderer;
import com.zalretra.deadlychambers.renderers.EnemyCreepRenderer;
import com.zalretra.deadlychambers.renderers.HUDRenderer;
import com.zalretra.deadlychambers.renderers.ItemRenderer;
import com.zalretra.deadlychambers.renderers.LevelRenderer;
import com.zalretra.deadlychambers.renderers.LoadingRenderer;
import com.zalretra.deadlychambers.renderers.ParticleRenderer;
import com.zalretra.deadlychambers.renderers.PlayerRenderer;
import com.zalretra.deadlychambers.renderers.ProjectileRenderer;
import com.zalretra.deadlychambers.renderers.SkyboxRenderer;
import com.zalretra.deadlychambers.renderers.SpawnFXRenderer;
import com.zalretra.deadlychambers.renderers.StoryStartScreenRenderer;
import com.zalretra.deadlychambers.renderers.WeaponRenderer;
import com.zalretra.md2.FixedPointUtils;
import com.zalretra.xyzutils.GLHelper;

import java.math.BigDecimal;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

/**
 * Implements GLSurfaceView.Renderer, so onSurfaceCreated, onSurfaceChanged and onDrawFrame are
 * called by the view's rendering thread rather than the UI thread.
 */
public class WorldRenderer implements GLSurfaceView.Renderer {
	
	/**
	 * 1.0 in 16.16 fixed point (65536), the unit used by the x-suffixed GL calls below.
	 */
	public static final int ONE = 0x10000;

	private static final String TAG = "WorldRenderer";

	private Context context;
	
    /**
     * Light and material colours in 16.16 fixed point, with ambient at 0.5 grey and full alpha;
     * they are applied only when glLightsEnabled is set in onSurfaceCreated.
     */
    int[] lightAmbient = {FixedPointUtils.toFixed(0.5f),FixedPointUtils.toFixed(0.5f), FixedPointUtils.toFixed(0.5f), ONE};
    int[] lightDiffuse = {ONE, ONE, ONE, ONE};
    int[] matAmbient = {ONE, ONE, ONE, ONE};
    int[] matDiffuse = {ONE, ONE, ONE, ONE};
    /**
     * A fourth component of ONE makes this a positional light rather than a directional one.
     */
    int[] lightPosition = {0, 0, 0, ONE};
    
	private World world;
	private GameResources gameResources;
	
	/**
	 * Width divided by height, set in onSurfaceChanged and used by the perspective projection, the
	 * camera and the skybox.
	 */
	public float viewAspectRatio;
	
	/**
	 * isReady becomes true only after the last loading step has run. isLoading stays true while
	 * steps are in progress across frames, so the setup at step -1 happens once per loading pass.
	 */
	private boolean isReady;
	private boolean isLoading;
	
	private PlayerRenderer playerRenderer;
	private WeaponRenderer wepRenderer;
	private LevelRenderer levelRenderer;
	private HUDRenderer	hudRenderer;
	private ItemRenderer itemRenderer;
	private EnemyCreepRenderer creepRenderer;
	private LoadingRenderer loadingRenderer;
	private EnemyBossRenderer bossRenderer;
	private ProjectileRenderer projectileRenderer;
	private ParticleRenderer particleRenderer;
	private SpawnFXRenderer spawnFXRenderer;
	private SkyboxRenderer skyboxRenderer;
	private StoryStartScreenRenderer storyStartRenderer;
	
	private Handler handler;
	
	/**
	 * Next step that load will run: -1 is the setup frame, 0 to 13 load renderers and sounds, and
	 * 14 ends loading.
	 */
	private int loadingStep;
	private int mode;
	
	/**
	 * Base vertical field of view in degrees; in first person it is changed by the equipped
	 * weapon's fovChange.
	 */
	public static final int FOV = 70;
	/**
	 * Viewport height at which the 2D scale is 1.0 (see onSurfaceChanged).
	 */
	public static final int REFERENCE_HEIGHT = 320;
	/**
	 * Matches the fourteen load steps 0 to 13, so the loading bar fills as load advances.
	 */
	public static final int PROGRESS_STEPS = 14;
	
	private GraphicsConfiguration graphicsConfig;
	
	/**
	 * FPS sampling state for checkFPS: the last timestamp, the number of intervals collected and
	 * their summed milliseconds.
	 */
	private long lastFrameDraw = 0;
	private int frameSamplesCollected = 0;
	private int frameSampleTime = 0;
	
	/**
	 * Frame timing passed to the HUD, the story screen and the level renderer. renderFrameDelta
	 * stays 0 until two frames have been drawn.
	 */
	private long lastRenderFrame;
	private long curRenderFrame;
	private long renderFrameDelta;
	
	/**
	 * Both flags are read only in onSurfaceCreated, so a change takes effect when the next surface
	 * is created.
	 */
	private boolean glLightsEnabled = false;
	private boolean glFogEnabled = false;
	
	// Passed to the level renderer to toggle lightmap textures.
	private boolean lightmapEnabled = true;

	/**
	 * Only stores references and resets the load flags. Renderers are created lazily by load once
	 * a GL instance is passed in.
	 */
	public WorldRenderer(Context context, GameResources resources, GraphicsConfiguration graphicsConfig, Handler handler) {
		
		this.context = context;
		this.gameResources = resources;
		// The world comes from the shared resources, so both refer to the same object.
		this.world = gameResources.world;
		this.handler = handler;
		this.isReady = false;
		this.isLoading = false;
		
		this.loadingStep = 0;
				
		this.graphicsConfig = graphicsConfig;
	}
	
	/**
	 * Draws one loading-screen frame showing progress for the given step.
	 */
	private void drawLoading(GL10 gl, int loadingStep) {
		
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

		gl.glMatrixMode(GL10.GL_MODELVIEW);
		
		loadingRenderer.draw(gl, this.graphicsConfig, loadingStep);
		
		// glFinish blocks until all queued GL commands for this frame have completed.
		gl.glFinish();
	}

	/**
	 * Renders one frame. It returns early with nothing drawn when the world is null, and shows
	 * only loading frames while updateLoadState returns false. Otherwise it picks the view from
	 * w.gameState.
	 */
	@Override
	public void onDrawFrame(GL10 gl) {
		
		World w = this.world;
		
		if (w == null) {
			Log.d(TAG, "World is null");
			return;
		}

		// The world lock is held for the whole frame so game state is not changed while drawing.
		// The finally block releases it on every path, including the early return while loading.
		w.getLock();
		
		try {
			
			// False while loading frames are being drawn; those frames show only the loading
			// screen.
			if (!updateLoadState(gl, w))
				return;

			lastRenderFrame = curRenderFrame;
			curRenderFrame = SystemClock.uptimeMillis();
			
			// lastRenderFrame is 0 on the very first frame, so no delta is computed against a zero
			// start time.
			if (lastRenderFrame > 0)
				renderFrameDelta = curRenderFrame - lastRenderFrame;
			
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

			gl.glMatrixMode(GL10.GL_PROJECTION);
			
			gl.glLoadIdentity();
			
			if (w.gameState == GameConstants.STATE_STORY_START) {
				int width = graphicsConfig.viewportWidth;
				int height = graphicsConfig.viewportHeight;
				
				final float AMPLIFY = 65536;
				
				// Convert to 16.16 fixed point
				width <<= 16;
				height <<= 16;
				
				// A 480-pixel height becomes 480*65536 = 31457280 after the shift. Passing height
				// as bottom and 0 as top puts the origin at the top-left with y growing downward,
				// and the -100 to 100 depth range is scaled by 65536 in the same way.
				gl.glOrthox(0, width, height, 0, (int)(-100*AMPLIFY), (int)(100*AMPLIFY));
				
				gl.glMatrixMode(GL10.GL_MODELVIEW);
				gl.glLoadIdentity();

				storyStartRenderer.draw(gl, this.graphicsConfig, w, this.renderFrameDelta);
				
			} else if (w.gameState == GameConstants.STATE_WEP_EQUIP) {

				// hudRenderer is created at load step 3 and set to null by release, hence the
				// check.
				HUDRenderer hudRenderer = this.hudRenderer;
				if (hudRenderer != null) {
					if (w.isPaused)
						hudRenderer.setText(context.getString(R.string.mode_pause));
					else
						hudRenderer.setText(w.text);
					
					hudRenderer.draw(gl, graphicsConfig, w, renderFrameDelta);
				}
				
			} else {
				
				// When blackOut is set, the scene stays cleared this frame, but FPS sampling below
				// still runs.
				if (!w.blackOut) {
					CameraMan camera = w.cameraMan;
					
					Player player = w.thisPlayer;
	
					boolean fstPerson = camera.isFirstPersonPerspective(w);
	
					// The weapon's fovChange is added only in first person; for example, a
					// fovChange of -20 would give a 50-degree view.
					int zoomLevel = FOV;
					
					if (fstPerson && player != null) {
						int wepNumber = w.equippedWeapons[player.weaponIdx];
						if (wepNumber != GameConstants.WEAPON_NONE) {
							zoomLevel += GameConfiguration.getWeaponConfigurations()[wepNumber].fovChange;
						}
					}
	
					// The far plane comes from the current level script and replaces the default
					// far plane set in onSurfaceChanged.
					GLU.gluPerspective(gl, zoomLevel, viewAspectRatio, GameConstants.DEFAULT_PROJ_Z_NEAR, gameResources.levelData.levelScript.getZFar());
					
					gl.glMatrixMode(GL10.GL_MODELVIEW);				
					gl.glLoadIdentity();
					
					// The camera supplies the view transform on top of the identity just loaded.
					camera.gluLookAt(gl);
										
					EnemyCreep[] creeps = w.creeps;
					Projectile[] projectiles = w.projectiles.array;
					Particle[] particles = w.particles.array;
					// While a letter is being read, the player renderers get letterMode and the
					// weapon is not drawn.
					boolean letterMode = (w.gameState == GameConstants.STATE_READ_LETTER);
					GameItem[] items = w.items;
					
					if (player != null)
						playerRenderer.draw(gl, player, fstPerson, letterMode, w.letterAnimation, camera);
		
					// In first person the weapon is drawn from the camera's view. In third person
					// it is drawn on the player only when the current slot holds a weapon.
					if (!letterMode && player != null) {
						if (fstPerson) {
							wepRenderer.drawFirst(gl, player, camera, w);
						} else if (w.equippedWeapons[player.weaponIdx] != GameConstants.WEAPON_NONE)
							wepRenderer.drawOnPlayer(gl, player, camera, w);
					}
		
					if (creeps != null) {
						creepRenderer.draw(gl, creeps, camera);
					}
					
					if (w.boss != null) {
						bossRenderer.draw(gl, w.boss, camera);
					}
		
					if (items != null) {
						itemRenderer.draw(gl, items, camera, w, w.tickDelta);
					}
					
					// The level renderer is advanced by the render-frame delta before it draws.
					levelRenderer.update(renderFrameDelta);
					levelRenderer.draw(gl, camera, lightmapEnabled);
		
					// The skybox gets the base FOV, not the weapon-adjusted zoomLevel.
					skyboxRenderer.draw(gl, camera, FOV, viewAspectRatio);
					
					// Alpha passes follow all the opaque geometry so blended surfaces are
					// depth-tested against the complete opaque scene, using the blend function set
					// in onSurfaceCreated.
					levelRenderer.drawAlpha(gl, camera, lightmapEnabled);				
		
					if (items != null) {					
						itemRenderer.drawAlpha(gl, items, camera);
					}
					
					if (creeps != null) {
						creepRenderer.drawAlpha(gl, creeps, camera);
					}
					
					if (w.boss != null) {
						bossRenderer.drawAlpha(gl, w.boss, camera);
					}
					
					if (player != null)
						playerRenderer.drawAlpha(gl, player, fstPerson, letterMode, w.letterAnimation, camera);
					
					spawnFXRenderer.drawAlpha(gl,  w);
					
					if (projectiles != null) {
						projectileRenderer.drawAlpha(gl, projectiles, camera);
					}
					
					if (particles != null) {
						
						particleRenderer.drawAlpha(gl,  particles, camera);					
					}
										
					// The HUD is drawn last so it overlays the 3D scene.
					HUDRenderer hudRenderer = this.hudRenderer;
					if (hudRenderer != null) {
						if (w.isPaused)
							hudRenderer.setText(context.getString(R.string.mode_pause));
						else
							hudRenderer.setText(w.text);
						
						hudRenderer.draw(gl, graphicsConfig, w, renderFrameDelta);
					}
				}
				
				// FPS is sampled only for frames in the scene branch, not for the story start or
				// weapon equip views.
				checkFPS(w);
			}
		} finally {
			// updateNeeded is set on every exit once the lock has been taken, loading frames
			// included.
			w.updateNeeded = true;
			w.releaseLock();
		}
	}

	/**
	 * Decides whether a full frame may be drawn. It starts a new level when the world is in the
	 * loading state with no level loaded, and otherwise runs at most one loading step per call.
	 * Returns false while any loading frame was drawn, or while not ready and not loading.
	 */
	private boolean updateLoadState(GL10 gl, World w) {
		boolean canRender = true;

		// The !isLoading test keeps a pass already in progress from restarting each frame.
		if (w.gameState == GameConstants.STATE_LOADING && !w.levelLoaded && !isLoading) {
			if (gameResources.levelData != null) {
				// The previous level's data is released before being replaced.
				gameResources.levelData.release();
			}
			
			gameResources.levelData = new LevelData();
			
			// The level number picks the level script, and each script receives the world's
			// difficulty.
			if (w.level == 1) {
				gameResources.levelData.levelScript = new DungeonLevelScript(gameResources, w.difficulty);
			} else if (w.level == 2) {
				gameResources.levelData.levelScript = new CorridorsLevelScript(gameResources, w.difficulty);
			} else if (w.level == 3) {
				gameResources.levelData.levelScript = new GardenLevelScript(gameResources, w.difficulty);
			} else if (w.level == 4) {
				gameResources.levelData.levelScript = new CastleLevelScript(gameResources, w.difficulty);
			} else if (w.level == 5) {
				gameResources.levelData.levelScript = new TowerLevelScript(gameResources, w.difficulty);
			}
			
			// Clearing isReady sends this same call into the loading path below.
			isReady = false;
		}
		
		if (!isReady) {
			canRender = false;
			
			// When not ready and neither loading nor already loaded, nothing is drawn and false is
			// returned.
			if (w.gameState == GameConstants.STATE_LOADING || w.levelLoaded) {
				
				// Setup on the first frame of a pass: the loading renderer is created once, then
				// re-initialised at the start of every pass.
				if (!isLoading) {
					if (loadingRenderer == null) {							
						loadingRenderer = new LoadingRenderer(context, gameResources, gl, graphicsConfig);
						loadingRenderer.setProgressSteps(PROGRESS_STEPS);
					}
					
					loadingRenderer.reInit(gl, this.graphicsConfig);
					
					loadingStep = -1;
					Log.i(TAG, "Initializing/Loading Renderers...");
				}

				// Trace of one pass: frame 1 draws step -1 and load returns true; frames 2 to 15
				// run steps 0 to 13; frame 16 runs step 14, where load returns false and loading
				// ends.
				drawLoading(gl, loadingStep);

				// A false return means every step has run, so the renderer becomes ready and the
				// level is marked loaded.
				if (!this.load(gl, loadingStep))
				{
					isLoading = false;
					isReady = true;
					w.levelLoaded = true;
				} else {
					isLoading = true;
				}
				
				// Exactly one step is advanced per frame, so the loading screen is redrawn between
				// steps.
				loadingStep++;
				
				gl.glFlush();
			}
		} else {
			// This branch is reached only when isReady is true, so it always returns true.
			if (w.gameState == GameConstants.STATE_LOADING) {
				canRender = true;
			} else
				canRender = isReady;
		}

		return canRender;
	}

	/**
	 * Averages ten frame intervals into w.fps. The first call only records a timestamp. For
	 * example, ten intervals summing to 400 ms give 10*1000/400 = 25; integer division truncates,
	 * so 333 ms gives 30.
	 */
	private void checkFPS(World w) {
		
		final int FRAME_SAMPLES = 10;
		final int ONE_SECOND = 1000;
		
		long now = SystemClock.uptimeMillis();

		if (this.lastFrameDraw != 0) {
			int delta = (int)(now - lastFrameDraw);

			frameSampleTime += delta;
			++frameSamplesCollected;
			if (frameSamplesCollected == FRAME_SAMPLES) {
				w.fps = (FRAME_SAMPLES*ONE_SECOND)/frameSampleTime;
				frameSampleTime = 0;
				frameSamplesCollected = 0;
			}
		}
		
		lastFrameDraw = now;
	}
	
	/**
	 * Records the new viewport size and the derived 2D scale and aspect ratio, and sets a default
	 * projection.
	 */
	@Override
	public void onSurfaceChanged(GL10 gl, int maxWidth, int maxHeight) {
		Log.d(TAG, "OpenGL Surface Changed to (" + maxWidth + "x" + maxHeight + ")");
		
		// Forces a loading pass on the next frame. Since levelLoaded stays true, load then only
		// reInits the renderers.
		isReady = false;
				
		int width = maxWidth;
		int height = maxHeight;
		
		graphicsConfig.viewportWidth = maxWidth;
		graphicsConfig.viewportHeight = maxHeight;
		
		// The 2D scale is relative to a 320-pixel height; for example, a 480-pixel height gives
		// 1.5.
		final float SCALE_FACTOR = height/(float)REFERENCE_HEIGHT;
		
		graphicsConfig.scale2d = SCALE_FACTOR;
		
		gl.glViewport(0, 0, width, height);
		
		// For example, 800x480 gives about 1.667.
		viewAspectRatio = (float)width / height;
		
		// The HUD lays out its controls for the new viewport size and scale.
		if (hudRenderer != null)
			hudRenderer.configureUIControls(world, graphicsConfig);
		
		// Notify camera that aspect ratio has changed.
		if (this.world != null)
			world.cameraMan.setViewAspectRatio(viewAspectRatio);

		// Select OpenGL matrix
		gl.glMatrixMode(GL10.GL_PROJECTION);
					
		// Set it to identity in preparation for a perspective view of our viewport
		gl.glLoadIdentity();
			
		// The default far plane is used here; onDrawFrame replaces it each frame with the level
		// script's far plane.
		GLU.gluPerspective(gl, FOV, viewAspectRatio, GameConstants.DEFAULT_PROJ_Z_NEAR, GameConstants.DEFAULT_PROJ_Z_FAR);
		
	}	

	private void loadSharedTextures(GL10 gl) {
	}
	
	/**
	 * Runs one loading step and returns true while more steps remain. Steps 0 to 12 each create
	 * one renderer if it is missing, unload and load level data in reload mode, then always reInit
	 * it with the current GL and graphics config.
	 */
	private boolean load(GL10 gl, int step) {
		try {
			// Reload mode means the level is not yet loaded, so level data must be (re)loaded.
			// After a surface change the level is still loaded and only reInit runs.
			boolean reloadMode = !world.levelLoaded;
			
			// Step -1 is the setup frame and only shows the loading screen.
			if (step == -1)
				return true;
			
			if (step == 0 ) {
				if (this.levelRenderer == null) {
					this.levelRenderer = new LevelRenderer(this.context, this.gameResources, gl, graphicsConfig);
				}
				
				if (reloadMode) {
					levelRenderer.unloadLevel(gl);
					levelRenderer.loadLevel(gl, gameResources.levelData);
				}
				
				levelRenderer.reInit(gl, this.graphicsConfig);
			}  else if (step == 1) {
				if (this.playerRenderer == null) {
					this.playerRenderer = new PlayerRenderer(this.context, this.gameResources, gl, graphicsConfig);
				}
				
				if (reloadMode) {
					playerRenderer.unloadLevel(gl);
					playerRenderer.loadLevel(gl, gameResources.levelData);
				}
				
				playerRenderer.reInit(gl, this.graphicsConfig);
			}  else if (step == 2) {
				if (this.wepRenderer == null) {
					this.wepRenderer = new WeaponRenderer(this.context, this.gameResources, gl, graphicsConfig);				
				}
				
				if (reloadMode) {
					wepRenderer.unloadLevel(gl);
					wepRenderer.loadLevel(gl, gameResources.levelData);
				}
				
				wepRenderer.reInit(gl, this.graphicsConfig);
			}  else if (step == 3) {
				if (this.hudRenderer == null) {
					// The HUD renderer takes the weapon renderer, which step 2 must already have
					// created.
					this.hudRenderer = new HUDRenderer(this.context, this.gameResources, gl, graphicsConfig, world, this.wepRenderer);
				}
				
				if (reloadMode) {
					hudRenderer.unloadLevel(gl);
					hudRenderer.loadLevel(gl, gameResources.levelData);
				}
				
				this.hudRenderer.reInit(gl, this.graphicsConfig);
			}  else if (step == 4) {
				loadSharedTextures(gl);
			}  else if (step == 5) {
				if (this.creepRenderer == null) {
					this.creepRenderer = new EnemyCreepRenderer(this.context, this.gameResources, gl, graphicsConfig);
				}
				
				if (reloadMode) {
					creepRenderer.unloadLevel(gl);
					creepRenderer.loadLevel(gl, gameResources.levelData);
				}
				
				this.creepRenderer.reInit(gl, this.graphicsConfig);
			}  else if (step == 6) {
				if (this.projectileRenderer == null) {
					this.projectileRenderer = new ProjectileRenderer(this.context, this.gameResources, gl, graphicsConfig);
				}
				
				if (reloadMode) {
					projectileRenderer.unloadLevel(gl);
					projectileRenderer.loadLevel(gl, gameResources.levelData);
				}
				
				this.projectileRenderer.reInit(gl, this.graphicsConfig);
			}  else if (step == 7) {
				if (this.particleRenderer == null) {
					this.particleRenderer = new ParticleRenderer(this.context, this.gameResources, gl, graphicsConfig);
				}
				
				if (reloadMode) {
					particleRenderer.unloadLevel(gl);
					particleRenderer.loadLevel(gl, gameResources.levelData);
				}
				
				this.particleRenderer.reInit(gl, this.graphicsConfig);
				
			}  else if (step == 8) {
				if (this.itemRenderer == null) {
					// The item renderer also takes the weapon renderer created at step 2.
					this.itemRenderer = new ItemRenderer(this.context, this.gameResources, gl, graphicsConfig, wepRenderer);
				}

				if (reloadMode) {
					itemRenderer.unloadLevel(gl);
					itemRenderer.loadLevel(gl, gameResources.levelData);
				}

				this.itemRenderer.reInit(gl, this.graphicsConfig);
			
			}  else if (step == 9) {
				if (this.bossRenderer == null) {
					this.bossRenderer = new EnemyBossRenderer(this.context, this.gameResources, gl, graphicsConfig);
				}
				
				if (reloadMode) {
					bossRenderer.unloadLevel(gl);
					bossRenderer.loadLevel(gl, gameResources.levelData);
				}

				this.bossRenderer.reInit(gl, this.graphicsConfig);

			}  else if (step == 10) {
				if (this.spawnFXRenderer == null) {
					this.spawnFXRenderer = new SpawnFXRenderer(this.context, this.gameResources, gl, graphicsConfig);
				}
				
				if (reloadMode) {
					spawnFXRenderer.unloadLevel(gl);
					spawnFXRenderer.loadLevel(gl, gameResources.levelData);
				}

				this.spawnFXRenderer.reInit(gl, this.graphicsConfig);

			}  else if (step == 11) {
				if (this.skyboxRenderer == null) {
					this.skyboxRenderer = new SkyboxRenderer(this.context, this.gameResources, gl, graphicsConfig);
				}
				
				if (reloadMode) {
					skyboxRenderer.unloadLevel(gl);
					skyboxRenderer.loadLevel(gl, gameResources.levelData);
				}

				this.skyboxRenderer.reInit(gl, this.graphicsConfig);

			}
			else if (step == 12) {
				if (this.storyStartRenderer == null) {
					// The story start renderer takes the player renderer created at step 1.
					this.storyStartRenderer = new StoryStartScreenRenderer(context, gameResources, gl, graphicsConfig, world, playerRenderer);
				}

				if (reloadMode) {
					storyStartRenderer.unloadLevel(gl);
					storyStartRenderer.loadLevel(gl, gameResources.levelData);
				}

				this.storyStartRenderer.reInit(gl, this.graphicsConfig);

			}
			else if (step == 13) {
				// Level sounds are swapped using the current level script, but only in reload
				// mode.
				if (reloadMode) {
					gameResources.soundManager.unloadLevelSounds();
					gameResources.soundManager.loadLevelSounds(gameResources.levelData.levelScript);
				}
			} else {
				// Any step past 13 ends loading.
				return false;
			}
		} catch (Throwable t) {
			// Any failure in a step is caught and true is returned, so loading moves on to the
			// next step. When release has already cleared context and resources, this is logged at
			// info level instead of as an error.
			if (this.context != null && this.gameResources != null) {
				Log.e(TAG, t.getMessage(), t);
			} else {
				Log.i(TAG, "context or resources cleared while loading.");
			}
		}
		
		return true;
		
	}
	
	/**
	 * True once a loading pass has finished and until the next surface change, level change or
	 * release.
	 */
	public boolean isReady() {
		return isReady;
	}

	/**
	 * Sets fixed GL state for the new surface, optionally sets up lighting and fog, probes GPU
	 * capabilities, and logs the chosen EGL config's buffer sizes.
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig glConfig) {

		Log.d(TAG, "OpenGL Surface Created");
				
		gl.glDisable(GL10.GL_DITHER);

		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
	
		// All components are zero, so the clear colour is black with zero alpha; the same array is
		// reused as the fog colour.
		int[] clearColor = new int[4];
		
		gl.glClearColor(clearColor[0], clearColor[1], clearColor[2], clearColor[3]);

		gl.glEnable(GL10.GL_CULL_FACE);
		
		gl.glShadeModel(GL10.GL_FLAT);
		
		gl.glEnable(GL10.GL_DEPTH_TEST);
		
		gl.glEnable(GL10.GL_TEXTURE_2D);
		// A white current colour in fixed point leaves textures unmodulated by vertex colour.
		gl.glColor4x(WorldRenderer.ONE,WorldRenderer.ONE,WorldRenderer.ONE,WorldRenderer.ONE);
		
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
				
		// Smooth shading replaces the flat model set above only when lighting is on.
		if (glLightsEnabled) {
			
			Log.d(TAG,"Configuring GL Lights");
			
			gl.glShadeModel(GL10.GL_SMOOTH);
		    gl.glEnable(GL10.GL_LIGHTING);

		    gl.glEnable(GL10.GL_LIGHT0);
		    gl.glEnable(GL10.GL_NORMALIZE);
		    
		    gl.glLightxv(GL10.GL_LIGHT0, GL10.GL_AMBIENT, lightAmbient, 0);
		    gl.glLightxv(GL10.GL_LIGHT0, GL10.GL_DIFFUSE, lightDiffuse, 0);
		    gl.glLightxv(GL10.GL_LIGHT0, GL10.GL_POSITION, lightPosition, 0);

		    gl.glMaterialxv(GL10.GL_FRONT_AND_BACK, GL10.GL_AMBIENT, matAmbient, 0);
		    gl.glMaterialxv(GL10.GL_FRONT_AND_BACK, GL10.GL_DIFFUSE, matDiffuse, 0);
			
		} else {
			
			Log.d(TAG,"Disabling GL Lighting");
			
			gl.glDisable(GL10.GL_LIGHTING);
		}
		
		if (glFogEnabled) {
			
			Log.d(TAG,"Configuring GL Fog");
			
			gl.glEnable(GL10.GL_FOG);
			// In EXP2 mode fog is driven by the density; the start and end values apply only to
			// linear fog.
			gl.glFogx(GL10.GL_FOG_MODE, GL10.GL_EXP2);
			gl.glFogxv(GL10.GL_FOG_COLOR, clearColor, 0);
			gl.glFogf(GL10.GL_FOG_DENSITY, 0.01f);
			
			gl.glHint(GL10.GL_FOG_HINT, GL10.GL_DONT_CARE);
			gl.glFogf(GL10.GL_FOG_START, 0.1f);
			gl.glFogf(GL10.GL_FOG_END, 86.5f);
		} else {
			
			Log.d(TAG,"Disabling GL Fog");
			
			gl.glDisable(GL10.GL_FOG);
		}
		
		// Vertex and texture-coordinate arrays are enabled once here for all renderers.
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		// Runs before any frame is drawn, so graphicsConfig flags are set before load creates the
		// renderers.
		this.determineGPUCapabilities(gl);
		
		Log.i(TAG, "Texture Quality = " + graphicsConfig.textureRes);
		

		// This code can be used to get detailed info about the created surface.
		EGL10 egl = (EGL10) EGLContext.getEGL();
		// One array is reused for each EGL attribute query; the values are only logged.
		final int[] value = new int[1];
		EGLDisplay egldisplay = egl.eglGetCurrentDisplay();

		egl.eglGetConfigAttrib(egldisplay, glConfig, EGL10.EGL_DEPTH_SIZE, value);
		final String EGL_DEPTH_SIZE = String.format("EGL_DEPTH_SIZE  = %d", value[0]);
		Log.i(TAG, EGL_DEPTH_SIZE);

		egl.eglGetConfigAttrib(egldisplay, glConfig, EGL10.EGL_BUFFER_SIZE, value);
		final String EGL_BUFFER_SIZE = String.format("EGL_BUFFER_SIZE  = %d", value[0]);
		Log.i(TAG, EGL_BUFFER_SIZE);

		egl.eglGetConfigAttrib(egldisplay, glConfig, EGL10.EGL_RED_SIZE, value);
		final String EGL_RED_SIZE = String.format("EGL_RED_SIZE  = %d", value[0]);
		Log.i(TAG, EGL_RED_SIZE);

		egl.eglGetConfigAttrib(egldisplay, glConfig, EGL10.EGL_BLUE_SIZE, value);
		final String EGL_BLUE_SIZE = String.format("EGL_BLUE_SIZE  = %d", value[0]);
		Log.i(TAG, EGL_BLUE_SIZE);

		egl.eglGetConfigAttrib(egldisplay, glConfig, EGL10.EGL_GREEN_SIZE, value);
		final String EGL_GREEN_SIZE = String.format("EGL_GREEN_SIZE  = %d", value[0]);
		Log.i(TAG, EGL_GREEN_SIZE);
		
		egl.eglGetConfigAttrib(egldisplay, glConfig, EGL10.EGL_ALPHA_SIZE, value);
		final String EGL_ALPHA_SIZE = String.format("EGL_ALPHA_SIZE  = %d", value[0]);
		Log.i(TAG, EGL_ALPHA_SIZE);
	}

	/**
	 * Reads vendor, renderer, version and extension strings and sets VBO, hardware mipmap and UV
	 * transform flags in graphicsConfig. It posts a no-GPU message to the handler when the
	 * software renderer is detected.
	 */
	public void determineGPUCapabilities(GL10 gl) {
		String vendor = gl.glGetString(GL10.GL_VENDOR);
	

		String renderer = gl.glGetString(GL10.GL_RENDERER);
	

        String fullVersionStr = gl.glGetString(GL10.GL_VERSION);
        BigDecimal versionNumber = new BigDecimal("1.0");
        BigDecimal baselineVersionNumber = new BigDecimal("1.0");
        BigDecimal requires11VersionNumber = new BigDecimal("1.1");
        String profile = "CM";
        
		String extensions = gl.glGetString(GL10.GL_EXTENSIONS);
		
        // E.g. "OpenGL ES-CM 1.1" gives profile "CM" and version 1.1, and text after the number is
        // skipped; other formats keep CM 1.0.
        if (fullVersionStr.matches("OpenGL ES-\\S+ \\d+(\\.\\d+)?( .*)?")) {
        		// The regex guarantees a space after the profile, so indexOf below finds one.
        		String remainingVString = fullVersionStr.substring("OpenGL ES-".length());
        		
        		int spaceIdx = remainingVString.indexOf(" ");
        		
        		profile = remainingVString.substring(0, spaceIdx);
        		
        		remainingVString = remainingVString.substring(spaceIdx+1);
        		
        		versionNumber = new BigDecimal(remainingVString.split(" ")[0]);
        } else {
        		Log.w(TAG, "Unable to parse version string - assuming OpenGL ES-CM 1.0");
        }
        
        Log.i(TAG, "Determining OpenGL Capabilities");
        Log.i(TAG, "OpenGL Vendor [" + vendor + "]");
        Log.i(TAG, "OpenGL Renderer [" + renderer + "]");
        Log.i(TAG, "OpenGL Version [" + fullVersionStr + "] [" + profile + "] [" + versionNumber + "]");
        Log.i(TAG, "GL Extensions [" + extensions + "]");
        
        // VBOs are available from OpenGL ES 1.1 or through an extension.
        
        if (versionNumber.compareTo(requires11VersionNumber) >= 0 ||
        		GLHelper.checkExtension(gl, "vertex_buffer_object")) {
        	
        	Log.i(TAG,"VBOs Supported");
        	
        	// This flag, like supportsHWmipmapgen, is only ever set to true here, so an earlier
        	// true value stays.
        	graphicsConfig.supportsVBOs = true;
        }
        
        if (versionNumber.compareTo(requires11VersionNumber) >= 0 ||
        		GLHelper.checkExtension(gl, "generate_mipmap")) {
        	
        	Log.i(TAG, "HW Mipmap generation supported");
        	
        	graphicsConfig.supportsHWmipmapgen = true;
        }
        
        // UV transform support is chosen by matching the renderer string; all other renderers are
        // treated as supporting it.
        if (renderer.contains("MSM7500")) {
        	Log.i(TAG, "HW UV Transform not supported");
        	
        	graphicsConfig.supportsUVTransform = false;
        } else {
        	Log.i(TAG, "HW UV Transform supported");
        	
        	graphicsConfig.supportsUVTransform = true;
        }
        
        if (renderer.contains("PixelFlinger")) {
        	// Notify the handler that no hardware GPU is available.
        	Log.w(TAG, "Software Renderer (PixelFlinger) is below the minimum requirements.");
            // The message carries GameConstants.MESSAGE_NO_GPU under the HANDLER_MESSAGE key and
            // is processed on the handler's own thread.
            Message msg = new Message();
			Bundle data = new Bundle();
            data.putString(GameConstants.HANDLER_MESSAGE, GameConstants.MESSAGE_NO_GPU);
            msg.setData(data);
            
            handler.sendMessage(msg);
        }
        
        
        Log.i(TAG, "Finished determining OpenGL capabilities.");

	}
	
	/**
	 * Drops context, world and resources first; afterwards onDrawFrame returns early because world
	 * is null. Each renderer, including the loading renderer, is released if present and set to
	 * null, then the handler is dropped.
	 */
	public void release() {

		this.isReady = false;
		
		this.context = null;
		this.world = null;
		this.gameResources = null;

		if (this.levelRenderer != null)
			this.levelRenderer.release();
		this.levelRenderer = null;

		if (this.playerRenderer != null)
			this.playerRenderer.release();
		this.playerRenderer = null;
		
		if (this.itemRenderer != null)
			this.itemRenderer.release();
		this.itemRenderer = null;
		

		if (this.hudRenderer != null)
			this.hudRenderer.release();
		this.hudRenderer = null;
		
		if (this.loadingRenderer != null)
			this.loadingRenderer.release();
		this.loadingRenderer = null;
		
		if (this.creepRenderer != null)
			this.creepRenderer.release();
		this.creepRenderer = null;
		
		if (this.projectileRenderer != null)
			this.projectileRenderer.release();
		this.projectileRenderer = null;
		
		if (this.particleRenderer != null)
			this.particleRenderer.release();
		this.particleRenderer = null;
		
		if (this.wepRenderer != null)
			this.wepRenderer.release();
		this.wepRenderer = null;
		
		if (this.bossRenderer != null)
			this.bossRenderer.release();
		this.bossRenderer = null;
		
		if (this.spawnFXRenderer != null)
			this.spawnFXRenderer.release();
		this.spawnFXRenderer = null;
		
		if (this.skyboxRenderer != null)
			this.skyboxRenderer.release();
		this.skyboxRenderer = null;
		
		if (this.storyStartRenderer != null)
			this.storyStartRenderer.release();
		this.storyStartRenderer = null;

		this.handler = null;
	}


	
}
