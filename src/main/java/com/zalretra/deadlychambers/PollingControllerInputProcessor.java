package com.zalretra.deadlychambers;

import android.util.FloatMath;

import com.zalretra.deadlychambers.gameobjects.Player;
import com.zalretra.ixrilia.PollingController;

/**
 * Turns polled controller state into HumanInputSource and World fields on each call. Stored flags
 * detect press edges, so a held button acts once.
 */
public class PollingControllerInputProcessor {
	private GameResources gameResources;
	
	// indicates that the controller has asked to fire
	public boolean firing = false;
	
	// indicates that controller has asked to change equipped weapon
	public boolean wepChange = false;

	// indicates that controller has asked to strafe camera
	public boolean strafing = false;

	// indicates that controller has asked to toggle camera mode between free and strafe
	public boolean fpsToggle = false;
	
	
	// invert y-axis or not
	private boolean invertYAxis;
	/**
	 * Multiplies the vertical look delta in first-person mode; -1 inverts it.
	 */
	private int yMult = 1;
	
	private boolean isHandlingMove = false;
	
	// track held d-pad/select presses so each press is handled only once
	private boolean upProcessed = false;
	private boolean rightProcessed = false;
	private boolean downProcessed = false;
	private boolean leftProcessed = false;
	private boolean selectProcessed = false;

	public PollingControllerInputProcessor(GameResources gameResources) {
		this.gameResources = gameResources;
	}
	
	public void setInvertYAxis(boolean invertYAxis) {
		this.invertYAxis = invertYAxis;
		if (invertYAxis) {
			this.yMult = -1;
		} else {
			this.yMult = 1;
		}
	}
	
	public boolean isHandlingMove() {
		return this.isHandlingMove;
	}
	
	/**
	 * Any pressed button marks generic input. Gameplay is handled only in game states 4 and 13,
	 * and not while paused.
	 */
	public void processInput(PollingController pollController, HumanInputSource humanInput, World world) {
		// if any button is pressed, flag generic input as having been received
		for (int i=0; i<pollController.getButtonCount(); i++) {
			if (pollController.getButtonPressed(i)) {
				humanInput.genericInputReceived = true;
				break;
			}
		}
		
		if (!world.isPaused) {
			if (world.gameState == GameConstants.STATE_RUNNING) {
				this.processRunningGame(pollController, humanInput, world);
			} else if (world.gameState == GameConstants.STATE_WEP_EQUIP) {
				this.processWepEquip(pollController, humanInput, world);
			}
		}
		
		// CONTROLLER 
		if (!pollController.getUpPressed()) upProcessed = false;
		if (!pollController.getRightPressed()) rightProcessed = false;
		if (!pollController.getDownPressed()) downProcessed = false;
		if (!pollController.getLeftPressed()) leftProcessed = false;
		if (!pollController.getButtonPressed(0)) selectProcessed = false;
	}
	
	public void processRunningGame(PollingController pollController, HumanInputSource humanInput, World world) {
		Player player = world.thisPlayer;

        // if poll controller is fire button, then flag accordingly
		if (pollController.getButtonPressed(0)) {
			// if previously not firing, then flag as a newly started shooting event
			if (!this.firing) {
				humanInput.shootingStarted = true;
				humanInput.setShooting(true);
			}
			this.firing = true;
		} else {
			if (this.firing) {
				humanInput.setShooting(false);
			}
			this.firing = false;
		}
		
		// if poll controller is change weapon button, then flag accordingly
		if (pollController.getButtonPressed(1)) {
			// if previously not changing weapon, then flag a new weapon change
			if (!this.wepChange) {
				humanInput.nextWep = true;
			}
			this.wepChange = true;
		} else {
			this.wepChange = false;
		}

		// process change strafing mode here
		if (pollController.getButtonPressed(2)) {
			this.strafing = true;
		} else {
			this.strafing = false;
		}
		
		// process toggle strafing mode here
		if (pollController.getButtonPressed(3)) {
			// Toggles only on the press edge; holding the button does not flip the mode again.
			if (!this.fpsToggle && player != null) {
				player.isFPSMode = !player.isFPSMode;
			}
			this.fpsToggle = true;
		} else {
			this.fpsToggle = false;
		}
		
		if (player != null && player.isAlive) {
			// CONTROLLER - set the x and y axis for player velocity
			int x = (int) (((float) pollController.getX()/(float) pollController.getMaxX())*50.0f);
			int y = (int) (((float) pollController.getY()/(float) pollController.getMaxY())*50.0f);
			humanInput.setControlXY(x, y);
			humanInput.isStrafing = this.strafing; 
			
			if (x == 0 && y == 0) {
				this.isHandlingMove = false;
			} else {
				this.isHandlingMove = true;
				// if we want to run using poll controller, set main control is touched
				if (!this.strafing) { // if not strafing, this means running
					humanInput.isMainControlTouched = true;
				}
				
				// if first-person mode, adjust mouse delta
				if (player.isFPSMode) {
					if (!strafing) {
						// zero out flat control
						humanInput.setControlXY(0, 0);
						
						// The stick turns the view instead of moving. The delta scales with
						// tickDelta in milliseconds, so x 50 over 20 ms adds 1.0.
						world.virtualMouseXDelta += (x*world.tickDelta/1000f); 
						world.virtualMouseYDelta += (this.yMult*y*world.tickDelta/1000f);
					} else {
						// set strafe velocity and dir
						world.virtualJoyDistance = (int) FloatMath.sqrt(x*x + y*y);
						world.virtualJoyDir = (int) (GameUtil.toDegrees(GameUtil.fastatan2(y, x)));
				    	humanInput.setControlVelocity(world.virtualJoyDistance);
				    	humanInput.setControlDir(world.virtualJoyDir);
					}
				} else { // otherwise, we set control velocity/dir based on x/y
	            	world.virtualJoyDistance = (int) FloatMath.sqrt(x*x + y*y);
	            	world.virtualJoyDir = (int) (GameUtil.toDegrees(GameUtil.fastatan2(y, x)));
	            	
			    	humanInput.setControlVelocity(world.virtualJoyDistance);
			    	humanInput.setControlDir(world.virtualJoyDir);
				}
			}
		} else { // player is null or dead
			this.isHandlingMove = false;
		}
	}
	
	public void processWepEquip(PollingController pollController, HumanInputSource humanInput, World world) {
		final WepEquipUI wepEquipUI = world.wepEquipUI;
		boolean wepEquipped = false;
		// check if we have any weps equipped and set whether or not we show "finish"
		for (int i=0; i<GameConstants.MAX_EQUIPPED_WEAPONS; i++) {
			if (world.equippedWeapons[i] != GameConstants.WEAPON_NONE) {
				wepEquipped = true;
				break;
			}
		}

		
		// CONTROLLER
		if (!upProcessed && pollController.getUpPressed()) {
			upProcessed  = true;
			// move selected row up one
			wepEquipUI.selectedRow--;
			if (wepEquipUI.selectedRow < 0) {
				if (wepEquipped) wepEquipUI.selectedRow = 3;
				else wepEquipUI.selectedRow = 2;
			}
		} else if (!downProcessed && pollController.getDownPressed()) {
			downProcessed = true;
			// move selected row down one 
			wepEquipUI.selectedRow++;
			// wrap
			if (wepEquipped) {
				if (wepEquipUI.selectedRow > 3) wepEquipUI.selectedRow = 0;
			} else {
				if (wepEquipUI.selectedRow > 2) wepEquipUI.selectedRow = 0;
			}
		} else if (!selectProcessed && pollController.getButtonPressed(0)) {
			// Select on rows 0-2 advances like down. On row 3 with a weapon it sets
			// finishedPressed.
			selectProcessed = true;
			
			// move selected row down one
			if (wepEquipUI.selectedRow < 3) { // 3 = "finished"
				wepEquipUI.selectedRow++;
				if (wepEquipped) {
					if (wepEquipUI.selectedRow > 3) wepEquipUI.selectedRow = 0;
				} else {
					if (wepEquipUI.selectedRow > 2) wepEquipUI.selectedRow = 0;
				}
			} else {
				// hit "finished"
				if (wepEquipUI.selectedRow == 3 && wepEquipped) {
					wepEquipUI.finishedPressed = true;
				}
			}
		} else if (!rightProcessed && pollController.getRightPressed()) {
			rightProcessed = true;
			// change wep on the selected item row
			if (wepEquipUI.selectedRow > -1 && wepEquipUI.selectedRow < 3) {
				wepEquipUI.changePressed = wepEquipUI.selectedRow;
				wepEquipUI.changeDir = +1;
			}
		} else if (!leftProcessed && pollController.getLeftPressed()) {
			leftProcessed = true;
			// change wep on the selected item row
			if (wepEquipUI.selectedRow > -1 && wepEquipUI.selectedRow < 3) {
				wepEquipUI.changePressed = wepEquipUI.selectedRow;
				wepEquipUI.changeDir = -1;
			}
		}
		// changePressed stays set while select, left or right is held, and clears once all three
		// are released.
		if (!pollController.getButtonPressed(0) && !pollController.getLeftPressed() && !pollController.getRightPressed()) {
			world.wepEquipUI.changePressed = -1;
		}
		
	}
}
