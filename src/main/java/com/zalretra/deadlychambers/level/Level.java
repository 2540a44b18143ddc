/*
 * Holds a loaded level's areas, spawns and entities and drives them each tick. update advances the
 * shared fire animation in every game state. In STATE_RUNNING it also turns the player's area
 * number into onAreaEntered calls on the current level script, updates every door of every area,
 * moves the player between paired portals and reports the ammo total dropping to zero. update and
 * onPlayerReset dereference every slot of areas and of each area's doors, so those arrays must
 * hold no null slots by then. onPlayerReset forces all doors open and makes the next tick inside
 * an area count as a fresh entry.
 */
package com.zalretra.deadlychambers.level;

import android.util.FloatMath;
import android.util.Log;

import com.zalretra.deadlychambers.GameConstants;
import com.zalretra.deadlychambers.GameResources;
import com.zalretra.deadlychambers.GameUtil;
import com.zalretra.deadlychambers.World;
import com.zalretra.deadlychambers.collisions.Collisions;
import com.zalretra.deadlychambers.gameobjects.Player;

import java.util.Arrays;

import javax.vecmath.Vector3f;

/**
 * Runtime level data. On each tick in STATE_RUNNING it detects area changes, updates all doors,
 * handles portal teleports and watches the ammo total.
 */
public class Level {
	private static final String TAG = "Level";
	
	/**
	 * Capacities for the loader's arrays; trim cuts them down to the used length.
	 */
	public static final int MAX_AREAS = 50;
	public static final int MAX_OTHER_ENTITIES = 100;
	
	public LevelArea[] areas = new LevelArea[MAX_AREAS];
	public SpawnPoint playerSpawn;
	public SpawnPoint playerBossSpawn;
	public PrimitiveEntity[] otherEntities = new PrimitiveEntity[MAX_OTHER_ENTITIES];
	
	/**
	 * Ammo total from the previous running tick. It starts at 0, so a player who begins with no
	 * ammo triggers onPlayerAmmoEmpty only after ammo rises and falls again.
	 */
	private int lastAmmo;
	/**
	 * Area number seen on the last tick without spawn effects; 0 means no area.
	 */
	private int lastPlayerArea = 0;
	private boolean areaEnteredCallPendingDoorBlocked = false; // when the player enters an area, see if they are clear of its doorways. if not, set this to true. if clear, call areaEntered and set to false
	
	/**
	 * Countdown to the next fire frame; fireFrame cycles from 0 to FIRE_FRAMES - 1.
	 */
	public int fireAnimationTimeLeft;
	public int fireFrame;
	
	private GameResources gameResources;
	
	public Level(GameResources gameResources) {
		this.gameResources = gameResources;
	}
	
	public void onPlayerReset(World world) {
		// Zeroing this makes the next running tick inside any area differ from lastPlayerArea, so
		// onAreaEntered is called again.
		lastPlayerArea = 0;
		int c = areas.length;
		for (int i = 0; i < c; i++) {
			LevelArea area = areas[i];
			Door[] doors = area.doors;
			int dc = doors.length;
			for (int j = 0; j < dc; j++) {
				Door door = doors[j];
				door.forceOpen();
			}
		}
	}
	
	public void update(World world) {
		// The countdown runs before the state check, so the fire animates even when the game is
		// not running. Any overshoot below zero is dropped on reset, so each frame lasts a little
		// over FIRE_ANIMATION_DELAY.
		fireAnimationTimeLeft -= world.tickDelta;
		if (fireAnimationTimeLeft < 0) {
			fireFrame++;
			if (fireFrame == GameConstants.FIRE_FRAMES) {
				fireFrame = 0;
			}
			
			fireAnimationTimeLeft = GameConstants.FIRE_ANIMATION_DELAY;
		}
		
		LevelArea[] areas = this.areas;
		
		if (world.gameState == GameConstants.STATE_RUNNING) {
			Player player = world.thisPlayer;
			int areaNumber = player.levelArea;
			
			// While spawn effects play, area tracking pauses and lastPlayerArea keeps its old
			// value.
			if (player.showSpawnFx == false) {
				if (areaNumber != 0) {
					// onAreaEntered waits until the player's sphere is clear of every door of the
					// new area. lastPlayerArea is updated even when the player is blocked, so the
					// pending flag alone keeps the retry going. Example: stepping from area 2 into
					// area 3 inside a doorway sets the flag, each later tick rechecks, and the
					// call fires once on the first clear tick.
					if (areaEnteredCallPendingDoorBlocked || areaNumber != lastPlayerArea) {
						if (!isClearOfDoors(areas[areaNumber - 1].doors, player.xf, player.yf, player.zf, Player.ELLIPSOID_RADIUS_LENGTH)) {
							areaEnteredCallPendingDoorBlocked = true;
						} else {
							gameResources.levelData.levelScript.onAreaEntered(areaNumber, world, gameResources.levelData);
							areaEnteredCallPendingDoorBlocked = false;
						}
					}
				} else {
					// Outside any area, a pending entry is dropped.
					areaEnteredCallPendingDoorBlocked = false;
				}
				lastPlayerArea = areaNumber;
			}
			
			boolean teleported = false;
			
			// Doors of all areas update, not only those of the current area.
			int c = areas.length;
			for (int i = 0; i < c; i++) {
				LevelArea area = areas[i];
				Door[] doors = area.doors;
				int dc = doors.length;
				for (int j = 0; j < dc; j++) {
					Door door = doors[j];
					door.update(world);
				}
			}
			
			if (areaNumber != 0) {
				LevelArea area = areas[areaNumber - 1];
				PrimitiveEntity[] entities = area.otherEntities;
				int ec = entities.length;
				for (int i = 0; i < ec; i++) {
					PrimitiveEntity e = entities[i];
					// Type 2 entities are portals. A portal links to another type 2 entity in the
					// same area that has a different id and the same number.
					if (e.type == 2) {
						// 0.75 is the sphere radius tested for portals, separate from the
						// Player.ELLIPSOID_RADIUS_LENGTH used for doors.
						if (Collisions.isSphereEntityIntersecting(player.xf, player.yf, player.zf, 0.75f, 
								e.origin, e.normal,
								e.planeConstant, e.scale)) {
							
							for (int j = 0; j < ec; j++) {
								PrimitiveEntity destination = entities[j];
								if (destination.type != 2) {
									continue;
								}
								
								if (destination.id.equals(e.id)) {
									continue;
								}
								
								if (destination.number == e.number) {
									// destination portal is different than the source portal and has the same portal group number, so we teleport to it
									
									Log.d(TAG, "teleporting from portal " + e.number + "-" + e.id + " to " + destination.number + "-" + destination.id);
									
									float dx = destination.origin.x;
									float dy = destination.origin.y;
									float angle = destination.zbbNormalAngle;
									
									// Offset 2.5 units along the destination's facing, its
									// normal (cos, sin) of the angle in degrees: angle 90 lands
									// the player at dy + 2.5.
									dx += FloatMath.cos(GameUtil.toRadians(angle)) * 2.5f;
									dy += FloatMath.sin(GameUtil.toRadians(angle)) * 2.5f;
									
									// Player.teleport takes positions scaled by 65536, keeps the
									// current z and faces -angle + 90 degrees, so an angle of 90
									// gives a facing of 0.
									player.teleport((int) (65536f * dx), (int)(65536f * dy), player.z, -angle + 90f);
									
									teleported = true;
									// Only the first matching destination is used, and the outer
									// loop stops too, so at most one portal fires per tick.
									break;
								}
							}
							
							if (teleported) {
								break;
							}
						}
					}
				}
			}
			
			int ammo = 0;
			
			int[] ammoStorage = player.ammo;
			// Only the first three ammo slots are summed.
			for (int i = 0; i < 3; i++) {
				ammo += ammoStorage[i];
			}
			
			// Fires once on the drop to zero, not on every tick spent at zero.
			if (ammo == 0 && lastAmmo > 0) {
				gameResources.levelData.levelScript.onPlayerAmmoEmpty(world, gameResources.levelData);
			}
			
			lastAmmo = ammo;
		}
	}
	
	/**
	 * Compares the straight 3D distance from the player's centre to each door origin with
	 * door.scale + radius. Example: with scale 2 and radius 1, a distance of 2.9 blocks and 3.0 is
	 * clear; an empty array is always clear.
	 */
	private boolean isClearOfDoors(Door[] doors, float px, float py, float pz, float radius) {
		boolean clear = true;
		
		int c = doors.length;
		for (int i = 0; i < c; i++) {
			Door d = doors[i];
			
			float dx = d.origin.x;
			float dy = d.origin.y;
			float dz = d.origin.z;
			
			float diffX = dx - px;
			float diffY = dy - py;
			float diffZ = dz - pz;
			
			float distance = FloatMath.sqrt(diffX * diffX + diffY * diffY + diffZ * diffZ);
			
			if (distance < (d.scale + radius)) {
				clear = false;
				break;
			}
		}
		
		return clear;
	}
	
	/**
	 * Shrinks areas and otherEntities to GameUtil.getUsedLength entries and trims each remaining
	 * area in turn.
	 */
	public void trim() {
		int l1 = GameUtil.getUsedLength(areas);
		areas = GameUtil.arrayCopy(areas, new LevelArea[l1], l1);
		
		int c = areas.length;
		for (int i = 0; i < c; i++) {
			LevelArea area = areas[i];
			area.trim();
		}
		
		l1 = GameUtil.getUsedLength(otherEntities);
		otherEntities = GameUtil.arrayCopy(otherEntities, new PrimitiveEntity[l1], l1);
	}
	
	public void release() {
		gameResources = null;
		
		areas = null;
		playerSpawn = null;
		otherEntities = null;
	}

	@Override
	public String toString() {
		return "LevelEntities [areas=" + Arrays.toString(areas)
				+ ", otherEntities=" + Arrays.toString(otherEntities)
				+ ", playerSpawn=" + playerSpawn + "]";
	}
}
