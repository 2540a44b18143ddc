package com.zalretra.ixrilia;

import com.ixrilia.zc.ZController;

/**
 * The pad's last reported state. IxriliaManager's pad thread writes it and the game thread polls
 * it on every tick.
 */
public class PollingController {

	private volatile boolean connected = false;
	private volatile int buttons = 0;
	private volatile int dpad = 0;
	private volatile int x = 0;
	private volatile int y = 0;

	public boolean isConnected() {
		return connected;
	}

	public int getButtonCount() {
		return ZController.BUTTON_COUNT;
	}

	public boolean getButtonPressed(int button) {
		return (buttons & (1 << button)) != 0;
	}

	public boolean getUpPressed() {
		return (dpad & ZController.DPAD_UP) != 0;
	}

	public boolean getDownPressed() {
		return (dpad & ZController.DPAD_DOWN) != 0;
	}

	public boolean getLeftPressed() {
		return (dpad & ZController.DPAD_LEFT) != 0;
	}

	public boolean getRightPressed() {
		return (dpad & ZController.DPAD_RIGHT) != 0;
	}

	/**
	 * Stick x, -getMaxX() (left) to getMaxX() (right).
	 */
	public int getX() {
		return x;
	}

	/**
	 * Stick y, -getMaxY() (up) to getMaxY() (down), the screen's direction.
	 */
	public int getY() {
		return y;
	}

	public int getMaxX() {
		return ZController.STICK_MAX;
	}

	public int getMaxY() {
		return ZController.STICK_MAX;
	}

	void setState(int buttons, int dpad, int x, int y) {
		this.buttons = buttons;
		this.dpad = dpad;
		this.x = x;
		this.y = y;
	}

	/**
	 * Marks the pad connected or not; either way nothing is held until the pad reports again.
	 */
	void setConnected(boolean connected) {
		setState(0, 0, 0, 0);
		this.connected = connected;
	}
}
