/*
 * Defines what every level script supplies: resource ids for level geometry, textures, lightmap,
 * skybox, doors, portals, creep models and skins, shadow maps and sounds, plus callbacks for level
 * start, area entry and completion, item pickup, enemy and boss kills, and empty player ammo. The
 * three door constants are the values expected from the two door movement getters.
 */
package com.zalretra.deadlychambers.level;

import com.zalretra.deadlychambers.GameItem;
import com.zalretra.deadlychambers.World;
import com.zalretra.deadlychambers.gameobjects.EnemyCreep;

public interface LevelScript {
	/**
	 * TowerLevelScript returns DOOR_MOVEMENT_TYPE_UP for both getDoorMovementType and
	 * getBossDoorMovementType.
	 */
	public static final int DOOR_MOVEMENT_TYPE_UP = 0;
	public static final int DOOR_MOVEMENT_TYPE_DOWN = 1;
	public static final int DOOR_MOVEMENT_TYPE_PIVOT_DOWN = 2;

	public int getMusicId();
	public int getLevelResourceId();
	public float getZFar();
	public int getLevelFireResourceId();
	public int getLevelPortalModelResourceId();
	public int getLevelPortalInsideTextureResourceId();
	public int getLevelPortalOutsideTextureResourceId();
	public int getLevelDoorModelResourceId();
	public int getLevelBossDoorModelResourceId();
	public int getLevelDoorTextureResourceId();
	public boolean isLevelS3DFormat();
	public int getLevelTextureResourceId();
	public int getLevelLightmapTextureResourceId();
	public int getLevelLightmapResourceId();
	public int getLevelBossDoorTextureResourceId();
	public void onLevelStart(World world, LevelData levelData);
	public void onAreaEntered(int areaNumber, World world, LevelData levelData);
	public void onItemAcquired(GameItem item, World world, LevelData levelData);
	public void resetEnemyChargeTime(World world);
	public void onAreaCompleted(int areaNumber, World world, LevelData leveData);
	public EnemyCreepConfiguration[] getEnemyCreepConfigurations();
	public EnemyBossConfiguration[] getEnemyBossConfigurations();
	public boolean hasSkybox();
	public int getLevelSkyboxModelResourceId();
	public int getLevelSkyboxTextureResourceId();
	public int getSkyboxZRotation();
	public float getSkyboxZFar();
	public void init(World world, LevelData levelData);
	public boolean spawnInBossRoom();
	public void onEnemyKilled(EnemyCreep enemy, World world, LevelData levelData);
	public void release();
	public void onPlayerAmmoEmpty(World world, LevelData levelData);
	/**
	 * TowerLevelScript returns two models and six skins, which match its ENEMY_MODEL_0..1 and
	 * ENEMY_SKIN_0..5 constants.
	 */
	public int[] getEnemyCreepModels();
	public int[] getEnemyCreepSkins();
	public void onBossKilled(World world, LevelData levelData);
	public int getBossDoorMovementType();
	public int getDoorMovementType();
	/**
	 * TowerLevelScript pairs two shadow map ids with a single split distance from
	 * getShadowMapZSplits.
	 */
	public int[] getShadowMapResourceIds();
	public float[] getShadowMapZSplits();
	/**
	 * TowerLevelScript returns a flat array of sound id and raw resource id pairs, so its length
	 * is even.
	 */
	public int[] getSoundMapResourceIds();
}
