/*
 * Runs the game's logic loop on its own thread: run() waits for the drawing surface, then
 * repeatedly drains queued input and, whenever the world flags that an update is needed, advances
 * the simulation while holding tickMutex and the world lock. update() splits the elapsed
 * wall-clock time into bounded slices and, for each slice, steps players, camera, level,
 * projectiles, particles, items, NPCs and finally the game-state machine, in that order.
 * updateState() drives world.gameState and does entry work only on the slice where the state first
 * changes; several screens hand off through world.pendingState. Producers push events through
 * feedInput, which blocks while the bounded queue is full until processInput drains it. Setters
 * and pause() may be called between ticks, and release() drops all references once the loop ends.
 */
package com.zalretra.deadlychambers;

import android.content.Context;
import android.util.Log;

import com.zalretra.deadlychambers.gameobjects.EnemyBoss;
import com.zalretra.deadlychambers.gameobjects.EnemyCreep;
import com.zalretra.deadlychambers.gameobjects.Particle;
import com.zalretra.deadlychambers.gameobjects.Player;
import com.zalretra.deadlychambers.gameobjects.Projectile;
import com.zalretra.deadlychambers.level.Level;
import com.zalretra.deadlychambers.level.LevelArea;
import com.zalretra.deadlychambers.level.LevelData;
import com.zalretra.deadlychambers.level.SpawnPoint;
import com.zalretra.deadlychambers.level.VisibilityPortalManager;
import com.zalretra.ixrilia.PollingController;

import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * Game logic and processing loop.
 * 
 * Handles game state, level scripting and processing input from various controllers.
 */
public class GameThread extends Thread {
	
	private static final String TAG = "GameThread";
	
	/** Flag to determine the main thread loop state */
	private volatile boolean isRunning;
	
	/** True if sound effects are enabled */
	private boolean soundEnabled = false;
	
	/** Main logic data for the game */
	private World world;
	
	/** Local reference to the android context */
	private Context context;
	
	/** Local reference to the game resources */
	private GameResources gameResources;
	
	/** Helper handler for GameOver callbacks */
	private GameOverHandler gameOverHandler;
	
	private int countDown = 0;
	
	/**
	 * Number of lives
	 */
	private int lives = 3;
	
	/**
	 * Set when the player has died and is continuing, false if this is a new game.
	 */
	private boolean isContinue = false;
	
	/**
	 * Compared against world.gameState on each updateState call; any difference counts as a state
	 * change and triggers that state's one-time entry actions.
	 */
	private int lastGameState = -1;
	
	private int playerNumber = 1;
	
	/**
	 * Works out which achievements were newly earned; used once on entering STATE_ACHIEVEMENTS and
	 * released in release().
	 */
	private AchievementsCalculator achievementCalculator = new AchievementsCalculator();
	
	/**
	 * Released and cleared in release() when non-null.
	 */
	private ActionSequence actionSequence;
	
	/**
	 * The capacity of the input queue
	 */
	private static final int inputPoolSize = GameConstants.INPUT_QUEUE_SIZE;
	/**
	 * Bounded to INPUT_QUEUE_SIZE. feedInput adds to it and processInput empties it, and both do
	 * so only while holding inputQueueMutex.
	 */
	private ArrayBlockingQueue<InputObject> inputQueue = new ArrayBlockingQueue<InputObject>(inputPoolSize);
	
	/**
	 * Monitor guarding inputQueue; a producer waits on it when the queue is full, and processInput
	 * notifies all waiters after draining.
	 */
	private Object inputQueueMutex = new Object();
	/**
	 * Held around each simulation tick in run() and by setState, nextLevel and setSurfaceSize, so
	 * changes made through them land between ticks rather than inside one. release() sets it to
	 * null, and after that setState skips its update.
	 */
	private Object tickMutex = new Object();
	
	/**
	 * Set by pause(); run() checks it after the current tick and calls doPause, so a pause takes
	 * effect at a tick boundary. unpause clears it.
	 */
	private boolean pauseAfterTick = false;
	
	/**
	 * run() waits in 50 ms steps until this is true, and STATE_READY only moves on to
	 * STATE_LOADING once it is set.
	 */
	private boolean isSurfaceCreated;
	
	/**
	 * Whether level music should play; unpause resumes the level track only when this is true. It
	 * is set when a round starts and cleared on death and on the level result screen.
	 */
	private boolean playingMusic = false;
	
	//////////////////
	// Input Processing
	////////////////
	
	private HumanInputSource humanInput;
	/**
	 * Keyboard and polling-controller input is state based, so those processors are also called on
	 * every input pass; touch input arrives only as queued events.
	 */
	private KeyboardInputProcessor keyboardInputProcessor;
	private TouchInputProcessor touchInputProcessor;
	private PollingControllerInputProcessor controllerInputProcessor;
	
	/**
	 * Optional external controller, polled on each input pass only while it is non-null and
	 * connected.
	 */
	private PollingController controller;
	
	/**
	 * Takes the World from gameResources and gives it a new CameraMan; all three input processors
	 * share the same gameResources.
	 */
	public GameThread(Context context, GameResources gameResources) {
		
		Log.d(TAG, "New Instance");
		
		this.context = context;
		this.gameResources = gameResources;
		
		world = gameResources.world;
		world.cameraMan = new CameraMan(gameResources);
		
		visPortalMgr = new VisibilityPortalManager();
		
		humanInput = new HumanInputSource();
		keyboardInputProcessor = new KeyboardInputProcessor(gameResources);
		touchInputProcessor = new TouchInputProcessor(gameResources);
		controllerInputProcessor = new PollingControllerInputProcessor(gameResources);
	}
	
	/**
	 * Applies the same setting to all three processors so every input source agrees.
	 */
	public void setInvertYAxis(boolean invertYAxis) {
		
		keyboardInputProcessor.setInvertYAxis(invertYAxis);
		touchInputProcessor.setInvertYAxis(invertYAxis);
		controllerInputProcessor.setInvertYAxis(invertYAxis);
	}
	
	public void setSurfaceCreated(boolean isSurfaceCreated) {
		
		this.isSurfaceCreated = isSurfaceCreated;
	}
	
	public void setPlayerNumber(int playerNumber) {
		
		this.playerNumber = playerNumber;
	}
	
	/**
	 * Stored as a byte, so values outside -128..127 wrap, e.g. 300 becomes 44; setMode and
	 * setLevel narrow the same way.
	 */
	public void setDifficulty(int value) {
		
		world.difficulty = (byte) value;
	}
	
	public void setMode(int value) {
		
		world.gameMode = (byte) value;
	}
	
	public void setLives(int lives) {
		
		this.lives = lives;
	}
	
	/**
	 * Levels run from 1 to GameConstants.LEVELS; nextLevel wraps back to 1 after the last one.
	 */
	public void setLevel(int level) {
		
		world.level = (byte) level;
	}
	
	public void setMultitouch(boolean multitouch) {
		
		world.multitouch = multitouch;
	}
	
	public void setSmoothAnimation(boolean smoothAnimation) {
		
		world.smoothAnimation = smoothAnimation;
	}
	
	public void setKeyBindings(KeyBindings bindings) {
		
		keyboardInputProcessor.setKeyBindings(bindings);
	}
	
	public void setController(PollingController controller) {
		
		this.controller = controller;
	}
	
	/**
	 * Moves to the next level under tickMutex, clears the world and returns to STATE_LOADING, so
	 * updateState waits for the new level to load. It is called from updateState on entering
	 * STATE_NEXT_ROUND, which already holds tickMutex; Java monitors are reentrant, so it does not
	 * block there.
	 */
	public void nextLevel() {
		
		synchronized(tickMutex) {
			Log.d(TAG, "nextLevel()");
			world.level += 1;
			Log.d(TAG, "level is now " + world.level);
			
			// For example, if LEVELS were 5, level 5 becomes 6 here and is reset to 1.
			if (world.level > GameConstants.LEVELS)
				world.level = 1;
	
			world.clear();
	
			// Clearing both flags makes the level load again and lets onLevelStart fire again once
			// loading finishes.
			world.levelLoaded = false;
			world.levelStarted = false;
	
			setState(GameConstants.STATE_LOADING);
			
			// While paused, run() never calls update(), so the new level would not begin loading
			// until this pause ended.
			if (world.isPaused)
				unpause();
		}
	}
	
	/**
	 * Called from unpause when sound is enabled; players restart their sounds only while the game
	 * is in STATE_RUNNING, after doPause stopped the looping ones.
	 */
	private void restartSounds() {
		
		Player[] players = world.players;
		
		if (players != null) {
			
			if (world.gameState == GameConstants.STATE_RUNNING) {
				
				for(int p = 0; p < players.length; p++) {
					players[p].restartSound();
				}
			}
		}
	}
	
	/**
	 * Builds a fresh single player at a spawn point chosen through the level script, and resets
	 * world and input state for a new round or a continue. The old player's bossKeys survive: they
	 * are read before resetForRespawn and copied onto the new player.
	 */
	public void initNewGame() {
		int bossKeys = 0;
		
		if(world.thisPlayer != null)
			bossKeys = world.thisPlayer.bossKeys;
		
		world.resetForRespawn();
		
		world.areaWave = 0;
		
		humanInput.playerAttached = null;
		
		if (soundEnabled)
			gameResources.soundManager.stopLoopingSounds();
		
		System.gc();
		
		Player[] players = new Player[1];
		
		LevelData levelData = gameResources.levelData;
		
		SpawnPoint pSpawn;
		
		// When the script asks for a boss-room spawn, playerBossSpawn is used if the level defines
		// one; otherwise playerSpawn is used.
		if(levelData.levelScript.spawnInBossRoom()) {
			
			if (levelData.levelEntities.playerBossSpawn != null)
				pSpawn = levelData.levelEntities.playerBossSpawn;
			else
				pSpawn = levelData.levelEntities.playerSpawn;
		} else {
			pSpawn = levelData.levelEntities.playerSpawn;
		}

		// the new player attaches itself to humanInput
		players[0] = new Player(pSpawn, 1, 1, humanInput, gameResources, world);
		world.players = players;
		// playerAttached was set to null above, so after construction it holds only what the new
		// Player attached.
		world.thisPlayer = humanInput.playerAttached;
		
		world.thisPlayer.bossKeys = bossKeys;
		
		humanInput.reset();
		// Area tracking restarts at area 0 for the player and the camera alike.
		world.thisPlayer.levelArea = 0;
		world.thisPlayer.lastKnownArea = 0;
		
		world.cameraMan.resetLevelArea();
		
		// isContinue is set on entering STATE_CONTINUE and cleared on STATE_NEXT_ROUND, so only a
		// continue after death counts a used life and lets the level reset its entities.
		if (isContinue) {
			world.levelStats.livesUsed++;
			
			if(levelData != null) {
				levelData.levelEntities.onPlayerReset(world);
			}
		}
		
		Log.d(TAG, "New Game Initialized");
	}
	
	public void setSurfaceSize(final int width, final int height) {
		
		Log.d(TAG, "setSurfaceSize(" + width + "," + height + ")");
		
		// Written under tickMutex so the size changes between ticks.
		synchronized(tickMutex) {
			
			surfaceWidth = width;
			surfaceHeight = height;
		}
	}
	
	/**
	 * Clearing this ends run()'s loop after its current pass, and run() then calls cleanUp. The
	 * field is volatile, so the loop sees writes made on other threads.
	 */
	public void setRunning(boolean isRunning) {
		
		this.isRunning = isRunning;
	}
	
	public boolean getIsRunning() {
		
		return isRunning;
	}
	
	public boolean getIsPaused() {
		return world.isPaused;
	}
	
	/**
	 * Called by outside code or by processInput on the game thread when input arrives while
	 * paused. Level music resumes only if playingMusic is set and level data exists.
	 */
	public void unpause() {
		
		// restart sounds
		if (soundEnabled)
			restartSounds();
		
		pauseAfterTick = false;
		world.isPaused = false;
		
		if (playingMusic && gameResources != null && gameResources.levelData != null)
			gameResources.musicPlayer.playMusic(gameResources.levelData.levelScript.getMusicId(), true, false);
	}
	
	/**
	 * Only sets a flag; the pause itself happens in run() once the tick in progress finishes.
	 */
	public void pause() {
		
		pauseAfterTick = true;
	}
	
	/**
	 * Runs on the game thread under tickMutex. Clearing genericInputReceived means only input that
	 * arrives after the pause can end it through processInput.
	 */
	private void doPause() {
		
		if (gameResources != null)
			gameResources.soundManager.stopLoopingSounds();
		
		World world = this.world;
		if (world != null) {
			
			world.isPaused = true;
			
			humanInput.genericInputReceived = false;
		}
	}
	
	/**
	 * Hands one event to the game thread. If the thread is interrupted while waiting, the error is
	 * logged and the event is never queued.
	 */
	public void feedInput(InputObject input) {
		
		synchronized(inputQueueMutex) {
			
			try {
				// Waits while the queue already holds 20 events; wait() lets processInput take the
				// mutex and drain the queue, and it wakes this producer afterwards.
				while (!inputQueue.offer(input))
					inputQueueMutex.wait();
			} catch (InterruptedException e) {
				Log.e("GameThread", e.getMessage(), e);
			}
		}
	}
	
	/**
	 * Drains the whole queue in one pass under inputQueueMutex, routing key and touch events to
	 * their processors, then polls the state-based sources. When none of the three processors is
	 * handling movement, all movement control on humanInput is zeroed so the player stops.
	 */
	private void processInput() {
		
		synchronized(inputQueueMutex) {
			
			ArrayBlockingQueue<InputObject> inputQueue = this.inputQueue;
			
			// Consume all input events in the queue
			while (!inputQueue.isEmpty()) {
				
				try {
					// take() cannot block here: the queue was just seen non-empty, and nothing
					// else removes from it.
					InputObject input = inputQueue.take();
					
					// send it to the input handling class for processing, then recycle it
					
					if (input.eventType == InputObject.EVENT_TYPE_KEY) {
						
						keyboardInputProcessor.processInput(input, humanInput, world);
					} else if (input.eventType == InputObject.EVENT_TYPE_TOUCH) {
						
						touchInputProcessor.processInput(input, humanInput, world);
					}
					
					// Events are pooled, so each is recycled right after processing, including
					// event types that neither branch handles.
					input.returnToPool();
				} catch (InterruptedException e) {
					Log.e("GameThread", e.getMessage(), e);
				}
			}
			
			// Wakes any producer blocked in feedInput now that the queue has room.
			inputQueueMutex.notifyAll();
		}
		
		HumanInputSource humanInput = this.humanInput;
		
		World world = this.world;
		
		// may or may not have input events on this pass for each input source.  Some controllers 
		// such as keyboard and polling controllers are state based.  They need to update the move
		// state of the player on each tick.
		
		keyboardInputProcessor.update(humanInput, world);
		
		if(controller != null && controller.isConnected()) {
			controllerInputProcessor.processInput(controller, humanInput, world);
		}
		
		if(!keyboardInputProcessor.isHandlingMove() &&
			!touchInputProcessor.isHandlingMove() &&
			!controllerInputProcessor.isHandlingMove()) {
			
			world.virtualJoyDistance = 0;
			world.virtualJoyDir = 0;
			humanInput.setControlVelocity(0);
			humanInput.setControlDir(0);
			humanInput.setControlXY(0, 0);
			humanInput.isMainControlTouched = false;
			humanInput.isStrafing = false;
		}
		
		// Any input at all ends a pause; this is how run()'s paused loop is left.
		if (world.isPaused && humanInput.genericInputReceived) {
			unpause();
		}
	}
	
	/**
	 * Also works when called from updateState inside a tick, because that thread already holds
	 * tickMutex. The new state is acted on in the next updateState call, which sees it differ from
	 * lastGameState.
	 */
	public void setState(byte state) {
		
		if(tickMutex != null) {
			
			synchronized(tickMutex) {
				Log.d(TAG, "setState(" + state + ")");
				world.gameState = state;
			}
		}
	}
	
	public void setText(String text) {
		
		world.text = text;
	}
	
	/**
	 * Returns false without stepping when paused. Otherwise it advances the world from lastTickMs
	 * to now in slices of at most MAX_UPDATE_TIME ms, so a long stall is replayed as several
	 * bounded steps. Example with a 100 ms cap: 250 ms elapsed runs slices of 100, 100 and 50,
	 * with curTickMs at last+100, last+200 and finally beginTime.
	 */
	private boolean update() {
		
		if (world.isPaused)
			return false;
		
		// get the beginning tick time
		long beginTime = System.nanoTime() / 1000000L;
		// If no whole millisecond has passed, elapsed is 0, no slice runs and tickDuration stays
		// 0.
		long elapsed = beginTime - world.lastTickMs;
		
		world.tickDuration = 0;
		
		// process the elapsed time in ticks of at most 100 ms
		while(elapsed > 0) {
			
			long finalTick = 0;
			
			if (elapsed > GameConstants.MAX_UPDATE_TIME) {
			
				finalTick = GameConstants.MAX_UPDATE_TIME;
				world.curTickMs = world.lastTickMs + finalTick;
				
			} else {
				
				finalTick = elapsed;
				world.curTickMs = beginTime;
			}
			
			elapsed -= finalTick;
			// Every update method reads tickDelta as this slice's length in milliseconds.
			world.tickDelta = finalTick;
			
			// update players
			updatePlayers();
			
			updateCamera();
			
			updateLevel();
			
			// update entities
			updateProjectiles();
			updateParticles();
			updateItems();
			updateNPCs();
			
			updateState();
			
			gameResources.soundManager.update(world);
			
			// The next slice starts where this one ended.
			world.lastTickMs = world.curTickMs;
		
			int tickDuration = (int)((System.nanoTime() / 1000000L) - beginTime);
			
			// tickDuration is measured from beginTime, so it already covers every slice run so far in
			// this call: the real processing time, not the simulated time.
			world.tickDuration = tickDuration;
		}
		
		return true;
	}
	
	private void updateCamera() {
	
		if (world.thisPlayer != null) {
	
			world.cameraMan.updatePerspective(world, world.tickDelta);
		}
		
		world.cameraMan.updateCamera(world, world.tickDelta);
	}
	
	/**
	 * Counts down the enemy charge timer, releases at most one queued creep per call once the
	 * stagger timer runs out, then updates and culls the active creeps and updates or releases the
	 * boss.
	 */
	private void updateNPCs() {
	
		World world = this.world;
	
		if (world.enemyChargeTimeLeft > 0)
			world.enemyChargeTimeLeft -= world.tickDelta;

		CameraMan cameraMan = world.cameraMan;
		
		EnemyCreep[] spawnQueue = world.creepSpawnQueue;
		EnemyCreep[] creeps = world.creeps;
		
		if (spawnQueue != null) {
			
			int spawnQueueSize = GameUtil.getUsedLength(spawnQueue);
			
			if (spawnQueueSize > 0) {
			
				world.spawnQueueTimeLeft -= world.tickDelta;
				
				if (world.spawnQueueTimeLeft < 0) {
					
					EnemyCreep spawnee = spawnQueue[0];
					
					boolean spawned = false;
					
					// only spawn when far enough away from the player
					final float respawnRange = GameConstants.PLAYER_ENEMY_SPAWN_MIN_DISTANCE;
					
					// Requires world.thisPlayer to be non-null whenever creeps are queued.
					if (spawnee.distanceTof(world.thisPlayer.xf, world.thisPlayer.yf) > respawnRange) {
						
						gameResources.soundManager.playSound(GameConstants.SOUND_SPAWN, false);
						GameUtil.addToArray(world.creeps, spawnee);
						spawned = true;
						
					}
					
					// shift the queue and re-assign timers
					if (spawnQueueSize > 1) {
						
						for (int i = 0;i < spawnQueueSize - 1;i++)
							spawnQueue[i] = spawnQueue[i + 1];
					
						world.spawnQueueTimeLeft = GameConstants.SPAWN_STAGGER_TIME;
					}
					
					// After the shift, the last used slot holds a duplicate reference and is
					// cleared.
					spawnQueue[spawnQueueSize - 1] = null;
					
					// re-queue the spawnee if it was too close to the player
					if (!spawned)
						GameUtil.addToArray(world.creepSpawnQueue, spawnee);
				}
			}
		}
		
		if (creeps != null) {
			
			int creepCount = GameUtil.getUsedLength(creeps);
			
			// update each creep
			for (int c = 0; c < creepCount; c++) {
				
				EnemyCreep creep = creeps[c];
				
				// A creep can deactivate during its own update, so isActive is checked again
				// afterwards and such a creep is removed in the same pass.
				if (creep.isActive)
					creeps[c].update(world);
				
				if (!creep.isActive) {
					
					GameUtil.removeElement(creeps, c);
					creepCount--;
				} else {
					
					// cull objects
					if (GameObject.isInView(cameraMan, creep.xf, creep.yf, creep.zf, creep.radius)) {
						creep.isVisible = true;
					} else {
						creep.isVisible = false;
					}
				}
			}
		}
		
		EnemyBoss boss = world.boss;
		
		if (boss != null) {
			
			// The check comes before the update, so a boss that deactivates during its update is
			// released on the next call.
			if (!boss.isActive) {
				
				boss.release();
				world.boss = null;
			} else {
				
				boss.update(world);
				
				if (GameObject.isInView(cameraMan, boss.xf, boss.yf, boss.zf, boss.radius)) {
					boss.isVisible = true;
				} else {
					boss.isVisible = false;
				}
			}
		}
		
	}
	
	/**
	 * Works out which level areas are visible from the camera's area and the player's last known
	 * area; created in the constructor.
	 */
	private VisibilityPortalManager visPortalMgr;
	
	/**
	 * Does nothing except pin the camera to area 0 while loading. Otherwise it refreshes visible
	 * areas, fires the script's onLevelStart once per load after the level has loaded and the
	 * player has stopped showing its spawn effect, and then updates the level entities.
	 */
	private void updateLevel() {
		
		LevelData levelData;
		CameraMan cameraMan;
		
		if (world.gameState != GameConstants.STATE_LOADING) {
			
			levelData = gameResources.levelData;
			
			if (levelData != null) {
				
				cameraMan = world.cameraMan;
				
				Level levelEntities = levelData.levelEntities;
				LevelArea[] areas = levelEntities.areas;
				
				int camLevelArea = cameraMan.levelArea;
				int playerLevelArea = 0;
				
				if(world.thisPlayer != null)
					playerLevelArea = world.thisPlayer.lastKnownArea;
				
				// Update the list of visible areas
				visPortalMgr.updateVisibility(cameraMan, areas, camLevelArea, playerLevelArea);
				
				// start the level once it has loaded and the player has spawned
				if (world.levelLoaded && !world.levelStarted && world.thisPlayer != null && !world.thisPlayer.showSpawnFx) {
					
					gameResources.levelData.levelScript.onLevelStart(world, gameResources.levelData);
					world.levelStarted = true;
				}
				
				levelEntities.update(world);
			}
		} else {
			
			world.cameraMan.levelArea = 0;
		}
		
		
	}
	
	/**
	 * Updates active objects and removes inactive ones from an array whose used length comes from
	 * GameUtil.getUsedLength.
	 */
	private void updateGameObjectArray(GameObject[] gameObjects) {
		
		if (gameObjects != null) {
			
			int arrayLength = GameUtil.getUsedLength(gameObjects);
			
			for (int a = 0; a < arrayLength; a++) {
				
				GameObject gameObject = gameObjects[a];
				
				if (gameObject.isActive) {
					
					gameObject.update(world);
				} else {
					
					GameUtil.removeElement(gameObjects, a);
					arrayLength--;
				}
			}
		}
	}
	
	/**
	 * ManagedArray.index is the last used slot, so index + 1 is the live count. An inactive
	 * projectile is moved into projectilePool for reuse and removed from the live array.
	 */
	private void updateProjectiles() {
		
		World world = this.world;
		
		ManagedArray<Projectile> projectilesArray = world.projectiles;
		ManagedArray<Projectile> projectilePool = world.projectilePool;
		
		if (projectilesArray != null) {
			
			Projectile[] projectiles = projectilesArray.array;
			
			int arrayLength = projectilesArray.index + 1;
			
			for (int a = 0; a < arrayLength; a++) {
				
				Projectile projectile = projectiles[a];
				
				// return inactive projectiles to the pool
				if (!projectile.isActive) {
					
					projectilePool.addToArray(projectile);
					projectilesArray.removeElement(a);
					
					arrayLength--;
				} else {
					
					projectile.update(world);
				}
				
			}
		}
	}
	
	/**
	 * Uses the same pooling scheme as updateProjectiles, with particlePool receiving inactive
	 * particles.
	 */
	private void updateParticles() {
		
		World world = this.world;
		
		ManagedArray<Particle> particlesArray = world.particles;
		ManagedArray<Particle> particlePool = world.particlePool;
		
		if (particlesArray != null) {
			
			Particle[] particles = particlesArray.array;
			
			int arrayLength = particlesArray.index + 1;
			
			for (int a = 0; a < arrayLength; a++) {
				
				Particle particle = particles[a];
				
				// return inactive particles to the pool
				if (!particle.isActive) {
					
					particlePool.addToArray(particle);
					particlesArray.removeElement(a);
					
					arrayLength--;
				} else {
					
					particle.update(world);
				}
				
			}
		}
	}

	/**
	 * Follows the same update-then-cull pattern as creeps: an item that expires during its update
	 * is removed in the same pass.
	 */
	private void updateItems() {
		
		World world = this.world;
		
		GameItem[] items = world.items;
		
		if (items != null) {
			
			int itemsLength = GameUtil.getUsedLength(items);
			
			// update each item
			for (int a = 0; a < itemsLength; a++) {
				GameItem item = items[a];
				
				if (item.isActive)
					item.update(world);
				
				// cull the item if it has expired
				if (!item.isActive) {
					
					GameUtil.removeElement(items, a);
					itemsLength--;
				}
			}
		}
	}

	/**
	 * Written by setSurfaceSize under tickMutex.
	 */
	private int surfaceWidth;
	private int surfaceHeight;

	/**
	 * Runs once per slice as the final step. Entry work for a state runs only on the slice where
	 * world.gameState first differs from lastGameState, and each branch then does that state's
	 * per-slice work. Transitions go through setState, so the next state's entry work happens on
	 * the following slice. STATE_WEP_EQUIP and STATE_ACHIEVEMENTS finish by moving to whatever
	 * world.pendingState holds.
	 */
	private void updateState() {

		int state = world.gameState;

		boolean stateChanged = false;

		if (state != lastGameState)
			stateChanged = true;

		lastGameState = state;

		if (stateChanged) {

			Log.d(TAG, "GameState changed to " + state);
			
			// On every change, leftover timers and held move, touch and fire input are cleared so
			// nothing held on the previous screen carries into the new one.
			world.stateTransitioning = false;
			world.stateTransitionTimeLeft = 0;
			
			world.virtualJoyDistance = 0;
			world.virtualJoyDir = 0;
			humanInput.setControlVelocity(0);
			humanInput.setControlDir(0);
			humanInput.setControlXY(0, 0);
			humanInput.isMainControlTouched = false;
			humanInput.isStrafing = false;
			humanInput.shootingStarted = false;
			humanInput.setShooting(false);
			humanInput.screenFirePressed = false;

			// This runs on the game thread, which gets maximum priority only while gameplay is
			// running.
			if (state == GameConstants.STATE_RUNNING) {

				Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

			} else {

				Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
			}
			
			gameResources.soundManager.stopLoopingSounds();
			
			if (world.thisPlayer != null)
				world.thisPlayer.wepSoundStreamId = -1;
		}

		// Once the surface exists, this starts a fresh load.
		if (state == GameConstants.STATE_READY) {

			if (isSurfaceCreated) {

				world.levelLoaded = false;
				world.levelStarted = false;

				setState(GameConstants.STATE_LOADING);

				Log.d(TAG, "Loading level " + world.level);
			}

		} else if (state == GameConstants.STATE_LOADING) {

			// Nothing happens until world.levelLoaded becomes true. Then the script is
			// initialised, stats are reset and the saved kill total is carried in. Story mode
			// shows its intro first, while other modes go straight to weapon equip and then to
			// STATE_STARTING.
			if (world.levelLoaded) {
				
				gameResources.levelData.levelScript.init(world, gameResources.levelData);
				
				world.levelStats.reset();
				
				world.levelStats.accumKills = gameResources.saveStateManager.getEnemyKills();

				if(world.gameMode == GameConstants.GAME_MODE_STORY) {
					setState(GameConstants.STATE_STORY_START);
				} else {
					world.pendingState = GameConstants.STATE_STARTING;
					setState(GameConstants.STATE_WEP_EQUIP);
				}
			}
		} else if (state == GameConstants.STATE_RUNNING) {

			if (stateChanged) {
				
				world.blackOut = false;
				// clear the text state
				setText("");
				gameResources.musicPlayer.playMusic(gameResources.levelData.levelScript.getMusicId(), true, false);
			}
			
			Player thisPlayer = world.thisPlayer;
			
			// On the player's death, music pauses and achievements are shown, after which
			// pendingState leads to the continue prompt.
			if(thisPlayer != null && !thisPlayer.isActive) {
				playingMusic = false;
				gameResources.musicPlayer.pauseMusic();
				world.pendingState = GameConstants.STATE_CONTINUE_PROMPT;
				setState(GameConstants.STATE_ACHIEVEMENTS);
			}
		} else if (state == GameConstants.STATE_STORY_START) {

			if (stateChanged) {
				humanInput.genericInputReceived = false;
				gameResources.musicPlayer.playMusic(6, true, true);
			}
			
			// Any input ends the story intro and opens weapon equip, which then starts the round.
			if (humanInput.genericInputReceived) {
				world.pendingState = GameConstants.STATE_STARTING;
				setState(GameConstants.STATE_WEP_EQUIP);
				
				gameResources.musicPlayer.pauseMusic();
			}
			
		} else if (state == GameConstants.STATE_READ_LETTER) {

			// letterAnimation moves between 0 and 1 by tickDelta/750 per slice, so a full open or
			// close takes 750 ms; a 16 ms slice moves it about 0.0213.
			if (stateChanged)
				humanInput.genericInputReceived = false;

			if(humanInput.genericInputReceived)
				world.closingLetter = true;
			
			// Once the letter is fully closed, it either ends the level through achievements and
			// the result screen, or play resumes.
			if (world.closingLetter) {

				if (world.letterAnimation > 0) {

					world.letterAnimation -= (world.tickDelta / 750f);

					if (world.letterAnimation < 0) {

						world.letterAnimation = 0;
						world.closingLetter = false;

						if (world.quitAfterLetter) {
							world.pendingState = GameConstants.STATE_LEVEL_RESULT;
							setState(GameConstants.STATE_ACHIEVEMENTS);
						} else {
							setState(GameConstants.STATE_RUNNING);
							
							setText("");
						}
					}
				}
			} else {

				if (world.letterAnimation < 1) {
					world.letterAnimation += (world.tickDelta / 750f);

					if (world.letterAnimation > 1)
						world.letterAnimation = 1;
				}
			}
		} else if (state == GameConstants.STATE_STARTING || state == GameConstants.STATE_CONTINUE) {

			boolean initNewGame = true;
			
			if (stateChanged) {
				
				world.cameraMode = GameConstants.CAMERA_MODE_FOLLOW_PLAYER;
				
				// Restores perspective 0 if that was the one in use before the result screen
				// switched it to 1.
				if (world.lastPerspective == 0)
					world.perspective = world.lastPerspective;
				
				if (state == GameConstants.STATE_STARTING)
					world.blackOut = true;
				
				if (state == GameConstants.STATE_CONTINUE)
					isContinue = true;
				
				// Starting and continuing both create a new player and start the level music, and
				// on entry they go straight to STATE_RUNNING.
				if (initNewGame) {
					Log.d(TAG, "starting/next round/continue initNewGame");
					world.lastTickMs = System.nanoTime() / 1000000L;
					initNewGame();
					gameResources.musicPlayer.playMusic(gameResources.levelData.levelScript.getMusicId(), true, true);
					playingMusic = true;
					Log.d(TAG, "setting state to running");
					setState(GameConstants.STATE_RUNNING);
				}
			}

		} else if (state == GameConstants.STATE_NEXT_ROUND) {
			
			// isContinue is cleared so the fresh level does not count a used life; nextLevel then
			// puts the game into loading.
			if (stateChanged) {
				isContinue = false;
				nextLevel();
			}
			
			
		} else if (state == GameConstants.STATE_CONTINUE_PROMPT) {
			
			if (stateChanged) {
				gameResources.soundManager.playSound(GameConstants.SOUND_CAPTOR_LAUGH, true);
				
				setText("You have died.\n\n-Touch To Try Again-");
				
				humanInput.genericInputReceived = false;
			}
			
			// Any input after the death message leads through weapon equip to STATE_CONTINUE.
			if (humanInput.genericInputReceived) {
				
				setText("");
				
				world.pendingState = GameConstants.STATE_CONTINUE;
				setState(GameConstants.STATE_WEP_EQUIP);
				
			}
				
		} else if (state == GameConstants.STATE_LEVEL_RESULT) {
			
			if (stateChanged) {
	
				setText("");
				
				playingMusic = false;
				gameResources.musicPlayer.stopMusic();
				
				Log.d(TAG, "In Level Result State");
				// The current perspective is saved and perspective 0 is swapped for 1 on the
				// result screen; STATE_STARTING and STATE_CONTINUE restore 0.
				world.lastPerspective = world.perspective;
				
				if(world.lastPerspective == 0)
					world.perspective = 1;
				
				humanInput.genericInputReceived = false;
				world.rendererDoneAnimating = false;
				world.rendererUserRequestHurry = false;
				
				world.levelStats.nextUnlock = WeaponUnlockManager.getKillsToNextUnlock(world.weaponUnlocks, world.levelStats.accumKills);
				
			} 
			
			// Input while the renderer is still animating only asks it to hurry; input after it
			// has finished moves on. In story mode the game is won after the last level and
			// otherwise moves to the next round; other modes quit without a win.
			if (humanInput.genericInputReceived) {
				
				humanInput.genericInputReceived = false;
				
				if (world.rendererDoneAnimating) {
				
					if(world.gameMode == GameConstants.GAME_MODE_STORY)
					{
						Log.d(TAG, "Setting state to next round");
						
						// after the last level the game is won
						if(world.level + 1 > GameConstants.LEVELS) {
							quit(true);
						}
						else
							setState(GameConstants.STATE_NEXT_ROUND);
					}
					else {
						quit(false);
					}

				} else {
				
					// hurry the result animation along after a touch by the user
					world.rendererUserRequestHurry = true;
				}
			}
		} else if (state == GameConstants.STATE_GAME_OVER) {
			
			if (stateChanged) {
				setText(context.getResources().getText(R.string.game_over).toString());
			}
			
			// The first slice arms a 3000 ms timer and later slices count it down by tickDelta.
			// stateTransitioning is cleared on every state change, so each state arms its own
			// timer.
			if (!world.stateTransitioning) {
				world.stateTransitioning = true;
				world.stateTransitionTimeLeft = 3000;
			} else {
				world.stateTransitionTimeLeft -= world.tickDelta;
				
				if (world.stateTransitionTimeLeft <= 0) {
					
					quit(false);
				}
			}
		} else if (state == GameConstants.STATE_WEAPON_UNLOCKED) {
			
			if (stateChanged)
				setText("You Unlocked A\nNew Weapon!");
			
			if (!world.stateTransitioning) {
				world.stateTransitioning = true;
				world.stateTransitionTimeLeft = 2000;
			} else {
				world.stateTransitionTimeLeft -= world.tickDelta;
				
				if (world.stateTransitionTimeLeft <= 0) {
					world.pendingState = GameConstants.STATE_RUNNING;
					setText("");
					setState(GameConstants.STATE_WEP_EQUIP);
				}
			}
			
		} else if (state == GameConstants.STATE_ACHIEVEMENTS) {
			
			// transitionTime is set to 0 only on the entry slice, which is also the slice that
			// arms the timer. So with no new achievements, the next slice's countdown already
			// reaches 0 and moves to pendingState; with some, the text shows for 3000 ms.
			short transitionTime = 3000;
			
			if (stateChanged) {
				
				// save the earned kills
				gameResources.saveStateManager.setEnemyKills(world.levelStats.accumKills);
				
				Log.d(TAG, "In Achievements State");
				
				ArrayList<String> newAchievements = calcNewAchievements();
				
				int newAchievementsSize = newAchievements.size();
				
				if(newAchievementsSize > 0) {
				
					// The text is the label line followed by one achievement per line with no
					// trailing newline, for example the label, a newline, the first name, a
					// newline, the second name.
					StringBuffer achievementsText = new StringBuffer();
					achievementsText.append(context.getString(R.string.achievements_label)).append("\n");
					
					for(int a = 0; a < newAchievementsSize; a++) {
						achievementsText.append(newAchievements.get(a));
						
						if(a < newAchievementsSize - 1)
							achievementsText.append("\n");
					}
					
					setText(achievementsText.toString());
				} else {
					transitionTime = 0;
				}
			}
			
			if (!world.stateTransitioning) {
				world.stateTransitioning = true;
				world.stateTransitionTimeLeft = transitionTime;
				
			} else {
				world.stateTransitionTimeLeft -= world.tickDelta;
				
				if (world.stateTransitionTimeLeft <= 0)
					setState(world.pendingState);
			}
		} else if (state == GameConstants.STATE_WEP_EQUIP) {
			
			// On entry, persistent-ammo items are removed from the level and the UI is reset. Each
			// slice then applies at most one step up and one step down to the slot in
			// changePressed. On finishedPressed it saves every slot, loads the player's ammo and
			// moves to pendingState.
			WepEquipUI wepEquipUI = world.wepEquipUI;
			
			if (stateChanged) {
				// remove weapon items from the level
				GameItem[] items = world.items;
				
				int itemsCount = GameUtil.getUsedLength(items);
				
				for (int i = 0; i < itemsCount; i++) {
					
					GameItem item = items[i];
						
					if (item.config.type == ItemConfiguration.TYPE_PERSISTENT_AMMO) {
						
						GameUtil.removeElement(items, i);
						itemsCount--;
						// Decrementing both the count and the index keeps the loop on the same
						// index after a removal.
						i--;
					}
				}
				
				wepEquipUI.reset();
			}
			
			int[] equippedWeps;
			boolean nextWep;
			int i;
			int lastEquippedWep;
			
			// Example with two slots holding 1 and 2 and weaponUnlocks of 4: up on the first slot
			// skips 2, which the second slot holds, and lands on 3. Another up gives 4, which is
			// not below weaponUnlocks, so the slot becomes WEAPON_NONE.
			if (wepEquipUI.changePressed > -1 && wepEquipUI.changeDir == 1) {
				
				gameResources.soundManager.playSound(GameConstants.SOUND_WEP_CHANGE, true);
				
				nextWep = true;
				
				equippedWeps = world.equippedWeapons;
				
				i = wepEquipUI.changePressed;
				
				lastEquippedWep = equippedWeps[i];
				
				// advance to the next weapon not equipped in another slot
				while (nextWep) {
					
					equippedWeps[i] += 1;
					nextWep = false;
					
					for (int e = 0; e < GameConstants.MAX_EQUIPPED_WEAPONS; e++) {
						
						if (e != i && equippedWeps[e] != GameConstants.WEAPON_NONE && equippedWeps[e] == equippedWeps[i]) {
							nextWep = true;
							break;
						}
					}
					
					if (equippedWeps[i] >= world.weaponUnlocks) {
						equippedWeps[i] = GameConstants.WEAPON_NONE;
						nextWep = false;
					}
				}
				
				// The slot's animation starts from the weapon it held before, and changeDir is
				// reset so each press moves only one step.
				wepEquipUI.animations[i].animating = true;
				wepEquipUI.animations[i].amount = 0;
				wepEquipUI.animations[i].dir = 1;
				wepEquipUI.animations[i].lastWepConfigNum = lastEquippedWep;
				
				wepEquipUI.changeDir = 0;
			}
			
			if (wepEquipUI.changePressed > -1 && wepEquipUI.changeDir == -1) {
				
				gameResources.soundManager.playSound(GameConstants.SOUND_WEP_CHANGE, true);
				
				nextWep = true;
				
				equippedWeps = world.equippedWeapons;
				
				i = wepEquipUI.changePressed;
				
				lastEquippedWep = equippedWeps[i];
				
				// step back to the previous weapon not equipped in another slot
				while (nextWep) {
					
					// From WEAPON_NONE the search wraps to the highest unlocked weapon,
					// weaponUnlocks - 1; stepping below 0 leaves the slot at WEAPON_NONE.
					if (equippedWeps[i] == GameConstants.WEAPON_NONE) {
						equippedWeps[i] = world.weaponUnlocks - 1;
					} else {
						equippedWeps[i] -= 1;
					}
					nextWep = false;
					
					for (int e = 0; e < GameConstants.MAX_EQUIPPED_WEAPONS; e++) {
						
						if (e != i && equippedWeps[e] != GameConstants.WEAPON_NONE && equippedWeps[e] == equippedWeps[i]) {
							nextWep = true;
							break;
						}
					}
					
					if (equippedWeps[i] < 0) {
						equippedWeps[i] = GameConstants.WEAPON_NONE;
						nextWep = false;
					}
				}
				
				wepEquipUI.animations[i].animating = true;
				wepEquipUI.animations[i].amount = 0;
				wepEquipUI.animations[i].dir = -1;
				wepEquipUI.animations[i].lastWepConfigNum = lastEquippedWep;
				
				wepEquipUI.changeDir = 0;
			}			
			
			if (wepEquipUI.finishedPressed) {
				
				for (i = 0; i < GameConstants.MAX_EQUIPPED_WEAPONS; i++) {
					gameResources.saveStateManager.setWeaponSlot(i, world.equippedWeapons[i]);
				}
				
				if(world.thisPlayer != null)
					world.thisPlayer.loadoutAmmo(world);
				
				gameResources.soundManager.playSound(GameConstants.SOUND_WEP_CHANGE, true);
				
				setState(world.pendingState);
			}
			
			// amount grows by tickDelta/1000*4 per slice, so a slot change animates for about 250
			// ms; a 16 ms slice adds 0.064.
			final float slotAnimationRate = 4f;
			float delta = (world.tickDelta / 1000f) * slotAnimationRate;
			WepEquipUI.WepEquipAnimation[] animations = wepEquipUI.animations;
			for (i = 0; i < GameConstants.MAX_EQUIPPED_WEAPONS; i++) {
				
				if (animations[i].animating)
					animations[i].amount += delta;
					
				if (animations[i].amount > 1) {
					animations[i].animating = false;
					animations[i].amount = 0;
				}
			}
		}
	}

	/**
	 * Stops the loop after its current pass and reports the result to the game-over handler, so
	 * setGameOverHandler must have been called first. When called from inside a tick, run()
	 * finishes that tick, leaves its loop and calls cleanUp.
	 */
	public void quit(boolean gameWon) {
		
		world.blackOut = true;
		
		isRunning = false;
		gameOverHandler.gameOver(gameWon);
	}

	/**
	 * While paused, the loop only handles input every 100 ms and keeps moving lastTickMs forward,
	 * so time spent paused is not simulated after resuming. Ticks are gated by world.updateNeeded,
	 * which is cleared after each tick, so the thread otherwise sleeps in 2 ms steps until the
	 * flag is set again.
	 */
	@Override
	public void run() {

		while (!isSurfaceCreated && isRunning) {

			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
		}
		
		// initialize the lastTickMs time
		world.lastTickMs = System.nanoTime() / 1000000L;
		
		while (isRunning) {
			
			while(world.isPaused && isRunning) {
				try {
					processInput();

					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
				
				// restart the timer here too
				world.lastTickMs = System.nanoTime() / 1000000L;
			}
			
			long beginTime = System.nanoTime() / 1000000L;
			long elapsed = beginTime - world.lastTickMs;
			
			if (world.updateNeeded) {

				processInput();
				
				try {

					synchronized(tickMutex) {
						
						world.getLock();
						
						update();
						
						if (pauseAfterTick) {
							
							pauseAfterTick = false;
							doPause();
						}
					}
				} catch (Throwable t) {

					// The finally block always clears updateNeeded and releases the world lock,
					// even when the tick throws and the exception is rethrown here.
					throw new RuntimeException(t);
				} finally {

					world.updateNeeded = false;
					world.releaseLock();
				}

			} else {

				try {
					Thread.sleep(2);
				} catch (InterruptedException e) {}
			}
		}
		
		cleanUp();
	}
	
	/**
	 * Every slot in players must be non-null; initNewGame creates an array of exactly one.
	 */
	private void updatePlayers() {
		
		World world = this.world;
		Player[] players = world.players;
		
		if (players != null) {
			
			for (int playerIndex = 0, playersLength = players.length; playerIndex < playersLength; playerIndex++) {
				
				Player player = players[playerIndex];
				
				player.update(world);
			}
		}
	}
	
	private ArrayList<String> calcNewAchievements() {
		
		return achievementCalculator.calcNewAchievements(context, world);
	}
	
	public void setGameOverHandler(GameOverHandler gameOverHandler) {
		this.gameOverHandler = gameOverHandler;
	}
	
	/**
	 * Drops the references to context, world, resources and helpers; cleanUp calls this when run()
	 * ends.
	 */
	public void release() {
		
		Log.d(TAG, "Releasing Resources");
		
		if (isRunning)
			isRunning = false;
		
		context = null;
		gameOverHandler = null;
		
		if (humanInput != null)
			humanInput.release();
		
		world = null;
		gameResources = null;
		humanInput = null;
		visPortalMgr = null;
		
		if (achievementCalculator != null)
			achievementCalculator.release();
		
		achievementCalculator = null;
		
		if (actionSequence != null)
			actionSequence.release();
		
		actionSequence = null;
		tickMutex = null;
		
		Log.d(TAG, "Finished Releasing Resources.");
	}
	
	private void cleanUp() {
		
		Log.d(TAG, "Cleaning Up");
		
		release();
	}

	/**
	 * Turning sound on initialises the sound manager and turning it off releases it. When sound
	 * stays on but the quality changes, the manager is released and re-initialised at the new
	 * quality. Both init paths reload the current level's sounds when a level script is present,
	 * and turning sound off while changing quality only records hq.
	 */
	public void setSoundEnabled(boolean enabled, boolean hq) {
		
		boolean oldHq = world.hqSoundFx;
		
		world.hqSoundFx = hq;
		
		if (soundEnabled != enabled) {
			
			soundEnabled = enabled;
			
			SoundManager soundMgr = gameResources.soundManager;
			
			soundMgr.setEnabled(enabled);
			
			if (enabled)
			{
				soundMgr.init(hq);
				
				if(gameResources.levelData != null && gameResources.levelData.levelScript != null) {
					soundMgr.loadLevelSounds(gameResources.levelData.levelScript);
				}
			}
			else
				soundMgr.release();
		} else if (oldHq != hq && enabled) {
			
			SoundManager soundMgr = gameResources.soundManager;
			
			soundMgr.release();
			soundMgr.init(hq);
			
			if(gameResources.levelData != null && gameResources.levelData.levelScript != null) {
				soundMgr.loadLevelSounds(gameResources.levelData.levelScript);
			}
		}
	}
	
	public void setVibrationEnabled(boolean enabled) {
		
		gameResources.vibrationManager.setEnabled(enabled);
	}
}
