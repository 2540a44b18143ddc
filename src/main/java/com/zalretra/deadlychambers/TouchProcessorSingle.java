package com.zalretra.deadlychambers;

import android.view.MotionEvent;

import java.util.concurrent.ArrayBlockingQueue;

/**
 * Single-touch processor (below SDK 5): one InputObject per event, always pointer 0. Loaded by
 * name in GameActivity.createTouchProcessor.
 */
public class TouchProcessorSingle implements TouchProcessor
{
	@Override
	public void processTouchEvent(final MotionEvent motionEvent, ArrayBlockingQueue<InputObject> inputObjectPool, GameThread gameThread)
	{
		int action;
		switch(motionEvent.getAction())
		{
			case MotionEvent.ACTION_DOWN: action = InputObject.ACTION_TOUCH_DOWN; break;
			case MotionEvent.ACTION_MOVE: action = InputObject.ACTION_TOUCH_MOVE; break;
			case MotionEvent.ACTION_UP: action = InputObject.ACTION_TOUCH_UP; break;
			default: return;
		}
		
		try
		{
			// take() blocks the UI thread while all pooled objects are in use.
			InputObject input = inputObjectPool.take();
			input.time = motionEvent.getEventTime();
			input.eventType = InputObject.EVENT_TYPE_TOUCH;
			input.action = action;
			input.x = (int) motionEvent.getX();
			input.y = (int) motionEvent.getY();
			input.pointerId = 0;
			gameThread.feedInput(input);
		}
		catch(InterruptedException e)
		{
		}
	}
}
