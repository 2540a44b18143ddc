package com.zalretra.deadlychambers;

import android.view.MotionEvent;

import java.util.concurrent.ArrayBlockingQueue;

/**
 * Multi-touch processor (SDK 5 and later): one InputObject per pointer that the event concerns.
 * Loaded by name in GameActivity.createTouchProcessor.
 */
public class TouchProcessorMulti implements TouchProcessor
{
	@Override
	public void processTouchEvent(final MotionEvent motionEvent, ArrayBlockingQueue<InputObject> inputObjectPool, GameThread gameThread)
	{
		final int actionMasked = motionEvent.getActionMasked();
		
		if(actionMasked == MotionEvent.ACTION_MOVE)
		{
			for(int i = 0; i < motionEvent.getPointerCount(); i++)
			{
				feed(motionEvent, i, InputObject.ACTION_TOUCH_MOVE, inputObjectPool, gameThread);
			}
		}
		else if(actionMasked == MotionEvent.ACTION_DOWN || actionMasked == MotionEvent.ACTION_POINTER_DOWN)
		{
			feed(motionEvent, motionEvent.getActionIndex(), InputObject.ACTION_TOUCH_DOWN, inputObjectPool, gameThread);
		}
		else if(actionMasked == MotionEvent.ACTION_UP || actionMasked == MotionEvent.ACTION_POINTER_UP)
		{
			feed(motionEvent, motionEvent.getActionIndex(), InputObject.ACTION_TOUCH_UP, inputObjectPool, gameThread);
		}
	}

	private void feed(MotionEvent motionEvent, int pointerIndex, int action, ArrayBlockingQueue<InputObject> inputObjectPool, GameThread gameThread)
	{
		try
		{
			// take() blocks the UI thread while all pooled objects are in use.
			InputObject input = inputObjectPool.take();
			input.time = motionEvent.getEventTime();
			input.eventType = InputObject.EVENT_TYPE_TOUCH;
			input.action = action;
			input.x = (int) motionEvent.getX(pointerIndex);
			input.y = (int) motionEvent.getY(pointerIndex);
			input.pointerId = motionEvent.getPointerId(pointerIndex);
			gameThread.feedInput(input);
		}
		catch(InterruptedException e)
		{
		}
	}
}
