/*
 * Runs a two-phase boss that chases the local player, first as a knight and then, after the
 * knight's death is cancelled, as a spider with fresh health and a new model. Each tick,
 * updateState runs the phase's state machine and sets the movement target, curSpeed and the
 * deflect flag, and updateAnimation then picks a clip from the state and the hurt and block flags.
 * The knight melees when close, fires fans of projectiles on a random timer, and holds a
 * deflecting block after each hit. The spider melees, and on its own timer leaps by setting an
 * upward zForce, which updatePhysics turns into height above the ground level origZ captured at
 * spawn. switchToSpider drops the knight's AnimationManager so that the spider's one is built
 * lazily on the next animation update.
 */
package com.zalretra.deadlychambers.gameobjects;

import android.util.FloatMath;
import android.util.Log;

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

/**
 * 
 * Corridors boss: a knight that turns into a spider when defeated
 *
 */
public class CorridorsBoss extends EnemyBoss {
	private static final String TAG = "CorridorsBoss";
	
	
	
	// Sounds
	private static final int SOUND_STEP = 37;
	private static final int SOUND_KNIGHT_ATTACK = 38;
	private static final int SOUND_HURT = 39;
	private static final int SOUND_KNIGHT_DEATH = 40;
	private static final int SOUND_SPIDER_ATTACK = 41;
	private static final int SOUND_SPIDER_DEATH = 42;
		
	
	// Animations
	private static final String ANIM_STAND = "stand_";
	private static final String ANIM_BATTLECRY = "battlecry_";
	private static final String ANIM_RISE = "rise_";
	private static final String ANIM_LEAP = "leap_";
	private static final String ANIM_WALK = "walk_";
	private static final String ANIM_RUN = "run_";
	private static final String ANIM_ATTACK1 = "attackA_";
	private static final String ANIM_ATTACK2 = "attackB_";
	private static final String ANIM_HURT1 = "hitA_";
	private static final String ANIM_HURT2 = "hitB_";
	private static final String ANIM_DEATH1 = "deathA_";
	private static final String ANIM_DEATH2 = "deathB_";
	private static final String ANIM_BLOCK = "block_";
	
	// Constants
	public static final int REFERENCE_ANIMATION_SPEED = 393216;
	
	private static final float SIZE = 3.0f;
	private static final float TURN_SPEED = 180.0f;
	private static final float SIGHT_DISTANCE = 30.0f;
    private static final float SHOOT_Z = 1.0f;
    /**
     * In 16.16 fixed point 2 << 16 is 131072, which is 2.0 units, the same 2.0 radius used as the
     * melee range in the state updates.
     */
    private static final int ATTACK_DISTANCE = 2 << 16;
	public static final int CONTACT_DAMAGE = 20;
	
	public static final int KNIGHT_NORMAL_HP = 200;
	public static final int KNIGHT_HARD_HP = 300;
	public static final int SPIDER_EASY_HP = 500;
	public static final int SPIDER_NORMAL_HP = 1000;
	public static final int SPIDER_HARD_HP = 1500;
	/**
	 * In the same fixed-point units as curSpeed, this is 229376 (3.5 units) and JUMP_FAST_SPEED is
	 * 393216 (6.0 units).
	 */
	public static final int JUMP_DEFLECT_SPEED = (7 << 16) / 2;
	public static final int JUMP_FAST_SPEED = (12 << 16) / 2;
	
	private static final float COLLISION_GAP_BOTTOM = 0.5f;
	
	// States
	private static final int STATE_NORMAL = 0;
	private static final int STATE_FIRE = 1;
	private static final int STATE_ATTACK = 2;
	private static final int STATE_WARCRY = 3;
	private static final int STATE_BLOCKWAIT = 4;
	private static final int STATE_KNIGHT_TO_SPIDER = 5;
	private static final int STATE_SPIDER_START = 6;
	private static final int STATE_JUMP = 7;
	
	/**
	 * (6 << 16) / 2 = 196608, which is 3.0 units in 16.16 fixed point, and the speed assigned to
	 * curSpeed when chasing.
	 */
	public static final int WALK_SPEED = (6 << 16) / 2;
	
	/**
	 * Each TIME value is the gap in milliseconds between volleys, and each ANGLE value is how much
	 * the volley's half-spread widens after each volley.
	 */
	public static final int FIRE_PROJ_TIME_INTERVAL_EASY = 250;
	public static final int FIRE_PROJ_ANGLE_INTERVAL_EASY = 12;
	public static final int FIRE_PROJ_TIME_INTERVAL_NORMAL = 150;
	public static final int FIRE_PROJ_ANGLE_INTERVAL_NORMAL = 7;
	public static final int FIRE_PROJ_TIME_INTERVAL_HARD = 100;
	public static final int FIRE_PROJ_ANGLE_INTERVAL_HARD = 5;
	
	private static final int WARCRY_TIME = 2000;
	private static final int BLOCKWAIT_TIME = 1500;
	private static final int BLOCK_TIME = 500;
	
	/**
	 * A spider leap comes every 2000 to 3999 ms, since nextInt(2000) returns 0 to 1999.
	 */
	public static final int JUMP_TIME_MIN = 2000;
	public static final int JUMP_TIME_MAX = 4000;
	/**
	 * A knight fan attack is started every 3000 to 4999 ms of chasing time.
	 */
	public static final int FIRE_TIME_MIN = 3000;
	public static final int FIRE_TIME_MAX = 5000;
	
	public static final int FIRE_STATE_TIME = 750;
	
	/**
	 * MORPH_TIME_1 is the knight's collapse before the swap, and MORPH_TIME_2 is the spider's rise
	 * after it.
	 */
	private static final int MORPH_TIME_1 = 4000;
	private static final int MORPH_TIME_2 = 2500;
	
	public static final int JUMP_STATE_TIME = 1500;
	private static final float JUMP_Z_FORCE = 5;
	
	private static final float DEFLECTION_HEIGHT = 2.0f;
	
	/**
	 * The leap's upward force is applied only after 125 ms of the 1500 ms jump state have passed.
	 */
	public static final int JUMP_PHYSICS_DELAY = 125;
	// Variables
	
	private boolean hammerSoundPlayed;
	/**
	 * Vertical velocity in world units per second, with positive meaning up; updatePhysics
	 * integrates it into z.
	 */
	private float zForce;
	
	/**
	 * Counts down only while the knight is chasing in STATE_NORMAL outside melee range.
	 */
	private int nextFireTimeLeft = World.RNG.nextInt(FIRE_TIME_MAX - FIRE_TIME_MIN) + FIRE_TIME_MIN;
	
	private int nextProjTimeLeft = 0;
	
	/**
	 * Half-spread in degrees of the current volley; fire() uses it as an offset from curDirection.
	 */
	private int projAngle = 0;
	private int nextJumpTimeLeft = World.RNG.nextInt(JUMP_TIME_MAX - JUMP_TIME_MIN) + JUMP_TIME_MIN;
	private boolean isSpider = false;
	private boolean jumpForceApplied = false;
	private Vector3f rayOrigin, rayDir;
	
	/**
	 * Ground height in fixed point, read after super() has set z; the leap physics never lets z
	 * drop below it.
	 */
	private int origZ;
	
	private int knightStartingHp, spiderStartingHp;

	/**
	 * Picks both phases' health by difficulty up front, so the spider's pool is ready when
	 * switchToSpider runs.
	 */
	public CorridorsBoss(SpawnPoint spawnPoint, LevelArea levelArea, GameResources gameResources, byte difficulty) {
		super(spawnPoint, levelArea, gameResources, difficulty);
		this.radius = SIZE / 2.0f;
		// The float radius of 1.5 is converted to 16.16 fixed point, which gives 98304.
		this.radiusx = (int) (this.radius * 65536.0f);
		
		this.state = STATE_NORMAL;
		
		this.turnSpeed = TURN_SPEED;
		this.attackDistance = ATTACK_DISTANCE;
		this.contactDamage = CONTACT_DAMAGE;
		this.rayOrigin = new Vector3f();
		this.rayDir = new Vector3f();
		
		
		this.currentConfigIndex = 0;
		origZ = z;
		// difficulty: 0 easy, 1 normal, anything higher hard
		if (difficulty == GameConstants.DIFFICULTY_EASY) {
			knightStartingHp = KNIGHT_NORMAL_HP;
			spiderStartingHp = SPIDER_EASY_HP;
		}
		else if (difficulty == GameConstants.DIFFICULTY_NORMAL){
			knightStartingHp = KNIGHT_NORMAL_HP;
			spiderStartingHp = SPIDER_NORMAL_HP;
		}
		else {
			knightStartingHp = KNIGHT_HARD_HP;
			spiderStartingHp = SPIDER_HARD_HP;
		}
		// initialHp is set to the knight's pool here, and switchToSpider later resets both hp and
		// initialHp to the spider's.
		this.hp = knightStartingHp;
		this.initialHp = this.hp;
	}

	/**
	 * The boss has no collision while it collapses and rises between the two phases.
	 */
	@Override
	public boolean isCollideable() {
		return !(state == STATE_KNIGHT_TO_SPIDER || state == STATE_SPIDER_START);
	}

	/**
	 * The source position is ignored. Whenever the state machine has raised deflect, every
	 * incoming hit is deflected, and a 500 ms block is started that updateKnightAnimation counts
	 * down.
	 */
	@Override
	public boolean isDeflecting(float sourceX, float sourceY, float sourceZ) {
		
		boolean deflected = false;
		
		if (deflect) {
			isBlocking = true;
			blockTimeLeft = BLOCK_TIME;
			deflected = true;
		}
		
		return deflected;
	}

	/**
	 * The hurt sound plays only when hurtSoundTimer is zero, after which the timer is reloaded so
	 * that rapid hits do not stack the sound.
	 */
	@Override
	protected void onDamage(World world) {
		if (this.hurtSoundTimer == 0) {
			gameResources.soundManager.playSound(SOUND_HURT, true);
			hurtSoundTimer = HURT_SOUND_MIN_INTERVAL_TIME;
		}
		
		// A hit breaks the spider out of melee or its rise back into chasing, but never cancels a
		// leap. Any knight hit forces a 1.5 s block in which deflect is on.
		if (isSpider) {
			if (state != STATE_JUMP)
				state = STATE_NORMAL;
		}
		else {
			
			this.stateTimeLeft = BLOCKWAIT_TIME;
			this.state = STATE_BLOCKWAIT;
		}
	}

	

	@Override
	protected void onDeathStart(World world) {
		
		if (!isSpider) {
			gameResources.soundManager.playSound(SOUND_KNIGHT_DEATH, true);
			// The knight phase does not really die. Its death becomes the morph state, and because
			// isAlive is restored, updateKnightState keeps running to count MORPH_TIME_1 down.
			// Only the spider's death is allowed to proceed.
			this.state = STATE_KNIGHT_TO_SPIDER;
			this.stateTimeLeft = MORPH_TIME_1;
			// Undo the death state
			this.isAlive = true;
			this.isHurt = false;
		}
		else {
			gameResources.soundManager.playSound(SOUND_SPIDER_DEATH, true);
		}
	}

	@Override
	protected void onFootstep(World world) {
		if (world.hqSoundFx) 
			gameResources.soundManager.playSound(SOUND_STEP, true);
	}

	/**
	 * isSpider, which only switchToSpider sets, routes each tick to one phase's state machine.
	 */
	@Override
	protected void updateState(World world) {
		
		if (!isSpider) {
			updateKnightState(world);
		} else
			updateSpiderState(world);
	}
	

	
	/**
	 * The state blocks are plain ifs checked in order, so a change made by one block runs the next
	 * matching block in the same tick. For example, NORMAL switching to FIRE fires the first shot
	 * at once. Knight cycle: NORMAL chases, then ATTACK when within 2.0 units, WARCRY for 2 s
	 * after the player leaves, BLOCKWAIT for 1.5 s, and back to NORMAL.
	 */
	protected void updateKnightState(World world) {
		// After the spider's real death isAlive stays false, but in the knight phase onDeathStart
		// restores it, so this return never skips the morph countdown.
		if (!isAlive)
			return;
		
		Player player = world.thisPlayer;
		
		float dx = player.xf - xf;
		float dy = player.yf - yf;
		
		float dist = FloatMath.sqrt(dy * dy + dx * dx); // could check if player facing us
		
		boolean closeToPlayer = false;
		if (dist < 2.0f) { 
			closeToPlayer = true;
		}
		if (state == STATE_NORMAL) {
			deflect = false;
			this.isMovingState = true;
			curSpeed = WALK_SPEED;
			targetX = player.x;
			targetY = player.y;
			
			if (closeToPlayer) {
				state = STATE_ATTACK;
				//play attacking noise
				gameResources.soundManager.playSound(SOUND_KNIGHT_ATTACK, true);
			}
			else {
				// The fan timer only advances while the knight is chasing outside melee range, so
				// time spent in melee or blocking does not bring the next volley closer.
				nextFireTimeLeft -= world.tickDelta;
				if (nextFireTimeLeft <= 0) {
					gameResources.soundManager.playSound(SOUND_KNIGHT_ATTACK, true);
					state = STATE_FIRE;
					nextFireTimeLeft = World.RNG.nextInt(FIRE_TIME_MAX - FIRE_TIME_MIN) + FIRE_TIME_MIN;
					this.stateTimeLeft = FIRE_STATE_TIME;
					nextProjTimeLeft = 0;
					projAngle = 0;
				}
			}
			
		}
		// A volley fires whenever nextProjTimeLeft reaches zero, which happens at once on entry
		// because it was reset to 0. The knight stands still (curSpeed 0) but keeps facing the
		// player.
		if (state == STATE_FIRE) {
			nextProjTimeLeft -= world.tickDelta;
			if (nextProjTimeLeft <= 0) {
				// The first volley is a single straight shot, and each later volley is a mirrored
				// pair. On normal that gives 0, then ±7 at 150 ms, ±14 at 300, ±21 at 450 and ±28
				// at 600, before the 750 ms state ends, with one more pair possible depending on
				// tick timing.
				if (projAngle == 0) {
					fire(world , projAngle);
				}
				else {
					fire(world, projAngle);
					fire(world, -projAngle);
				}
				
				if (difficulty == GameConstants.DIFFICULTY_EASY) {
					nextProjTimeLeft = FIRE_PROJ_TIME_INTERVAL_EASY;
					projAngle += FIRE_PROJ_ANGLE_INTERVAL_EASY;
				}
				else if (difficulty == GameConstants.DIFFICULTY_NORMAL) {
					nextProjTimeLeft = FIRE_PROJ_TIME_INTERVAL_NORMAL;
					projAngle += FIRE_PROJ_ANGLE_INTERVAL_NORMAL;
				}
				else {
					nextProjTimeLeft = FIRE_PROJ_TIME_INTERVAL_HARD;
					projAngle += FIRE_PROJ_ANGLE_INTERVAL_HARD;
				}
				
			}
			deflect = false;
			this.isMovingState = true;
			targetX = player.x;
			targetY = player.y;
			curSpeed = 0;
			
			// The check is strictly below zero, and the timer is only decremented after the volley
			// check, so a tick landing exactly on 750 ms can still fire once more.
			stateTimeLeft -= world.tickDelta;
			if (stateTimeLeft < 0) {
				state = STATE_NORMAL;
			}
		}
		// During melee the knight keeps turning toward the player but moves at a raw fixed-point
		// speed of 2, which is negligible next to WALK_SPEED.
		if (state == STATE_ATTACK) {
			deflect = false;
			this.isMovingState = true;
			targetX = player.x;
			targetY = player.y;
			curSpeed = 2;
			if (!closeToPlayer) {
				state = STATE_WARCRY;
				stateTimeLeft = WARCRY_TIME;
			}
			
		}
		// On the tick the player leaves melee, the ATTACK block above has just set WARCRY, so this
		// block runs in the same tick. A hurt knight skips straight to blocking.
		if (state == STATE_WARCRY) {
			if (this.isHurt) {
				state = STATE_BLOCKWAIT;
				stateTimeLeft = BLOCKWAIT_TIME;
			}
			deflect = false;
			this.isMovingState = false;
			stateTimeLeft -= world.tickDelta;
			if (stateTimeLeft < 0) {
				stateTimeLeft = BLOCKWAIT_TIME;
				state = STATE_BLOCKWAIT;
			}
		}
		
		// The knight stands still with deflect on, so every hit in these 1.5 s is deflected.
		// onDamage re-enters this state on each hit, which restarts the timer.
		if (state == STATE_BLOCKWAIT) {
			deflect = true;
			this.isMovingState = true;
			curSpeed = 0;
			
			stateTimeLeft -= world.tickDelta;
			if (stateTimeLeft < 0) {
				state = STATE_NORMAL;
			}
		}
		
		// Counts down the collapse. Deflection stays on so that no further damage lands before the
		// swap.
		if (state == STATE_KNIGHT_TO_SPIDER) {
			deflect = true;
			this.isMovingState = false;
			curSpeed = 0;
			
			stateTimeLeft -= world.tickDelta;
			if (stateTimeLeft < 0) {
				switchToSpider(world);
			}
		}
	}
	
	
	/**
	 * Spider cycle: SPIDER_START (2.5 s rise) leads to WARCRY (2 s) and then NORMAL. NORMAL moves
	 * to ATTACK within 2.0 units, which returns to NORMAL when the player leaves, and the leap
	 * timer sends NORMAL to JUMP for 1.5 s. As in the knight version, a state change can run the
	 * next block in the same tick.
	 */
	protected void updateSpiderState(World world) {
		if (!isAlive)
			return;
		
		Player player = world.thisPlayer;
		
		float dx = player.xf - xf;
		float dy = player.yf - yf;
		
		float dist = FloatMath.sqrt(dy * dy + dx * dx); // could check if player facing us
		
		boolean closeToPlayer = false;
		if (dist < 2.0f) { 
			closeToPlayer = true;
		}
		if (state == STATE_NORMAL) {
			deflect = false;
			this.isMovingState = true;
			curSpeed = WALK_SPEED;
			targetX = player.x;
			targetY = player.y;
			
			if (closeToPlayer) {
				state = STATE_ATTACK;
				//play attacking noise
				gameResources.soundManager.playSound(SOUND_SPIDER_ATTACK, true);
			}
			else {
				// The leap timer, like the knight's fan timer, runs only while chasing outside
				// melee range.
				nextJumpTimeLeft -= world.tickDelta;
				if (nextJumpTimeLeft <= 0) {
					jumpForceApplied = false;
					state = STATE_JUMP;
					nextJumpTimeLeft = World.RNG.nextInt(JUMP_TIME_MAX - JUMP_TIME_MIN) + JUMP_TIME_MIN;
					this.stateTimeLeft = JUMP_STATE_TIME;
				}
			}
			
		}
		// On hard and deadly the leaping spider deflects hits, and the flag stays set until the
		// NORMAL branch clears it.
		if (state == STATE_JUMP) {
			this.isMovingState = true;
			stateTimeLeft -= world.tickDelta;
			
			targetX = player.x;
			targetY = player.y;
			// delay the movement portion of the jump
			
			// on difficulty 2 and 3 the spider deflects while jumping
			if (difficulty == GameConstants.DIFFICULTY_HARD || difficulty == GameConstants.DIFFICULTY_DEADLY)
				deflect = true;
			
			// jumpForceApplied makes the upward force a one-shot per leap. It is cleared when the
			// leap starts, and updatePhysics then lets gravity reduce zForce.
			if (JUMP_STATE_TIME - stateTimeLeft > JUMP_PHYSICS_DELAY) {
				if (!jumpForceApplied) {
					zForce = JUMP_Z_FORCE;
					jumpForceApplied = true;
				}
				if (difficulty == GameConstants.DIFFICULTY_HARD || difficulty == GameConstants.DIFFICULTY_DEADLY)
					curSpeed = JUMP_DEFLECT_SPEED;
				else
					curSpeed = JUMP_FAST_SPEED;
			}
			else {
				curSpeed = 0;
			}
			
			// The speed that sticks is decided by height. The spider moves toward the player only
			// while it is above origZ, so it stays put during the 125 ms wind-up and after it
			// lands, until the 1.5 s end.
			if (z > origZ) {
				if (difficulty == GameConstants.DIFFICULTY_HARD || difficulty == GameConstants.DIFFICULTY_DEADLY)
					curSpeed = JUMP_DEFLECT_SPEED;
				else
					curSpeed = JUMP_FAST_SPEED;
			}
			else {
				curSpeed = 0;
			}
			
			
			
			if (stateTimeLeft < 0) {
				state = STATE_NORMAL;
			}
			
		}
		
		// During the rise the spider is not collideable, deflects and stands still. It only runs
		// after switchToSpider has set this state.
		if (state == STATE_SPIDER_START) {
			deflect = true;
			this.isMovingState = false;
			curSpeed = 0;
			
			stateTimeLeft -= world.tickDelta;
			if (stateTimeLeft < 0) {
				state = STATE_WARCRY;
				stateTimeLeft = WARCRY_TIME;
			}
		}
		
		
		// In melee the spider stands still but keeps turning toward the player.
		if (state == STATE_ATTACK) {
			deflect = false;
			this.isMovingState = true;
			targetX = player.x;
			targetY = player.y;
			curSpeed = 0; 
			if (!closeToPlayer) {
				state = STATE_NORMAL;
			}
			
		}
		if (state == STATE_WARCRY) {
			
			deflect = false;
			this.isMovingState = false;
			stateTimeLeft -= world.tickDelta;
			if (stateTimeLeft < 0) {
				state = STATE_NORMAL;
			}
		}
	}
	
/**
 * Swaps the phase in place. Releasing and nulling the manager makes the next updateAnimation, now
 * routed to the spider, build a new one from bossModels[1]. Health is refilled and initialHp is
 * reset to match.
 */
private void switchToSpider(World world) {
	Log.d(TAG, "Switching to spider");
	
	gameResources.soundManager.playSound(GameConstants.SOUND_CAPTOR_LAUGH, true);
	animationManager.release();
	animationManager = null;
	this.currentConfigIndex = 1;
	isSpider = true;
	state = STATE_SPIDER_START;
	stateTimeLeft = MORPH_TIME_2;
	this.hp = spiderStartingHp;
	this.initialHp = spiderStartingHp;
	// Any block still running from the knight phase is cleared, since the spider animation code
	// never counts blockTimeLeft down.
	this.isBlocking = false;
}
	
	@Override
	protected void updateAnimation(World world) {
		if (!isSpider)
			updateKnightAnimation(world);
		else
			updateSpiderAnimation(world);
	}
	
	/**
	 * Builds the knight's AnimationManager on first use, then picks one clip by priority: the
	 * morph collapse, then hurt, then block, then melee, then volley, then movement, with standing
	 * as the fallback.
	 */
	protected void updateKnightAnimation(World world)
	{
		if (animationManager == null)
		{

			Model model = gameResources.bossModels[0];
			animationManager = new AnimationManager(model);
			animationManager.addSequence(new AnimationSequence(model.getAnimation(ANIM_STAND)));
			animationManager.addSequence(new AnimationSequence(model.getAnimation(ANIM_ATTACK1), true));
			animationManager.addSequence(new AnimationSequence(model.getAnimation(ANIM_ATTACK2), true));
			animationManager.addSequence(new AnimationSequence(model.getAnimation(ANIM_BATTLECRY), true));
			animationManager.addSequence(new AnimationSequence(model.getAnimation(ANIM_HURT1), false));
			animationManager.addSequence(new AnimationSequence(model.getAnimation(ANIM_HURT2), false));
			animationManager.addSequence(new AnimationSequence(model.getAnimation(ANIM_BLOCK), false));
			animationManager.addSequence(new AnimationSequence(model.getAnimation(ANIM_DEATH1), false));
			animationManager.addSequence(new AnimationSequence(model.getAnimation(ANIM_DEATH2), false));
			

			final AnimationSequence walkSequence = new AnimationSequence(model.getAnimation(ANIM_WALK));
			final AnimationSequence runSequence = new AnimationSequence(model.getAnimation(ANIM_RUN));
			// Only the walk and run sequences are given the steps flag.
			walkSequence.steps = true;
			runSequence.steps = true;

			animationManager.addSequence(walkSequence);
			animationManager.addSequence(runSequence);
		}
		
		String curAnimation = ANIM_STAND;
		float animSpeedMul = 1.0f;

		// The collapse uses the second death clip at half speed for the whole MORPH_TIME_1.
		if (this.state == STATE_KNIGHT_TO_SPIDER) {
			curAnimation = ANIM_DEATH2;
			animSpeedMul = .500000000f;
		}
		else if (this.isHurt) {
			this.hurtTimeLeft -= world.tickDelta;
			if (hurtTimeLeft <= 0) {
				hurtTimeLeft = 0;
				isHurt = false;
			}
			
			// A hurt clip is chosen at random while hurtAnim is -1 and kept while it stays set.
			// isHurt is cleared here when hurtTimeLeft runs out, so the hurt state ends only as
			// animation updates run.
			if (this.hurtAnim == -1)
				hurtAnim = World.RNG.nextInt(2);
			
			if (hurtAnim == 0)
				curAnimation = ANIM_HURT1;
			else
				curAnimation = ANIM_HURT2;
			
			animSpeedMul = 1.0f;

			
		}
		else if (isBlocking || state == STATE_BLOCKWAIT) {
			// The block clip shows for the whole of BLOCKWAIT even after blockTimeLeft has hit
			// zero and isBlocking is cleared.
			this.blockTimeLeft -= world.tickDelta;
			if (blockTimeLeft <= 0) {
				this.blockTimeLeft = 0;
				this.isBlocking = false;
			}
			curAnimation = ANIM_BLOCK;

		}
		else if (state == STATE_ATTACK) {
			curAnimation = ANIM_ATTACK1;
		}
		else if (state == STATE_FIRE) {
			curAnimation = ANIM_ATTACK2;
		}
		else if (curSpeed > 0)
		{
			// The playback rate grows with speed, so at WALK_SPEED the rate is 1 + 1/2 = 1.5.
			animSpeedMul = 1.0f + (float) this.curSpeed / (float) WALK_SPEED / 2.0f;
			// The knight only enters WARCRY from ATTACK, whose curSpeed of 2 is still positive, so
			// the battle-cry clip is reached through this branch.
			if (state == STATE_WARCRY) {
				animSpeedMul = 0.5f;
				curAnimation = ANIM_BATTLECRY;
			}
			else
				curAnimation = ANIM_WALK;
		}
		
				
		animationManager.update(curAnimation, world.tickDelta, animSpeedMul, world.smoothAnimation);
		this.animationFrame = (short) animationManager.frame;
		
		// The flag latches on relative frame 5 of either attack clip and is cleared on any other
		// frame, so it marks one pass through that frame.
		if (curAnimation.equals(ANIM_ATTACK1) || curAnimation.equals(ANIM_ATTACK2)) {
			if (animationManager.relativeFrame == 5) {
				if (!hammerSoundPlayed) {
					hammerSoundPlayed = true;
				}
			}
			else
				hammerSoundPlayed = false;
		}
		
	}
	
	
	/**
	 * Builds the spider's manager from the second boss model (the set has a leap and a rise clip
	 * but only one death clip). It then picks a clip by priority: the rise, then death, then hurt,
	 * then melee, then leap, then walking or battle cry.
	 */
	protected void updateSpiderAnimation(World world)
	{
		if (animationManager == null)
		{

			Model model = gameResources.bossModels[1];
			animationManager = new AnimationManager(model);
			animationManager.addSequence(new AnimationSequence(model.getAnimation(ANIM_STAND)));
			animationManager.addSequence(new AnimationSequence(model.getAnimation(ANIM_RISE)));
			animationManager.addSequence(new AnimationSequence(model.getAnimation(ANIM_LEAP)));
			animationManager.addSequence(new AnimationSequence(model.getAnimation(ANIM_ATTACK1), true));
			animationManager.addSequence(new AnimationSequence(model.getAnimation(ANIM_ATTACK2), true));
			animationManager.addSequence(new AnimationSequence(model.getAnimation(ANIM_BATTLECRY), true));
			animationManager.addSequence(new AnimationSequence(model.getAnimation(ANIM_HURT1), false));
			animationManager.addSequence(new AnimationSequence(model.getAnimation(ANIM_HURT2), false));
			animationManager.addSequence(new AnimationSequence(model.getAnimation(ANIM_BLOCK), false));
			animationManager.addSequence(new AnimationSequence(model.getAnimation(ANIM_DEATH1), false));
			
			

			final AnimationSequence walkSequence = new AnimationSequence(model.getAnimation(ANIM_WALK));
			final AnimationSequence runSequence = new AnimationSequence(model.getAnimation(ANIM_RUN));
			walkSequence.steps = true;
			runSequence.steps = true;

			animationManager.addSequence(walkSequence);
			animationManager.addSequence(runSequence);
		}
		
		String curAnimation = ANIM_STAND;
		float animSpeedMul = 1.0f;

		if (this.state == STATE_SPIDER_START) {
			curAnimation = ANIM_RISE;
			animSpeedMul = .3f;
		}
		else if (!isAlive) {
			// Unlike the knight, the spider's death is not undone, so its death clip plays at half
			// speed once isAlive is false.
			curAnimation = ANIM_DEATH1;
			animSpeedMul = .500000000f;
		}
		else if (this.isHurt) {
			// Resetting attackAnim to -1 in every non-melee branch makes each new melee spell pick
			// a fresh random attack clip.
			this.attackAnim = -1;
			this.hurtTimeLeft -= world.tickDelta;
			if (hurtTimeLeft <= 0) {
				hurtTimeLeft = 0;
				isHurt = false;
			}
			
			if (this.hurtAnim == -1)
				hurtAnim = World.RNG.nextInt(2);
			
			if (hurtAnim == 0)
				curAnimation = ANIM_HURT1;
			else
				curAnimation = ANIM_HURT2;
			
			animSpeedMul = 1.0f;

			
		}
		else if (state == STATE_ATTACK) {
			if (this.attackAnim == -1)
				this.attackAnim = World.RNG.nextInt(2);
			
			if (attackAnim == 0)
				curAnimation = ANIM_ATTACK1;
			else
				curAnimation = ANIM_ATTACK2;
		}
		else if (state == STATE_JUMP) {
			this.attackAnim = -1;
			curAnimation = ANIM_LEAP;
		}
		
		
		else {
			// The rate formula matches the knight's. Without the explicit WARCRY check the spider
			// would stand during its battle cry, because curSpeed is 0 at that point.
			this.attackAnim = -1;
			// The spider enters WARCRY with curSpeed 0, after rising.
			if (curSpeed > 0 || state == STATE_WARCRY)
			{
				animSpeedMul = 1.0f + (float) this.curSpeed / (float) WALK_SPEED / 2.0f;
				if (state == STATE_WARCRY) {
					animSpeedMul = 0.5f;
					curAnimation = ANIM_BATTLECRY;
				}
				else
					curAnimation = ANIM_WALK;
			}
		}
		
				
		animationManager.update(curAnimation, world.tickDelta, animSpeedMul, world.smoothAnimation);
		this.animationFrame = (short) animationManager.frame;
		
		if (curAnimation.equals(ANIM_ATTACK1) || curAnimation.equals(ANIM_ATTACK2)) {
			if (animationManager.relativeFrame == 5) {
				if (!hammerSoundPlayed) {
					hammerSoundPlayed = true;
				}
			}
			else
				hammerSoundPlayed = false;
		}
		
	}
	
	/**
	 * Shoots one projectile at angleOffset degrees from the boss's facing, in the horizontal
	 * plane. It reuses the preallocated rayDir and rayOrigin, so no vectors are allocated per
	 * shot.
	 */
	private void fire(World world, int angleOffset) {
		// The configuration at index 4 of the shared table supplies the projectile's radius and
		// speed.
		ProjectileConfiguration sourceConfig = GameConfiguration.getProjectileConfigurations()[4];
		// Reuse preallocated vectors
		Vector3f direction = rayDir;
		
		Vector3f origin = rayOrigin;

		float rds = GameUtil.toRadians(this.curDirection + angleOffset);
		float cos =  FloatMath.cos(rds);
		float sin = FloatMath.sin(rds); 
		direction.set(cos, sin, 0.0f);
		
		direction.normalize();
		
		// The spawn point is pushed out by the boss radius plus the projectile radius (1.5 plus
		// the projectile's own), so the shot starts just outside the boss, and it is raised
		// SHOOT_Z above zf.
		origin.set(direction);
		origin.multiply(this.radius + sourceConfig.radius);
		origin.add(this.xf, this.yf, zf + SHOOT_Z);
		
		// The unit direction is scaled into the velocity passed to init.
		direction.multiply(sourceConfig.speed);
			Projectile proj = world.getProjectileFromPool();
			// When the pool is exhausted the shot is dropped without any error.
			if (proj != null) {
				proj.init(gameResources, -1, sourceConfig, origin.x, origin.y, origin.z, direction.x, direction.y, direction.z, this);
				// Add to world
				world.projectiles.addToArray(proj);
			}
		
	}
	/**
	 * Runs the inherited physics first, then integrates the boss's own vertical motion about
	 * origZ, which only the spider's leap sets going.
	 */
	@Override
	protected void updatePhysics(World world) {
		super.updatePhysics(world);
		
		
		// Gravity takes 9.8 units per second off zForce, and z advances by zForce times the tick
		// in seconds, scaled by 65536 into fixed point. With the leap's 5 units per second, the
		// spider peaks after about 0.51 s at about 5²/(2·9.8) ≈ 1.28 units and is back down after
		// about 1.02 s.
		if (this.z > this.origZ || zForce > 0.0f) {
			zForce += world.tickDelta * -9.8f / 1000.0f;
			z = (int) (z + zForce * world.tickDelta / 1000.0f * 65536.0f);
		}
		
		// Landing snaps z back to the spawn ground and zeroes zForce, so the integration above
		// stops until the next leap applies force.
		if (this.z < this.origZ) {
			z = this.origZ;
			zForce = 0.0f;
		}
	}
	
	
}
