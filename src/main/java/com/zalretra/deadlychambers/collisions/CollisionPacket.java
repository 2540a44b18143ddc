package com.zalretra.deadlychambers.collisions;

import javax.vecmath.Vector3f;

/**
 * Packet of information for a collision response.
 */
public class CollisionPacket {
	/**
	 * Plain holder. Every vector is null until the caller assigns it.
	 */
	public Vector3f R3Position;
	public Vector3f R3Velocity;

	public Vector3f eRadius;     // ellipsoid radius
	public Vector3f velocity;
	public Vector3f normalizedVelocity;
	public Vector3f basePoint;

	public boolean foundCollision;
	public float nearestDistance;
	public Vector3f intersectionPoint;
	
}
