/*
 * Holds the settings for one kind of pickup item as public fields, all set once by the
 * constructor; type takes one of the TYPE_ constants.
 */
package com.zalretra.deadlychambers;

public class ItemConfiguration {
	
	/**
	 * Codes for the type field, numbered 0 to 4.
	 */
	public static final int TYPE_HEALTH = 0;
	public static final int TYPE_PERSISTENT_AMMO =	1;
	public static final int TYPE_OPPORTUNITY_AMMO = 2;
	public static final int TYPE_WEAPON = 3;
	public static final int TYPE_BOSS_KEY = 4;

	public int slot;
	public int type;
	public boolean useWepModel;
	public int modelResourceId;
	public int textureResourceId;
	public boolean rotates;
	public boolean indicator;
	public float scale;
	public float pickUpRadius;
	public int pickUpSoundNumber;
	public int timeToLive;
	
	/**
	 * Every argument is stored as given, with no checks; the ttl argument is stored as timeToLive.
	 */
	public ItemConfiguration(int slot, int type, boolean useWepModel, int modelResourceId, int textureResourceId, boolean rotates, boolean indicator,
			float scale, float pickUpRadius, int pickUpSoundNumber, int ttl) {
		
		this.slot = slot;
		this.type = type;
		this.useWepModel = useWepModel;
		this.modelResourceId = modelResourceId;
		this.textureResourceId = textureResourceId;
		this.rotates = rotates;
		this.indicator = indicator;
		this.scale = scale;
		this.pickUpRadius = pickUpRadius;
		this.pickUpSoundNumber = pickUpSoundNumber;
		this.timeToLive = ttl;
	}
}
