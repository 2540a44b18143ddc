/*
 * Draws a textured skybox model kept centred on the camera, for levels whose script declares one.
 * loadLevel imports the model and reads the rotation, reInit uploads the buffers and creates the
 * texture, and draw renders the box under its own projection. unloadLevel deletes the texture and
 * frees the model, and textureId is -1 whenever no texture is held.
 */
package com.zalretra.deadlychambers.renderers;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLU;

import com.zalretra.deadlychambers.CameraMan;
import com.zalretra.deadlychambers.GameConstants;
import com.zalretra.deadlychambers.GameResources;
import com.zalretra.deadlychambers.GraphicsConfiguration;
import com.zalretra.deadlychambers.level.LevelData;
import com.zalretra.xyzutils.ModelData3D;
import com.zalretra.xyzutils.ModelDataBuffer;
import com.zalretra.xyzutils.S3DImporter;

import javax.microedition.khronos.opengles.GL10;
import javax.vecmath.Point3f;

public class SkyboxRenderer extends BaseRenderer {
	
	@SuppressWarnings("unused")
	private static final String TAG = "SkyboxRenderer";
	
	private ModelDataBuffer modelDataBuffer;
	/**
	 * GL texture name, or -1 when none is held; unloadLevel deletes it only when it is not -1.
	 */
	private int textureId;
	/**
	 * Rotation about z in whole degrees from the level script; draw shifts it left 16 bits into
	 * 16.16 fixed point, e.g. 90 becomes 5898240.
	 */
	private int zRotation;
	
	private GraphicsConfiguration gConfig;
	private GameResources gameResources;
	
	/**
	 * Set by each loadLevel. While it is false, draw and reInit do nothing, so modelDataBuffer is
	 * used only after a model has been loaded.
	 */
	private boolean hasSkyBox = false;
	
	public SkyboxRenderer(Context context, GameResources gameResources, GL10 gl, GraphicsConfiguration gConfig) throws Exception {
		super(context);
				
		textureId = -1;
		
		this.gConfig = gConfig;
		this.gameResources = gameResources;
	}
	
	@Override
	public void release() {

		if (modelDataBuffer != null) {
			modelDataBuffer.release();
		}
		
		modelDataBuffer = null;
		gConfig = null;
		gameResources = null;
	}
	
	@Override
	public void loadLevel(GL10 gl, LevelData levelData) throws Exception {

		hasSkyBox = levelData.levelScript.hasSkybox();
		
		if (hasSkyBox) {
			// The S3D file can hold several models keyed by name; only the one named skybox is
			// used.
			ModelData3D modelData = S3DImporter.importS3D(this.context.getResources().openRawResource(
					levelData.levelScript.getLevelSkyboxModelResourceId())).get("skybox");
	
			modelDataBuffer = new ModelDataBuffer(modelData, gl, gConfig);
			zRotation = gameResources.levelData.levelScript.getSkyboxZRotation();
		}
	}
	
	
	@Override
	public void unloadLevel(GL10 gl) {
		
		int[] textures = new int[1];
		
		if (textureId != -1) {
			textures[0] = textureId;
			gl.glDeleteTextures(1, textures, 0);
			textureId = -1;
		}

		if (modelDataBuffer != null) {
			modelDataBuffer.unload(gl);
			modelDataBuffer.release();
		}
		
		modelDataBuffer = null;
	}
	
	
	public void draw(GL10 gl, CameraMan cam, float fovy, float aspectRatio) {
		
		// Nothing is drawn when the camera's levelArea is 0 or the level has no skybox.
		if (cam.levelArea != 0 && hasSkyBox) {
			
			Point3f camPos = cam.pos;

			// Swaps in a projection whose far plane comes from the level script; the caller's
			// projection is pushed here and restored after drawing.
			gl.glMatrixMode(GL10.GL_PROJECTION);
			gl.glPushMatrix();
			gl.glLoadIdentity();
			GLU.gluPerspective(gl, fovy, aspectRatio, GameConstants.DEFAULT_PROJ_Z_NEAR, gameResources.levelData.levelScript.getSkyboxZFar());
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glPushMatrix();
			
			// keep the skybox centered on the camera
			gl.glTranslatex((int)(camPos.x * 65536), (int)(camPos.y * 65536), (int)(camPos.z * 65536));
			if (zRotation != 0) {
				gl.glRotatex(zRotation << 16, 0, 0, 65536);
			}
			
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
			gl.glFrontFace(GL10.GL_CCW);
			
			modelDataBuffer.draw(gl);

			// Pops modelview and then projection, so the method ends in modelview mode.
			gl.glPopMatrix();
			gl.glMatrixMode(GL10.GL_PROJECTION);
			gl.glPopMatrix();
			gl.glMatrixMode(GL10.GL_MODELVIEW);
		}
	}

	@Override
	public void reInit(GL10 gl, GraphicsConfiguration gConfig) {
		
		// Relies on loadLevel having run for this level, since modelDataBuffer is created there.
		if (hasSkyBox) {
			modelDataBuffer.reInit(gl);
			
			// load skybox texture
			
			int[] textures = new int[1];
			gl.glGenTextures(1, textures, 0);
			textureId = textures[0];
			loadTexture(gl, textureId, gameResources.levelData.levelScript.getLevelSkyboxTextureResourceId(), Bitmap.Config.ARGB_8888, false, gConfig);
		}
	}
}
