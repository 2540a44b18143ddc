/*
 * Keeps the game's persistent progress in one private preferences file: the weapon chosen for each
 * numbered slot, how far levels and weapons are unlocked, a resumable story save of level and
 * difficulty, and running counts of level wins, game completions and enemy kills. Every write
 * opens an editor and commits it synchronously before returning, so a value is stored as soon as a
 * setter ends. The two unlock setters only ever raise their stored value, while the other setters
 * overwrite.
 */
package com.zalretra.deadlychambers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SaveStateManager {

    private static final String PREFS_NAME = "GameSaveState";

    private static final String TAG = "SaveStateManager";

    /**
     * Slot keys are this prefix followed by the slot number, so slot 2 is stored under "Wep_2".
     */
    private static final String PREF_WEP_SLOT = "Wep_";

    private static final String PREF_LEVEL_UNLOCKS = "LevelUnlocks";

    private static final String PREF_WEAPON_UNLOCKS = "WepUnlocks";

    private static final String PREF_STORY_DIFFICULTY = "Difficulty";

    private static final String PREF_STORY_LEVEL_START = "StoryLevel";

    private static final String PREF_ENEMY_KILL_COUNTER = "EnemyKillCounter";

    private static final String PREF_GAME_COMPLETION_COUNTER = "GameCompletionCounter";

    private static final String PREF_LEVEL_WIN_COUNTER = "LevelWinCounter";

    private static final boolean ALL_WEAPONS = false;

    private static final boolean ALL_LEVELS = false;

    private SharedPreferences prefs;

    /**
     * Every other method reads and writes through this preferences object, so none may be called
     * after release().
     */
    public SaveStateManager(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void clearAll() {
        // Removes every key, including unlocks and counters, not just the story save.
        prefs.edit().clear().commit();
    }

    public void setWeaponSlot(int slot, int weaponNumber) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PREF_WEP_SLOT + slot, weaponNumber);
        editor.commit();
    }

    public int getWeaponSlot(int slot) {
        // Returns -1 for a slot that was never set or was cleared.
        return prefs.getInt(PREF_WEP_SLOT + slot, -1);
    }

    public int getWeaponUnlocks() {
        // With nothing stored, one weapon counts as unlocked, while getLevelUnlocks starts from 0.
        int unlocked = prefs.getInt(PREF_WEAPON_UNLOCKS, 1);
        return unlocked;
    }

    public int getLevelUnlocks() {
        int unlocked =  prefs.getInt(PREF_LEVEL_UNLOCKS, 0);
        return unlocked;
    }

    /**
     * Only raises the stored value: with 3 stored, a call with 2 changes nothing and a call with 5
     * stores 5.
     */
    public void setLevelUnlocks(int level) {

        int curLevel = prefs.getInt(PREF_LEVEL_UNLOCKS, 0);
        if (level > curLevel) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(PREF_LEVEL_UNLOCKS, level);
            editor.commit();
        }

    }

    public void setWeaponUnlocks(int wep) {

        Log.d(TAG, "setWeaponUnlocks(" + wep + ")");

        int curWep = prefs.getInt(PREF_WEAPON_UNLOCKS, 1);
        // A value is written only if it is above the stored one and no larger than the number of
        // weapon configurations, so values written here never exceed that count.
        if (wep > curWep && wep <= (GameConfiguration.getWeaponConfigurations().length)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(PREF_WEAPON_UNLOCKS, wep);
            editor.commit();
        }

    }

    /**
     * Both keys go into one commit, which hasStorySaveGame relies on to see both or neither.
     */
    public void setStorySaveGame(int level, int difficulty) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PREF_STORY_LEVEL_START, level);
        editor.putInt(PREF_STORY_DIFFICULTY, difficulty);
        editor.commit();
    }

    public boolean hasStorySaveGame() {
        return prefs.contains(PREF_STORY_LEVEL_START) && prefs.contains(PREF_STORY_DIFFICULTY);
    }

    public int getSaveGameLevel() {
        return prefs.getInt(PREF_STORY_LEVEL_START, 0);
    }

    public int getSaveGameDifficulty() {
       // Defaults to -1 where the level defaults to 0, so callers should check hasStorySaveGame
       // first.
       return prefs.getInt(PREF_STORY_DIFFICULTY, -1);
    }

    public void clearStorySaveGame() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(PREF_STORY_LEVEL_START);
        editor.remove(PREF_STORY_DIFFICULTY);
        editor.commit();
    }

    public int getLevelWins() {
        return prefs.getInt(PREF_LEVEL_WIN_COUNTER, 0);
    }

    public int getEnemyKills() {
        return prefs.getInt(PREF_ENEMY_KILL_COUNTER, 0);
    }

    public int getGameCompletions() {
        return prefs.getInt(PREF_GAME_COMPLETION_COUNTER, 0);
    }

    public void addLevelWin() {
        SharedPreferences.Editor editor = prefs.edit();
        // Reads the current total and writes it back plus one; with no key stored yet, the first
        // call stores 1.
        int wins = prefs.getInt(PREF_LEVEL_WIN_COUNTER, 0);
        editor.putInt(PREF_LEVEL_WIN_COUNTER, wins + 1);
        editor.commit();
    }

    public void addGameCompletion() {
        SharedPreferences.Editor editor = prefs.edit();
        int completions = prefs.getInt(PREF_GAME_COMPLETION_COUNTER, 0);
        editor.putInt(PREF_GAME_COMPLETION_COUNTER, completions + 1);
        editor.commit();
    }

    /**
     * Overwrites the stored total instead of adding to it, so the caller passes the full new
     * count.
     */
    public void setEnemyKills(int kills) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PREF_ENEMY_KILL_COUNTER, kills);
        editor.commit();
    }

    /**
     * Any call after this dereferences the null field and throws NullPointerException.
     */
    public void release() {
        prefs = null;
    }
}
