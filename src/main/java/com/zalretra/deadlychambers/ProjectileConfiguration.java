package com.zalretra.deadlychambers;

/**
 * Describes how a particular type of projectile is rendered and what it does when
 * it hits an object or a person.
 *
 */
public class ProjectileConfiguration {
	/**
	 * Values for explosionType. NONE is -1, so valid types index from 0.
	 */
	public static final int EXPLOSION_TYPE_NONE = -1;
	public static final int EXPLOSION_TYPE_EXPLOSION = 0;
	public static final int EXPLOSION_TYPE_FIRE = 1;
	public static final int EXPLOSION_TYPE_PLASMA = 2;
	public static final int EXPLOSION_TYPE_SPARK = 3;
	
	/**
	 * Values for material.
	 */
	public static final int MATERIAL_BULLET = 0;
	public static final int MATERIAL_LASER = 1;
	public static final int MATERIAL_FIRE = 2;
	public static final int MATERIAL_EXPLOSION = 3;
	
	/**
	 * Values for billboardType.
	 */
	public static final int BILLBOARD_TYPE_Z = 0;
	public static final int BILLBOARD_TYPE_Y = 1;
	
	public int slot;
	public int material;
	public int textureSlot;
	public float radius;
	public float scaleX;
	public float scaleY;
	public float scaleZ;
	public int speed;
	
	// stuff that happens when this projectile dies
	public boolean explodes; // projectile explodes
	public int explosionType;
	public float damageRadius; // radius of area of effect damage 
	public int damageAmount; // total amount of area of effect damage
	public int knockback; // total amount of knockback to apply

	// stuff that can happen to a projectile during its lifetime
	public boolean emitsSmoke; // particle type is smoke
	public int particleEmissionTime; // time it takes for a new particle to be emitted
	public int particleStartTime; // when a particle starts 
	
	public int billboardType;
	
	public boolean randomRotation;
	public int rotationSpeed;
	
	/**
	 * Long positional list. Arguments must come in this order, since neighbouring ints and floats
	 * would swap silently.
	 */
	public ProjectileConfiguration(
			int slot,
			int material,
			int textureSlot,
			float radius,
			float scaleX,
			float scaleY,
			float scaleZ,
			int speed,
			boolean explodes,
			int explosionType,
			float damageRadius,
			int damageAmount,
			int knockback,
			boolean emitsSmoke,
			int particleEmissionTime,
			int particleStartTime,
			int billboardType,
			boolean randomRotation,
			int rotationSpeed) {
		
		this.slot = slot;
		this.material = material;
		this.textureSlot = textureSlot;
		this.radius = radius;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.scaleZ = scaleZ;
		this.speed = speed;
		this.explodes = explodes;
		this.explosionType = explosionType;
		this.damageRadius = damageRadius;
		this.damageAmount = damageAmount;
		this.knockback = knockback;
		this.emitsSmoke = emitsSmoke;
		this.particleEmissionTime = particleEmissionTime;
		this.particleStartTime = particleStartTime;
		this.billboardType = billboardType;
		this.randomRotation = randomRotation;
		this.rotationSpeed = rotationSpeed;
	}
	
}
