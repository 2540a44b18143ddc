/*
 * Plays the game's sound effects through an Android SoundPool, mapping the game's own sound
 * constants to the pool's sample ids. One-shot sounds from playSound are not played on the
 * caller's thread: their settings are copied into one of ten reusable QueuedSound objects on a
 * queue, and a DispatcherThread, woken by each update() call, drains that queue into the pool.
 * Looping sounds start directly and their stream ids are tracked so they can all be stopped
 * together. Until init runs with sound enabled the pool is null and every play call does nothing;
 * release stops the dispatcher before it releases the pool.
 */
package com.zalretra.deadlychambers;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import com.zalretra.deadlychambers.level.LevelScript;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class SoundManager {

    private static final String TAG = "SoundManager";

    /**
     * Null until init runs with sound enabled, and again after release; the play methods test it
     * before use.
     */
    private SoundPool soundPool;

    /**
     * Maps the game's sound constants to the sample ids returned by SoundPool.load; level sounds
     * are added to it and removed from it at run time.
     */
    private HashMap<Integer, Integer> soundPoolMap;

    /**
     * Checked by init, the level-sound methods and update, but not by the play methods, which only
     * test soundPool.
     */
    private boolean enabled = true;

    private AudioManager mgr;

    private boolean hq;

    private Context context;

    private static final int SOUND_QUEUE_SIZE = 10;

    /**
     * Sounds waiting for the dispatcher; guarded by qMutex together with soundQueuePool.
     */
    private ManagedArray<QueuedSound> soundQueue;

    /**
     * Free QueuedSound objects; each object sits either here or in soundQueue, so at most ten
     * sounds can wait at once.
     */
    private ManagedArray<QueuedSound> soundQueuePool;

    private HashSet<Integer> loopingStreamIds = new HashSet<Integer>();

    /**
     * Minimum gap between deflection sounds, in the units of world.tickDelta that update
     * subtracts.
     */
    private static final int DEFLECT_SOUND_INTERVAL = 250;

    /**
     * Sound constants added by loadLevelSounds, kept so unloadLevelSounds can remove exactly
     * those.
     */
    private ArrayList<Integer> levelSounds;

    /**
     * qMutex guards the queue and its pool, updateMutex is what the dispatcher waits on, and
     * poolMutex serializes calls into the SoundPool from the game thread and the dispatcher.
     */
    private Object qMutex = new Object();

    private Object updateMutex = new Object();

    private Object poolMutex = new Object();

    private DispatcherThread dispatcher;

    private int deflectTimer = 0;

    public SoundManager(Context context) {

        this.context = context;
        mgr = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

        soundQueue = new ManagedArray<QueuedSound>(new QueuedSound[SOUND_QUEUE_SIZE]);
        soundQueuePool = new ManagedArray<QueuedSound>(new QueuedSound[SOUND_QUEUE_SIZE]);
        for (int i=0;i<SOUND_QUEUE_SIZE;i++) {
            soundQueuePool.addToArray(new QueuedSound());
        }

    }

    /**
     * Takes the object at the pool's current index, or returns null when the pool is empty, in
     * which case playSound drops the sound.
     */
    public QueuedSound getQueuedSoundFromPool() {

        QueuedSound ret = null;

        ManagedArray<QueuedSound> pool = soundQueuePool;

        synchronized (qMutex) {
            if (pool.index > -1) {
                ret = pool.array[pool.index];
                pool.removeElement(pool.index);
            }
        }
        return ret;
    }

    public void reInit(boolean hq) {
        init(hq);
    }

    public void init(boolean hq) {

        this.hq = hq;
        // When disabled, nothing is created or released and soundPool keeps whatever value it had.
        if (enabled) {

            Log.d(TAG, "Initializing new SoundPool");

            // Stops any previous dispatcher and releases any previous pool first, so a repeated
            // init does not leave an old thread or pool running.
            release();

            levelSounds = new ArrayList<Integer>();

            int streams;

            // The hq flag picks the stream count here and, below, the one-shot or loop version of
            // four weapon sounds.
            if (hq)
                streams = GameConstants.SOUNDPOOL_STREAMS_HQ;
            else
                streams = GameConstants.SOUNDPOOL_STREAMS_LQ;

            soundPool = new SoundPool(streams, AudioManager.STREAM_MUSIC, 0);

            soundPoolMap = new HashMap<Integer, Integer>();

            soundPoolMap.put(GameConstants.SOUND_CONCRETE_STEP_LEFT, soundPool.load(context, R.raw.concrete_left, 1));
            soundPoolMap.put(GameConstants.SOUND_CONCRETE_STEP_RIGHT, soundPool.load(context, R.raw.concrete_right, 1));
            if (hq) {
                soundPoolMap.put(GameConstants.SOUND_SM_MACHINE_GUN, soundPool.load(context, R.raw.wep_smallmg_sound, 1));
                soundPoolMap.put(GameConstants.SOUND_ASSAULT_RIFLE, soundPool.load(context, R.raw.wep_assaultrifle_sound, 1));
                soundPoolMap.put(GameConstants.SOUND_LASER_GUN, soundPool.load(context, R.raw.wep_laser_sound, 1));
                soundPoolMap.put(GameConstants.SOUND_MINI_GUN, soundPool.load(context, R.raw.wep_minigun_sound, 1));
            } else {
                soundPoolMap.put(GameConstants.SOUND_SM_MACHINE_GUN, soundPool.load(context, R.raw.wep_smallmg_loop_sound, 1));
                soundPoolMap.put(GameConstants.SOUND_ASSAULT_RIFLE, soundPool.load(context, R.raw.wep_assaultrifle_loop_sound, 1));
                soundPoolMap.put(GameConstants.SOUND_LASER_GUN, soundPool.load(context, R.raw.wep_laser_loop_sound, 1));
                soundPoolMap.put(GameConstants.SOUND_MINI_GUN, soundPool.load(context, R.raw.wep_minigun_loop_sound, 1));
            }
            soundPoolMap.put(GameConstants.SOUND_HAND_GUN, soundPool.load(context, R.raw.wep_handgun_sound, 1));
            soundPoolMap.put(GameConstants.SOUND_BAZOOKA, soundPool.load(context, R.raw.wep_bazooka_sound, 1));
            soundPoolMap.put(GameConstants.SOUND_SHOTGUN, soundPool.load(context, R.raw.wep_shotgun_sound, 1));
            soundPoolMap.put(GameConstants.SOUND_DESERTEAGLE, soundPool.load(context, R.raw.wep_deserteagle_sound, 1));
            soundPoolMap.put(GameConstants.SOUND_LASER_SG, soundPool.load(context, R.raw.wep_lasersg_sound, 1));
            soundPoolMap.put(GameConstants.SOUND_BUBBLEGUN, soundPool.load(context, R.raw.wep_bubblegun_sound, 1));
            soundPoolMap.put(GameConstants.SOUND_EXPLOSION, soundPool.load(context, R.raw.explosion, 1));
            soundPoolMap.put(GameConstants.SOUND_PLAYER_HURT1, soundPool.load(context, R.raw.player_hurt1, 1));
            soundPoolMap.put(GameConstants.SOUND_PLAYER_DEATH1, soundPool.load(context, R.raw.player_death1, 1));
            soundPoolMap.put(GameConstants.SOUND_PLAYER_CHEER1, soundPool.load(context, R.raw.player_cheer2, 1));
            soundPoolMap.put(GameConstants.SOUND_SPAWN, soundPool.load(context, R.raw.materialize_sound_1, 1));
            soundPoolMap.put(GameConstants.SOUND_ITEM, soundPool.load(context, R.raw.item_sound, 1));
            soundPoolMap.put(GameConstants.SOUND_CAPTOR_LAUGH, soundPool.load(context, R.raw.captor_laugh_sound, 1));
            soundPoolMap.put(GameConstants.SOUND_CAPTOR_MUAHAHA, soundPool.load(context, R.raw.captor_muahaha_sound, 1));
            soundPoolMap.put(GameConstants.SOUND_WEP_CHANGE, soundPool.load(context, R.raw.wep_change_sound, 1));
            soundPoolMap.put(GameConstants.SOUND_DEFLECTION, soundPool.load(context, R.raw.deflection_sound, 1));
            soundPoolMap.put(GameConstants.SOUND_OUTAMMO, soundPool.load(context, R.raw.out_ammo_sound, 1));
            soundPoolMap.put(GameConstants.SOUND_FIREBALL, soundPool.load(context, R.raw.fireball_sound, 1));

            // A new dispatcher for each pool; release joins it before that pool is released.
            dispatcher = new DispatcherThread();
            dispatcher.start();

            Log.d(TAG, "SoundPool initialized");

        }

    }

    public void loadLevelSounds(LevelScript levelScript) {

        if (enabled) {

            Log.d(TAG, "Loading level sounds");

            // The array holds pairs of sound constant and resource id, so {A, r1, B, r2} loads two
            // sounds; with an odd length the last entry is ignored.
            int[] levelSounds = levelScript.getSoundMapResourceIds();
            if (levelSounds != null) {

                int soundsLength = levelSounds.length/2;

                for (int i=0;i<soundsLength;i++) {

                    int soundId = levelSounds[i*2];
                    int resourceId = levelSounds[(i*2)+1];

                    // A constant already mapped, including one loaded by init, is replaced here,
                    // and unloadLevelSounds later removes that key altogether.
                    soundPoolMap.put(soundId, soundPool.load(context, resourceId, 1));

                    this.levelSounds.add(soundId);

                }
            }


        }

    }

    public void unloadLevelSounds() {

        // levelSounds is null after a release that found no pool, so the null check keeps this
        // from failing before the first init.
        if (enabled && levelSounds != null) {

            Log.d(TAG, "Unloading level sounds");

            int length = levelSounds.size();

            for (int i=0;i<length;i++) {

                int mySoundId = levelSounds.get(i);

                Integer soundPoolSoundId = soundPoolMap.remove(mySoundId);
                if (soundPoolSoundId != null)
                    soundPool.unload(soundPoolSoundId);
                else
                    Log.w(TAG, "SoundPoolMap does not have sound [" + mySoundId + "]");

            }

            levelSounds.clear();

        }
    }

    public void release() {

        if (soundPool != null) {
            Log.d(TAG, "Closing SoundPool");

            // Clearing the flag and then notifying under updateMutex wakes the dispatcher if it is
            // waiting; the join ensures it has stopped calling play before the pool is released
            // below.
            dispatcher.isRunning = false;
            synchronized (updateMutex) {
                updateMutex.notifyAll();
            }
            try {
                dispatcher.join();
            }
            catch (InterruptedException ex) {

            }

            soundPool.release();
            soundPool = null;
            // The level sounds went with the pool, so unloadLevelSounds has nothing left to unload.
            levelSounds.clear();
            Log.d(TAG, "SoundPool closed");
        } else {
            // With no pool there is no thread to stop; the maps are dropped and init builds new
            // ones.
            levelSounds = null;
            soundPoolMap = null;
        }

    }

    public void playSound(int sound, boolean randomness) {

        if (randomness) {
            // Picks a rate from 0.95 up to but not including 1.05, so repeated sounds vary
            // slightly in pitch.
            float rate = .95f + World.RNG.nextFloat() * 0.1f;
            playSound(sound, rate);
        } else
            playSound(sound, 1.0f);
    }

    public void playSound(int sound, float rate) {

        if (soundPool != null) {

            // Deflection sounds are throttled: the first one sets the timer to 250, and any more
            // are dropped until update has counted it down to 0.
            if (sound == GameConstants.SOUND_DEFLECTION) {
                if (deflectTimer > 0) {
                    return;
                } else {
                    deflectTimer = DEFLECT_SOUND_INTERVAL;
                }
            }

            int streamVol = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);

            // Scales the music stream volume by 1/15 for the pool; a stream volume of 9 gives 0.6.
            float vol = ((float) streamVol / 15.0f);

            Integer soundId = soundPoolMap.get(sound);
            if (soundId != null) {

                // When all ten queue objects are in use, the sound is dropped without notice.
                QueuedSound qSound = getQueuedSoundFromPool();
                if (qSound != null) {
                    qSound.rate = rate;
                    qSound.soundId = soundPoolMap.get(sound);
                    qSound.vol = vol;

                    synchronized (qMutex) {
                        soundQueue.addToArray(qSound);
                    }
                }
            }

        }
    }

    /**
     * Plays right away on the calling thread, not through the queue, and returns the stream id, or
     * -1 when there is no pool; the other stream methods ignore -1.
     */
    public int playLoopingSound(int sound, int loopCount, float rate) {
        int streamId;
        if (soundPool != null) {

            int streamVol = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);

            float vol = ((float) streamVol / 15.0f);

            synchronized (poolMutex) {
                streamId = soundPool.play(soundPoolMap.get(sound), vol, vol, 1, loopCount, rate);
            }
            // Tracked so stopLoopingSounds can stop every looping stream still running.
            loopingStreamIds.add(streamId);

        } else {
            streamId = -1;
        }
        return streamId;
    }

    public void setStreamRate(int streamId, float rate) {
        if (streamId != -1) {
            // Rates outside the open range 0.5 to 1.5 are ignored rather than clamped, so 1.6
            // leaves the stream at its old rate.
            if (rate > 0.5 && rate < 1.5) {
                synchronized (poolMutex) {
                    soundPool.setRate(streamId, rate);
                }
            }
        }
    }

    public void setStreamVolume(int streamId, float volume) {
        if (streamId != -1) {
            int streamVolume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);

            // The given volume multiplies the scaled music stream volume: stream volume 15 with a
            // factor of 0.5 gives 0.5.
            float vol = ((float) streamVolume / 15.0f) * volume;
            synchronized (poolMutex) {
                soundPool.setVolume(streamId, vol, vol);
            }
        }
    }

    public void stopLoopingSound(int streamId, boolean immediate) {

        if (soundPool != null && streamId != -1) {
            synchronized (poolMutex) {
                // Ending the loop lets the current pass finish; immediate also mutes the stream so
                // it stops being heard at once.
                soundPool.setLoop(streamId, 0);
                if (immediate)
                    soundPool.setVolume(streamId, 0, 0);
            }
            loopingStreamIds.remove(streamId);
        }
    }

    public void stopLoopingSounds() {

        // Iterates over a copy because stopLoopingSound removes each id from loopingStreamIds.
        ArrayList<Integer> streamIds = new ArrayList<Integer>(loopingStreamIds);
        for (int i=0;i<streamIds.size();i++) {
            stopLoopingSound(streamIds.get(i), true);
        }
        loopingStreamIds.clear();

    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void update(World world) {

        if (enabled) {
            // Counts the deflection timer down by the tick length and clamps it at 0; with a tick
            // of 16, 250 reaches 0 on the sixteenth update.
            if (deflectTimer > 0) {
                deflectTimer -= world.tickDelta;
                if (deflectTimer < 0)
                    deflectTimer = 0;
            }
            // Each update wakes the dispatcher once to play whatever was queued since; while
            // disabled, queued sounds keep waiting.
            synchronized (updateMutex) {
                updateMutex.notifyAll();
            }
        }

    }

    /**
     * A queued play request: playback rate, volume used for both channels, and the pool's sample
     * id.
     */
    private class QueuedSound {

        public float rate;

        public float vol;

        public int soundId;

    }

    private class DispatcherThread extends Thread {

        // Set before start(), so a release() that comes before run() is not undone.
        public volatile boolean isRunning = true;

        @Override
        public void run() {

            // Each pass waits for a wake-up from update or release, then plays queued sounds until
            // the queue is empty.
            while (isRunning) {

                synchronized (updateMutex) {
                    try {
                        // Checked under the mutex, so release()'s notify cannot come between the
                        // check and the wait.
                        if (isRunning)
                            updateMutex.wait();
                    } catch (InterruptedException ex) {

                    }
                }

                boolean queueNotEmpty;

                synchronized (qMutex) {
                    queueNotEmpty = soundQueue.index > -1;
                }

                while (queueNotEmpty) {

                    int soundId = -1;
                    float vol = 0;
                    float rate = 0;
                    boolean play = false;

                    // Only copying the values out and returning the object to the pool happen
                    // under qMutex; play runs outside it, so playSound is not held up by the pool.
                    synchronized (qMutex) {
                        QueuedSound qs = soundQueue.array[0];
                        if (qs != null) {
                            soundId = qs.soundId;
                            vol = qs.vol;
                            rate = qs.rate;
                            soundQueue.removeElement(0);
                            soundQueuePool.addToArray(qs);
                            play = true;
                        }
                    }

                    if (play) {
                        synchronized (poolMutex) {
                            soundPool.play(soundId, vol, vol, 1, 0, rate);
                        }
                    }

                    synchronized (qMutex) {
                        queueNotEmpty = soundQueue.index > -1;
                    }

                }

            }

        }
    }

}
