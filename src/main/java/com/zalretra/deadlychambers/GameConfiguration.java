package com.zalretra.deadlychambers;

/**
 * These are static tables of projectile, weapon and item settings, plus the integer ids that index
 * them. Every member is static, so each table is built once, when the class is first loaded.
 */
public class GameConfiguration {
	/**
	 * Texture ids 0 to 5 are positions in PROJECTILE_TEXTURE_RESOURCE_IDS: 0 is bullet_tex, 2 is
	 * rpg_back_tex and 5 is bubble_tex. A new texture id must equal the index of the drawable
	 * appended to that array.
	 */
	public static final int PROJECTILE_TEXTURE_BULLET = 0;
	public static final int PROJECTILE_TEXTURE_PLASMA = 1;
	public static final int PROJECTILE_TEXTURE_ROCKET_BACK = 2;
	public static final int PROJECTILE_TEXTURE_FIREBALL = 3;
	public static final int PROJECTILE_TEXTURE_LASER = 4;
	public static final int PROJECTILE_TEXTURE_BUBBLE = 5;
	
	/**
	 * Type constants run from 0 to 12 with no gaps, and PROJECTILE_CONFIGS lists its entries in
	 * the same order, so a type value is also that entry's array index. Give a new type the value
	 * 13 and append its entry last, because inserting or reordering in either list breaks the
	 * match.
	 */
	public static final int PROJECTILE_NORM_BULLET = 0;
	public static final int PROJECTILE_PLASMA = 1;
	public static final int PROJECTILE_ROCKET = 2;
	public static final int PROJECTILE_FIREBALL = 3;
	public static final int PROJECTILE_SLOW_BULLET = 4;
	public static final int PROJECTILE_FAST_FIREBALL = 5;
	public static final int PROJECTILE_AK_BULLET = 6; 
	public static final int PROJECTILE_STRONG_BULLET = 7;
	public static final int PROJECTILE_SHOT = 8;
	public static final int PROJECTILE_LASER1 = 9;
	public static final int PROJECTILE_SLOW_PLASMA = 10;
	public static final int PROJECTILE_BUBBLE = 11;
	public static final int PROJECTILE_LASER_SHOT = 12;
	
	/**
	 * The order must follow the PROJECTILE_TEXTURE_* values. The reference is final, but any
	 * caller can still overwrite its elements.
	 */
	public static final int[] PROJECTILE_TEXTURE_RESOURCE_IDS = new int[]{R.drawable.bullet_tex, 
		R.drawable.plasma_tex, 
		R.drawable.rpg_back_tex,
		R.drawable.fireball_tex,
		R.drawable.laser_tex,
		R.drawable.bubble_tex
	
	};
	
	/**
	 * Item types 0 to 4 follow the order of ITEM_CONFIGS, so each value is also its entry's index
	 * there. A new type must take the next value and go at the end of that array.
	 */
	public static final int ITEM_PERSISTENT_AMMO = 0;
	public static final int ITEM_OPPORTUNITY_AMMO = 1;
	public static final int ITEM_HEALTH = 2;
	public static final int ITEM_WEAPON = 3;
	public static final int ITEM_BOSS_KEY = 4;
	
	/**
	 * HUD icon ids are passed as the last WeaponConfiguration argument, and one icon can serve
	 * many weapons. HUD_ICON_MACHINEGUN alone serves the Tommy Gun, Uzi, AK-47, Mini Gun, M-16 and
	 * M-249. HUD_ICON_PISTOL serves the 9mm Pistol and Desert Eagle, and HUD_ICON_SHOTGUN serves
	 * both shotguns.
	 */
	public static final int HUD_ICON_PISTOL = 0;
	public static final int HUD_ICON_SHOTGUN = 1;
	public static final int HUD_ICON_MACHINEGUN = 2;
	public static final int HUD_ICON_ROCKET = 3;
	public static final int HUD_ICON_LASER = 4;
	public static final int HUD_ICON_PLASMA = 5;
	public static final int HUD_ICON_SNIPER = 6;
	public static final int HUD_ICON_LASER_SHOTGUN = 7;
	public static final int HUD_ICON_BUBBLE = 8;
	
	/**
	 * There is one entry per projectile type, and each entry's index equals its Type argument: 13
	 * entries, 0 to 12. The "16.16 fixed-point" argument holds a value scaled by 65536, so 65536
	 * is 1.0, 98304 is 1.5, 131072 is 2.0, 786432 is 12.0 and 917504 is 14.0. Several weapons
	 * share one projectile type, and a change here reaches all of them. PROJECTILE_SHOT feeds the
	 * Sawed-Off Shotgun, Uzi, Shotgun and Mini Gun. PROJECTILE_STRONG_BULLET feeds the Rifle,
	 * Desert Eagle and Sniper Rifle. PROJECTILE_NORM_BULLET feeds the 9mm Pistol, Tommy Gun and
	 * M-249, and PROJECTILE_AK_BULLET feeds the AK-47 and M-16.
	 */
	private static final ProjectileConfiguration[] PROJECTILE_CONFIGS = new ProjectileConfiguration[] {
		
		// Bullet
		new ProjectileConfiguration(
			// Type
			PROJECTILE_NORM_BULLET, 
			// Material
			0, 
			// Texture identifier 
			PROJECTILE_TEXTURE_BULLET, 
			// Radius
			0.6f,
			// Scale x
			0.4f,
			// Scale y
			1.0f,
			// Scale z
			1.2f,
			// Speed
			30,
			// Explodes
			true,
			// Explosion type
			3,
			// Damage radius
			0.6f,
			// Damage amount
			20,  
			// Knockback
			65536,
			// Emits smoke
			false,
			// Particle emission time
			0,
			// Particle start time
			0,
			// Billboard type
			1,
			// Random rotation
			false,
			// Rotation speed
			0),
			
		// Plasma
		new ProjectileConfiguration(
			// Type
			PROJECTILE_PLASMA, 
			// Material
			1, 
			// Texture identifier 
			PROJECTILE_TEXTURE_PLASMA, 
			// Radius
			0.25f,
			// Scale x
			0.5f,
			// Scale y
			0.5f,
			// Scale z
			0.5f,
			// Speed
			30, 
			// Explodes
			true,
			// Explosion type
			2,
			// Damage radius
			0.25f,
			// Damage amount
			20, 
			// Knockback
			131072,
			// Emits smoke
			false,
			// Particle emission time
			0,
			// Particle start time
			0,
			// Billboard type
			0,
			// Random rotation
			false,
			// Rotation speed
			45),
			
		// Rocket
		new ProjectileConfiguration(
			// Type
			PROJECTILE_ROCKET, 
			// Material
			3, 
			// Texture identifier 
			PROJECTILE_TEXTURE_ROCKET_BACK, 
			// Radius
			0.25f,
			// Scale x
			0.5f,
			// Scale y
			0.5f,
			// Scale z
			0.5f,
			// Speed
			20, 
			// Explodes
			true,
			// Explosion type
			0,
			// Damage radius
			3.5f,
			// Damage amount
			120,
			// Knockback
			917504,
			// Emits smoke
			true,
			// Particle emission time
			60,
			// Particle start time
			100,
			// Billboard type
			0,
			// Random rotation
			true,
			// Rotation speed
			0),
		
				
		// Fireball
		new ProjectileConfiguration(
			// Type
			PROJECTILE_FIREBALL, 
			// Material
			2, 
			// Texture identifier 
			PROJECTILE_TEXTURE_FIREBALL,  
			// Radius
			0.25f,
			// Scale x
			0.5f,
			// Scale y
			0.5f,
			// Scale z
			0.5f,
			// Speed
			7,
			// Explodes
			true,
			// Explosion type
			1,
			// Damage radius
			0.75f,
			// Damage amount
			20,
			// Knockback
			786432,
			// Emits smoke
			false,
			// Particle emission time
			0,
			// Particle start time
			0,
			// Billboard type
			0,
			// Random rotation
			false,
			// Rotation speed
			0),
			
		// Super Slow Bullet
		new ProjectileConfiguration(
			// Type
			PROJECTILE_SLOW_BULLET, 
			// Material
			0, 
			// Texture identifier 
			PROJECTILE_TEXTURE_BULLET, 
			// Radius
			0.6f,
			// Scale x
			0.4f,
			// Scale y
			1.0f,
			// Scale z
			1.2f,
			// Speed
			9,
			// Explodes
			true,
			// Explosion type
			3,
			// Damage radius
			0.6f,
			// Damage amount
			20,
			// Knockback
			65536,
			// Emits smoke
			false,
			// Particle emission time
			0,
			// Particle start time
			0,
			// Billboard type
			1,
			// Random rotation
			false,
			// Rotation speed
			0),
			
		// Fast Fireball
		new ProjectileConfiguration(
			// Type
			PROJECTILE_FAST_FIREBALL, 
			// Material
			2, 
			// Texture identifier 
			PROJECTILE_TEXTURE_FIREBALL, 
			// Radius
			0.25f,
			// Scale x
			0.5f,
			// Scale y
			0.5f,
			// Scale z
			0.5f,
			// Speed
			20, 
			// Explodes
			true,
			// Explosion type
			1,
			// Damage radius
			0.75f,
			// Damage amount
			20,
			// Knockback
			786432,
			// Emits smoke
			false,
			// Particle emission time
			0,
			// Particle start time
			0,
			// Billboard type
			0,
			// Random rotation
			false,
			// Rotation speed
			0),
		
		// AK bullet
		new ProjectileConfiguration(
			// Type
			PROJECTILE_AK_BULLET, 
			// Material
			0, 
			// Texture identifier 
			PROJECTILE_TEXTURE_BULLET, 
			// Radius
			0.6f,
			// Scale x
			0.4f,
			// Scale y
			1.0f,
			// Scale z
			1.2f,
			// Speed
			30, 
			// Explodes
			true,
			// Explosion type
			3,
			// Damage radius
			0.6f,
			// Damage amount
			30, 
			// Knockback
			98304,
			// Emits smoke
			false,
			// Particle emission time
			0,
			// Particle start time
			0,
			// Billboard type
			1,
			// Random rotation
			false,
			// Rotation speed
			0),
			
		// Strong bullet
		new ProjectileConfiguration(
			// Type
			PROJECTILE_STRONG_BULLET, 
			// Material
			0, 
			// Texture identifier 
			PROJECTILE_TEXTURE_BULLET, 
			// Radius
			0.8f,
			// Scale x
			0.4f,
			// Scale y
			1.0f,
			// Scale z
			1.8f,
			// Speed
			50, 
			// Explodes
			true,
			// Explosion type
			3,
			// Damage radius
			0.6f,
			// Damage amount
			100, 
			// Knockback
			98304,
			// Emits smoke
			false,
			// Particle emission time
			0,
			// Particle start time
			0,
			// Billboard type
			1,
			// Random rotation
			false,
			// Rotation speed
			0),
			
		// Shot bullet
		new ProjectileConfiguration(
			// Type
			PROJECTILE_SHOT, 
			// Material
			0, 
			// Texture identifier 
			PROJECTILE_TEXTURE_BULLET, 
			// Radius
			0.6f,
			// Scale x
			0.4f,
			// Scale y
			1.0f,
			// Scale z
			1.2f,
			// Speed
			30, 
			// Explodes
			true,
			// Explosion type
			3,
			// Damage radius
			0.6f,
			// Damage amount
			10, 
			// Knockback
			65536,
			// Emits smoke
			false,
			// Particle emission time
			0,
			// Particle start time
			0,
			// Billboard type
			1,
			// Random rotation
			false,
			// Rotation speed
			0),
			
		// Laser Projectile
		new ProjectileConfiguration(
			// Type
			PROJECTILE_LASER1, 
			// Material
			1, 
			// Texture identifier 
			PROJECTILE_TEXTURE_LASER, 
			// Radius
			0.6f,
			// Scale x
			0.4f,
			// Scale y
			1.0f,
			// Scale z
			1.2f,
			// Speed
			30, 
			// Explodes
			true,
			// Explosion type
			2,
			// Damage radius
			0.6f,
			// Damage amount
			20, 
			// Knockback
			65536,
			// Emits smoke
			false,
			// Particle emission time
			0,
			// Particle start time
			0,
			// Billboard type
			1,
			// Random rotation
			false,
			// Rotation speed
			0),
			
		// Slow Plasma
		new ProjectileConfiguration(
			// Type
			PROJECTILE_SLOW_PLASMA, 
			// Material
			1, 
			// Texture identifier 
			PROJECTILE_TEXTURE_PLASMA, 
			// Radius
			0.25f,
			// Scale x
			0.5f,
			// Scale y
			0.5f,
			// Scale z
			0.5f,
			// Speed
			7, 
			// Explodes
			true,
			// Explosion type
			2,
			// Damage radius
			0.25f,
			// Damage amount
			20, 
			// Knockback
			131072,
			// Emits smoke
			false,
			// Particle emission time
			0,
			// Particle start time
			0,
			// Billboard type
			0,
			// Random rotation
			false,
			// Rotation speed
			45),
			
		// 	Bubble
		new ProjectileConfiguration(
			// Type
			PROJECTILE_BUBBLE, 
			// Material
			3, 
			// Texture identifier 
			PROJECTILE_TEXTURE_BUBBLE, 
			// Radius
			0.25f,
			// Scale x
			0.5f,
			// Scale y
			0.5f,
			// Scale z
			0.5f,
			// Speed
			10, 
			// Explodes
			true,
			// Explosion type
			0,
			// Damage radius
			5.0f,
			// Damage amount
			200, 
			// Knockback
			917504,
			// Emits smoke
			false,
			// Particle emission time
			0,
			// Particle start time
			0,
			// Billboard type
			0,
			// Random rotation
			false,
			// Rotation speed
			45),
			
		// Laser SHot Projectile
		new ProjectileConfiguration(
			// Type
			PROJECTILE_LASER_SHOT, 
			// Material
			1, 
			// Texture identifier 
			PROJECTILE_TEXTURE_LASER, 
			// Radius
			0.6f,
			// Scale x
			0.4f,
			// Scale y
			1.0f,
			// Scale z
			1.2f,
			// Speed
			30, 
			// Explodes
			true,
			// Explosion type
			2,
			// Damage radius
			0.6f,
			// Damage amount
			10, 
			// Knockback
			65536,
			// Emits smoke
			false,
			// Particle emission time
			0,
			// Particle start time
			0,
			// Billboard type
			1,
			// Random rotation
			false,
			// Rotation speed
			0)
	};

	
	
	/**
	 * Weapons have no id constants, so a weapon is known only by its position here, from 0 for the
	 * 9mm Pistol to 17 for the Bubble gun. Append new weapons at the end to keep every existing
	 * position. Each entry names its projectile by a PROJECTILE_* type, and that type's entry in
	 * PROJECTILE_CONFIGS holds the damage and speed. Spread shot count sets the projectiles per
	 * shot. The Shotgun's 10 PROJECTILE_SHOT pellets at damage 10 each carry up to 100, and the
	 * Sawed-Off Shotgun's 8 carry up to 80. The Laser Shotgun's 10 PROJECTILE_LASER_SHOT pellets
	 * at damage 10 also carry up to 100.
	 */
	private static final  WeaponConfiguration[] WEAPON_CONFIGS = new WeaponConfiguration[] {
		// 9mm Pistol
		new WeaponConfiguration(
			// Nickname
			"9mm Pistol",
			// Projectile type
			PROJECTILE_NORM_BULLET, 
			// Model resource ID
			R.raw.wep_9mm,
			// Texture resource ID
			R.drawable.wep_9mm_tex,
			// Sound number
			8, 
			// Sound playback rate
			1.0f, 
			// initial ammo
			50, 
			// Ammo pickup
			50, 
			// Repeat delay
			300,
			// Item scale
			98304,
			// Player x, y and z position
			-13107, -19660, -26214,
			// First x, y and z position
			-16384, -19660, -9830,
			// Flash time
			33,
			// Recoil time
			new int[]{50, 300},
			// Recoil distance
			0.1f,
			// Rounds
			1,
			// Accuracy
			0.9f,
			-5,
			// HUD Icon number
			HUD_ICON_PISTOL),
			
		// Tommy Gun
		new WeaponConfiguration(
			// Nickname
			"Tommy Gun",
			// Projectile Type
			PROJECTILE_NORM_BULLET, 
			// Model resource ID
			R.raw.wep_tommygun,
			// Texture resource ID
			R.drawable.wep_tommygun_tex,
			// Sound number
			3,
			// Sound playback rate
			0.78f,
			// initial ammo
			80, 
			// Ammo pickup
			80, 
			// Repeat delay
			90,
			// Item scale
			98304,
			// Player x, y and z position
			-13107, -26214, -26214,
			// First x, y and z position
			-16384, -26214, -9830,
			// Flash time
			33,
			// Recoil time
			new int[]{50, 300},
			// Recoil distance
			0.1f,
			// Rounds
			1,
			// Accuracy
			0.85f,
			-15,
			// HUD Icon number
			HUD_ICON_MACHINEGUN),
			
		// Bazooka
		new WeaponConfiguration(
			// Nickname
			"Bazooka",
			// Projectile Type
			PROJECTILE_ROCKET, 
			// Model resource ID
			R.raw.wep_bazooka,
			// Texture resource ID
			R.drawable.wep_bazooka_tex,
			// Sound number
			7,
			// Sound playback rate
			1.0f,
			// initial ammo
			5, 
			// Ammo pickup
			5, 
			// Repeat delay
			1000,
			// Item scale
			98304,
			// Player x, y and z position
			-13107, -19660, -26214,
			// First x, y and z position
			-16384, -19660, -9830,
			// Flash time
			33,
			// Recoil time
			new int[]{50, 300},
			// Recoil distance
			0.1f,
			// Rounds
			1,
			// Accuracy
			1.0f,
			// Field of view change
			0,
			// HUD Icon number
			HUD_ICON_ROCKET),
				
		// Laser Rifle
		new WeaponConfiguration(
			// Nickname
			"Laser Rifle",
			// Projectile Type
			PROJECTILE_LASER1, 
			// Model resource ID
			R.raw.wep_laser1,
			// Texture resource ID
			R.drawable.wep_laser1_tex,
			// Sound number
			10, 
			// Sound playback rate
			1.0f,
			// initial ammo
			60, 
			// Ammo pickup
			60, 
			// Repeat delay
			100,
			// Item scale
			98304,
			// Player x, y and z position
			-13107, -19660, -26214,
			// First x, y and z position
			-16384, -26214, -9830,
			// Flash time
			33,
			// Recoil time
			new int[]{50, 300},
			// Recoil distance
			0.1f,
			// Rounds
			1,
			// Accuracy
			0.95f,
			// Field of view change
			-15,
			// HUD Icon number
			HUD_ICON_LASER),
			
		// Sawed-off Shotgun
		new WeaponConfiguration(
			// Nickname
			"Sawed-Off Shotgun", 
			// Projectile Type
			PROJECTILE_SHOT, 
			// Model resource ID
			R.raw.wep_shotgun2,
			// Texture resource ID
			R.drawable.wep_shotgun1_tex,
			// Sound number
			24, 
			// Sound playback rate
			1.0f,
			// initial ammo
			18, 
			// Ammo pickup
			18, 
			// Repeat delay
			1000,
			// Item scale
			98304,
			// Player x, y and z position
			-13107, -26214, -26214,
			// First x, y and z position
			-16384, -26214, -9830,
			// Flash time
			33,
			// Recoil time
			new int[]{50, 300},
			// Recoil distance
			0.1f,
			// Rounds
			8,
			// Accuracy
			0.75f,
			// Field of view change
			-5,
			// HUD Icon number
			HUD_ICON_SHOTGUN),
			
		// Uzi
		new WeaponConfiguration(
			// Nickname
			"Uzi",
			// Projectile Type
			PROJECTILE_SHOT, 
			// Model resource ID
			R.raw.wep_uzi,
			// Texture resource ID
			R.drawable.wep_uzi_tex,
			// Sound number
			3, 
			// Sound playback rate
			1.4f,
			// initial ammo
			180, 
			// Ammo pickup
			90, 
			// Repeat delay
			50,
			// Item scale
			98304,
			// Player x, y and z position
			-13107, -19660, -26214,
			// First x, y and z position
			-16384, -19660, -9830,
			// Flash time
			33,
			// Recoil time
			new int[]{50, 300},
			// Recoil distance
			0.1f,
			// Rounds
			1,
			// Accuracy
			0.88f,
			// Field of view change
			-10,
			// HUD Icon number
			HUD_ICON_MACHINEGUN),
			
		// Plasma Gun
		new WeaponConfiguration(
			// Nickname
			"Plasma Gun",
			// Projectile Type
			PROJECTILE_PLASMA, 
			// Model resource ID
			R.raw.wep_plasma1,
			// Texture resource ID
			R.drawable.wep_plasma1_tex,
			// Sound number
			10, 
			// Sound playback rate
			1.0f,
			// initial ammo
			50, 
			// Ammo pickup
			50, 
			// Repeat delay
			100,
			// Item scale
			98304,
			// Player x, y and z position
			-13107, -32768, -32768,
			// First x, y and z position
			-16384, -26214, -16384,
			// Flash time
			33,
			// Recoil time
			new int[]{50, 300},
			// Recoil distance
			0.1f,
			// Rounds
			1,
			// Accuracy
			1.0f,
			// Field of view change
			-15,
			// HUD Icon number
			HUD_ICON_PLASMA),
			
		// AK-47
		new WeaponConfiguration(
			// Nickname
			"AK-47",
			// Projectile Type
			PROJECTILE_AK_BULLET, 
			// Model resource ID
			R.raw.wep_ak47,
			// Texture resource ID
			R.drawable.wep_ak47_tex,
			// Sound number
			5, 
			// Sound playback rate
			0.8f,
			// initial ammo
			72, 
			// Ammo pickup
			72, 
			// Repeat delay
			150,
			// Item scale
			98304,
			// Player x, y and z position
			-13107, -26214, -29491,
			// First x, y and z position
			-16384, -26214, -13107,
			// Flash time
			33,
			// Recoil time
			new int[]{50, 300},
			// Recoil distance
			0.1f,
			// Rounds
			1,
			// Accuracy
			0.88f,
			// Field of view change
			-20,
			// HUD Icon number
			HUD_ICON_MACHINEGUN),
			
		// Rifle (sniper)
		new WeaponConfiguration(
			// Nickname
			"Rifle",
			// Projectile Type
			PROJECTILE_STRONG_BULLET, 
			// Model resource ID
			R.raw.wep_sniper1,
			// Texture resource ID
			R.drawable.wep_sniper1_tex,
			// Sound number
			25, 
			// Sound playback rate
			0.8f,
			// initial ammo
			24, 
			// Ammo pickup
			24, 
			// Repeat delay
			1000,
			// Item scale
			98304,
			// Player x, y and z position
			-13107, -26214, -26214,
			// First x, y and z position
			-16384, -26214, -9830,
			// Flash time
			33,
			// Recoil time
			new int[]{50, 300},
			// Recoil distance
			0.1f,
			// Rounds
			1,
			// Accuracy
			1.0f,
			// Field of view change
			-35,
			// HUD Icon number
			HUD_ICON_SNIPER),
			
		// Desert Eagle
		new WeaponConfiguration(
			// Nickname
			"Desert Eagle",
			// Projectile Type
			PROJECTILE_STRONG_BULLET, 
			// Model resource ID
			R.raw.wep_deserteagle,
			// Texture resource ID
			R.drawable.wep_deserteagle_tex,
			// Sound number
			25, 
			// Sound playback rate
			1.0f,
			// initial ammo
			15, 
			// Ammo pickup
			15, 
			// Repeat delay
			800,
			// Item scale
			98304,
			// Player x, y and z position
			-13107, -19660, -26214,
			// First x, y and z position
			-16384, -22937, -9830,
			// Flash time
			33,
			// Recoil time
			new int[]{50, 300},
			// Recoil distance
			0.1f,
			// Rounds
			1,
			// Accuracy
			0.88f,
			// Field of view change
			-5,
			// HUD Icon number
			HUD_ICON_PISTOL),
			
		// Shotgun
		new WeaponConfiguration(
			// Nickname
			"Shotgun",
			// Projectile Type
			PROJECTILE_SHOT, 
			// Model resource ID
			R.raw.wep_shotgun1,
			// Texture resource ID
			R.drawable.wep_shotgun1_tex,
			// Sound number
			24, 
			// Sound playback rate
			1.0f,
			// initial ammo
			18, 
			// Ammo pickup
			18, 
			// Repeat delay
			1000,
			// Item scale
			98304,
			// Player x, y and z position
			-13107, -26214, -26214,
			// First x, y and z position
			-16384, -26214, -9830,
			// Flash time
			33,
			// Recoil time
			new int[]{50, 300},
			// Recoil distance
			0.1f,
			// Rounds
			10,
			// Accuracy
			0.85f,
			// Field of view change
			-5,
			// HUD Icon number
			HUD_ICON_SHOTGUN),
			
		// Mini Gun
		new WeaponConfiguration(
			// Nickname
			"Mini Gun",
			// Projectile Type
			PROJECTILE_SHOT, 
			// Model resource ID
			R.raw.wep_minigun,
			// Texture resource ID
			R.drawable.wep_minigun_tex,
			// Sound number
			12, 
			// Sound playback rate
			1.0f,
			// initial ammo
			300, 
			// Ammo pickup
			300, 
			// Repeat delay
			20,
			// Item scale
			98304,
			// Player x, y and z position
			-13107, -39321, -39321,
			// First x, y and z position
			-16384, -26214, -19660,
			// Flash time
			33,
			// Recoil time
			new int[]{50, 300},
			// Recoil distance
			0.1f,
			// Rounds
			1,
			// Accuracy
			0.8f,
			// Field of view change
			0,
			// HUD Icon number
			HUD_ICON_MACHINEGUN),
			
		// M-16
		new WeaponConfiguration(
			// Nickname
			"M-16",
			// Projectile Type
			PROJECTILE_AK_BULLET, 
			// Model resource ID
			R.raw.wep_m16,
			// Texture resource ID
			R.drawable.wep_m16_tex,
			// Sound number
			5, 
			// Sound playback rate
			0.9f,
			// initial ammo
			80, 
			// Ammo pickup
			80, 
			// Repeat delay
			130,
			// Item scale
			98304,
			// Player x, y and z position
			-13107, -29491, -26214,
			// First x, y and z position
			-16384, -26214, -9830,
			// Flash time
			33,
			// Recoil time
			new int[]{50, 300},
			// Recoil distance
			0.1f,
			// Rounds
			1,
			// Accuracy
			0.95f,
			// Field of view change
			-25,
			// HUD Icon number
			HUD_ICON_MACHINEGUN),
			
			// Sniper Laser Rifle
			new WeaponConfiguration(
				// Nickname
				"Sniper Laser Rifle",
				// Projectile Type
				PROJECTILE_LASER1, 
				// Model resource ID
				R.raw.wep_laser2,
				// Texture resource ID
				R.drawable.wep_laser2_tex,
				// Sound number
				10, 
				// Sound playback rate
				1.2f,
				// initial ammo
				60, 
				// Ammo pickup
				60, 
				// Repeat delay
				80,
				// Item scale
				98304,
				// Player x, y and z position
				-13107, -22937, -26214,
				// First x, y and z position
				-16384, -26214, -9830,
				// Flash time
				33,
				// Recoil time
				new int[]{50, 300},
				// Recoil distance
				0.1f,
				// Rounds
				1,
				// Accuracy
				1.0f,
				// Field of view change
				-35,
				// HUD Icon number
				HUD_ICON_LASER),
				
			// Laser shotgun
			new WeaponConfiguration(
				// Nickname
				"Laser Shotgun",
				// Projectile Type
				PROJECTILE_LASER_SHOT, 
				// Model resource ID
				R.raw.wep_lasershotgun1,
				// Texture resource ID
				R.drawable.wep_lasershotgun1_tex,
				// Sound number
				26, 
				// Sound playback rate
				1.0f,
				// initial ammo
				18, 
				// Ammo pickup
				18, 
				// Repeat delay
				1000,
				// Item scale
				98304,
				// Player x, y and z position
				-13107, -26214, -26214,
				// First x, y and z position
				-16384, -26214, -9830,
				// Flash time
				33,
				// Recoil time
				new int[]{50, 300},
				// Recoil distance
				0.1f,
				// Rounds
				10,
				// Accuracy
				0.85f,
				// Field of view change
				-5,
				// HUD Icon number
				HUD_ICON_LASER_SHOTGUN),
			
			// Sniper rifle
			new WeaponConfiguration(
				// Nickname
				"Sniper Rifle",
				// Projectile Type
				PROJECTILE_STRONG_BULLET, 
				// Model resource ID
				R.raw.wep_sniper2,
				// Texture resource ID
				R.drawable.wep_sniper2_tex,
				// Sound number
				25, 
				// Sound playback rate
				0.8f,
				// initial ammo
				18, 
				// Ammo pickup
				9, 
				// Repeat delay
				1000,
				// Item scale
				98304,
				// Player x, y and z position
				-13107, -29491, -26214,
				// First x, y and z position
				-16384, -26214, -9830,
				// Flash time
				33,
				// Recoil time
				new int[]{50, 300},
				// Recoil distance
				0.1f,
				// Rounds
				1,
				// Accuracy
				1.0f,
				// Field of view change
				-45,
				// HUD Icon number
				HUD_ICON_SNIPER),
				
			// M-249
			new WeaponConfiguration(
				// Nickname
				"M-249",
				// Projectile Type
				PROJECTILE_NORM_BULLET, 
				// Model resource ID
				R.raw.wep_m249,
				// Texture resource ID
				R.drawable.wep_m249_tex,
				// Sound number
				5, 
				// Sound playback rate
				1.1f,
				// initial ammo
				200, 
				// Ammo pickup
				120, 
				// Repeat delay
				115,
				// Item scale
				98304,
				// Player x, y and z position
				-13107, -29491, -26214,
				// First x, y and z position
				-16384, -26214, -9830,
				// Flash time
				33,
				// Recoil time
				new int[]{50, 300},
				// Recoil distance
				0.1f,
				// Rounds
				1,
				// Accuracy
				0.97f,
				// Field of view change
				-10,
				// HUD Icon number
				HUD_ICON_MACHINEGUN),
				
				// Baloon Gun
				new WeaponConfiguration(
					// Nickname
					"Bubble",
					// Projectile Type
					PROJECTILE_BUBBLE, 
					// Model resource ID
					R.raw.wep_bubblegun,
					// Texture resource ID
					R.drawable.wep_bubblegun_tex,
					// Sound number
					27, 
					// Sound playback rate
					1.0f,
					// initial ammo
					5, 
					// Ammo pickup
					5, 
					// Repeat delay
					1000,
					// Item scale
					98304,
					// Player x, y and z position
					-13107, -19660, -26214,
					// First x, y and z position
					-16384, -19660, -9830,
					// Flash time
					33,
					// Recoil time
					new int[]{50, 300},
					// Recoil distance
					0.1f,
					// Rounds
					1,
					// Accuracy
					1.0f,
					// Field of view change
					0,
					// HUD Icon number
					HUD_ICON_BUBBLE
					)
	};
	
	/**
	 * There is one entry per ITEM_* type, in the order of their values, from persistent ammo at 0
	 * to the boss key at 4. Only the health and boss key entries name sound and drawable
	 * resources. The ammo and weapon entries pass -1 for both and set Hover to true.
	 */
	private static final ItemConfiguration[] ITEM_CONFIGS = new ItemConfiguration[] {
		// Ammo for persistent player weapons
		new ItemConfiguration(
			// Slot
			ITEM_PERSISTENT_AMMO, 
			// Type
			1, 
			// Use weapon model
			true, 
			// Model resource ID
			-1, 
			// Texture resource ID
			-1, 
			// Rotates
			true, 
			// Indicator
			true, 
			// Scale
			1.0f, 
			// Pick up radius
			1.0f, 
			// Pick up sound number
			18, 
			// Time to live
			-1),
			
		// Opportunity ammo
		new ItemConfiguration(
			// Slot
			ITEM_OPPORTUNITY_AMMO, 
			// Type
			2, 
			// Use weapon model
			true, 
			// Model resource ID
			-1, 
			// Texture resource ID
			-1, 
			// Rotates
			true, 
			// Indicator
			true, 
			// Scale
			1.0f, 
			// Pick up radius
			1.0f, 
			// Pick up sound number
			18, 
			// Time to live
			15000),
			
		// Health
		new ItemConfiguration(
			// Slot
			ITEM_HEALTH, 
			// Type
			0, 
			// Use weapon model
			false, 
			// Model resource ID
			R.raw.health_item, 
			// Texture resource ID
			R.drawable.heath_item_tex, 
			// Rotates
			false, 
			// Indicator
			true, 
			// Scale
			1.5f, 
			// Pick up radius
			1.0f, 
			// Pick up sound number
			18, 
			// Time to live
			15000),
			
		// Weapon
		new ItemConfiguration(
			// Slot
			ITEM_WEAPON, 
			// Type
			3, 
			// Use weapon model
			true, 
			// Model resource ID
			-1, 
			// Texture resource ID
			-1, 
			// Rotates
			true, 
			// Indicator
			true, 
			// Scale
			1.0f, 
			// Pick up radius
			1.0f, 
			// Pick up sound number
			18, 
			// Time to live
			-1),
			
		// Boss key
		new ItemConfiguration(
			// Slot
			ITEM_BOSS_KEY, 
			// Type
			4, 
			// Use weapon model
			false, 
			// Model resource ID
			R.raw.key, 
			// Texture resource ID
			R.drawable.key_tex, 
			// Rotates
			true, 
			// Indicator
			false, 
			// Scale
			1.5f, 
			// Pick up radius
			1.0f, 
			// Pick up sound number
			18, 
			// Time to live
			-1)
	};
	
	/**
	 * This returns the stored array itself, not a copy. Writing into it changes the weapon table
	 * for every later caller in the process.
	 */
	public static WeaponConfiguration [] getWeaponConfigurations() {
		return WEAPON_CONFIGS;
	}
	
	/**
	 * This returns the shared array itself, so changes made through it are seen by all callers.
	 * Index it by PROJECTILE_* type.
	 */
	public static ProjectileConfiguration[] getProjectileConfigurations() {
		return PROJECTILE_CONFIGS;
	}
	
	/**
	 * This returns the shared array itself, so changes made through it are seen by all callers.
	 * Index it by ITEM_* type.
	 */
	public static ItemConfiguration[] getItemConfigurations() {
		return ITEM_CONFIGS;
	}
	
	/**
	 * This always returns 18 here, so valid weapon positions run from 0 to countWeapons() - 1.
	 */
	public static int countWeapons() {
		return WEAPON_CONFIGS.length;
	}
	
	/**
	 * Because type and index are aligned, countProjectiles() - 1, currently 12, is the highest
	 * valid PROJECTILE_* value.
	 */
	public static int countProjectiles() {
		return PROJECTILE_CONFIGS.length;
	}
	
	/**
	 * Because type and index are aligned, countItems() - 1, currently 4, is the highest valid
	 * ITEM_* value.
	 */
	public static int countItems() {
		return ITEM_CONFIGS.length;
	}
}
