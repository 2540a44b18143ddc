/*
 * Holds one weapon's fixed settings as public fields: projectile, model, texture, sound, ammo,
 * repeat delay, placement, muzzle flash, recoil, rounds, accuracy, field-of-view change and HUD
 * icon. The constructor copies each argument into its field and also builds nameChars from name,
 * so name must not be null. TouchInputProcessor looks these up by index through
 * GameConfiguration.getWeaponConfigurations() and adds fovChange to the base field of view.
 */
package com.zalretra.deadlychambers;

public class WeaponConfiguration
{
	public String name;
	/**
	 * Built once from name in the constructor; assigning name later does not update it.
	 */
	public char[] nameChars;
	
	public int projectileConfigurationNumber;
	
	public int modelResourceId;
	public int textureResourceId;
	public int soundNumber;
	public float soundPlaybackRate;
	
	public int initialAmmo;
	public int ammoPickup;
	public int repeatDelay;
	
	public int itemScale;

	public int playerXPos;
	public int playerYPos;
	public int playerZPos;

	public int firstXPos;
	public int firstYPos;
	public int firstZPos;
	
	public int flashTime;
	/**
	 * The constructor stores the caller's array reference, so changes to that array show up here.
	 */
	public int[] recoilTime;
	public float recoilDistance;
	
	public int rounds;
	public float accuracy;
	
	/**
	 * Added to WorldRenderer.FOV while the weapon is equipped; a negative value narrows the view
	 * and, through the FOV compensation, slows virtual-mouse look.
	 */
	public int fovChange;
	
	public int hudIcon;
	
	public WeaponConfiguration(
			String name,
			int projectileConfigurationNumber,
			int modelResourceId,
			int textureResourceId,
			int soundNumber,
			float soundPlaybackRate,
			int initialAmmo,
			int ammoPickup,
			int repeatDelay,
			int itemScale,
			int playerXPos,
			int playerYPos,
			int playerZPos,
			int firstXPos,
			int firstYPos,
			int firstZPos,
			int flashTime,
			int[] recoilTime,
			float recoilDistance,
			int rounds,
			float accuracy,
			int fovChange,
			int hudIcon)
	{
		this.name = name;
		this.nameChars = name.toCharArray();
		
		this.projectileConfigurationNumber = projectileConfigurationNumber;
		
		this.modelResourceId = modelResourceId;
		this.textureResourceId = textureResourceId;
		this.soundNumber = soundNumber;
		this.soundPlaybackRate = soundPlaybackRate;
		
		this.initialAmmo = initialAmmo;
		this.ammoPickup = ammoPickup;
		this.repeatDelay = repeatDelay;
		this.itemScale = itemScale;
		this.playerXPos = playerXPos;
		this.playerYPos = playerYPos;
		this.playerZPos = playerZPos;
		
		this.firstXPos = firstXPos;
		this.firstYPos = firstYPos;
		this.firstZPos = firstZPos;
		
		this.flashTime = flashTime;
		this.recoilTime = recoilTime;
		this.recoilDistance = recoilDistance;
		
		this.rounds = rounds;
		this.accuracy = accuracy;
		this.fovChange = fovChange;
		this.hudIcon = hudIcon;
	}
}
