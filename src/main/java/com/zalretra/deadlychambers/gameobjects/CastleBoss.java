/*
 * Drives a boss enemy through a timed state machine: a one-second leap on spawn, patrol along path
 * edges, and a stationary attack that turns toward the player and fires spread projectiles at a
 * rate set by difficulty. Each tick, updateState picks the state and movement targets,
 * updateAnimation maps death, hurt and state to a model animation, and updatePhysics lets the base
 * class move the boss before adjusting its height. Damage forces the attack state. After each
 * attack a wait must pass before the player being near triggers another one.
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

public class CastleBoss extends EnemyBoss {

    private static final String TAG = "CastleBoss";


    private static final String ANIM_WALK = "walk_";
    private static final String ANIM_STAND = "stand_";
    private static final String ANIM_ATTACK1 = "attackA_";
    private static final String ANIM_ATTACK2 = "attackB_";
    private static final String ANIM_HURT1 = "hitA_";
    private static final String ANIM_HURT2 = "hitB_";
    private static final String ANIM_DEATH1 = "deathA_";
    private static final String ANIM_JUMP = "leap_";

    public static final int HP = 900;
    public static final int CONTACT_DAMAGE = 20;

    private static final float SIZE = 3f;
    private static final float SIGHT_DISTANCE = 30f;

    public static final int Z_SPEED = 10 * 65536;
    public static final int PATROL_SPEED = 6 * 65536;
    private static final float PATROL_TURN_SPEED = 45f;
    private static final float ATTACK_TURN_SPEED = 135f;
    public static final int REFERENCE_ANIMATION_SPEED = 6 * 65536;

    /**
     * Fixed-point form of 25 units. updateState tests a literal 25f against float distances rather
     * than this value.
     */
    private static final int ATTACK_DISTANCE = 25 * 65536;
    /**
     * Timers are in milliseconds and are decremented by world.tickDelta.
     */
    private static final int ATTACK_TIME = 3000;
    private static final int ATTACK_WAIT_TIME = 6000;
    private static final int ATTACK_EASY_FIRE_TIME = 800;
    private static final int ATTACK_NORMAL_FIRE_TIME = 500;
    private static final int ATTACK_HARD_FIRE_TIME = 400;

    private static final int STATE_PATROL = 0;
    private static final int STATE_ATTACK = 1;
    private static final int STATE_JUMP = 2;

    private static final float FIRE_RANDOMNESS = 3f;
    private static final float FIRE_Z = 2.5f;

    private static final int JUMP_TIME = 1000;

    private static final int SOUND_SCREAM = 37;
    private static final int SOUND_HURT = 38;
    private static final int SOUND_DEATH = 39;

    private int projectileConfigNumber;

    /**
     * Shared countdown for both the leap and the attack states.
     */
    private int stateTimeLeft = 0;

    /**
     * Starts at 0, so with a positive tickDelta the first attack tick takes it below zero and
     * fires at once. It counts down only during attack, so leftover time carries into the next
     * attack.
     */
    private int shootTimeLeft;

    private int attackWaitTimeLeft;

    /**
     * Reused for every shot. Their components are passed to Projectile.init as float values.
     */
    private Vector3f rayOrigin;
    private Vector3f rayDir;

    /**
     * radius is 1.5 from SIZE, and radiusx is its fixed-point form, 1.5 * 65536 = 98304. The boss
     * starts in STATE_JUMP with JUMP_TIME left, so it leaps before it patrols.
     */
    public CastleBoss(SpawnPoint spawnPoint, LevelArea area, GameResources resources, byte difficulty) {
        super(spawnPoint, area, resources, difficulty);

        radius = SIZE * 0.5f;
        radiusx = (int)(radius * 65536f);
        turnSpeed = PATROL_TURN_SPEED;
        attackDistance = ATTACK_DISTANCE;
        contactDamage = CONTACT_DAMAGE;

        state = STATE_JUMP;
        stateTimeLeft = JUMP_TIME;

        rayOrigin = new Vector3f();
        rayDir = new Vector3f();

        projectileConfigNumber = 5;

        hp = HP;
        initialHp = hp;

        deactivateOnDeath = true;
    }

    @Override
    public boolean isDeflecting(float sourceX, float sourceY, float sourceZ) {

        //boss can't deflect
        return false;
    }

    @Override
    protected void updateAnimation(World world) {

        // Built lazily on the first call from the first boss model. Walk is the only sequence
        // marked with steps.
        if(animationManager == null) {

            Model model = gameResources.bossModels[0];

            animationManager = new AnimationManager(model);
            animationManager.addSequence(new AnimationSequence(model.getAnimation(ANIM_STAND)));
            animationManager.addSequence(new AnimationSequence(model.getAnimation(ANIM_ATTACK1), true));
            animationManager.addSequence(new AnimationSequence(model.getAnimation(ANIM_ATTACK2), true));
            animationManager.addSequence(new AnimationSequence(model.getAnimation(ANIM_HURT1), false));
            animationManager.addSequence(new AnimationSequence(model.getAnimation(ANIM_HURT2), false));
            animationManager.addSequence(new AnimationSequence(model.getAnimation(ANIM_DEATH1), false));
            animationManager.addSequence(new AnimationSequence(model.getAnimation(ANIM_JUMP), false));

            AnimationSequence seq = new AnimationSequence(model.getAnimation(ANIM_WALK));
            seq.steps = true;
            animationManager.addSequence(seq);
        }

        String curAnimName = ANIM_WALK;
        float animSpeed = 1f;

        // Death takes priority over hurt, and hurt over the state animation.
        if(!isAlive) {

            curAnimName = ANIM_DEATH1;

            animSpeed = 1f;
        }
        else if(isHurt) {

            // The hurt timer is counted down here, not in updateState, so isHurt clears only
            // through animation updates.
            hurtTimeLeft -= world.tickDelta;
            if (hurtTimeLeft <= 0) {

                hurtTimeLeft = 0;
                isHurt = false;
            }

            // -1 means no hurt animation has been chosen yet. The random pick of 0 or 1 then holds
            // while the hurt lasts.
            if (hurtAnim == -1) {

                hurtAnim = World.RNG.nextInt(2);
            }

            if (hurtAnim == 0) {

                curAnimName = ANIM_HURT1;
            } else {

                curAnimName = ANIM_HURT2;
            }

            animSpeed = 1f;
        }
        else {

            if(state == STATE_JUMP) {

                animSpeed = 1f;

                curAnimName = ANIM_JUMP;
            }
            else if(state == STATE_PATROL) {

                // Walk speeds up with curSpeed. At PATROL_SPEED, 6*65536 / (3*65536) = 2, halved
                // to 1, gives an animSpeed of 2.
                animSpeed = 1 + ((float) curSpeed / (REFERENCE_ANIMATION_SPEED / 2)) / 2f;

                curAnimName = ANIM_WALK;
            }
            else if(state == STATE_ATTACK) {

                curAnimName = ANIM_ATTACK1;
            }
        }

        animationManager.update(curAnimName, world.tickDelta, animSpeed, world.smoothAnimation);

        animationFrame = (short)animationManager.frame;
    }

    /**
     * The hurt sound is throttled by hurtSoundTimer. Every hit restarts a full ATTACK_TIME, so
     * repeated hits keep the boss attacking, and a hit during the leap ends it without the leap's
     * scream.
     */
    @Override
    protected void onDamage(World world) {

        if (hurtSoundTimer == 0) {

            gameResources.soundManager.playSound(SOUND_HURT, true);
            hurtSoundTimer = HURT_SOUND_MIN_INTERVAL_TIME;
        }

        state = STATE_ATTACK;
        stateTimeLeft = ATTACK_TIME;
    }

    @Override
    protected void onDeathStart(World world) {

        gameResources.soundManager.playSound(SOUND_DEATH, true);
    }

    @Override
    protected void updateState(World world) {

        // Sight is a horizontal range check only: z is ignored and no line of sight is tested.
        Player player = world.thisPlayer;
        boolean canSeePlayer;

        float dx = player.xf - xf;
        float dy = player.yf - yf;

        float distToPlayer = FloatMath.sqrt(dx*dx + dy*dy);

        if(distToPlayer < 25f) {
            canSeePlayer = true;
        }
        else{
            canSeePlayer = false;
        }


        // The state blocks are separate ifs, not else-ifs, so a transition runs the new state's
        // block in the same tick. A leap that ends patrols at once, and a patrol that switches to
        // attack also subtracts this tick from ATTACK_TIME and may fire.
        if(state == STATE_JUMP) {

            stateTimeLeft -= world.tickDelta;
            if (stateTimeLeft <= 0) {

                gameResources.soundManager.playSound(SOUND_SCREAM, true);

                state = STATE_PATROL;
            }
        }

        if(state == STATE_PATROL) {

            if(attackWaitTimeLeft > 0){
                attackWaitTimeLeft -= world.tickDelta;
            }

            if(canSeePlayer && attackWaitTimeLeft <= 0) {

                gameResources.soundManager.playSound(SOUND_SCREAM, true);
                state = STATE_ATTACK;
                stateTimeLeft = ATTACK_TIME;
            }
            else {

                isMovingState = true;

                turnSpeed = PATROL_TURN_SPEED;
                curSpeed = PATROL_SPEED;

                targetNextPathEdge(world);
            }
        }

        if(state == STATE_ATTACK) {

            stateTimeLeft -= world.tickDelta;
            shootTimeLeft -= world.tickDelta;

            // A negative remainder ends the attack and starts ATTACK_WAIT_TIME, during which
            // patrol ignores the player.
            if(stateTimeLeft < 0) {

                state = STATE_PATROL;
                attackWaitTimeLeft = ATTACK_WAIT_TIME;
            }
            else{

                if (shootTimeLeft < 0) {
                    fire(world);

                    // Deadly shares the hard rate, and any other difficulty value falls to the
                    // easy rate.
                    if (difficulty == GameConstants.DIFFICULTY_HARD || difficulty == GameConstants.DIFFICULTY_DEADLY) {
                        shootTimeLeft = ATTACK_HARD_FIRE_TIME; // time until next shot in millis
                    } else if (difficulty == GameConstants.DIFFICULTY_NORMAL) {
                        shootTimeLeft = ATTACK_NORMAL_FIRE_TIME; // time until next shot in millis
                    } else {
                        shootTimeLeft = ATTACK_EASY_FIRE_TIME;
                    }
                }

                deflect = false;

                isMovingState = true;

                turnSpeed = ATTACK_TURN_SPEED;
                // The boss stands still (curSpeed 0) while turning toward the player's position at
                // ATTACK_TURN_SPEED.
                targetX = player.x;
                targetY = player.y;
                curSpeed = 0;
            }
        }
    }

    /**
     * Aims from FIRE_Z above the boss at a point 0.75 above the player's z. One random offset in
     * [-3, 3) is added to both x and y, so the spread runs along a diagonal.
     */
    private void fire(World world) {

        ProjectileConfiguration pc = GameConfiguration.getProjectileConfigurations()[projectileConfigNumber];

        Vector3f rayDir = this.rayDir;
        Vector3f rayOrigin = this.rayOrigin;

        Player player = world.thisPlayer;
        float randx = (World.RNG.nextFloat() - 0.5f) * FIRE_RANDOMNESS * 2f;

        rayDir.set( (player.xf + randx) - xf,
                (player.yf + randx) - yf,
                ((player.zf + 0.75f)) - (zf + FIRE_Z));

        rayDir.normalize();

        // The projectile starts on the aim line, radius + 4 * pc.radius out from the boss's fire
        // height, which places it outside the boss's radius. For example, a projectile radius of
        // 0.25 puts it 2.5 units out.
        rayOrigin.set(rayDir);
        rayOrigin.multiply(radius + pc.radius * 4f);
        rayOrigin.add(xf, yf, zf + FIRE_Z);

        // Scaling the unit direction by pc.speed turns it into the velocity.
        rayDir.multiply(pc.speed);

        Projectile newProjectile = world.getProjectileFromPool();
        // If no pooled projectile is free the shot is skipped, though the caller still resets
        // shootTimeLeft.
        if(newProjectile != null) {

            newProjectile.init(gameResources, -1, pc,
                    rayOrigin.x, rayOrigin.y, rayOrigin.z, rayDir.x, rayDir.y, rayDir.z, this);

            world.projectiles.addToArray(newProjectile);
        }
    }

    @Override
    protected void updatePhysics(World world) {

        super.updatePhysics(world);

        // After death the boss sinks at Z_SPEED per second. tickDelta is in milliseconds, so a 16
        // ms tick lowers z by 16 * 655360 / 1000, about 10486 in z's units.
        if(!isAlive) {

            z -= (world.tickDelta * this.Z_SPEED) / 1000f;
        }

        // While alive, rises toward targetZ at Z_SPEED. The clamp below also snaps any z above
        // targetZ down to it.
        if(isAlive && z < targetZ){

            z += (world.tickDelta * this.Z_SPEED) / 1000f;
        }

        if(z > targetZ){

            z = targetZ;
        }
    }
}
