/*
 * Groups one level's counters and flags as public fields. reset sets every field to zero or false,
 * including accumKills and nextUnlock, matching the Java defaults a new instance starts with.
 */
package com.zalretra.deadlychambers;

public class LevelStats {
	
	public int accumKills;
	public int nextUnlock;

	public long levelTimeMs;
	public int shotsFired;
	public int shotsHit;
	public int enemiesKilled;
	public int livesUsed;
	public boolean damageTaken;
	public int maxKilledPerProjectile;
	public boolean only9mmUsed;
	public boolean onlyBubblegunUsed;
	public boolean oneShotSniped;

	public LevelStats() {
	}

	public void reset() {
		levelTimeMs = 0;
		shotsFired = 0;
		shotsHit = 0;
		enemiesKilled = 0;
		livesUsed = 0;
		damageTaken = false;
		maxKilledPerProjectile = 0;
		only9mmUsed = false;
		onlyBubblegunUsed = false;
		oneShotSniped = false;
		
		accumKills = 0;
		nextUnlock = 0;
	}
	

}
