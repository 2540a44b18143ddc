/*
 * Configures the garden level for the engine: resource ids for geometry, lightmap, doors, skybox,
 * portals, creeps, the boss and sounds, plus creep stats for each difficulty, and scripts how
 * doors react as areas are entered and completed. init closes the hub area's doors "1" and "9" and
 * marks door "1" as the boss door before play. onAreaEntered then gates progress: door "9" opens
 * only after areas 2 and 3 are completed, area 4's waves wait for areas 5 and 6, and completing
 * area 4 opens the boss door and spawns a GardenBoss. onBossKilled ends the level with either a
 * captor letter or the achievements screen.
 */
package com.zalretra.deadlychambers.level;

import com.zalretra.deadlychambers.GameConstants;
import com.zalretra.deadlychambers.GameItem;
import com.zalretra.deadlychambers.GameResources;
import com.zalretra.deadlychambers.R;
import com.zalretra.deadlychambers.World;
import com.zalretra.deadlychambers.gameobjects.GardenBoss;

public class GardenLevelScript extends BaseLevelScript {
	private static final String TAG = "GardenLevelScript";
	
	/**
	 * Skin indices into the array from getEnemyCreepSkins, matching its "skin N" comments: 0 to 2
	 * are monster5 skins and 3 to 5 are monster6 skins.
	 */
	public static final int ENEMY_SKIN_0 = 0;
	public static final int ENEMY_SKIN_1 = 1;
	public static final int ENEMY_SKIN_2 = 2;
	public static final int ENEMY_SKIN_3 = 3;
	public static final int ENEMY_SKIN_4 = 4;
	public static final int ENEMY_SKIN_5 = 5;
	
	/**
	 * Model indices into getEnemyCreepModels: 0 is monster5 and 1 is monster6. The creep configs
	 * pair model 0 only with skins 0 to 2, and model 1 only with skins 3 to 5.
	 */
	public static final int ENEMY_MODEL_0 = 0;
	public static final int ENEMY_MODEL_1 = 1;
	
	/**
	 * Built on the first getEnemyCreepConfigurations call and reused until release clears it.
	 */
	private EnemyCreepConfiguration[] creepConfigs;
	
	public GardenLevelScript(GameResources gameResources, byte difficulty) {
		super(gameResources, difficulty);
	}
	
	@Override
	public boolean isLevelS3DFormat() {
		return true;
	}
	
	@Override
	public int getLevelResourceId() {
		return R.raw.garden;
	}
	
	@Override
	public int getLevelLightmapResourceId() {
		return R.raw.garden_lightmap;
	}
	
	@Override
	public int getLevelLightmapTextureResourceId() {
		return R.drawable.garden_lightmap_tex;
	}
	
	@Override
	public int getLevelTextureResourceId() {
		return R.drawable.garden_tex;
	}
	
	@Override
	public int getLevelDoorModelResourceId() {
		return R.raw.garden_door;
	}
	
	@Override
	public int getLevelDoorTextureResourceId() {
		return R.drawable.garden_door_tex;
	}
	
	@Override
	public int getBossDoorMovementType() {
		return 2;
	}
	
	@Override
	public int getDoorMovementType() {
		return 1;
	}
	
	@Override
	public int getLevelBossDoorModelResourceId() {
		return R.raw.garden_drawdoor;
	}
	
	@Override
	public int getLevelBossDoorTextureResourceId() {
		return R.drawable.garden_drawdoor_tex;
	}
	
	@Override
	public int getLevelFireResourceId() {
		return R.drawable.gloworb_tex;
	}
	
	@Override
	public int getLevelSkyboxModelResourceId() {
		return R.raw.skybox;
	}
	
	@Override
	public int getLevelSkyboxTextureResourceId() {
		return R.drawable.garden_skybox_tex;
	}
	
	@Override
	public int getMusicId() {
		return 3;
	}
	
	@Override
	public float getZFar() {
		return 300.0f;
	}
	
	public float getZNear() {
		return 0.1f;
	}
	
	@Override
	public float getSkyboxZFar() {
		return 1000.0f;
	}
	
	@Override
	public boolean hasSkybox() {
		return true;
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
	public int getSkyboxZRotation() {
		return 135;
	}
	
	@Override
	public EnemyBossConfiguration[] getEnemyBossConfigurations() {
		return new EnemyBossConfiguration[] {
				new EnemyBossConfiguration(R.raw.gardenboss, R.drawable.gardenboss_tex), // boss 0
		};
	}
	
	@Override
	public int[] getEnemyCreepModels() {
		return new int[] {
				R.raw.monster5,
				R.raw.monster6,
		};
	}
	
	@Override
	public int[] getEnemyCreepSkins() {
		return new int[] {
				R.drawable.monster5_skin1_256, // skin 0
				R.drawable.monster5_skin2_256, // skin 1
				R.drawable.monster5_skin3_256, // skin 2
				R.drawable.monster6_skin1_256, // skin 3
				R.drawable.monster6_skin2_256, // skin 4
				R.drawable.monster6_skin3_256, // skin 5
		};
	}
	
	@Override
	public int[] getSoundMapResourceIds() {
		// Flat list of pairs, each a GameConstants sound key followed by the raw resource for it,
		// so entries must stay in key, resource order. It holds 12 pairs: the MONSTER1 keys get
		// monster5 files and the MONSTER2 keys get monster6 files, matching model 0 and model 1.
		return new int[] {
			GameConstants.SOUND_MONSTER1_ATTACK,
				R.raw.monster5_attack_sound,
			GameConstants.SOUND_MONSTER1_HURT,
				R.raw.monster5_hurt_sound,
			GameConstants.SOUND_MONSTER1_DEATH,
				R.raw.monster5_death_sound,
			GameConstants.SOUND_MONSTER2_ATTACK,
				R.raw.monster6_attack_sound,
			GameConstants.SOUND_MONSTER2_HURT,
				R.raw.monster6_hurt_sound,
			GameConstants.SOUND_MONSTER2_DEATH,
				R.raw.monster6_death_sound,
			GameConstants.SOUND_DOOR1,
				R.raw.door1_sound,
			GameConstants.SOUND_DOOR2,
				R.raw.drawbridge_sound,
			GameConstants.SOUND_BOSS1,
				R.raw.machine_step_sound,
			GameConstants.SOUND_BOSS2,
				R.raw.machine_startup_sound,
			GameConstants.SOUND_BOSS3,
				R.raw.machine_hurt_sound,
			GameConstants.SOUND_BOSS4,
				R.raw.machine_death_sound,
		};
	}
	
	@Override
	public EnemyCreepConfiguration[] getEnemyCreepConfigurations() {
		// Fills six configs, one per skin, from the difficulty read on the first call; later calls
		// return the same array. HARD and DEADLY share one table, and any other difficulty value
		// leaves all six slots null.
		if (creepConfigs == null) {
			creepConfigs = new EnemyCreepConfiguration[6];
			
			if (difficulty == GameConstants.DIFFICULTY_EASY) {
				
				// Index i holds the config for ENEMY_SKIN_i, so rows must keep skin order if
				// entries are added or moved.
				creepConfigs[0] = new EnemyCreepConfiguration(ENEMY_MODEL_0, ENEMY_SKIN_0, 85196, 30, -1, 20, 1);
				creepConfigs[1] = new EnemyCreepConfiguration(ENEMY_MODEL_0, ENEMY_SKIN_1, 117964, 40, -1, 20, 0);
				creepConfigs[2] = new EnemyCreepConfiguration(ENEMY_MODEL_0, ENEMY_SKIN_2, 78643, 80, 10, 20, 3);
				
				creepConfigs[3] = new EnemyCreepConfiguration(ENEMY_MODEL_1, ENEMY_SKIN_3, 65536 + 6553, 40, -1, 20, 0);
				creepConfigs[4] = new EnemyCreepConfiguration(ENEMY_MODEL_1, ENEMY_SKIN_4, 85196, 50, -1, 20, 0);
				creepConfigs[5] = new EnemyCreepConfiguration(ENEMY_MODEL_1, ENEMY_SKIN_5, 78643, 60, -1, 20, 0);
				
			} else if (difficulty == GameConstants.DIFFICULTY_NORMAL) {
				
				// Normal raises the fourth and sixth arguments of every row over easy: for
				// example, skin 0 goes from 30 to 50 and from 20 to 25.
				creepConfigs[0] = new EnemyCreepConfiguration(ENEMY_MODEL_0, ENEMY_SKIN_0, 65536 + 32768, 50, -1, 25, 1);
				creepConfigs[1] = new EnemyCreepConfiguration(ENEMY_MODEL_0, ENEMY_SKIN_1, 65536 * 2, 60, -1, 25, 0);
				creepConfigs[2] = new EnemyCreepConfiguration(ENEMY_MODEL_0, ENEMY_SKIN_2, 78643, 135, 10, 25, 3);
				
				creepConfigs[3] = new EnemyCreepConfiguration(ENEMY_MODEL_1, ENEMY_SKIN_3, 78643, 80, -1, 25, 0);
				creepConfigs[4] = new EnemyCreepConfiguration(ENEMY_MODEL_1, ENEMY_SKIN_4, 65536 + 32768, 90, -1, 25, 0);
				creepConfigs[5] = new EnemyCreepConfiguration(ENEMY_MODEL_1, ENEMY_SKIN_5, 65536 + 19660 , 110, 3, 25, 0);
				
			} else if (difficulty == GameConstants.DIFFICULTY_HARD || difficulty == GameConstants.DIFFICULTY_DEADLY) {
				
				// Hard and deadly raise them again (skin 0 has 60 and 30). A few rows also change
				// the third or fifth argument, such as skin 4 taking 10 where normal had -1.
				creepConfigs[0] = new EnemyCreepConfiguration(ENEMY_MODEL_0, ENEMY_SKIN_0, 65536 + 32768, 60, -1, 30, 1);
				creepConfigs[1] = new EnemyCreepConfiguration(ENEMY_MODEL_0, ENEMY_SKIN_1, 65536 * 2, 70, -1, 30, 0);
				creepConfigs[2] = new EnemyCreepConfiguration(ENEMY_MODEL_0, ENEMY_SKIN_2, 78643, 170, 10, 30, 3);
				
				creepConfigs[3] = new EnemyCreepConfiguration(ENEMY_MODEL_1, ENEMY_SKIN_3, 78643, 100, -1, 30, 0);
				creepConfigs[4] = new EnemyCreepConfiguration(ENEMY_MODEL_1, ENEMY_SKIN_4, 65536 + 32768, 110, 10, 30, 0);
				creepConfigs[5] = new EnemyCreepConfiguration(ENEMY_MODEL_1, ENEMY_SKIN_5, 65536 + 19660 , 130, 3, 30, 0);
				
			}
			
		}
		
		return creepConfigs;
	}
	
	@Override
	public int[] getShadowMapResourceIds() {
		return new int[] { 
				R.drawable.garden_shadowmap, // just the one map for the whole level
		};
	}
	
	@Override
	public float[] getShadowMapZSplits() {
		return null;
	}
	
	@Override
	public void onAreaCompleted(int areaNumber, World world, LevelData levelData) {
		// areaNumber is 1-based: area N is areas[N - 1], so passing 0 would throw
		// ArrayIndexOutOfBoundsException.
		LevelArea area = levelData.levelEntities.areas[areaNumber - 1];
		area.isCompleted = true;
		// Resets the wave counter that onAreaEntered sets to 1 when it deploys an area's first
		// wave.
		world.areaWave = 0;
		
		Door[] doors = area.doors;
		
		// Areas 1 to 6 all open every door of the finished area and play SOUND_DOOR1. Any other area
		// number is only marked completed.
		switch (areaNumber) {
		case 1:
		case 2:
			for (int j = 0; j < doors.length; j++) {
				Door door = doors[j];
				door.open();
			}
			
			gameResources.soundManager.playSound(GameConstants.SOUND_DOOR1, true);
			break;
		case 3:
			for (int j = 0; j < doors.length; j++) {
				Door door = doors[j];
				door.open();
			}
			
			gameResources.soundManager.playSound(GameConstants.SOUND_DOOR1, true);
			break;
		case 4:
			for (int j = 0; j < doors.length; j++) {
				Door door = doors[j];
				door.open();
			}
			
			gameResources.soundManager.playSound(GameConstants.SOUND_DOOR1, true);
			break;
		case 5:
			for (int j = 0; j < doors.length; j++) {
				Door door = doors[j];
				door.open();
			}
			
			gameResources.soundManager.playSound(GameConstants.SOUND_DOOR1, true);
			break;
		case 6:
			for (int j = 0; j < doors.length; j++) {
				Door door = doors[j];
				door.open();
			}
			
			gameResources.soundManager.playSound(GameConstants.SOUND_DOOR1, true);
			break;
		}
		
	}
	
	@Override
	public void onLevelStart(World world, LevelData levelData) {
		// In letter mode the level opens on the captor's letter with its laugh; otherwise the game
		// state is left unchanged.
		if (isLetterDisplayMode(world)) {
			world.gameState = GameConstants.STATE_READ_LETTER;
			world.text = "Message from: YOUR CAPTOR\n\nWelcome to my garden.\nI've got my best invention\nhere to stop you from getting\ninto my castle.\nI've got my eye on you!\n\n MUAHAHAHA";
			gameResources.soundManager.playSound(GameConstants.SOUND_CAPTOR_MUAHAHA, true);
		}
	}
	
	@Override
	public void onAreaEntered(int areaNumber, World world, LevelData levelData) {
		// areas is 0-based, so below, areas[1], areas[2] and areas[3] are areas 2, 3 and 4, and
		// areas[4] and areas[5] are areas 5 and 6.
		LevelArea[] areas = levelData.levelEntities.areas;
		LevelArea area = areas[areaNumber - 1];
		
		// Runs on every entry, before any branch, whether or not the area has waves left.
		resetEnemyChargeTime(world);
		
		Door[] doors = area.doors;
		
		// Area 1 is the hub: its door "9" stays shut until areas 2 and 3 are both completed, opens
		// while area 4 is unfinished, and once area 4 is done only the boss door "1" is left open.
		if (areaNumber == 1) {
			if (areas[1].isCompleted == false || areas[2].isCompleted == false) {
				boolean playSound = false;
				
				for (int j = 0; j < doors.length; j++) {
					Door door = doors[j];
					if (door.id.equals("9")) {
						// Only doors not already fully closed are closed, so the sound plays only
						// when something moves; re-entering with door "9" already shut is silent.
						if (door.position != Door.POSITION_FULLY_CLOSED) {
							door.close();
							playSound = true;
						}
						
					}
				}
				
				if (playSound) {
					gameResources.soundManager.playSound(GameConstants.SOUND_DOOR1, true);
				}
			}
			
			// Example: with areas 2 and 3 done and area 4 not, door "9" opens with SOUND_DOOR1.
			// With area 4 done, the else-if below runs instead, whatever the state of areas 2 and
			// 3.
			if (areas[1].isCompleted && areas[2].isCompleted && areas[3].isCompleted == false) {
				boolean playSound = false;
				
				for (int j = 0; j < doors.length; j++) {
					Door door = doors[j];
					if (door.id.equals("9")) {
						if (door.position != Door.POSITION_FULLY_OPEN) {
							door.open();
							playSound = true;
						}
					}
				}
				
				if (playSound) {
					gameResources.soundManager.playSound(GameConstants.SOUND_DOOR1, true);
				}
			} else if (areas[3].isCompleted) {
				// open boss door and close the other doors
				boolean playDrawSound = false;
				boolean playCloseSound = false;
				
				for (int j = 0; j < doors.length; j++) {
					Door door = doors[j];
					if (door.id.equals("1")) {
						if (door.position != Door.POSITION_FULLY_OPEN) {
							door.open();
							playDrawSound = true;
						}
						
					} else {
						if (door.position != Door.POSITION_FULLY_CLOSED) {
							door.close();
							playCloseSound = true;
						}
					}
				}
				
				if (playDrawSound) {
					gameResources.soundManager.playSound(GameConstants.SOUND_DOOR2, true);
				}
				
				if (playCloseSound) {
					gameResources.soundManager.playSound(GameConstants.SOUND_DOOR1, true);
				}
				
				respawnInBossRoom = true;
				
				// A new GardenBoss is created at area 1's bossSpawn on each such entry, replacing
				// world.boss.
				world.boss = new GardenBoss(area.bossSpawn, area, gameResources, world.difficulty);
				
				// checkAmmo runs here and before every wave deployment, after the doors have been
				// set.
				checkAmmo(world, area);
			}
		} else if (areaNumber == 4) {
			// Area 4's waves start only once areas 5 and 6 are completed; until then, entering it
			// deploys nothing.
			if (areas[4].isCompleted && areas[5].isCompleted) {
				// A completed area is replayed only when alwaysPlayArea returns true.
				if (area.isCompleted == false || alwaysPlayArea()) {
					checkAmmo(world, area);
					
					// Doors close and wave 1 is deployed only when countWavesForDifficulty reports
					// at least one wave; with zero, the doors stay as they are.
					if (countWavesForDifficulty(world, area) > 0) {
						for (int j = 0; j < doors.length; j++) {
							Door door = doors[j];
							door.close();
						}
						
						gameResources.soundManager.playSound(GameConstants.SOUND_DOOR1, true);
						world.areaWave = 1; 
						deployWave(area, world, levelData);
					}
				}
			}
			
			// Separately from the waves, an unfinished area 4 has its door "4" closed on every
			// entry, even while areas 5 and 6 are still incomplete.
			if (area.isCompleted == false || alwaysPlayArea()) {
				boolean playSound = false;
				
				for (int j = 0; j < doors.length; j++) {
					Door door = doors[j];
					if (door.id.equals("4")) {
						if (door.position != Door.POSITION_FULLY_CLOSED) {
							door.close();
							playSound = true;
						}
					}
				}
				
				if (playSound) {
					gameResources.soundManager.playSound(GameConstants.SOUND_DOOR1, true);
				}
			}
			
		} else if (area.isCompleted == false || alwaysPlayArea()) {
			checkAmmo(world, area);
			
			if (countWavesForDifficulty(world, area) > 0) {
				for (int j = 0; j < doors.length; j++) {
					Door door = doors[j];
					door.close();
				}
				
				gameResources.soundManager.playSound(GameConstants.SOUND_DOOR1, true);
				// Set to 1 before deployWave so the first wave is wave 1; onAreaCompleted puts it
				// back to 0.
				world.areaWave = 1; 
				deployWave(area, world, levelData);
			}
		}
		
	}

	@Override
	public void release() {
		super.release();
		// Dropping the cache makes the next getEnemyCreepConfigurations call rebuild it.
		creepConfigs = null;
	}
	
	@Override
	public void onItemAcquired(GameItem item, World world, LevelData levelData) {
	}

	@Override
	public void init(World world, LevelData levelData) {
		// Only area 1 (index 0) is touched. Door "1" becomes the boss door, and both it and door
		// "9" start fully closed, set directly on position and state rather than through close(),
		// with no sound played.
		LevelArea area = levelData.levelEntities.areas[0];
		
		Door[] doors = area.doors;
		for (int j = 0; j < doors.length; j++) {
			Door d = doors[j];
			if (d.id.equals("1")) {
				d.isBossDoor = true;
				d.position = Door.POSITION_FULLY_CLOSED;
				d.state = Door.STATE_CLOSED;
            } else if (d.id.equals("9")) {
				d.position = Door.POSITION_FULLY_CLOSED;
				d.state = Door.STATE_CLOSED;
			}
		}
	}

	@Override
	public void onBossKilled(World world, LevelData levelData) {
		// Runs first in both branches, before the game state changes.
		onLevelComplete(world);
		
		if (isLetterDisplayMode(world)) {
			world.gameState = GameConstants.STATE_READ_LETTER;
			// Set only in the letter branch, which leaves pendingState untouched.
			world.quitAfterLetter = true;
			world.text = "Message from: YOUR CAPTOR\n\nImpossible!!!!!!\nDo you know how long it took\nme to build him?!\nErrrr uhhh you'll never\nmake it to umm...\nSoon you will die!\nI'm sure of it!!\n\nMUAHAHAHA!!";
			gameResources.soundManager.playSound(GameConstants.SOUND_CAPTOR_MUAHAHA, true);
		} else {
			// Without letters, the achievements screen shows first and the level result is stored
			// as the pending state.
			world.pendingState = GameConstants.STATE_LEVEL_RESULT;
			world.gameState = GameConstants.STATE_ACHIEVEMENTS;
		}
	}
	
}
