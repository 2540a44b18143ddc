package com.zalretra.deadlychambers;

import com.zalretra.deadlychambers.gameobjects.Player;

/**
 * Gives the player model object input in response to 
 * human input from the ixrilia or screen joystick
 * 
 *
 */
public class HumanInputSource implements PlayerInputSource {

	/**
	 * Control direction.
	 */
	public int controlDir;

	/**
	 * Control velocity.
	 */
	public int controlVelocity;
	
	/**
	 * Relative X position of the control.
	 */
	public int controlX;
	
	/**
	 * Relative Y position of the control.
	 */
	public int controlY;
	
	/**
	 * Controls when to start or stop shooting.
	 */
	public boolean isShooting;
	
	/**
	 * Indicates whether a fire action has started.
	 */
	public boolean shootingStarted;
	
	/**
	 * True if strafing.
	 */
	public boolean isStrafing;
	
	/**
	 * True if the main control is touched.
	 */
	public boolean isMainControlTouched;
	
	/**
	 * Public flag that reset does not clear.
	 */
	public boolean genericInputReceived;
	
	/**
	 * True if a switch to the next weapon is requested.
	 */
	public boolean nextWep;
	
	/**
	 * True if a switch to the previous weapon is requested.
	 */
	public boolean prevWep;
	
	/**
	 * True if fire is to be automatic.
	 */
	public boolean autoFire;
	
	/**
	 * True if user is pressing fire button for current weapon.
	 */
	public boolean screenFirePressed;
	
	/**
	 * True if user is pressing view button.
	 */
	public boolean screenViewPressed;
	
	/**
	 * True if user is pressing weapon.
	 */
	public boolean screenWepPressed;
	
	/**
	 * True if right side of screen is disabled.
	 */
	public boolean rightSideDisabled;
	
	/**
	 * Reference to the player model to be controlled.
	 */
	public Player playerAttached;
	
	/**
	 * Default Constructor.
	 */
	public HumanInputSource() {
		// Sets only the direction, velocity and position to zero. The shooting, strafing and
		// weapon flags keep Java's default of false.
		this.reset();
	}
	
	@Override
	public int getControlDir() {
		return controlDir;
	}
	
	public void setControlDir(int controlDir) {
		this.controlDir = controlDir;
	}
	
	@Override
	public int getControlVelocity() {
		return controlVelocity;
	}
	
	public void setControlVelocity(int controlVelocity) {
		this.controlVelocity = controlVelocity;
	}

	public void setControlXY(int x, int y) {
		this.controlX = x;
		this.controlY = y;
	}
	
	/**
	 * Clears only the joystick values. Shooting, strafing, weapon requests and button flags keep
	 * whatever was last set.
	 */
	@Override
	public void reset() {
		this.controlDir = 0;
		this.controlVelocity = 0;
		this.controlX = 0;
		this.controlY = 0;		
	}

	@Override
	public void setPlayerAttached(Player player) {
		this.playerAttached = player;
	}

	@Override
	public int getControlRelativeX() {
		return this.controlX;
	}

	@Override
	public int getControlRelativeY() {
		return this.controlY;
	}

	public void setShooting(boolean shooting) {
				
		this.isShooting = shooting;
	}
	
	@Override
	public boolean isShooting() {
		return this.isShooting;
	}

	/**
	 * Drops only the player reference; the input values are left as they are.
	 */
	public void release() {
		this.playerAttached = null;
		
	}

	@Override
	public void ackShootingStarted() {
		// One-shot flag: the consumer acknowledges the start of firing, and it stays false until
		// input sets it again.
		this.shootingStarted = false;
	}

	@Override
	public boolean shootingStarted() {
		return this.shootingStarted;
	}

	@Override
	public boolean isStrafing() {
		return this.isStrafing;
	}

	@Override
	public boolean isMainControlTouched() {
		return this.isMainControlTouched;
	}
	
	@Override
	public boolean nextWep() {
		return this.nextWep;
	}

	@Override
	public boolean prevWep() {
		return this.prevWep;
	}
	
	@Override
	public void ackNextWep() {
		// Weapon requests are one-shot: each stays true until acknowledged, so one press produces
		// one switch.
		this.nextWep = false;
	}
	
	@Override
	public void ackPrevWep() {
		this.prevWep = false;
	}
	
	@Override
	public boolean isAutoFire() {
		return this.autoFire;
	}

	@Override
	public boolean isScreenFirePressed() {
		return this.screenFirePressed;
	}
	
	@Override
	public boolean isScreenViewPressed() {
		return this.screenViewPressed;
	}
	
	@Override
	public boolean isScreenWepPressed() {
		return this.screenWepPressed;
	}
	
	@Override
	public boolean isRightSideDisabled() {
		return this.rightSideDisabled;
	}
	
	
}
