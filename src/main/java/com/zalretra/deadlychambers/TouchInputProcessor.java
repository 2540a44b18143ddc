/*
 * Turns one queued touch event at a time into game input by setting flags on HumanInputSource and
 * fields on World, chosen by world.gameState and the pause flag. In running play, a touch-down is
 * tested against four HUD zones on the right (fire, weapon switch, FPS toggle and, left of them,
 * camera), stopping at the first hit. Any other touch-down, and every move, drives the virtual
 * joystick, or in FPS mode a virtual-mouse look plus an optional strafe ring. Pointer ids for the
 * right-hand press and the left-hand control are kept between calls, so a later move or up event
 * is matched to the touch that began it. In the weapon-equip state, taps record which row's
 * prev/next button or the finish button was pressed in WepEquipUI.
 */
package com.zalretra.deadlychambers;

import android.util.FloatMath;

import com.zalretra.deadlychambers.gameobjects.Player;

public class TouchInputProcessor
{
    private static final String TAG = "TouchInputProcessor";
    private GameResources gameResources;
    /**
     * Last touch position seen by the FPS look control, used to work out the delta of each move;
     * -1 until the first claiming touch-down.
     */
    private int lastInX = -1;
    private int lastInY = -1;
    
    /**
     * Pointer id of the touch that pressed a right-side HUD zone, or -1 for none; only an up event
     * from this pointer releases the fire, weapon and view flags.
     */
    private int lastRightPointerId = -1;
    /**
     * Pointer id that owns the joystick/look control, or -1 when free; a new touch-down can claim
     * it only while it is -1 or holds the same id.
     */
    private int lastLeftPointerId = -1;
    
    private boolean invertYAxis;
    /**
     * Sign applied to the vertical look offset only: 1 normally, -1 when inverted, kept in step
     * with invertYAxis by setInvertYAxis.
     */
    private int yMult = 1;
    
    /**
     * True while the left-hand pointer is driving movement; cleared when that pointer lifts, or in
     * joystick mode when it moves without having touched the control.
     */
    private boolean isHandlingMove = false;

    /**
     * Tick time of a touch-down that began inside the joystick's fire radius, paired with
     * vjFireTouchDown and read again when that pointer lifts.
     */
    private long vjFireTouchTime;
    private boolean vjFireTouchDown;
    
    public TouchInputProcessor(GameResources gameRes)
    {
        this.gameResources = gameRes;
    }
    
    public boolean isHandlingMove()
    {
        return isHandlingMove;
    }
    
    /**
     * Setting this flips the sign of every later vertical virtual-mouse offset, because yMult
     * multiplies yOffset when it is added to world.virtualMouseYDelta.
     */
    public void setInvertYAxis(boolean invertYAxis)
    {
        this.invertYAxis = invertYAxis;
        if (invertYAxis)
        {
            yMult = -1;
        }
        else
        {
            yMult = 1;
        }
    }
    
    public void processInput(InputObject input, HumanInputSource humanInput, World world)
    {
        // An action of 0 is treated as no event, and the whole call does nothing.
        if(input.action != 0)
        {
            // The generic-input flag is set before the pause check, so a touch-down still counts
            // as generic input while paused; in the letter state it counts only when it lands on
            // the letter.
            if(input.action == InputObject.ACTION_TOUCH_DOWN)
            {
                if(world.gameState == GameConstants.STATE_READ_LETTER)
                {
                    processLetterReadingTouch(input, humanInput, world);
                }
                else
                {
                    humanInput.genericInputReceived = true;                    
                }
            }

            // Only the running and weapon-equip states get detailed touch handling, and only while
            // unpaused; other states see just the generic flag above.
            if(!world.isPaused)
            {
                if(world.gameState == GameConstants.STATE_RUNNING)
                {
                    processRunningGameTouch(input, humanInput, world);
                }
                else if(world.gameState == GameConstants.STATE_WEP_EQUIP)
                {
                    processWepEquipTouch(input, humanInput, world);
                }
            }
        }
    }

    private void processLetterReadingTouch(InputObject input, HumanInputSource humanInput, World world)
    {
		// The letter slides in from the right edge, so its left edge is viewportWidth minus the
		// visible fraction of its width, e.g. width 800, letterWidth 400, letterAnimation 0.5
		// gives hit 600 and only x from 601 to 799 counts.
		int hit = world.hudComponentConfig.viewportWidth - (int) (world.letterAnimation * world.hudComponentConfig.letterWidth);
		
		int x = input.x;
		if(x > hit && x < world.hudComponentConfig.viewportWidth)
		{
			humanInput.genericInputReceived = true;
		}
	}

	private void processWepEquipTouch(InputObject input,
			HumanInputSource humanInput, World world)
	{
		WepEquipUI wepUI = world.wepEquipUI;
		
		final int x = input.x;
		final int y = input.y;
		
		
		// Rows are stacked down from prevNextButtonTop with a step of height plus spacing, e.g.
		// top 100, height 40, spacing 10 puts row 1 at y 150 to 190; the prev loop runs after the
		// next loop, so if both buttons contain the point, prev wins.
		if(input.action == InputObject.ACTION_TOUCH_DOWN)
		{
			int leftX, rightX;
			rightX = wepUI.nextButtonRight;
			leftX = rightX - wepUI.nextButtonWidth;
			int[] equippedWeapons = world.equippedWeapons;
			
			for (int i=0; i<GameConstants.MAX_EQUIPPED_WEAPONS; i++)
			{
				int topY = wepUI.prevNextButtonTop + (i*(wepUI.prevNextButtonHeight + wepUI.prevNextButtonVerticalSpacing));
				int bottomY = topY + wepUI.prevNextButtonHeight;
				if(x >= leftX && x <= rightX &&
						y >= topY && y <= bottomY)
				{
					wepUI.changePressed = i;
					wepUI.changeDir = 1;
				}
			}

			rightX = wepUI.prevButtonRight;
			leftX = rightX - wepUI.prevButtonWidth;
			for (int i=0; i<GameConstants.MAX_EQUIPPED_WEAPONS; i++)
			{
				int topY = wepUI.prevNextButtonTop + (i*(wepUI.prevNextButtonHeight + wepUI.prevNextButtonVerticalSpacing));
				int bottomY = topY + wepUI.prevNextButtonHeight;
				if(x >= leftX && x <= rightX &&
						y >= topY && y <= bottomY)
				{
					wepUI.changePressed = i;
					wepUI.changeDir = -1;
				}
			}			

			// The finish button is anchored by its left and bottom edges, so its right and top
			// edges are worked out from the width and height.
			leftX = wepUI.finishedButtonLeft;
			rightX = leftX + wepUI.finishedButtonWidth;
			
			int bottomY = wepUI.finishedButtonBottom;
			int topY = bottomY - wepUI.finishedButtonHeight;
			if(x >= leftX && x <= rightX &&
				y >= topY && y <= bottomY)
			{
				boolean wepEquipped = false;
				// Finishing is refused while every slot is WEAPON_NONE, so at least one weapon
				// must be equipped before finishedPressed can be set.
				for (int i = 0; i<GameConstants.MAX_EQUIPPED_WEAPONS; i++)
				{
					if(world.equippedWeapons[i] != GameConstants.WEAPON_NONE)
					{
						wepEquipped = true;
						break;
					}
				}
				
				if(wepEquipped)
				{
					wepUI.finishedPressed = true;
				}
			}
		}
		else if(input.action == InputObject.ACTION_TOUCH_UP)
		{
			// Lifting any pointer clears the pressed row, but changeDir keeps its last value.
			wepUI.changePressed = -1;
		}
	}

	private void processRunningGameTouch(InputObject input, HumanInputSource humanInput, World world)
    {
        HUDComponentConfiguration hudConfig = world.hudComponentConfig;
        final int x = input.x;
        final int y = input.y;
        final int pointerId = input.pointerId;
        
        Player player = world.thisPlayer;
        
        // Set by the first HUD zone that takes a touch-down, so the later zones and the joystick
        // section ignore that event.
        boolean touchProcessed = false;

        /*
         * Process the fire, camera and weapon buttons.
         */
        int rightX = hudConfig.viewportWidth;
        // The right column starts halfway between the view and fire button centres, e.g. centres
        // 600 and 760 give leftX 680; with viewport width 800 the camera zone is 560 to 680
        // because it mirrors the column's width to its left.
        int leftX = hudConfig.viewButtonScreenCenterX + (hudConfig.fireButtonScreenCenterX - hudConfig.viewButtonScreenCenterX)/2;

        int camButtonLeftX = leftX - (rightX-leftX);
        if(input.action == InputObject.ACTION_TOUCH_DOWN)
        {
            if(!touchProcessed)
            {
                int minX = leftX;
                int maxX = rightX;
                int minY = 0;
                // The height is split into thirds by integer division, e.g. 480 gives bands 0 to
                // 160, 160 to 320 and 320 to 480, with shared edges going to the zone checked
                // first.
                int maxY = hudConfig.viewportHeight/3;

                // The on-screen fire button only works with multitouch.
                if(world.multitouch && x >= minX && x <= maxX &&
                        y >=minY && y <= maxY)
                {
                    // The pointer is remembered so that its later up event can stop shooting and
                    // clear the press flags.
                    lastRightPointerId = pointerId;
                    
                    humanInput.shootingStarted = true;
                    
                    humanInput.setShooting(true);
                    humanInput.screenFirePressed = true;
                    touchProcessed = true;
                }
            }

            if(!touchProcessed)
            {
                int minX = camButtonLeftX;
                int maxX = leftX;
                int minY = (hudConfig.viewportHeight/3)*2;
                int maxY = hudConfig.viewportHeight;

                if(x >= minX && x <= maxX &&
                        y >=minY && y <= maxY)
                {
                	lastRightPointerId = pointerId;                	
                	
                    humanInput.screenViewPressed = true;
                    // Perspective cycles 1, 2, 3, then back to 1; lastPerspective is updated only
                    // on increments, so after wrapping from 3 to 1 it still holds 3.
                    if(world.perspective < 3)
                    {
                        world.perspective++;
                        world.lastPerspective = world.perspective;
                    }
                    else
                    {
                        world.perspective = 1;
                    }
                    touchProcessed = true;
                }
            }

            if(!touchProcessed)
            {
                int minX = leftX;
                int maxX = rightX;
                int minY = hudConfig.viewportHeight/3;
                int maxY = (hudConfig.viewportHeight/3)*2;

                if(!touchProcessed && x >= minX && x <= maxX &&
                        y >=minY && y <= maxY)
                {
                    lastRightPointerId = pointerId;                    
                    
                    humanInput.screenWepPressed = true;
                    humanInput.nextWep = true;
                    touchProcessed = true;
                }
            }

            if(!touchProcessed)
            {
                // The toggle flips player.isFPSMode; with no player the tap is still consumed, so
                // it cannot fall through to the joystick.
                boolean fpsMode = player != null && player.isFPSMode;

                int minX = leftX;
                int maxX = rightX;
                int minY = (hudConfig.viewportHeight/3)*2;
                int maxY = hudConfig.viewportHeight;

                if(x >= minX && x <= maxX &&
                        y >=minY && y <= maxY)
                {
                    lastRightPointerId = pointerId;
                    
                    if(player != null)
                    {
                        if(fpsMode)
                        {
                            player.isFPSMode = false;
                        }
                        else
                        {
                            player.isFPSMode = true;
                        }
                    }
                    touchProcessed = true;
                }
            }
        }
        else if(input.action == InputObject.ACTION_TOUCH_UP)
        {
            // Only the pointer that pressed a right zone releases it; shooting is stopped only
            // when the on-screen fire button had started it.
            if(pointerId == lastRightPointerId)
            {
                if(humanInput.screenFirePressed)
                {
                    humanInput.setShooting(false);
                }
                
                humanInput.screenFirePressed = false;
                humanInput.screenWepPressed = false;
                humanInput.screenViewPressed = false;
                
                lastRightPointerId = -1;
            }
        }
        
        
		/*
         * Process the Virtual Joystick/Fire Button.
         */
        if(!touchProcessed &&
        		(input.action == InputObject.ACTION_TOUCH_DOWN || input.action == InputObject.ACTION_TOUCH_MOVE))
        {
            if(player != null)
            {
                int virtualJoystickScreenBaseCenterX = hudConfig.virtualJoyScreenBaseX;
                int virtualJoystickScreenBaseCenterY = hudConfig.virtualJoyScreenBaseY;

                int virtualJoystickHalfBaseSize = hudConfig.virtualJoyHalfBaseSize;
                int deltaX = x - virtualJoystickScreenBaseCenterX;
                int deltaY = y - virtualJoystickScreenBaseCenterY;
                
                // Distance from the joystick base centre, truncated to int, e.g. delta (30, 40)
                // gives 50.
                int distance = (int) FloatMath.sqrt((deltaX * deltaX) + (deltaY * deltaY));
                
                if(input.action == InputObject.ACTION_TOUCH_DOWN)
                {
                	// Whether a touch-down began inside the fire radius is recorded for every
                	// touch-down here, even one that does not claim the control.
                	if(distance < hudConfig.vjFireButtonRadius)
                	{
                		vjFireTouchDown = true;
                        vjFireTouchTime = world.curTickMs;
                	}
                	else
                	{
                		vjFireTouchDown = false;
                	}
                }
                
                if(player.isFPSMode)
                {
                	if(input.action == InputObject.ACTION_TOUCH_DOWN)
                	{
            			// A touch can claim the control only when none holds it or when it is the
            			// same pointer, so a second finger cannot take the joystick over.
            			if(lastLeftPointerId == -1 || pointerId == lastLeftPointerId)
            			{
                            // The start position is stored before the range test, so the first
                            // move delta is measured from the touch-down point.
                            lastInX = x;
                            lastInY = y;
                            
            				// A touch outside allControlsOutside frees the claim instead of taking
            				// it.
            				if(distance < hudConfig.allControlsOutside)
            				{
            					lastLeftPointerId = pointerId;
                                isHandlingMove = true;
                            	// Without multitouch, the right side is disabled while the control
                            	// is held; this is undone when the pointer lifts.
                            	if(!world.multitouch)
                            	{
                            		humanInput.rightSideDisabled = true;
                            	}
                            	
                            	// Beyond virtualJoyEdge plus half the base size is the strafe
                            	// ring; any touch inside it sets isMainControlTouched, whichever
                            	// side of the fire radius it falls on.
                            	if(distance > (hudConfig.virtualJoyEdge+virtualJoystickHalfBaseSize))
                                {
                                    humanInput.isStrafing = true;
                                }
                                else
                                {
                                    humanInput.isStrafing = false;
                                    if(distance < hudConfig.vjFireButtonRadius)
                                    {
                                        humanInput.isMainControlTouched = true;
                                    }
                                    else
                                    {
                                        humanInput.isMainControlTouched = true;
                                    }
                                }
            				}
            				else
            				{
            					lastLeftPointerId = -1;
            				}
            			}
                	}
                	else if (pointerId == lastLeftPointerId && x < hudConfig.viewportWidth/2)
                	{
                		isHandlingMove = true;
                		
                		// Look input runs only after a main-control touch-down, and a strafe
                		// touch-down does not set that flag itself.
                		if(humanInput.isMainControlTouched)
                		{
                			int deltaXFromLast = x - lastInX;
                            int deltaYFromLast = y - lastInY;
                            
                            // A jump of the threshold or more on either axis is dropped, but
                            // lastInX and lastInY are still updated below, so the next delta
                            // starts from the new position.
                            if(Math.abs(deltaXFromLast) < GameConstants.VIRTUAL_MOUSE_RAW_IGNORE_THRESHOLD && Math.abs(deltaYFromLast) < GameConstants.VIRTUAL_MOUSE_RAW_IGNORE_THRESHOLD)
                            {
                                /*
                                 * Only use the movement data if it's within a reasonable range.
                                 */
                                // crudeFovCompensation value of 1 equals an fov of
                                // 70 (no compensation needed).
                            	int fov = WorldRenderer.FOV;
                            	int weaponConfigNumber = world.equippedWeapons[player.weaponIdx];
            					if(weaponConfigNumber != GameConstants.WEAPON_NONE)
            					{
            						WeaponConfiguration configuration = GameConfiguration.getWeaponConfigurations()[weaponConfigNumber];
            						fov += configuration.fovChange;
            					}
            					
                            	// The equipped weapon's fovChange is added before scaling, e.g.
                            	// base 70 with fovChange -20 gives 50/70, about 0.71, so look
                            	// turns more slowly with a narrower view.
                            	float crudeFovCompensation =  (fov)/70f;
                            	float xOffset = (deltaXFromLast/hudConfig.uiScale)*GameConstants.MOUSE_SENSITIVITY*crudeFovCompensation;
                            	float yOffset = (deltaYFromLast/hudConfig.uiScale)*GameConstants.MOUSE_SENSITIVITY*crudeFovCompensation;

                            	/*
                            	 * Clamp each look delta to the range -4 to 4.
                            	 */ 
                            	if(xOffset > GameConstants.VIRTUAL_MOUSE_MOVE_CAP)
                            	{
                                	xOffset = GameConstants.VIRTUAL_MOUSE_MOVE_CAP;
                            	}
                            	else if(xOffset < -GameConstants.VIRTUAL_MOUSE_MOVE_CAP)
                            	{
                                	xOffset = -GameConstants.VIRTUAL_MOUSE_MOVE_CAP;                            		
                            	}
                            	
                            	if(yOffset > GameConstants.VIRTUAL_MOUSE_MOVE_CAP)
                            	{
                                	yOffset = GameConstants.VIRTUAL_MOUSE_MOVE_CAP;
                            	}
                            	else if(yOffset < -GameConstants.VIRTUAL_MOUSE_MOVE_CAP)
                            	{
                                	yOffset = -GameConstants.VIRTUAL_MOUSE_MOVE_CAP;                            		
                            	}                            	
                            	
                                // Offsets add up in World until something reads them; the
                                // inversion sign is applied only to the vertical offset.
                                world.virtualMouseXDelta += xOffset;
                                world.virtualMouseYDelta += yMult * yOffset;
                            }
                            lastInX = x;
                            lastInY = y;                			
                		}
                		
                    	// In FPS mode only the strafe ring moves the player; any other held touch
                    	// reports zero movement.
                    	if(!humanInput.isStrafing)
                    	{
                            humanInput.setControlXY(0,0);
                    	}
                    	else
                    	{
                    		/*
                    		 * Only allow controls within the virtual joystick area.
                    		 */
                    		if(distance > virtualJoystickHalfBaseSize)
                    		{
                    			distance = virtualJoystickHalfBaseSize;
                    		}
                    		
                            if(deltaX > virtualJoystickHalfBaseSize)
                            {
                                deltaX = virtualJoystickHalfBaseSize;
                            } 
                            else if (deltaX < -virtualJoystickHalfBaseSize)
                            {
                                deltaX = -virtualJoystickHalfBaseSize;
                            }
                            
                            
                            if(deltaY > virtualJoystickHalfBaseSize)
                            {
                            	deltaY = virtualJoystickHalfBaseSize;
                            }
                            else if(deltaY < -virtualJoystickHalfBaseSize)
                            {
                            	deltaY = -virtualJoystickHalfBaseSize;
                            }
                            
                            
                            // The clamped distance, scaled by virtualJoyInputScale, becomes the
                            // velocity, and the direction is converted to whole degrees from
                            // fastatan2 with y passed before x.
                            world.virtualJoyDistance = (int) (distance * hudConfig.virtualJoyInputScale);
                            
                            world.virtualJoyDir = (int) GameUtil.toDegrees(
                                    GameUtil.fastatan2(deltaY, deltaX));
                            
                            humanInput.setControlXY((int)(deltaX*hudConfig.virtualJoyInputScale),
                            	(int)(deltaY*hudConfig.virtualJoyInputScale));
                            
                            humanInput.setControlVelocity(world.virtualJoyDistance);
                            
                            humanInput.setControlDir(world.virtualJoyDir);                                                        
                    	}
                	}
                }
                else
                {
                	// Joystick mode claims the control as FPS mode does, but does not record
                	// lastInX and lastInY, because there is no look delta to measure.
                	if(input.action == InputObject.ACTION_TOUCH_DOWN)
                	{
        				if(lastLeftPointerId == -1 || pointerId == lastLeftPointerId)
        				{
        					if(distance < hudConfig.allControlsOutside)
        					{
                                isHandlingMove = true;
        						lastLeftPointerId = pointerId;
        						
        						if(!world.multitouch)
                            	{
                            		humanInput.rightSideDisabled = true;
                            	}

        						if(distance > (hudConfig.virtualJoyEdge+virtualJoystickHalfBaseSize))
                                {
                                    humanInput.isStrafing = true;
                                }
                                else
                                {
                                    humanInput.isStrafing = false;
                                    if(distance < hudConfig.vjFireButtonRadius)
                                    {
                                        humanInput.isMainControlTouched = true;
                                    }
                                    else
                                    {
                                        humanInput.isMainControlTouched = true;
                                    }
                                }
        					}
        					else
        					{
        						lastLeftPointerId = -1;
        					}
        				}
                	}
                	else
                	{
            			if(pointerId == lastLeftPointerId)
            			{
            				// Unlike FPS mode, a move here applies to both the main-control and
            				// strafe cases, and the owning pointer is not restricted to the left
            				// half of the screen.
            				if(!humanInput.isMainControlTouched && !humanInput.isStrafing)
            				{
                                isHandlingMove = false;
            					// Not even touched down
            				}
            				else
            				{
	        		    		/*
	                    		 * Only allow controls within the virtual joystick area.
	                    		 */
	                    		if(distance > virtualJoystickHalfBaseSize)
	                    		{
	                    			distance = virtualJoystickHalfBaseSize;
	                    		}
	                    		
	                            if(deltaX > virtualJoystickHalfBaseSize)
	                            {
	                                deltaX = virtualJoystickHalfBaseSize;
	                            } 
	                            else if (deltaX < -virtualJoystickHalfBaseSize)
	                            {
	                                deltaX = -virtualJoystickHalfBaseSize;
	                            }
	                            
	                            
	                            if(deltaY > virtualJoystickHalfBaseSize)
	                            {
	                            	deltaY = virtualJoystickHalfBaseSize;
	                            }
	                            else if(deltaY < -virtualJoystickHalfBaseSize)
	                            {
	                            	deltaY = -virtualJoystickHalfBaseSize;
	                            }
	                            
	                            world.virtualJoyDistance = (int) (distance * hudConfig.virtualJoyInputScale);
                                isHandlingMove = true;
	                            
	                            world.virtualJoyDir = (int) GameUtil.toDegrees(
	                                    GameUtil.fastatan2(deltaY, deltaX));
	                            
	                            humanInput.setControlXY((int)(deltaX*hudConfig.virtualJoyInputScale),
	                            	(int)(deltaY*hudConfig.virtualJoyInputScale));
	                            
	                            humanInput.setControlVelocity(world.virtualJoyDistance);
	                            
	                            humanInput.setControlDir(world.virtualJoyDir);            					
            				}
            			}
                	}
                }
            }
        }
        else if (pointerId == lastLeftPointerId)
        {
            int virtualJoystickScreenBaseCenterX = hudConfig.virtualJoyScreenBaseX;
            int virtualJoystickScreenBaseCenterY = hudConfig.virtualJoyScreenBaseY;

            int deltaX = x - virtualJoystickScreenBaseCenterX;
            int deltaY = y - virtualJoystickScreenBaseCenterY;
            
            int distance = (int) FloatMath.sqrt((deltaX * deltaX) + (deltaY * deltaY));
            
            // A release inside the fire radius, after a touch-down that began there, clears
            // vjFireTouchDown.
            if(distance < hudConfig.vjFireButtonRadius && vjFireTouchDown)
            {
                long timeDelta = world.curTickMs - vjFireTouchTime;
                vjFireTouchDown = false;
            }
            // Releasing the owning pointer ends movement, frees the claim for the next touch-down
            // and re-enables the right side.
            isHandlingMove = false;
            lastLeftPointerId = -1;
            humanInput.rightSideDisabled = false;
        }
    }
}
