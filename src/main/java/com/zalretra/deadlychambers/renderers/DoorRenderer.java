/*
 * Draws the level's doors with OpenGL ES fixed-point calls. loadLevel imports the model named
 * "door" from two S3D resources, one for regular doors and one for boss doors, and reads each door
 * kind's movement type from the level script. reInit must follow loadLevel: it re-initialises both
 * model buffers and generates and uploads their textures. draw picks the model, texture and
 * movement type by door.isBossDoor, then places, rotates and scales the model. unloadLevel deletes
 * textures and buffers from GL, while release only drops the references.
 */
package com.zalretra.deadlychambers.renderers;

import android.content.Context;
import android.graphics.Bitmap;

import com.zalretra.deadlychambers.GameResources;
import com.zalretra.deadlychambers.GraphicsConfiguration;
import com.zalretra.deadlychambers.level.Door;
import com.zalretra.deadlychambers.level.LevelData;
import com.zalretra.deadlychambers.level.LevelScript;
import com.zalretra.xyzutils.ModelData3D;
import com.zalretra.xyzutils.ModelDataBuffer;
import com.zalretra.xyzutils.S3DImporter;

import javax.microedition.khronos.opengles.GL10;
import javax.vecmath.Vector3f;

public class DoorRenderer extends BaseRenderer {
	
	private static final String TAG = "DoorRenderer";
			
	// Cumulative model data for a door	
	private ModelDataBuffer modelDataBuffer;
	
	// Cumulative model data for BOSS door
	private ModelDataBuffer bossModelDataBuffer;
	
	// The texture ID
	private int textureId = -1;
	/**
	 * -1 means no texture is held; unloadLevel skips deleting it and sets it back to -1.
	 */
	private int bossTextureId = -1;
	
	// Game resources
	private GameResources gameResources;
	
	/**
	 * Copied from the level script in loadLevel and chosen per door in draw.
	 */
	private int doorMoveType;
	private int bossDoorMoveType;
	
	// Graphics configuration info
	private GraphicsConfiguration gConfig;
	
	public DoorRenderer(	Context context, 
							GameResources gameResources, 
							GL10 gl,
							GraphicsConfiguration gConfig) throws Exception {	
		
		super(context);
	
		this.gConfig = gConfig;
		this.gameResources = gameResources;						
	}
	
	@Override
	public void loadLevel(GL10 gl, LevelData levelData) throws Exception {
						
		ModelData3D modelData = S3DImporter.importS3D(
					context.getResources().openRawResource(
							levelData.levelScript.getLevelDoorModelResourceId() 
						)
					).get("door");
		modelDataBuffer = new ModelDataBuffer(modelData, gl, gConfig);
		
		modelData = S3DImporter.importS3D(
				context.getResources().openRawResource(
					levelData.levelScript.getLevelBossDoorModelResourceId() 
					)
				).get("door");
		bossModelDataBuffer = new ModelDataBuffer(modelData, gl, gConfig);
		
		doorMoveType = gameResources.levelData.levelScript.getDoorMovementType();
		bossDoorMoveType = gameResources.levelData.levelScript.getBossDoorMovementType();
	}

	@Override
	public void unloadLevel(GL10 gl) {
	
		int[] textures = new int[2];
		
		// The -1 check skips names that were never generated, and the reset makes a second
		// unloadLevel call do nothing.
		if (textureId != -1) {
			textures[0] = textureId;  
			gl.glDeleteTextures(1, textures, 0);
			textureId = -1;
		}
		
		if (bossTextureId != -1) {
			textures[0] = bossTextureId;  
			gl.glDeleteTextures(1, textures, 0);
			bossTextureId = -1;
		}
		
		if (modelDataBuffer != null) {
			modelDataBuffer.unload(gl);
			modelDataBuffer.release();
		}
					
		modelDataBuffer = null;
		
		if (bossModelDataBuffer != null) {
			bossModelDataBuffer.unload(gl);
			bossModelDataBuffer.release();
		}
					
		bossModelDataBuffer = null;
		
	}
	
	public void draw(GL10 gl, Door door) {			
				
		// Shifting by 8 turns a colour channel c into c*256 in 16.16 fixed point, so 128 becomes
		// 32768, which is 0.5.
		int r = door.envRGB[0] << 8;
		int g = door.envRGB[1] << 8;
		int b = door.envRGB[2] << 8;
		
		gl.glColor4x(r, g, b, 65536);
		
		// Texture:
		if (door.isBossDoor) {
			gl.glBindTexture(GL10.GL_TEXTURE_2D, bossTextureId);
		} else {
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		}
		
		int moveType;
		if (door.isBossDoor) {
			moveType = bossDoorMoveType;
		} else {
			moveType = doorMoveType;
		}
		
		Vector3f pos = door.origin;
		float angle = door.zbbNormalAngle;
		Vector3f scale = door.radius;
		
		gl.glPushMatrix();
				
		// The door model spans half the door's height, so scale z by twice the radius
		float doorRadiusZ = scale.z * 2F;
		
		// Default - elevator type
		if (moveType == LevelScript.DOOR_MOVEMENT_TYPE_UP) {
			// Only the position is multiplied by 65536; the lift is doorRadiusZ*door.position,
			// already in fixed units. With doorRadiusZ 2 and position 32768, the door rises 65536,
			// which is 1.0.
			gl.glTranslatex(	(int) (pos.x * 65536F), 
								(int) (pos.y * 65536F), 
								(int) (pos.z * 65536F) + 
								(int) (doorRadiusZ * door.position) );
		} else if (moveType == LevelScript.DOOR_MOVEMENT_TYPE_DOWN) { // Sink type
			gl.glTranslatex(	(int) (pos.x * 65536F), 
								(int) (pos.y * 65536F), 
								(int) (pos.z * 65536F) + 
								(int) (-doorRadiusZ * door.position) );
		} else {
			gl.glTranslatex(	(int) (pos.x * 65536F), 
								(int) (pos.y * 65536F), 
								(int) (pos.z * 65536F) );
		}
		
		// Turns the model about z by 90 degrees plus the door's angle, in 16.16 degrees.
		gl.glRotatex((int) ((90F + angle) * 65536F), 0, 0, 0x10000);
		
		// Swing open type
		if (moveType == LevelScript.DOOR_MOVEMENT_TYPE_PIVOT_DOWN) {
			// Moving down by scale.z, rotating about x, then moving back makes the door swing
			// about its bottom edge, not its centre. door.position*90 is a fixed-point angle, so
			// position 65536 gives 90 degrees.
			gl.glTranslatex(0, 0, (int) (-scale.z * 65536F));			
			gl.glRotatex(door.position * 90, 0x10000, 0, 0);
			gl.glTranslatex(0, 0, (int) (scale.z * 65536F));
		}
				
		// x and y both get twice the sum of the x and y radii. For radii 0.5 and 0, the factor is
		// 1.0, which is 65536.
		int x = (int) ((scale.x + scale.y) * 65536F) * 2;
		int z = (int) (doorRadiusZ * 65536F);
		
		gl.glScalex(x, x, z);
		
		gl.glFrontFace(GL10.GL_CCW);
		
		// Now render the door
		if (door.isBossDoor) {
			bossModelDataBuffer.draw(gl);
		} else {
			modelDataBuffer.draw(gl);
		}
		
		gl.glPopMatrix();
	
		// Resets the colour to opaque white so that later draws are not tinted by this door's
		// colour.
		gl.glColor4x(0x10000, 0x10000, 0x10000, 0x10000);
	}
	
	@Override
	public void reInit(GL10 gl, GraphicsConfiguration gConfig) {
		
		// Both buffers must already exist, so this needs loadLevel first. Each call generates new
		// texture names.
		modelDataBuffer.reInit(gl);		
		bossModelDataBuffer.reInit(gl);
		
		int texids[] = new int[1];
		
		gl.glGenTextures(1, texids, 0);
		textureId = texids[0];
		
		loadTexture(	gl, 
						textureId, 
						gameResources.levelData.levelScript.getLevelDoorTextureResourceId(), 
						Bitmap.Config.RGB_565, 
						true, 
						gConfig);
				
		int bossDoorTexId = gameResources.levelData.levelScript.getLevelBossDoorTextureResourceId();
		
		// Without a boss texture resource, bossTextureId keeps its previous value.
		if (bossDoorTexId > 0) { // Only when a boss door texture is set
			gl.glGenTextures(1, texids, 0);
			
			bossTextureId = texids[0];
			
			loadTexture(	gl, 
							bossTextureId, 
							bossDoorTexId, 
							Bitmap.Config.RGB_565, 
							true, 
							gConfig);
		}	
		
	}
	

	@Override
	public void release() {				
		if (modelDataBuffer != null) {
			modelDataBuffer.release();
		}
		
		modelDataBuffer = null;
		
		if (bossModelDataBuffer != null) {
			bossModelDataBuffer.release();
		}
		
		bossModelDataBuffer = null;
		
		gameResources = null;
	}
	

}
