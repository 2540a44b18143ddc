/*
 * Supplies the corridors level's asset resource IDs, rendering settings, sound mapping and
 * difficulty-dependent creep stats, and runs the level's area flow through game callbacks. On
 * entering an area, onAreaEntered closes its doors and starts wave 1 when there are waves to
 * fight, and creates the boss the first time a boss area is entered while no boss exists.
 * onAreaCompleted marks the area done and reopens its doors. Creep configurations are built lazily
 * and cached in creepConfigs until release clears them. Level start and boss death can show captor
 * letters through world.text and STATE_READ_LETTER.
 */
package com.zalretra.deadlychambers.level;

import com.zalretra.deadlychambers.GameConstants;
import com.zalretra.deadlychambers.GameItem;
import com.zalretra.deadlychambers.GameResources;
import com.zalretra.deadlychambers.R;
import com.zalretra.deadlychambers.World;
import com.zalretra.deadlychambers.gameobjects.CorridorsBoss;

public class CorridorsLevelScript extends BaseLevelScript {
    
    /**
     * Positions in the array returned by getEnemyCreepModels: 0 is its first entry, 1 its second.
     */
    public static final int ENEMY_MODEL_0 = 0;
    public static final int ENEMY_MODEL_1 = 1;
    
    /**
     * Positions in the six-entry array returned by getEnemyCreepSkins; by position, 0 to 2 hold
     * the first model's textures and 3 to 5 the second's.
     */
    public static final int ENEMY_SKIN_0 = 0;
    public static final int ENEMY_SKIN_1 = 1;    
    public static final int ENEMY_SKIN_2 = 2;    
    public static final int ENEMY_SKIN_3 = 3;
    public static final int ENEMY_SKIN_4 = 4;    
    public static final int ENEMY_SKIN_5 = 5;
    
    private static final String TAG = "CorridorsLevelScript";

    /**
     * Filled on the first getEnemyCreepConfigurations call and reset to null by release; null
     * means not yet built.
     */
    private EnemyCreepConfiguration[] creepConfigs;
    
    public CorridorsLevelScript(GameResources gameResources, byte difficulty) {
        super(gameResources, difficulty);
    }

    @Override
    public boolean isLevelS3DFormat() {
        return true;
    }

    @Override
    public int getLevelResourceId() {
        return R.raw.corridors;
    }

    @Override
    public int getLevelLightmapResourceId() {
        return R.raw.corridors_lightmap;
    }

    @Override
    public int getLevelLightmapTextureResourceId() {
        return R.drawable.dungeon_lightmap_tex;
    }

    @Override
    public int getLevelTextureResourceId() {
        return R.drawable.corridors_tex;
    }

    @Override
    public int getLevelDoorModelResourceId() {
        return R.raw.dungeon_door;
    }

    @Override
    public int getLevelDoorTextureResourceId() {
        return R.drawable.corridors_door_tex;
    }
    
    @Override
    public int getLevelBossDoorTextureResourceId() {
        return 0;
    }

    @Override
    public int getLevelFireResourceId() {
        return R.drawable.fire_tex;
    }

    @Override
    public int getLevelSkyboxModelResourceId() {
        return 0;
    }

    @Override
    public int getLevelSkyboxTextureResourceId() {
        return 0;
    }

    @Override
    public int getSkyboxZRotation() {
        return 0;
    }

    @Override
    public int getMusicId() {
        return 2;
    }

    @Override
    public int[] getShadowMapResourceIds() {
        return new int[] {R.drawable.corridors_shadowmap};
    }

    @Override
    public float[] getShadowMapZSplits() {
        return null;
    }

    @Override
    public float getZFar() {
        return 150f;
    }

    @Override
    public float getSkyboxZFar() {
        return 0f;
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
    public void init(World world, LevelData levelData) {
        
    }

    @Override
    public boolean hasSkybox() {
        return false;
    }

    @Override
    public int getLevelBossDoorModelResourceId() {
        return R.raw.dungeon_door;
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
    public void onItemAcquired(GameItem item, World world, LevelData levelData) {
    }

    @Override
    public EnemyBossConfiguration[] getEnemyBossConfigurations() {
        // Unlike the creep configurations, a new array is built on every call; entry 0 uses the
        // knight assets and entry 1 the spider assets.
        return new EnemyBossConfiguration[] {
                new EnemyBossConfiguration(R.raw.corridorboss_knight, R.drawable.corridorboss_knight_tex),
                new EnemyBossConfiguration(R.raw.corridorboss_spider, R.drawable.corridorboss_spider_tex)};
    }

    /**
     * Entries must stay in id, resource order so the array length stays even; MONSTER1 ids map to
     * monster2 assets and MONSTER2 ids to monster5 assets, the same two creep models listed below.
     */
    @Override
    public int[] getSoundMapResourceIds() {
        // pairs of sound id and sound resource
        return new int[] {
            GameConstants.SOUND_MONSTER1_ATTACK, R.raw.monster2_attack_sound,
            GameConstants.SOUND_MONSTER1_HURT, R.raw.monster2_hurt_sound,
            GameConstants.SOUND_MONSTER1_DEATH, R.raw.monster2_death_sound,
            GameConstants.SOUND_MONSTER2_ATTACK, R.raw.monster5_attack_sound,
            GameConstants.SOUND_MONSTER2_HURT, R.raw.monster5_hurt_sound,
            GameConstants.SOUND_MONSTER2_DEATH, R.raw.monster5_death_sound,
            GameConstants.SOUND_DOOR1, R.raw.door1_sound,
            GameConstants.SOUND_BOSS1, R.raw.boss_stomp_sound,            
            GameConstants.SOUND_BOSS2, R.raw.knight_attack_sound,
            GameConstants.SOUND_BOSS3, R.raw.spider_knight_hurt_sound,
            GameConstants.SOUND_BOSS4, R.raw.knight_death_sound,
            GameConstants.SOUND_BOSS5, R.raw.spider_knight_attack_sound,
            GameConstants.SOUND_BOSS6, R.raw.spider_knight_death_sound};
    }

    @Override
    public int[] getEnemyCreepModels() {
        // Order matters, because ENEMY_MODEL_0 and ENEMY_MODEL_1 name these positions.
        return new int[] {R.raw.monster2, R.raw.monster5};
    }

    @Override
    public int[] getEnemyCreepSkins() {
        // Order matters, because ENEMY_SKIN_0 to ENEMY_SKIN_5 name these six positions.
        return new int[] {R.drawable.monster2_skin1_256, R.drawable.monster2_skin2_256,
                R.drawable.monster2_skin3_256, R.drawable.monster5_skin1_256,
                R.drawable.monster5_skin2_256, R.drawable.monster5_skin3_256};
    }

    @Override
    public EnemyCreepConfiguration[] getEnemyCreepConfigurations() {
        // The difficulty at the first call fixes the contents; later calls return the same array
        // until release clears it.
        if (creepConfigs == null) {
            // Six slots, one per skin; if difficulty matches none of the branches below, all six
            // stay null and that array is still cached and returned.
            creepConfigs = new EnemyCreepConfiguration[6];
    
            if (difficulty == GameConstants.DIFFICULTY_EASY) {
                // The third argument is a multiple of 32768 truncated by the int cast, e.g. 32768f
                // * 2.6f = 85196.8 is stored as 85196, and 32768f * 3.6f = 117964.8 as 117964.
                creepConfigs[0] = new EnemyCreepConfiguration(ENEMY_MODEL_0, ENEMY_SKIN_0, (int)(32768f * 2.6f), 20, -1, 10, 0);
                creepConfigs[1] = new EnemyCreepConfiguration(ENEMY_MODEL_0, ENEMY_SKIN_1, (int)(32768f * 3.6f), 25, -1, 10, 0);
                creepConfigs[2] = new EnemyCreepConfiguration(ENEMY_MODEL_0, ENEMY_SKIN_2, (int)(32768f * 3f), 30, -1, 10, 0);
                creepConfigs[3] = new EnemyCreepConfiguration(ENEMY_MODEL_1, ENEMY_SKIN_3, (int)(32768f * 2.6f), 30, -1, 20, 1);
                creepConfigs[4] = new EnemyCreepConfiguration(ENEMY_MODEL_1, ENEMY_SKIN_4, (int)(32768f * 3.6f), 40, -1, 20, 0);
                creepConfigs[5] = new EnemyCreepConfiguration(ENEMY_MODEL_1, ENEMY_SKIN_5, (int)(32768f * 2.4f), 90, 10, 20, 3);
    
            } else if (difficulty == GameConstants.DIFFICULTY_NORMAL) {
                creepConfigs[0] = new EnemyCreepConfiguration(ENEMY_MODEL_0, ENEMY_SKIN_0, (int)(32768f * 3f), 30, -1, 20, 0);
                creepConfigs[1] = new EnemyCreepConfiguration(ENEMY_MODEL_0, ENEMY_SKIN_1, (int)(32768f * 4f), 35, -1, 20, 0);
                creepConfigs[2] = new EnemyCreepConfiguration(ENEMY_MODEL_0, ENEMY_SKIN_2, (int)(32768f * 3.6f), 40, 10, 20, 0);
                creepConfigs[3] = new EnemyCreepConfiguration(ENEMY_MODEL_1, ENEMY_SKIN_3, (int)(32768f * 3f), 50, -1, 25, 1);
                creepConfigs[4] = new EnemyCreepConfiguration(ENEMY_MODEL_1, ENEMY_SKIN_4, (int)(32768f * 4f), 60, -1, 25, 0);
                creepConfigs[5] = new EnemyCreepConfiguration(ENEMY_MODEL_1, ENEMY_SKIN_5, (int)(32768f * 2.4f), 135, 10, 25, 3);
    
            } else if (difficulty == GameConstants.DIFFICULTY_HARD || difficulty == GameConstants.DIFFICULTY_DEADLY) {
                creepConfigs[0] = new EnemyCreepConfiguration(ENEMY_MODEL_0, ENEMY_SKIN_0, (int)(32768f * 3), 40, -1, 30, 0);
                creepConfigs[1] = new EnemyCreepConfiguration(ENEMY_MODEL_0, ENEMY_SKIN_1, (int)(32768f * 4), 50, -1, 30, 0);
                creepConfigs[2] = new EnemyCreepConfiguration(ENEMY_MODEL_0, ENEMY_SKIN_2, (int)(32768f * 3.6f), 60, 10, 30, 0);
                creepConfigs[3] = new EnemyCreepConfiguration(ENEMY_MODEL_1, ENEMY_SKIN_3, (int)(32768f * 3), 60, -1, 30, 1);
                creepConfigs[4] = new EnemyCreepConfiguration(ENEMY_MODEL_1, ENEMY_SKIN_4, (int)(32768f * 4f), 70, -1, 30, 0);
                creepConfigs[5] = new EnemyCreepConfiguration(ENEMY_MODEL_1, ENEMY_SKIN_5, (int)(32768f * 2.4f), 170, 10, 30, 3);
            }
        }
        
        return creepConfigs;
    }

    @Override
    public void onAreaCompleted(int areaNumber, World world, LevelData levelData) {
        // areaNumber is 1-based: area 1 is areas[0], and 0 or a number above areas.length throws
        // ArrayIndexOutOfBoundsException.
        LevelArea area = levelData.levelEntities.areas[areaNumber - 1];
        area.isCompleted = true;
        // Zeroes the wave counter that onAreaEntered sets to 1 when a fight starts.
        world.areaWave = 0;
        
        Door[] doors = area.doors;
        // Areas 1 to 4 all open every door and play the door sound once; any other number is still
        // marked completed with its wave reset, but its doors are left as they are.
        switch (areaNumber) {
        case 1:
            for (int i = 0; i < doors.length; i++) {
                doors[i].open();
            }
            gameResources.soundManager.playSound(GameConstants.SOUND_DOOR1, true);
            break;
        case 2:
            for (int i = 0; i < doors.length; i++) {
                doors[i].open();
            }
            gameResources.soundManager.playSound(GameConstants.SOUND_DOOR1, true);
            break;
        case 3:
            for (int i = 0; i < doors.length; i++) {
                doors[i].open();
            }
            gameResources.soundManager.playSound(GameConstants.SOUND_DOOR1, true);
            break;
        case 4:
            for (int i = 0; i < doors.length; i++) {
                doors[i].open();
            }
            gameResources.soundManager.playSound(GameConstants.SOUND_DOOR1, true);
            break;
        }
    }

    @Override
    public void onAreaEntered(int areaNumber, World world, LevelData levelData) {
        LevelArea area = levelData.levelEntities.areas[areaNumber - 1];
        // Runs before the completed check, so charge time resets on every entry, even into
        // finished areas.
        resetEnemyChargeTime(world);

        Door[] doors = area.doors;
        // A completed area is skipped entirely, boss handling included, unless alwaysPlayArea
        // returns true.
        if (area.isCompleted && !alwaysPlayArea()) {
            return;
        }
        
        // Runs before any wave is deployed.
        checkAmmo(world, area);
        
        // With zero waves for this difficulty, doors stay open and areaWave is unchanged;
        // otherwise the player is shut in and wave 1 starts.
        if (countWavesForDifficulty(world, area) > 0) {
            for (int i = 0; i < doors.length; i++) {
                doors[i].close();
            }
            gameResources.soundManager.playSound(GameConstants.SOUND_DOOR1, true);
            world.areaWave = 1;
            deployWave(area, world, levelData);
        }
        
        // respawnInBossRoom is set on every entry to a boss area, but the boss is created and the
        // doors closed only while world.boss is null, so re-entering with a boss present creates
        // no second one.
        if (area.bossSpawn != null) {
            respawnInBossRoom = true;
            
            if (world.boss == null) {
                world.boss = new CorridorsBoss(area.bossSpawn, area, gameResources, world.difficulty);

                for (int i = 0; i < doors.length; i++) {
                    doors[i].close();
                }
                
                // If the area also started waves, the door sound plays a second time here.
                gameResources.soundManager.playSound(GameConstants.SOUND_DOOR1, true);
            }

        }
    }

    @Override
    public void onLevelStart(World world, LevelData levelData) {
        // STATE_READ_LETTER with world.text set is the same letter setup used in onBossKilled.
        if (isLetterDisplayMode(world)) {
            // Only in letter display mode; otherwise the game state is left unchanged at level
            // start.
            world.gameState = GameConstants.STATE_READ_LETTER;
            world.text = "Message from: YOUR CAPTOR\n\n" +
                    "Doctor Chambers! You\n" +
                    "found your way into the\n" +
                    "corridors.  I'd like to see\n" +
                    "you get past my knight.\n" +
                    "He guards the exit here.\n MUAHAHAHA";
            gameResources.soundManager.playSound(GameConstants.SOUND_CAPTOR_MUAHAHA, true);
        }
    }

    @Override
    public void release() {
        super.release();
        // The next getEnemyCreepConfigurations call rebuilds the array from the current
        // difficulty.
        creepConfigs = null;
    }

    @Override
    public void onBossKilled(World world, LevelData levelData) {
        // Completion is recorded before either branch changes the game state.
        onLevelComplete(world);
        if (isLetterDisplayMode(world)) {
            world.gameState = GameConstants.STATE_READ_LETTER;
            // quitAfterLetter is set here only, not for the level-start letter.
            world.quitAfterLetter = true;
            world.text = "Message from: YOUR CAPTOR\n\n" +
                    "I surprised you with that\n" +
                    "spider, didn't I?\n" +
                    "What other surprises do\n" +
                    "you think I've got in\n" +
                    "store for you??\n\n" +
                    "MUAHAHAHA!!";
            gameResources.soundManager.playSound(GameConstants.SOUND_CAPTOR_MUAHAHA, true);
        } else {
            // Achievements come first, with STATE_LEVEL_RESULT held in pendingState.
            world.pendingState = GameConstants.STATE_LEVEL_RESULT;
            world.gameState = GameConstants.STATE_ACHIEVEMENTS;
        }
    }
}
