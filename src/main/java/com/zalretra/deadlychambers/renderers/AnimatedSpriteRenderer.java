package com.zalretra.deadlychambers.renderers;

import android.content.Context;
import android.graphics.Bitmap;

import com.zalretra.deadlychambers.CameraMan;
import com.zalretra.deadlychambers.GameResources;
import com.zalretra.deadlychambers.GameUtil;
import com.zalretra.deadlychambers.GraphicsConfiguration;
import com.zalretra.deadlychambers.level.LevelData;
import com.zalretra.deadlychambers.level.PrimitiveEntity;
import com.zalretra.xyzutils.FPMath;

import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.vecmath.Vector3f;

public class AnimatedSpriteRenderer extends BaseRenderer {
	private static final String TAG = "AnimatedSpriteRenderer";
	private int rows;
	private int columns;
	public int frames;
	private IntBuffer texBuffer;
	private IntBuffer vertBuffer;
	private int textureId = -1;
	private int resourceId;
	private GameResources gameResources;
	
	/** 
	 * Breaks up the source sprite in to frames using the given horizontal and vertical tile counts 
	 * @param resourceId	The R.drawable resource id of this image
	 * @param rows	The number of vertical tiles
	 * @param columns	The number of horizontal tiles
	 * @param frames	The number of animation frames
	 */
	public AnimatedSpriteRenderer(Context appContext, GameResources gameResources, GL10 gl, GraphicsConfiguration gConfig, int resourceId, int rows, int columns, int frames) {
		super(appContext);
		
		this.gameResources = gameResources;
		this.resourceId = resourceId;
		
		
		int tileWidth = 0;
		int tileHeight = 0;
		
		this.frames = frames;
		
		// Texture coords are 16.16 fixed point, so 65536 is 1.0; 4 columns give tiles 16384 (0.25)
		// wide. rows and columns must be nonzero, and frames should not exceed rows * columns or
		// the coords pass 1.0.
		tileWidth = 65536 / columns;
		tileHeight = 65536 / rows;
		
		// Per frame this is 4 verts of 3 coords, and 4 texture coords of 2 values.
		int vertLen = frames * 12;		// 4 verts per frame
		int texLen = frames * 8;
		vertBuffer = createDirectIntBuffer(vertLen);
		texBuffer = createDirectIntBuffer(texLen);
		int row = -1;
		
		int verts[];
		int tex[];
		
		int frame, column;
		for (frame=0, column=-1;frame<frames;frame++) {
			
			column++;
			
			// Frames fill the sheet row by row. E.g. with 4 columns, frame 5 is row 1, column 1.
			if (frame % columns == 0) {
				// New row
				row++;
				column=0;
			}
			
			// Text coords run from bottom left going counter clockwise
			// width is subdivided by columns, height by rows
			
			// Set up vertices
			verts = new int[] {	// Only 3 dimensions needed
					-FPMath.HALF, 0, -FPMath.HALF,
					-FPMath.HALF, 0, FPMath.HALF,
					FPMath.HALF, 0, FPMath.HALF,
					FPMath.HALF, 0, -FPMath.HALF
			};
			
			vertBuffer.put(verts);
			
			// Set up texture
			tex = new int[] {
					
					column * tileWidth, (row+1) * tileHeight,
					column * tileWidth, row * tileHeight,
					(column+1) * tileWidth, row * tileHeight,
					(column+1) * tileWidth, (row+1) * tileHeight
			};
			
			texBuffer.put(tex);
			
		}
		// Rewind buffers
		vertBuffer.position(0);
		texBuffer.position(0);
		
	}
	
	
	/**
	 * Must run before drawBound; finish() undoes the blend state set here.
	 */
	public void bind(GL10 gl) {
		// This is used in the loops to draw the individual images, so it has
		// to be unbound after all the drawing is done.
		gl.glFrontFace(GL10.GL_CCW);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, texBuffer);
		gl.glVertexPointer(3, GL10.GL_FIXED, 0, vertBuffer);
		gl.glEnable(GL10.GL_BLEND);
	}

	
	public void drawBound(GL10 gl, int cx, int cy, int z, int width, int height, int depth, CameraMan cameraMan, int frame) {
		
		
		
		float x = cameraMan.pos.x - (cx / 65536f);
		float y = cameraMan.pos.y - (cy / 65536f);
		
		float angle = GameUtil.toDegrees(GameUtil.fastatan2(y, x));
		
		gl.glPushMatrix();
		gl.glTranslatex(cx, cy, z);
		// Turns the quad about z to face the camera; the angle and the axis are both fixed point.
		gl.glRotatex((int)((angle-90) * 65536f), 0, 0, 1 * 65536);
		gl.glScalex(width, height, depth);
		// Each frame's quad starts at vertex frame * 4 in the shared buffers.
		gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, frame * 4, 4);
		gl.glPopMatrix();
		
	}

	
	public void finish(GL10 gl) {
		// Blending was enabled in bind()
		gl.glDisable(GL10.GL_BLEND);
	}


	
	public void drawEntity(GL10 gl, PrimitiveEntity ent, CameraMan cameraMan, int frame) {
		final Vector3f p = ent.origin;
		final float dx = cameraMan.pos.x - ent.origin.x;
		final float dy = cameraMan.pos.y - ent.origin.y;
		
		final float orientation = ent.zbbNormalAngle;
		float facingAngle = GameUtil.toDegrees(GameUtil.fastatan2(dy, dx));
		
		final Vector3f s = ent.radius;
		
		gl.glPushMatrix();
		
		gl.glTranslatex((int)(p.x * 65536), (int)(p.y * 65536), (int)(p.z * 65536));
		gl.glRotatex((int)((facingAngle-orientation) * 65536f), 0, 0, 1 * 65536);
		// The quad spans -0.5 to 0.5, so scaling by twice the radius covers the entity's full
		// extent.
		gl.glScalex((int)(s.x * 65536) * 2, (int)(s.y * 65536) * 2, (int)(s.z * 65536) * 2);

		// Compensate for difference between x bounding box normal and x model "normal" (z)
		gl.glRotatex((int)((orientation-90) * 65536f), 0, 0, 1 * 65536);
		
		gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, frame * 4, 4);
		gl.glPopMatrix();
		
	}
	
	public void reInit(GL10 gl, GraphicsConfiguration gConfig) {
		int[] textures = new int[1];
		gl.glGenTextures(1, textures, 0);
		// Each call makes a new texture name; unloadLevel deletes it.
		textureId = textures[0];
		loadTexture(gl, context, textureId, resourceId, Bitmap.Config.ARGB_8888, true, gConfig, true);		
	}
	
	@Override
	public void loadLevel(GL10 gl, LevelData levelData) throws Exception {
	}
	
	@Override
	public void unloadLevel(GL10 gl) {
		if (textureId != -1) {
			int textures[] = {
					textureId
			};
			gl.glDeleteTextures(1, textures, 0);
		}
		// Reset to -1 so a later call doesn't delete the texture again.
		textureId = -1;
	}

	@Override
	public void release() {
		gameResources = null;
		vertBuffer = null;
		texBuffer = null;
	}
}
