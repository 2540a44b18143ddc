/*
 * Holds one wave's numbered enemy spawn points in an array of up to MAX_ENEMY_SPAWNS, which trim
 * shrinks to its used length; LevelArea.trim calls it for every wave.
 */
package com.zalretra.deadlychambers.level;

import com.zalretra.deadlychambers.GameUtil;

import java.util.Arrays;

public class LevelAreaWave {
	public static final int MAX_ENEMY_SPAWNS = 50;
	
	public int number;
	
	public SpawnPoint[] enemyWaveSpawns = new SpawnPoint[MAX_ENEMY_SPAWNS];

	public LevelAreaWave(int number) {
		this.number = number;
	}
	
	public void trim() {
		int l1 = GameUtil.getUsedLength(enemyWaveSpawns);
		enemyWaveSpawns = GameUtil.arrayCopy(enemyWaveSpawns, new SpawnPoint[l1], l1);
	}

	@Override
	public String toString() {
		return "LevelAreaWave [enemyWaveSpawns="
				+ Arrays.toString(enemyWaveSpawns) + ", number=" + number + "]";
	}
	
}
