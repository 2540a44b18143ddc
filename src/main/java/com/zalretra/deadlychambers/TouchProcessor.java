/*
 * Declares one method that handles an Android MotionEvent, given a blocking pool of InputObject
 * instances and the game thread.
 */
package com.zalretra.deadlychambers;

import android.view.MotionEvent;

import java.util.concurrent.ArrayBlockingQueue;

public interface TouchProcessor
{
	public void processTouchEvent(final MotionEvent motionEvent, ArrayBlockingQueue<InputObject> inputObjectPool, GameThread gameThread);
}
