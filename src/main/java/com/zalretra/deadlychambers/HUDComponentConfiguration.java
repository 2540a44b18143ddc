package com.zalretra.deadlychambers;

/**
 * Contains dimension information for HUD components such as virtual controls,
 * automatically calculated based on screen size and resolution.
 * 
 * 
 */
public class HUDComponentConfiguration {

	/** Half the width of vertical and horizontal rectangle, used for picking input. */
	public int virtualJoyHalfBaseSize;

	/** Distance from edge of virtual control area to edge of screen. */
	public int virtualJoyEdge;
	
	/** Screen position of the base point for the virtual joy. */
	public int virtualJoyScreenBaseX;
	
	/**
	 * Y coordinate of the screen base point for the virtual joy, paired with
	 * virtualJoyScreenBaseX.
	 */
	public int virtualJoyScreenBaseY;
	
	/**
	 * Viewport width in pixels that the HUD dimensions were calculated for.
	 */
	public int viewportWidth;
	
	/**
	 * Viewport height in pixels that the HUD dimensions were calculated for.
	 */
	public int viewportHeight;
	
	/** Letter width parameter used when offsetting position for text GUI. */
	public int letterWidth;
	
	/** Scalar constant to indicate how much to scale for the virtual joy graphic. */
	public float virtualJoyDrawScale;
	
	/** Scalar constant to indicate how much to scale for the virtual joy input interface. */
	public float virtualJoyInputScale;
	
	/** Radius for the picking region for the fire button. */
	public int fireButtonRadius;
	
	/** X coordinate of the center of the picking region for fire button. */
	public int fireButtonScreenCenterX;
	
	/** Y coordinate of the center of the picking region for the fire button. */
	public int fireButtonScreenCenterY;
	
	/** Radius for the picking region for the view button. */
	public int viewButtonRadius;
	
	/** X coordinate of the center of the picking region for the view button. */
	public int viewButtonScreenCenterX;
	
	/** Y coordinate of the center of the picking region for the view button. */
	public int viewButtonScreenCenterY;

	/** Radius for the virtual joy's fire button. */
	public int vjFireButtonRadius;
	
	/** Radius for the virtual joy's run shoot toggle component. */
	public int runShootToggleRadius;
	
	/** X coordinate of the center of the picking region for the virtual joy's run shoot toggle. */
	public int runShootToggleScreenCenterX;
	
	/** Y coordinate of the center of the picking region for the virtual joy's run shoot toggle. */
	public int runShootToggleScreenCenterY;
	
	/** Radius for the virtual joy's weapon up/down button. */
	public int wepButtonRadius;
	
	/** X coordinate of the center of the picking region for the virtual joy's weapon up/down button. */
	public int wepButtonScreenCenterX;
	
	/** Y coordinate of the center of the picking region for the virtual joy's weapon up/down button. */
	public int wepButtonScreenCenterY;
	
	/** Value to put all the controls outside of the viewport as a workaround to deactivate right side of screen controls. */
	public int allControlsOutside;
	
	/** UI scale used for labels and graphics. */
	public float uiScale;
	
}
