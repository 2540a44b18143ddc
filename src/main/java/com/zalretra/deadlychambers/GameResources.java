/*
 * Holds the managers, models, level data and World that one game session shares. loadResources
 * builds the managers and a fresh World, then fills the World's weapon state from saved data.
 * release tears these down and nulls the fields, so callers must check the fields or reload them
 * before using them after a release.
 */
package com.zalretra.deadlychambers;

import android.content.Context;
import android.util.Log;

import com.zalretra.deadlychambers.level.LevelData;
import com.zalretra.md2.Model;

public class GameResources {
    private static final String TAG = "GameResources";

    public int explosionTextureId;
    public Model[] enemyModels;
    public Model playerModel;
    public Model[] bossModels;
    public LevelData levelData;
    public SoundManager soundManager;
    public VibrationManager vibrationManager;
    public SaveStateManager saveStateManager;
    public GameMusicPlayer musicPlayer;

    public World world;

    public GameResources() {
    }

    /**
     * Load logic-related resources (that are not OpenGL-specific) into memory.
     *
     * @param context The application context
     */
    public void loadResources(Context context) {
        context.getResources();

        soundManager = new SoundManager(context);
        vibrationManager = new VibrationManager(context);
        musicPlayer = new GameMusicPlayer(context);
        saveStateManager = new SaveStateManager(context);

        // The World is created after saveStateManager because its unlock count and weapon slots
        // are read from saved state.
        world = new World();
        world.weaponUnlocks = saveStateManager.getWeaponUnlocks();

        for (int i = 0; i < GameConstants.MAX_EQUIPPED_WEAPONS; i++) {
            world.equippedWeapons[i] = saveStateManager.getWeaponSlot(i);

            // A slot holding a weapon index at or above the unlock count is cleared; with
            // weaponUnlocks 3, indexes 0 to 2 stay and 3 becomes WEAPON_NONE.
            if (world.equippedWeapons[i] > world.weaponUnlocks - 1) {
                world.equippedWeapons[i] = GameConstants.WEAPON_NONE;
            }
        }
    }

    /**
     * Release resources.  Resources that are already null are skipped.
     * After releasing resources, they are nulled.
     */
    public void release() {
        Log.d(TAG, "Releasing Game Resources");
        // Each null check lets release run twice, or run before loadResources, without failing.
        if (soundManager != null) {
            soundManager.release();
        }
        soundManager = null;
        if (saveStateManager != null) {
            saveStateManager.release();
        }
        saveStateManager = null;
        playerModel = null;
        enemyModels = null;
        if (levelData != null) {
            levelData.release();
        }
        levelData = null;
        if (musicPlayer != null) {
            musicPlayer.release();
        }
        musicPlayer = null;
        if (world != null) {
            world.release();
        }
        world = null;
    }
}
