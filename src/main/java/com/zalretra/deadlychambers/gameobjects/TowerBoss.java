/*
 * Runs a boss that teleports between path edges and fires volleys at the player. It starts out
 * laughing; when the laugh timer runs out it picks one of two attacks at random and fires on a
 * fixed interval while facing the player, then returns to laughing for a time set by difficulty.
 * Taking damage, or the player closing within two units, switches it to teleport. Teleport ends
 * only through onPathEdgeReached, which picks the next attack. updateAnimation builds its
 * animation set from the first boss model on first use and maps state to a clip.
 */
package com.zalretra.deadlychambers.gameobjects;

import android.util.FloatMath;

import com.zalretra.deadlychambers.GameConfiguration;
import com.zalretra.deadlychambers.GameConstants;
import com.zalretra.deadlychambers.GameResources;
import com.zalretra.deadlychambers.ProjectileConfiguration;
import com.zalretra.deadlychambers.World;
import com.zalretra.deadlychambers.level.LevelArea;
import com.zalretra.deadlychambers.level.SpawnPoint;
import com.zalretra.md2.AnimationManager;
import com.zalretra.md2.AnimationSequence;
import com.zalretra.md2.Model;

import javax.vecmath.Vector3f;

public class TowerBoss extends  EnemyBoss {
	@SuppressWarnings("unused")
	private static final String TAG = "GardenBoss";
	public static final int HP = 300;
	public static final int CONTACT_DAMAGE = 20;
	private static final float SIGHT_DISTANCE = 30.0f;
	private static final float TURN_SPEED = 180;
	/**
	 * 131072 is 2.0 in 16.16 fixed point, the same two units used by the range check in
	 * updateState.
	 */
	private static final int ATTACK_DISTANCE = 131072;
	private static final float SIZE = 3.0f;
	private static final float SHOOT_Z = 3.0f;

	public static final int ATTACK_1_STATE_TIME = 800;
	public static final int ATTACK_2_STATE_TIME = 1500;
	public static final int LAUGH_STATE_TIME_EASY = 6000;
	public static final int LAUGH_STATE_TIME_NORMAL = 4500;
	public static final int LAUGH_STATE_TIME_HARD = 3000;
	
	public static final int ATTACK_1_PROJ_TIME_INTERVAL = 250;
	public static final int ATTACK_2_PROJ_TIME_INTERVAL = 150;
	private static final float FIRE_RANDOMNESS = 1.0f;
	private static final int WARCRY_TIME = 2000;
	

	private static final int STATE_ATTACK1 = 0;
	private static final int STATE_ATTACK2 = 1;
	private static final int STATE_TELEPORT = 2;
	private static final int STATE_LAUGH = 3;
	
	private static final int SOUND_START = 37;
	private static final int SOUND_TELEPORT = 41;
	private static final int SOUND_HURT = 40;
	private static final int SOUND_DEATH = 42;
	private static final int SOUND_ATTACK1 = 38;
	private static final int SOUND_ATTACK2 = 39;

	/**
	 * Speed that sets the scale of the movement clip rate in updateAnimation; TELEPORT_SPEED is
	 * about 5.7 times its half.
	 */
	public static final int REFERENCE_ANIMATION_SPEED = 0x60000;
	public static final int TELEPORT_SPEED = 0x110000;
	
	/**
	 * Shared by both attacks and never reset on a state change, so its first value 0 makes the
	 * first attack fire on its first tick.
	 */
	private int nextProjTimeLeft = 0;
	private Vector3f rayOrigin;
	private Vector3f rayDir;
	private Vector3f up;
	private Vector3f xyOffset;
	private boolean hammerSoundPlayed;

	private static final String ANIM_STAND = "stand_";
	private static final String ANIM_ATTACK1 = "attackA_";
	private static final String ANIM_ATTACK2 = "attackB_";
	private static final String ANIM_BATTLECRY = "battlecry_";

	private static final String ANIM_HURT1 = "hitA_";
	private static final String ANIM_HURT2 = "hitB_";

	private static final String ANIM_DEATH1 = "deathA_";
	private static final String ANIM_TELEIN = "teleIn_";
	private static final String ANIM_TELEOUT = "teleOut_";
	private static final String ANIM_FLY = "fly_";
	
	public TowerBoss(SpawnPoint spawnPoint, LevelArea area, GameResources gameResources, byte difficulty) {
		super(spawnPoint, area, gameResources, difficulty);
		radius = SIZE / 2.0f;
		// Fixed-point copy of the 1.5 radius, i.e. 98304.
		radiusx = (int) (radius * 65536.0f);
		// Starts laughing, so its first attack waits for stateTimeLeft as it stands after the
		// superclass constructor.
		state = STATE_LAUGH;
		turnSpeed = TURN_SPEED;
		attackDistance = ATTACK_DISTANCE;
		contactDamage = CONTACT_DAMAGE;
		hp = HP;
		this.initialHp = hp;
		rayOrigin = new Vector3f();
		rayDir = new Vector3f();
		up = new Vector3f(0,0,1.0f);
		xyOffset = new Vector3f();
		currentConfigIndex = 0;
		stayInBounds = false;
		deflect = true;
		this.isAlphaStreakMove = false;
		// Gives a random value from 1 to 3.
		targetPathIndex = World.RNG.nextInt(3) + 1;

		gameResources.soundManager.playSound(SOUND_START, true);
	}
	
	@Override
	public boolean isCollideable() {
		// While teleporting the boss cannot be collided with, so Projectile.damage skips it and
		// shots pass through.
		return (state != STATE_TELEPORT);
	}

	@Override
	public boolean isDeflecting(float xf, float yf, float zf) {
		// Always false, so the deflection branch in Projectile.damage never runs for this boss.
		return false;
	}
	
	@Override
	protected void onDamage(World world) {
		// The hurt sound is throttled by hurtSoundTimer; the teleport sound plays only when
		// entering teleport.
		if (hurtSoundTimer == 0) {
			gameResources.soundManager.playSound(SOUND_HURT,true);
			hurtSoundTimer = HURT_SOUND_MIN_INTERVAL_TIME;
		}
		// Any damage sends the boss into teleport.
		if (state != STATE_TELEPORT) {
			state = STATE_TELEPORT;
			gameResources.soundManager.playSound(SOUND_TELEPORT,true);
		}
	}

	@Override
	protected void onDeathStart(World world) {
		gameResources.soundManager.playSound(SOUND_DEATH,true);
	}

	@Override
	protected void onFootstep(World world) {
	}

	
	@Override
	protected void onPathEdgeReached(World world) {
		// Leaves teleport by choosing either attack with even odds and its duration.
		boolean attack1 = World.RNG.nextBoolean();
		if (attack1) { 
			state = STATE_ATTACK1;
			stateTimeLeft = ATTACK_1_STATE_TIME;
		} else {
			state = STATE_ATTACK2;
			stateTimeLeft = ATTACK_2_STATE_TIME;
		}
		stayInBounds = true;
	}
	
	@Override
	protected void updateState(World world) {
		if (isAlive) {
			boolean inAttackRange;
			Player player = world.thisPlayer;
			{
				float dx,dy;
				dx = player.xf - xf;
				dy = player.yf - yf;
				// Range uses only the x,y distance, so height differences are ignored.
				inAttackRange = (FloatMath.sqrt(dx*dx+dy*dy) < 2.0f);
			}
			if (inAttackRange) {
				state = STATE_TELEPORT;
				gameResources.soundManager.playSound(SOUND_TELEPORT,false);
			}
			if (state == STATE_TELEPORT) {
				isMovingState = true;
				isAlphaStreakMove = true;
				streakAlpha = 1.0f;
				curSpeed = TELEPORT_SPEED;
				// Runs every tick while teleporting, with the fast speed and the streak effect
				// switched on.
				targetNextPathEdge(world,true);
			} else {
				isAlphaStreakMove = false;
			}
			if (state == STATE_ATTACK1) {
				nextProjTimeLeft -= world.tickDelta;
				if (nextProjTimeLeft <= 0) {
					fire(world);
					nextProjTimeLeft = ATTACK_1_PROJ_TIME_INTERVAL;
				}
				isMovingState = true;
				// Aims at the player while curSpeed 0 keeps it in place.
				targetX = player.x;
				targetY = player.y;
				curSpeed = 0;
				stateTimeLeft -= world.tickDelta;
				if (stateTimeLeft < 0) {
					gameResources.soundManager.playSound(GameConstants.SOUND_CAPTOR_LAUGH,true);
					state = STATE_LAUGH;
					// Any difficulty other than easy or normal uses the hard laugh time.
					if (difficulty == GameConstants.DIFFICULTY_EASY) {
						stateTimeLeft = LAUGH_STATE_TIME_EASY;
					} else if (difficulty == GameConstants.DIFFICULTY_NORMAL) {
						stateTimeLeft = LAUGH_STATE_TIME_NORMAL;
					} else {
						stateTimeLeft = LAUGH_STATE_TIME_HARD;
					}
				}
			}
			if (state == STATE_ATTACK2) {
				nextProjTimeLeft -= world.tickDelta;
				// Example: a 1500 ms attack at 150 ms intervals fires about ten shots.
				if (nextProjTimeLeft <= 0) {
					fire2(world);
					nextProjTimeLeft = ATTACK_2_PROJ_TIME_INTERVAL;
				}
				isMovingState = true;
				targetX = player.x;
				targetY = player.y;
				curSpeed = 0;
				stateTimeLeft -= world.tickDelta;
				if (stateTimeLeft < 0) {
					gameResources.soundManager.playSound(GameConstants.SOUND_CAPTOR_LAUGH,true);
					state = STATE_LAUGH;
					if (difficulty == GameConstants.DIFFICULTY_EASY) {
						stateTimeLeft = LAUGH_STATE_TIME_EASY;
					} else if (difficulty == GameConstants.DIFFICULTY_NORMAL) {
						stateTimeLeft = LAUGH_STATE_TIME_NORMAL;
					} else {
						stateTimeLeft = LAUGH_STATE_TIME_HARD;
					}
				}
			}
			if (state == STATE_LAUGH) {
				isMovingState = false;
				stateTimeLeft -= world.tickDelta;
				// A lapsed laugh picks an attack at random and plays its cry.
				if (stateTimeLeft < 0) {
					if (World.RNG.nextBoolean()) {
						state = STATE_ATTACK1;
						stateTimeLeft = ATTACK_1_STATE_TIME;
						gameResources.soundManager.playSound(SOUND_ATTACK1,true);
					} else {
						state = STATE_ATTACK2;
						stateTimeLeft = ATTACK_2_STATE_TIME;
						gameResources.soundManager.playSound(SOUND_ATTACK2,true);
					}
				}
			}
		}
	}
	
	
	


	@Override
	protected void updateAnimation(World world) {
		String curAnimation;
		float rate;
		// Built once from bossModels[0]; the fly sequence is marked to step.
		if (animationManager == null) {
			Model model = gameResources.bossModels[0];
			animationManager = new AnimationManager(model);
			animationManager.addSequence(new AnimationSequence(model.getAnimation(ANIM_STAND)));
			animationManager.addSequence(new AnimationSequence(model.getAnimation(ANIM_ATTACK1),true));
			animationManager.addSequence(new AnimationSequence(model.getAnimation(ANIM_ATTACK2),true));
			animationManager.addSequence(new AnimationSequence(model.getAnimation(ANIM_BATTLECRY),true));
			animationManager.addSequence(new AnimationSequence(model.getAnimation(ANIM_HURT1),false));
			animationManager.addSequence(new AnimationSequence(model.getAnimation(ANIM_HURT2),false));
			animationManager.addSequence(new AnimationSequence(model.getAnimation(ANIM_DEATH1),false));
			AnimationSequence sequence = new AnimationSequence(model.getAnimation(ANIM_FLY));
			sequence.steps = true;
			animationManager.addSequence(sequence);
		}
		if (isVisible) {
			curAnimation = ANIM_STAND;
			rate = 1.0f;
			if (isAlive == false) {
				curAnimation = ANIM_DEATH1;
				rate = 1.0f;
			} else if (isHurt) {
				hurtTimeLeft -= world.tickDelta;
				if (hurtTimeLeft <= 0) {
					hurtTimeLeft = 0;
					isHurt = false;
				}
				// The hurt clip is picked once per hurt spell, while hurtAnim is -1.
				if (hurtAnim == -1) {
					hurtAnim = World.RNG.nextInt(2);
				}
				if (hurtAnim == 0) {
					curAnimation = ANIM_HURT1;
				} else {
					curAnimation = ANIM_HURT2;
				}
				rate = 1.0f;
			} else {
				if (state == STATE_ATTACK1) {
					curAnimation = ANIM_ATTACK1;
				} else if (state == STATE_ATTACK2) {
					curAnimation = ANIM_ATTACK2;
				} else {
					// Example at teleport speed: halfMax is 0x30000, so rate = 1 + 0x110000 /
					// 0x30000 / 2 ≈ 3.83; standing at curSpeed 0 keeps rate 1.
					int halfMax = REFERENCE_ANIMATION_SPEED >> 1;
					if (curSpeed > 0) {
						rate = 1.0f + ((float) curSpeed) / halfMax / 2.0f;
						if (state == STATE_LAUGH) {
							// Laughing with curSpeed still above zero plays the battle cry at half
							// rate.
							curAnimation = ANIM_BATTLECRY;
							rate = 0.5f;
						} else {
							curAnimation = ANIM_FLY;
						}
					}
				}
			}
			animationManager.update(curAnimation,world.tickDelta,rate,world.smoothAnimation);
			this.animationFrame = (short) animationManager.frame;
			if (curAnimation.equals(ANIM_ATTACK1) || curAnimation.equals(ANIM_ATTACK2)) {
				if (animationManager.relativeFrame == 5) {
					if (hammerSoundPlayed == false) {
						hammerSoundPlayed = true;
					}
				} else {
					hammerSoundPlayed = false;
				}
			}
		}
	}

	
	private void fire(World world) {
		// Attack 1 uses projectile configuration 1; fire2 uses configuration 5.
		ProjectileConfiguration projConfig = GameConfiguration.getProjectileConfigurations()[1];
		Vector3f rayDir = this.rayDir;
		Vector3f rayOrigin = this.rayOrigin;
		{
			Player player = world.thisPlayer;
			// One random offset in [-1, 1) is added to both x and y, so the miss lies along a
			// diagonal.
			float randomness = ((World.RNG.nextFloat()-0.5f) * FIRE_RANDOMNESS) * 2.0f;
			// Aims from SHOOT_Z above the boss's feet at a point 0.75 above the player's feet.
			rayDir.set(player.xf + randomness - xf,player.yf + randomness - yf, player.zf + 0.75f - (zf + SHOOT_Z));
			rayDir.normalize();
			rayOrigin.set(rayDir);
			// The spawn point is pushed out past the boss radius plus twice the projectile radius,
			// so it starts outside the boss.
			rayOrigin.multiply(radius + (projConfig.radius * 2.0f));
			rayOrigin.add(xf,yf,zf+SHOOT_Z);
			// The scaled direction becomes the velocity init turns into fixed point; owner is this
			// boss and wepNumber is -1.
			rayDir.multiply(projConfig.speed);
		}
		Projectile p = world.getProjectileFromPool();
		// An empty pool silently drops the shot.
		if (p != null) {
			p.init(gameResources,-1,projConfig,rayOrigin.x,rayOrigin.y,rayOrigin.z,rayDir.x,rayDir.y,rayDir.z,this);
			world.projectiles.addToArray(p);
		}
	}

	
	private void fire2(World world) {
		ProjectileConfiguration projConfig = GameConfiguration.getProjectileConfigurations()[5];
		Vector3f rayDir = this.rayDir;
		Vector3f rayOrigin = this.rayOrigin;
		{
			Player player = world.thisPlayer;
			float randomness = ((World.RNG.nextFloat()-0.5f) * FIRE_RANDOMNESS) * 2.0f;
			// Release height is SHOOT_Z + 2 + a value from 0 to 7, so shots start 5 to 12 units
			// above the boss's feet.
			float randomness2 = SHOOT_Z + World.RNG.nextInt(8) + 2.0f;
			rayDir.set(player.xf + randomness - xf,player.yf + randomness - yf, player.zf + 0.75f - (zf + randomness2));
			rayDir.normalize();
			rayOrigin.set(rayDir);
			rayOrigin.multiply(radius + (projConfig.radius * 2.0f));
			rayOrigin.add(xf,yf,zf+randomness2);
			rayDir.multiply(projConfig.speed);
		}
		Projectile p = world.getProjectileFromPool();
		if (p != null) {
			p.init(gameResources,-1,projConfig,rayOrigin.x,rayOrigin.y,rayOrigin.z,rayDir.x,rayDir.y,rayDir.z,this);
			world.projectiles.addToArray(p);
		}
	}
	
}
