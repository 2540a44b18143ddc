package com.zalretra.deadlychambers;

import android.graphics.Canvas;

import com.zalretra.deadlychambers.gameobjects.Player;

/**
 * This interface should be implemented by all AI classes for the GameThread.
 */
public interface GameAI extends PlayerInputSource {

	/**
	 * This method is called once per Game loop to control the AI behavior of the player.
	 */
	public abstract void update(Player player, World world);
	
	/**
	 * This method is called to release any resources that the AI is holding, and should do nothing
	 * if no resources are being held.
	 */
	public abstract void release();
	
	/**
	 * This method is called when the AI must update the "Smart Avoidance" AI ability for the player.  This ability
	 * will cause the player to attempt to avoid other enemies on the map until this method is called again.
	 */
	public abstract void updateSmartAvoidance(Player player, World world);
	
	/**
	 * This method is called within the game's main loop to allow the AI object to draw additional field-of-view information
	 * if the game's debug mode is enabled.  If no implementation is available, this method should do nothing.
	 */
	public abstract void drawDebug(Canvas canvas);

}
