/*
 * Shared state for the weapon-equip screen: button geometry that touch handling reads to hit-test
 * rows, the pressed row, direction and finish flag it writes, and one animation record per
 * equipped-weapon slot.
 */
package com.zalretra.deadlychambers;

public class WepEquipUI
{
	/**
	 * -1 means no row pressed; it is set by a touch-down on a prev/next button and cleared by any
	 * touch-up and by reset.
	 */
	public int changePressed = -1;
	/**
	 * +1 for next, -1 for prev; reset leaves it unchanged.
	 */
	public int changeDir = 0;
	public boolean finishedPressed = false;
	public int selectedRow = -1;
	
	
	public WepEquipUI()
	{
		// Field initializers run before the constructor body, so the animations array at the
		// bottom already exists when this loop fills each slot.
		for (int i=0; i<GameConstants.MAX_EQUIPPED_WEAPONS; i++)
		{
			animations[i] = new WepEquipAnimation();
		}
	}
	
	public void reset()
	{
		changePressed = -1;
		finishedPressed = false;
		selectedRow = -1;		
	}
	
	public class WepEquipAnimation
	{
		public boolean animating = false;
		public int dir = 1;
		public float amount = 0;
		public int lastWepConfigNum = GameConstants.WEAPON_NONE;
	}
	
	public int prevNextButtonTop;
	public int prevNextButtonHeight;
	public int prevNextButtonVerticalSpacing;
	
	public int prevButtonRight;
	public int prevButtonWidth;
	public int nextButtonRight;
	public int nextButtonWidth;
	
	public int finishedButtonLeft;
	public int finishedButtonWidth;
	public int finishedButtonBottom;
	public int finishedButtonHeight;
	
	public WepEquipAnimation[] animations = new WepEquipAnimation[GameConstants.MAX_EQUIPPED_WEAPONS];
}
