/*
 * Runs a short-lived particle. init places it and resets its age and opacity. Each update then
 * ages it, fades alpha linearly on a scale where 65536 is opaque, and changes its size and spin
 * until its lifetime passes and it deactivates.
 */
package com.zalretra.deadlychambers.gameobjects;

import com.zalretra.deadlychambers.GameObject;
import com.zalretra.deadlychambers.World;

/**
 * Represents an In-World Particle, such as Smoke.
 */

public class Particle extends GameObject {
	
	/**
	 * Smoke Particle
	 */
	
	public static final int TYPE_SMOKE = 1;
	
	public int lifeTime;
	
	public int type;
	public int timeAlive;
	public int alpha;
	public int size;
	public int spin;
	
	public int sizeChangeRate;
	public int spinRate;
	
	@Override
	public void release() {
	}
	
	public void init(int x, int y, int z, int lifeTime, int type, int size, int sizeChangeRate, int spinRate) {
		
		this.x = x;
		this.y = y;
		this.z = z;
		
		this.lifeTime = lifeTime;
		this.type = type;
		this.size = size;
		this.sizeChangeRate = sizeChangeRate;
		this.spinRate = spinRate;
		
		isActive = true;
		
		timeAlive = 0;
		alpha = 65536;
		
	}

	@Override
	public void restartSound() {
	}

	@Override
	public void update(World world) {
		
		timeAlive += world.tickDelta;
		
		if (timeAlive > lifeTime) {
			isActive = false;
			return;
		}
		
		// Example: halfway through a lifetime of 1000, alpha is 32768.
		alpha = 65536 - (int) (65536f * ((float) timeAlive / (float) lifeTime));
		// Rates are per 1000 of tickDelta. The long product avoids int overflow and the division
		// truncates, so a rate of 500 with a tickDelta of 40 adds 20.
		size += (world.tickDelta * (long) sizeChangeRate / 1000L); 
		spin += (world.tickDelta * (long) spinRate / 1000L); 
		
	}
	
}
