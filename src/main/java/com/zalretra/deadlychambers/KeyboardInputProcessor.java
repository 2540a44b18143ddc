/*
 * Turns key events into game input: processInput routes each event by world state to
 * processRunningGameInput, which tracks held movement keys and turns them into an emulated analog
 * stick on HumanInputSource and World, or to processWepEquipTouch, which moves a row cursor on the
 * weapon equip screen. Held-key flags persist between events, so only a matching key up clears
 * one. update, called per tick, turns held keys into virtual mouse motion in FPS mode.
 * setKeyBindings must be called before any key event is handled, since both handlers read the
 * bindings directly.
 */
package com.zalretra.deadlychambers;

import android.util.FloatMath;

import com.zalretra.deadlychambers.gameobjects.Player;

public class KeyboardInputProcessor
{
    private static final String TAG = "KeyboardInputProcessor";

    /**
     * Set true by emulateAnalogStick, then corrected at the end of processRunningGameInput.
     */
    private boolean isHandlingMove;

    private KeyBindings keyBindings;
    private boolean invertYAxis;
    private int yMult = 1;
    /**
     * Reset at the start of each processInput call and set by emulateAnalogStick, so it tells
     * whether the current event produced stick output.
     */
    private boolean analogEmulated = false;

    public boolean isHandlingMove()
    {
        return isHandlingMove;
    }

    /**
     * Set on key down and cleared on key up; they survive across calls and drive both the stick
     * emulation and update.
     */
    private boolean fwdPressed, bkwdPressed,
            rightPressed, leftPressed,
            strafeRightPressed, strafeLeftPressed,
            altMovePressed;

    private GameResources gameResources;

    public KeyboardInputProcessor(GameResources gameResources)
    {
        this.gameResources = gameResources;
        isHandlingMove = false;
    }

    public void setKeyBindings(KeyBindings keyBindings) {
        this.keyBindings = keyBindings;
    }

    public void setInvertYAxis(boolean invert) {
        invertYAxis = invert;
        // yMult is the value the look math in update reads; -1 flips the sign of forward/back
        // look.
        if (invert) yMult = -1; else yMult = 1;
    }

    public void processInput(InputObject input, HumanInputSource humanInput, World world)
    {
        analogEmulated = false;

        // action 1 = key down
        if (input.action == InputObject.ACTION_KEY_DOWN) {
            humanInput.genericInputReceived = true;
        }

        // While paused, no handler runs, so a key released during the pause stays marked as held.
        if(!world.isPaused) {
            // 4 = running game, 13 = weapon equip screen
            if (world.gameState == GameConstants.STATE_RUNNING) {
                processRunningGameInput(input, humanInput, world);
            }
            else if(world.gameState == GameConstants.STATE_WEP_EQUIP) {
                processWepEquipTouch(input, humanInput, world);
            }
        }
    }
    
    public void processRunningGameInput(InputObject input, HumanInputSource humanInput, World world) {
    	
    	// Each branch is an if-else chain, so if two bindings share a key code only the first
    	// matching branch acts.
    	if(input.action == InputObject.ACTION_KEY_DOWN) {
        	
    		if(input.keyCode == keyBindings.prevCameraKey) {
            	if(world.gameState != GameConstants.STATE_LEVEL_RESULT) {
	            	// Together with the check below, this keeps perspective within 1 to 3 when it
	            	// starts there.
	            	if(world.perspective > 1) {
	            		world.perspective--;
	            		world.lastPerspective = world.perspective;
	            	}
            	}
        	} else if(input.keyCode == keyBindings.nextCameraKey) {
            	if(world.perspective < 3) {
            		world.perspective++;
            		world.lastPerspective = world.perspective;
            	}
        	} else if(input.keyCode == keyBindings.prevWepKey) {
        		humanInput.prevWep = true;
        	} else if(input.keyCode == keyBindings.nextWepKey) {
        		humanInput.nextWep = true;
        	} else if(input.keyCode == keyBindings.fireKey) {
        		humanInput.shootingStarted = true;
        		humanInput.setShooting(true);
        	} else if(input.keyCode == keyBindings.toggleFpsKey) {
        		Player player = world.thisPlayer;
        		if(player != null) {
        			if(player.isFPSMode) {
        				player.isFPSMode = false;
        			} else {
		    			player.isFPSMode = true;
        			}
        		}
        	} else if(input.keyCode == keyBindings.strafeLeftKey) {
        		strafeLeftPressed = true;
        	} else if(input.keyCode == keyBindings.strafeRightKey) {
        		strafeRightPressed = true;
        	} else if(input.keyCode == keyBindings.forwardKey) {
        		fwdPressed = true;
        	} else if(input.keyCode == keyBindings.backwardKey) {
        		bkwdPressed = true;
        	} else if(input.keyCode == keyBindings.turnLeftKey) {
        		leftPressed = true;
        	} else if(input.keyCode == keyBindings.turnRightKey) {
        		rightPressed = true;
        	}  else if(input.keyCode == keyBindings.altMoveKey) {
        		altMovePressed = true;
        	}
        	
        } else if(input.action == InputObject.ACTION_KEY_UP) {
        	
        	// Only fire and movement keys have key-up handling; camera, weapon and FPS keys act
        	// once per press, and shootingStarted is not cleared here.
        	if(input.keyCode == keyBindings.fireKey) {
        		humanInput.setShooting(false);
        	} else if(input.keyCode == keyBindings.strafeLeftKey) {
        		strafeLeftPressed = false;
        	} else if(input.keyCode == keyBindings.strafeRightKey) {
        		strafeRightPressed = false;
        	} else if(input.keyCode == keyBindings.forwardKey) {
        		fwdPressed = false;
        	} else if(input.keyCode == keyBindings.backwardKey) {
        		bkwdPressed = false;
        	} else if(input.keyCode == keyBindings.turnLeftKey) {
        		leftPressed = false;
        	} else if(input.keyCode == keyBindings.turnRightKey) {
        		rightPressed = false;
        	} else if(input.keyCode == keyBindings.altMoveKey) {
        		altMovePressed = false;
        	}
        	
        }
        
        // Picks one direction in priority order: forward/back with a turn key, then with a strafe
        // key, then strafe alone, then forward/back alone, then turn alone; -90 degrees is forward
        // and 90 backward. Opposing keys held together resolve to the earlier branch, so left and
        // right give 180. With no key held nothing is emulated and the previous stick values are
        // left untouched.
        if(fwdPressed && rightPressed) {
        	emulateAnalogStick(humanInput, world, 50, -45);
        } else if(fwdPressed && leftPressed) {
        	emulateAnalogStick(humanInput, world, 50, -135);
        } else if(bkwdPressed && rightPressed) {
        	emulateAnalogStick(humanInput, world, 50, 45);
        } else if(bkwdPressed && leftPressed) {
        	emulateAnalogStick(humanInput, world, 50, 135);
        } else if(fwdPressed && strafeRightPressed) {
        	emulateAnalogStick(humanInput, world, 50, -45);
        } else if(fwdPressed && strafeLeftPressed) {
        	emulateAnalogStick(humanInput, world, 50, -135);
        } else if(bkwdPressed && strafeRightPressed) {
        	emulateAnalogStick(humanInput, world, 50, 45);
        } else if(bkwdPressed && strafeLeftPressed) {
        	emulateAnalogStick(humanInput, world, 50, 135);
        } else if(strafeLeftPressed) {
        	emulateAnalogStick(humanInput, world, 50, 180);
        } else if(strafeRightPressed) {
        	emulateAnalogStick(humanInput, world, 50, 0);
        } else if(fwdPressed) {
        	emulateAnalogStick(humanInput, world, 50, -90);
        } else if(bkwdPressed) {
        	emulateAnalogStick(humanInput, world, 50, 90);
        } else if(leftPressed) {
        	emulateAnalogStick(humanInput, world, 50, 180);
        } else if(rightPressed) {
        	emulateAnalogStick(humanInput, world, 50, 0);
        }

        //in FPS mode without strafing, the emulated stick is not treated as a move
        boolean fpsLook = false;
        
        if(world.thisPlayer != null) {
        	// In FPS mode the plain movement keys look around instead of moving, so the move flag
        	// set by emulateAnalogStick is withdrawn; any alt-move or strafe key keeps them as
        	// movement.
        	if(world.thisPlayer.isFPSMode && analogEmulated && !altMovePressed && !strafeLeftPressed && !strafeRightPressed) {
        		isHandlingMove = false;
        		fpsLook = true;
        	}
        }

    	// isStrafing is set but never cleared in this class, and the stick is marked untouched
    	// even if emulateAnalogStick just marked it touched.
    	if(altMovePressed || strafeLeftPressed || strafeRightPressed) {
    		humanInput.isStrafing = true;
    		humanInput.isMainControlTouched = false;    		
    	}
        
    	// Alt-move alone does not count as a move, nor do the keys that look in FPS mode.
    	if(!fwdPressed && !bkwdPressed && !rightPressed && !leftPressed && !strafeLeftPressed && !strafeRightPressed) {
    		// Example: alt-move alone gives no stick output and isHandlingMove false, though
    		// isStrafing is set above.
    		isHandlingMove = false;
    	} else if(!fpsLook) {
    		isHandlingMove = true;
    	}

    }
    
    /**
     * Rows 0 to 3 exist when any weapon is equipped, otherwise 0 to 2, and up/down wrap at both
     * ends. Example: with nothing equipped, forward on row 0 gives -1, which wraps to 2.
     */
    public void processWepEquipTouch(InputObject input, HumanInputSource humanInput, World world) {
        if (input.action == InputObject.ACTION_KEY_DOWN) {

        	int keyCode = input.keyCode;

            WepEquipUI wepUI = world.wepEquipUI;
            KeyBindings bindings = keyBindings;

            boolean hasEquippedWep = false;
            // Any slot not WEAPON_NONE counts as equipped; this decides whether row 3 is
            // reachable.
            for(int i=0; i < GameConstants.MAX_EQUIPPED_WEAPONS; i++) {
            	if(world.equippedWeapons[i] != GameConstants.WEAPON_NONE) {
            		hasEquippedWep = true;
            		break;
            	}
            }

            if(keyCode == bindings.forwardKey) {
            	wepUI.selectedRow--;
            	if(wepUI.selectedRow < 0) {
            		if(hasEquippedWep) {
            			wepUI.selectedRow = 3;
            		} else {
            			wepUI.selectedRow = 2;
            		}
            	}
            } else if(keyCode == bindings.backwardKey) {
            	wepUI.selectedRow++;
            	if(hasEquippedWep) {
            		if(wepUI.selectedRow > 3) {
            			wepUI.selectedRow = 0;
            		}
            	} else {
            		if(wepUI.selectedRow > 2) {
            			wepUI.selectedRow = 0;
            		}            		
            	}
            } else if(keyCode == bindings.fireKey) {
            	// Fire on rows 0 to 2 steps down like the backward key; on row 3 it only sets
            	// finishedPressed, and only with a weapon equipped.
            	if(wepUI.selectedRow < 3) {
            		wepUI.selectedRow++;
                   	if(hasEquippedWep) {
                		if(wepUI.selectedRow > 3) {
                			wepUI.selectedRow = 0;
                		}
                	} else {
                		if(wepUI.selectedRow > 2) {
                			wepUI.selectedRow = 0;
                		}            		
                	}
            	} else if(wepUI.selectedRow == 3) {
            		if(hasEquippedWep) {
            			wepUI.finishedPressed = true;
            		}
            	}
            } else if(keyCode == bindings.turnRightKey || keyCode == bindings.strafeRightKey) {
            	// Turn and strafe keys both act on rows 0 to 2, recording the row and a direction
            	// of 1 or -1.
            	if(wepUI.selectedRow > -1 && wepUI.selectedRow < 3) {
            		wepUI.changePressed = wepUI.selectedRow;
            		wepUI.changeDir = 1;
            	}
            } else if(keyCode == bindings.turnLeftKey || keyCode == bindings.strafeLeftKey) {
            	if(wepUI.selectedRow > -1 && wepUI.selectedRow < 3) {
            		wepUI.changePressed = wepUI.selectedRow;
            		wepUI.changeDir = -1;
            	}
            }
        }
        // Any key up clears changePressed, so a change lasts until the next release of any key.
        if(input.action == InputObject.ACTION_KEY_UP) {
        	world.wepEquipUI.changePressed = -1;
        }
    }

    /**
     * In FPS mode without strafing, held turn keys add 20 times tickDelta/1000 to
     * virtualMouseXDelta and forward/back add the same to virtualMouseYDelta, forward negative
     * unless yMult inverts it. Example: tickDelta 16 with right held adds 0.32. Right wins over
     * left and forward over backward.
     */
    public void update(HumanInputSource humanInput, World world)
    {
    	if(world.thisPlayer != null) {
    		if(world.thisPlayer.isFPSMode && !humanInput.isStrafing) {		

		        if(rightPressed) {
		        	world.virtualMouseXDelta += 20 * world.tickDelta / 1000.0f;
		        } else if(leftPressed) {
		        	world.virtualMouseXDelta += -20 * world.tickDelta / 1000.0f;
		        }
		
		        if(fwdPressed) {
		        	world.virtualMouseYDelta += yMult * -20 * world.tickDelta / 1000.0f;
		        } else if(bkwdPressed) {
		        	world.virtualMouseYDelta += yMult * 20 * world.tickDelta / 1000.0f;
		        }
       		
    		}
    	}

    }

    /**
     * Stores distance and angle as given, plus x and y sides from cos and sin truncated to int.
     * Example: 50 at -45 degrees gives x 35 and y -35 (50 × 0.7071 = 35.36).
     * processRunningGameInput may then undo the touched and move flags set here.
     */
    private void emulateAnalogStick(HumanInputSource humanInput, World world, int distance, int angleDegrees) {
    	
    	float angleRadians = GameUtil.toRadians(angleDegrees);
    	
    	int xSide = (int)(distance * FloatMath.cos(angleRadians));
    	int ySide = (int)(distance * FloatMath.sin(angleRadians));
    	
    	world.virtualJoyDistance = distance;
    	world.virtualJoyDir = angleDegrees;
    	
        humanInput.setControlVelocity(distance);
        humanInput.setControlDir(angleDegrees);
    	humanInput.setControlXY(xSide, ySide);
        humanInput.isMainControlTouched = true;
        
        analogEmulated = true;
        isHandlingMove = true;
    }
}
