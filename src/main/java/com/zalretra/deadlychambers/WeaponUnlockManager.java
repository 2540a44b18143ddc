/*
 * Turns a lifetime kill count into a weapon-unlock level and into the kills still needed for the
 * next level, using the ascending unlocks thresholds, with level 3 as the base.
 */
package com.zalretra.deadlychambers;

public class WeaponUnlockManager
{
	private static final String TAG = "WeaponUnlockManager";

	/**
	 * Exceeding threshold i gives level i+4, e.g. 160 kills exceeds 150 at index 2 for level 6.
	 */
	public static final int[] unlocks = {50, 100, 150, 225, 300, 400, 500, 600, 750, 900, 1100, 1400, 1900, 2500, 3500};
	
	public static int getWeaponUnlocks(int weaponUnlocks, int allTimeEnemiesKilled)
	{
		// Levels below 3 are returned unchanged and are not raised by kills.
		if(weaponUnlocks < 3)
		{
			return weaponUnlocks;
		}
		
		
		for (int i = unlocks.length-1; i >= 0; i--)
		{
			if(allTimeEnemiesKilled > unlocks[i])
			{
				return i+4;
			}
		}
		
		// Thresholds must be strictly exceeded, so exactly 50 kills still gives level 3.
		return 3;
	}

	public static int getKillsToNextUnlock(int weaponUnlocks, int allTimeEnemiesKilled)
	{
		if(weaponUnlocks < 3)
		{
			return 0;
		}
		
		// The next level's threshold sits at index weaponUnlocks-3, e.g. level 5 needs 150; the
		// result is 0 at exactly 50 kills on level 3, and -1 from level 18 up, past the last
		// threshold.
		if(weaponUnlocks-3 < unlocks.length )
		{
			int toUnlock = unlocks[weaponUnlocks-3];
			return toUnlock - allTimeEnemiesKilled;
		}
		else
		{
			return -1;
		}
	}
}
