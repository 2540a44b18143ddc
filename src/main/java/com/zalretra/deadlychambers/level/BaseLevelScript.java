/*
 * Supplies the shared level behaviour that concrete level scripts extend: door helpers, enemy-wave
 * progression, ammo and boss-key drops, and story save progress. Kills arrive through
 * onEnemyKilled, which counts them toward weapon unlocks and plays a death sound. Once an area has
 * no living enemies and an empty spawn queue, it either queues the next wave through deployWave or
 * hands off to the subclass's onAreaCompleted. The current wave lives in world.areaWave and is
 * 1-based while an area is being fought. gameResources is used by most methods and is nulled by
 * release, so release must come last.
 */
package com.zalretra.deadlychambers.level;

import android.util.Log;

import com.zalretra.deadlychambers.GameConfiguration;
import com.zalretra.deadlychambers.GameConstants;
import com.zalretra.deadlychambers.GameItem;
import com.zalretra.deadlychambers.GameResources;
import com.zalretra.deadlychambers.GameUtil;
import com.zalretra.deadlychambers.ItemConfiguration;
import com.zalretra.deadlychambers.WeaponUnlockManager;
import com.zalretra.deadlychambers.World;
import com.zalretra.deadlychambers.gameobjects.EnemyCreep;
import com.zalretra.deadlychambers.gameobjects.Player;

import javax.vecmath.Vector3f;

public abstract class BaseLevelScript implements LevelScript {

	/**
	 * Log tag 
	 *  
	 */
	private static final String TAG = "BaseLevelScript";
	
	protected GameResources gameResources;
	/**
	 * Fixed at construction; it decides how many waves an area plays and whether cleared areas
	 * replay.
	 */
	protected byte difficulty;
	/**
	 * The base class only initialises this to false and reports it through spawnInBossRoom;
	 * subclasses set it.
	 */
	protected boolean respawnInBossRoom;
	
	protected BaseLevelScript(GameResources gameResources, byte difficulty) {
		this.gameResources = gameResources;
		this.difficulty = difficulty;
		this.respawnInBossRoom = false;
	}
	
	
	
	/**
	 * Closes the first door whose id matches doorNum and is not already fully closed, returning
	 * true only then. False means no door matched or every matching door was already closed.
	 */
	protected boolean closeDoor(LevelArea area, String doorNum) {
		Door[] myDoors = area.doors;
		boolean retVal = false;
		for (int i = 0; i < myDoors.length; i++) {
			Door d = myDoors[i];
			if (d.id.equals(doorNum) && d.position != Door.POSITION_FULLY_CLOSED) {
				d.close();
				retVal = true;
				break;
			}
		}
		return retVal;
	}

	/**
	 * Mirrors closeDoor: returns true only when a matching door that was not already fully open
	 * was told to open.
	 */
	protected boolean openDoor(LevelArea area, String doorNum) {
		Door[] myDoors = area.doors;
		boolean retVal = false;
		for (int i = 0; i < myDoors.length; i++) {
			Door d = myDoors[i];
			if (d.id.equals(doorNum) && d.position != Door.POSITION_FULLY_OPEN) {
				d.open();
				retVal = true;
				break;
			}
		}
		return retVal;
	}

	@Override
	public void onEnemyKilled(EnemyCreep enemy, World world,
			LevelData levelData) {
		//Check if the player's kill count entitles him to any new weapon unlocks
		world.levelStats.accumKills++;
		int currentKills = world.levelStats.accumKills;
		
		// Unlock checks run only once at least three weapons are unlocked; below that the kill is
		// still counted but nothing is saved here.
		if (world.weaponUnlocks >= 3) {
			int newWepUnlocks = WeaponUnlockManager.getWeaponUnlocks(world.weaponUnlocks, currentKills);
			if (newWepUnlocks > world.weaponUnlocks) {
				world.weaponUnlocks = newWepUnlocks;
				gameResources.saveStateManager.setWeaponUnlocks(newWepUnlocks);
				gameResources.saveStateManager.setEnemyKills(world.levelStats.accumKills);
				world.gameState = GameConstants.STATE_WEAPON_UNLOCKED;
			}
		}

		// Model 0 gets the first monster death sound; every other model number shares the second.
		if (enemy.config.modelNumber == 0)
			gameResources.soundManager.playSound(GameConstants.SOUND_MONSTER1_DEATH, true);
		else
			gameResources.soundManager.playSound(GameConstants.SOUND_MONSTER2_DEATH, true);
		
		LevelArea enemyArea = enemy.area;
		
		//Check if all of the enemies in the given area have been killed
		//Also check if there are any more waves queued to be deployed
		boolean enemyAlive = false;
		EnemyCreep[] enemies = world.creeps;
		int size = GameUtil.getUsedLength(enemies);
		for (int i = 0; i < size; i++) {
			EnemyCreep ec = enemies[i];
			// Areas are compared by number, so any living creep in the same area, from any wave,
			// keeps the wave open.
			if (ec.isAlive && ec.area.number == enemyArea.number) {
				enemyAlive = true;
				break;
			}
		}
		
		// Queued creeps count as still pending; without this check a wave whose spawns had not yet
		// reached world.creeps would be skipped.
		int queueSize = GameUtil.getUsedLength(world.creepSpawnQueue);
		if (!enemyAlive && queueSize == 0) {
			world.areaWave++;
			// Example: an area with three waves on easy counts 2, so clearing wave 2 makes
			// areaWave 3 and completes the area; on hard, wave 3 is deployed first.
			if (world.areaWave > countWavesForDifficulty(world, enemyArea)) {
				onAreaCompleted(enemyArea.number, world, levelData);
			}
			else {
				deployWave(enemyArea, world, levelData);
			}
		}
	}

	protected void spawnBossKey(World world, LevelData levelData, SpawnPoint bossKeySpawn) {
		Vector3f p = bossKeySpawn.origin;
		// Places a boss-key item at the spawn origin using item configuration index 4 and appends
		// it to world.items.
		ItemConfiguration itemConfig = GameConfiguration.getItemConfigurations()[4];
		GameItem bossKey = new GameItem(gameResources, itemConfig, p.x, p.y, p.z, -1, -1);
		GameUtil.addToArray(world.items, bossKey);
	}
	
	protected void deployWave(LevelArea enemyArea, World world,
			LevelData levelData) {
		Log.d(TAG, "Deploying Wave " + world.areaWave);
		// areaWave must be at least 1 here, because wave k is stored at index k-1. New enemies go
		// into creepSpawnQueue rather than world.creeps, and that non-empty queue is what holds
		// back onEnemyKilled until they appear.
		LevelAreaWave waveToSpawn = enemyArea.waves[world.areaWave - 1];
		
		int waveSize = waveToSpawn.enemyWaveSpawns.length;
		for (int i = 0; i < waveSize; i++) {
			SpawnPoint sp = waveToSpawn.enemyWaveSpawns[i];
			EnemyCreep newEnemy = new EnemyCreep(waveToSpawn.enemyWaveSpawns[i], enemyArea, gameResources, sp.enemyConfiguration);
			GameUtil.addToArray(world.creepSpawnQueue, newEnemy);
		}
	}
	
	protected void spawnAmmo(
			LevelArea fromArea, World world,
			LevelData levelData) {
		GameItem[] items = world.items;
		int size = GameUtil.getUsedLength(items);
		int len = size;
		// Every existing item of config type 1 is removed first; stepping i and len back after a
		// removal rechecks the same index against the shortened list.
		for (int i = 0; i < len; i++) {
			GameItem item = items[i];
			if (item.config.type == 1) {
				GameUtil.removeElement(items, i);
				len--;
				i--;
			}
		}
		
		int size2 = GameUtil.getUsedLength(fromArea.weaponSpawns);
		if (size2 > 0) {
			// Picks one of the area's weapon spawn points uniformly at random.
			int spawnIndex = World.RNG.nextInt(size2);
			
			SpawnPoint sp = fromArea.weaponSpawns[spawnIndex];
			
			//Pick a weapon to drop, but make sure it's one that the player has in his inventory!
			int type = World.RNG.nextInt(3);
			
			ItemConfiguration itemConfig = GameConfiguration.getItemConfigurations()[0];
			
			// Walks the slots cyclically from the random start to the first equipped weapon. For
			// example, with three slots, start 1 and only slot 0 equipped, indices 1, 2 and 0 are
			// tried and type becomes 0. If no slot is equipped, the random type is kept.
			for (int i = 0; i < GameConstants.MAX_EQUIPPED_WEAPONS; i++) {
				int index = (type + i) % GameConstants.MAX_EQUIPPED_WEAPONS;
				if (world.equippedWeapons[index] != GameConstants.WEAPON_NONE) {
					type = index;
					break;
				}
			}
			
			GameItem newItem = new GameItem(gameResources, itemConfig, sp.origin.x, sp.origin.y, sp.origin.z, type, -1);
			GameUtil.addToArray(world.items, newItem);
		}
		else {
			Log.d(TAG, "Need to spawn a weapon but no spawn entities are defined!");
		}
	}

	protected boolean isLetterDisplayMode(World world) {
		return world.gameMode == GameConstants.GAME_MODE_STORY;
	}
	
	protected int countWavesForDifficulty(World world, LevelArea enemyArea) {
		// Null or empty wave arrays yield 0, which onAreaEntered treats as a room with no combat.
		if (enemyArea.waves == null || enemyArea.waves.length == 0) {
			return 0;
		}
		
		// Easy and normal drop an area's last wave; every other difficulty plays all of them.
		if ((difficulty == GameConstants.DIFFICULTY_EASY || difficulty == GameConstants.DIFFICULTY_NORMAL)) {
			return enemyArea.waves.length - 1;
		}
		else {
			return enemyArea.waves.length;
		}
	}
	
	protected boolean alwaysPlayArea() {
		// Only deadly difficulty makes completed areas replay their waves when entered again.
		return difficulty == GameConstants.DIFFICULTY_DEADLY;
	}

	@Override
	public boolean spawnInBossRoom() {
		return respawnInBossRoom;
	}

	@Override
	public void onPlayerAmmoEmpty(World world, LevelData levelData) {
		Player myPlayer = world.thisPlayer;
		// lastKnownArea is 1-based, matching the area numbers used by the other area lookups.
		LevelArea area = levelData.levelEntities.areas[myPlayer.lastKnownArea - 1];
		spawnAmmo(area, world, levelData);
	}
	
	protected void checkAmmo(World world, LevelArea enemyArea) {
		Player player = world.thisPlayer;

		int ammo = 0;
		int[] playerAmmo = player.ammo;
		// Only the first three ammo slots are summed, and a drop spawns only when all of them are
		// zero.
		for (int i = 0; i < 3; i++) {
			ammo += playerAmmo[i];
		}
		if (ammo == 0) {
			// Takes the LevelData from gameResources, since this method receives none.
			spawnAmmo(enemyArea, world, gameResources.levelData);
		}
	}
	
	@Override
	public void resetEnemyChargeTime(World world) {
		// Gives a value from 2000 to 3999 inclusive.
		world.enemyChargeTimeLeft = 2000 + World.RNG.nextInt(2000);
	}
	
	protected void onLevelComplete(World world) {
		// Only GAME_MODE_STORY records progress. Finishing level 5 clears the story save and counts a
		// completion; any earlier level saves the next one.
		if (world.gameMode == GameConstants.GAME_MODE_STORY) {
			gameResources.saveStateManager.setLevelUnlocks(world.level);
			gameResources.saveStateManager.addLevelWin();
			//advance the story progress
			if (world.level + 1 > GameConstants.LEVELS) {
				gameResources.saveStateManager.clearStorySaveGame();
				gameResources.saveStateManager.addGameCompletion();
			}
			else {
				gameResources.saveStateManager.setStorySaveGame(world.level + 1, world.difficulty);
			}
		}
	}
	
	@Override
	public void release() {
		// After this call, any method that reaches gameResources throws NullPointerException, so
		// nothing may be called on the script afterwards.
		gameResources = null;
	}
}
