/*
 * Drives a boss enemy through a small state machine. It walks in along path edges, then chases the
 * player. It stops now and then to fire twin projectile volleys, swings when within 2 units, roars
 * after the player moves out of reach, and may run along the path in a panic when hit. updateState
 * sets the state, speed and target each tick. updateAnimation reads that state, curSpeed and the
 * hurt flags to pick and scale an animation, and fire spawns projectiles taken from the world's
 * pool. Difficulty sets both the panic chance and how long each firing spell lasts.
 */
package com.zalretra.deadlychambers.gameobjects;

import android.util.FloatMath;

import com.zalretra.deadlychambers.GameConfiguration;
import com.zalretra.deadlychambers.GameConstants;
import com.zalretra.deadlychambers.GameResources;
import com.zalretra.deadlychambers.GameUtil;
import com.zalretra.deadlychambers.ProjectileConfiguration;
import com.zalretra.deadlychambers.World;
import com.zalretra.deadlychambers.level.LevelArea;
import com.zalretra.deadlychambers.level.SpawnPoint;
import com.zalretra.md2.AnimationManager;
import com.zalretra.md2.AnimationSequence;
import com.zalretra.md2.Model;

import javax.vecmath.Vector3f;

public class GardenBoss extends EnemyBoss {
	
	private static final String TAG = "GardenBoss";
	private static final String ANIM_STAND = "stand_";
	private static final String ANIM_WALK = "walk_";
	private static final String ANIM_RUN = "run_";
	private static final String ANIM_ATTACK1 = "attackA_";
	private static final String ANIM_ATTACK2 = "attackB_";
	private static final String ANIM_BATTLECRY = "battlecry_";
	private static final String ANIM_HURT1 = "hitA_";
	private static final String ANIM_HURT2 = "hitB_";
	private static final String ANIM_DEATH1 = "deathA_";
	
	public static final int KNIGHT_HP = 300;
	
	private static final int SOUND_STEP = 37;
	private static final int SOUND_STARTUP = 38;
	private static final int SOUND_HURT = 39;
	private static final int SOUND_DEATH = 40;
	
	private static final float SIGHT_DISTANCE = 30.0f;
	
	/**
	 * Speeds use the same 65536-per-unit scale as radiusx: 196608 is 3 units and 655360 is 10, so
	 * a panic run is 10/3 as fast as walking.
	 */
	public static final int WALK_SPEED = 196608;
	public static final int PANIC_SPEED = 655360;
	
	private static final float TURN_SPEED = 180f; // pretty fast
	private static final float SIZE = 3f;
	
	private static final float FIRE_RANDOMNESS = 0.01f;
	
	/**
	 * This is 2 units in the same scale, but updateState itself decides melee range with a float
	 * distance of 2.0.
	 */
	private static final int ATTACK_DISTANCE = 2 * 65536;
	
	private static final int WARCRY_TIME = 2000;
	
	private static final float SHOOT_Z = 1.5f;
	private static final float SHOOT_XY_OFFSET = 1.3f;
	
	private static final float DEFLECTION_HEIGHT = 2.5f;
	
	private static final float PANIC_PROB_EASY = 0.5f;
	private static final float PANIC_PROB_NORMAL = 0.2f;
	private static final float PANIC_PROB_HARD = 0.1f;
	
	public static final int REFERENCE_ANIMATION_SPEED = 393216;
	
	public static final int CONTACT_DAMAGE = 20;
	
	public static final int FIRE_STATE_TIME_EASY = 500;
	public static final int FIRE_STATE_TIME_NORMAL = 750; 
	public static final int FIRE_STATE_TIME_HARD = 1000;
	
	public static final int FIRE_TIME_MIN = 3000;
	public static final int FIRE_TIME_MAX = 5000;
	
	public static final int FIRE_PROJ_TIME_INTERVAL = 150;
	
	private static final int STATE_ENTER = 0;
	private static final int STATE_NORMAL = 1;
	private static final int STATE_FIRE = 2;
	private static final int STATE_ATTACK = 3;
	private static final int STATE_WARCRY = 4;
	private static final int STATE_PANIC = 5;

	
	// Chance of panicking (running along the path) each time damage is taken
	
	private float panicProbability;
	
	private Vector3f rayOrigin;
	private Vector3f rayDir;
	private Vector3f up;
	private Vector3f xyOffset;
	
	/**
	 * Countdown to the next firing spell, drawn from 3000 up to 4999 because nextInt excludes its
	 * bound. It only runs down in the normal state while the player is out of melee range.
	 */
	private int nextFireTimeLeft = World.RNG.nextInt(FIRE_TIME_MAX - FIRE_TIME_MIN) + FIRE_TIME_MIN;
	
	private int nextProjTimeLeft = 0;
	
	private boolean isPlayable;
	
	private boolean hammerSoundPlayed;
	
	public GardenBoss(SpawnPoint sp, LevelArea zone, GameResources gameResources, byte difficulty) {
		
		super(sp, zone, gameResources, difficulty);
		
		// A radius of 1.5 becomes a radiusx of 98304 in the 65536-per-unit scale.
		radius = SIZE / 2.0f;
		radiusx = (int) (radius * 65536f);
		state = STATE_ENTER;
		turnSpeed = TURN_SPEED;
		attackDistance = ATTACK_DISTANCE;
		contactDamage = CONTACT_DAMAGE;
		hp = KNIGHT_HP;
		initialHp = hp;
		rayOrigin = new Vector3f();
		rayDir = new Vector3f();
		up = new Vector3f(0, 0, 1);
		xyOffset = new Vector3f();
		currentConfigIndex = 0;
		stayInBounds = false;
		deflect = true;
		// isDeflecting turns away every shot until onPathEdgeReached sets this flag, and
		// stayInBounds stays off until then too.
		isPlayable = false;
		gameResources.soundManager.playSound(SOUND_STARTUP, true);
		
		// Any difficulty other than easy or normal gets the hard chance of 0.1.
		if (difficulty == GameConstants.DIFFICULTY_EASY) {
			panicProbability = PANIC_PROB_EASY;
		} else if (difficulty == GameConstants.DIFFICULTY_NORMAL) {
			panicProbability = PANIC_PROB_NORMAL;
		} else {
			panicProbability = PANIC_PROB_HARD;
		}
		
	}
	
	@Override
	public boolean isCollideable() {
		return true;
	}
	
	@Override
	public boolean isDeflecting(float sourceX, float sourceY, float sourceZ) {
		if (!isPlayable) {
			return true;
		}
		// Once the boss is playable, only shots whose source is below 2.5 above its base are
		// deflected. For example, with zf at 0 a shot from z 3 gets through.
		return deflect && sourceZ < (zf + DEFLECTION_HEIGHT);
	}

	@Override
	protected void onDamage(World world) {

		// The hurt sound plays only while hurtSoundTimer is zero, and then rearms the timer, so
		// the sound does not play again until the timer is back to zero.
		if (hurtSoundTimer == 0) {
			gameResources.soundManager.playSound(SOUND_HURT, true);
			hurtSoundTimer = HURT_SOUND_MIN_INTERVAL_TIME;
		}
		
		// Every damage event rolls for panic whatever the current state, so even the entry walk or
		// a firing spell can switch to STATE_PANIC. On easy, about half of all hits do.
		if (World.RNG.nextFloat() < panicProbability) {
			state = STATE_PANIC;
		}

	}

	@Override
	protected void onDeathStart(World world) {
		gameResources.soundManager.playSound(SOUND_DEATH, true);
	}

	@Override
	protected void onPathEdgeReached(World world) {
		// Reaching a path edge ends both the entry walk and a panic run and returns the boss to
		// the chase. It also makes the boss playable and keeps it inside the area from then on.
		state = STATE_NORMAL;
		stayInBounds = true;
		isPlayable = true;
	}
	
	@Override
	protected void onFootstep(World world) {
		if (world.hqSoundFx) {
			gameResources.soundManager.playSound(SOUND_STEP, true);
		}
	}

	@Override
	protected void updateState(World world) {
		
		if (!isAlive) {
			return;
		}
		
		Player player = world.thisPlayer;
		
		// Distance is measured in the XY plane only, using the float positions.
		float deltaymy = player.yf - yf;
		float deltaxmx = player.xf - xf;
		
		float dist = FloatMath.sqrt((deltaymy * deltaymy) + (deltaxmx * deltaxmx));
		
		boolean inAttackRange = dist < 2.0f;
		
		// The state blocks are separate ifs, not else-ifs, so a state set earlier in this pass
		// runs its own block in the same tick. Entering FIRE fires at once because
		// nextProjTimeLeft was reset to 0, and leaving ATTACK starts the warcry countdown right
		// away.
		if (state == STATE_ENTER) {
			isMovingState = true;
			curSpeed = WALK_SPEED;
			targetNextPathEdge(world);
		}
		
		if (state == STATE_PANIC) {
			isMovingState = true;
			curSpeed = PANIC_SPEED;
			targetNextPathEdge(world);
		}
		
		if (state == STATE_NORMAL) {
			
			isMovingState = true;
			
			curSpeed = WALK_SPEED;
			
			// The target uses the player's integer coordinates, while range is judged from the
			// float ones above.
			targetX = player.x;
			targetY = player.y;
			
			if (inAttackRange) {
				
				state = STATE_ATTACK;
				
			} else {
				
				nextFireTimeLeft -= world.tickDelta;
				
				if (nextFireTimeLeft <= 0) {
					state = STATE_FIRE;
					// The countdown for the next spell is redrawn at once, but it only starts
					// running again after the boss returns to STATE_NORMAL.
					nextFireTimeLeft = World.RNG.nextInt(FIRE_TIME_MAX - FIRE_TIME_MIN) + FIRE_TIME_MIN;
					
					// Harder difficulties hold the firing state longer: 500, 750 or 1000 of
					// tickDelta time.
					if (difficulty == GameConstants.DIFFICULTY_EASY) {
						stateTimeLeft = FIRE_STATE_TIME_EASY;
					} else if (difficulty == GameConstants.DIFFICULTY_NORMAL) {
						stateTimeLeft = FIRE_STATE_TIME_NORMAL;
					} else { // hard
						stateTimeLeft = FIRE_STATE_TIME_HARD;
					}
					
					nextProjTimeLeft = 0;
				}
				
			}
			
		}
		
		if (state == STATE_FIRE) {
			
			// Example on easy with a tickDelta of 50: volleys go out on ticks 1, 4, 7 and 10. On
			// tick 11 stateTimeLeft reaches -50 and the state ends, giving four volleys of two
			// projectiles each.
			nextProjTimeLeft -= world.tickDelta;
			if (nextProjTimeLeft <= 0) {
				fire(world, 0);
				nextProjTimeLeft = FIRE_PROJ_TIME_INTERVAL;
			}
			
			isMovingState = true;
			
			targetX = player.x;
			targetY = player.y;
			
			// Speed is held at 0 while the target keeps following the player, so the boss fires
			// from where it stands.
			curSpeed = 0;
			stateTimeLeft -= world.tickDelta;
			
			if (stateTimeLeft < 0) {
				state = STATE_NORMAL;
			}
			
		}
		
		if (state == STATE_ATTACK) {
			
			isMovingState = true;
			
			targetX = player.x;
			targetY = player.y;
			
			// A speed of 2 is a tiny fraction of WALK_SPEED. It also keeps curSpeed above zero,
			// which updateAnimation needs in order to play the battlecry once the state turns to
			// warcry.
			curSpeed = 2;
			
			if (!inAttackRange) {
				state = STATE_WARCRY;
				stateTimeLeft = WARCRY_TIME;
			}
			
		}
		
		if (state == STATE_WARCRY) {
			
			// The warcry lasts WARCRY_TIME and then the chase resumes. While it runs, the boss is
			// not in a moving state.
			isMovingState = false;
			
			stateTimeLeft -= world.tickDelta;
			
			if (stateTimeLeft < 0) {
				state = STATE_NORMAL;
			}
			
		}

	}

	@Override
	protected void updateAnimation(World world) {
		String curAnimation = ANIM_STAND;
		
		// The animation set is built on the first call from the first boss model, and the same
		// manager is reused after that.
		if (animationManager == null) {
			
			Model model = gameResources.bossModels[0];
			
			animationManager = new AnimationManager(model);
			
			AnimationSequence sequence;
			
			sequence = new AnimationSequence(model.getAnimation(ANIM_STAND));
			animationManager.addSequence(sequence);
			
			sequence = new AnimationSequence(model.getAnimation(ANIM_ATTACK1), true);
			animationManager.addSequence(sequence);
			
			sequence = new AnimationSequence(model.getAnimation(ANIM_ATTACK2), true);
			animationManager.addSequence(sequence);
			
			sequence = new AnimationSequence(model.getAnimation(ANIM_BATTLECRY), true);
			animationManager.addSequence(sequence);
			
			sequence = new AnimationSequence(model.getAnimation(ANIM_HURT1), false);
			animationManager.addSequence(sequence);
			
			sequence = new AnimationSequence(model.getAnimation(ANIM_HURT2), false);
			animationManager.addSequence(sequence);
			
			sequence = new AnimationSequence(model.getAnimation(ANIM_DEATH1), false);
			animationManager.addSequence(sequence);
			
			AnimationSequence walkSequence = new AnimationSequence(model.getAnimation(ANIM_WALK));
			AnimationSequence runSequence = new AnimationSequence(model.getAnimation(ANIM_RUN));
			
			walkSequence.steps = true;
			runSequence.steps = true;
			
			animationManager.addSequence(walkSequence);
			animationManager.addSequence(runSequence);
			
		}
		
		float scale = 1.0f;
		
		// Priority is death, then hurt, then melee, then firing, then movement. If none of these
		// applies, for example when curSpeed is 0 outside those states, the stand animation plays.
		if (!isAlive) {
			
			curAnimation = ANIM_DEATH1;
			scale = 1.0f;
			
		} else if (isHurt) {
			
			hurtTimeLeft -= world.tickDelta;
			
			if (hurtTimeLeft <= 0) {
				hurtTimeLeft = 0;
				isHurt = false;
			}
			// The hurt variant is picked at random once, while hurtAnim is -1, and is kept for the
			// rest of that hurt spell.
			if (hurtAnim == -1) {
				hurtAnim = World.RNG.nextInt(2);
			}
			if (hurtAnim == 0) {
				curAnimation = ANIM_HURT1;
			} else {
				curAnimation = ANIM_HURT2;
			}
			
			scale = 1.0f;
			
		} else if (state == STATE_ATTACK) {
			curAnimation = ANIM_ATTACK1;
		} else if (state == STATE_FIRE) {
			curAnimation = ANIM_ATTACK2;
		} else if (curSpeed > 0) {
			
			// Playback speeds up with movement. Walking gives a ratio of 1 and a scale of 1.5,
			// while panic gives 655360/196608 ≈ 3.33 and a scale of about 2.67.
			float speedRatio = (float) curSpeed / (float) WALK_SPEED;
			
			scale = 1.0f + (speedRatio / 2.0f);
			
			// The warcry only reaches this branch because curSpeed still holds the 2 set in the
			// attack state. It then plays at half speed.
			if (state == STATE_WARCRY) {
				scale = 0.5f;
				curAnimation = ANIM_BATTLECRY;
			} else {
				curAnimation = ANIM_WALK;
			}
		}
		
		animationManager.update(curAnimation, world.tickDelta, scale, world.smoothAnimation);
		animationFrame = (short) animationManager.frame;
		
		if (curAnimation.equals(ANIM_ATTACK1) || curAnimation.equals(ANIM_ATTACK2)) {
			
			if (animationManager.relativeFrame == 5) {
				if (!hammerSoundPlayed) {
					hammerSoundPlayed = true;
				}
			} else {
				hammerSoundPlayed = false;
			}
			
		}
		
	}

	private void fire(World world, int offset) {
		gameResources.soundManager.playSound(GameConstants.SOUND_SM_MACHINE_GUN, 0.6f);
		ProjectileConfiguration projConfig = GameConfiguration.getProjectileConfigurations()[0];
		
		Vector3f rayDir = this.rayDir;
		Vector3f rayOrigin = this.rayOrigin;
		Vector3f xyOffset = this.xyOffset;
		
		// curDirection plus offset is converted to radians, and the only call passes an offset of
		// 0.
		float dir = GameUtil.toRadians(curDirection + offset);
		
		float cosDir = FloatMath.cos(dir);
		float sinDir = FloatMath.sin(dir);
		
		// A jitter in [-0.01, 0.01) is added equally to all three components before normalizing,
		// which tilts the shot slightly off the facing direction and off the horizontal.
		float randomness = (World.RNG.nextFloat() - 0.5f) * FIRE_RANDOMNESS * 2.0f;
		
		rayDir.set(cosDir + randomness, sinDir + randomness, randomness);
		rayDir.normalize();
		
		// The muzzle starts radius plus projectile radius out along the shot direction, so the
		// projectile's edge begins at the boss's edge. It is then lifted SHOOT_Z above the base.
		rayOrigin.set(rayDir);
		rayOrigin.multiply(radius + projConfig.radius);
		rayOrigin.add(xf, yf, SHOOT_Z + zf);
		
		// With up = (0,0,1), up × rayDir is (-y, x, 0). That vector is horizontal, at right angles
		// to the shot, and just under length 1 because of the small z. For a facing direction of 0
		// it is about (0,1,0), so the offset becomes (0,1.3,0).
		xyOffset.cross(up, rayDir); // sideways direction along the XY plane
		xyOffset.multiply(SHOOT_XY_OFFSET); // scale to the side offset
		
		rayOrigin.add(xyOffset); // first side
		
		// Velocity is the unit direction scaled by the projectile speed, and both shots of the
		// volley share it.
		rayDir.multiply(projConfig.speed);
		
		Projectile p = world.getProjectileFromPool();
		
		// When the pool returns null this shot is skipped, but the second shot still tries to
		// spawn.
		if (p != null) {
			p.init(gameResources, -1, projConfig, rayOrigin.x, rayOrigin.y, rayOrigin.z, rayDir.x, rayDir.y, rayDir.z, this);
			world.projectiles.addToArray(p);
		}
		
		// Subtracting twice mirrors the muzzle to the opposite side, 2.6 away from the first shot.
		rayOrigin.sub(xyOffset); // back to the center
		rayOrigin.sub(xyOffset); // over to the other side
		
		p = world.getProjectileFromPool();
		
		if (p != null) {
			p.init(gameResources, -1, projConfig, rayOrigin.x, rayOrigin.y, rayOrigin.z, rayDir.x, rayDir.y, rayDir.z, this);
			world.projectiles.addToArray(p);
		}
		
	}
	
}
