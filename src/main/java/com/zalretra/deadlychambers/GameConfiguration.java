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
			// Nickname
			0, 
			// Texture identifier 
			PROJECTILE_TEXTURE_BULLET, 
			// Width
			0.6f,
			// Depth
			0.4f,
			// Height
			1.0f,
			// Speed
			1.2f,
			// Duration frame count 
			30, // frames
			// Dim light
			true,
			// AI make noise value
			3,
			// AI makes noise distance
			0.6f,
			// Damage value
			20,  
			// 16.16 fixed-point value
			65536,
			// Pass thru
			false,
			// Explode noise resource
			0,
			// Smoke particles
			0,
			// Explosion force
			1,
			// hit wall explode
			false,
			// Projectile y offset
			0),
			
		// Plasma
		new ProjectileConfiguration(
			// Type
			PROJECTILE_PLASMA, 
			// Nickname
			1, 
			// Texture identifier 
			PROJECTILE_TEXTURE_PLASMA, 
			// Width
			0.25f,
			// Depth
			0.5f,
			// Height
			0.5f,
			// Speed
			0.5f,
			// Duration frame count 
			30, 
			// Dim light
			true,
			// AI make noise value
			2,
			// AI makes noise distance
			0.25f,
			// Damage value
			20, 
			// 16.16 fixed-point value
			131072,
			// Pass thru
			false,
			// Explode noise resource
			0,
			// Smoke particles
			0,
			// Explosion force
			0,
			// hit wall explode
			false,
			// Projectile y offset
			45),
			
		// Rocket
		new ProjectileConfiguration(
			// Type
			PROJECTILE_ROCKET, 
			// Nickname
			3, 
			// Texture identifier 
			PROJECTILE_TEXTURE_ROCKET_BACK, 
			// Width
			0.25f,
			// Depth
			0.5f,
			// Height
			0.5f,
			// Speed
			0.5f,
			// Duration frame count 
			20, 
			// Dim light
			true,
			// AI make noise value
			0,
			// AI makes noise distance
			3.5f,
			// Damage value
			120,
			// 16.16 fixed-point value
			917504,
			// Pass thru
			true,
			// Explode noise resource
			60,
			// Smoke particles
			100,
			// Explosion force
			0,
			// hit wall explode
			true,
			// Projectile y offset
			0),
		
				
		// Fireball
		new ProjectileConfiguration(
			// Type
			PROJECTILE_FIREBALL, 
			// Nickname
			2, 
			// Texture identifier 
			PROJECTILE_TEXTURE_FIREBALL,  
			// Width
			0.25f,
			// Depth
			0.5f,
			// Height
			0.5f,
			// Speed
			0.5f,
			// Duration frame count 
			7,
			// Dim light
			true,
			// AI make noise value
			1,
			// AI makes noise distance
			0.75f,
			// Damage value
			20,
			// 16.16 fixed-point value
			786432,
			// Pass thru
			false,
			// Explode noise resource
			0,
			// Smoke particles
			0,
			// Explosion force
			0,
			// hit wall explode
			false,
			// Projectile y offset
			0),
			
		// Super Slow Bullet
		new ProjectileConfiguration(
			// Type
			PROJECTILE_SLOW_BULLET, 
			// Nickname
			0, 
			// Texture identifier 
			PROJECTILE_TEXTURE_BULLET, 
			// Width
			0.6f,
			// Depth
			0.4f,
			// Height
			1.0f,
			// Speed
			1.2f,
			// Duration frame count 
			9,
			// Dim light
			true,
			// AI make noise value
			3,
			// AI makes noise distance
			0.6f,
			// Damage value
			20,
			// 16.16 fixed-point value
			65536,
			// Pass thru
			false,
			// Explode noise resource
			0,
			// Smoke particles
			0,
			// Explosion force
			1,
			// hit wall explode
			false,
			// Projectile y offset
			0),
			
		// Fast Fireball
		new ProjectileConfiguration(
			// Type
			PROJECTILE_FAST_FIREBALL, 
			// Nickname
			2, 
			// Texture identifier 
			PROJECTILE_TEXTURE_FIREBALL, 
			// Width
			0.25f,
			// Depth
			0.5f,
			// Height
			0.5f,
			// Speed
			0.5f,
			// Duration frame count 
			20, 
			// Dim light
			true,
			// AI make noise value
			1,
			// AI makes noise distance
			0.75f,
			// Damage value
			20,
			// 16.16 fixed-point value
			786432,
			// Pass thru
			false,
			// Explode noise resource
			0,
			// Smoke particles
			0,
			// Explosion force
			0,
			// hit wall explode
			false,
			// Projectile y offset
			0),
		
		// AK bullet
		new ProjectileConfiguration(
			// Type
			PROJECTILE_AK_BULLET, 
			// Nickname
			0, 
			// Texture identifier 
			PROJECTILE_TEXTURE_BULLET, 
			// Width
			0.6f,
			// Depth
			0.4f,
			// Height
			1.0f,
			// Speed
			1.2f,
			// Duration frame count 
			30, 
			// Dim light
			true,
			// AI make noise value
			3,
			// AI makes noise distance
			0.6f,
			// Damage value
			30, 
			// 16.16 fixed-point value
			98304,
			// Pass thru
			false,
			// Explode noise resource
			0,
			// Smoke particles
			0,
			// Explosion force
			1,
			// hit wall explode
			false,
			// Projectile y offset
			0),
			
		// Strong bullet
		new ProjectileConfiguration(
			// Type
			PROJECTILE_STRONG_BULLET, 
			// Nickname
			0, 
			// Texture identifier 
			PROJECTILE_TEXTURE_BULLET, 
			// Width
			0.8f,
			// Depth
			0.4f,
			// Height
			1.0f,
			// Speed
			1.8f,
			// Duration frame count 
			50, 
			// Dim light
			true,
			// AI make noise value
			3,
			// AI makes noise distance
			0.6f,
			// Damage value
			100, 
			// 16.16 fixed-point value
			98304,
			// Pass thru
			false,
			// Explode noise resource
			0,
			// Smoke particles
			0,
			// Explosion force
			1,
			// hit wall explode
			false,
			// Projectile y offset
			0),
			
		// Shot bullet
		new ProjectileConfiguration(
			// Type
			PROJECTILE_SHOT, 
			// Nickname
			0, 
			// Texture identifier 
			PROJECTILE_TEXTURE_BULLET, 
			// Width
			0.6f,
			// Depth
			0.4f,
			// Height
			1.0f,
			// Speed
			1.2f,
			// Duration frame count 
			30, 
			// Dim light
			true,
			// AI make noise value
			3,
			// AI makes noise distance
			0.6f,
			// Damage value
			10, 
			// 16.16 fixed-point value
			65536,
			// Pass thru
			false,
			// Explode noise resource
			0,
			// Smoke particles
			0,
			// Explosion force
			1,
			// hit wall explode
			false,
			// Projectile y offset
			0),
			
		// Laser Projectile
		new ProjectileConfiguration(
			// Type
			PROJECTILE_LASER1, 
			// Nickname
			1, 
			// Texture identifier 
			PROJECTILE_TEXTURE_LASER, 
			// Width
			0.6f,
			// Depth
			0.4f,
			// Height
			1.0f,
			// Speed
			1.2f,
			// Duration frame count 
			30, 
			// Dim light
			true,
			// AI make noise value
			2,
			// AI makes noise distance
			0.6f,
			// Damage value
			20, 
			// 16.16 fixed-point value
			65536,
			// Pass thru
			false,
			// Explode noise resource
			0,
			// Smoke particles
			0,
			// Explosion force
			1,
			// hit wall explode
			false,
			// Projectile y offset
			0),
			
		// Slow Plasma
		new ProjectileConfiguration(
			// Type
			PROJECTILE_SLOW_PLASMA, 
			// Nickname
			1, 
			// Texture identifier 
			PROJECTILE_TEXTURE_PLASMA, 
			// Width
			0.25f,
			// Depth
			0.5f,
			// Height
			0.5f,
			// Speed
			0.5f,
			// Duration frame count 
			7, 
			// Dim light
			true,
			// AI make noise value
			2,
			// AI makes noise distance
			0.25f,
			// Damage value
			20, 
			// 16.16 fixed-point value
			131072,
			// Pass thru
			false,
			// Explode noise resource
			0,
			// Smoke particles
			0,
			// Explosion force
			0,
			// hit wall explode
			false,
			// Projectile y offset
			45),
			
		// 	Bubble
		new ProjectileConfiguration(
			// Type
			PROJECTILE_BUBBLE, 
			// Nickname
			3, 
			// Texture identifier 
			PROJECTILE_TEXTURE_BUBBLE, 
			// Width
			0.25f,
			// Depth
			0.5f,
			// Height
			0.5f,
			// Speed
			0.5f,
			// Duration frame count 
			10, 
			// Dim light
			true,
			// AI make noise value
			0,
			// AI makes noise distance
			5.0f,
			// Damage value
			200, 
			// 16.16 fixed-point value
			917504,
			// Pass thru
			false,
			// Explode noise resource
			0,
			// Smoke particles
			0,
			// Explosion force
			0,
			// hit wall explode
			false,
			// Projectile y offset
			45),
			
		// Laser SHot Projectile
		new ProjectileConfiguration(
			// Type
			PROJECTILE_LASER_SHOT, 
			// Nickname
			1, 
			// Texture identifier 
			PROJECTILE_TEXTURE_LASER, 
			// Width
			0.6f,
			// Depth
			0.4f,
			// Height
			1.0f,
			// Speed
			1.2f,
			// Duration frame count 
			30, 
			// Dim light
			true,
			// AI make noise value
			2,
			// AI makes noise distance
			0.6f,
			// Damage value
			10, 
			// 16.16 fixed-point value
			65536,
			// Pass thru
			false,
			// Explode noise resource
			0,
			// Smoke particles
			0,
			// Explosion force
			1,
			// hit wall explode
			false,
			// Projectile y offset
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
			// Shoot sound resource ID
			R.raw.wep_9mm,
			// Texture resource ID
			R.drawable.wep_9mm_tex,
			// Attack duration frame count
			8, 
			// Shoot delay in milliseconds
			1.0f, 
			// initial ammo
			50, 
			// max ammmo
			50, 
			// Weapon price
			300,
			// Weapon color
			98304,
			// Upper crossbar ambient values
			-13107, -19660, -26214,
			// Lower crossbar ambient values 
			-16384, -19660, -9830,
			// Relative source index
			33,
			// Real time source index range
			new int[]{50, 300},
			// Wave attenuation
			0.1f,
			// Real time spread shot count
			1,
			// Origin frequency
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
			// Shoot sound resource ID
			R.raw.wep_tommygun,
			// Texture resource ID
			R.drawable.wep_tommygun_tex,
			// Attack duration frame count
			3,
			// Shoot delay in milliseconds 
			0.78f,
			// initial ammo
			80, 
			// max ammmo
			80, 
			// Weapon price
			90,
			// Weapon color
			98304,
			// Upper crossbar ambient values
			-13107, -26214, -26214,
			// Lower crossbar ambient values 
			-16384, -26214, -9830,
			// Relative source index
			33,
			// Real time source index range
			new int[]{50, 300},
			// Wave attenuation
			0.1f,
			// Spread shot count
			1,
			// Origin frequency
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
			// Shoot sound resource ID
			R.raw.wep_bazooka,
			// Texture resource ID
			R.drawable.wep_bazooka_tex,
			// Attack duration frame count
			7,
			// Shoot delay in milliseconds 
			1.0f,
			// initial ammo
			5, 
			// max ammmo
			5, 
			// Weapon price
			1000,
			// Weapon color
			98304,
			// Upper crossbar ambient values
			-13107, -19660, -26214,
			// Lower crossbar ambient values 
			-16384, -19660, -9830,
			// Relative source index
			33,
			// Real time source index range
			new int[]{50, 300},
			// Wave attenuation
			0.1f,
			// Spread shot count
			1,
			// Range attenuation
			1.0f,
			// Vertical angle
			0,
			// HUD Icon number
			HUD_ICON_ROCKET),
				
		// Laser Rifle
		new WeaponConfiguration(
			// Nickname
			"Laser Rifle",
			// Projectile Type
			PROJECTILE_LASER1, 
			// Shoot sound resource ID
			R.raw.wep_laser1,
			// Texture resource ID
			R.drawable.wep_laser1_tex,
			// Attack duration frame count
			10, 
			// Shoot delay in milliseconds
			1.0f,
			// initial ammo
			60, 
			// max ammmo
			60, 
			// Weapon price
			100,
			// Weapon color
			98304,
			// Upper crossbar ambient values
			-13107, -19660, -26214,
			// Lower crossbar ambient values 
			-16384, -26214, -9830,
			// Relative source index
			33,
			// Real time source index range
			new int[]{50, 300},
			// Wave attenuation
			0.1f,
			// Spread shot count
			1,
			// Range attenuation
			0.95f,
			// Vertical angle
			-15,
			// HUD Icon number
			HUD_ICON_LASER),
			
		// Sawed-off Shotgun
		new WeaponConfiguration(
			// Nickname
			"Sawed-Off Shotgun", 
			// Projectile Type
			PROJECTILE_SHOT, 
			// Shoot sound resource ID
			R.raw.wep_shotgun2,
			// Texture resource ID
			R.drawable.wep_shotgun1_tex,
			// Attack duration frame count
			24, 
			// Shoot delay in milliseconds
			1.0f,
			// initial ammo
			18, 
			// max ammmo
			18, 
			// Weapon price
			1000,
			// Weapon color
			98304,
			// Upper crossbar ambient values
			-13107, -26214, -26214,
			// Lower crossbar ambient values 
			-16384, -26214, -9830,
			// Relative source index
			33,
			// Real time source index range
			new int[]{50, 300},
			// Wave attenuation
			0.1f,
			// Spread shot count
			8,
			// Range attenuation
			0.75f,
			// Vertical angle
			-5,
			// HUD Icon number
			HUD_ICON_SHOTGUN),
			
		// Uzi
		new WeaponConfiguration(
			// Nickname
			"Uzi",
			// Projectile Type
			PROJECTILE_SHOT, 
			// Shoot sound resource ID
			R.raw.wep_uzi,
			// Texture resource ID
			R.drawable.wep_uzi_tex,
			// Attack duration frame count
			3, 
			// Shoot delay in milliseconds
			1.4f,
			// initial ammo
			180, 
			// max ammmo
			90, 
			// Weapon price
			50,
			// Weapon color
			98304,
			// Upper crossbar ambient values
			-13107, -19660, -26214,
			// Lower crossbar ambient values 
			-16384, -19660, -9830,
			// Relative source index
			33,
			// Real time source index range
			new int[]{50, 300},
			// Wave attenuation
			0.1f,
			// Spread shot count
			1,
			// Range attenuation
			0.88f,
			// Vertical angle
			-10,
			// HUD Icon number
			HUD_ICON_MACHINEGUN),
			
		// Plasma Gun
		new WeaponConfiguration(
			// Nickname
			"Plasma Gun",
			// Projectile Type
			PROJECTILE_PLASMA, 
			// Shoot sound resource ID
			R.raw.wep_plasma1,
			// Texture resource ID
			R.drawable.wep_plasma1_tex,
			// Attack duration frame count
			10, 
			// Shoot delay in milliseconds
			1.0f,
			// initial ammo
			50, 
			// max ammmo
			50, 
			// Weapon price
			100,
			// Weapon color
			98304,
			// Upper crossbar ambient values
			-13107, -32768, -32768,
			// Lower crossbar ambient values 
			-16384, -26214, -16384,
			// Relative source index
			33,
			// Real time source index range
			new int[]{50, 300},
			// Wave attenuation
			0.1f,
			// Spread shot count
			1,
			// Range attenuation
			1.0f,
			// Vertical angle
			-15,
			// HUD Icon number
			HUD_ICON_PLASMA),
			
		// AK-47
		new WeaponConfiguration(
			// Nickname
			"AK-47",
			// Projectile Type
			PROJECTILE_AK_BULLET, 
			// Shoot sound resource ID
			R.raw.wep_ak47,
			// Texture resource ID
			R.drawable.wep_ak47_tex,
			// Attack duration frame count
			5, 
			// Shoot delay in milliseconds
			0.8f,
			// initial ammo
			72, 
			// max ammmo
			72, 
			// Weapon price
			150,
			// Weapon color
			98304,
			// Upper crossbar ambient values
			-13107, -26214, -29491,
			// Lower crossbar ambient values 
			-16384, -26214, -13107,
			// Relative source index
			33,
			// Real time source index range
			new int[]{50, 300},
			// Wave attenuation
			0.1f,
			// Spread shot count
			1,
			// Range attenuation
			0.88f,
			// Vertical angle
			-20,
			// HUD Icon number
			HUD_ICON_MACHINEGUN),
			
		// Rifle (sniper)
		new WeaponConfiguration(
			// Nickname
			"Rifle",
			// Projectile Type
			PROJECTILE_STRONG_BULLET, 
			// Shoot sound resource ID
			R.raw.wep_sniper1,
			// Texture resource ID
			R.drawable.wep_sniper1_tex,
			// Attack duration frame count
			25, 
			// Shoot delay in milliseconds
			0.8f,
			// initial ammo
			24, 
			// max ammmo
			24, 
			// Weapon price
			1000,
			// Weapon color
			98304,
			// Upper crossbar ambient values
			-13107, -26214, -26214,
			// Lower crossbar ambient values 
			-16384, -26214, -9830,
			// Relative source index
			33,
			// Real time source index range
			new int[]{50, 300},
			// Wave attenuation
			0.1f,
			// Spread shot count
			1,
			// Range attenuation
			1.0f,
			// Vertical angle
			-35,
			// HUD Icon number
			HUD_ICON_SNIPER),
			
		// Desert Eagle
		new WeaponConfiguration(
			// Nickname
			"Desert Eagle",
			// Projectile Type
			PROJECTILE_STRONG_BULLET, 
			// Shoot sound resource ID
			R.raw.wep_deserteagle,
			// Texture resource ID
			R.drawable.wep_deserteagle_tex,
			// Attack duration frame count
			25, 
			// Shoot delay in milliseconds
			1.0f,
			// initial ammo
			15, 
			// max ammmo
			15, 
			// Weapon price
			800,
			// Weapon color
			98304,
			// Upper crossbar ambient values
			-13107, -19660, -26214,
			// Lower crossbar ambient values 
			-16384, -22937, -9830,
			// Relative source index
			33,
			// Real time source index range
			new int[]{50, 300},
			// Wave attenuation
			0.1f,
			// Spread shot count
			1,
			// Range attenuation
			0.88f,
			// Vertical angle
			-5,
			// HUD Icon number
			HUD_ICON_PISTOL),
			
		// Shotgun
		new WeaponConfiguration(
			// Nickname
			"Shotgun",
			// Projectile Type
			PROJECTILE_SHOT, 
			// Shoot sound resource ID
			R.raw.wep_shotgun1,
			// Texture resource ID
			R.drawable.wep_shotgun1_tex,
			// Attack duration frame count
			24, 
			// Shoot delay in milliseconds
			1.0f,
			// initial ammo
			18, 
			// max ammmo
			18, 
			// Weapon price
			1000,
			// Weapon color
			98304,
			// Upper crossbar ambient values
			-13107, -26214, -26214,
			// Lower crossbar ambient values 
			-16384, -26214, -9830,
			// Relative source index
			33,
			// Real time source index range
			new int[]{50, 300},
			// Wave attenuation
			0.1f,
			// Spread shot count
			10,
			// Range attenuation
			0.85f,
			// Vertical angle
			-5,
			// HUD Icon number
			HUD_ICON_SHOTGUN),
			
		// Mini Gun
		new WeaponConfiguration(
			// Nickname
			"Mini Gun",
			// Projectile Type
			PROJECTILE_SHOT, 
			// Shoot sound resource ID
			R.raw.wep_minigun,
			// Texture resource ID
			R.drawable.wep_minigun_tex,
			// Attack duration frame count
			12, 
			// Shoot delay in milliseconds
			1.0f,
			// initial ammo
			300, 
			// max ammmo
			300, 
			// Weapon price
			20,
			// Weapon color
			98304,
			// Upper crossbar ambient values
			-13107, -39321, -39321,
			// Lower crossbar ambient values 
			-16384, -26214, -19660,
			// Relative source index
			33,
			// Real time source index range
			new int[]{50, 300},
			// Wave attenuation
			0.1f,
			// Spread shot count
			1,
			// Range attenuation
			0.8f,
			// Vertical angle
			0,
			// HUD Icon number
			HUD_ICON_MACHINEGUN),
			
		// M-16
		new WeaponConfiguration(
			// Nickname
			"M-16",
			// Projectile Type
			PROJECTILE_AK_BULLET, 
			// Shoot sound resource ID
			R.raw.wep_m16,
			// Texture resource ID
			R.drawable.wep_m16_tex,
			// Attack duration frame count
			5, 
			// Shoot delay in milliseconds
			0.9f,
			// initial ammo
			80, 
			// max ammmo
			80, 
			// Weapon price
			130,
			// Weapon color
			98304,
			// Upper crossbar ambient values
			-13107, -29491, -26214,
			// Lower crossbar ambient values 
			-16384, -26214, -9830,
			// Relative source index
			33,
			// Real time source index range
			new int[]{50, 300},
			// Wave attenuation
			0.1f,
			// Spread shot count
			1,
			// Range attenuation
			0.95f,
			// Vertical angle
			-25,
			// HUD Icon number
			HUD_ICON_MACHINEGUN),
			
			// Sniper Laser Rifle
			new WeaponConfiguration(
				// Nickname
				"Sniper Laser Rifle",
				// Projectile Type
				PROJECTILE_LASER1, 
				// Shoot sound resource ID
				R.raw.wep_laser2,
				// Texture resource ID
				R.drawable.wep_laser2_tex,
				// Attack duration frame count
				10, 
				// Shoot delay in milliseconds
				1.2f,
				// initial ammo
				60, 
				// max ammmo
				60, 
				// Weapon price
				80,
				// Weapon color
				98304,
				// Upper crossbar ambient values
				-13107, -22937, -26214,
				// Lower crossbar ambient values 
				-16384, -26214, -9830,
				// Relative source index
				33,
				// Real time source index range
				new int[]{50, 300},
				// Wave attenuation
				0.1f,
				// Spread shot count
				1,
				// Range attenuation
				1.0f,
				// Vertical angle
				-35,
				// HUD Icon number
				HUD_ICON_LASER),
				
			// Laser shotgun
			new WeaponConfiguration(
				// Nickname
				"Laser Shotgun",
				// Projectile Type
				PROJECTILE_LASER_SHOT, 
				// Shoot sound resource ID
				R.raw.wep_lasershotgun1,
				// Texture resource ID
				R.drawable.wep_lasershotgun1_tex,
				// Attack duration frame count
				26, 
				// Shoot delay in milliseconds
				1.0f,
				// initial ammo
				18, 
				// max ammmo
				18, 
				// Weapon price
				1000,
				// Weapon color
				98304,
				// Upper crossbar ambient values
				-13107, -26214, -26214,
				// Lower crossbar ambient values 
				-16384, -26214, -9830,
				// Relative source index
				33,
				// Real time source index range
				new int[]{50, 300},
				// Wave attenuation
				0.1f,
				// Spread shot count
				10,
				// Range attenuation
				0.85f,
				// Vertical angle
				-5,
				// HUD Icon number
				HUD_ICON_LASER_SHOTGUN),
			
			// Sniper rifle
			new WeaponConfiguration(
				// Nickname
				"Sniper Rifle",
				// Projectile Type
				PROJECTILE_STRONG_BULLET, 
				// Shoot sound resource ID
				R.raw.wep_sniper2,
				// Texture resource ID
				R.drawable.wep_sniper2_tex,
				// Attack duration frame count
				25, 
				// Shoot delay in milliseconds
				0.8f,
				// initial ammo
				18, 
				// max ammmo
				9, 
				// Weapon price
				1000,
				// Weapon color
				98304,
				// Upper crossbar ambient values
				-13107, -29491, -26214,
				// Lower crossbar ambient values 
				-16384, -26214, -9830,
				// Relative source index
				33,
				// Real time source index range
				new int[]{50, 300},
				// Wave attenuation
				0.1f,
				// Spread shot count
				1,
				// Range attenuation
				1.0f,
				// Vertical angle
				-45,
				// HUD Icon number
				HUD_ICON_SNIPER),
				
			// M-249
			new WeaponConfiguration(
				// Nickname
				"M-249",
				// Projectile Type
				PROJECTILE_NORM_BULLET, 
				// Shoot sound resource ID
				R.raw.wep_m249,
				// Texture resource ID
				R.drawable.wep_m249_tex,
				// Attack duration frame count
				5, 
				// Shoot delay in milliseconds
				1.1f,
				// initial ammo
				200, 
				// max ammmo
				120, 
				// Weapon price
				115,
				// Weapon color
				98304,
				// Upper crossbar ambient values
				-13107, -29491, -26214,
				// Lower crossbar ambient values 
				-16384, -26214, -9830,
				// Relative source index
				33,
				// Real time source index range
				new int[]{50, 300},
				// Wave attenuation
				0.1f,
				// Spread shot count
				1,
				// Range attenuation
				0.97f,
				// Vertical angle
				-10,
				// HUD Icon number
				HUD_ICON_MACHINEGUN),
				
				// Baloon Gun
				new WeaponConfiguration(
					// Nickname
					"Bubble",
					// Projectile Type
					PROJECTILE_BUBBLE, 
					// Shoot sound resource ID
					R.raw.wep_bubblegun,
					// Texture resource ID
					R.drawable.wep_bubblegun_tex,
					// Attack duration frame count
					27, 
					// Shoot delay in milliseconds
					1.0f,
					// initial ammo
					5, 
					// max ammmo
					5, 
					// Weapon price
					1000,
					// Weapon color
					98304,
					// Upper crossbar ambient values
					-13107, -19660, -26214,
					// Lower crossbar ambient values 
					-16384, -19660, -9830,
					// Relative source index
					33,
					// Real time source index range
					new int[]{50, 300},
					// Wave attenuation
					0.1f,
					// Spread shot count
					1,
					// Range attenuation
					1.0f,
					// Vertical angle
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
			// Type
			ITEM_PERSISTENT_AMMO, 
			// Nickname
			1, 
			// Hover
			true, 
			// Pickup noise
			-1, 
			// model
			-1, 
			// Render hit vertex normals
			true, 
			// Auto service request
			true, 
			// Scale
			1.0f, 
			// Weapon respawn time
			1.0f, 
			// Light color
			18, 
			// Maximum weapon instance count
			-1),
			
		// Opportunity ammo
		new ItemConfiguration(
			// Type
			ITEM_OPPORTUNITY_AMMO, 
			// Nickname
			2, 
			// Hover
			true, 
			// Pickup noise
			-1, 
			// model
			-1, 
			// Render hit vertex normals
			true, 
			// Auto service request
			true, 
			// Scale
			1.0f, 
			// Ammo respawn time
			1.0f, 
			// Light color
			18, 
			// Maximum ammo instance count
			15000),
			
		// Health
		new ItemConfiguration(
			// type
			ITEM_HEALTH, 
			// Nickname
			0, 
			// Hover
			false, 
			// Pickup noise
			R.raw.health_item, 
			// Model resource ID
			R.drawable.heath_item_tex, 
			// Render hit vertex normals
			false, 
			// Auto service request
			true, 
			// Scale
			1.5f, 
			// health item respawn time
			1.0f, 
			// Light color 
			18, 
			// Maximum health instances
			15000),
			
		// Weapon
		new ItemConfiguration(
			// type
			ITEM_WEAPON, 
			// Nickname
			3, 
			// Hover
			true, 
			// Pickup noise
			-1, 
			// model
			-1, 
			// Render hit vertex normals
			true, 
			// Auto service request
			true, 
			// Scale
			1.0f, 
			// Weapon respawn time
			1.0f, 
			// Light color
			18, 
			// Maximum weapon instances
			-1),
			
		// Boss key
		new ItemConfiguration(
			// type
			ITEM_BOSS_KEY, 
			// Nickname
			4, 
			// Hover
			false, 
			// Pickup noise
			R.raw.key, 
			// Model resource ID
			R.drawable.key_tex, 
			// Render hit vertex normals
			true, 
			// Auto service request
			false, 
			// Scale
			1.5f, 
			// health item respawn time
			1.0f, 
			// Light color 
			18, 
			// Maximum health instances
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
