/*
 * Abstract contract for a sequence driven with a GameThread and World through init, update and
 * release.
 */
package com.zalretra.deadlychambers;

public abstract class ActionSequence {
	public abstract void init(GameThread gt, World world);
	public abstract void update(GameThread gt, World world);
	public abstract void release();
}
