/*
 * Moves a pooled projectile through the world and resolves what it hits. init fixes the spawn
 * point and a 16.16 fixed-point velocity. update is then called each tick: it either steps the
 * explosion animation or advances the position, tests level geometry and then characters, and on
 * contact calls damage. damage applies hits to live creeps, the boss and the player, and may
 * reflect the trajectory off the boss instead. The projectile ends by clearing isActive, either
 * directly or once the explosion frames run out; release drops the references it holds.
 */
package com.zalretra.deadlychambers.gameobjects;

import android.util.FloatMath;

import com.zalretra.deadlychambers.GameConstants;
import com.zalretra.deadlychambers.GameObject;
import com.zalretra.deadlychambers.GameResources;
import com.zalretra.deadlychambers.GameUtil;
import com.zalretra.deadlychambers.ProjectileConfiguration;
import com.zalretra.deadlychambers.World;
import com.zalretra.deadlychambers.collisions.Collisions;

import javax.vecmath.Vector3f;

public class Projectile extends GameObject {
	@SuppressWarnings("unused")
	private static final String TAG = "Projectile";
	/**
	 * Range is the straight-line distance from the spawn point sx,sy,sz, not the path flown, so a
	 * deflected shot is measured from its first origin; past it the projectile ends silently with
	 * no damage.
	 */
	public static final float MAX_DISTANCE = 100.0f;
	/**
	 * Milliseconds each explosion frame is shown before explosionFrame advances.
	 */
	public static final int FRAME_ADVANCE = 75;
	
	public ProjectileConfiguration config;
	public float sx,sy,sz;
	/**
	 * Velocity per second in 16.16 fixed point; a component of 10 units/s is stored as 655360.
	 */
	public int tx,ty,tz;
	
	/**
	 * Unit direction only; the speed is kept apart in tLength so a deflection can rebuild tx,ty,tz
	 * at the same speed.
	 */
	public Vector3f trajectory;
	public int wepNumber;
	
	/**
	 * Scratch vectors for the deflection maths, reused on every hit.
	 */
	private Vector3f aux1;
	private Vector3f aux2;
	private Vector3f aux3;
	private boolean deflected;
	private float tLength;
	public int particleEmissionTimeLeft;
	public float spin;
	/**
	 * Stays false until one tick passes with no collision, so the projectile cannot hit its owner
	 * right at the muzzle.
	 */
	public boolean isOwnerArmed;
	
	public GameObject owner;
	public GameResources gameResources;
	public boolean isExploding;
	public int explosionFrame;
	public int explosionFrameTimeLeft;
	
	public void init(GameResources gameResources,int wepNumber,ProjectileConfiguration config,
			float x,float y,float z,
			float tx,float ty,float tz,
			GameObject owner) {
		this.gameResources = gameResources;
		this.wepNumber = wepNumber;
		this.config = config;
		this.xf = x;
		this.yf = y;
		this.zf = z;
		this.sx = x;
		this.sy = y;
		this.sz = z;
		// The float velocity is scaled to fixed point to match the x,y,z step in update.
		this.tx = (int) (tx * 65536.0f);
		this.ty = (int) (ty * 65536.0f);
		this.tz = (int) (tz * 65536.0f);
		this.owner = owner;
		this.particleEmissionTimeLeft = config.particleStartTime;
		this.isActive = true;
		this.isExploding = false;
		// Runs after xf,yf,zf are set so the fixed-point position matches the spawn point.
		updateFixedPos();
		this.trajectory = new Vector3f();
		this.trajectory.x = tx;
		this.trajectory.y = ty;
		this.trajectory.z = tz;
		// Length is read before normalize, which would otherwise make it 1.
		this.tLength = trajectory.length();
		this.trajectory.normalize();
		this.aux1 = new Vector3f();
		this.aux2 = new Vector3f();
		this.aux3 = new Vector3f();
		deflected = false;
		spin = 0.0f;
		isOwnerArmed = false;
	}
	
	@Override
	public void restartSound() {
	}

	@Override
	public void release() {
		this.owner = null;
		this.gameResources = null;
		this.config = null;
	}
	
	
	@Override
	public void update(World world) {
		long tickDelta = world.tickDelta;
		if (isExploding) {
			// Explosion frames advance on a countdown, not every tick; each type ends on its own
			// frame count.
			explosionFrameTimeLeft -= tickDelta;
			if (explosionFrameTimeLeft < 0) {
				explosionFrame++;
				if (config.explosionType == ProjectileConfiguration.EXPLOSION_TYPE_EXPLOSION) {
					if (explosionFrame == GameConstants.EXPLOSION_STANDARD_FRAMES) {
						isActive = false;
					}
				} else if (config.explosionType == ProjectileConfiguration.EXPLOSION_TYPE_PLASMA) {
					if (explosionFrame == GameConstants.EXPLOSION_PLASMA_FRAMES) {
						isActive = false;
					}
				} else if (config.explosionType == ProjectileConfiguration.EXPLOSION_TYPE_FIRE) {
					if (explosionFrame == GameConstants.EXPLOSION_STANDARD_FRAMES) {
						isActive = false;
					}
				} else if (config.explosionType == ProjectileConfiguration.EXPLOSION_TYPE_SPARK) {
					// Spark ends at its first frame advance; the random start frame set on impact
					// only changes which image shows.
					isActive = false;
				}
				explosionFrameTimeLeft = FRAME_ADVANCE;
			}
		} else {
			float lastXf = xf;
			float lastYf = yf;
			float lastZf = zf;
			// Worked step: tx 655360 (10 units/s) and a 16 ms tick give 655360*16/1000 = 10485,
			// about 0.16 units.
			x += (tx * tickDelta) / 1000L;
			y += (ty * tickDelta) / 1000L;
			z += (tz * tickDelta) / 1000L;
			updateFloatPos();
			if (GameUtil.distance(xf,yf,zf, sx,sy,sz) > MAX_DISTANCE) {
				isActive = false;
			} else {
				float damageRadius = config.damageRadius;
				boolean levelCollision = false;
				boolean characterCollision = false;
				// The sphere is tested along the segment from last tick's float position to the
				// new one, in the player's current level area.
				levelCollision = gameResources.levelData.levelCollisions.collideMovingSphere(lastXf,lastYf,lastZf,xf,yf,zf,config.radius,world.thisPlayer.levelArea);
				if (!levelCollision) {
					GameObject collisionObject = Collisions.isSphereCharacterIntersection(world,xf,yf,zf,config.radius);
					// An owner hit counts only once armed; before that the contact is ignored and
					// the shot keeps flying.
					if (collisionObject == owner) {
						// the owner doesn't kill himself, but he/she arms the missile so to
						// catch others later in world space if needed
						if (isOwnerArmed) characterCollision = true;
					} else if (collisionObject != null) {
						characterCollision = true;
					} 
				}

				if (levelCollision || characterCollision) {
					// Material 3 makes damage scale with distance instead of applying a random
					// spread.
					boolean areaEffect = (config.material == 3);
					boolean charsHit = damage(world,xf,yf,zf,damageRadius,config.damageAmount,config.knockback,areaEffect);
					// A character contact that hits nothing, such as a boss deflection, leaves the
					// projectile flying.
					if (levelCollision || charsHit) {
						if (config.explodes) {
							isExploding = true;
							if (config.explosionType == ProjectileConfiguration.EXPLOSION_TYPE_SPARK) {
								explosionFrame = World.RNG.nextInt(GameConstants.EXPLOSION_SPARK_FRAMES);
								explosionFrameTimeLeft = FRAME_ADVANCE;
							} else {
								if (config.explosionType == ProjectileConfiguration.EXPLOSION_TYPE_EXPLOSION) {
									gameResources.soundManager.playSound(GameConstants.SOUND_EXPLOSION,true);
								} else if (config.explosionType == ProjectileConfiguration.EXPLOSION_TYPE_FIRE) {
									gameResources.soundManager.playSound(GameConstants.SOUND_FIREBALL,true);
								}
								explosionFrame = 0;
								explosionFrameTimeLeft = FRAME_ADVANCE;
							}
						} else {
							isActive = false;
						}
					}
				} else {
					// Reached only on a collision-free tick, which is what arms the projectile
					// against its owner.
					isOwnerArmed = true;
					if (config.emitsSmoke) {
						particleEmissionTimeLeft -= world.tickDelta;
						if (particleEmissionTimeLeft < 0) {
							Particle p = world.getParticleFromPool();
							// The pool may be exhausted; the puff is skipped but the timer still
							// resets.
							if (p != null) {	
								p.init(x,y,z,800,1,0x4000,0x10000,0x3c0000);
								world.particles.addToArray(p);
							}
							particleEmissionTimeLeft = config.particleEmissionTime;
						}
					} 
					if (config.rotationSpeed > 0) {
						spin += (config.rotationSpeed * world.tickDelta) / 1000.0f;
						// Subtracting 360 once keeps spin in range only while a tick adds under
						// 360 degrees.
						if (spin > 360.0f) spin -= 360.0f;
					}
				}
			}
		}
	}
	

	/**
	 * Damages every live creep, the collideable boss and the player whose centre lies within
	 * radius of the point, adding the target's own radius. It returns true if anything was hit,
	 * except that a deflecting boss makes it return false at once. The owner is not excluded here.
	 */
	private boolean damage(World world,float xf,float yf,float zf,float radius,int damageHp,int knockback,boolean areaEffect) {
		boolean hit = false;
		boolean hitEnemy = false;
		int killCount = 0;
		{
			EnemyCreep[] creeps = world.creeps;
			int creepCount = GameUtil.getUsedLength(creeps);
			for (int i=0;i<creepCount;i++) {
				EnemyCreep creep = creeps[i];
				if (creep.isActive && creep.isAlive) {
					float creepXf = creep.xf;
					float creepYf = creep.yf;
					// The target's centre is lifted by its radius, so the distance is taken to the
					// middle of the body, not its feet.
					float creepZf = creep.zf + creep.radius;
					float dist = FloatMath.sqrt((creepXf-xf)*(creepXf-xf) + (creepYf - yf)*(creepYf - yf) + (creepZf-zf)*(creepZf-zf));
					float maxDistance = radius + creep.radius;
					if (dist < maxDistance) {
						// Knockback points from the projectile to the target, computed from the
						// fixed-point x,y.
						float dirFromE = GameUtil.fastatan2(creep.y - this.y, creep.x - this.x);
						if (areaEffect) {
							// Example: damage radius 2 and creep radius 1 give maxDistance 3; at
							// dist 1.5 this is (3 - 0.5) / 3 ≈ 0.83 of the full damage and
							// knockback.
							float damageAmount = ((maxDistance - (dist / maxDistance)) / maxDistance);
							int adjustedDamageHp = (int) (((float) damageHp) * damageAmount);
							int adjustedKnockback = (int) (((float) knockback) * damageAmount);
							int knockbackX = (int) (FloatMath.cos(dirFromE) * adjustedKnockback);
							int knockbackY = (int) (FloatMath.sin(dirFromE) * adjustedKnockback);
							creep.damage(world,adjustedDamageHp,knockbackX,knockbackY,wepNumber,config);
							if (creep.isAlive == false) {
								killCount++;
							}
						} else {
							// Direct hits deal between 90% and 110% of damageHp.
							int damage = (int) (((float) damageHp) * (0.9f + (World.RNG.nextFloat() * 0.2f)));
							int knockbackX = (int) (FloatMath.cos(dirFromE) * knockback);
							int knockbackY = (int) (FloatMath.sin(dirFromE) * knockback);
							creep.damage(world,damage,knockbackX,knockbackY,wepNumber,config);
							if (creep.isAlive == false) {
								killCount++;
							}
						}
						hitEnemy = true;
					}
				}
			}
		}
		if (killCount > 0) {
			// Only the single best kill count per projectile is kept in the level stats.
			if ((killCount) > world.levelStats.maxKilledPerProjectile) {
				world.levelStats.maxKilledPerProjectile = killCount;
			} 
		}
		if (hitEnemy) {
			world.levelStats.shotsHit++;
			hit = true;
		}
		{
			float dirFromE;
			if (world.boss != null) {
				if (world.boss.isCollideable()) {
					EnemyBoss boss = world.boss;
					float maxDistance = radius + boss.radius;
					float creepXf = boss.xf;
					float creepYf = boss.yf;
					float creepZf = boss.zf + boss.radius;
					float dist = FloatMath.sqrt((creepXf-xf)*(creepXf-xf) + (creepYf - yf)*(creepYf - yf) + (creepZf-zf)*(creepZf-zf));
					if (dist < maxDistance) {
						// Deflection turns the shot only once; later deflecting contacts still
						// return false but keep the current direction.
						if (boss.isDeflecting(xf, yf, zf)) {
							if (deflected == false) {
								Vector3f incident = aux1;
								Vector3f normal = aux2;
								Vector3f response = aux3;
								incident.set(this.trajectory);
								// The normal runs from the projectile to the boss centre, giving
								// the surface Collisions.deflect reflects off.
								normal.set(creepXf - xf, creepYf - yf, creepZf - zf);
								normal.normalize();
								Collisions.deflect(incident, normal, response);
								trajectory.set(response);
								// Velocity is rebuilt from the reflected unit vector and the
								// original speed, e.g. speed 20 along +x gives tx = 1310720.
								tx = (int) (response.x * tLength  * 65536.0f);
								ty = (int) (response.y * tLength  * 65536.0f);
								tz = (int) (response.z * tLength  * 65536.0f);
								deflected  = true;
								gameResources.soundManager.playSound(GameConstants.SOUND_DEFLECTION, true);
							}
							// Returns false even if creeps were already hit this call, so the
							// player block is skipped and update does not end the shot on this
							// contact.
							return false;
						}
						dirFromE = GameUtil.fastatan2(boss.y - y, boss.x - x);
						if (areaEffect) {
							float damageAmount = ((maxDistance - (dist / maxDistance)) / maxDistance);
							int adjustedDamageHp = (int) (((float) damageHp) * damageAmount);
							int adjustedKnockback = (int) (((float) knockback) * damageAmount);
							int knockbackX = (int) (FloatMath.cos(dirFromE) * adjustedKnockback);
							int knockbackY = (int) (FloatMath.sin(dirFromE) * adjustedKnockback);
							boss.damage(world,adjustedDamageHp,knockbackX,knockbackY);
						} else {
							int damage = (int) (((float) damageHp) * (0.9f + (World.RNG.nextFloat() * 0.2f)));
							int knockbackX = (int) (FloatMath.cos(dirFromE) * knockback);
							int knockbackY = (int) (FloatMath.sin(dirFromE) * knockback);
							boss.damage(world,damage,knockbackX,knockbackY);
						}
						world.levelStats.shotsHit++;
						hit = true;
					}
				}
			}
		}

		{
			float dirFromE;
			Player player = world.thisPlayer;
			if (player != null) {
				// The player is treated as a sphere of fixed radius 0.75 centred 0.75 above its
				// feet.
				float maxDistance= radius + 0.75f;
				float creepXf = player.xf;
				float creepYf = player.yf;
				float creepZf = player.zf + 0.75f;
				float dist = FloatMath.sqrt((creepXf-xf)*(creepXf-xf) + (creepYf - yf)*(creepYf - yf) + (creepZf-zf)*(creepZf-zf));
				if (dist < maxDistance) {
					dirFromE = GameUtil.fastatan2(player.y - y, player.x - x);
					if (areaEffect) {
						float damageAmount = ((maxDistance - (dist / maxDistance)) / maxDistance);
						int adjustedDamageHp = (int) (((float) damageHp) * damageAmount);
						int adjustedKnockback = (int) (((float) knockback) * damageAmount);
						int knockbackX = (int) (FloatMath.cos(dirFromE) * adjustedKnockback);
						int knockbackY = (int) (FloatMath.sin(dirFromE) * adjustedKnockback);
						player.damage(world,adjustedDamageHp,knockbackX,knockbackY,config.material);
					} else {
						int damage = (int) (((float) damageHp) * (0.9f + (World.RNG.nextFloat() * 0.2f)));
						int knockbackX = (int) (FloatMath.cos(dirFromE) * knockback);
						int knockbackY = (int) (FloatMath.sin(dirFromE) * knockback);
						player.damage(world,damage,knockbackX,knockbackY,config.material);
					}
					// Player hits do not add to shotsHit, unlike creep and boss hits.
					hit = true;
				}
			}
		}
		return hit;
	}
	
	
}
