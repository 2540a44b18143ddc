package com.zalretra.deadlychambers.level;

import android.util.Log;

import com.zalretra.deadlychambers.CameraMan;

import java.util.Arrays;

import javax.vecmath.Plane;
import javax.vecmath.Vector3f;

public class VisibilityPortalManager {
	private static final boolean LOG = false;
	private Vector3f auxVec = new Vector3f();
	private static final int MAX_FRUSTUM_STACK_DEPTH = 10;
	private static final String TAG = "VisibilityPortalManager";
	private int frustumStackDepth = 0;
	private boolean log = false;
	
	private int logFrame;
	
	private Vector3f[] portalVerts = new Vector3f[4];
	private int[] portalVertDots;
	
	private Plane[][] clippedFrustumStack;
	
	public VisibilityPortalManager() {
		for (int i=0;i<4;i++) {
			portalVerts[i] = new Vector3f();
		}
		portalVertDots = new int[4];
		
		clippedFrustumStack = new Plane[MAX_FRUSTUM_STACK_DEPTH][6];
		for (int i=0;i<MAX_FRUSTUM_STACK_DEPTH;i++)  {
			for (int j=0;j<6;j++) {
				clippedFrustumStack[i][j] = new Plane();
			}
		}
	}
	
	/**
	 * After this the manager cannot be used again.
	 */
	public void release() {
		
		portalVerts = null;
		clippedFrustumStack = null;
		portalVertDots = null;
	}
	
	public void updateVisibility(CameraMan cameraMan, LevelArea[] allAreas, int currCamLevelArea, int prevCamLevelArea) {
		
		// Set all areas to non-visible
		int i = 0;
		int len = allAreas.length;
		
		LevelArea la;
		for (i=0;i<len;i++) {
			la = allAreas[i];
			// Outside, every area is drawn and no portal walk is done.
			if (currCamLevelArea == 0) {
				// Cam is outside - make ALL areas visible
				la.isVisible = true;
			} else {
				la.isVisible = false;
			}
		}
		
		
		// If the camera is in an area...
		if (currCamLevelArea != 0) {
			// ... then it is obviously visible...
			la = allAreas[currCamLevelArea-1];
			la.isVisible = true;
			la.visibilityDepth = 0;
			
			// ...set the frustum stack depth to 0
			frustumStackDepth = 0;
			// ... and set the first frustum in our frustum stack to be the camera's current frustum
			setFrustum(cameraMan.frustumPlanes, clippedFrustumStack[0], 6);
			
			// ...and recursively set visibility, starting with the camera's current level and working our way out
			checkPortalVisibility(cameraMan, la, allAreas, 1);
		}
		
		// The previous area is forced visible even when no portal path reaches it.
		if (prevCamLevelArea != 0) {
			LevelArea playerLevelArea = allAreas[prevCamLevelArea-1];
			playerLevelArea.isVisible = true;
		}
	}
	
	private void checkPortalVisibility(CameraMan cameraMan, LevelArea thisArea, LevelArea[] allAreas, int depth) {
		// Returning before the increment keeps the stack index at most MAX_FRUSTUM_STACK_DEPTH - 1
		// and the increment/decrement pair balanced.
		if (frustumStackDepth+1 == MAX_FRUSTUM_STACK_DEPTH) {
			Log.w(TAG, "Hit max stack depth");
			return;
		}
		
		frustumStackDepth++;
		
		final LevelArea thisLevelArea = thisArea;
		final LevelArea[] levelAreas = allAreas;
		
		// Check all portals in the current area
		final VisibilityPortal[] checkPortals = thisLevelArea.visibilityPortals;
		final int numPortals = checkPortals.length;
		VisibilityPortal checkPortal;
		
		// Each call clips against its caller's frustum and writes the narrowed one a slot higher.
		final Plane[] lastFrustum = clippedFrustumStack[frustumStackDepth - 1];
		final Plane[] thisFrustum = clippedFrustumStack[frustumStackDepth];
		
		Vector3f[] chkVerts;
		Vector3f[] testVerts = portalVerts;
		int[] testVertDots = portalVertDots;
		int vertsIn;
		Vector3f chknormal;
		Plane frustPlane;
		int dotRV;
		boolean inFrustum;
		int frustPlaneCnt;
		
		Vector3f vert;
		Vector3f v1;
		Vector3f v2;
		int v1Idx;
		int v2Idx;
		int v1Dot;
		int v2Dot;
		
		Vector3f nc;
		
		for (int i=0;i<numPortals; i++) {
			checkPortal = checkPortals[i];
			
			// If we have a door for this portal and it is closed, the portal
			// cannot be traversed, so ignore it
			Door door = getDoorForPortal(thisLevelArea, checkPortal);
			if (door != null && door.state == Door.STATE_CLOSED) {
				continue;
			}
			
			chkVerts = checkPortal.verts;
			chknormal = checkPortal.normal;
			
			// If the portal is facing away from the FOV frustum, then we don't need to check it
			if (chknormal.dot(cameraMan.lookLeftFOVVec) < 0 || chknormal.dot(cameraMan.lookRightFOVVec) < 0) { 
				
				// Set the test verts to the check verts
				setVectors(chkVerts, testVerts, 4);
				
				// Assume it's in the frustum (this will be set false below if it isn't)
				inFrustum = true;
				
				if (log) Log.d(TAG,"*** From area "+thisLevelArea.number+" to area "+ checkPortal.areaVisible +" ***");
				if (log) Log.d(TAG,"Test/Clipping Verts="+Arrays.toString(testVerts));
				for (frustPlaneCnt=0; frustPlaneCnt<6; frustPlaneCnt++) {
					frustPlane = lastFrustum[frustPlaneCnt];
					vertsIn = 0;
					// Check all test verts
					for (int vertCnt = 0; vertCnt < 4; vertCnt++) {
						vert = testVerts[vertCnt];
						// Test the plane side
						dotRV = frustPlane.whichSide(vert);
						// Save it
						testVertDots[vertCnt] = dotRV;
						// SIDE_POSITIVE counts as inside
						if (dotRV == Plane.SIDE_POSITIVE) {
							// Count vert as being in
							vertsIn++;
						}
						
					}
					
					if (vertsIn == 0) {
						// No verts in - the portal is outside this frustum
						inFrustum = false;
						break;
					}
					
					// Only clip when exactly two verts are in
					boolean clip = (vertsIn == 2);
					
					
					// We need to clip verts that are outside against verts that are inside
					if (clip) {
						if (log) Log.d(TAG,"Clipping against plane "+frustPlaneCnt+" vertsIn="+vertsIn);
						
						// Clip along each edge of the polygon where the two
						// vertices are on different sides
						for (int vertCnt = 0; vertCnt < 4; vertCnt++) {
							
							v1Idx = vertCnt;
							v2Idx = vertCnt+1;
							if (v2Idx > 3) {
								v2Idx = 0;
							}
							
							v1 = testVerts[v1Idx];
							v2 = testVerts[v2Idx];
							v1Dot = testVertDots[v1Idx];
							v2Dot = testVertDots[v2Idx];
							
							if (v1Dot == Plane.SIDE_POSITIVE && v2Dot == Plane.SIDE_NEGATIVE) {
								if (log) Log.d(TAG, "v1 ("+v1Idx+") " + v1 + " was in, v2 ("+v2Idx+") "+v2+" was out");
								
								// First vert is in, but second vert is out - clip second one
								v2.set(intersectSegment(frustPlane, v1, v2));
								// Denote this as an on-plane point
								testVertDots[v2Idx] = Plane.SIDE_NONE;
								if (log) Log.d(TAG, "clipped v2 to " + v2);
								
							} else if (v2Dot == Plane.SIDE_POSITIVE && v1Dot == Plane.SIDE_NEGATIVE) {
								if (log) Log.d(TAG,"v2 ("+v2Idx+") "+v2+" was in, v1 ("+v1Idx+") "+v1+" was out, clipped v1 to "+v1);
								
								// Second vert is in, but first vert is out - clip first one
								v1.set(intersectSegment(frustPlane, v2, v1));
								// Denote this as an on-plane point
								testVertDots[v1Idx] = Plane.SIDE_NONE;
								if (log) Log.d(TAG, "clipped v1 to " + v1);
							}
						}
					}
				}
				
				
				// Build a narrower frustum from the camera's near center through the
				// clipped portal verts and continue through the portal with it
				if (inFrustum) {
					nc = cameraMan.nearCenter;
					if (log) {
						Log.d(TAG,"Top Plane="+nc +", "+testVerts[0]+", "+testVerts[1]);
						Log.d(TAG, "Bottom Plane="+nc+", "+testVerts[2]+", "+testVerts[3]);
						Log.d(TAG, "Left Plane="+nc+", "+testVerts[3]+", "+testVerts[0]);
						Log.d(TAG, "Right Plane="+nc+", "+testVerts[1]+", "+testVerts[2]);
					}
					
					// These planes must be built before recursing, because the nested call reuses
					// portalVerts and overwrites the clipped verts. Verts 0-1, 1-2, 2-3 and 3-0
					// are taken as the top, right, bottom and left edges.
					thisFrustum[0].setPlanePoints(nc, testVerts[0], testVerts[1]);
					thisFrustum[1].setPlanePoints(nc, testVerts[2], testVerts[3]);
					thisFrustum[2].setPlanePoints(nc, testVerts[3], testVerts[0]);
					thisFrustum[3].setPlanePoints(nc, testVerts[1], testVerts[2]);
					// Set the near/far clip planes to be the same as last frustum's
					thisFrustum[4].set(lastFrustum[4]);
					thisFrustum[5].set(lastFrustum[5]);
					
					
					
					// This leads us to the next area visible from this portal
					int areaVisible = checkPortal.areaVisible;
					LevelArea nextArea = levelAreas[areaVisible-1];
					
					// If we haven't visited it on this frame yet...
					if (!nextArea.isVisible) {
						// ...its now visible
						nextArea.isVisible = true;
						// visibilityDepth counts the portals crossed from the camera's area.
						nextArea.visibilityDepth = depth;
						
						// ...now do the same with that area
						checkPortalVisibility(cameraMan, nextArea, allAreas, depth + 1);
					}
				}
			}
		}
		
		frustumStackDepth--;
	}
		
	
	
	
	private void setVectors(Vector3f[] source, Vector3f[] dest, int length) {
		for (int i=0;i<length;i++) {
			dest[i].set(source[i]);
		}
	}
	
	private void setFrustum(Plane[] source, Plane[] dest, int length) {
		for (int i=0;i<length;i++) {
			dest[i].set(source[i]);
		}
	}
	
	
	/**
	 * Intersects the line between point a (inside) and point b (outside) with the given plane,
	 * and returns the intersection point as a vector.  Note that this also CHANGES auxVec!
	 * @param plane	The plane to intersect with
	 * @param a	The inside point
	 * @param b	The outside point
	 * @return A vector representing the intersection with the plane
	**/
	private Vector3f intersectSegment(Plane plane, Vector3f a, Vector3f b) {
		final Vector3f auxVec = this.auxVec;
		auxVec.sub(b,a);
		
		Vector3f planeNormal = plane.normal;
		// Solves normal·p = constant along p = a + t(b - a). E.g. normal (1,0,0), constant 2, a at
		// x=0 and b at x=4 give t=0.5, so the point lands at x=2.
		final float sect = (plane.constant - planeNormal.dot(a)) / planeNormal.dot(auxVec);
		auxVec.multiply(sect);
		auxVec.add(a);
		return auxVec;
	}
	
	/**
	 * Returns the door associated with a given portal
	**/
	private Door getDoorForPortal(LevelArea levelArea, VisibilityPortal portal) {
		Door[] doors = levelArea.doors;
		int len = doors.length;
		Door door;
		for (int i=0;i<len;i++) {
			door = doors[i];
			// Does this door reference the same portal as the one we're checking?
			if (door.visPortalId != null && door.visPortalId.equals(portal.id)) {
				// Yes it does, return it
				return door;
			}
		}
		// Either there are no doors, or no doors reference the given portal
		return null;
	}

}
