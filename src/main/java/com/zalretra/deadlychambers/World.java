/*
 * Holds the shared game state: fixed-size arrays of creeps, items and a creep spawn queue, pooled
 * projectiles and particles, the players, the boss, and many flags and counters for game state,
 * level, camera, input and settings. The constructor sizes every array once and fills the
 * projectile and particle pools. getProjectileFromPool and getParticleFromPool hand those objects
 * out, and clear and resetForRespawn give them back. Threads that share the arrays bracket their
 * access with getLock and releaseLock. release calls clear and then drops the creep arrays, the
 * camera and the HUD config.
 */
package com.zalretra.deadlychambers;

import android.util.Log;

import com.zalretra.deadlychambers.gameobjects.EnemyBoss;
import com.zalretra.deadlychambers.gameobjects.EnemyCreep;
import com.zalretra.deadlychambers.gameobjects.Particle;
import com.zalretra.deadlychambers.gameobjects.Player;
import com.zalretra.deadlychambers.gameobjects.Projectile;

import java.util.Random;

/**
 * Models game world.
 * 
 */
public class World {
	private static final String TAG = "World";

	public static final Random RNG = new Random();
	
	/**
	 * Capacities are fixed at construction, and nothing in this class grows the arrays afterwards.
	 */
	public static final int MAX_CREEPS = 50;
	public static final int MAX_ITEMS = 20;
	public static final int MAX_PARTICLES = 100;
	public static final int MAX_PROJECTILES = 100;
	
	// might need to adjust this depending on number of possible creeps
	// on a level and how flurried the spawning is
	public static final int MAX_CREEP_SPAWN_QUEUE = 50;
	
	// simple spin lock guarding the shared world arrays
	private volatile boolean isLocked = false; // true = lock is in use, false = lock may be taken
	
	// spin until the lock is free, then take it
	public synchronized void getLock() {
		// getLock is synchronized, so only one caller at a time runs this check-and-set.
		// releaseLock is not synchronized, so the holder can clear the volatile flag while a
		// waiter spins here holding the monitor.
		while (isLocked) { // wait for lock to be released
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				// An interrupt is only logged, and the wait goes on until the flag clears.
				Log.e(TAG, e.getMessage(), e);
			}
		}
		isLocked = true;
	}
	
	// release lock when done with the shared arrays
	public void releaseLock() {
		// No ownership check is made, so any caller can clear the flag; only the thread that took
		// the lock should call this.
		isLocked = false;
	}

	public GameItem[] items;
	
	public Player[] players;
	public Player thisPlayer;
	
	/**
	 * Live projectiles. Their objects come from projectilePool and go back there on clear or
	 * resetForRespawn.
	 */
	public ManagedArray<Projectile> projectiles;
	public ManagedArray<Projectile> projectilePool;
	
	public EnemyCreep[] creeps;
	public EnemyCreep[] creepSpawnQueue;
	public EnemyBoss boss;
	
	public ManagedArray<Particle> particles; // for particle system
	public ManagedArray<Particle> particlePool; // for particle system
	
	public CameraMan cameraMan;
	
	// holds all the current stats
	public LevelStats levelStats;
	/**
	 * Sized to GameConstants.MAX_EQUIPPED_WEAPONS, with every entry starting at 0.
	 */
	public int[] equippedWeapons;
	
	public boolean multitouch;
	public boolean hqSoundFx;
	public boolean smoothAnimation;
	
	public byte gameState;
	public byte pendingState;
	public byte gameMode;
	public byte difficulty;
	
	public boolean quitAfterLetter;
	public int spawnQueueTimeLeft;
	public long curTickMs;
	public long lastTickMs;
	public long tickDelta;
	public int tickDuration;
	public short viewX;
	public short viewY;
	public byte level; // current level of this world
	public boolean levelLoaded;
	public boolean stateTransitioning;
	public short stateTransitionTimeLeft;
	public boolean blackOut;
	public boolean levelStarted;
	public boolean closingLetter;
	public float letterAnimation;
	public boolean rendererDoneAnimating;
	public boolean rendererUserRequestHurry;
	public String text;
	public boolean isPaused;
	public int fps;
	public boolean updateNeeded;
	public String levelText;
	public int perspective;
	public int lastPerspective;
	public byte cameraMode;
	public int glanceAngle;
	public int enemyChargeTimeLeft;
	public HUDComponentConfiguration hudComponentConfig;
	public WepEquipUI wepEquipUI;
	
	public float zRotation;
	
	public int area;
	public int areaWave;
	
	public int weaponUnlocks;
	
	// for virtual joystick and mouse
	public int virtualJoyDir;
	public int virtualJoyDistance;
	public float virtualMouseXDelta;
	public float virtualMouseYDelta;

	public World() {
		// initialize lists with max sizes to omit having to do further resizing
		creeps = new EnemyCreep[MAX_CREEPS];
		items = new GameItem[MAX_ITEMS];
		creepSpawnQueue = new EnemyCreep[MAX_CREEP_SPAWN_QUEUE];
		// Each live array and its pool have the same capacity, so the pool can take back every
		// live object.
		projectiles = new ManagedArray<Projectile>(new Projectile[MAX_PROJECTILES]);
		projectilePool = new ManagedArray<Projectile>(new Projectile[MAX_PROJECTILES]);
		particles = new ManagedArray<Particle>(new Particle[MAX_PARTICLES]);
		particlePool = new ManagedArray<Particle>(new Particle[MAX_PARTICLES]);

		levelStats = new LevelStats();
		equippedWeapons = new int[GameConstants.MAX_EQUIPPED_WEAPONS];
		multitouch = false;
		hqSoundFx = true;
		smoothAnimation = true;
		thisPlayer = null;
		boss = null;
		gameState = GameConstants.STATE_READY;
		pendingState = GameConstants.STATE_STARTING;
		gameMode = GameConstants.GAME_MODE_STORY;
		difficulty = GameConstants.DIFFICULTY_EASY;
		quitAfterLetter = false;
		spawnQueueTimeLeft = 0;
		level = GameConstants.DEFAULT_LEVEL;
		levelLoaded = false;
		stateTransitioning = false;
		stateTransitionTimeLeft = 0;
		blackOut = false;
		levelStarted = false;
		closingLetter = false;
		letterAnimation = 0f;
		rendererDoneAnimating = false;
		rendererUserRequestHurry = false;
		text = "";
		isPaused = false;
		updateNeeded = false;
		levelText = "";
		perspective = GameConstants.DEFAULT_PERSPECTIVE;
		lastPerspective = GameConstants.DEFAULT_PERSPECTIVE;
		cameraMode = GameConstants.CAMERA_MODE_FOLLOW_PLAYER;
		glanceAngle = 0;
		hudComponentConfig = new HUDComponentConfiguration();
		wepEquipUI = new WepEquipUI();
		area = 0;
		areaWave = 0;
		weaponUnlocks = 1;
		
		// This must run after the pool arrays above exist, since it fills them.
		createPools();
	}
	
	public void createPools() {
		// fill up the projectile pool to avoid allocs at runtime
		ManagedArray<Projectile> list = projectilePool;
		// Every pool slot is filled up front with MAX_PROJECTILES objects, so gameplay draws from
		// the pool instead of allocating.
		for (int i = 0; i < MAX_PROJECTILES; i++) {
			list.addToArray(new Projectile());
		}
		
		// particle pool
		ManagedArray<Particle> particleList = particlePool;
		for (int i = 0; i < MAX_PARTICLES; i++) {
			particleList.addToArray(new Particle());
		}
	}
	
	public Projectile getProjectileFromPool() {
		Projectile projectile = null;
		
		ManagedArray<Projectile> list = projectilePool;
		
		// Takes the element at the pool's current index and removes it. With index -1 the pool is
		// empty and null is returned, so callers must handle null.
		if (list.index > -1) {
			projectile = list.array[list.index];
			list.removeElement(list.index);
		}
		
		return projectile;
	}
	
	public Particle getParticleFromPool() {
		Particle particle = null;
		
		ManagedArray<Particle> list = particlePool;
		
		// Same scheme as getProjectileFromPool: returns null once the particle pool's index is -1.
		if (list.index > -1) {
			particle = list.array[list.index];
			list.removeElement(list.index);
		}
		
		return particle;
	}
	
	public Player getPlayer(int playerNumber) {
		Player player = null;
		
		// Returns the first player whose number matches, or null when players is unset or nothing
		// matches. p.number is read without a null check, so players must hold no null entries.
		if (players != null) {
			for (Player p : players) {
				if (p.number == playerNumber) {
					player = p;
					break;
				}
			}
		}
		
		return player;
	}
	
	/**
	 * Same as clear but keeps items of type 4 in the world.
	 */
	public void resetForRespawn() {
		// release all those old in-game objects
		if (players != null) {
			// Players are released and the array is dropped, so a new players array must be set
			// before getPlayer finds anyone again.
			for (int i = 0; i < players.length; i++) {
				players[i].release();
			}
			players = null;
		}
		
		thisPlayer = null;
		
		if (projectiles != null) {
			// index is the last used slot. With index 2, the loop returns slots 0, 1 and 2 to the
			// pool, nulls them and sets index to -1, meaning empty.
			int length = projectiles.index + 1;
			Projectile[] array = projectiles.array;
			for (int i = 0; i < length; i++) {
				projectilePool.addToArray(array[i]);
				array[i] = null;
			}

			projectiles.index = -1;
		}
		
		if (particles != null) {
			int length = particles.index + 1;
			Particle[] array = particles.array;
			for (int i = 0; i < length; i++) {
				particlePool.addToArray(array[i]);
				array[i] = null;
			}

			particles.index = -1;
		}
		
		if (items != null) {
			// length is read once from the used prefix. Boss-key items are lifted out of slot i
			// and re-added with GameUtil.addToArray so they stay in the world; every other item is
			// released and its slot nulled.
			int length = GameUtil.getUsedLength(items);
			for (int i = 0; i < length; i++) {
				if (items[i].config.type == ItemConfiguration.TYPE_BOSS_KEY) {
					GameItem item = items[i];
					items[i] = null;
					GameUtil.addToArray(items, item);
				}
				else {
					items[i].release();
					items[i] = null;
				}
			}
		}
		
		if (creeps != null) {
			// Creep slots may be null, so each is checked before release.
			for (int i = 0; i < creeps.length; i++) {
				if (creeps[i] != null) {
					creeps[i].release();
					creeps[i] = null;
				}
			}
		}
		
		if (creepSpawnQueue != null) {
			for (int i = 0; i < creepSpawnQueue.length; i++) {
				if (creepSpawnQueue[i] != null) {
					creepSpawnQueue[i].release();
					creepSpawnQueue[i] = null;
				}
			}
		}
		
		if (boss != null) {
			boss.release();
		}
		boss = null;
		
		// The view offset and area wave restart, but area, level, levelStats and settings are left
		// as they are.
		viewX = 0;
		viewY = 0;
		areaWave = 0;
		
		quitAfterLetter = false;
	}
	
	public void clear() {
		// reset this static counter so that new objects get ids
		// starting from zero
		GameObject.nextId = 0;
		
		// release all those old in-game objects
		if (players != null) {
			for (int i = 0; i < players.length; i++) {
				players[i].release();
			}
			players = null;
		}
		
		thisPlayer = null;
		
		if (projectiles != null) {
			int length = projectiles.index + 1;
			Projectile[] array = projectiles.array;
			for (int i = 0; i < length; i++) {
				projectilePool.addToArray(array[i]);
				array[i] = null;
			}

			projectiles.index = -1;
		}
		
		if (particles != null) {
			int length = particles.index + 1;
			Particle[] array = particles.array;
			for (int i = 0; i < length; i++) {
				particlePool.addToArray(array[i]);
				array[i] = null;
			}

			particles.index = -1;
		}
		
		// Unlike resetForRespawn, this releases every item, boss keys included.
		if (items != null) {
			int length = GameUtil.getUsedLength(items);
			for (int i = 0; i < length; i++) {
				items[i].release();
				items[i] = null;
			}
		}
		
		if (creeps != null) {
			for (int i = 0; i < creeps.length; i++) {
				if (creeps[i] != null) {
					creeps[i].release();
					creeps[i] = null;
				}
			}
		}
		
		if (creepSpawnQueue != null) {
			for (int i = 0; i < creepSpawnQueue.length; i++) {
				if (creepSpawnQueue[i] != null) {
					creepSpawnQueue[i].release();
					creepSpawnQueue[i] = null;
				}
			}
		}
		
		if (boss != null) {
			boss.release();
		}
		boss = null;
		
		viewX = 0;
		viewY = 0;
		areaWave = 0;
		
		quitAfterLetter = false;
	}
	
	public void release() {
		// clear runs first, while the arrays still exist, so their objects are released before the
		// references are dropped.
		clear();
		
		creeps = null;
		creepSpawnQueue = null;
		
		cameraMan = null;
		hudComponentConfig = null;
	}
	
}
