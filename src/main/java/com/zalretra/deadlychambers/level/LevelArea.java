/*
 * Holds one level area's bounds, spawn points, doors, waves, visibility portals, other entities
 * and boss path in fixed-capacity arrays sized by the MAX_ constants, which trim then shrinks to
 * their used length. Level and the level scripts look an area up by its number minus one, read
 * isCompleted to gate doors and waves, and walk doors and otherEntities each tick.
 */
package com.zalretra.deadlychambers.level;

import com.zalretra.deadlychambers.GameUtil;

import java.util.Arrays;

import javax.vecmath.Vector3f;

public class LevelArea {
	public static final int MAX_DOORS = 10;
	public static final int MAX_WAVES = 10;
	public static final int MAX_RANDOM_ENEMY_SPAWNS = 15;
	public static final int MAX_WEAPON_SPAWNS = 10;
	public static final int MAX_OTHER_ENTITIES = 50;
	public static final int MAX_BOSS_PATH_EDGE_POINTS = 50;
	public static final int MAX_VISIBILITY_PORTALS = 50;
	
	public Vector3f areaMin;
	public Vector3f areaMax;
	public SpawnPoint bossSpawn;
	public SpawnPoint bossKeySpawn;
	
	public int number; // level area number
	
	/**
	 * Set by the level script's onAreaCompleted and read in onAreaEntered to decide which doors
	 * open and whether waves deploy.
	 */
	public boolean isCompleted = false;
	
	public int visibilityDepth;
	public VisibilityPortal[] visibilityPortals = new VisibilityPortal[MAX_VISIBILITY_PORTALS];
	
	public Vector3f areaEnemyMin;
	public Vector3f areaEnemyMax;
	
	public Door[] doors = new Door[MAX_DOORS];
	public PrimitiveEntity[] otherEntities = new PrimitiveEntity[MAX_OTHER_ENTITIES];
	public LevelAreaWave[] waves = new LevelAreaWave[MAX_WAVES];
	public SpawnPoint[] randomEnemySpawns = new SpawnPoint[MAX_RANDOM_ENEMY_SPAWNS];
	public SpawnPoint[] weaponSpawns = new SpawnPoint[MAX_WEAPON_SPAWNS];
	public PrimitiveEntity[] bossPath = new PrimitiveEntity[MAX_BOSS_PATH_EDGE_POINTS];
	
	public boolean isVisible = false;
	
	public LevelArea(int number) {
		this.number = number;
	}
	
	/**
	 * Waves are trimmed after the waves array is shrunk, so each remaining wave's spawn list is
	 * cut too. Every kept slot must hold a wave, since each one is dereferenced.
	 */
	public void trim() {
		
		int l1 = GameUtil.getUsedLength(doors);
		doors = GameUtil.arrayCopy(doors, new Door[l1], l1);
		
		l1 = GameUtil.getUsedLength(visibilityPortals);
		visibilityPortals = GameUtil.arrayCopy(visibilityPortals, new VisibilityPortal[l1], l1);
		
		l1 = GameUtil.getUsedLength(waves);
		waves = GameUtil.arrayCopy(waves, new LevelAreaWave[l1], l1);
		
		int c = waves.length;
		for (int i = 0; i < c; i++) {
			waves[i].trim();
		}
		
		l1 = GameUtil.getUsedLength(randomEnemySpawns);
		randomEnemySpawns = GameUtil.arrayCopy(randomEnemySpawns, new SpawnPoint[l1], l1);
		
		l1 = GameUtil.getUsedLength(weaponSpawns);
		weaponSpawns = GameUtil.arrayCopy(weaponSpawns, new SpawnPoint[l1], l1);
		
		l1 = GameUtil.getUsedLength(otherEntities);
		otherEntities = GameUtil.arrayCopy(otherEntities, new PrimitiveEntity[l1], l1);
		
		l1 = GameUtil.getUsedLength(bossPath);
		bossPath = GameUtil.arrayCopy(bossPath, new PrimitiveEntity[l1], l1);
	}

	@Override
	public String toString() {
		return "LevelArea [areaMax=" + areaMax + ", areaMin=" + areaMin
				+ ", bossSpawn=" + bossSpawn + ", doors="
				+ Arrays.toString(doors)
				+ ", isCompleted=" + isCompleted + ", number=" + number
				+ ", randomEnemySpawns=" + Arrays.toString(randomEnemySpawns)
				+ ", waves=" + Arrays.toString(waves) + ", weaponSpawns="
				+ Arrays.toString(weaponSpawns) + "]";
	}
	
}
