/*
 * Configures the tower level: it returns fixed resource ids, builds difficulty-dependent creep
 * stats once, and drives progress through the areas. Area numbers passed to the callbacks are
 * 1-based, while the areas array is 0-based. Sixth area areas[5] holds doors "7" to "10", and init
 * marks door "10" as the boss door. Each entry keeps every one of those doors shut until its
 * matching area 1 to 4 is completed, and completing that area opens the area's own doors plus its
 * door. Killing the boss completes the level and then either shows a closing letter or moves to
 * the achievements state.
 */
package com.zalretra.deadlychambers.level;

import com.zalretra.deadlychambers.GameConstants;
import com.zalretra.deadlychambers.GameItem;
import com.zalretra.deadlychambers.GameResources;
import com.zalretra.deadlychambers.R;
import com.zalretra.deadlychambers.World;
import com.zalretra.deadlychambers.gameobjects.TowerBoss;

public class TowerLevelScript extends BaseLevelScript {
	private static final String TAG = "TowerLevelScript";

	public static final int ENEMY_MODEL_0 = 0;
	public static final int ENEMY_MODEL_1 = 1;
	
	public static final int ENEMY_SKIN_0 = 0;
	public static final int ENEMY_SKIN_1 = 1;
	public static final int ENEMY_SKIN_2 = 2;
	public static final int ENEMY_SKIN_3 = 3;
	public static final int ENEMY_SKIN_4 = 4;
	public static final int ENEMY_SKIN_5 = 5;
	
	/**
	 * Built lazily by getEnemyCreepConfigurations and cleared in release, so the first call after
	 * release builds it again.
	 */
	private EnemyCreepConfiguration[] creepConfigs;
	
	public TowerLevelScript(GameResources gameResources, byte difficulty) {
		super(gameResources, difficulty);
	}

	@Override
	public boolean isLevelS3DFormat() {
		return true;
	}

	@Override
	public int getLevelResourceId() {
		return R.raw.tower;
	}
	
	@Override
	public int getLevelLightmapResourceId() {
		return R.raw.tower_lightmap;
	}
	
	@Override
	public int getLevelSkyboxModelResourceId() {
		return R.raw.skybox;
	}
	
	@Override
	public int getLevelSkyboxTextureResourceId() {
		return R.drawable.tower_skybox_tex;
	}

	@Override
	public int getMusicId() {
		return 5;
	}

	@Override
	public float getZFar() {
		return 86.5f;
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
	public int getLevelLightmapTextureResourceId() {
		return R.drawable.tower_lightmap_tex;
	}

	@Override
	public int getLevelTextureResourceId() {
		return R.drawable.tower_tex;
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
	public int getBossDoorMovementType() {
		return DOOR_MOVEMENT_TYPE_UP;
	}

	@Override
	public int getDoorMovementType() {
		return DOOR_MOVEMENT_TYPE_UP;
	}

	@Override
	public int getLevelBossDoorModelResourceId() {
		return R.raw.dungeon_door;
	}

	@Override
	public int getLevelFireResourceId() {
		return R.drawable.fire_tex;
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
		// A new array is allocated on every call; it holds a single wizard boss entry.
		return new EnemyBossConfiguration[] {
				new EnemyBossConfiguration(R.raw.wizardboss, R.drawable.wizardboss_tex)
		};
	}
	
	@Override
	public int[] getEnemyCreepModels() {
		// Index 0 and 1 equal ENEMY_MODEL_0 and ENEMY_MODEL_1.
		return new int[] {R.raw.monster6, R.raw.monster3};
	}
	
	@Override
	public int[] getEnemyCreepSkins() {
		// Six skins in ENEMY_SKIN_0..5 order; the creep table pairs skins 0 to 2 with model 0 and
		// skins 3 to 5 with model 1.
		return new int[] {R.drawable.monster6_skin1_256, R.drawable.monster6_skin2_256, 
				R.drawable.monster6_skin3_256, R.drawable.monster3_skin1_256, 
				R.drawable.monster3_skin2_256, R.drawable.monster3_skin3_256};
	}
	
	/**
	 * SOUND_DOOR1 maps to door1_sound, which is the id played whenever this script opens or closes
	 * doors.
	 */
	@Override
	public int[] getSoundMapResourceIds() {
		// Pairs of sound id and raw resource id
		return new int[] {
				GameConstants.SOUND_MONSTER1_ATTACK, R.raw.monster3_attack_sound,
				GameConstants.SOUND_MONSTER1_HURT, R.raw.monster3_hurt_sound,
				GameConstants.SOUND_MONSTER1_DEATH, R.raw.monster3_death_sound,
				GameConstants.SOUND_MONSTER2_ATTACK, R.raw.monster1_attack_sound,
				GameConstants.SOUND_MONSTER2_HURT, R.raw.monster1_hurt_sound,
				GameConstants.SOUND_MONSTER2_DEATH, R.raw.monster1_death_sound,
				GameConstants.SOUND_DOOR1, R.raw.door1_sound,
				GameConstants.SOUND_BOSS1, R.raw.wizard_spawn_sound,
				GameConstants.SOUND_BOSS2, R.raw.wizard_attack_1_sound,
				GameConstants.SOUND_BOSS3, R.raw.wizard_attack_2_sound,
				GameConstants.SOUND_BOSS4, R.raw.wizard_hurt_sound,
				GameConstants.SOUND_BOSS5, R.raw.wizard_teleport_sound,
				GameConstants.SOUND_BOSS6, R.raw.wizard_death_sound
		};
	}

	@Override
	public EnemyCreepConfiguration[] getEnemyCreepConfigurations() {
		// Only the first call builds the table, using the difficulty passed to the constructor;
		// later calls return the same cached array.
		if (creepConfigs == null) {
			// If difficulty matches none of the checked values, the table stays six nulls and is
			// still cached.
			creepConfigs = new EnemyCreepConfiguration[6];
			if (difficulty == GameConstants.DIFFICULTY_EASY) {
				creepConfigs[0] = new EnemyCreepConfiguration(ENEMY_MODEL_0, ENEMY_SKIN_0, 72089, 50,  -1, 20, 0);
				creepConfigs[1] = new EnemyCreepConfiguration(ENEMY_MODEL_0, ENEMY_SKIN_1, 85196, 60,  -1, 20, 0);
				creepConfigs[2] = new EnemyCreepConfiguration(ENEMY_MODEL_0, ENEMY_SKIN_2, 78643, 80,  -1, 20, 0);
				creepConfigs[3] = new EnemyCreepConfiguration(ENEMY_MODEL_1, ENEMY_SKIN_3, 85196, 30,  -1, 20, 1);
				creepConfigs[4] = new EnemyCreepConfiguration(ENEMY_MODEL_1, ENEMY_SKIN_4, 117964, 40, -1, 20, 0);
				creepConfigs[5] = new EnemyCreepConfiguration(ENEMY_MODEL_1, ENEMY_SKIN_5, 78643, 90, 10, 20, 3);
			} else if (difficulty == GameConstants.DIFFICULTY_NORMAL) {
				creepConfigs[0] = new EnemyCreepConfiguration(ENEMY_MODEL_0, ENEMY_SKIN_0, 78643, 80,  -1, 25, 0);
				creepConfigs[1] = new EnemyCreepConfiguration(ENEMY_MODEL_0, ENEMY_SKIN_1, 98304, 90,  -1, 25, 0);
				creepConfigs[2] = new EnemyCreepConfiguration(ENEMY_MODEL_0, ENEMY_SKIN_2, 85196, 110, 3,  25, 0);
				creepConfigs[3] = new EnemyCreepConfiguration(ENEMY_MODEL_1, ENEMY_SKIN_3, 98304, 50,  -1, 25, 1);
				creepConfigs[4] = new EnemyCreepConfiguration(ENEMY_MODEL_1, ENEMY_SKIN_4, 131072, 60, -1, 25, 0);
				creepConfigs[5] = new EnemyCreepConfiguration(ENEMY_MODEL_1, ENEMY_SKIN_5, 78643, 160, 10, 25, 3);
			} else if (difficulty == GameConstants.DIFFICULTY_HARD || difficulty == GameConstants.DIFFICULTY_DEADLY) {
				creepConfigs[0] = new EnemyCreepConfiguration(ENEMY_MODEL_0, ENEMY_SKIN_0, 78643, 100,  -1, 30, 0);
				creepConfigs[1] = new EnemyCreepConfiguration(ENEMY_MODEL_0, ENEMY_SKIN_1, 98304, 110, 10, 30, 0);
				creepConfigs[2] = new EnemyCreepConfiguration(ENEMY_MODEL_0, ENEMY_SKIN_2, 85196, 130, 3,  30, 0);
				creepConfigs[3] = new EnemyCreepConfiguration(ENEMY_MODEL_1, ENEMY_SKIN_3, 98304, 60,  -1, 30, 1);
				creepConfigs[4] = new EnemyCreepConfiguration(ENEMY_MODEL_1, ENEMY_SKIN_4, 131072, 70, -1, 30, 0);
				creepConfigs[5] = new EnemyCreepConfiguration(ENEMY_MODEL_1, ENEMY_SKIN_5, 78643, 170, 10, 30, 3);
			}
		}
		return creepConfigs;
	}
	
	@Override
	public void onAreaCompleted(int areaNumber, World world, LevelData levelData) {
		// areaNumber is 1-based, so area 1 is areas[0] and area 6 is areas[5].
		LevelArea area = levelData.levelEntities.areas[areaNumber-1];
		area.isCompleted = true;
		// The wave counter is cleared here; onAreaEntered sets it back to 1 only when the next
		// area has waves to deploy.
		world.areaWave = 0;
		Door[] doors = area.doors;
		// Areas 1 to 4 each unlock one door in areas[5]: 1 opens "7", 2 opens "8", 3 opens "9" and
		// 4 opens the boss door "10". Area 5 and any other number only get marked completed.
		switch (areaNumber) {
			case 1: {
				// Open all the doors in this area
				for (int i=0; i<doors.length; i++) {
					Door door = doors[i];
					door.open();
				}
				openDoor(levelData.levelEntities.areas[5], "7");
				// The door sound plays once per completion, however many doors were opened.
				gameResources.soundManager.playSound(GameConstants.SOUND_DOOR1, true);
			} break;
			
			case 2: {
				// Open all the doors in this area
				for (int i=0; i<doors.length; i++) {
					Door door = doors[i];
					door.open();
				}
				openDoor(levelData.levelEntities.areas[5], "8");
				gameResources.soundManager.playSound(GameConstants.SOUND_DOOR1, true);
			} break;
			
			case 3: {
				// Open all the doors in this area
				for (int i=0; i<doors.length; i++) {
					Door door = doors[i];
					door.open();
				}
				openDoor(levelData.levelEntities.areas[5], "9");
				gameResources.soundManager.playSound(GameConstants.SOUND_DOOR1, true);
			} break;
			
			case 4: {
				// Open all the doors in this area
				for (int i=0; i<doors.length; i++) {
					Door door = doors[i];
					door.open();
				}
				openDoor(levelData.levelEntities.areas[5], "10");
				gameResources.soundManager.playSound(GameConstants.SOUND_DOOR1, true);
			} break;
			
			case 5: {
			} break;
		}
	}
	
	@Override
	public void onAreaEntered(int areaNumber, World world, LevelData levelData) {
		LevelArea[] areas = levelData.levelEntities.areas;
		LevelArea area = areas[areaNumber-1];
		// This runs on every entry, including entries into areas that are already completed.
		resetEnemyChargeTime(world);
		Door[] doors = area.doors;
		// A completed area is played again only when alwaysPlayArea() returns true.
		if (!area.isCompleted || alwaysPlayArea()) {
			checkAmmo(world, area);
			// Doors close and wave 1 deploys only if the area has at least one wave for the
			// current difficulty; with none, the doors stay as they were.
			if (countWavesForDifficulty(world, area) > 0) {
				for (int i=0; i<doors.length; i++) {
					Door door = doors[i];
					door.close();
				}
				gameResources.soundManager.playSound(GameConstants.SOUND_DOOR1, true);
				world.areaWave =1;
				deployWave(area, world, levelData);
			}
			if (area.bossSpawn != null) {
				// The flag is set on every qualifying entry, but the boss is created and the doors
				// shut only while world.boss is still null, so re-entering does not spawn a second
				// boss.
				respawnInBossRoom = true;
				if (world.boss == null) {
					world.boss = new TowerBoss(area.bossSpawn, area, gameResources, world.difficulty);
					for (int i=0; i<doors.length; i++) {
						Door door = doors[i];
						door.close();
					}
					gameResources.soundManager.playSound(GameConstants.SOUND_DOOR1, true);
				}
			}
		}
		
		// Close door into area until its completed
		if (!areas[0].isCompleted) {
			// Each of these checks ties one of areas 1 to 4 to its door in areas[5], mirroring the
			// openDoor calls in onAreaCompleted. Example: if only area 1 is done, doors "8", "9"
			// and "10" are shut again on this entry.
			closeDoor(areas[5], "7");
		}
		
		if (!areas[1].isCompleted) {
			closeDoor(areas[5], "8");
		}
		
		if (!areas[2].isCompleted) {
			closeDoor(areas[5], "9");
		}
		
		if (!areas[3].isCompleted) {
			closeDoor(areas[5], "10");
		}
	}

	@Override
	public void onLevelStart(World world, LevelData levelData) {
		// Outside letter mode the level starts with no extra action.
		if (isLetterDisplayMode(world)) {
			world.gameState = GameConstants.STATE_READ_LETTER;
			world.text = "Message from: YOUR CAPTOR\n\nYou must think you're pretty\ngreat making it all\nthe way here, huh?  I'm\nwaiting for you at the top...\n\n MUAHAHAHA";
			gameResources.soundManager.playSound(GameConstants.SOUND_CAPTOR_MUAHAHA, true);
		}
	}

	@Override
	public void release() {
		// The base release runs first; then the cached creep table is dropped.
		super.release();
		creepConfigs = null;
	}

	@Override
	public int getLevelBossDoorTextureResourceId() {
		return R.drawable.dungeon_boss_door_tex;
	}

	@Override
	public void init(World world, LevelData levelData) {
		// Only the first door in areas[5] with id "10" is marked; if none has that id, no door
		// becomes the boss door.
		Door[] areaDoors5 = levelData.levelEntities.areas[5].doors;
		for (int i=0; i<areaDoors5.length; i++) {
			Door d = areaDoors5[i];
			if (d.id.equals("10")) {
				d.isBossDoor = true;
				break;
			}
		}
	}

	/**
	 * Item pickups trigger no tower-specific behaviour.
	 */
	@Override
	public void onItemAcquired(GameItem item, World world, LevelData levelData) {
	}

	@Override
	public void onBossKilled(World world, LevelData levelData) {
		// onLevelComplete runs before either branch, so it happens whether or not a letter is
		// shown.
		onLevelComplete(world);
		if (isLetterDisplayMode(world)) {
			world.gameState = GameConstants.STATE_READ_LETTER;
			// Unlike the letter shown at level start, this one sets quitAfterLetter.
			world.quitAfterLetter = true;
			world.text = "Message from: YOUR CAPTOR\n\nI admit defeat.  I will hold\nyou here no longer, unless\nyou want to stay and play\nagain...\n\nMUAHAHAHA!!";
			gameResources.soundManager.playSound(GameConstants.SOUND_CAPTOR_MUAHAHA, true);
		} else {
			// Without letter mode, the game enters the achievements state and queues the level
			// result as the pending state.
			world.pendingState = GameConstants.STATE_LEVEL_RESULT;
			world.gameState = GameConstants.STATE_ACHIEVEMENTS;
		}
	}

	@Override
	public int getSkyboxZRotation() {
		return 0;
	}

	@Override
	public int[] getShadowMapResourceIds() {
		return new int[] {R.drawable.tower_shadowmap1, R.drawable.tower_shadowmap2};
	}

	@Override
	public float[] getShadowMapZSplits() {
		// One split value, 80/3 ≈ 26.67, for the two shadow maps returned above.
		return new float[] {80.0f / 3.0f};
	}
}
