/*
 * Simulates one enemy that walks toward the first player, hits on contact and may fire
 * projectiles, with positions in 16.16 fixed point (world units times 65536). Each running tick
 * calls updateState, updatePhysics, updateCollisions and updateShoot in that order, and then
 * sound, animation and effects update whatever the game state. damage and onDeath are called from
 * outside and set flags (isHurt, isAlive, playHurtSound) that later update calls read. A creep
 * starts a charge only when no creep in world.creeps is already charging and the world's charge
 * cooldown has run out.
 */
package com.zalretra.deadlychambers.gameobjects;

import android.util.FloatMath;

import com.zalretra.deadlychambers.GameAI;
import com.zalretra.deadlychambers.GameConfiguration;
import com.zalretra.deadlychambers.GameConstants;
import com.zalretra.deadlychambers.GameObject;
import com.zalretra.deadlychambers.GameResources;
import com.zalretra.deadlychambers.GameUtil;
import com.zalretra.deadlychambers.PlayerInputSource;
import com.zalretra.deadlychambers.ProjectileConfiguration;
import com.zalretra.deadlychambers.World;
import com.zalretra.deadlychambers.level.EnemyCreepConfiguration;
import com.zalretra.deadlychambers.level.LevelArea;
import com.zalretra.deadlychambers.level.SpawnPoint;
import com.zalretra.md2.AnimationManager;
import com.zalretra.md2.AnimationSequence;
import com.zalretra.md2.Model;
import com.zalretra.xyzutils.FPMath;

import javax.vecmath.Vector3f;

public class EnemyCreep extends GameObject {
	private final static String TAG                      = "EnemyCreep";
	private final static int    SHOOT_MIN                = 1500;
	private final static int    SHOOT_MAX                = 5000;

	private final static int SHOOT_ANIM_TIME             = 750;
	private final static int HURT_SOUND_MIN_INTERVAL_TIME   = 500;
	/**
	 * Melee range in 16.16 fixed point: 0x20000 / 65536 = 2.0 world units, measured centre to
	 * centre.
	 */
	private static final int ATTACK_DISTANCE                = 0x20000;
	private static final float SIZE                         = 1.5f;
	private static final float SHOOT_Z                      = 0.5f;
	
	private final static String ANIM_STAND                  = "stand_";
	private final static String ANIM_HURT1                  = "hitA_";
	private final static String ANIM_HURT2                  = "hitB_";
	private final static String ANIM_WALK                   = "walk_";
	private final static String ANIM_ATTACK1                = "attackA_";
	private final static String ANIM_ATTACK2                = "attackB_";
	private final static String ANIM_DEATH1                 = "deathA_";
	private final static String ANIM_DEATH2                 = "deathB_";

	private final static int CHARGE_TIME                    = 4000;
	
	public int attackAnim   = -1;
	public int deathAnim    = -1;
	public int hurtAnim     = -1;
	
	public LevelArea          area;
	public boolean            seenByPlayer;
	public int                deathTimeLeft;
	public float              curDirection   = 0;      // direction in degrees, 0 degrees = +X
	/**
	 * Walking speed in fixed-point units per second; updatePhysics turns it into per-tick
	 * movement.
	 */
	public int                curSpeed       = 0;
	public AnimationManager   animationManager;
	public short              animationFrame = 0;
	public int                hp;
	public int                initialHp;
	/**
	 * Knockback velocity [x, y] in fixed-point units per second, added by damage and decayed
	 * toward zero by updatePhysics.
	 */
	public int[]              velocity;
	public float              radius;
	/**
	 * radius in fixed point: 0.75 * 65536 = 49152.
	 */
	public int                radiusx;
	public boolean            isAttacking;
	public boolean            isShooting;
	public boolean            isHurt;
	public boolean            isAlive;
	public int                hurtTimeLeft;
	public int                nextShootTimeLeft;
	public int                shootAnimTimeLeft;
	public boolean            shoots;
	public int                projectileConfigNumber;
	public int                enemyConfigurationNumber;
	private boolean            playHurtSound;
	public int                hurtSoundTimer;
	/**
	 * One of STATE_STANDING, STATE_NORMAL or STATE_CHARGING, as chosen by updateState.
	 */
	public int                state;
	private static final int   STATE_STANDING     = 0;
	private static final int   STATE_NORMAL       = 1;
	private static final int   STATE_CHARGING     = 2;
	public int                chargeTimeLeft;
	public EnemyCreepConfiguration config;

	private GameAI ai;
	private GameResources gameResources;

	private Vector3f rayOrigin;
	private Vector3f rayDir;

	/**
	 * Sets only the id; config, velocity and gameResources stay null.
	 */
	public EnemyCreep(int id) {
		this.id = id;
	}
	
	public EnemyCreep(SpawnPoint spawnPoint, LevelArea area, GameResources gameResources, int enemyConfigurationNumber) {
		// The spawn origin is in float world units; scaling by 65536 gives the fixed-point
		// position, and updateFloatPos syncs the float copies used by rendering and shooting.
		this.id = ++nextId;
		this.area = area;
		this.enemyConfigurationNumber = enemyConfigurationNumber;
		isInitialized = true;
		isActive = true;
		x = (int) (spawnPoint.origin.x * 65536.0f);
		y = (int) (spawnPoint.origin.y * 65536.0f);
		z = (int) (spawnPoint.origin.z * 65536.0f);
		updateFloatPos();
		// Starts facing along the spawn point's normal, with 0 degrees meaning +X.
		curDirection = GameUtil.toDegrees(GameUtil.fastatan2(spawnPoint.normal.y, spawnPoint.normal.x));

		this.gameResources = gameResources;

		radius = 0.75f;
		radiusx = (int) (radius * 65536.0f);

		isAlive = true;

		velocity = new int[2];

		showSpawnFx(true);
		
		// enemyConfigurationNumber indexes the level script's creep table, so it must be a valid
		// index there.
		config = gameResources.levelData.levelScript.getEnemyCreepConfigurations()[enemyConfigurationNumber];
		hp = config.hp;
		initialHp = hp;
		curSpeed = config.speed;
		shoots = config.usesProjectiles;
		if(shoots) {
			// The ray vectors are allocated only for shooting creeps, and updateShoot uses them
			// only when shoots is true.
			calcNextShootTime();
			rayOrigin = new Vector3f();
			rayDir = new Vector3f();
			projectileConfigNumber = config.projectileConfigNumber;
		}
		playHurtSound = false;
		state = STATE_STANDING;
	}
	
	private void calcNextShootTime() {
		// nextInt(3500) gives 0..3499, so the delay is 1500..4999 ms.
		nextShootTimeLeft = SHOOT_MIN + World.RNG.nextInt(SHOOT_MAX - SHOOT_MIN);
	}
	
	public void initialize(PlayerInputSource inputSource, GameResources gameResources) {
		this.gameResources = gameResources;
		isInitialized = true;
	}

	@Override
	public void update(World world) {
		// All simulation runs only in STATE_RUNNING; sound, animation and effects keep updating in
		// any state.
		if(world.gameState == GameConstants.STATE_RUNNING) {
			if(isActive) {
				updateState(world);
				updatePhysics(world);
				updateCollisions(world);

				if(!isAlive) {
					// deathTimeLeft starts at CREEP_DEATH_TIME_MS in onDeath and counts down in ms
					// while the corpse stays active.
					deathTimeLeft -= world.tickDelta;
					// When at most 2000 ms remain and the showSpawnFx field is false, calls
					// showSpawnFx(false); spawnFxDone also deactivates a dead creep, so whichever
					// ends first removes it.
					if(!showSpawnFx && deathTimeLeft <= 2000) 
						showSpawnFx(false);
					if(deathTimeLeft <= 0) {
						deathTimeLeft = 0;
						isActive = false;
					}
				}
				// Runs after the death check, but updateShoot itself does nothing once isAlive is
				// false.
				updateShoot(world);
			}
		}
		updateSound(world);
		updateAnimation(world);
		updateSpawnFx(world.tickDelta);
		updateShadowMapColor(gameResources.levelData);
	}
	
	@Override
	protected void spawnFxDone() {
		if(!isAlive)
			isActive = false;
	}

	protected void updateState(World world) {
		// Until the creep is first visible it stands still; after that seenByPlayer stays true and
		// this block is skipped.
		if(!seenByPlayer) {
			if(isVisible) {
				seenByPlayer = true;
				state = STATE_NORMAL;
				curSpeed = config.speed;
			} else {
				state = STATE_STANDING;
				curSpeed = 0;
			}
		}
		if(state == STATE_NORMAL) {
			// The scan includes this creep, but it is in STATE_NORMAL here, so only other creeps
			// can block the charge.
			boolean otherCharging = false;
			EnemyCreep[] creeps = world.creeps;
			int enemyCount = GameUtil.getUsedLength(creeps);
			for(int i = 0; i < enemyCount; i++) {
				if(creeps[i].state == STATE_CHARGING) {
					otherCharging = true;
					break;
				}
			}
			// When nothing else blocks, nextBoolean gives a 50% chance per tick; the level script
			// resets the world-wide cooldown both here and when the charge ends.
			if(!otherCharging && world.enemyChargeTimeLeft <= 0 && isVisible && World.RNG.nextBoolean()) {
				state = STATE_CHARGING;
				gameResources.levelData.levelScript.resetEnemyChargeTime(world);
				chargeTimeLeft = CHARGE_TIME;
			}
			curSpeed = config.speed;
		}
		
		if(state == STATE_CHARGING) {
			// Charging doubles speed for CHARGE_TIME (4000 ms), counted down in tickDelta ms.
			curSpeed = config.speed * 2;
			chargeTimeLeft -= world.tickDelta;
			if(chargeTimeLeft <= 0) {
				state = STATE_NORMAL;
				curSpeed = config.speed;
				gameResources.levelData.levelScript.resetEnemyChargeTime(world);
			}
		}
	}

	public void damage(World world, int amount, int knockbackvecx, int knockbackvecy, int wepNumber, ProjectileConfiguration projConfig) {
		if(isAlive) {
			isHurt = true;
			// Each hit picks hurt animation 0 or 1 and restarts the hurt timer, even during an
			// earlier hurt.
			hurtAnim = World.RNG.nextInt(2);
			hurtTimeLeft = GameConstants.CREEP_HURT_TIME_MS;
			// Checked before subtracting, so a kill from full hp counts as one shot.
			boolean isFullBeforeDamage = (hp == initialHp);
			// When the creep's resistant material matches the projectile material, the damage is
			// scaled by ENEMY_MATERIAL_RESISTANCE_MULT.
			if(config.materialResistance == projConfig.material)
				hp -= amount * GameConstants.ENEMY_MATERIAL_RESISTANCE_MULT;
			else
				hp -= amount;
			
			if(hp <= 0) {
				if(isFullBeforeDamage && wepNumber == 15)
					world.levelStats.oneShotSniped = true;
				isAlive = false;
				isHurt = false;
				isShooting = false;
				showSpawnFx = false;
				hurtTimeLeft = 0;
				onDeath(world);
			} else {
				playHurtSound = true;
			}
			// Knockback applies on the killing hit as well, so corpses slide.
			velocity[0] += knockbackvecx;
			velocity[1] += knockbackvecy;
		}
	}
	
	private void onDeath(World world) {
		deathTimeLeft = GameConstants.CREEP_DEATH_TIME_MS;
		gameResources.levelData.levelScript.onEnemyKilled(this, world, gameResources.levelData);
		world.levelStats.enemiesKilled++;
		
		boolean dropped = false;
		// Health drops with 10% chance; ammo is tried only when health did not drop, so ammo drops
		// with 0.9 * 0.1 = 9% chance.
		if(World.RNG.nextFloat() < 0.1f) {
			dropHealth(world, gameResources);
			dropped = true;
		}
		if(!dropped && World.RNG.nextFloat() < 0.1f) {
			dropAmmo(world, gameResources, radius);
		}
	}

	@Override
	public void restartSound() {
		
	}
	
	private void updatePhysics(World world) {
		Player p = world.players[0];
		// The heading to the player is always computed and drives movement, but the facing is
		// updated only while both are alive.
		float dirRadians = GameUtil.fastatan2(p.y - y, p.x - x);
		if(p.isAlive && isAlive)
			curDirection = GameUtil.toDegrees(dirRadians);
		
		int[] velocity = this.velocity;
		// Moves by the knockback velocity before it is decayed; velocity is per second and
		// tickDelta in ms, so 655360 for 16 ms moves 10485 fixed units.
		int newx = x + (int) (velocity[0] * world.tickDelta / 1000);
		int newy = y + (int) (velocity[1] * world.tickDelta / 1000);
		// Decay of 1966 per ms per axis, clamped at zero; a knockback of 655360 stops after about
		// 655360 / 1966 = 333 ms.
		int accelx = (int) (1966L * world.tickDelta);
		if(velocity[0] > 0) {
			velocity[0] -= accelx;
			if(velocity[0] < 0) velocity[0] = 0;
		} else if(velocity[0] < 0) {
			velocity[0] += accelx;
			if(velocity[0] > 0) velocity[0] = 0;
		}
		if(velocity[1] > 0) {
			velocity[1] -= accelx;
			if(velocity[1] < 0) velocity[1] = 0;
		} else if(velocity[1] < 0) {
			velocity[1] += accelx;
			if(velocity[1] > 0) velocity[1] = 0;
		}

		if(isActive && isAlive) {
			// Speed per second divided by 1000 (integer) gives fixed units per ms; for example
			// 131072 / 1000 = 131, times 16 ms = 2096 units this tick.
			int tx = (int) ((curSpeed / 1000) * world.tickDelta);
			newx = newx + (int) (FloatMath.cos(dirRadians) * tx);
			newy = newy + (int) (FloatMath.sin(dirRadians) * tx);
		}
		LevelArea area = this.area;
		
		Vector3f areaMin = area.areaEnemyMin;
		Vector3f areaMax = area.areaEnemyMax;
		int radiusx = this.radiusx;
		// Clamps the creep's circle inside the area's enemy bounds, converted from float units to
		// fixed point.
		if(newx - radiusx < areaMin.x * 65536.0f)
			newx = (int) (areaMin.x * 65536.0f) + radiusx;
		if(newy - radiusx < areaMin.y * 65536.0f)
			newy = (int) (areaMin.y * 65536.0f) + radiusx;
		if(newx + radiusx > areaMax.x * 65536.0f)
			newx = (int) (areaMax.x * 65536.0f) - radiusx;
		if(newy + radiusx > areaMax.y * 65536.0f)
			newy = (int) (areaMax.y * 65536.0f) - radiusx;

		EnemyCreep[] enemies = world.creeps;
		{
			int enemyCount = enemies.length;
			for(int i = 0; i < enemyCount; i++) {
				EnemyCreep enemy = enemies[i];
				// Stops at the first null, so live creeps must sit packed at the front of
				// world.creeps.
				if(enemy == null) break;
				if(enemy == this) continue;
				int totalRadiusSquared = radiusx + enemy.radiusx;
				int dist = FPMath.floatDist(newx, newy, enemy.x, enemy.y);
				// Overlap happens when the centre distance is below the sum of both radii; the
				// creep is pushed back by the overlap along the line from the other creep through
				// its old position.
				if(dist < totalRadiusSquared) {
					int pushbackDist = totalRadiusSquared - dist;
					float dirFromE   = GameUtil.fastatan2(enemy.y - this.y, enemy.x - this.x);
					newx -= (int) (FloatMath.cos(dirFromE) * pushbackDist);
					newy -= (int) (FloatMath.sin(dirFromE) * pushbackDist);
				}
			}
		}
		
		x = newx;
		y = newy;
		updateFloatPos();
	}

	private void updateCollisions(World world) {
		if(isActive && isAlive) {
			Player p = world.players[0];
			int totalRadius = radiusx + Player.HIT_XY_RADIUSX;
			int dist = FPMath.floatDist(x, y, p.x, p.y);
			// Keeping the previous flag lets the attack sound play only on the tick the player
			// enters range.
			boolean wasAttacking = isAttacking;
			if(dist < ATTACK_DISTANCE) {
				isAttacking = true;
				// The attack animation is picked once on entering range and cleared on leaving, so
				// it does not flicker between variants.
				if(attackAnim == -1) {
					attackAnim = World.RNG.nextInt(2);
				}
			} else {
				isAttacking = false;
				attackAnim = -1;
			}
			if(!wasAttacking && isAttacking) {
				if(config.modelNumber == 0) 
					gameResources.soundManager.playSound(GameConstants.SOUND_MONSTER1_ATTACK, true);
				else
					gameResources.soundManager.playSound(GameConstants.SOUND_MONSTER2_ATTACK, true);
			}
			// Contact damage is dealt on every tick the two circles overlap, with a knockback of
			// 655360 (10 units per second) away from the creep.
			if(dist < totalRadius) {
				float dirFromE = GameUtil.fastatan2(p.y - y, p.x - x);
				int knockbackX = (int) (FloatMath.cos(dirFromE) * 655360.0f);
				int knockbackY = (int) (FloatMath.sin(dirFromE) * 655360.0f);
				// Multiplier in [0.9, 1.1): config.damage 20 gives 18 to 21 after truncation.
				int damage = (int) (config.damage * (0.9f + (World.RNG.nextFloat() * 0.2f)));
				p.damage(world, damage, knockbackX, knockbackY, -1);
			}
		}
	}
	
	private void updateShoot(World world) {
		if(shoots && isAlive && seenByPlayer) {
			nextShootTimeLeft -= world.tickDelta;
			// The projectile starts just outside the creep's radius plus the projectile's radius
			// along its facing, SHOOT_Z above its float position, with velocity along the facing
			// scaled by projConfig.speed.
			if(nextShootTimeLeft < 0) {
				ProjectileConfiguration projConfig = GameConfiguration.getProjectileConfigurations()[projectileConfigNumber];
				Vector3f rayDir = this.rayDir;
				Vector3f rayOrigin = this.rayOrigin;
				
				float curDirRads = GameUtil.toRadians(curDirection);
				float cos = FloatMath.cos(curDirRads);
				float sin = FloatMath.sin(curDirRads);

				rayDir.set(cos, sin, 0);
				rayDir.normalize();
				rayOrigin.set(rayDir);
				rayOrigin.multiply(radius + projConfig.radius);
				
				rayOrigin.add(xf, yf, zf + SHOOT_Z);
				rayDir.multiply(projConfig.speed);
				
				Projectile p = world.getProjectileFromPool();
				// With an empty pool the timer stays negative, so the shot is tried again next
				// tick.
				if(p != null) {
					p.init(gameResources, -1, projConfig, rayOrigin.x, rayOrigin.y, rayOrigin.z, rayDir.x, rayDir.y, rayDir.z, this);
					world.projectiles.addToArray(p);
					isShooting = true;
					shootAnimTimeLeft = SHOOT_ANIM_TIME;
					
					calcNextShootTime();
				}
			}
		}
	}

	public void updateSound(World world) {
		AnimationManager animationManager = this.animationManager;
		if(animationManager != null) {
			// Clears at most one footstep flag per call.
			if(animationManager.rightFootStepped) {
				animationManager.rightFootStepped = false;
			} else if(animationManager.leftFootStepped) {
				animationManager.leftFootStepped = false;
			}
		}
		if(hurtSoundTimer > 0) {
			hurtSoundTimer -= world.tickDelta;
			if(hurtSoundTimer < 0) hurtSoundTimer = 0;
		}
		if(playHurtSound) {
			// Hurt sounds are spaced at least 500 ms apart; a request made while the timer runs is
			// dropped, because the flag is cleared either way.
			if(hurtSoundTimer == 0) {
				if(config.modelNumber == 0) 
					gameResources.soundManager.playSound(GameConstants.SOUND_MONSTER1_HURT, true);
				else
					gameResources.soundManager.playSound(GameConstants.SOUND_MONSTER2_HURT, true);
				hurtSoundTimer = HURT_SOUND_MIN_INTERVAL_TIME;
			}
			playHurtSound = false;
		}
	}

	private void updateAnimation(World world) {
		// Built on first update from the creep's model; update later selects sequences by these
		// name prefixes.
		if(animationManager == null) {
			int modelNumber = gameResources.levelData.levelScript.getEnemyCreepConfigurations()[enemyConfigurationNumber].modelNumber;
			Model model = gameResources.enemyModels[modelNumber];
			animationManager = new AnimationManager(model);
			animationManager.addSequence(new AnimationSequence(model.getAnimation(ANIM_STAND)));
			animationManager.addSequence(new AnimationSequence(model.getAnimation(ANIM_ATTACK1), true));
			animationManager.addSequence(new AnimationSequence(model.getAnimation(ANIM_ATTACK2), true));
			animationManager.addSequence(new AnimationSequence(model.getAnimation(ANIM_HURT1), false));
			animationManager.addSequence(new AnimationSequence(model.getAnimation(ANIM_HURT2), false));
			animationManager.addSequence(new AnimationSequence(model.getAnimation(ANIM_DEATH1), false));
			animationManager.addSequence(new AnimationSequence(model.getAnimation(ANIM_DEATH2), false));
			AnimationSequence seq = new AnimationSequence(model.getAnimation(ANIM_WALK));
			seq.steps = true;
			animationManager.addSequence(seq);
		}
		// The hurt and shoot-animation timers count down only in this branch, so while the creep
		// is not visible isHurt and isShooting stay set.
		if(isVisible) {
			String nextAnimation = ANIM_STAND;
			float animationSpeedScale = 1.0f;
			// Animation priority: death, hurt, shooting, melee attack, walking, then standing.
			if(!isAlive) {
				if(deathAnim == -1) deathAnim = World.RNG.nextInt(2);
				if(deathAnim == 0)
					nextAnimation = ANIM_DEATH1;
				else
					nextAnimation = ANIM_DEATH2;
				animationSpeedScale = 1.0f;
			} else {
				if(isHurt) {
					hurtTimeLeft -= world.tickDelta;
					if(hurtTimeLeft <= 0) {
						hurtTimeLeft = 0;
						isHurt = false;
					}
					if(hurtAnim == -1) {
						hurtAnim = World.RNG.nextInt(2);
					}
					if(hurtAnim == 0)
						nextAnimation = ANIM_HURT1;
					else
						nextAnimation = ANIM_HURT2;
					animationSpeedScale = 1.0f;
				} else if(isShooting) {
					shootAnimTimeLeft -= world.tickDelta;
					if(shootAnimTimeLeft < 0) { 
						isShooting = false;
						shootAnimTimeLeft = 0;
					}
					nextAnimation = ANIM_ATTACK1;
				} else if(isAttacking) {
					if(attackAnim == 0)
						nextAnimation = ANIM_ATTACK1;
					else
						nextAnimation = ANIM_ATTACK2;
				} else {
					int maxVel = 0x38000;
					if(curSpeed > 0) {
						nextAnimation = ANIM_WALK;
						// maxVel 0x38000 is 3.5 units per second; curSpeed 0x1C000 gives 1 + 0.5 /
						// 2 = 1.25 playback speed.
						animationSpeedScale = 1.0f + ((float) curSpeed / maxVel)/2.0f;
					}
				}
			}
			animationManager.update(nextAnimation, world.tickDelta, animationSpeedScale, world.smoothAnimation);
			animationFrame = (short) animationManager.frame;
		}
	}

	/**
	 * Sets the fixed-point position and facing directly, without clamping or pushback.
	 */
	public void warp(int newx, int newy, float newDirection) {
		x = newx;
		y = newy;
		curDirection = newDirection;
	}
	
	@Override
	public void release() {
		velocity = null;
		if(ai != null)
			ai.release();
		ai = null;
		gameResources = null;
		if(animationManager != null)
			animationManager.release();
		animationManager = null;
		config = null;
	}
}
