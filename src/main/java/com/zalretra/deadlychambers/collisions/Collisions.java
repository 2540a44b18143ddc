package com.zalretra.deadlychambers.collisions;

import android.util.FloatMath;

import com.zalretra.deadlychambers.GameObject;
import com.zalretra.deadlychambers.GameUtil;
import com.zalretra.deadlychambers.World;
import com.zalretra.deadlychambers.gameobjects.EnemyBoss;
import com.zalretra.deadlychambers.gameobjects.EnemyCreep;
import com.zalretra.deadlychambers.gameobjects.Player;

import javax.vecmath.Vector3f;

/**
 * Collision detection and response system.
 * 
 */
public class Collisions {
	private static final String TAG = "Collisions";

	public static final byte NO_COLLISION = 0x00;


	// sphere center, for use with getClosestRayIntersection() and isSphereEntityIntersecting()
	private static final Vector3f auxS = new Vector3f();
	// for use in isRaySphereIntersecting()
	private static final Vector3f auxM = new Vector3f(); // sphere-ray origin transformation
	
	
	/**
	 * Check to see if given rectangle collides with any game objects.
	 * Currently no objects are checked.
	 * 
	 * @param left
	 * @param top
	 * @param right
	 * @param bottom
	 * @param world <code>World</code> in which to check.
	 * @return Always 0 (no collision).
	 */
	public static int checkRectCollision(int left, int top, int right, int bottom, World world) {
		Player[] players = world.players;
		int length = players.length;
		
		return Collisions.NO_COLLISION;
	}
	
	/*
	 * Generic collision detection and response methods
	 */

	/**
	 * Check if rectangle totally surrounds a point.
	 * 
	 * @param x X-coordinate of point
	 * @param y Y-coordinate of point
	 * @param rectLeft Left bound of rectangle.
	 * @param rectTop Top bound of rectangle
	 * @param rectRight Right bound of rectangle
	 * @param rectBottom Bottom bound of rectangle
	 * @return <code>true</code> if point is within bounds of rectangle,
	 * <code>false</code> otherwise.
	 */
	public static boolean isPointInRect(int x, int y, int rectLeft, int rectTop, int rectRight, int rectBottom) {
		
		// Edges are inclusive and top must not exceed bottom. For example, point (5,5) is inside
		// the rect 0,0,5,5.
		return (x >= rectLeft && x <= rectRight) && (y >= rectTop && y <= rectBottom);
	}
	
	/**
	 * Check if given point is within the scope of the given 3D
	 * axis-aligned bounding box (AABB).
	 * 
	 * @param px x-coordinate of point to check.
	 * @param py y-coordinate of point to check.
	 * @param pz z-coordinate of point to check.
	 * @param aabbLower Vector representing the minimum corner of AABB.
	 * @param aabbUpper Vector representing the maximum corner of AABB.
	 * @return <code>true</code> if point falls within given AABB,
	 * <code>false</code> otherwise.
	 */
	public static boolean isPointInAABB(float px, float py, float pz, Vector3f aabbLower, Vector3f aabbUpper) {
		// check to see if any of the possible correlating side
		// comparisons fall outside of the allowed range
		if (px < aabbLower.x || px > aabbUpper.x) {
			// Bounds are inclusive on every axis, and aabbLower must not exceed aabbUpper on any
			// axis.
			return false;
		}
		else if (py < aabbLower.y || py > aabbUpper.y) {
			return false;
		}
		else if (pz < aabbLower.z || pz > aabbUpper.z) {
			return false;
		}
		
		return true;
	}

	/**
	 * <p>Check two rectangles for intersection.</p>
	 * 
	 * @return <code>true</code> if rectanles intersect, <code>false</code> otherwise.
	 */
	public static boolean areRectsIntersecting(int r1Left, int r1Top,
			int r1Right,int r1Bottom, int r2Left, int r2Top, int r2Right,
			int r2Bottom)
	{
		// at least one edge on each rectangle must either cross
		// or line up with an edge on the other rectangle
		boolean xOverlap = false;
	    boolean yOverlap = false;

	    // Touching edges count as overlap. Ranges 0..10 and 10..20 overlap at 10.
	    if (r1Left<=r2Right && r1Right>=r2Left) {
	    	xOverlap=true;
		}

	    if (r1Top<=r2Bottom && r1Bottom>=r2Top) {
	    	yOverlap=true;
		}

	    if (xOverlap && yOverlap) {
	    	return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Get the closest intersection of a ray with a game object.
	 * 
	 * @param world <code>World</code> containing <code>GameObject</code>s
	 * with which to check for intersection.
	 * @param rayOrigin Vector representing the origin of the ray.
	 * @param rayDirection Vector representing the direction of the ray.
	 * @return Pointer to game object that is nearest along ray from
	 * origin.
	 */
	public static GameObject getClosestRayIntersection(World world,
			Vector3f rayOrigin, Vector3f rayDirection) {
		
		EnemyCreep[] creeps = world.creeps;
		// Only slots below the used length are read, and each of them must hold a creep.
		int length = GameUtil.getUsedLength(creeps);
		
		GameObject closestObject = null;
		
		// minimize instantiation by storing component distances
		// in primitive variables
		float ox = rayOrigin.x;
		float oy = rayOrigin.y;
		float oz = rayOrigin.z;
		
		// used to cull unnecessary object-ray intersection checks
		float closestDistance = Float.MAX_VALUE;
		
		for (int i = 0; i < length; i++) {
			EnemyCreep creep = creeps[i];
			// Inactive or dead creeps can neither be hit nor block the ray.
			if (!(creep.isActive && creep.isAlive)) {
				continue;
			}
			
			// use the creep's center of mass
			float cx = creep.xf;
			float cy = creep.yf;
			// The creep's z is its base, so the center sits one radius up. For example, zf 0 and
			// radius 0.5 give cz 0.5.
			float cz = creep.zf + creep.radius;
			
			// only check intersection with creeps that are
			// closer to origin than the closest found so far
			float distance = FloatMath.sqrt((cx - ox)*(cx - ox) + (cy - oy)*(cy - oy)
					+ (cz - oz)*(cz - oz));
			// Creeps no nearer than the current best are never ray-tested. On equal distance, the
			// earlier slot wins.
			if (distance < closestDistance) {
				// set up the center of the bounding sphere
				// for the given creep
				auxS.set(cx, cy, cz);
				// Only creeps are tested here; the boss and the player are not.
				if (isRaySphereIntersecting(rayOrigin,
						rayDirection, auxS, creep.radius)) {
					closestObject = creep;
					closestDistance = distance;
				}
			}
		}
		
		return closestObject;
	}
	
	/**
	 * Check if a sphere intersects with an active game character.
	 * 
	 * @param world <code>World</code> containing <code>GameObject</code>s
	 * with which to check for intersection.
	 * @param sx x-component of sphere position.
	 * @param sy y-component of sphere position.
	 * @param sz z-component of sphere position.
	 * @param sr Sphere radius.
	 * @return Pointer to first actor found that intersects with
	 * given sphere, or <code>null</code> if no active characters
	 * intersect with sphere.
	 */
	public static GameObject isSphereCharacterIntersection(World world,
			float sx, float sy, float sz, float sr) {
		
		EnemyCreep[] creeps = world.creeps;
		int length = GameUtil.getUsedLength(creeps);
		
		// Order is creeps, then boss, then player, and the first hit is returned rather than the
		// nearest.
		for (int i = 0; i < length; i++) {
			EnemyCreep creep = creeps[i];
			if (!(creep.isActive && creep.isAlive)) {
				continue;
			}
			
			// use the creep's center of mass
			float cx = creep.xf;
			float cy = creep.yf;
			float cz = creep.zf + creep.radius;
			float distance = FloatMath.sqrt(((cx - sx)*(cx - sx))
					+ ((cy - sy)*(cy - sy)) + ((cz - sz)*(cz - sz)));
			// Strict comparison, so spheres that just touch do not count.
			if (distance < (creep.radius + sr)) {
				// intersection detected
				return creep;
			}
		}
		
		if (world.boss != null && world.boss.isCollideable()) {
			EnemyBoss boss = world.boss;
			float cx = boss.xf;
			float cy = boss.yf;
			float cz = boss.zf + boss.radius;
			float distance = FloatMath.sqrt(((cx - sx)*(cx - sx))
					+ ((cy - sy)*(cy - sy)) + ((cz - sz)*(cz - sz)));
			if (distance < (boss.radius + sr)) {
				// intersection detected
				return boss;
			}
		}
		
		Player player = world.thisPlayer;
		if (player != null) {
			// check player too, but use bounding sphere that encloses entire ellipsoid
			float cx = player.xf;
			float cy = player.yf;
			// The center and radius both use 0.75, so the bounding sphere spans zf to zf + 1.5.
			float cz = (player.zf + 0.75f); // note: fixed bounding sphere radius
			
			float a = (cx - sx)*(cx - sx);
			float b = (cy - sy)*(cy - sy);
			float c = (cz - sz)*(cz - sz);
			float distance = FloatMath.sqrt(a + b + c);
			if (distance < (0.75f + sr)) {
				// check distance along each axis against the ellipsoid radii
				float xComp = FloatMath.sqrt((a));
				if (xComp < (Player.ELLIPSOID_RADIUS[0] + sr)) {
					float yComp = FloatMath.sqrt((b));
					
					if (yComp < (Player.ELLIPSOID_RADIUS[1] + sr)) {
						float zComp = FloatMath.sqrt((c));
						
						if (zComp < (Player.ELLIPSOID_RADIUS[2] + sr)) {
							return player;
						}
					}
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Check if two spheres intersect.
	 * 
	 * @param s1cx Component x of position of sphere 1.
	 * @param s1cy Component y of position of sphere 1.
	 * @param s1cz Component z of position of sphere 1.
	 * @param s1cr Radius of sphere 1.
	 * @param s2cx Component x of position of sphere 2.
	 * @param s2cy Component y of position of sphere 2.
	 * @param s2cz Component z of position of sphere 2.
	 * @param s2cr Radius of sphere 2.
	 * @return <code>true</code> if spheres intersect, <code>false</code>
	 * otherwise.
	 */
	public static boolean isSphereSphereIntersection(float s1cx,
			float s1cy, float s1cz, float s1cr, float s2cx, float s2cy,
			float s2cz, float s2cr) {
		
		// Strict comparison, so spheres that just touch return false.
		float distance = FloatMath.sqrt((s1cx - s2cx)*(s1cx - s2cx)
				+ (s1cy - s2cy)*(s1cy - s2cy) + (s1cz - s2cz)*(s1cz - s2cz));
		if (distance < (s1cr + s2cr)) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * <p>Check whether a ray intersects with an existing sphere.
	 * May be used to check whether a user's pick line intersects with
	 * some in-game object.</p>
	 * 
	 * @param pickLineOrigin Vector representing the pick line's origin.
	 * @param pickLineDirection Vector representing the pick line's direction.
	 * @param sphereCenter Vector representing the sphere's center.
	 * @param sphereRadius Sphere's radius.
	 * @return <code>true</code> if the pick line intersects with the sphere.
	 */
	public static boolean isRaySphereIntersecting(Vector3f pickLineOrigin, Vector3f pickLineDirection,
			Vector3f sphereCenter, float sphereRadius) {
		
		// pickLineDirection must be unit length for b*b - c to be the discriminant. Writes the
		// shared static auxM, so this and its callers must run on one thread at a time. Example:
		// origin (0,0,-5), direction (0,0,1), center (0,0,0), radius 1 gives m (0,0,-5), b -5, c
		// 24 and discr 1, which is a hit.
		boolean intersection = true;
		
		Vector3f m = auxM;
		// m = origin - center, so b < 0 means the ray heads toward the sphere.
		m.sub(pickLineOrigin, sphereCenter); // compute ray-sphere origin vector
		float b = m.dot(pickLineDirection);
		float c = m.dot(m) - (sphereRadius * sphereRadius);

		// Exit if r's origin is outside s (c > 0) 
		// and r is moving away from s (b > 0)
		if ((c > 0.0f) && (b > 0.0f)) {
			intersection = false;
		}
		else {
			// A negative discriminant corresponds to ray missing sphere
			float discr = b*b - c;
			// A zero discriminant is a tangent ray and counts as a hit.
			if (discr < 0.0f) {
				intersection = false;
			}
		}
		
		return intersection;
	}
	
	/**
	 * Check for collision with a 3D entity that approximates
	 * with a plane or sphere.
	 * 
	 * @param sx x-component of sphere containing and approximating actor.
	 * @param sy y-component of sphere containing and approximating actor.
	 * @param sz z-component of sphere containing and approximating actor.
	 * @param sr Radius of sphere containing and approximating actor.
	 * @param entityPosition Position of 3D entity that approximates
	 * with a plane or sphere.
	 * @param entityNormal Normal position vector of the entity's plane.
	 * @param planeD Distance of plane from origin.
	 * @param planeDimension Sphere's radius if approximating with a sphere,
	 * or plane's radius.
	 * @return <code>true</code> if current entity collides with actor,
	 * or <code>false</code> otherwise.
	 */
	public static boolean isSphereEntityIntersecting(float sx, float sy, float sz, float sr,
			Vector3f entityPosition, Vector3f entityNormal, float planeD, float planeDimension) {

		// use a plane to check intersection
		auxS.set(sx, sy, sz); // temp vector representing the sphere center

		// signed distance of the sphere center from the plane;
		// this value will be negative if behind plane normal
		float distance = auxS.dot(entityNormal) - planeD;

		// check if distance from plane is less than sphere radius
		if (Math.abs(distance) <= sr) {
			// if plane intersects with sphere, check to see if distance
			// from plane center is less than plane radius
			float xDiff = sx - entityPosition.x;
			// The plane test above measures distance in units of entityNormal's length, so the
			// normal must be unit length.
			float yDiff = sy - entityPosition.y;
			float zDiff = sz - entityPosition.z;
			// sr is not added here, so the sphere center itself must lie within planeDimension of
			// entityPosition. Contact with the plane counts at exactly sr, but this check is
			// strict.
			float dist = FloatMath.sqrt((xDiff*xDiff) + (yDiff*yDiff) + (zDiff*zDiff));
			if (dist < planeDimension) {
				// collision detected
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Reflect a vector about a surface normal.
	 * 
	 * @param origin Incident vector.
	 * @param normal Surface normal.
	 * @param newPos Receives the reflected vector.
	 */
	public static void deflect(Vector3f origin, Vector3f normal, Vector3f newPos) {
		// newPos = origin - 2 * (origin . normal) * normal
		float dest = 2 * origin.dot(normal);
		
		// normal must be unit length. Example: origin (1,-1,0), normal (0,1,0) gives dest -2,
		// newPos (0,-2,0), and the result (1,1,0).
		newPos.set(normal);
		newPos.multiply(dest);
		
		// origin is read only after newPos has been overwritten, so newPos must be a different
		// object from origin.
		newPos.sub(origin, newPos);
	}

}
