/*
 * Writes device-based default graphics and sound settings into the app's default preferences once,
 * on the first run of doDefaults. A flag key marks them as written, and doDefaults returns true
 * only on the call that wrote them.
 */
package com.zalretra.deadlychambers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SystemDefaults {

    public static boolean doDefaults(Context context) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        boolean defaultsSet = prefs.getBoolean(context.getString(R.string.key_pref_defaults_set), false);

        boolean setDefaults = false;

        if (!defaultsSet) {
            setDefaults(context);
            setDefaults = true;
            // Set after setDefaults, so if that throws the flag stays unset and the next call
            // tries again.
            prefs.edit().putBoolean(context.getString(R.string.key_pref_defaults_set), true).commit();
        }

        return setDefaults;

    }

    private static void setDefaults(Context context) {
        int classification = SystemClassifier.classifySystem(context);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        // High-end systems get filtering "2", texture quality "1" and smooth animation and
        // high-quality sound on; every other class gets "0", "0" and both off.
        if (classification == SystemClassifier.HIGH_END) {
            editor.putString(context.getString(R.string.key_pref_texture_filtering), "2");
            editor.putString(context.getString(R.string.key_pref_texture_quality), "1");
            editor.putBoolean(context.getString(R.string.key_pref_smooth_animation), true);
            editor.putBoolean(context.getString(R.string.key_pref_hq_sound_fx), true);
        } else {
            editor.putString(context.getString(R.string.key_pref_texture_filtering), "0");
            editor.putString(context.getString(R.string.key_pref_texture_quality), "0");
            editor.putBoolean(context.getString(R.string.key_pref_smooth_animation), false);
            editor.putBoolean(context.getString(R.string.key_pref_hq_sound_fx), false);
        }
        editor.commit();
    }

}
