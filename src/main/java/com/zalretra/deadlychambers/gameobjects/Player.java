/*
 * Implements a player-controlled or AI-controlled character whose position is held as 16.16
 * fixed-point integers. Each running tick, update steps AI input, invincibility, area lookup,
 * weapons and physics in that order, then refreshes sound and animation in every game state.
 * Physics writes velocity, velocityAngle and curxySpeed, which updateAnimation reads to choose
 * walk, run or strafe clips. The animation then stores maxZ, which fireWeapon uses as shot height
 * on later ticks. A player built from an id alone needs initialize before update can run, and
 * release must come last because it clears the resources update depends on.
 */
package com.zalretra.deadlychambers.gameobjects;

import android.graphics.Canvas;
import android.util.FloatMath;
import android.util.Log;

import com.zalretra.deadlychambers.GameAI;
import com.zalretra.deadlychambers.GameConfiguration;
import com.zalretra.deadlychambers.GameConstants;
import com.zalretra.deadlychambers.GameObject;
import com.zalretra.deadlychambers.GameResources;
import com.zalretra.deadlychambers.GameUtil;
import com.zalretra.deadlychambers.PlayerInputSource;
import com.zalretra.deadlychambers.ProjectileConfiguration;
import com.zalretra.deadlychambers.WeaponConfiguration;
import com.zalretra.deadlychambers.World;
import com.zalretra.deadlychambers.collisions.Collisions;
import com.zalretra.deadlychambers.level.LevelArea;
import com.zalretra.deadlychambers.level.SpawnPoint;
import com.zalretra.md2.AnimationManager;
import com.zalretra.md2.AnimationSequence;
import com.zalretra.md2.Model;
import com.zalretra.xyzutils.FPMath;

import javax.vecmath.Vector3f;

/**
 * A game object that combines input, weapon firing, sliding ellipsoid collision and model
 * animation for one character.
 */
public class Player extends GameObject {
	
	private static final int CHEER_START_DELAY = 1000;

	public static final float SPHERE_COLLISION_RADIUS = 0.75F;
	
	/* Ellipsoid collision radius */
	public static final float[] ELLIPSOID_RADIUS = {0.5F, 0.5F, 0.9F};
	/**
	 * Length of the ellipsoid's radius vector, sqrt(0.5² + 0.5² + 0.9²) ≈ 1.145, passed to the
	 * collision sweep with the radii.
	 */
	public static final float ELLIPSOID_RADIUS_LENGTH = Vector3f.length(ELLIPSOID_RADIUS[0], ELLIPSOID_RADIUS[1], ELLIPSOID_RADIUS[2]);
	/**
	 * The horizontal ellipsoid radius in 16.16 fixed point, 0.5 × 65536 = 32768.
	 */
	public static final int HIT_XY_RADIUSX = (int)(ELLIPSOID_RADIUS[0]*65536.0F);
	
	
	/**
	 * Barrel offsets in 16.16: 0.2 units to the side, 0.6 units ahead along the aim ray, and a
	 * height of -0.4 units.
	 */
	private static final int BARREL_X_OFFSET = (int)(0.2F*65536.0F);
	private static final int BARREL_Y_OFFSET = (int)(0.6F*65536.0F);
	private static final int BARREL_HEIGHT = (int)(-0.4F*65536.0F); // Lower than center
	
	/**
	 * Heading in degrees; outside FPS mode the joystick steering keeps it wrapped into -180..180.
	 */
	public float curDirection = 0.0F;
	/**
	 * Look-up/down angle in degrees, clamped to ±60 in FPS mode and forced to 0 otherwise.
	 */
	public float pitch = 0.0F;
	/**
	 * Horizontal speed in 16.16 units per second, set by updatePhysics and read by
	 * updateAnimation.
	 */
	public int curxySpeed = 0;
	
	public boolean isAI = false;
	public boolean isInvincible = false;
	
	/**
	 * Milliseconds of damage immunity left, counted down only while the game is running.
	 */
	public int invincibilityTimeLeft = 0;
	
	private byte speed = 0;
	
	public short animationFrame = 0;
	
	/**
	 * Milliseconds until the weapon may fire again; it may go negative, and any value ≤ 0 allows a
	 * shot.
	 */
	public int weaponShootTimeLeft = 0;
	/**
	 * Milliseconds since the last shot, or -1 once more than 1000 ms have passed with no shot.
	 */
	public int weaponFiredTime = -1;
	
	public int weaponRecoilAmount = 0;
	
	public int bossKeys = 0;
	public boolean bossSeen = false;
	
	/**
	 * Chosen death clip: -1 while alive, then 1 or 2, picked once at random.
	 */
	public int deathAnimation = -1;
	
	public boolean spawnSoundPlayed = false;
	
	/**
	 * Stream id of the looping weapon sound used when hqSoundFx is off, or -1 when none is
	 * playing.
	 */
	public int wepSoundStreamId = -1;
	
	/**
	 * One-based index into the level's area list, with 0 meaning outside every area; lastKnownArea
	 * keeps the last non-zero value.
	 */
	public int levelArea = 0;
	public int lastKnownArea = 0;

	/**
	 * Top height from the current animation frame, added to z to place projectile spawns.
	 */
	public int maxZ;
	
	public byte number;
	
	public PlayerInputSource inputSource;
	
	private GameAI ai;

	private long lastAiUpdate;
	
	private static final String ANIM_STAND = "Stand_";
	private static final String ANIM_IDLE_1 = "IdleA_";
	private static final String ANIM_IDLE_2 = "IdleB_";
	private static final String ANIM_HURT = "Hurt_";
	private static final String ANIM_DEATH_1 = "DeathA_";
	private static final String ANIM_DEATH_2 = "DeathB_";
	private static final String ANIM_CHEER = "Cheer_";
	private static final String ANIM_WALK = "Walk_";
	private static final String ANIM_RUN = "RunNormal_";
	private static final String ANIM_RUN_SHOOT = "RunShoot_";
	private static final String ANIM_RUN_SCARED = "RunScared_";
	private static final String ANIM_WALK_STAND = "WalkStand_";
	private static final String ANIM_STAND_WALK = "StandWalk_";
	private static final String ANIM_STAND_WALK_SHOOT = "StdToWlkShoot_";
	private static final String ANIM_WALK_SHOOT = "WalkShoot_";
	private static final String ANIM_STRAFE = "Strafe_";
	private static final String ANIM_STRAFE_SHOOT = "StrafeShoot_";
	private static final String ANIM_HOLD_GUN = "HoldGun_";
	private static final String ANIM_FIRE_GUN = "FireGun_";
	
	private static final String ANIM_PANIC = "Panic_";
	
	public int hp;
	public int initialHp;
	public int[] ammo;
	public int weaponIdx;
	
	public boolean isFPSMode;
	public boolean isAlive;
	public AnimationManager animationManager;
	
	public int hurtTimeLeft;
	public boolean isHurt;
	public int deathTimeLeft;
	
	public boolean isCheering;
	public int cheerStartTimeLeft;
	
	private boolean isLocalPlayer;
	
	private GameResources gameResources;
	
	private Vector3f rayOrigin;
	private Vector3f rayDir;
	private Vector3f projDir;
	private float velocityAngle;
	private int[] velocity;
	
	public int lastX;
	public int lastY;
	public int lastZ;
	private static final long HURT_VIBRATION_LENGTH = 200;
	
	private static final String TAG = "Player";
	/**
	 * Scratch arrays reused every tick by the collision call instead of allocating new ones.
	 */
	private float[] position;
	private int[] tickVelocity;
	private int lastState;
	private short movementCarryOver;

	public Player(int objectId) {
		this.id = objectId;
	}
	
	/**
	 * Converts the spawn point's float origin to 16.16 and faces along the spawn normal; atan2(x,
	 * y) makes heading 0 point along +y, matching the sin-for-x, cos-for-y movement math. An input
	 * source that is a GameAI makes this an AI player, any other one marks it local, and a null
	 * source leaves both flags false.
	 */
	public Player(SpawnPoint spawnPoint, int number, int speed, PlayerInputSource inputSource, GameResources resources, World world) {
		id = ++nextId;
		
		isInitialized = true;
		isActive = true;
		
		this.x = (int)(spawnPoint.origin.x * 65536.0F);
		this.y = (int)(spawnPoint.origin.y * 65536.0F);
		this.z = (int)(spawnPoint.origin.z * 65536.0F);
		updateFloatPos();
		lastX = x; lastY = y; lastZ = z+1;
		this.curDirection = GameUtil.toDegrees((float)Math.atan2(spawnPoint.normal.x, spawnPoint.normal.y));
		
		Log.d(TAG, "Spawned player at " + x + "," + y + "," + z + " dir=" + curDirection);
		
		this.speed = (byte)speed;
		this.number = (byte)number;
		this.inputSource = inputSource;
		if (inputSource != null) {
			inputSource.setPlayerAttached(this); 
			if (inputSource instanceof GameAI) {
				isAI = true;
				ai = (GameAI)inputSource;
			} else {
				isLocalPlayer = true;
			}
		}
		
		this.gameResources = resources;
		
		this.position = new float[3];
		this.velocity = new int[3];
		this.tickVelocity = new int[3];
		hp = 100;
		initialHp = hp;
		ammo = new int[3];
		loadoutAmmo(world);
		
		weaponIdx = 0;
		
		isFPSMode = false;
		isAlive = true;
		
		this.rayOrigin = new Vector3f();
		this.rayDir = new Vector3f();
		this.projDir = new Vector3f();
		
		showSpawnFx(true);
	}
	
	/* Returns hp/max_hp */
	public float getHpPercentage() {
		// Returns a fraction of the starting hp, for example 25/100 = 0.25; hp is not clamped in
		// damage, so the result can drop below zero.
		return (float)hp/(float)initialHp;
	}
	
	/**
	 * Loadout the initial ammo of the equipped weapons.
	 * @param world
	 */
	public void loadoutAmmo(World world) {
		// Each equipped slot gets its weapon's initialAmmo, and an empty slot (WEAPON_NONE) gets
		// 0, so ammo never points into the configuration table for WEAPON_NONE.
		WeaponConfiguration[] wepConfigs = GameConfiguration.getWeaponConfigurations();
		int wepNumber;
		for (int i=0; i<GameConstants.MAX_EQUIPPED_WEAPONS; i++) {
			wepNumber = world.equippedWeapons[i];
			if (wepNumber == GameConstants.WEAPON_NONE) { ammo[i] = 0; continue; }
			ammo[i] = wepConfigs[wepNumber].initialAmmo;
		}
	}
	
	/**
	 * Finishes initialization: attaches the input source and sets the resources.
	 * @param inputSource
	 * @param resources
	 */
	public void initialize(PlayerInputSource inputSource, GameResources resources) {
		// Counterpart of the id-only constructor: any non-null input source is treated as local
		// here, with no AI check, and gameResources must be set before update runs.
		this.gameResources = resources;
		if (inputSource != null) {
			inputSource.setPlayerAttached(this);
			isLocalPlayer = true;
		}
		isInitialized = true;
	}
	
	/**
	 * Update player state
	 */
	@Override
	public void update(World world) {

		// Only STATE_RUNNING advances timers, weapons, physics and level time. Sound, animation and
		// effects update in every state.
		if (world.gameState == GameConstants.STATE_RUNNING && isActive) {
			
			// If AI player update AI
			if (isAI) updateAI(world);
			
			// Ammo of the selected slot, taken before this tick's shot.
			int selectedWeaponAmmo = ammo[weaponIdx];
			
			// Update invincibility
			if (isInvincible) {
				invincibilityTimeLeft -= world.tickDelta;
				if (invincibilityTimeLeft <= 0) {
					isInvincible = false;
					invincibilityTimeLeft = 0;
				}
			}
			
			// Area lookup runs before physics because the collision sweep is given this.levelArea.
			updateLevelArea(world); //TODO could check every second..
			updateWeapon(world);
			updatePhysics(world);
			
			// Update level time if in game
			world.levelStats.levelTimeMs += world.tickDelta;
			
			// A dead player stays active until the death timer runs out, so the death animation
			// can play before the object is removed.
			if (!isAlive) {
				deathTimeLeft -= world.tickDelta;
				if (deathTimeLeft <= 0) { deathTimeLeft = 0; isActive=false; }
			}
		}
		
		// These calls run even while paused or in menus, so animation and effects keep refreshing
		// outside STATE_RUNNING.
		updateSound(world);
		updateAnimation(world);
		
		updateSpawnFx(world.tickDelta);
		updateShadowMapColor(gameResources.levelData);
	}

	@Override
	public void restartSound() {
		
	}

	private void updateAI(World world) {
		if (ai != null) {
			// Full AI decisions are throttled to one every 125 ms of game time, while avoidance
			// steering is updated every tick.
			if (world.curTickMs - lastAiUpdate > 125) {
				ai.update(this, world);
				lastAiUpdate = world.curTickMs;
			}
			ai.updateSmartAvoidance(this, world);
		}
	}
	
	private void updateLevelArea(World world) {
		float cx = x / 65536.0F;
		float cy = y / 65536.0F;
		// Tests the ellipsoid centre, z plus the 0.9 vertical radius, rather than the feet.
		float cz = z / 65536.0F + ELLIPSOID_RADIUS[2];

		if (levelArea != 0) {
			// Check if still in same area
			LevelArea area;
			area = gameResources.levelData.levelEntities.areas[levelArea-1];
			// Fast path: while the player is still inside the cached area, the linear scan below
			// is skipped.
			if (Collisions.isPointInAABB(cx, cy, cz, area.areaMin, area.areaMax)) return;
		}

		// Place player into a new area
		int counter = 1;
		// First match wins, so if areas overlap, the one listed earliest gets the player.
		for (LevelArea area : gameResources.levelData.levelEntities.areas) {
			if (Collisions.isPointInAABB(cx, cy, cz, area.areaMin, area.areaMax)) {
				levelArea = counter;
				lastKnownArea = levelArea;
				Log.d(TAG, "Player entered area " + levelArea);
				return;
			}
			counter++;
		}
		if (levelArea != 0) Log.d(TAG, "Player is in unknown area");
		// Outside every area, levelArea drops to 0, but lastKnownArea keeps the previous area.
		levelArea = 0;
	}
	
	private void updateWeapon(World world) {
		
		// Update weapons if player is alive
		if (!isAlive) return;
			
		PlayerInputSource inputSource = this.inputSource; 
		int wepNumber;
		
		// Prev weapon
		if (inputSource.prevWep()) {
			// Steps backward through the three slots, wrapping from 0 to 2, skipping slots set to
			// WEAPON_NONE; next weapon does the same forward, wrapping from 2 to 0.
			inputSource.ackPrevWep();
			wepNumber = GameConstants.WEAPON_NONE;
			while(wepNumber == GameConstants.WEAPON_NONE) {
				weaponIdx--;
				if (weaponIdx == -1) weaponIdx = 2;
				wepNumber = world.equippedWeapons[weaponIdx];
			}
			gameResources.soundManager.playSound(GameConstants.SOUND_WEP_CHANGE, true);
		}
		
		// Next weapon
		if (inputSource.nextWep()) {
			inputSource.ackNextWep();
			wepNumber = GameConstants.WEAPON_NONE;
			while(wepNumber == GameConstants.WEAPON_NONE) {
				weaponIdx++;
				if (weaponIdx > 2) weaponIdx = 0;
				wepNumber = world.equippedWeapons[weaponIdx];
			}
			gameResources.soundManager.playSound(GameConstants.SOUND_WEP_CHANGE, true);
		}
		
		// Counts time since the last shot; after one second it returns to -1.
		if (weaponFiredTime > -1) {
			weaponFiredTime += world.tickDelta;
			if (weaponFiredTime > 1000) weaponFiredTime = -1;
		}
		
		if (weaponShootTimeLeft > 0) {
			weaponShootTimeLeft -= world.tickDelta; 
		}
		
		// Handle shooting
		// Also handle automatic firing for weapons that have that ability
		if (weaponIdx > -1 && (inputSource.shootingStarted() || inputSource.isShooting() || inputSource.isAutoFire())) {
			// Both a shot and an out-of-ammo click reset the cooldown to repeatDelay, so holding
			// fire on an empty weapon clicks at the weapon's fire rate.
			if (weaponShootTimeLeft <= 0) {
				// Fire weapon
				if (ammo[weaponIdx] > 0) {
					fireWeapon(world);
					WeaponConfiguration wepConfig = GameConfiguration.getWeaponConfigurations()[world.equippedWeapons[weaponIdx]];
					
					// High-quality mode plays one sound per shot. Otherwise a single looping
					// stream is started once, with a loop count of remaining ammo + 1, and it is
					// stopped in the branch below when the fire input ends.
					if (world.hqSoundFx) {
						gameResources.soundManager.playSound(wepConfig.soundNumber, wepConfig.soundPlaybackRate);
					} else {
						if (wepSoundStreamId == -1) {
							wepSoundStreamId = gameResources.soundManager.playLoopingSound(wepConfig.soundNumber, ammo[weaponIdx]+1, wepConfig.soundPlaybackRate);
						}
					}
					
				} else {
					// Out of ammo
					gameResources.soundManager.playSound(GameConstants.SOUND_OUTAMMO, true);
				}
				
				wepNumber = world.equippedWeapons[weaponIdx];
				if (wepNumber != GameConstants.WEAPON_NONE) {
					weaponShootTimeLeft = GameConfiguration.getWeaponConfigurations()[wepNumber].repeatDelay;
				}
				
				// Acknowledging here lets a single tap fire only once, unless the input source
				// still reports isShooting or isAutoFire.
				inputSource.ackShootingStarted();
			}
			
		} else {

			// If looping sound is running at this point, stop it immediately
			if (wepSoundStreamId != -1) {
				gameResources.soundManager.stopLoopingSound(wepSoundStreamId, false);
				wepSoundStreamId = -1;
			}
			
		}
	}
	
	private void fireWeapon(World world) {
		if (ammo[weaponIdx] > 0) ammo[weaponIdx]--;
		
		// only9mmUsed becomes true only if the level's first shot uses weapon number 0, and any
		// shot with another weapon clears it for good; onlyBubblegunUsed follows the same rule
		// with weapon number 17.
		if (world.equippedWeapons[weaponIdx] == 0) {
			if (world.levelStats.shotsFired == 0) world.levelStats.only9mmUsed = true;
		} else {
			world.levelStats.only9mmUsed = false;
		}
		
		if (world.equippedWeapons[weaponIdx] == 17) {
			if (world.levelStats.shotsFired == 0) world.levelStats.onlyBubblegunUsed = true;
		} else {
			world.levelStats.onlyBubblegunUsed = false;
		}
		
		// Temporary vectors
		Vector3f rayDir = this.rayDir;
		Vector3f rayOrigin = this.rayOrigin;
		
		// Restarts the time-since-shot counter read by updateWeapon.
		weaponFiredTime = 0;
			
		// TODO these offsets could be pre-computed too
		// Determine player's center position and direction (without looking up/down)
		float curDirRads = GameUtil.toRadians(curDirection);
		float pCos = FloatMath.cos(curDirRads);
		float pSin = FloatMath.sin(curDirRads);
		// Shifts the muzzle sideways by BARREL_X_OFFSET, adding (B·cos, -B·sin). That is
		// perpendicular to the facing vector (sin, cos), so at heading 0 it moves +0.2 units along
		// x.
		int ox = (int)(x + (0 * pSin - (-BARREL_X_OFFSET) * pCos)); 
		int oy = (int)(y + (0 * pCos + (-BARREL_X_OFFSET) * pSin));
		
		// Determine player view direction
		Vector3f lookVec = world.cameraMan.lookVec;
		if (isFPSMode) {
			rayDir.set(lookVec.x, lookVec.y, lookVec.z); // If in FPS mode shoot straight forward
		} else {
			rayDir.set(lookVec.x, lookVec.y, 0.0F); // If not, shoot horizontally
		}
		// Outside FPS mode the camera's vertical part is dropped before normalizing, so shots stay
		// level.
		rayDir.normalize();
		
		// Find out ammo spawn point
		WeaponConfiguration wepConfig = GameConfiguration.getWeaponConfigurations()[world.equippedWeapons[weaponIdx]];
		ProjectileConfiguration projConfig = GameConfiguration.getProjectileConfigurations()[wepConfig.projectileConfigurationNumber];
		rayOrigin.set(rayDir); 
		// Spawn point = muzzle x/y + 0.6 units along the aim ray, at height z + maxZ + the
		// weapon's playerZPos, all turned from 16.16 into floats.
		rayOrigin.multiply(BARREL_Y_OFFSET/65536.0F); rayOrigin.add(ox/65536.0F, oy/65536.0F, (z+maxZ+wepConfig.playerZPos)/65536.0F); // Move spawn to correct position
		
		// temp vector
		Vector3f projDir = this.projDir;
		
		// Fire projectiles
		for (int i=0; i<wepConfig.rounds; i++) {
			// Counts every round, even when the pool has no free projectile and nothing is
			// spawned.
			world.levelStats.shotsFired++;
			
			projDir.set(rayDir);
			
			Projectile p = world.getProjectileFromPool();
			if (p != null) {
				
				// Add inaccuracy
				if (wepConfig.accuracy < 1.0F) {
					// Scatter grows as accuracy falls: accuracy 0.8 gives scatter 0.2, so each
					// axis is nudged by a random amount in [-0.1, 0.1) before renormalizing.
					float acc = (1.0F-wepConfig.accuracy);
					float scatter = acc;
					projDir.add((World.RNG.nextFloat()-0.5F)*scatter, (World.RNG.nextFloat()-0.5F)*scatter, (World.RNG.nextFloat()-0.5F)*scatter);
					projDir.normalize();
				}
				
				// The aim direction is unit length, so after scaling, each projectile travels at
				// projConfig.speed.
				projDir.multiply(projConfig.speed);
				p.init(gameResources, world.equippedWeapons[weaponIdx], projConfig, rayOrigin.x, rayOrigin.y, rayOrigin.z, projDir.x, projDir.y, projDir.z, this);
				world.projectiles.addToArray(p);
			}
		}
	
	}	
	
	private void updatePhysics(World world) {
		int tickDelta = (int)world.tickDelta;
		
		PlayerInputSource inputSource = this.inputSource; 
		
		// Movement
		boolean isStrafing = inputSource.isStrafing();
		
        // Update direction
        if (isAlive && world.gameState == GameConstants.STATE_RUNNING && !isCheering) {
        	// In FPS mode the accumulated virtual mouse deltas turn and tilt the view, then are
        	// zeroed so each delta is applied only once.
        	if (isFPSMode) {
				// In fps mode mouse controls look
				curDirection+= world.virtualMouseXDelta;
				pitch -= world.virtualMouseYDelta;
				
				if (pitch > 60) pitch = 60;
				else if (pitch < - 60) pitch = -60;
				
				world.virtualMouseXDelta = 0;
				world.virtualMouseYDelta = 0;
				
			} else {
				pitch = 0;
        		// If strafe is going on control steering is not possible
        		if (!isStrafing) {
        			float newCurDir = curDirection;
        			float joyRelX = inputSource.getControlRelativeX();
        			// Turn rate is 2.5 degrees per second per unit of stick X; for example, X = 40
        			// over a 20 ms tick turns 2 degrees. 179 + 2 = 181 then wraps to -179.
        			newCurDir+= (joyRelX*2.5F/1000.0F) * tickDelta;
                	if (newCurDir > 180) newCurDir = newCurDir - 360.0F;
                	else if (newCurDir < -180) newCurDir = newCurDir + 360.0F;
        			curDirection = newCurDir;        			
        		}
        	}
        }
		
        int joyRelY = inputSource.getControlRelativeY();
 
        // Kick player into motion if touched joystick, check
		int[] velocity = this.velocity;
		// Acceleration per tick in 16.16 units per second: 3276 per ms, so a 16 ms tick adds
		// 52416, about 0.8 units/s.
		int accelerationAmount = tickDelta * 3276;
		// Negative stick Y means forward; positive Y reverses the thrust vector below.
		boolean forwards = (joyRelY < 0);
		
        // Do we need to add movement to velocity
		int accelx = 0, accely = 0;
		int maxXYSpeed = 0;
        float dirInRadians = GameUtil.toRadians(this.curDirection);
        // Dead, cheering or non-running players get zero thrust and a zero speed cap, leaving only
        // friction, gravity and knockback to change velocity.
        if (isAlive && world.gameState == GameConstants.STATE_RUNNING  && !isCheering) {
        	if (isStrafing) {
        		inputSource.getControlRelativeX();
        		float vel = inputSource.getControlVelocity();
        		// PLAYER_MAX_SPEED is 7.0 in 16.16, so a full deflection of 50 allows 7 units/s. A
        		// deflection of 25 allows 3.5 units/s.
        		maxXYSpeed = (int)((vel/50.0F)*GameConstants.PLAYER_MAX_SPEED);
        		// The strafe thrust angle is the stick direction plus 90°, added to the heading.
        		float dir = GameUtil.toRadians(inputSource.getControlDir()+90); // Add 90 deg, the strafe direction is actually perpendicular
        		
        		accelx = (int)(FloatMath.sin(dirInRadians+dir) * accelerationAmount);
        		accely = (int)(FloatMath.cos(dirInRadians+dir) * accelerationAmount);
        		
        	} else {        		
        		accelx = (int)(FloatMath.sin(dirInRadians) * accelerationAmount);
        		accely = (int)(FloatMath.cos(dirInRadians) * accelerationAmount);

        		if (!forwards) { accelx = - accelx; accely = - accely; }
        		
        		maxXYSpeed = (int)((Math.abs(joyRelY)/50.0F)*GameConstants.PLAYER_MAX_SPEED);
        	}
        }

        // Speed cap: if the thrust would raise the speed above the cap, a player still below it is
        // pushed to exactly maxXYSpeed, while one already at or above it keeps its velocity and
        // the thrust is dropped. Otherwise the thrust is added freely, for example when turning or
        // braking.
        int curSpeed = FPMath.float2DVecLength(velocity[0], velocity[1]);
        
        curxySpeed = FPMath.float2DVecLength(velocity[0]+accelx, velocity[1]+accely);
        if (curxySpeed >= curSpeed && curxySpeed > maxXYSpeed) {
    		if (curSpeed < maxXYSpeed) {
    			velocity[0] += accelx;
    			velocity[1] += accely;
    			float speedX = (float)velocity[0]/65536.0F;
    			float speedY = (float)velocity[1]/65536.0F;
    			// velocityAngle is refreshed only in this rescaling branch, so friction and strafe
    			// detection use the heading from the last time the speed hit the cap.
    			velocityAngle = GameUtil.toDegrees((float)Math.atan2(speedX, speedY));
    			
    			// Scales the velocity vector to unit length, then to maxXYSpeed in float units.
    			float factor = (1.0F/FloatMath.sqrt((speedX * speedX)+(speedY * speedY)))* (maxXYSpeed/65536.0F);
    			
    			velocity[0] = (int)(speedX*factor*65536.0F);
    			velocity[1] = (int)(speedY*factor*65536.0F);
    			curxySpeed = maxXYSpeed;
    		} else {
	       		curxySpeed = curSpeed;
        	}
        } else {
        	velocity[0] += accelx;
        	velocity[1] += accely;
        }
        
		// Friction of 1966 per ms, for example 31456, about 0.48 units/s, per 16 ms tick, split
		// over x and y by velocityAngle.
		int friction = (int)(1966L * world.tickDelta);
		int xfric, yfric;
		float velAngleRads = GameUtil.toRadians(velocityAngle);
		xfric = Math.abs((int)(FloatMath.sin(velAngleRads) * friction));
		yfric = Math.abs((int)(FloatMath.cos(velAngleRads) * friction));

		
		// Friction only moves each component toward zero and clamps there, so it can never reverse
		// the direction of motion.
		if (velocity[0] > 0) { velocity[0]-=xfric; if (velocity[0] < 0) velocity[0] = 0; }
		else if (velocity[0] < 0) { velocity[0]+=xfric; if (velocity[0] > 0) velocity[0] = 0; }
		
		if (velocity[1] > 0) { velocity[1]-=yfric; if (velocity[1] < 0) velocity[1] = 0; }
		else if (velocity[1] < 0) { velocity[1]+=yfric; if (velocity[1] > 0) velocity[1] = 0; }
		
		// Apply a bit a gravity
		velocity[2] += tickDelta * -642;
        
 	 	// Check collision and return new position and velocity
		if (gameResources.levelData.levelCollisions != null) {
		 	 	// Position before the move, used below to detect landing.
		 	 	lastX = x;
		 	 	lastY = y;
		 	 	lastZ = z;
		 	 	
		 	 	float[] position = this.position;
				position[0] = xf;
				position[1] = yf;
				// Collision works on the ellipsoid centre, so 0.9 is added here and removed from
				// the result again.
				position[2] = zf + ELLIPSOID_RADIUS[2]; // We want the pivot point to be at center of ellipsoid for collision
				
				int[] tickVelocity = this.tickVelocity;
				// Velocity is per second and tickDelta is in ms; dividing by 1000 first truncates,
				// so components under 1000 give no movement this tick.
				tickVelocity[0] = (velocity[0] / 1000) * tickDelta;
				tickVelocity[1] = (velocity[1] / 1000) * tickDelta;
				tickVelocity[2] = (velocity[2] / 1000) * tickDelta;
				
				float[] newPos = gameResources.levelData.levelCollisions.collideSlide(position, tickVelocity, ELLIPSOID_RADIUS, ELLIPSOID_RADIUS_LENGTH, this.levelArea);
				
				xf = newPos[0]; 
				yf = newPos[1]; 
				zf = newPos[2] - ELLIPSOID_RADIUS[2]; 
				
				//TODO use  fix pos based on actual move direction 
				updateFixedPos();
				
		}
		
		// Check if we hit the floor
		if (lastZ <= z) {
			// If the move did not lower the player, vertical speed is reset so gravity does not
			// build up while standing.
			velocity[2] = 0;
		}
		
		// Falling below -100 units kills the player and removes it at once, with no
		// death-animation delay.
		if (z < - (100*65536.0F)) {
			isAlive = false;
			isActive = false; // Remove sprite
			deathTimeLeft = 0;
		}
	}

	public void damage(World world, int amount, int knockbackvecx, int knockbackvecy, int material) {
		if (!isAlive) return;
		
		// Difficulty scaling: easy 60%, normal 90% damage when material is set
		if (world.difficulty == GameConstants.DIFFICULTY_EASY) { 
			// Difficulty multipliers apply only when material is not -1; a hit with material -1
			// always deals full damage.
			if (material != -1) { amount = (int)(amount * GameConstants.EASY_PLAYER_PROJECTILE_DAMAGE_MULT); }
		}
		else if (world.difficulty == GameConstants.DIFFICULTY_NORMAL) {
			 if (material != -1) { amount = (int)(amount * GameConstants.NORMAL_PLAYER_PROJECTILE_DAMAGE_MULT); }
		}
		
		world.levelStats.damageTaken = true;
		
		// The hurt animation and timer start even while invincible; only hp loss, vibration,
		// sounds and the new invincibility window are skipped.
		isHurt = true;
		hurtTimeLeft = GameConstants.PLAYER_HURT_TIME_MS;
		
		// Don't do anything if we're invincible
		if (!isInvincible) {
			gameResources.vibrationManager.vibrate(HURT_VIBRATION_LENGTH);
			// hp may go negative; any value ≤ 0 starts death with PLAYER_DEATH_TIME_MS, which
			// update counts down before deactivating.
			hp-= amount;
			
			if (hp <= 0) {
				this.isAlive = false;
				isHurt = false;
				hurtTimeLeft = 0;
				deathTimeLeft = GameConstants.PLAYER_DEATH_TIME_MS;
				gameResources.soundManager.playSound(GameConstants.SOUND_PLAYER_DEATH1, true);
				
				// Force exit fps mode
				if (isFPSMode) {
					isFPSMode = false;
				}
				
			} else {
				gameResources.soundManager.playSound(GameConstants.SOUND_PLAYER_HURT1, true);
			}
			
			// Each damaging hit grants PLAYER_HURT_INVINCIBLE_TIME ms of immunity, so hits that
			// land close together do not all count.
			isInvincible = true;
			invincibilityTimeLeft = GameConstants.PLAYER_HURT_INVINCIBLE_TIME;
			
		}
		
        // Knockback is added straight to velocity, even during invincibility, and is then subject
        // to friction and the speed cap.
        velocity[0] += knockbackvecx;
        velocity[1] += knockbackvecy;

	}

	/**
	 * Update and play sounds related to player (spawning and footsteps)
	 * @param world
	 */
	public void updateSound(World world) {

		if (showSpawnFx) {
			// The spawn sound plays once per player while spawn effects show; teleport plays its
			// own sound directly.
			if (!spawnSoundPlayed) {
				gameResources.soundManager.playSound(GameConstants.SOUND_SPAWN, false);
				spawnSoundPlayed = true;
			}
		}
		
		if (world.hqSoundFx) {
			AnimationManager manager = this.animationManager;
			if (manager != null) {
				// At most one footstep sound per call: right wins, and a pending left step waits
				// for the next update.
				if (manager.rightFootStepped) {
					manager.rightFootStepped = false;
					gameResources.soundManager.playSound(GameConstants.SOUND_CONCRETE_STEP_RIGHT, true);
				} else if (manager.leftFootStepped) {
					manager.leftFootStepped = false;
					gameResources.soundManager.playSound(GameConstants.SOUND_CONCRETE_STEP_LEFT, true);
				}
			}
		}
	}
	
	
	private void updateAnimation(World world) {
		String curAnimation = ANIM_IDLE_1;
		float rate = 0.5F;
		
		// The animation manager is built on the first update that needs it, from
		// gameResources.playerModel, and every clip name used below must be registered here.
		if (animationManager == null) {
			
			// Setup the animation manager
			Model model = gameResources.playerModel;
			
			animationManager = new AnimationManager(model);
			animationManager.addSequence(new AnimationSequence(model.getAnimation(ANIM_STAND)));
			animationManager.addSequence(new AnimationSequence(model.getAnimation(ANIM_IDLE_1)));
			animationManager.addSequence(new AnimationSequence(model.getAnimation(ANIM_IDLE_2)));
			animationManager.addSequence(new AnimationSequence(model.getAnimation(ANIM_HURT), false));
			animationManager.addSequence(new AnimationSequence(model.getAnimation(ANIM_DEATH_1), false));
			animationManager.addSequence(new AnimationSequence(model.getAnimation(ANIM_DEATH_2), false));
			animationManager.addSequence(new AnimationSequence(model.getAnimation(ANIM_CHEER)));
			AnimationSequence walkAnim = new AnimationSequence(ANIM_WALK, model.getAnimation(ANIM_STAND_WALK), model.getAnimation(ANIM_WALK), model.getAnimation(ANIM_WALK_STAND));
			AnimationSequence runAnim = new AnimationSequence(ANIM_WALK, model.getAnimation(ANIM_RUN));
			AnimationSequence runScaredAnim = new AnimationSequence(ANIM_WALK, model.getAnimation(ANIM_RUN_SCARED));
			AnimationSequence strafeAnim = new AnimationSequence(ANIM_WALK, model.getAnimation(ANIM_STRAFE));
			walkAnim.steps = true;
			runAnim.steps = true;
			runScaredAnim.steps = true;
			strafeAnim.steps = true;
			animationManager.addSequence(walkAnim);
			animationManager.addSequence(runAnim);
			animationManager.addSequence(runScaredAnim);
			animationManager.addSequence(strafeAnim);
			animationManager.addSequence(new AnimationSequence(model.getAnimation(ANIM_HOLD_GUN)));
			AnimationSequence walkAnimWep = new AnimationSequence(ANIM_WALK, model.getAnimation(ANIM_STAND_WALK_SHOOT), model.getAnimation(ANIM_WALK_SHOOT), model.getAnimation(ANIM_WALK_STAND));
			AnimationSequence runAnimWep = new AnimationSequence(ANIM_WALK, model.getAnimation(ANIM_RUN_SHOOT));
			AnimationSequence strafeAnimWep = new AnimationSequence(ANIM_WALK, model.getAnimation(ANIM_STRAFE_SHOOT));
			walkAnimWep.steps = true;
			runAnimWep.steps = true;
			strafeAnimWep.steps = true;
			animationManager.addSequence(walkAnimWep);
			animationManager.addSequence(runAnimWep);
			animationManager.addSequence(strafeAnimWep);
			
		}
		
		// Cheering logic
		if (world.boss != null) bossSeen = true;
		
		// Once a boss has been seen, its absence or death starts a 1000 ms countdown (0 means no
		// countdown running). Then the cheer sound plays and cheering begins, which also blocks
		// steering and thrust in updatePhysics.
		if (bossSeen) {
			if (world.boss == null || !world.boss.isAlive) {
				
				if (!isCheering) {					
					if (cheerStartTimeLeft == 0) {
						cheerStartTimeLeft = CHEER_START_DELAY;
					}
					
					cheerStartTimeLeft -= world.tickDelta;
					if (cheerStartTimeLeft <= 0) {
						gameResources.soundManager.playSound(GameConstants.SOUND_PLAYER_CHEER1, true);
						cheerStartTimeLeft = 0;
						isCheering = true;
						isFPSMode = false; // Force exit
					}
				}
			}
		}
		
		if (isCheering) isFPSMode = false;
		
		// If player has a weapon, adjust animation
		boolean hasWep = weaponIdx != -1 && world.equippedWeapons[weaponIdx] != GameConstants.WEAPON_NONE && world.gameState != GameConstants.STATE_READ_LETTER;
		// The idle pose becomes the gun-holding clip whenever the selected slot holds a weapon.
		if (hasWep) curAnimation = ANIM_HOLD_GUN;
		// Clearing the death choice while alive makes a later death pick a new random clip.
		if (isAlive) deathAnimation = -1;
		
		// In these game states only the idle animation is shown
		if (world.gameState == GameConstants.STATE_READ_LETTER || 
			world.gameState == GameConstants.STATE_LEVEL_RESULT || 
			world.gameState == GameConstants.STATE_WEAPON_UNLOCKED
			|| world.gameState == GameConstants.STATE_WEP_EQUIP 
		    ) {
			// These screens always show idle A, overriding weapon, hurt and death.
			curAnimation = ANIM_IDLE_1;
		} else {
			// Hurt/death take priority
			if (!isAlive) {
				// Pick a random death animation
				if (deathAnimation == -1) {
					if (World.RNG.nextBoolean()) {
						deathAnimation = 1;
					} else {
						deathAnimation = 2;
					}
				}
				
				if (deathAnimation == 1) curAnimation = ANIM_DEATH_1;
				else curAnimation = ANIM_DEATH_2;
				rate = 1.0F;
			} else {
				if (isHurt) {
					// The hurt timer only runs down here, so it lasts PLAYER_HURT_TIME_MS of
					// animation updates.
					hurtTimeLeft -= world.tickDelta;
					if (hurtTimeLeft <= 0) {
						hurtTimeLeft = 0;
						isHurt = false;
					}
					curAnimation = ANIM_HURT;
					rate = 1.0F;	
				} else {
					if (isCheering) {
					
						curAnimation = ANIM_CHEER;
						rate = 1.0F;	
						
					} else {
						boolean isStrafe = false;
						
						// If moving sideways relative to the look direction, apply strafe animation
						int lookAngle = (int)(curDirection+180);
						if (lookAngle > 360) lookAngle -= 360;
						int velAngle = (int)(velocityAngle+180);
						if (velAngle > 360) velAngle -= 360;
						int diff = lookAngle - velAngle;
						if (diff > 180) diff -= 360;
						if (diff < -180) diff += 360;
						
						if ((diff > 45 && diff < 135) || (diff < -45 && diff > -135)) {
							isStrafe = true;
						}
						
						
						// Walk/run threshold of 3.5 units/s (229376 / 65536).
						int walkRunTransitionSpeed = 229376;
						
						if (curxySpeed > walkRunTransitionSpeed) {
							// Run playback scales with speed: at 7 units/s (458752) the rate is 1
							// + 229376/229376 = 2.0.
							rate = 1.0F + (((float)curxySpeed - walkRunTransitionSpeed)/(float)walkRunTransitionSpeed);
							if (hasWep) {
								if (isStrafe) {
									curAnimation = ANIM_STRAFE_SHOOT;
								} else {
									curAnimation = ANIM_RUN_SHOOT;
								}
							}
							else {
								if (isStrafe) {
									curAnimation = ANIM_STRAFE;
								} else {
									curAnimation = ANIM_RUN;
								}
							}
						} else if (curxySpeed > 0) { 
							// Walk rate runs from 0.5 toward 1.0; at 1.75 units/s (114688) it is
							// 0.5 + 0.5/2 = 0.75. At speed 0 the idle or hold clip chosen earlier
							// stays.
							rate = 0.5F + (((float)curxySpeed/(float)walkRunTransitionSpeed)/2.0F);
							if (hasWep) { 
								if (isStrafe) {
									curAnimation = ANIM_STRAFE_SHOOT;
								} else {
									curAnimation = ANIM_WALK_SHOOT;
								}
							}
							else { 
								if (isStrafe) {
									curAnimation = ANIM_STRAFE;
								} else {
									curAnimation = ANIM_WALK;
								}
							}
						}
					}
				}
			}
		}

		animationManager.update(curAnimation, world.tickDelta, rate, true);
		// maxZ is refreshed after the animation steps, so the next shot uses this frame's height.
		maxZ = animationManager.getMaxZ();
		animationFrame = (short)animationManager.frame;
	}
	
	/**
	 * Coordinates are already 16.16. lastX/Y/Z are set to the new spot so the next landing check
	 * does not treat the jump as a fall.
	 */
	public void teleport(int x, int y, int z, float direction) {
		Log.d(TAG, "Teleported");
		this.x = x;
		this.y = y;
		this.z = z;
		updateFloatPos();
		lastX = this.x;
		lastY = this.y;
		lastZ = z;
		this.curDirection = direction;
		showSpawnFx(true);
		
		gameResources.soundManager.playSound(GameConstants.SOUND_SPAWN, false);
	}
	
	public void drawAIDebug(Canvas canvas) {
		if (ai != null) ai.drawDebug(canvas);
	}

	@Override
	public void release() {
		// Release references so that objects can be garbage collected ASAP
		if (ai != null) ai.release();
		// After release, gameResources and inputSource are null, so update, damage and teleport
		// must not be called again.
		ai = null;
		
		rayOrigin = null;
		rayDir = null;
		inputSource = null;
		gameResources = null;
		
		if (animationManager != null) animationManager.release();
		animationManager = null;
	}
	
}
