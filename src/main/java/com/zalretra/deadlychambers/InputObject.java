package com.zalretra.deadlychambers;

import android.view.KeyEvent;

import java.util.concurrent.ArrayBlockingQueue;

/**
 * A pooled key or touch event handed from the UI thread to the game thread.
 */
public class InputObject {

	public static final byte EVENT_TYPE_KEY = 1;
	public static final byte EVENT_TYPE_TOUCH = 2;
	public static final int ACTION_KEY_DOWN = 1;
	public static final int ACTION_KEY_UP = 2;
	public static final int ACTION_TOUCH_DOWN = 3;
	public static final int ACTION_TOUCH_MOVE = 4;
	public static final int ACTION_TOUCH_UP = 5;

	private final ArrayBlockingQueue<InputObject> pool;
	public long time;
	public int eventType;
	public int action;
	public int keyCode;
	public int x;
	public int y;
	public int pointerId;

	public InputObject(ArrayBlockingQueue<InputObject> pool) {
		this.pool = pool;
	}

	public void useEvent(KeyEvent event) {
		eventType = EVENT_TYPE_KEY;
		keyCode = event.getKeyCode();
		action = event.getAction() == KeyEvent.ACTION_DOWN ? ACTION_KEY_DOWN : ACTION_KEY_UP;
	}

	public void returnToPool() {
		pool.offer(this);
	}
}
