/*
 * Runs a boss enemy that patrols a path, charges the player on sight, fights close up, then
 * war-cries and holds a block before patrolling again. The base update calls updateState, then
 * physics and collisions, while the game is running; it calls sound and animation on every frame.
 * updateAnimation here also counts down the hurt and block timers, which stop movement in
 * updatePhysics. Difficulty changes the damage and deflection reactions. Speeds and distances are
 * 16.16 fixed point, and times are in milliseconds.
 */
package com.zalretra.deadlychambers.gameobjects;

import android.util.FloatMath;

import com.zalretra.deadlychambers.GameConstants;
import com.zalretra.deadlychambers.GameResources;
import com.zalretra.deadlychambers.GameUtil;
import com.zalretra.deadlychambers.World;
import com.zalretra.deadlychambers.level.LevelArea;
import com.zalretra.deadlychambers.level.SpawnPoint;
import com.zalretra.md2.AnimationManager;
import com.zalretra.md2.AnimationSequence;
import com.zalretra.md2.Model;

/**
 * Dungeon Boss enemy object
 */
public class DungeonBoss extends EnemyBoss {
    
    private static final String ANIM_STAND="stand_";
    private static final String ANIM_WALK="walk_";
    private static final String ANIM_RUN="run_";
    private static final String ANIM_BATTLECRY="battlecry_";
    private static final String ANIM_ATTACK1="attackA_";
    private static final String ANIM_ATTACK2="attackB_";
    private static final String ANIM_HURT1="hitA_";
    private static final String ANIM_HURT2="hitB_";
    private static final String ANIM_DEATH1="deathA_";
    private static final String ANIM_DEATH2="deathB_";
    private static final String ANIM_BLOCK="block_";
    
    /**
     * Float world units, compared with the float distance to the player in updateState.
     */
    private static final float SIGHT_DISTANCE=30.0f;
    /**
     * Together with DEFLECTION_HEIGHT this gives a deflecting band from 0.5 to 2.5 units above the
     * boss's float z.
     */
    private static final float COLLISION_GAP_BOTTOM=0.5f;
    
    private static final int STATE_PATROL=0;
    private static final int STATE_CHARGE=1;
    private static final int STATE_ATTACK=2;
    private static final int STATE_WARCRY=3;
    private static final int STATE_BLOCKWAIT=4;
    
    private static final float SIZE=3.0f;
    
    /* speeds - 3.0 units a second = 196608 */
    public static final int PATROL_SPEED=65536*2;
    /**
     * Degrees per second; updatePhysics turns tickDelta*180/1000 degrees per tick, so a 16 ms tick
     * turns 2.88 degrees.
     */
    private static final float TURN_SPEED=180.0f;
    /**
     * Ten units a second; updatePhysics moves (655360/1000)*tickDelta, so a 16 ms tick moves
     * 655*16 = 10480, about 0.16 units.
     */
    public static final int CHARGE_SPEED=65536*10;
    public static final int ATTACK_SPEED=65536*3;
    
    /** reference speed for the movement animations */
    public static final int REFERENCE_ANIMATION_SPEED=6*65536; 
    
    
    /** attack distance - 3 units */
    private static final int ATTACK_DISTANCE=3*65536;
    
    /** easy mode contact damage */
    public static final int EASY_CONTACT_DAMAGE=20;
    
    /** normal mode contact damage */
    public static final int NORMAL_CONTACT_DAMAGE=30;
    
    /** amount of time dungeon boss will block after a hammer strike */
    private static final int BLOCK_TIME=500;
    
    public static final int HP=300;
    /**
     * Both timers count down through stateTimeLeft by tickDelta in updateState.
     */
    private static final int WARCRY_TIME=2000;
    private static final int BLOCKWAIT_TIME=2000;

    private static final float DEFLECTION_HEIGHT=2.0f;
    
    /**
     * Sound ids handed to soundManager.playSound.
     */
    private static final int SOUND_STEP=37;
    private static final int SOUND_HAMMER=38;
    private static final int SOUND_HURT=39;
    private static final int SOUND_WARCRY=40;
    private static final int SOUND_DEATH=41;
    
    /**
     * Dungeon Boss enemy
     * @param area
     */
    public DungeonBoss(SpawnPoint spawnPoint, LevelArea area, GameResources gameResources, byte difficulty) {
        super(spawnPoint, area, gameResources, difficulty);
        
        // A radius of 1.5 units becomes 98304 in 16.16; the bounds clamp and the contact check in
        // the base class use radiusx.
        radius=SIZE/2.0f;
        radiusx=(int)(radius*65536.0f);
        
        state=STATE_PATROL;
        turnSpeed=TURN_SPEED;
        
        // updateCollisions compares this with the 16.16 distance to the player to set isAttacking
        // and pick attackAnim.
        attackDistance=ATTACK_DISTANCE;
        
        // difficulty 0 is easy
        if (difficulty==GameConstants.DIFFICULTY_EASY) {
            contactDamage=EASY_CONTACT_DAMAGE;
        } else {
            contactDamage=NORMAL_CONTACT_DAMAGE;
        }
        
        hp=HP;
        // getHpPercentage divides by initialHp, so it must be set with hp.
        initialHp=hp;
        
    }

    @Override
    public boolean isDeflecting(float xf, float yf, float zf) {
        
        // deflect is true only in the charge, attack and block-wait states, so patrol and warcry
        // never deflect.
        if (deflect && zf>this.zf+COLLISION_GAP_BOTTOM && zf<this.zf+COLLISION_GAP_BOTTOM+DEFLECTION_HEIGHT) {
            // A boss that is already charging just deflects with no state change.
            if (state!=STATE_CHARGE) {
                
                if (difficulty==GameConstants.DIFFICULTY_EASY) {
                    isBlocking=true;
                    blockTimeLeft=BLOCK_TIME;
                } else {
                    state=STATE_CHARGE;
                }
                
            }
            // Returns true for any hit inside the band while deflect is set, whatever reaction ran
            // above.
            return true;
            
        } else {
            return false;
        }
    }

    @Override
    protected void onDamage(World world) {
        
        // updateSound counts hurtSoundTimer back to 0, so hits closer than 500 ms apart share one
        // hurt sound.
        if (hurtSoundTimer==0) {
            gameResources.soundManager.playSound(SOUND_HURT,true);
            hurtSoundTimer=HURT_SOUND_MIN_INTERVAL_TIME;
        }

        // damage calls onDamage only while hp stays above 0, so a killing blow never starts a
        // block.
        if (difficulty!=GameConstants.DIFFICULTY_EASY) {
            isBlocking=true;
            blockTimeLeft=BLOCK_TIME;
        }

    }

    @Override
    protected void onDeathStart(World world) {
        gameResources.soundManager.playSound(SOUND_DEATH,true);
    }

    @Override
    protected void onFootstep(World world) {
        gameResources.soundManager.playSound(SOUND_STEP,true);
    }
    
    @Override
    protected void updateState(World world) {
        
        Player player=world.thisPlayer;
        
        // Uses float positions, so these distances are in world units, not 16.16.
        float dx=player.xf-xf;
        float dy=player.yf-yf;
        float distToPlayer=FloatMath.sqrt(dx*dx+dy*dy);
        
        // SIZE is 3 units, the same distance as ATTACK_DISTANCE, which the base class uses in
        // 16.16.
        boolean inAttackRange=distToPlayer<SIZE;
        // Seeing needs both range and the player inside the field of view around curDirection.
        boolean canSeePlayer=distToPlayer<SIGHT_DISTANCE && isPointIn2DView( GameUtil.toRadians(curDirection),GameConstants.HALF_OBJECT_FOV_RADS,player.xf,player.yf);
        
        /* State: patrolling */
        if (state==STATE_PATROL) { 
            
            deflect=false;
            isMovingState=true;
            
            // The state blocks are separate ifs, not else-ifs. A change made in one block runs the
            // new state's block in the same tick. Spotting the player therefore sets the charge
            // target and speed at once, or goes straight to attack if the player is already in
            // range.
            if (canSeePlayer) {
                state=STATE_CHARGE;
                
            } else {
                // patrol as usual
                curSpeed=PATROL_SPEED;
                // Aims targetX/targetY at the current path node, moving to the next node once
                // within radius.
                targetNextPathEdge(world);
            }
            
        }
        
        // State: charging a player
        if (state==STATE_CHARGE) {
            deflect=true;
            isMovingState=true;
            
            // if the player is not seen, switch to the warcry
            if (!canSeePlayer) {
                
                state=STATE_WARCRY;
                stateTimeLeft=WARCRY_TIME;
                gameResources.soundManager.playSound(SOUND_WARCRY,true);
                
            } else if (inAttackRange) {
                
                state=STATE_ATTACK;
                
            } else {
                curSpeed=CHARGE_SPEED;
                // Fixed-point target; updatePhysics turns toward it and moves along curDirection's
                // target angle.
                targetX=player.x;
                targetY=player.y;
            }
            
        }
        
        // State: Attacking a player (close up)
        if (state==STATE_ATTACK) {
            
            deflect=true;
            isMovingState=true; // keeps turning toward the player
            
            targetX=player.x;
            targetY=player.y;
            
            curSpeed=ATTACK_SPEED;

            // out of sight range, revert to patrol
            if (!canSeePlayer) {
                
                // The patrol block has already run this tick, so patrolling resumes on the next
                // tick.
                state=STATE_PATROL;
                
            } else if (!inAttackRange) {
                // back to warcry
                state=STATE_WARCRY;
                stateTimeLeft=WARCRY_TIME;
                gameResources.soundManager.playSound(SOUND_WARCRY,true);

            }
            
        }
        
        // State: warcry
        if (state==STATE_WARCRY) {
            
            // if the boss is attacked, they will not wait for the warcry to finish and will be ticked off
            if (isHurt) {
                // isHurt is set by damage. The lines below still run, so the new block-wait timer
                // is already reduced this tick.
                state=STATE_BLOCKWAIT;
                stateTimeLeft=BLOCKWAIT_TIME;
            }
            
            deflect=false;
            // Turning and path movement stop, but curSpeed keeps its charge or attack value. This
            // makes updateAnimation's curSpeed>0 branch pick the battlecry.
            isMovingState=false;
            
            stateTimeLeft-=world.tickDelta;
            if (stateTimeLeft<0) {
                // When the warcry runs out, the boss moves straight into a 2000 ms block-wait.
                stateTimeLeft=BLOCKWAIT_TIME;
                state=STATE_BLOCKWAIT;
            }
            
        }
        
        // State: blocking and waiting out a timer
        if (state==STATE_BLOCKWAIT) {
            
            deflect=true;
            isMovingState=true;
            // Zero speed keeps it in place, while isMovingState still lets it turn toward the last
            // target.
            curSpeed=0;
            
            stateTimeLeft-=world.tickDelta;
            if (stateTimeLeft<0) {
                state=STATE_PATROL;
            }
        }

    }

    @Override
    protected void updateAnimation(World world) {

        // keep this simple to start with
        
        if (animationManager==null) {
            // Built lazily on the first call; update calls updateAnimation every frame, even
            // outside the running state.
            Model model=gameResources.bossModels[0];
            
            animationManager=new AnimationManager(model);

            animationManager.addSequence(new AnimationSequence(model.getAnimation(ANIM_STAND)));
            animationManager.addSequence(new AnimationSequence(model.getAnimation(ANIM_ATTACK1),true));
            animationManager.addSequence(new AnimationSequence(model.getAnimation(ANIM_ATTACK2),true));
            animationManager.addSequence(new AnimationSequence(model.getAnimation(ANIM_BATTLECRY),true));
            animationManager.addSequence(new AnimationSequence(model.getAnimation(ANIM_HURT1),false));
            animationManager.addSequence(new AnimationSequence(model.getAnimation(ANIM_HURT2),false));
            animationManager.addSequence(new AnimationSequence(model.getAnimation(ANIM_BLOCK),false));
            animationManager.addSequence(new AnimationSequence(model.getAnimation(ANIM_DEATH1),false));
            animationManager.addSequence(new AnimationSequence(model.getAnimation(ANIM_DEATH2),false));
            AnimationSequence walkSeq=new AnimationSequence(model.getAnimation(ANIM_WALK));
            AnimationSequence runSeq=new AnimationSequence(model.getAnimation(ANIM_RUN));
            // Only walk and run have steps set. updateSound turns the manager's foot-stepped flags
            // into onFootstep calls, which play SOUND_STEP.
            walkSeq.steps=true;
            runSeq.steps=true;
            animationManager.addSequence(walkSeq);
            animationManager.addSequence(runSeq);

        } 
        
        // Priority runs death, hurt, block, attack, then movement; the first match wins.
        String curAnimation=ANIM_STAND;
        float rate=1.0f;
        
        if (!isAlive) {
            
            // Chosen once and kept, so the death animation does not switch between frames.
            if (deathAnim==-1) {
                deathAnim=World.RNG.nextInt(2);
            }
            
            if (deathAnim==0) {
                curAnimation=ANIM_DEATH1;
            } else {
                curAnimation=ANIM_DEATH2;
            }
            
            rate=1.0f;
            
        } else if (isHurt) {
            
            // The hurt timer is counted down here, not in updateState. update calls
            // updateAnimation even outside STATE_RUNNING, so this timer and the block timer below
            // keep running then.
            hurtTimeLeft-=world.tickDelta;
            if (hurtTimeLeft<=0) {
                hurtTimeLeft=0;
                isHurt=false;
            }
            
            // damage normally picks hurtAnim already; this only covers a value of -1.
            if (hurtAnim==-1) {
                hurtAnim=World.RNG.nextInt(2);
            }
            
            if (hurtAnim==0) {
                curAnimation=ANIM_HURT1;
            } else {
                curAnimation=ANIM_HURT2;
            }
            
            rate=1.0f;
            
            
        } else if (isBlocking || state==STATE_BLOCKWAIT) {
            
            // waiting out timer for being blocked
            blockTimeLeft-=world.tickDelta;
            // The block-wait state shows the block pose even after isBlocking has timed out; the
            // timer clamps at 0.
            if (blockTimeLeft<=0) {
                blockTimeLeft=0;
                isBlocking=false;
            }
            
            curAnimation=ANIM_BLOCK;
            
        } else if (isAttacking) {
            
            // updateCollisions picks 0 or 1 when in range and resets to -1 outside; any value
            // other than 0 shows the second attack.
            if (attackAnim==0) {
                curAnimation=ANIM_ATTACK1;
            } else {
                curAnimation=ANIM_ATTACK2;
            }
            
            
        } else {
            
            // rate = 1 + (curSpeed/ATTACK_SPEED)/2. Patrol gives 1 + 0.667/2 = 1.33, attack gives
            // 1.5, and charge gives 1 + 3.333/2 = 2.67.
            int halfMax=ATTACK_SPEED;
            
            if (curSpeed>0) {
                rate=1.0f+(((float) curSpeed/(float) halfMax)/2);
                
                if (state==STATE_CHARGE) {
                    curAnimation=ANIM_RUN;
                    
                } else if (state==STATE_WARCRY) {
                    // The battlecry ignores speed and plays at a fixed half rate.
                    rate=0.5f;
                    curAnimation=ANIM_BATTLECRY;
                    
                } else {
                    curAnimation=ANIM_WALK;
                }
                
                
            } else {
                curAnimation=ANIM_STAND;
            }
        
        } 
        
        
        
        animationManager.update(curAnimation,world.tickDelta,rate,world.smoothAnimation);
        // Stored as a short for rendering the current frame.
        animationFrame=(short) animationManager.frame;
    
        /* Dungeon boss hammer sound */
        if (curAnimation.equals(ANIM_ATTACK1) || curAnimation.equals(ANIM_ATTACK2)) {
            // Plays the hammer once each time a swing reaches relative frame 5. The flag clears on
            // any other frame, so the next swing sounds again.
            if (animationManager.relativeFrame==5) {
                if (!hammerSoundPlayed) {
                    gameResources.soundManager.playSound(SOUND_HAMMER,true);
                    hammerSoundPlayed=true;
                }
            } else {
                hammerSoundPlayed=false;
            }
        }

    }
    
    /** hammer sound triggered ? */
    private boolean hammerSoundPlayed;

}
