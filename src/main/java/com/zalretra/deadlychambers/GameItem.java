/*
 * Represents an item placed in the world that counts down its lifetime unless it is persistent. On
 * each active update it checks whether the local player touches it. A touch deactivates the item,
 * applies health, ammo or a boss key by item type, plays the pick-up sound and notifies the level
 * script.
 */
package com.zalretra.deadlychambers;

import com.zalretra.deadlychambers.collisions.Collisions;
import com.zalretra.deadlychambers.gameobjects.Player;

public class GameItem extends GameObject {

	private static final String TAG = "GameItem";
	
	protected GameResources gameResources;
	
	public float size;
	public float animation;
	public int timeToLive;
	public boolean persistent;
	public boolean lowTtlWarning; 
	
	public static final float ANIMATION_SPEED = 1.0F;
	public static final int LOW_TTL = 3000;
	public ItemConfiguration config;
	public int wepNumber;
	public int amount;
	
	public GameItem(int id) {
		this.id = id;
		isInitialized = false;
	}
	
	/**
	 * Takes the next shared id. A configured timeToLive of -1 makes the item persistent, so update
	 * never counts it down.
	 */
	public GameItem (GameResources gameResources, ItemConfiguration config, float xf, float yf, float zf, int wepNumber, int amount) {
		this.gameResources = gameResources;
		this.config = config;
		id = ++nextId;
		this.xf = xf;
		this.yf = yf;
		this.zf = zf;
		updateFixedPos();
		size = config.pickUpRadius;
		this.wepNumber = wepNumber;
		this.amount = amount; 
		isActive = true;
		timeToLive = config.timeToLive;
		if (timeToLive == -1) {
			persistent = true;
		} else {
			persistent = false;
		}
		lowTtlWarning = false;
	}
	
	@Override
	public void restartSound() {
		
	}

	@Override
	public void update(World world) {
		if (!persistent) {
			// With 3100 left and a tickDelta of 200, the item drops to 2900, which is below
			// LOW_TTL, so the warning is set. The flag is never cleared, and an item at exactly 0
			// stays active for one more tick.
			timeToLive -= world.tickDelta;
			if (timeToLive < 0) {
				isActive = false;
			} else if (timeToLive < LOW_TTL) {
				lowTtlWarning = true;
			}
		}
		if (isActive) {
			checkCollisions(world);
			updateAnimation(world);
		}
	}

	private void checkCollisions(World world) {
		Player p = world.thisPlayer;
		
		if (p != null) {
			// The player is treated as a sphere of radius 0.75 centred 0.75 above p.zf, spanning
			// p.zf to p.zf + 1.5.
			if (Collisions.isSphereSphereIntersection(xf, yf, zf, size, p.xf, p.yf, p.zf+0.75F, 0.75F)) {
				isActive = false;
				
				// item types: 0 health, 1 and 2 weapon/ammo, 4 boss key
				if (config.type == ItemConfiguration.TYPE_PERSISTENT_AMMO || config.type == ItemConfiguration.TYPE_OPPORTUNITY_AMMO) {
					// wepNumber is a slot index into equippedWeapons. An empty slot adds no ammo,
					// but the item is still consumed.
					int wepConfigNumber = world.equippedWeapons[wepNumber];
					if (wepConfigNumber != GameConstants.WEAPON_NONE) {
						WeaponConfiguration wepConfig = GameConfiguration.getWeaponConfigurations()[wepConfigNumber];
						p.ammo[wepNumber] += wepConfig.ammoPickup;
					}
				} else if (config.type == ItemConfiguration.TYPE_HEALTH) {
					p.hp += amount;
					// Healing is capped: hp 90 plus 25 gives 115, which is cut back to initialHp
					// 100.
					if (p.hp > p.initialHp) {
						p.hp = p.initialHp;
					}
				} else if (config.type == ItemConfiguration.TYPE_BOSS_KEY) {
					p.bossKeys++;
				}
				if (config.pickUpSoundNumber != -1) {
					gameResources.soundManager.playSound(config.pickUpSoundNumber, false);				
				}
				gameResources.levelData.levelScript.onItemAcquired(this, world, gameResources.levelData);
			}
		}
	}
	
	private void updateAnimation(World world) {
		animation += world.tickDelta * GameItem.ANIMATION_SPEED / 1000.0F;
		// Resets to 0 without carrying over the overshoot, so each cycle takes at least one second
		// at ANIMATION_SPEED 1.0.
		if (animation > 1.0F) {
			animation = 0.0F;
		}
	}

	@Override
	public void release() {
		gameResources = null;
	}

}
