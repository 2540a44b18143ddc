/*
 * Positions a camera around the local player every render frame and turns that pose into view
 * vectors and a frustum. updatePerspective eases tilt, height, distance and sideways offset toward
 * the values of the active perspective. updateCamera reads those values, builds a rotation matrix
 * from the z-rotation and tilt, places pos, lookVec, rightVec and upVec around the player, clamps
 * pos to the current level area and rebuilds the frustum planes. The frustum sizes come from
 * setViewAspectRatio and stay zero until it runs. Preallocated scratch vectors and arrays are
 * shared between methods so the game loop allocates nothing.
 */
package com.zalretra.deadlychambers;

import android.opengl.GLU;
import android.opengl.Matrix;
import android.util.Log;

import com.zalretra.deadlychambers.collisions.Collisions;
import com.zalretra.deadlychambers.gameobjects.Player;
import com.zalretra.deadlychambers.level.LevelArea;
import com.zalretra.deadlychambers.level.LevelData;

import javax.microedition.khronos.opengles.GL10;
import javax.vecmath.Plane;
import javax.vecmath.Point3f;
import javax.vecmath.Tuple3f;
import javax.vecmath.Vector3f;

public class CameraMan {
	
	private static final String TAG = "CameraMan";
		
	/* Rate (degrees per second) at which the camera spins around the z-axis in rotate mode */
	private static final int CAMERA_ROTATE_Z_RATE = 90;
	
	/**
	 * Degrees per second at which follow and side-view modes turn toward their target direction; a
	 * 16 ms frame gives 540*16 = 8640 thousandths, so 8 degrees with 640 carried over.
	 */
	private static final int CAMERA_FOLLOW_PLAYER_Z_ROT_RATE = 540;
	
	/* The rate at which the camera moves in and out (toward the first person perspective) */
	private static final float CAMERA_PERSPECTIVE_MOVEMENT_RATE = 4f;
	
	/* The amount by which we multiply the rate at which the camera tilts vertically (up or down). Higher values means it tilts up or down faster. */
	private static final int CAMERA_PERSPECTIVE_TILT_MULTIPLIER = 30;
	
	/* Position of the camera in world space */ 
	public Point3f pos;
	
	/* Point where the camera is looking at  */
	public Point3f lookAt; 
	
	/* Up vector */ 
	public Vector3f upVec;
	
	/* Direction vector (from pos to lookAt, normalized) */
	public Vector3f lookVec;
	
	/* Right vector (perpendicular to upVec and lookAt) */
	private Vector3f rightVec;
	
	/* The transformation of the camera */
	public float[] cameraMatrix;
	
	/* Output vector used to hold the results of matrix multiplications */
	private float[] outputVec;
	
	/* Input vector used to hold the operands of matrix multiplications */
	private float[] inputVec;
	
	/* Vectors representing the four corners of the near plane of the frustum */
	public Vector3f[] nearPlane;
	
	/* Vectors representing the four corners of the far plane of the frustum */
	public Vector3f[] farPlane;
	
	/* The six plane definitions that make up our frustum */
	public Plane[] frustumPlanes;
	
	/* Vector that points parallel to the rightmost edge of the FOV */
	public Vector3f lookRightFOVVec;
	
	/* Vector that points parallel to the leftmost edge of the FOV */
	public Vector3f lookLeftFOVVec;
	
	/* THese are useful points and vectors that we create so that we don't need to have
	 * to allocate memory inside the game loop while running
	 */
	private Vector3f farCenter;
	/**
	 * Public but only ever set equal to pos, so it always holds the eye point after a frustum
	 * rebuild.
	 */
	public Vector3f nearCenter;
	private Vector3f tempVec1, tempVec2;
	
	/* Index of the current level area the camera is in */
	public int levelArea;
	
	/* Current rotation of the camera around the z-axis, in degrees */ 
	public float cameraZRotation;

	/* Remainder of the rotation amount carried over between frames */
	private int zRotCarryOver;
		
	/**
	 * Full width and height of the near and far planes, written only by setViewAspectRatio; while
	 * zero, every frustum corner collapses onto its center point.
	 */
	private float wNear, hNear, wFar, hFar;
	
	private float viewAspectRatio;
	
	/**
	 * Indices into frustumPlanes, matching the order recalcFrustumPlanes fills them in.
	 */
	public static final int PLANE_TOP 		= 0;
	public static final int PLANE_BOTTOM 	= 1;
	public static final int PLANE_LEFT 		= 2;
	public static final int PLANE_RIGHT 	= 3;
	public static final int PLANE_NEAR 		= 4;
	public static final int PLANE_FAR 		= 5;
	
	/**
	 * Pose used when there is no player: 400 units up the z-axis, looking at the origin with +y as
	 * up.
	 */
	private static final int DEFAULT_POS_X 		= 0;
	private static final int DEFAULT_POS_Y 		= 0;
	private static final int DEFAULT_POS_Z 		= 400;
	
	private static final int DEFAULT_LOOKAT_X 		= 0;
	private static final int DEFAULT_LOOKAT_Y 		= 0;
	private static final int DEFAULT_LOOKAT_Z 		= 0;
	
	private static final int DEFAULT_UP_X 		= 0;
	private static final int DEFAULT_UP_Y 		= 1;
	private static final int DEFAULT_UP_Z 		= 0;
	
	/**
	 * With a zero radius, clampPosToLevelArea pins pos exactly onto the area bounds.
	 */
	public static final float CAMERA_RADIUS 	= 0f;
	
	private GameResources gameResources;
	
	/* Current camera perspective values, eased toward the target perspective */
	private float cameraTilt;
	private float cameraHeight;
	private float cameraDistance;
	private float cameraXOffset;
	
	/**
	 * Scratch buffers for clampPosToMesh; the velocity is stored as 16.16 fixed point.
	 */
	float[] collisionPosition = new float[3];
	int[] collisionVelocity = new int[3];
	float[] collisionERadius = new float[3];
	
	public CameraMan(GameResources gameResources) {
		this.gameResources = gameResources;
		
		pos = new Point3f();
		lookAt = new Point3f();
		upVec = new Vector3f();
		lookVec = new Vector3f();
		rightVec = new Vector3f();
		cameraMatrix = new float[16];
		outputVec = new float[4];
		inputVec = new float[4];
		
		nearPlane = new Vector3f[4];
		for (int n = 0; n < 4; n++) {
			nearPlane[n] = new Vector3f();
		}
		farPlane = new Vector3f[4];
		for (int n = 0; n < 4; n++) {
			farPlane[n] = new Vector3f();
		}
		
		frustumPlanes = new Plane[6];
		for (int n = 0; n < 6; n++) {
			frustumPlanes[n] = new Plane();
		}
		
		lookRightFOVVec = new Vector3f();
		lookLeftFOVVec = new Vector3f();
		
		farCenter = new Vector3f();
		nearCenter = new Vector3f();
		
		tempVec1 = new Vector3f();
		tempVec2 = new Vector3f();	
		
		// Starting at the default perspective means the first frames show no easing from zero.
		cameraTilt = GameConstants.PERSPECTIVE_TILT[GameConstants.DEFAULT_PERSPECTIVE];
		cameraHeight = GameConstants.PERSPECTIVE_HEIGHT[GameConstants.DEFAULT_PERSPECTIVE];
		cameraDistance = GameConstants.PERSPECTIVE_DISTANCE[GameConstants.DEFAULT_PERSPECTIVE];
		cameraXOffset = GameConstants.PERSPECTIVE_X_OFFSET[GameConstants.DEFAULT_PERSPECTIVE];
	}
	
	// Perform camera animation on perspective changes 
	public void updatePerspective(World world, long renderFrameDelta) {
		// Leaves every perspective value unchanged while loading.
		if (world.gameState == GameConstants.STATE_LOADING) {
			return;
		}
		
		int targetPerspective = world.perspective;
		boolean forceFPSView = world.thisPlayer.isFPSMode;
		// Reading a letter forces perspective 4 and cancels the FPS override, even if the player
		// is in FPS mode.
		if (world.gameState == GameConstants.STATE_READ_LETTER) {
			targetPerspective = 4;
			forceFPSView = false;
		}
		if (forceFPSView) {
			targetPerspective = 0;
		}
		
		int targetTilt = GameConstants.PERSPECTIVE_TILT[targetPerspective];
		float targetHeight = GameConstants.PERSPECTIVE_HEIGHT[targetPerspective];
		float targetDistance = GameConstants.PERSPECTIVE_DISTANCE[targetPerspective];
		float targetXOffset = GameConstants.PERSPECTIVE_X_OFFSET[targetPerspective];
		// Snapshots of the values before this frame's step, so each direction test uses the old
		// value rather than a partly updated one.
		float workingTilt = cameraTilt;
		float workingHeight = cameraHeight;
		float workingDistance = cameraDistance;
		float workingXOffset = cameraXOffset;
		
		// Distance per frame at 4 units per second; a 50 ms frame gives 0.2 units for height,
		// distance and offset, and 30 times that (6 degrees) for tilt.
		float movementAmount = renderFrameDelta * CAMERA_PERSPECTIVE_MOVEMENT_RATE / 1000f;
		
		if (forceFPSView) {
			// FPS view skips easing; tilt snaps to the target plus the player's pitch every frame.
			cameraTilt = targetTilt + world.thisPlayer.pitch;
		} else {
		
			// Each step is clamped at the target, so a large frame delta cannot overshoot and
			// oscillate.
			if (workingTilt > targetTilt) {
				cameraTilt -= CAMERA_PERSPECTIVE_TILT_MULTIPLIER * movementAmount;
				if (cameraTilt < targetTilt) {
					cameraTilt = targetTilt;
				}
			} else if (workingTilt < targetTilt) {
				cameraTilt += CAMERA_PERSPECTIVE_TILT_MULTIPLIER * movementAmount;
				if (cameraTilt > targetTilt) {
					cameraTilt = targetTilt;
				}
			}
		}
		
		// Height, distance and x offset follow the same clamped stepping at the base rate.
		if (workingHeight > targetHeight) {
			cameraHeight -= movementAmount;
			if (cameraHeight < targetHeight) {
				cameraHeight = targetHeight;
			}
		} else if (workingHeight < targetHeight) {
			cameraHeight += movementAmount;
			if (cameraHeight > targetHeight) {
				cameraHeight = targetHeight;
			}
		}
		
		if (workingDistance > targetDistance) {
			cameraDistance -= movementAmount;
			if (cameraDistance < targetDistance) {
				cameraDistance = targetDistance;
			}
		} else if (workingDistance < targetDistance) {
			cameraDistance += movementAmount;
			if (cameraDistance > targetDistance) {
				cameraDistance = targetDistance;
			}
		}
		
		if (workingXOffset > targetXOffset) {
			cameraXOffset -= movementAmount;
			if (cameraXOffset < targetXOffset) {
				cameraXOffset = targetXOffset;
			}
		} else if (workingXOffset < targetXOffset) {
			cameraXOffset += movementAmount;
			if (cameraXOffset > targetXOffset) {
				cameraXOffset = targetXOffset;
			}
		}
	}
	
	/**
	 * Rebuilds the full camera pose from the player, the camera mode and the perspective values
	 * eased by updatePerspective, then refreshes the frustum.
	 */
	public void updateCamera(World world, long renderFrameDelta) {
		
		if (world.gameState == GameConstants.STATE_LOADING) {
			return;
		}
		
	    Point3f pos = this.pos;
	    Point3f lookAt = this.lookAt;
	    Vector3f upVec = this.upVec;
	   	    
	    Player player = world.thisPlayer;
	    // Without a player the default pose is used, and the rotation state and level area are
	    // left untouched.
	    if (player == null) {
	    	pos.set(DEFAULT_POS_X, DEFAULT_POS_Y, DEFAULT_POS_Z);
	    	lookAt.set(DEFAULT_LOOKAT_X, DEFAULT_LOOKAT_Y, DEFAULT_LOOKAT_Z);
	    	upVec.set(DEFAULT_UP_X, DEFAULT_UP_Y, DEFAULT_UP_Z);
	    	recalcFrustumPlanes();
	    } else {    	
	    	// Stays 0 for any camera mode other than the three handled below.
	    	float totalZRotation = 0;
		    
		    if (world.cameraMode == GameConstants.CAMERA_MODE_FOLLOW_PLAYER) {
		    	
		    	float targetZRot = player.curDirection;
			    if (cameraZRotation != targetZRot) {
				    // Rotation is counted in thousandths of a degree so fractions are not lost: at
				    // 16 ms, 8640 turns 8 degrees and carries 640, and the next frame's 9280 turns
				    // 9 and carries 280.
				    long targetMovementAmount = CAMERA_FOLLOW_PLAYER_Z_ROT_RATE * renderFrameDelta + zRotCarryOver;
				    int rotAmount = (int) targetMovementAmount / 1000;
				    zRotCarryOver = (int) (targetMovementAmount % 1000);
				    
				    if (targetZRot < cameraZRotation) {
				    	
				    	// Check if it would be quicker to wrap around past 360 degrees
				    	if (cameraZRotation - targetZRot > 180) {
				    		// Example: camera 350 and target 10 differ by 340, so the camera
				    		// becomes -10 and climbs toward 10 instead of turning 340 degrees the
				    		// long way.
				    		cameraZRotation -= 360;
				    		
				    		cameraZRotation += rotAmount;
				    		if (cameraZRotation > targetZRot) {
				    			cameraZRotation = targetZRot;
				    		}
				    	} else {
				    		cameraZRotation -= rotAmount;
				    		if (cameraZRotation < targetZRot) {
				    			cameraZRotation = targetZRot;
				    		}
				    	}
				    	
				    } else {
				    	
				    	// Check if it would be quicker to wrap around past 360 degrees
				    	if (targetZRot - cameraZRotation > 180) {
				    		// Example: camera 10 and target 350 differ by 340, so the camera
				    		// becomes 370 and descends toward 350.
				    		cameraZRotation += 360;
				    		
				    		cameraZRotation -= rotAmount;
				    		if (cameraZRotation < targetZRot) {
				    			cameraZRotation = targetZRot;
				    		}
				    		
				    	} else {
				    		cameraZRotation += rotAmount;
				    		if (cameraZRotation > targetZRot) {
				    			cameraZRotation = targetZRot;
				    		}
				    	}
				    	
				    }
			    }
			    
			    // The glance angle is added only to the view, never to cameraZRotation, so
			    // glancing does not disturb the eased heading.
			    totalZRotation = cameraZRotation + world.glanceAngle;
			    
		    } else if (world.cameraMode == GameConstants.CAMERA_MODE_ROTATE_Z) {
		    	// Constant spin at 90 degrees per second with the same thousandths carry-over; the
		    	// float remainder keeps the value below 360 in magnitude.
		    	long targetMovementAmount = CAMERA_ROTATE_Z_RATE * renderFrameDelta + zRotCarryOver;
		    	int rotAmount = (int) targetMovementAmount / 1000;
		    	zRotCarryOver = (int) (targetMovementAmount % 1000);
			    
			    cameraZRotation += rotAmount;
			    cameraZRotation %= 360;
			    
			    totalZRotation = cameraZRotation;
			    
		    } else if (world.cameraMode == GameConstants.CAMERA_MODE_SIDE_VIEW) {    	
		    	
		    	// Aims 90 degrees off the player's heading, eased with the same shortest-way logic
		    	// as follow mode.
		    	float targetZRot = player.curDirection - 90f;
			    if (cameraZRotation != targetZRot) {
				    long targetMovementAmount = CAMERA_FOLLOW_PLAYER_Z_ROT_RATE * renderFrameDelta + zRotCarryOver;
				    int rotAmount = (int) targetMovementAmount / 1000;
				    zRotCarryOver = (int) (targetMovementAmount % 1000);
				    
				    if (targetZRot < cameraZRotation) {
				    	
				    	// Check if it would be quicker to wrap around past 360 degrees
				    	if (cameraZRotation - targetZRot > 180) {
				    		cameraZRotation -= 360;
				    		
				    		cameraZRotation += rotAmount;
				    		if (cameraZRotation > targetZRot) {
				    			cameraZRotation = targetZRot;
				    		}
				    	} else {
				    		cameraZRotation -= rotAmount;
				    		if (cameraZRotation < targetZRot) {
				    			cameraZRotation = targetZRot;
				    		}
				    	}
				    	
				    } else {
				    	
				    	// Check if it would be quicker to wrap around past 360 degrees
				    	if (targetZRot - cameraZRotation > 180) {
				    		cameraZRotation += 360;
				    		
				    		cameraZRotation -= rotAmount;
				    		if (cameraZRotation < targetZRot) {
				    			cameraZRotation = targetZRot;
				    		}
				    	} else {
				    		cameraZRotation += rotAmount;
				    		if (cameraZRotation > targetZRot) {
				    			cameraZRotation = targetZRot;
				    		}
				    	}
				    	
				    }
			    }
			    
			    totalZRotation = cameraZRotation;
		    }
		    
		    // Publishes the eased rotation without the glance angle.
		    world.zRotation = cameraZRotation;
		    
		    float[] camMatrix = this.cameraMatrix;
		    Vector3f lookVec = this.lookVec;
		    Vector3f rightVec = this.rightVec;
		    
		    // The right vector and camera offset are taken after the z-rotation but before the
		    // tilt, so both stay horizontal; only lookVec gets the tilt. Example: with tilt 90,
		    // (0,0,-1) becomes (0,1,0), a level view along +y toward the player, who sits distance
		    // units ahead.
		    Matrix.setIdentityM(camMatrix, 0);
			Matrix.rotateM(camMatrix, 0, -totalZRotation, 0f, 0f, 1f);

			rightVec.set(1f, 0f, 0f);
			// w of 0 treats the tuple as a direction and w of 1 as a point; this matrix has no
			// translation, so both give the same result here.
			mMultMV(camMatrix, rightVec, 0f);
			
			pos.set(cameraXOffset, -cameraDistance, 0f);
			mMultMV(camMatrix, pos, 1f);
			
			Matrix.rotateM(camMatrix, 0, cameraTilt, 1f, 0f, 0f);
			
			lookVec.set(0f, 0f, -1f);
			mMultMV(camMatrix, lookVec, 0f);
			lookVec.normalize();
		    
			// The offset is moved to the player's position, and the perspective height is added on
			// z.
			pos.x += player.xf; 
			pos.y += player.yf; 
		    pos.z += cameraHeight + player.zf;
	    
		    // The area has to be found from the final pos before clamping, because the clamp reads
		    // levelArea.
		    updateLevelArea(world, gameResources.levelData.levelEntities.areas);
		     
		    // Only x and y are clamped; the height is never limited by the area.
		    clampPosToLevelArea(world);
		    
		    // Only the direction matters to gluLookAt; the 20-unit distance is arbitrary.
		    lookAt.set(
		    		pos.x + lookVec.x * 20f, 
		    		pos.y + lookVec.y * 20f, 
		    		pos.z + lookVec.z * 20f);
		    
		    // Example: right (1,0,0) crossed with look (0,1,0) gives up (0,0,1).
		    upVec.cross(rightVec, lookVec);
		    
		    recalcFrustumPlanes();
	    }
	}
	
	/**
	 * Sends the pose from the last updateCamera to the GL view matrix.
	 */
	public void gluLookAt(GL10 gl) {
		GLU.gluLookAt(gl, pos.x, pos.y, pos.z, lookAt.x, lookAt.y, lookAt.z, upVec.x, upVec.y, upVec.z);
	}
	
	/**
	 * Multiplies an Android column-major 4x4 matrix by (x, y, z, w) and writes the first three
	 * results back into the tuple; it shares scratch arrays with multByCameraMatrix.
	 */
	public void mMultMV(float[] matrix, Tuple3f tuple, float w) {
		float[] inputVec = this.inputVec;
		float[] outputVec = this.outputVec;
		inputVec[0] = tuple.x; 
		inputVec[1] = tuple.y;
		inputVec[2] = tuple.z;
		inputVec[3] = w;
		Matrix.multiplyMV(outputVec, 0, matrix, 0, inputVec, 0);
		tuple.set(outputVec);
	}
	
	/**
	 * Same as mMultMV with w = 1. After updateCamera, cameraMatrix holds both the z-rotation and
	 * the tilt.
	 */
	public void multByCameraMatrix(Tuple3f tuple) {
		float[] cameraMatrix = this.cameraMatrix;
		float[] inputVec = this.inputVec;
		float[] outputVec = this.outputVec;
		inputVec[0] = tuple.x; 
		inputVec[1] = tuple.y;
		inputVec[2] = tuple.z;
		inputVec[3] = 1.0f;
		Matrix.multiplyMV(outputVec, 0, cameraMatrix, 0, inputVec, 0);
		tuple.set(outputVec);
	}
	
	/**
	 * Exact float equality works because easing clamps onto the target values. It is true only
	 * once perspective 0's distance and height are fully reached, not while moving toward them.
	 */
	public boolean isFirstPersonPerspective(World world) {
		return cameraDistance == GameConstants.PERSPECTIVE_DISTANCE[0]
	    		&& cameraHeight == GameConstants.PERSPECTIVE_HEIGHT[0];
	}
	
	public int getTilt() {
		return (int)GameUtil.toDegrees(GameUtil.fastatan2(pos.z, lookAt.z));
	}
	
	public void setViewAspectRatio(float aspect) {
		viewAspectRatio = aspect;
		
		// Frustum height is 2·tan(FOV/2)·distance; for a 90-degree FOV, tan 45° = 1, so hNear =
		// 2·zNear. Widths scale by the aspect ratio.
		hNear = (float)(2 * Math.tan(Math.toRadians(WorldRenderer.FOV)/2)*GameConstants.DEFAULT_PROJ_Z_NEAR);
		wNear = hNear * viewAspectRatio;
		
		hFar = (float)(2 * Math.tan(Math.toRadians(WorldRenderer.FOV)/2)*GameConstants.DEFAULT_PROJ_Z_FAR);
		wFar = hFar * viewAspectRatio;
		
		Log.d(TAG, "Aspect Ratio = " + aspect);
		Log.d(TAG, "Near = " + wNear + "," + hNear + ", Far = " + wFar + "," + hFar);

	}
	
	/**
	 * Derives the far-plane corners, the near-plane corners around the eye, the left and right FOV
	 * edge directions and six planes from pos, lookVec, upVec, rightVec and the sizes from
	 * setViewAspectRatio.
	 */
	protected void recalcFrustumPlanes() {
		float zFar = GameConstants.DEFAULT_PROJ_Z_FAR;
		LevelData levelData = gameResources.levelData;
	    
	    Vector3f[] farPlane = this.farPlane;
	    Vector3f[] nearPlane = this.nearPlane;
	    
	    Point3f pos = this.pos;
	    Vector3f lookVec = this.lookVec;
	    Vector3f upVec = this.upVec;
	    Vector3f rightVec = this.rightVec;
	    
	    Vector3f lookRightFOVVec = this.lookRightFOVVec;
	    Vector3f lookLeftFOVVec = this.lookLeftFOVVec;
	    
	    Vector3f fc = this.farCenter;
	    Vector3f nc = this.nearCenter;
	    Vector3f tempVec1 = this.tempVec1;
	    Vector3f tempVec2 = this.tempVec2;
	    float hFar2 = hFar / 2f;
	    float wFar2 = wFar / 2f;
	    float hNear2 = hNear / 2f;
	    float wNear2 = wNear / 2f;
	    
	    Plane[] planes = frustumPlanes;
	    
	    // Center of the far plane is pos plus lookVec times zFar.
	    fc.set(
	    		pos.x + lookVec.x * zFar, 
	    		pos.y + lookVec.y * zFar, 
	    		pos.z + lookVec.z * zFar);
	    
	    // Half-extent vectors along up and right; they are reused for the near plane below.
	    tempVec1.set(upVec.x * hFar2, upVec.y * hFar2, upVec.z * hFar2);
	    tempVec2.set(rightVec.x * wFar2, rightVec.y * wFar2, rightVec.z * wFar2);	
	    
	    // The horizontal FOV edges are look·zFar plus or minus the far half-width along right,
	    // normalized; no vertical edges are kept.
	    lookRightFOVVec.set(lookVec);
	    lookRightFOVVec.multiply(zFar);
	    lookRightFOVVec.add(tempVec2); // Right FOV
	    lookRightFOVVec.normalize();
	    
	    lookLeftFOVVec.set(lookVec);
	    lookLeftFOVVec.multiply(zFar);
	    lookLeftFOVVec.sub(tempVec2); // Left FOV
	    lookLeftFOVVec.normalize();

	    // Corner order is 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left, with left
	    // meaning minus rightVec; the planes below depend on this order.
	    farPlane[0].add(fc, tempVec1);
	    farPlane[0].sub(tempVec2);
	    
	    farPlane[1].add(fc, tempVec1);
	    farPlane[1].add(tempVec2); 

	    farPlane[2].sub(fc, tempVec1);
	    farPlane[2].add(tempVec2);
	
	    farPlane[3].sub(fc, tempVec1);
	    farPlane[3].sub(tempVec2);
	    
	    tempVec1.set(upVec.x * hNear2, upVec.y * hNear2, upVec.z * hNear2);
	    tempVec2.set(rightVec.x * wNear2, rightVec.y * wNear2, rightVec.z * wNear2);	
	    
	    // The near rectangle is centered on the eye point itself, not pushed out by the near
	    // distance.
	    nc.set(pos.x, pos.y, pos.z);
	    
	    nearPlane[0].add(nc, tempVec1);
	    nearPlane[0].sub(tempVec2);
	    
	    nearPlane[1].add(nc, tempVec1);
	    nearPlane[1].add(tempVec2); 

	    nearPlane[2].sub(nc, tempVec1);
	    nearPlane[2].add(tempVec2);
	
	    nearPlane[3].sub(nc, tempVec1);
	    nearPlane[3].sub(tempVec2);

	    // Each side plane passes through the eye and two adjacent far corners, and all points are
	    // given in a consistent sequence around the frustum. Keep that order when editing, because
	    // each plane is defined by its three points in sequence.
	    planes[PLANE_TOP].setPlanePoints(nc, farPlane[0], farPlane[1]);
	    planes[PLANE_BOTTOM].setPlanePoints(nc, farPlane[2], farPlane[3]);
	    planes[PLANE_LEFT].setPlanePoints(nc, farPlane[3], farPlane[0]);
	    planes[PLANE_RIGHT].setPlanePoints(nc, farPlane[1], farPlane[2]);
	    planes[PLANE_NEAR].setPlanePoints(nearPlane[0], nearPlane[1], nearPlane[3]);
	    planes[PLANE_FAR].setPlanePoints(farPlane[0], farPlane[3], farPlane[1]);
	}
	
	/**
	 * 0 means no area; stored indices are 1-based.
	 */
	public void resetLevelArea() {
		levelArea = 0;
	}
	
	public int updateLevelArea(World world, LevelArea[] areas) {
		Point3f pos = this.pos;
		// A stored index beyond the current area count, for example after loading a level with
		// fewer areas, is discarded; an index equal to the length is still valid because indexing
		// is 1-based.
		if (areas.length < levelArea) {
			resetLevelArea();
		}
		if (levelArea != 0) {
			LevelArea area = areas[levelArea - 1];
			
			// Just check our previous area first -- if we're still in the same level area, no point in doing anything more
			if (Collisions.isPointInAABB(pos.x, pos.y, pos.z, area.areaMin, area.areaMax)) {
				return levelArea; 
			}
		}
		
		// Linear scan in which the first matching box wins, so overlapping areas resolve to the
		// lowest index.
		int numAreas = areas.length;
		
		for (int n = 0; n < numAreas; n++) {
			LevelArea area = areas[n];
			
			if (Collisions.isPointInAABB(pos.x, pos.y, pos.z, area.areaMin, area.areaMax)) {
				levelArea = n + 1;
				
				Log.d(TAG, "Camera entered area " + levelArea);
				return levelArea;
			}
		}
		
		// If the camera left its previous area and is in no other, fall back to the player's area
		if (levelArea != 0 && world.thisPlayer != null && world.thisPlayer.levelArea != 0) {
			levelArea = world.thisPlayer.levelArea;
		} else {
			// Covers three cases: no previous area, no player, or a player who is in no area.
			levelArea = 0;
		}
		
		return levelArea;
	}
	
	/**
	 * Keeps the camera's x and y inside the current area's box; does nothing when levelArea is 0.
	 */
	public void clampPosToLevelArea(World world) {
		if (levelArea != 0) {	
			LevelArea area = gameResources.levelData.levelEntities.areas[levelArea - 1];
			
			Vector3f areaMin = area.areaMin;
			Vector3f areaMax = area.areaMax;
			Point3f pos = this.pos;
			if (pos.x - CAMERA_RADIUS < areaMin.x) pos.x = areaMin.x + CAMERA_RADIUS;
			if (pos.y - CAMERA_RADIUS < areaMin.y) pos.y = areaMin.y + CAMERA_RADIUS;
			if (pos.x + CAMERA_RADIUS > areaMax.x) pos.x = areaMax.x - CAMERA_RADIUS;
			if (pos.y + CAMERA_RADIUS > areaMax.y) pos.y = areaMax.y - CAMERA_RADIUS;
		}
	}
	
	public void clampPosToMesh(World world) {
		if (gameResources.levelData.levelCollisions != null && world.thisPlayer != null) {
			
			Player player = world.thisPlayer;
			collisionPosition[0] = player.xf;
			collisionPosition[1] = player.yf;
			collisionPosition[2] = player.zf;
			// The sweep runs from the player toward the camera as a 16.16 fixed-point velocity; a
			// 3.5-unit x gap becomes 229376. A unit ellipsoid radius is used, and only x and y of
			// the result are applied.
			collisionVelocity[0] = (int) ((pos.x - collisionPosition[0]) * 65536);
			collisionVelocity[1] = (int) ((pos.y - collisionPosition[1]) * 65536);
			collisionVelocity[2] = (int) ((pos.z - collisionPosition[2]) * 65536);
			collisionERadius[0] = 1f;
			collisionERadius[1] = 1f;
			collisionERadius[2] = 1f;
			float[] newPos = gameResources.levelData.levelCollisions.collideClamp(
					collisionPosition, 
					collisionVelocity, 
					collisionERadius, 
					1f,
					levelArea);
			
			pos.x = newPos[0];
			pos.y = newPos[1];
		}
	}
	
	/**
	 * Drops every reference; any later update or frustum call on this object would throw a
	 * NullPointerException.
	 */
	public void release() {
		gameResources = null;
		pos = null;
		lookAt = null;
		upVec = null;
		lookVec = null;
		rightVec = null;
		
		cameraMatrix = null;
		outputVec = null;
		inputVec = null;
		
		nearPlane = null;
		farPlane = null;
		
		frustumPlanes = null;
		
		lookRightFOVVec = null;
		lookLeftFOVVec = null;
		
		farCenter = null;
		nearCenter = null;
		tempVec1 = null;
		tempVec2 = null;
	}
	
}
