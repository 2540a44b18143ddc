/*
 * Contract through which game code reads player controls: touch and screen-button states, movement
 * velocity, direction and offset, shooting, auto-fire, strafing and weapon switching. The one-shot
 * events shootingStarted, nextWep and prevWep have matching ack methods to clear them once
 * handled.
 */
package com.zalretra.deadlychambers;

import com.zalretra.deadlychambers.gameobjects.Player;

public interface PlayerInputSource {
	public void setPlayerAttached(Player player);
	public void reset();
	public boolean isMainControlTouched();
	public boolean isScreenWepPressed();
	public boolean isScreenViewPressed();
	public boolean isScreenFirePressed();
	public int getControlVelocity();
	public int getControlDir();
	public int getControlRelativeX();
	public int getControlRelativeY();
	public boolean isShooting();
	public boolean isAutoFire();
	public boolean isStrafing();
	public boolean shootingStarted();
	public boolean nextWep();
	public boolean prevWep();
	public void ackShootingStarted();
	public void ackNextWep();
	public void ackPrevWep();
	public boolean isRightSideDisabled();
}
