/*
 * Draws full-texture quads centred on a given point, each using one of several textures that
 * reInit loads from the resource ids given at construction. The quad spans plus and minus
 * FPMath.HALF in the XY plane, and draw scales it by the width and height it is given in 16.16
 * fixed point.
 */
package com.zalretra.deadlychambers.renderers;

import android.content.Context;
import android.graphics.Bitmap;

import com.zalretra.deadlychambers.GameResources;
import com.zalretra.deadlychambers.GraphicsConfiguration;
import com.zalretra.deadlychambers.level.LevelData;
import com.zalretra.xyzutils.FPMath;

import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Utility class to render textured 2D sprites.
 */
public class SpriteRenderer extends BaseRenderer {
	
	@SuppressWarnings("unused")
	private static final String TAG = "SpriteRenderer";
	
	/**
	 * Parallel to resourceIds, so textureIndex i in draw selects resource i. Null until reInit
	 * runs.
	 */
	private int[] textureIds;
	
	private IntBuffer vertBuffer;
	private IntBuffer texBuffer;
	
	private int[] resourceIds;
	private GameResources gameResources;

	/**
	 * Default constructor.
	 * 
	 * @param context
	 */
	public SpriteRenderer(Context context, GameResources gameResources, GL10 gl, GraphicsConfiguration gConfig, int[] resourceIds) {
		super(context);
		
		this.gameResources = gameResources;
		this.resourceIds = resourceIds;
		
    	vertBuffer = createDirectIntBuffer(new int[] {
    			-FPMath.HALF,  FPMath.HALF, 0,
    			-FPMath.HALF, -FPMath.HALF, 0,
    			 FPMath.HALF, -FPMath.HALF, 0,
                 FPMath.HALF,  FPMath.HALF, 0,
        });
        
    	texBuffer = createDirectIntBuffer(new int[] {
        		0,       65536,
        		0,       0,
        		65536,   0,
        		65536,   65536,
        		
        });
	}
	
	/**
	 * Sets clockwise front faces and leaves that setting in place; the modelview matrix is
	 * restored on return.
	 */
	public void draw(GL10 gl, int textureIndex, int x, int y, int z, int widthx, int heightx) {

		gl.glPushMatrix();
		gl.glFrontFace(GL10.GL_CW);
		gl.glTranslatex(x, y, z);
		gl.glScalex(widthx, heightx, 65536);
		
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[textureIndex]);
		gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, texBuffer);
		gl.glVertexPointer(3, GL10.GL_FIXED, 0, vertBuffer);
		gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
		gl.glPopMatrix();
	}
	
	
	@Override
	public void reInit(GL10 gl, GraphicsConfiguration gConfig) {
		
		// Generates a new set of texture names on each call and uploads every resource again.
		int numResources = resourceIds.length;
		textureIds = new int[numResources];
		gl.glGenTextures(numResources, textureIds, 0);
		
		for (int i=0; i<numResources; i++) {
			loadTexture(gl, context, textureIds[i], resourceIds[i], Bitmap.Config.ARGB_8888, false, gConfig, false);
		}
	}
	

	@Override
	public void release() {
		gameResources = null;
		textureIds = null;
		vertBuffer = null;
		texBuffer = null;
	}


	@Override
	public void loadLevel(GL10 gl, LevelData levelData) throws Exception {
		// nothing to do here
	}


	@Override
	public void unloadLevel(GL10 gl) {
		// nothing to do here
	}
}
