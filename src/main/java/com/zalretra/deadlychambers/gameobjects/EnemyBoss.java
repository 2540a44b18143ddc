package com.zalretra.deadlychambers.gameobjects;

import android.util.FloatMath;
import android.util.Log;

import com.zalretra.deadlychambers.GameAI;
import com.zalretra.deadlychambers.GameConstants;
import com.zalretra.deadlychambers.GameObject;
import com.zalretra.deadlychambers.GameResources;
import com.zalretra.deadlychambers.GameUtil;
import com.zalretra.deadlychambers.ManagedArray;
import com.zalretra.deadlychambers.PlayerInputSource;
import com.zalretra.deadlychambers.World;
import com.zalretra.deadlychambers.level.LevelArea;
import com.zalretra.deadlychambers.level.PrimitiveEntity;
import com.zalretra.deadlychambers.level.SpawnPoint;
import com.zalretra.md2.AnimationManager;
import com.zalretra.xyzutils.FPMath;

import javax.vecmath.Vector3f;

/**
 * Base class for enemy boss objects
 * 
 */
public abstract class EnemyBoss extends GameObject {
    
    private static final String TAG="EnemyBoss";
    
    protected static final int HURT_SOUND_MIN_INTERVAL_TIME=500;
    
    /** radius of the boss's collision */
    public float radius;
    
    /** time in ms to display hurt, knockback animation when damaged */
    public static final int HURT_TIME_MS=500;
    
    /** setup timer for death animation, and timing to disappear */
    public static final int DEATH_TIME_MS=4000;
    
    /** attack distance - varies by boss */
    public int attackDistance;
    
    /** translated int (16.16) XY radius */
    public int radiusx;
    
    /** contact damage - varies by boss */
    public int contactDamage;
    
    /** turn speed in degrees per second */
    public float turnSpeed;

    /** Whether or not the boss is attacking */
    public boolean isAttacking;

    /** target point to move toward */
    public int targetX;
    public int targetY;
    public int targetZ;

    /** animation controller for the boss */
    public AnimationManager animationManager;
    
    /** 0 or 1, or -1 if currently not attacking */
    public int attackAnim=-1;
    /** 0 or 1, or -1 if currently not hurting */
    public int hurtAnim=-1;
    /** 0 or 1, or -1 if currently not dying */
    public int deathAnim=-1;
    
    /** Physics velocity of the boss (in X and Y, NOT Z) */
    public int [] velocity;
    
    /** Rotation angle of the model in degrees */
    public float curDirection=0;
    
    /** Movement speed in 16.16 units per second */
    public int curSpeed=0;
    
    /** Current frame of animation to show */
    public short animationFrame=0;
    
    /** Current configuration index to show for the model (weapon, armor, colors) */
    public int currentConfigIndex=0;

    /** If TRUE, the enemy will be deactivated when they die */
    public boolean deactivateOnDeath=false;    
    
    /** If TRUE the boss is currently hurt */
    public boolean isHurt;

    /** Whether or not the enemy must stay within the bounds of the level area */
    public boolean stayInBounds;
    
    /** Amount of time allocated to hurt. Once this runs out, hurt ends */
    public int hurtTimeLeft;
    
    /** Amount of time allocated for death. Once this runs out, enemy is deactivated. */
    public int deathTimeLeft;
    
    public int hp;
    public int initialHp;
    
    /** if TRUE, the enemy is currently blocking */
    public boolean isBlocking;
    
    /** amount of time to block the enemy at */ 
    public int blockTimeLeft;

    /** difficulty level the boss was created with */
    public byte difficulty;

    public float streakAlpha;
    
    /**
     * Contructor
     * @param id
     */
    public EnemyBoss(int id) {
        this.id=id;
    }
    
    /**
     * Constructor for a boss placed at a spawn point in a level area
     */
    public EnemyBoss(SpawnPoint spawnPoint, LevelArea area, GameResources gameResources, byte difficulty) {
        id=++nextId;
        
        this.area=area;
        
        this.difficulty=difficulty;
        
        // set up path for the boss to roam
        path=area.bossPath;
        
        // Reading path.length here means the area must have a bossPath by the time the boss is
        // built.
        Log.d(TAG,"Boss path has "+path.length+" edges");
        
        targetPathIndex=0;
        
        isInitialized=true;
        isActive=true;
        
        x=(int)(spawnPoint.origin.x*65536.0f);
        y=(int)(spawnPoint.origin.y*65536.0f);
        z=(int)(spawnPoint.origin.z*65536.0f);
        
        // The starting facing comes from the spawn point's normal, converted from radians to
        // degrees.
        curDirection=GameUtil.toDegrees(GameUtil.fastatan2(spawnPoint.normal.y,spawnPoint.normal.x));

        this.gameResources=gameResources;
        this.isAlive=true;
        
        velocity=new int[2];
        
        deflect=true;
        
        stayInBounds=true;

        // The pool is filled with MOVE_HISTORY entries up front, so addMoveHistory reuses objects
        // instead of allocating. At one entry per 100 ms, ten entries cover about 1 s of trail.
        moveHistory=new ManagedArray<EnemyBoss.MoveHistory>(new MoveHistory[MOVE_HISTORY]);
        moveHistoryPool=new ManagedArray<EnemyBoss.MoveHistory>(new MoveHistory[MOVE_HISTORY]);
        for (int i=0;i<MOVE_HISTORY;++i) {
            moveHistoryPool.addToArray(new MoveHistory());
        }
        moveHistoryTimeLeft=MOVE_HISTORY_INTERVAL;
    }
    
    /**
     * Health percentage (0.0 to 1.0f)
     * @return
     */
    public float getHpPercentage() {
        // Float division: 150 of 300 gives 0.5. If initialHp is 0, as after the id-only
        // constructor, this gives NaN or Infinity instead of throwing.
        return ((float) hp)/initialHp;
    }
    
    /**
     * Initialize with a resource pack
     * @param inputSource
     */
    public void initialize(PlayerInputSource inputSource, GameResources gameResources) {
        
        this.gameResources=gameResources;

        this.isInitialized=true;
        
    }

    @Override
    public void update(World world) {
        
        // STATE_RUNNING is in-game
        if (world.gameState==GameConstants.STATE_RUNNING && isActive) {
            
            // State runs first and sets the target and curSpeed that physics reads. Collisions
            // then test the position physics just moved to.
            updateState(world);
            updatePhysics(world);
            updateCollisions(world);
            
            
            if (!isAlive) {
                // countdown until death and disappearance
                deathTimeLeft-=world.tickDelta;
                // Spawn effects are shown once, 2000 ms into the 4000 ms death countdown. The
                // showSpawnFx flag keeps this from repeating.
                if (!showSpawnFx && deathTimeLeft<=DEATH_TIME_MS-2000) {
                    showSpawnFx(false);
                }
                // When the countdown ends, the boss is deactivated and the level script is told
                // once. After that, the isActive check skips this block.
                if (deathTimeLeft<=0) {
                    deathTimeLeft=0;
                    isActive=false;
                    gameResources.levelData.levelScript.onBossKilled(world,gameResources.levelData);
                }
                
            } else {
                
                if (isAlphaStreakMove) {
                    
                    moveHistoryTimeLeft-=world.tickDelta;
                    if (moveHistoryTimeLeft<=0) {
                        addMoveHistory();
                        moveHistoryTimeLeft=MOVE_HISTORY_INTERVAL;
                    }
                    
                }
                
            } 
        
        } // end if game state is in-game
        
        // Sound, animation, move history and shadow colour are updated even when not in game or
        // inactive.
        updateSound(world);
        updateAnimation(world);
        
        updateMoveHistory(world);
        updateShadowMapColor(gameResources.levelData);
        
    }
    
    
    public boolean isCollideable() {
        return isAlive;
    }
    
    public void damage(World world, int amount,int knockbackvecx,int knockbackvecy) {
        // A dead boss ignores further damage. The killing blow still applies knockback, but it
        // never calls onDamage.
        if (isAlive) {
            isHurt=true;
            hurtAnim=World.RNG.nextInt(2);
            hurtTimeLeft=HURT_TIME_MS;
            hp-=amount;
            if (hp<=0) {
                isAlive=false;
                isHurt=false;
                hurtTimeLeft=0;
                deathTimeLeft=DEATH_TIME_MS;
                // The death hook runs in place of onDamage, not in addition to it.
                onDeathStart(world);
            } else {
                onDamage(world);
            }
            
            velocity[0]+=knockbackvecx;
            velocity[1]+=knockbackvecy;
        }
    }



    @Override
    public void restartSound() {
        
    }
    
    /**
     * Update the boss's state (AI brain!)
     * @param world
     */
    protected abstract void updateState(World world);
    
    /**
     * Update the animations for the boss
     */
    protected abstract void updateAnimation(World world);
    
    /**
     * Health event called when damage initialy applied, but before death
     * @param world
     */
    protected void onDamage(World world) {
        
    } 
    
    /*
     * Death event called when dying starts
     */
    protected void onDeathStart(World world) {
        
    }

    /*
     * Footstep event function
     */
    protected void onFootstep(World world) {
        
    }
    
    /*
     * Path waypoint reached event function
     */
    protected void onPathEdgeReached(World world) {
        
    }
    
    /**
     * Update the XY physics of the enemy
     * @param world
     */
    protected void updatePhysics(World world) {
        
        /* turning the object toward the point it wants to move to */
        float dirRadians=GameUtil.fastatan2(targetY-y,targetX-x);
        
        // Turning happens only in moving states, so a boss in warcry keeps its facing.
        if (isMovingState) {
            float targetDirection=GameUtil.toDegrees(dirRadians);
            // Degrees allowed this tick: a 16 ms tick at 180 deg/s gives 2.88 degrees. If the
            // remaining gap is smaller, the direction snaps to the target.
            float turnAmount=(world.tickDelta*turnSpeed)/1000.0f;
            float turnAmountRequired=Math.abs(targetDirection-curDirection);
            if (turnAmount>turnAmountRequired) {
                // just jump to destination
                curDirection=targetDirection;
            } else {
                // special angle will go the long way - so make adjustments
                if (turnAmountRequired>180.0f) {
                    if (curDirection<targetDirection) {
                        curDirection+=360.0f;
                    } else {
                        curDirection-=360.0f;
                    }
                }
                
                // now do the turn
                if (targetDirection>curDirection) {
                    curDirection+=turnAmount;
                } else {
                    curDirection-=turnAmount;

                }
            }
        }

        /* velocity computation */
        
        int newX=this.x+(int)((velocity[0]*world.tickDelta)/1000L);
        int newY=this.y+(int)((velocity[1]*world.tickDelta)/1000L);
        
        /* Friction */
        int friction=(int)(1966L*world.tickDelta);
        
        if (velocity[0]>0) {
            velocity[0]-=friction;
            if (velocity[0]<0) {
                velocity[0]=0;
            }
        } else if (velocity[0]<0) {
            velocity[0]+=friction;
            if (velocity[0]>0) {
                velocity[0]=0;
            }
        }

        if (velocity[1]>0) {
            velocity[1]-=friction;
            if (velocity[1]<0) {
                velocity[1]=0;
            }
        } else if (velocity[1]<0) {
            velocity[1]+=friction;
            if (velocity[1]>0) {
                velocity[1]=0;
            }
        }
        
        /*
         * Movement XY pos
         */
        if (isMovingState && isAlive && !isBlocking && !isHurt) {
            // Integer division runs first, so speed is truncated to whole 16.16 units per ms. For
            // example, CHARGE_SPEED 655360/1000 = 655, times a 16 ms tick = 10480, about 0.16
            // units of travel.
            int movementAmount=(int)((curSpeed/1000)*world.tickDelta);
            
            newX=newX+(int)(FloatMath.cos(dirRadians)*movementAmount);
            newY=newY+(int)(FloatMath.sin(dirRadians)*movementAmount);
        }
        
    
        // stay within the bounds
        if (stayInBounds) {
            Vector3f min=area.areaEnemyMin;
            Vector3f max=area.areaEnemyMax;
            
            // Keeps the whole collision circle inside the enemy area. The max checks run last, so
            // in an area narrower than two radii the max edge wins.
            if (newX-radiusx<min.x*65536.0f) newX=((int)(min.x*65536.0f))+radiusx;
            if (newY-radiusx<min.y*65536.0f) newY=((int)(min.y*65536.0f))+radiusx;
            
            if (newX+radiusx>max.x*65536.0f) newX=((int)(max.x*65536.0f))-radiusx;
            if (newY+radiusx>max.y*65536.0f) newY=((int)(max.y*65536.0f))-radiusx;
        }
        
        this.x=newX;
        this.y=newY;
        
        updateFloatPos();
        
    }
    
    /**
     * Check for contact collisions between the player and the enemy (SIMPLE)
     */
    private void updateCollisions(World world) {
        
        if (isCollideable()) {

            Player p=world.players[0];
            int totalRadius=this.radiusx+Player.HIT_XY_RADIUSX;
            
            int dist=FPMath.floatDist(x,y,p.x,p.y);
            
            /* Attack distance check */
            if (dist<attackDistance) {
                
                isAttacking=true;
                if (attackAnim==-1) {
                    attackAnim=World.RNG.nextInt(2);
                }
                
            } else {
                
                isAttacking=false;
                attackAnim=-1;
                
            }
            
            // Contact damage and a 10 units/s knockback away from the boss are applied on every
            // tick the two circles overlap.
            if (dist<totalRadius) {
                
                // basic contact
                float dirFromE=GameUtil.fastatan2(p.y-y,p.x-x);
                
                // Multiplying by 65536*10 turns the unit direction into a 10 units/s velocity in
                // 16.16.
                int knockbackX=((int)(FloatMath.cos(dirFromE)*65536*10));
                int knockbackY=((int)(FloatMath.sin(dirFromE)*65536*10));
                        
                p.damage(world,contactDamage,knockbackX,knockbackY,-1);
            }
        }
                
    }

    /** Plays footstep sounds and counts down the hurt sound timer */
    public void updateSound(World world) {
        
        if (animationManager!=null) {
            
            // trigger footstep event function
            if (animationManager.rightFootStepped) {
                animationManager.rightFootStepped=false;
                onFootstep(world);
            } else if (animationManager.leftFootStepped) {
                animationManager.leftFootStepped=false;
                onFootstep(world);
            }
            
        }
        
        if (hurtSoundTimer>0) {
            hurtSoundTimer-=world.tickDelta;
            if (hurtSoundTimer<0) hurtSoundTimer=0;
        }

    }
    
    /**
     * Disorients the enemy and forces them to a new postion / direction
     * @param newX
     * @param newY
     * @param newDirection
     */
    public void warp(int newX,int newY,float newDirection) {
        
        this.x=newX;
        this.y=newY;
        
        this.curDirection=newDirection;
        
    }

    /** go to the next path target for the enemy */
    protected void targetNextPathEdge(World world) {
        targetNextPathEdge(world,false);
    }
    
    /**
     * Targets the next edge for the enemy
     * @param world
     * @param random
     */
    protected void targetNextPathEdge(World world,boolean random) {
        
        PrimitiveEntity pathEdge=path[targetPathIndex];
        
        Vector3f origin=pathEdge.origin;
        
        float targetXf=origin.x;
        float targetYf=origin.y;
        float targetZf=origin.z;
        
        float distance=distanceTof(targetXf,targetYf);
        // Advances only once the boss is within its own radius of the current edge origin. For
        // this boss that is 1.5 units.
        if (distance<radius) {
            
            onPathEdgeReached(world);
            
            if (random) {
                
                int oldIdx=targetPathIndex;
                targetPathIndex=(World.RNG.nextInt(path.length));
                // The random pick is nudged off the edge just reached, so the same target is not
                // chosen twice in a row.
                if (targetPathIndex==oldIdx) {
                    targetPathIndex=(targetPathIndex+1)%path.length;
                }
                
            } else {
                
                // incrementing the index - using origins because this is a boss
                targetPathIndex=(targetPathIndex+1)%path.length;

            }
            
            
            pathEdge=path[targetPathIndex];
            
            targetXf=pathEdge.origin.x;
            targetYf=pathEdge.origin.y;
            targetZf=pathEdge.origin.z;
        }
        
        targetX=(int)(targetXf*65536.0f);
        targetY=(int)(targetYf*65536.0f);
        targetZ=(int)(targetZf*65536.0f);

        
    }
    
    /**** Move history code ****/
    
    public static class MoveHistory {
        public int x;
        public int y;
        public int z;
        public int alpha;
    }
    public boolean isAlphaStreakMove;
    public void addMoveHistory() {
        if (moveHistory.index!=9) {
            MoveHistory h=moveHistoryPool.array[moveHistoryPool.index];
            moveHistoryPool.removeElement(moveHistoryPool.index);
            h.x=x;
            h.y=y;
            h.z=z;
            h.alpha=65536;
            moveHistory.addToArray(h);
        }
    }
    public void updateMoveHistory(World world) {
        // Alpha starts at 65536 (1.0) and drops by tickDelta/1000 of that per tick, so each trail
        // entry fades out in about 1 s.
        int alphaDown=(int)((world.tickDelta/1000.0f)*65536.0f);
        MoveHistory [] array=moveHistory.array;
        int histLength=moveHistory.index+1;
        for (int i=0;i<histLength;++i) {
            array[i].alpha-=alphaDown;
        }
        
        for (int i=0;i<histLength;++i) {
            if (array[i].alpha<=0) {
                // dead
                moveHistoryPool.addToArray(array[i]);
                moveHistory.removeElement(i);
                histLength--;
            }
        }
        
        
    }
    
    public static final int MOVE_HISTORY_INTERVAL=100;
    public static final int MOVE_HISTORY=10;
    public ManagedArray<MoveHistory> moveHistory;
    public ManagedArray<MoveHistory> moveHistoryPool;
    public int moveHistoryTimeLeft;

    public abstract boolean isDeflecting(float xf,float yf,float zf);
    

    /** current state of the boss */
    public int state;
    
    /** movement path for the boss */
    protected PrimitiveEntity [] path;
    
    /** index of next path position waypoint 
     * (the first cube in the array is where the boss starts out) 
     */
    public int targetPathIndex;

    /** area of this new boss level object */
    protected LevelArea area;
    
    /** Related GameAI object */
    private  GameAI ai;
    
    /** Resource pack for this instance */
    protected GameResources gameResources;
    
    /** Boss is alive? */
    public boolean isAlive;

    /** TRUE if the current movement is walking movement */
    public boolean isMovingState;
    
    /** If TRUE, the enemy will be deflected off of the player */
    public boolean deflect;
    
    /** amount of time left to reach a certain state (can mean anything contextually) */
    public int stateTimeLeft;
    
    /** minimum amount of time to wait before hurt sound can be played again */
    public int hurtSoundTimer;
    
    @Override
    public void release() {
        
        velocity=null;
        
        if (ai!=null) {
            ai.release();
            
        }
        ai=null;
        
        gameResources=null;
        
        if (animationManager!=null) {
            animationManager.release();
        }
        animationManager=null;
        
        moveHistory=null;
        moveHistoryPool=null;
    }
    
    

}
