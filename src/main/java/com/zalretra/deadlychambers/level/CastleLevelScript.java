/*
 * Configures the castle level: resource ids for geometry, textures, models, sounds and shadow
 * maps, per-difficulty creep stats, and room scripting layered on BaseLevelScript. init flags door
 * "7" in the first area as the boss door. Each later entry into area 1 then reopens or relocks
 * that door, depending on whether the player holds two boss keys. Entering an uncleared area, or
 * any area on deadly, closes its doors and starts wave 1. onAreaCompleted reopens doors only for
 * areas 3, 5, 7 and 9 and may drop a boss key. Killing the boss records progress and then shows
 * either a story letter or the results states.
 */
package com.zalretra.deadlychambers.level;

import com.zalretra.deadlychambers.GameConstants;
import com.zalretra.deadlychambers.GameItem;
import com.zalretra.deadlychambers.GameResources;
import com.zalretra.deadlychambers.R;
import com.zalretra.deadlychambers.World;
import com.zalretra.deadlychambers.gameobjects.CastleBoss;

public class CastleLevelScript extends BaseLevelScript {

	/**
	 * Log tag 
	 *  
	 */
	private static final String TAG = "CastleLevelScript";

	/**
	 * Indexes into getEnemyCreepSkins: 0 to 2 are monster6 skins and 3 to 5 are monster3 skins.
	 */
	public static final int ENEMY_SKIN_0 = 0;
	public static final int ENEMY_SKIN_1 = 1;
	public static final int ENEMY_SKIN_2 = 2;
	public static final int ENEMY_SKIN_3 = 3;
	public static final int ENEMY_SKIN_4 = 4;
	public static final int ENEMY_SKIN_5 = 5;

	/**
	 * Indexes into getEnemyCreepModels, where 0 is monster6 and 1 is monster3; every configuration
	 * pairs model 0 with skins 0 to 2 and model 1 with skins 3 to 5.
	 */
	public static final int ENEMY_MODEL_0 = 0;
	public static final int ENEMY_MODEL_1 = 1;

	/**
	 * Built on the first call to getEnemyCreepConfigurations and reused until release nulls it.
	 */
	private EnemyCreepConfiguration[] creepConfigs;

    public CastleLevelScript(GameResources gameResources, byte difficulty) {
    	super(gameResources, difficulty);
    }

	@Override
	public boolean isLevelS3DFormat() {
		return true;
	}

	@Override
	public int getLevelResourceId() {
		return R.raw.castle;
	}

	@Override
	public int getLevelLightmapResourceId() {
		return R.raw.castle_lightmap;
	}
	
	@Override
	public int getLevelLightmapTextureResourceId() {
		return R.drawable.castle_lightmap_tex;
	}
	
	@Override
	public int getLevelTextureResourceId() {
		return R.drawable.castle_tex;
	}

	@Override
	public int getLevelDoorModelResourceId() {
		return R.raw.castle_door;
	}
	
	@Override
	public int getLevelDoorTextureResourceId() {
		return R.drawable.castle_door_tex;
	}
	

	@Override
	public int getLevelFireResourceId() {
		return R.drawable.fire_tex;
	}

	/**
	 * The zero skybox ids and skybox z-far go together with hasSkybox returning false.
	 */
	@Override
	public int getLevelSkyboxModelResourceId() {
		return 0;
	}

	@Override
	public int getLevelSkyboxTextureResourceId() {
		return 0;
	}

	@Override
	public int getMusicId() {
		return 4;
	}

	@Override
	public float getZFar() {
		return 86.5f;
	}
	
	@Override
	public float getSkyboxZFar() {
		return 0.0f;
	}

	@Override
	public boolean hasSkybox() {
		return false;
	}

	@Override
	public int getLevelPortalModelResourceId() {
		return R.raw.dungeon_portal;
	}

	@Override
	public int getLevelPortalInsideTextureResourceId() {
		return R.drawable.dungeon_portal_inside_tex;
	}

	@Override
	public int getLevelPortalOutsideTextureResourceId() {
		return R.drawable.dungeon_portal_outside_tex;
	}
	
	@Override
	public EnemyBossConfiguration[] getEnemyBossConfigurations() {
		return new EnemyBossConfiguration[] {
				new EnemyBossConfiguration(R.raw.castleboss,
						R.drawable.castleboss_tex)		
				};
	}

	@Override
	public int[] getEnemyCreepModels() {
		// Order matters: the index here is the model number in each creep configuration, and model
		// 0 selects the first death sound in BaseLevelScript.
		return new int[] {
				R.raw.monster6,
				R.raw.monster3				
		};
	}

	@Override
	public int[] getEnemyCreepSkins() {
		return new int[] {
				R.drawable.monster6_skin1_256,
				R.drawable.monster6_skin2_256,
				R.drawable.monster6_skin3_256,
				R.drawable.monster3_skin1_256,
				R.drawable.monster3_skin2_256,
				R.drawable.monster3_skin3_256
		};
	}

	@Override
	public int[] getSoundMapResourceIds() {
		// Pairs of sound id and resource. The base script plays the monster 1 death sound on kills
		// by model 0, the monster 2 death sound on others, and SOUND_DOOR1 for doors.
		return new int[] {
				GameConstants.SOUND_MONSTER1_ATTACK, R.raw.monster6_attack_sound,
				GameConstants.SOUND_MONSTER1_HURT, R.raw.monster6_hurt_sound,
				GameConstants.SOUND_MONSTER1_DEATH, R.raw.monster6_death_sound,				
				GameConstants.SOUND_MONSTER2_ATTACK, R.raw.monster3_attack_sound,
				GameConstants.SOUND_MONSTER2_HURT, R.raw.monster3_hurt_sound,
				GameConstants.SOUND_MONSTER2_DEATH, R.raw.monster3_death_sound,
				GameConstants.SOUND_DOOR1, R.raw.door1_sound,
				GameConstants.SOUND_BOSS1, R.raw.dragon_scream_sound,
				GameConstants.SOUND_BOSS2, R.raw.dragon_hurt_sound,
				GameConstants.SOUND_BOSS3, R.raw.dragon_death_sound
		};
	}

	@Override
	public EnemyCreepConfiguration[] getEnemyCreepConfigurations() {
		// Difficulty cannot change after construction, so the cached array always matches it. A
		// difficulty other than the four tested leaves all six entries null.
		if (creepConfigs == null) {
			creepConfigs = new EnemyCreepConfiguration[6];
			
			// Model and skin come from the constants; the remaining numeric arguments only grow
			// from easy to normal to hard.
			if (difficulty == GameConstants.DIFFICULTY_EASY) {
				creepConfigs[0] = new EnemyCreepConfiguration(
						ENEMY_MODEL_0, ENEMY_SKIN_0, 72089,
						50, -1, 20, 0);
				creepConfigs[1] = new EnemyCreepConfiguration(
						ENEMY_MODEL_0, ENEMY_SKIN_1, 85196,
						60, -1, 20, 0);
				creepConfigs[2] = new EnemyCreepConfiguration(
						ENEMY_MODEL_0, ENEMY_SKIN_2, 78643,
						80, -1, 20, 0);
				creepConfigs[3] = new EnemyCreepConfiguration(
						ENEMY_MODEL_1, ENEMY_SKIN_3, 85196,
						30, -1, 20, 1);
				creepConfigs[4] = new EnemyCreepConfiguration(
						ENEMY_MODEL_1, ENEMY_SKIN_4, 117964,
						40, -1, 20, 0);
				creepConfigs[5] = new EnemyCreepConfiguration(
						ENEMY_MODEL_1, ENEMY_SKIN_5, 78643,
						90, 10, 20, 3);
			}
			else if (difficulty == GameConstants.DIFFICULTY_NORMAL) {
				creepConfigs[0] = new EnemyCreepConfiguration(
						ENEMY_MODEL_0, ENEMY_SKIN_0, 78643,
						80, -1, 25, 0);
				creepConfigs[1] = new EnemyCreepConfiguration(
						ENEMY_MODEL_0, ENEMY_SKIN_1, 98304,
						90, -1, 25, 0);
				creepConfigs[2] = new EnemyCreepConfiguration(
						ENEMY_MODEL_0, ENEMY_SKIN_2, 85196,
						110, 3, 25, 0);
				creepConfigs[3] = new EnemyCreepConfiguration(
						ENEMY_MODEL_1, ENEMY_SKIN_3, 98304,
						50, -1, 25, 1);
				creepConfigs[4] = new EnemyCreepConfiguration(
						ENEMY_MODEL_1, ENEMY_SKIN_4, 131072,
						60, -1, 25, 0);
				creepConfigs[5] = new EnemyCreepConfiguration(
						ENEMY_MODEL_1, ENEMY_SKIN_5, 78643,
						135, 10, 25, 3);
			}
			else if (difficulty == GameConstants.DIFFICULTY_HARD || difficulty == GameConstants.DIFFICULTY_DEADLY) {
				creepConfigs[0] = new EnemyCreepConfiguration(
						ENEMY_MODEL_0, ENEMY_SKIN_0, 78643,
						100, -1, 30, 0);
				creepConfigs[1] = new EnemyCreepConfiguration(
						ENEMY_MODEL_0, ENEMY_SKIN_1, 98304,
						110, 10, 30, 0);
				creepConfigs[2] = new EnemyCreepConfiguration(
						ENEMY_MODEL_0, ENEMY_SKIN_2, 85196,
						130, 3, 30, 0);
				creepConfigs[3] = new EnemyCreepConfiguration(
						ENEMY_MODEL_1, ENEMY_SKIN_3, 98304,
						60, -1, 30, 1);
				creepConfigs[4] = new EnemyCreepConfiguration(
						ENEMY_MODEL_1, ENEMY_SKIN_4, 131072,
						70, -1, 30, 0);
				creepConfigs[5] = new EnemyCreepConfiguration(
						ENEMY_MODEL_1, ENEMY_SKIN_5, 78643,
						170, 10, 30, 3);
			}
		}

		return creepConfigs;
	}

	@Override
	public void onAreaCompleted(int area, World world, LevelData levelData) {
		// area is 1-based, so area 1 is index 0.
		LevelArea finishedArea = levelData.levelEntities.areas[area - 1];
		// Areas with a boss-key spawn drop a key each time they are completed.
		if (finishedArea.bossKeySpawn != null) {
			spawnBossKey(world, levelData, finishedArea.bossKeySpawn);
		}
		
		finishedArea.isCompleted = true;
		// Resetting areaWave to 0 leaves no wave active until onAreaEntered sets it to 1.
		world.areaWave = 0;
		Door[] doors = finishedArea.doors;
		// Only areas 3, 5, 7 and 9 open their doors here, and other areas keep their doors as they
		// are. The door sound plays once per area, not once per door.
		switch (area) {
			case 3:	
				for (int i = 0; i < doors.length; i++) {
					doors[i].open();
				}
				gameResources.soundManager.playSound(GameConstants.SOUND_DOOR1, true);
				break;
			case 5:
				for (int i = 0; i < doors.length; i++) {
					doors[i].open();
				}
				gameResources.soundManager.playSound(GameConstants.SOUND_DOOR1, true);
				break;
			case 7:
				for (int i = 0; i < doors.length; i++) {
					doors[i].open();
				}
				gameResources.soundManager.playSound(GameConstants.SOUND_DOOR1, true);
				break;
			case 9:
				for (int i = 0; i < doors.length; i++) {
					doors[i].open();
				}
				gameResources.soundManager.playSound(GameConstants.SOUND_DOOR1, true);
				break;
		}
	}

	@Override
	public void onAreaEntered(int area, World world, LevelData levelData) {
		LevelArea enteredArea = levelData.levelEntities.areas[area - 1];

		//reset the enemy charge timer if the player has entered a new area
		resetEnemyChargeTime(world);
		
		Door[] doors = enteredArea.doors;

		// Runs on every entry, even into completed areas, so the boss door in area 1 follows the
		// current key count.
		checkForBossDoor(area, world, levelData);

		// only spawn enemies if the room hasn't been cleared before or if the
		// difficulty always replays areas
		if (!enteredArea.isCompleted || alwaysPlayArea()) {
			// Ammo is checked before the wave starts, so a player with no ammo gets a drop in the
			// room about to be fought.
			checkAmmo(world, enteredArea);
			
			int waves = countWavesForDifficulty(world, enteredArea);
			// With zero waves, for example a single-wave area on easy or normal, the doors stay
			// open and areaWave is left alone.
			if (waves > 0) {

				for (int i = 0; i < doors.length; i++) {
					doors[i].close();
				}
				gameResources.soundManager.playSound(GameConstants.SOUND_DOOR1, true);

				world.areaWave = 1;
				deployWave(enteredArea, world, levelData);
			}
			// check for a boss and spawn it
			if (enteredArea.bossSpawn != null) {
				// Set before the null check, so it stays true after any entry into a boss room,
				// whether or not that entry creates the boss.
				respawnInBossRoom = true;
				// The boss is created only once, and an entry while world.boss already exists does
				// not rebuild it.
				if (world.boss == null) {
					world.boss = new CastleBoss(enteredArea.bossSpawn, enteredArea, gameResources, world.difficulty);
					// Shut the door on the boss once he appears
					for (int i = 0; i < doors.length; i++) {
						doors[i].close();
					}
				}
			}
		}
	}

	private void checkForBossDoor(int area, World world,
			LevelData levelData) {
		// Only area 1 holds the boss door flagged by init.
		if (area == 1) {
			LevelArea enteredArea = levelData.levelEntities.areas[area - 1];
			Door[] doors = enteredArea.doors;
			boolean soundDoor = false;
			for (int i = 0; i < doors.length; i++) {
				Door d = doors[i];
				if (d.isBossDoor) {
					// An unlocked boss door is reopened if it was fully closed.
					if (d.isUnlocked) {
						if (d.position == Door.POSITION_FULLY_CLOSED) {
							d.open();
							soundDoor = true;
						}
					} else {
						// Exactly two keys unlock the door and are used up. Any other count keeps
						// a locked door shut and closes it if it was fully open.
						if (world.thisPlayer.bossKeys == 2) {
							world.thisPlayer.bossKeys = 0;
							d.isUnlocked = true;
							if (d.position == Door.POSITION_FULLY_CLOSED) {
								d.open();
								soundDoor = true;
							}
						} else {
							if (d.position == Door.POSITION_FULLY_OPEN) {
								d.close();
								soundDoor = true;
							}
						}
					}
				}
			}
			// One door sound covers every boss door that moved.
			if (soundDoor) {
				gameResources.soundManager.playSound(GameConstants.SOUND_DOOR1, true);
			}
		}
	}

	@Override
	public void onLevelStart(World world, LevelData levelData) {
		// In story mode the level begins in the letter state with the captor's message; other
		// modes start at once.
		if (isLetterDisplayMode(world)) {
			world.gameState = GameConstants.STATE_READ_LETTER;
			world.text = "Message from: YOUR CAPTOR\n\n" +
					"Doctor Chambers! Welcome\nto my castle! I'm sure you\nwill find yourself right\nat "+
					"home here. Watch out\nfor my pet dragon. She\nhas a mean temper!\n MUAHAHAHA";
			gameResources.soundManager.playSound(GameConstants.SOUND_CAPTOR_MUAHAHA, true);
		}
	}

	@Override
	public void release() {
		super.release();
		// Clearing the cache means a later getEnemyCreepConfigurations call would build the array
		// again.
		creepConfigs = null;
	}

	@Override
	public int getLevelBossDoorTextureResourceId() {
		return R.drawable.castle_boss_door_tex;
	}
	
	@Override
	public void init(World world, LevelData levelData) {
		// Must run before onAreaEntered, because checkForBossDoor acts only on doors flagged here;
		// only the first door with id "7" in area 1 is flagged.
		LevelArea enteredArea = levelData.levelEntities.areas[0];
		Door[] doors = enteredArea.doors;
		for (int i = 0; i < doors.length; i++) {
			Door d = doors[i];
			if (d.id.equals("7")) {
				d.isBossDoor = true;
				break;
			}
		}
	}

	@Override
	public void onItemAcquired(GameItem item, World world,
			LevelData levelData) {
		//Do nothing
	}

	@Override
	public void onBossKilled(World world, LevelData levelData) {
		// Progress is saved before either branch switches state.
		onLevelComplete(world);

		if (isLetterDisplayMode(world)) {
			world.gameState = GameConstants.STATE_READ_LETTER;
			world.quitAfterLetter = true;

			world.text = "Message from: YOUR CAPTOR\n\n" +
				"My beautiful dragon!\n\n" +
				"What have you done?!?\n" +
				"Argg.. You'll pay for\n" +
				"that!  MUAHAHAHA!!";
			gameResources.soundManager.playSound(GameConstants.SOUND_CAPTOR_MUAHAHA, true);
		}
		else {
			// Outside story mode the achievements state is shown, with STATE_LEVEL_RESULT stored
			// as pendingState.
			world.pendingState = GameConstants.STATE_LEVEL_RESULT;
			world.gameState = GameConstants.STATE_ACHIEVEMENTS;			
		}
	}

	@Override
	public int getSkyboxZRotation() {
		return 0;
	}

	/**
	 * Boss doors and ordinary doors share movement type 0, and getLevelBossDoorModelResourceId
	 * returns the same model as ordinary doors.
	 */
	@Override
	public int getBossDoorMovementType() {
		return 0;
	}

	@Override
	public int getDoorMovementType() {
		return 0;
	}

	@Override
	public int getLevelBossDoorModelResourceId() {
		return R.raw.castle_door;
	}

	@Override
	public int[] getShadowMapResourceIds() {
		return new int[] {			
				R.drawable.castle_shadowmap1,
				R.drawable.castle_shadowmap2,
				R.drawable.castle_shadowmap3,
				R.drawable.castle_shadowmap4
		};
	}

	@Override
	public float[] getShadowMapZSplits() {
		// Three ascending split depths go with the four shadow maps listed in
		// getShadowMapResourceIds.
		return new float[] {
				-7.5f,
				6.0f,
				12.0f
		};
	}
}
