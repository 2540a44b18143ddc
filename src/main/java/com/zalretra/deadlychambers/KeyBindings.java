/*
 * Loads thirteen control key codes from the app's default shared preferences into public fields
 * and keeps an array of them for lookup. The constructor first writes a default key code for any
 * binding not yet stored, then reads every binding, then builds the array. getKeyCodes returns
 * that array, which is rebuilt only when updateKeyCodeCache is called.
 */
package com.zalretra.deadlychambers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

public class KeyBindings {

	public int forwardKey;
	public int backwardKey;
	public int turnRightKey;
	public int turnLeftKey;
	public int altMoveKey;
	public int strafeRightKey;
	public int strafeLeftKey;
	public int fireKey;
	public int nextWepKey;
	public int prevWepKey;
	public int nextCameraKey;
	public int prevCameraKey;
	public int toggleFpsKey;
	
	/**
	 * Holds the bindings in field order, forward first and toggleFps last; it is a snapshot, so
	 * after any public field changes updateKeyCodeCache must be called or getKeyCodes returns
	 * stale codes.
	 */
	private int[] keyCodes;
	
	public KeyBindings(Context ctx) {
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		
		// Must run before the reads below so each key is present; the -1 fallback then applies
		// only if a key is still absent.
		checkSetDefaults(ctx, sp);
		
		int noBinding = -1;
		
		forwardKey = sp.getInt(ctx.getString(R.string.key_pref_bind_forward), noBinding);
		backwardKey = 	sp.getInt(ctx.getString(R.string.key_pref_bind_backward), noBinding);
		turnRightKey = sp.getInt(ctx.getString(R.string.key_pref_bind_turnright), noBinding);
		turnLeftKey = sp.getInt(ctx.getString(R.string.key_pref_bind_turnleft), noBinding);
		altMoveKey = sp.getInt(ctx.getString(R.string.key_pref_bind_altmove), noBinding);
		strafeRightKey = sp.getInt(ctx.getString(R.string.key_pref_bind_straferight), noBinding);
		strafeLeftKey = sp.getInt(ctx.getString(R.string.key_pref_bind_strafeleft), noBinding);
		fireKey = sp.getInt(ctx.getString(R.string.key_pref_bind_fire), noBinding);
		nextWepKey = sp.getInt(ctx.getString(R.string.key_pref_bind_nextwep), noBinding);
		prevWepKey = sp.getInt(ctx.getString(R.string.key_pref_bind_prevwep), noBinding);
		nextCameraKey = sp.getInt(ctx.getString(R.string.key_pref_bind_nextcamera), noBinding);
		prevCameraKey = sp.getInt(ctx.getString(R.string.key_pref_bind_prevcamera), noBinding);
		toggleFpsKey = sp.getInt(ctx.getString(R.string.key_pref_bind_fpstoggle), noBinding);
		
		updateKeyCodeCache();
	}
	
	private void checkSetDefaults(Context ctx, SharedPreferences sp) {
		
		//make sure all key bindings have default values
		
		checkSetDefault(sp, ctx.getString(R.string.key_pref_bind_forward), KeyEvent.KEYCODE_W);
		checkSetDefault(sp, ctx.getString(R.string.key_pref_bind_backward), KeyEvent.KEYCODE_S);
		checkSetDefault(sp, ctx.getString(R.string.key_pref_bind_turnright), KeyEvent.KEYCODE_D);
		checkSetDefault(sp, ctx.getString(R.string.key_pref_bind_turnleft), KeyEvent.KEYCODE_A);
		checkSetDefault(sp, ctx.getString(R.string.key_pref_bind_altmove), KeyEvent.KEYCODE_PERIOD);
		checkSetDefault(sp, ctx.getString(R.string.key_pref_bind_straferight), KeyEvent.KEYCODE_E);
		checkSetDefault(sp, ctx.getString(R.string.key_pref_bind_strafeleft), KeyEvent.KEYCODE_Q);
		checkSetDefault(sp, ctx.getString(R.string.key_pref_bind_fire), KeyEvent.KEYCODE_DPAD_CENTER);
		checkSetDefault(sp, ctx.getString(R.string.key_pref_bind_nextwep), KeyEvent.KEYCODE_DPAD_RIGHT);
		checkSetDefault(sp, ctx.getString(R.string.key_pref_bind_prevwep), KeyEvent.KEYCODE_DPAD_LEFT);
		checkSetDefault(sp, ctx.getString(R.string.key_pref_bind_nextcamera), KeyEvent.KEYCODE_DPAD_DOWN);
		checkSetDefault(sp, ctx.getString(R.string.key_pref_bind_prevcamera), KeyEvent.KEYCODE_DPAD_UP);
		checkSetDefault(sp, ctx.getString(R.string.key_pref_bind_fpstoggle), KeyEvent.KEYCODE_C);
		
	}
	
	/**
	 * Writes the default only when the key is missing, so a stored binding is never overwritten;
	 * commit saves synchronously before returning.
	 */
	private void checkSetDefault(SharedPreferences sp, String keyPref, int defaultValue) {
		if (!sp.contains(keyPref)) {
			sp.edit().putInt(keyPref, defaultValue).commit();
		}
	}
	
	public void updateKeyCodeCache() {
		keyCodes = new int[] {forwardKey, backwardKey, turnRightKey, turnLeftKey, altMoveKey, 
				strafeRightKey, strafeLeftKey, fireKey, nextWepKey, prevWepKey,
				nextCameraKey, prevCameraKey, toggleFpsKey};
	}
	
	public int[] getKeyCodes() {
		// Returns the cached array itself, not a copy, so writes into it change what later callers
		// see.
		return keyCodes;
	}
}
