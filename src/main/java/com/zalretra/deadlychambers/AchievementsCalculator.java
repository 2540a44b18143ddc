/*
 * Checks the state of the World after a game against each achievement rule, saves newly earned
 * ones to the "SPAchievements" preferences and returns their display strings. Every earned flag is
 * read before any write, so each achievement is awarded only once, and all writes go through one
 * editor committed at the end. The career thresholds use kill and completion totals from
 * SaveStateManager, while the other rules use World, its player and levelStats. The returned list
 * is this object's own field, cleared at the start of each call. release clears it and sets it to
 * null.
 */
package com.zalretra.deadlychambers;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class AchievementsCalculator {
	
	/**
	 * Returned directly to the caller and cleared by the next call, so its contents last only
	 * until then.
	 */
	private ArrayList<String> newAchievements = new ArrayList<String>();

   public ArrayList<String> calcNewAchievements(Context context, World world) {
    	SharedPreferences achievementPrefs = context.getSharedPreferences("SPAchievements", Context.MODE_PRIVATE);

    	if (newAchievements != null) {
	    	newAchievements.clear();
	    	
	    	// Flags are read up front so that each test below can skip achievements already held.
	    	boolean hello = achievementPrefs.getBoolean("SayHello", false);
	    	boolean dungeonCrawler = achievementPrefs.getBoolean("DungeonCrawler", false);
	    	boolean knightStalker = achievementPrefs.getBoolean("KnightStalker", false);
	    	boolean outdoorAvenger = achievementPrefs.getBoolean("OutdoorAvenger", false);
	    	boolean dragonSlayer = achievementPrefs.getBoolean("DragonSlayer", false);
	    	boolean escape = achievementPrefs.getBoolean("Escape", false);
	    	boolean unscathed = achievementPrefs.getBoolean("Unscathed", false);
	    	boolean peaShooter = achievementPrefs.getBoolean("Peashooter", false);
	    	
	    	boolean deadlyAssassin = achievementPrefs.getBoolean("DeadlyAssassin", false);
	    	boolean deadlyComplete = achievementPrefs.getBoolean("DeadlyComplete", false);
	    	boolean fiveminute = achievementPrefs.getBoolean("5Minute", false);
	    	boolean marksman = achievementPrefs.getBoolean("Marksman", false);
	    	boolean assassin = achievementPrefs.getBoolean("Assassin", false);
	    	boolean thegrind = achievementPrefs.getBoolean("TheGrind", false);
	    	boolean century = achievementPrefs.getBoolean("Century", false);
	    	boolean spartan = achievementPrefs.getBoolean("Spartan", false);
	    	
	    	boolean thousandplus = achievementPrefs.getBoolean("1000Plus", false);
	    	boolean genocide = achievementPrefs.getBoolean("Genocide", false);
	    	boolean splode = achievementPrefs.getBoolean("Splode", false);
	    	boolean overachiever = achievementPrefs.getBoolean("Overachiever", false);
	    	boolean frustration = achievementPrefs.getBoolean("Frustration", false);
	    	boolean medic = achievementPrefs.getBoolean("Medic", false);
	    	boolean weaponMaster = achievementPrefs.getBoolean("WeaponMaster", false);
	    	boolean bubblegunfun = achievementPrefs.getBoolean("BubbleGunFun", false);
	    	
	    	// Every put below is batched in this one editor and saved by the single commit at the
	    	// end.
	    	SharedPreferences.Editor editor = achievementPrefs.edit();
	    
	    	
	    	if (world.weaponUnlocks >= 3 && !hello) {
	    		editor.putBoolean("SayHello", true);
	    		newAchievements.add(context.getString(R.string.achievement_say_hello_to));
	    	}
	    	// Level tests use ==, so finishing level 3 alive awards OutdoorAvenger but not
	    	// DungeonCrawler or KnightStalker in the same call.
	    	if (world.thisPlayer.isAlive && world.level == 1 && !dungeonCrawler) {
	    		editor.putBoolean("DungeonCrawler", true);
	    		newAchievements.add(context.getString(R.string.achievement_dungeon_crawler));
	    	}
	    	if (world.thisPlayer.isAlive && world.level == 2 && !knightStalker) {
	    		editor.putBoolean("KnightStalker", true);	    		
	    		newAchievements.add(context.getString(R.string.achievement_knight_stalker));
	    	}
	    	if (world.thisPlayer.isAlive && world.level == 3 && !outdoorAvenger) {
	    		editor.putBoolean("OutdoorAvenger", true);
	    		newAchievements.add(context.getString(R.string.achievement_outdoor_avenger));
	    	}
	    	if (world.thisPlayer.isAlive && world.level == 4 && !dragonSlayer) { 
	    		editor.putBoolean("DragonSlayer", true);
	    		newAchievements.add(context.getString(R.string.achievement_dragon_slayer));
	    	}
	    	if (world.thisPlayer.isAlive && world.level == 5 && !escape) {
	    		editor.putBoolean("Escape", true);
	    		newAchievements.add(context.getString(R.string.achievement_escape));
	    	}
	    	
	    	// did not take any damage
	    	if (!world.levelStats.damageTaken && !unscathed) {
	    		// Awarded even on a death, since isAlive is not tested here.
	    		editor.putBoolean("Unscathed", true);
	    		newAchievements.add(context.getString(R.string.achievement_unscathed));
	    	}
	    	
	    	if (world.thisPlayer.isAlive && world.levelStats.only9mmUsed && !peaShooter) {
	    		editor.putBoolean("Peashooter", true);
	    		newAchievements.add(context.getString(R.string.achievement_peashooter));
	    	}	    	
	    	
	    	if (world.thisPlayer.isAlive && world.difficulty == GameConstants.DIFFICULTY_DEADLY && !deadlyAssassin) {
	    		editor.putBoolean("DeadlyAssassin", true);
	    		newAchievements.add(context.getString(R.string.achievement_deadlyassassin));
	    	}
	    	
	    	// Stricter than DeadlyAssassin: it also needs level 5 and story mode.
	    	if (world.thisPlayer.isAlive && world.difficulty == GameConstants.DIFFICULTY_DEADLY && world.level == 5 && world.gameMode == GameConstants.GAME_MODE_STORY &&!deadlyComplete) {
	    		editor.putBoolean("DeadlyComplete", true);
	    		newAchievements.add(context.getString(R.string.achievement_deadlycomplete));
	    	}
	    	// 300*1000 = 300000 ms, or five minutes; a level of exactly 300000 ms still qualifies.
	    	if (world.thisPlayer.isAlive && world.levelStats.levelTimeMs <= 300*1000 && !fiveminute) 
	    	{
	    		editor.putBoolean("5Minute", true);
	    		newAchievements.add(context.getString(R.string.achievement_5minute));
	    	}
	    	
	    	// For example, 19 hits from 20 shots gives 0.95 and qualifies, while 9 from 10 gives
	    	// exactly 0.90 and fails the strict test; with no shots, 0f/0f is NaN and the
	    	// comparison is false.
	    	float accuracy = (float)world.levelStats.shotsHit / (float)world.levelStats.shotsFired;
	    	if (world.thisPlayer.isAlive && accuracy > 0.90f && !marksman) {
	    		editor.putBoolean("Marksman", true);
	    		newAchievements.add(context.getString(R.string.achievement_marksman));
	    	}
	    	if (world.levelStats.oneShotSniped && !assassin) 
	    	{
	    		editor.putBoolean("Assassin", true);
	    		newAchievements.add(context.getString(R.string.achievement_assassin));
	    	}
	    	
	    	if (world.levelStats.enemiesKilled >= 333 && !thegrind) {
	    		editor.putBoolean("TheGrind", true);
	    		newAchievements.add(context.getString(R.string.achievement_the_grind));
	    	}
	    	
	    	// Totals come from saved state across games; a total of 1000 with none held awards
	    	// Century, Spartan and 1000Plus in one call.
	    	SaveStateManager saveMgr = new SaveStateManager(context);
	    	int totalKills = saveMgr.getEnemyKills();
	    	
        	if (totalKills >= 100 && !century) {
	    		editor.putBoolean("Century", true);
	    		newAchievements.add(context.getString(R.string.achievement_century));	    		
        	}
        	if (totalKills >= 300 && !spartan) {
	    		editor.putBoolean("Spartan", true);
	    		newAchievements.add(context.getString(R.string.achievement_spartan));	    		
        	}
        	if (totalKills >= 1000 && !thousandplus) {
	    		editor.putBoolean("1000Plus", true);
	    		newAchievements.add(context.getString(R.string.achievement_1000plus));	    		
        	}        	
        	if (totalKills >= 10000 && !genocide) {
	    		editor.putBoolean("Genocide", true);
	    		newAchievements.add(context.getString(R.string.achievement_genocide));	    		
        	}
        	if (world.levelStats.maxKilledPerProjectile >= 5 && !splode) {
	    		editor.putBoolean("Splode", true);
	    		newAchievements.add(context.getString(R.string.achievement_splode));	    		
        	}
        	
        	if (saveMgr.getGameCompletions() >= 2 && !overachiever) {
	    		editor.putBoolean("Overachiever", true);        		
        		newAchievements.add(context.getString(R.string.achievement_overachiever));
        	}
        	
        	// Needs a death with exactly 9 lives used; 8 or 10 lives do not count.
        	if (!world.thisPlayer.isAlive && world.levelStats.livesUsed == 9 && !frustration) {
        		editor.putBoolean("Frustration", true);
        		newAchievements.add(context.getString(R.string.achievement_frustration));
        	}
        	
		    // With initialHp 100, an hp of 9 gives 0.09 and qualifies, while an hp of 10 gives
		    // 0.10 and does not.
		    final float LOW_HEALTH_THRESHOLD = 0.10f;
        	
		    if (world.thisPlayer.isAlive && ((float)world.thisPlayer.hp / (float)world.thisPlayer.initialHp) < LOW_HEALTH_THRESHOLD && !medic) {
        		editor.putBoolean("Medic", true);
        		newAchievements.add(context.getString(R.string.achievement_medic));
        	}        	
        	
		    // Unlocking at least as many weapons as GameConfiguration.countWeapons() reports
		    // counts as all of them.
		    if (world.weaponUnlocks >= GameConfiguration.countWeapons() && !weaponMaster) {
        		editor.putBoolean("WeaponMaster", true);
        		newAchievements.add(context.getString(R.string.achievement_weaponmaster));
        	}        	
        	
	    	if (world.thisPlayer.isAlive && world.levelStats.onlyBubblegunUsed && !bubblegunfun) {
	    		editor.putBoolean("BubbleGunFun", true);
	    		newAchievements.add(context.getString(R.string.achievement_bubblegunfun));	    		
	    	}	    	
	    	
	    	// commit writes the flags synchronously, so a later call sees them as earned.
	    	editor.commit();
    	}
    	
    	// With 7 new, the loop removes indices 6, 5 and 4, leaving the first four, and the message
    	// makes five entries; the preferences still hold all seven.
    	if (newAchievements.size() > 4) {
    		// don't show more than 4 -- just say there are too many to list
    		for (int i = newAchievements.size()-1; i > 3; i--) {
    			newAchievements.remove(i);
    		}
    		
    		newAchievements.add(context.getString(R.string.too_many_achievements_to_list));
        	return newAchievements;
    	}
    	else {
        	return newAchievements;
    	}
    }
    
    public void release() {
    	if (newAchievements != null)
    		newAchievements.clear();
    	
    	newAchievements = null;
    }
}
