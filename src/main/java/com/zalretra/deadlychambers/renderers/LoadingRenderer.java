/*
 * Draws a loading image centred in the viewport, with a horizontal progress bar over it, using
 * 16.16 fixed-point quads in pixel units. The constructor builds vertex, index, texcoord and
 * colour buffers scaled by gConfig.scale2d. reInit creates and uploads the texture and must run
 * before draw. setProgressSteps sets the total that draw divides progress by, and cleanup deletes
 * the texture.
 */
package com.zalretra.deadlychambers.renderers;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLUtils;

import com.zalretra.deadlychambers.GameResources;
import com.zalretra.deadlychambers.GraphicsConfiguration;
import com.zalretra.deadlychambers.R;
import com.zalretra.deadlychambers.level.LevelData;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

public class LoadingRenderer extends BaseRenderer {
	private static final String TAG = "LoadingRenderer";
	private final static int WIDTH_UNSCALED = 384;
	private final static int HEIGHT_UNSCALED = 256;
	private final static int PROGRESS_WIDTH_UNSCALED = 170;
	private final static int PROGRESS_HEIGHT_UNSCALED = 15;
	private final static int PROGRESS_X_UNSCALED = 16;
	private final static int PROGRESS_Y_UNSCALED = 100;
	/**
	 * RGBA in 16.16 fixed point, read as GL_FIXED: 0x8000 is 0.5 and 0x10000 is 1.0, giving mid
	 * grey at full alpha.
	 */
	private final static int[] PROGRESS_COLOR = {0x00008000, 0x00008000, 0x00008000, 0x00010000};
	
	private int texId;
	private IntBuffer vertexBuffer;
	private ByteBuffer indexBuffer;
	private IntBuffer texBuffer;
	private int scaledWidth;
	private int scaledHeight;
	private IntBuffer progressVertexBuffer;
	private ByteBuffer progressIndexBuffer;
	private IntBuffer progressColorBuffer;
	private int progressSteps;
	
	public LoadingRenderer(Context context, GameResources gameResources, GL10 gl, GraphicsConfiguration gConfig)
	{
		super(context);
		int[] vertexArray;
		byte[] indexArray;
		int[] texArray;
		int progressWidth;
		int progressHeight;

		// Build fixed-point quads for the loading image and the progress bar.
		scaledWidth = (int)(WIDTH_UNSCALED * gConfig.scale2d);
		scaledHeight = (int)(HEIGHT_UNSCALED * gConfig.scale2d);
		
		progressWidth = (int)(PROGRESS_WIDTH_UNSCALED * gConfig.scale2d);
		progressHeight = (int)(PROGRESS_HEIGHT_UNSCALED * gConfig.scale2d);
		// Corners as x,y,z, shifted left by 16 into fixed point: (0,h), (0,0), (w,0) and (w,h).
		vertexArray = new int[12];
		vertexArray[1] = scaledHeight << 16;
		vertexArray[6] = scaledWidth << 16;
		vertexArray[9] = scaledWidth << 16;
		vertexArray[10] = scaledHeight << 16;
		vertexBuffer = createDirectIntBuffer(vertexArray);

		// Two triangles, 0-1-2 and 0-2-3, cover the quad.
		indexArray = new byte[6];
		indexArray[1] = 1;
		indexArray[2] = 2;
		indexArray[4] = 2;
		indexArray[5] = 3;
		indexBuffer = createDirectByteBuffer(indexArray);
		
		// Texcoords follow the corner order: (0,1), (0,0), (1,0) and (1,1).
		texArray = new int[8];
		texArray[1] = 0x00010000;
		texArray[4] = 0x00010000;
		texArray[6] = 0x00010000;
		texArray[7] = 0x00010000;
		texBuffer = createDirectIntBuffer(texArray);

		vertexArray = new int[12];
		vertexArray[1] = progressHeight << 16;
		vertexArray[6] = progressWidth << 16;
		vertexArray[9] = progressWidth << 16;
		vertexArray[10] = progressHeight << 16;
		progressVertexBuffer = createDirectIntBuffer(vertexArray);

		indexArray = new byte[6];
		indexArray[1] = 1;
		indexArray[2] = 2;
		indexArray[4] = 2;
		indexArray[5] = 3;
		progressIndexBuffer = createDirectByteBuffer(indexArray);
		
		// 16 ints hold 4 vertices × RGBA. The position is reset so GL reads from the first colour.
		progressColorBuffer = createDirectIntBuffer(16);
		progressColorBuffer.put(PROGRESS_COLOR).put(PROGRESS_COLOR).put(PROGRESS_COLOR).put(PROGRESS_COLOR);
		((Buffer) progressColorBuffer).position(0);
	}
	
	public void setProgressSteps(int steps)
	{
		progressSteps = steps;
	}
	
	public void draw(GL10 gl, GraphicsConfiguration gConfig, int progress)
	{
		int viewportWidth = gConfig.viewportWidth;
		int viewportHeight = gConfig.viewportHeight;
		
		gl.glDisable(GL10.GL_DEPTH_TEST);
	    gl.glMatrixMode(GL10.GL_PROJECTION);
	    gl.glPushMatrix();
	    gl.glLoadIdentity();
        // With top 0 and bottom viewportHeight, y grows downward and the origin is the top-left
        // pixel.
        gl.glOrthox(0, viewportWidth << 16, viewportHeight << 16, 0, 0, 1);

	    gl.glMatrixMode(GL10.GL_MODELVIEW);
	    gl.glLoadIdentity();
	    // Centres the image. An 800x480 viewport with a 384x256 image gives a translation of (208,
	    // 112).
	    gl.glTranslatex(((viewportWidth / 2) - (scaledWidth / 2)) << 16, ((viewportHeight / 2) - (scaledHeight / 2)) << 16, 0);
	    
	    gl.glBindTexture(GL10.GL_TEXTURE_2D, texId);
        gl.glFrontFace(GL10.GL_CW);
        gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, texBuffer);
        gl.glVertexPointer(3, GL10.GL_FIXED, 0, vertexBuffer);
        gl.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_BYTE, indexBuffer);

        // The bar is skipped until steps are set and progress is above 0, which also avoids
        // dividing by zero.
        if (progressSteps > 0 && progress > 0)
        {
        	float p = (float)progress / (float)progressSteps;
        	
        	gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        	gl.glDisable(GL10.GL_TEXTURE_2D);
        	gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
        	// The translation adds to the centring above, so the bar sits 16,100 design units from
        	// the image's top-left corner.
        	gl.glTranslatex((int)(PROGRESS_X_UNSCALED * gConfig.scale2d) << 16, (int)(PROGRESS_Y_UNSCALED * gConfig.scale2d) << 16, 0);
        	// Scaling only x makes the bar grow from its left edge. With 10 steps and progress 4,
        	// the bar shows 0.4 of its 170-unit width.
        	gl.glScalef(p, 1, 1);
        	gl.glVertexPointer(3, GL10.GL_FIXED, 0, progressVertexBuffer);
        	gl.glColorPointer(4, GL10.GL_FIXED, 0, progressColorBuffer);
        	gl.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_BYTE, progressIndexBuffer);
        	// Restores texturing and the texcoord array that were switched off for the coloured
        	// bar.
        	gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
        	gl.glEnable(GL10.GL_TEXTURE_2D);
        	gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        }
	    // Only the projection matrix is restored. Modelview keeps the translation, and the current
	    // matrix mode stays PROJECTION.
	    gl.glMatrixMode(GL10.GL_PROJECTION);
	    gl.glPopMatrix();
        gl.glEnable(GL10.GL_DEPTH_TEST);
	}
	
	/**
	 * Deletes the texture but leaves texId unchanged.
	 */
	public void cleanup(GL10 gl)
	{
		int[] tex = new int[1];
		
		tex[0] = texId;
		gl.glDeleteTextures(1, tex, 0);
	}

	@Override
	public void reInit(GL10 gl, GraphicsConfiguration gConfig)
	{
		int[] tex;
	    Bitmap bitmap;

	    tex = new int[1];
        gl.glGenTextures(1, tex, 0);
        texId = tex[0];
        gl.glBindTexture(GL10.GL_TEXTURE_2D, texId);
        // REPLACE shows the texel colour and ignores any vertex colour.
        gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
        bitmap = loadBitmap(context, R.drawable.loading_tex, Bitmap.Config.RGB_565);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
    	checkErrors(gl);
	   	bitmap.recycle();
	}

	/**
	 * Drops the client-side buffers only. The GL texture is freed by cleanup.
	 */
	@Override
	public void release()
	{
		vertexBuffer = null;
		indexBuffer = null;
		texBuffer = null;
		progressVertexBuffer = null;
		progressIndexBuffer = null;
		progressColorBuffer = null;
	}

	/**
	 * No per-level data is used by this screen.
	 */
	@Override
	public void loadLevel(GL10 gl, LevelData levelData) throws Exception
	{
		
	}

	@Override
	public void unloadLevel(GL10 gl)
	{
		
	}
}
