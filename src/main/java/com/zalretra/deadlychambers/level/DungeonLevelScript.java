/*
 * Configures the dungeon level: fixed resource ids for geometry, lighting, doors, portals, skybox
 * and sounds, creep stats that depend on difficulty, and handlers for areas being entered or
 * completed, the boss dying and items being picked up. Entering an unfinished area that has waves
 * closes its doors and starts wave 1. In the boss area, entering also creates the boss once.
 * Completing an area opens doors chosen by area number and then re-checks the boss door in area 2.
 * init must run first, because it marks the door that checkForBossDoor acts on, and that door is
 * unlocked by spending one of the player's boss keys. When letter display mode is on, several
 * handlers switch the world into the letter-reading state.
 */
package com.zalretra.deadlychambers.level;

import android.util.Log;

import com.zalretra.deadlychambers.GameConstants;
import com.zalretra.deadlychambers.GameItem;
import com.zalretra.deadlychambers.GameResources;
import com.zalretra.deadlychambers.R;
import com.zalretra.deadlychambers.World;
import com.zalretra.deadlychambers.gameobjects.DungeonBoss;

public class DungeonLevelScript extends BaseLevelScript {

	/**
	 * Model constants index the array returned by getEnemyCreepModels, so reordering that array
	 * changes which model every creep configuration below uses.
	 */
	public static final int 			ENEMY_MODEL_0 = 0;
	public static final int 			ENEMY_MODEL_1 = 1;
	/**
	 * Skin constants index getEnemyCreepSkins: skins 0 to 2 are the first monster's textures and 3
	 * to 5 the second's, and the creep configurations pair them with ENEMY_MODEL_0 and
	 * ENEMY_MODEL_1 to match.
	 */
	public static final int				ENEMY_SKIN_0 = 0;
	public static final int				ENEMY_SKIN_1 = 1;
	public static final int				ENEMY_SKIN_2 = 2;
	public static final int				ENEMY_SKIN_3 = 3;
	public static final int				ENEMY_SKIN_4 = 4;
	public static final int				ENEMY_SKIN_5 = 5;
	
	static final String TAG = "DungeonLevelScript";
	
	public DungeonLevelScript(GameResources gameResources, byte difficulty) {
		super(gameResources, difficulty);
	}

	@Override
	public boolean isLevelS3DFormat() {
		return true;
	}

	@Override
	public int getLevelResourceId() {
		return R.raw.dungeon;
	}
	
	@Override
	public int getLevelLightmapResourceId() {
		return R.raw.dungeon_lightmap;
	}

	@Override
	public int getLevelLightmapTextureResourceId() {
		return R.drawable.dungeon_lightmap_tex;
	}
	
	@Override
	public int getLevelTextureResourceId() {
		return R.drawable.dungeon_tex;
	}

	@Override
	public int getLevelDoorModelResourceId() {
		return R.raw.dungeon_door;
	}

	@Override
	public int getLevelBossDoorModelResourceId() {
		return R.raw.dungeon_door;
	}

	@Override
	public int getLevelBossDoorTextureResourceId() {
		return R.drawable.dungeon_boss_door_tex;
	}
	
	@Override
	public int getLevelDoorTextureResourceId() {
		return R.drawable.dungeon_door_tex;
	}

	@Override
	public int[] getShadowMapResourceIds() {
		return new int[] {
			R.drawable.dungeon_shadowmap
		};
	}
	
	@Override
	public float[] getShadowMapZSplits() {
		// Only one shadow map is supplied, and no split distances go with it.
		return null;
	}
	
	@Override
	public int getLevelFireResourceId() {
		return R.drawable.fire_tex;
	}
	
	@Override
	public int getLevelSkyboxModelResourceId() {
		return R.raw.skybox;
	}

	@Override
	public int getLevelSkyboxTextureResourceId() {
		return R.drawable.dungeon_skybox_tex;
	}
	
	@Override
	public int getSkyboxZRotation() {
		return 0;
	}
	
	@Override
	public int getMusicId() {
		return 1;
	}
	
	@Override
	public float getZFar() {
		// Far clip distance for level geometry; the skybox has its own, larger far value below.
		return 95;
	}

	@Override
	public float getSkyboxZFar() {
		return 1000;
	}
	
	@Override
	public boolean hasSkybox() {
		return true;
	}

	@Override
	public int getBossDoorMovementType() {
		return 0;
	}
	
	@Override
	public int getDoorMovementType() {
		return 0;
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
		// A single boss entry, pairing the boss model with its texture.
		return new EnemyBossConfiguration[] {
				new EnemyBossConfiguration(R.raw.dungeonboss, R.drawable.dungeonboss_tex_512)
		};
	}
	
	/**
	 * Flat list that must keep an even length: even slots hold sound ids, odd slots hold
	 * resources. SOUND_DOOR1 is the door sound played by the area handlers below.
	 */
	@Override
	public int[] getSoundMapResourceIds() {	
		// pairs of sound id and sound resource
		return new int[] { 
				GameConstants.SOUND_MONSTER1_ATTACK, R.raw.monster1_attack_sound,
				GameConstants.SOUND_MONSTER1_HURT, R.raw.monster1_hurt_sound,
				GameConstants.SOUND_MONSTER1_DEATH, R.raw.monster1_death_sound,
				GameConstants.SOUND_MONSTER2_ATTACK, R.raw.monster2_attack_sound,
				GameConstants.SOUND_MONSTER2_HURT, R.raw.monster2_hurt_sound,
				GameConstants.SOUND_MONSTER2_DEATH, R.raw.monster2_death_sound,
				GameConstants.SOUND_DOOR1, R.raw.door1_sound,
				GameConstants.SOUND_BOSS1, R.raw.boss_stomp_sound,
				GameConstants.SOUND_BOSS2, R.raw.ogre_hammer_sound,
				GameConstants.SOUND_BOSS3, R.raw.ogre_hurt_sound,
				GameConstants.SOUND_BOSS4, R.raw.ogre_warcry_sound,
				GameConstants.SOUND_BOSS5, R.raw.ogre_death_sound
		};
	}
	
	@Override
	public int[] getEnemyCreepModels() {
		return new int[] { 
			R.raw.monster1,				// ENEMY_MODEL_0
			R.raw.monster2				// ENEMY_MODEL_1
		};
	}

	@Override
	public int[] getEnemyCreepSkins() {
		return new int[] { 
			R.drawable.monster1_skin1_256,		// ENEMY_SKIN_0
			R.drawable.monster1_skin2_256,		// ENEMY_SKIN_1
			R.drawable.monster1_skin3_256,		// ENEMY_SKIN_2
			R.drawable.monster2_skin1_256,		// ENEMY_SKIN_3
			R.drawable.monster2_skin2_256,		// ENEMY_SKIN_4
			R.drawable.monster2_skin3_256		// ENEMY_SKIN_5
			};
	}

	/**
	 * Built on first request and cached until release clears it.
	 */
	private EnemyCreepConfiguration[] creepConfigs;
	
	@Override
	public EnemyCreepConfiguration[] getEnemyCreepConfigurations() {
		// Difficulty is read only while building, so the cached array keeps the difficulty seen on
		// the first call.
		if (creepConfigs == null) {
			// Six slots, one per skin: slot i uses ENEMY_SKIN_i. If difficulty matches none of the
			// four constants tested below, every slot stays null and that array is what gets
			// cached.
			creepConfigs = new EnemyCreepConfiguration[6];
			
			if (difficulty == GameConstants.DIFFICULTY_EASY) {		
				// Arguments run model, skin, speed, hp, projectile config, damage, material
				// resistance, so projectile comes before damage. For example, slot 2 on easy has
				// 30 hp, projectile config 3 and damage 10, while -1 in the projectile position
				// means no projectile attack.
				creepConfigs[0] = new EnemyCreepConfiguration(ENEMY_MODEL_0, ENEMY_SKIN_0, 117964, 10, -1, 10, -1);
				creepConfigs[1] = new EnemyCreepConfiguration(ENEMY_MODEL_0, ENEMY_SKIN_1,   85196, 70, -1, 10, -1);
				creepConfigs[2] = new EnemyCreepConfiguration(ENEMY_MODEL_0, ENEMY_SKIN_2, 98304, 30,  3, 10, -1);
				// Creeps on the second model pass 0 for material resistance, where creeps on the
				// first model pass -1.
				creepConfigs[3] = new EnemyCreepConfiguration(ENEMY_MODEL_1, ENEMY_SKIN_3, 85196, 20, -1, 10,  0);
				creepConfigs[4] = new EnemyCreepConfiguration(ENEMY_MODEL_1, ENEMY_SKIN_4, 117964, 25, -1, 10,  0);
				creepConfigs[5] = new EnemyCreepConfiguration(ENEMY_MODEL_1, ENEMY_SKIN_5, 98304, 30, -1, 10,  0);
				
			} else if (difficulty == GameConstants.DIFFICULTY_NORMAL) {		
				// On normal, every creep deals 20 damage, and the last creep also gains projectile
				// config 10.
				creepConfigs[0] = new EnemyCreepConfiguration(ENEMY_MODEL_0, ENEMY_SKIN_0,   98304, 15, -1, 20, -1);
				creepConfigs[1] = new EnemyCreepConfiguration(ENEMY_MODEL_0, ENEMY_SKIN_1, 131072, 80, -1, 20, -1);
				creepConfigs[2] = new EnemyCreepConfiguration(ENEMY_MODEL_0, ENEMY_SKIN_2,  117964, 40,  3, 20, -1);
				creepConfigs[3] = new EnemyCreepConfiguration(ENEMY_MODEL_1, ENEMY_SKIN_3,  98304, 30, -1, 20,  0);
				creepConfigs[4] = new EnemyCreepConfiguration(ENEMY_MODEL_1, ENEMY_SKIN_4, 131072, 35, -1, 20,  0);
				creepConfigs[5] = new EnemyCreepConfiguration(ENEMY_MODEL_1, ENEMY_SKIN_5, 117964, 40, 10, 20,  0);
				
			} else if (difficulty == GameConstants.DIFFICULTY_HARD || difficulty == GameConstants.DIFFICULTY_DEADLY) {		
				// Hard and deadly share this table; damage rises to 30 for every creep.
				creepConfigs[0] = new EnemyCreepConfiguration(ENEMY_MODEL_0, ENEMY_SKIN_0,   98304, 20, -1, 30, -1);
				creepConfigs[1] = new EnemyCreepConfiguration(ENEMY_MODEL_0, ENEMY_SKIN_1, 131072, 90, -1, 30, -1);
				creepConfigs[2] = new EnemyCreepConfiguration(ENEMY_MODEL_0, ENEMY_SKIN_2,  117964, 60,  3, 30, -1);
				creepConfigs[3] = new EnemyCreepConfiguration(ENEMY_MODEL_1, ENEMY_SKIN_3,  98304, 40, -1, 30,  0);
				creepConfigs[4] = new EnemyCreepConfiguration(ENEMY_MODEL_1, ENEMY_SKIN_4, 131072, 50, -1, 30,  0);
				creepConfigs[5] = new EnemyCreepConfiguration(ENEMY_MODEL_1, ENEMY_SKIN_5, 117964, 60, 10, 30,  0);
			}
		}
		
		return creepConfigs;
	}
	
	@Override
	public void init(World w, LevelData levelData) {
		
		// door "5" of the second area is the boss door
		Door[] doors = levelData.levelEntities.areas[1].doors;
		
		// Stops at the first door with id "5". If none matches, no door is a boss door and
		// checkForBossDoor changes nothing. Index 1 requires the level to have at least two areas.
		for (int i = 0; i < doors.length; i++) {
			Door d = doors[i];
			
			if (d.id.equals("5")) {
				d.isBossDoor = true;
				break;
			}
		}
	}
	
	@Override
	public void onAreaCompleted(int areaNumber, World w, LevelData levelData) {
		// areaNumber is 1-based, so area 1 is areas[0].
		LevelArea area = levelData.levelEntities.areas[areaNumber - 1];
		area.isCompleted = true;
		
		// Clears the wave counter; onAreaEntered sets it back to 1 when it starts the next fight.
		w.areaWave = 0;
		
		// Only areas that define a boss key spawn point drop a key on completion.
		if (area.bossKeySpawn != null) {
			spawnBossKey(w, levelData, area.bossKeySpawn);
		}
		
		Door[] doors = area.doors;
		
		// Area numbers above 4 open no doors here but still reach the boss door check below.
		switch (areaNumber) {
		
		case 1:
			
			// check for first completion auto-unlock
			if (w.weaponUnlocks < 2) {
				// Unlocks only rise: a player who already has more than 2 keeps that value, and
				// the new value is also written to the save state.
				w.weaponUnlocks = 2;
				gameResources.saveStateManager.setWeaponUnlocks(2);
				w.gameState = GameConstants.STATE_WEAPON_UNLOCKED;
			}
			
			for (int i = 0; i < doors.length; i++)
				doors[i].open();
			// One door sound is played for the whole group rather than per door.
			gameResources.soundManager.playSound(GameConstants.SOUND_DOOR1, true);
			break;
			
		case 2:
			
			// Area 2 opens only doors "1" and "3"; the boss door in this area is left to
			// checkForBossDoor.
			for (int i = 0; i < doors.length; i++) {
				if (doors[i].id.equals("1") || doors[i].id.equals("3")) {
					doors[i].open();
				}
			}
			gameResources.soundManager.playSound(GameConstants.SOUND_DOOR1, true);
			break;
			
		case 3:
			
			for (int i = 0; i < doors.length; i++)
				doors[i].open();
			gameResources.soundManager.playSound(GameConstants.SOUND_DOOR1, true);
			break;
			
		case 4:
			for (int i = 0; i < doors.length; i++)
				doors[i].open();
			gameResources.soundManager.playSound(GameConstants.SOUND_DOOR1, true);
			break;
		}
		
		// Runs after the doors above are opened, so completing area 2 can also open its boss door
		// when it is unlocked or a key is in hand.
		checkForBossDoor(areaNumber, w, levelData);
	}
	
	@Override 
	public void onAreaEntered(int areaNumber, World w, LevelData levelData) {
		Log.d(TAG, "Area Entered " + areaNumber);
		
		LevelArea area = levelData.levelEntities.areas[areaNumber - 1];
	
		// Charge timers are reset on every entry, including into areas already completed.
		resetEnemyChargeTime(w);
		
		Door[] doors = area.doors;
		
		// A completed area is played again only when alwaysPlayArea returns true; otherwise the
		// boss door is re-checked and the area stays open.
		if (area.isCompleted && !alwaysPlayArea()) {
			checkForBossDoor(areaNumber, w, levelData);
		} else {
			// Ammo is checked before any wave is counted or deployed.
			checkAmmo(w, area);
			
			int wave0 = countWavesForDifficulty(w, area);
			
			// With zero waves for this difficulty, doors stay open and no wave starts, though a
			// boss spawn below is still handled.
			if (wave0 > 0) {
				for (int i = 0; i < doors.length; i++)
					doors[i].close();
				gameResources.soundManager.playSound(GameConstants.SOUND_DOOR1, true);
				// Set to 1 before deployWave so the first wave is current while it deploys.
				w.areaWave = 1;
				deployWave(area, w, levelData);
				
				// The captor's laugh plays only when area 1 starts its waves.
				if (areaNumber == 1) {
					gameResources.soundManager.playSound(GameConstants.SOUND_CAPTOR_LAUGH, true);
				}				
			}
			
			// check for guardian/boss spawn
			if (area.bossSpawn != null) {
				
				// check for first completion auto-unlock
				if (w.weaponUnlocks < 3) {
					// Entering any area with a boss spawn raises unlocks to 3, even if it has no
					// creep waves.
					w.weaponUnlocks = 3;
					gameResources.saveStateManager.setWeaponUnlocks(3);
					w.gameState = GameConstants.STATE_WEAPON_UNLOCKED;
				}
				
				// Set on every entry into the boss area.
				respawnInBossRoom = true;
				
				// The boss is created at most once per world; re-entering while it exists neither
				// spawns a second one nor closes the doors again.
				if (w.boss == null) {
					w.boss = new DungeonBoss(area.bossSpawn, area, gameResources, w.difficulty);
				
					for (int i = 0; i < doors.length; i++)
						doors[i].close();
					gameResources.soundManager.playSound(GameConstants.SOUND_DOOR1, true);
				}
			}
		}
	}
	
	// determines if a boss door needs to be opened/unlocked/locked
	private void checkForBossDoor(int areaNumber, World w, LevelData levelData) {
		
		// Only area 2 is checked, because init marks the boss door among area 2's doors.
		if (areaNumber == 2) {
			LevelArea area = levelData.levelEntities.areas[areaNumber - 1];
			Door[] doors = area.doors;
			boolean playSound = false;
			
			for (int i = 0; i < doors.length; i++) {
				
				Door d = doors[i];
				
				// is this a boss door?
				if (d.isBossDoor) {
					
					// is it already unlocked?
					if (d.isUnlocked) {
						
						// is it still closed? if so, open it
						if (d.position == Door.POSITION_FULLY_CLOSED) {
							d.open();
							playSound = true;
						}
						
					// only check locked doors
					} else {
						
						// do you have any boss keys?
						if (w.thisPlayer.bossKeys > 0) {
							// One key is spent per locked boss door, and the door stays unlocked
							// afterward, so later checks never spend another.
							w.thisPlayer.bossKeys--;
							d.isUnlocked = true;
							
							// is it still closed? if so, open it
							if (d.position == Door.POSITION_FULLY_CLOSED) {
								d.open();
								playSound = true;
							}
						} else {
							
							// close it if it's fully open
							if (d.position == Door.POSITION_FULLY_OPEN) {
								// Without a key, a locked boss door that is fully open is closed;
								// one that is moving is left alone.
								d.close();
								playSound = true;
							}					
						}
					}
				}
			}
			
			// One sound covers any number of door changes in this pass.
			if (playSound) {
				gameResources.soundManager.playSound(GameConstants.SOUND_DOOR1, true);
			}
		}
	}

	@Override
	public void onLevelStart(World w, LevelData levelData) {
		Log.d(TAG, "onLevelStart");
		
		// Outside letter display mode, starting the level changes no state.
		if (isLetterDisplayMode(w)) {
			w.gameState = GameConstants.STATE_READ_LETTER;
			w.text = "Message from: YOUR CAPTOR\n\nDoctor Chambers! Funny seeing\nyou here! Well, not that\nfunny I suppose being that\nI PUT YOU HERE MUAHAHA!!\nAnyway, if you really want to\nleave, find and kill the ogre\nand I'll think about letting\nyou go.\nGood luck! MUAHAHA!";
		
			gameResources.soundManager.playSound(GameConstants.SOUND_CAPTOR_MUAHAHA, true);
		}
	}
	
	@Override
	public void release() {
		super.release();
		// Dropping the cache makes the next getEnemyCreepConfigurations call rebuild it for the
		// current difficulty.
		creepConfigs = null;
	}

	@Override
	public void onBossKilled(World w, LevelData levelData) {
		
		// The level is marked complete before either display path is chosen.
		onLevelComplete(w);
		Log.d(TAG, "onBossKilled");
		
		if (isLetterDisplayMode(w)) {
			w.gameState = GameConstants.STATE_READ_LETTER;
			// Makes the game leave the level once the letter is dismissed.
			w.quitAfterLetter = true;
			w.text = "Message from: YOUR CAPTOR\n\nYou killed my ogre!\n\nHe never was too bright.\nIt's no matter.  You have\na long way to go to\nget out of here!\n\nMUAHAHA!";
			
			gameResources.soundManager.playSound(GameConstants.SOUND_CAPTOR_MUAHAHA, true);
		} else {		
			// Without letters, the achievements come first and the level result is queued next.
			w.pendingState = GameConstants.STATE_LEVEL_RESULT;		
			w.gameState = GameConstants.STATE_ACHIEVEMENTS;
		}
	}
	
	@Override
	public void onItemAcquired(GameItem item, World w, LevelData levelData) {
		
		// Other item types, or letter mode being off, leave game state unchanged.
		if (item.config.type == 4 && isLetterDisplayMode(w)) {
			w.gameState = GameConstants.STATE_READ_LETTER;
			w.text = "Message from: YOUR CAPTOR\n\nI wonder what this key is\nfor?  Does it look\nfamiliar to you?  I love\nthese games!\n\nMUAHAHA!";
			gameResources.soundManager.playSound(GameConstants.SOUND_CAPTOR_MUAHAHA, true);
		}
	}
	
}
