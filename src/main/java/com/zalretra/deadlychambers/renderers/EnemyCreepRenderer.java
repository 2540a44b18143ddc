/*
 * Loads the creep MD2 models and skin textures named by the level script, and shares the models
 * through gameResources.enemyModels. reInit uploads one texture per skin and, when VBOs are
 * supported, coordinate and index buffers per model. Each creep configuration links a modelNumber
 * to a textureNumber, so the model count and the skin count can differ. One routine serves two
 * passes: it walks the configurations in order and draws the active creeps of each configuration
 * whose showSpawnFx flag matches the pass.
 */
package com.zalretra.deadlychambers.renderers;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.zalretra.deadlychambers.CameraMan;
import com.zalretra.deadlychambers.GameResources;
import com.zalretra.deadlychambers.GameUtil;
import com.zalretra.deadlychambers.GraphicsConfiguration;
import com.zalretra.deadlychambers.gameobjects.EnemyCreep;
import com.zalretra.deadlychambers.level.EnemyCreepConfiguration;
import com.zalretra.deadlychambers.level.LevelData;
import com.zalretra.md2.MD2Loader;
import com.zalretra.md2.Model;

import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class EnemyCreepRenderer extends BaseRenderer {
	private static final String TAG = "EnemyCreepRenderer";

	private GameResources gameResources;
	
	private Model models[];
	private int[] textureResourceIds;
	private int[] textureIds;
	private boolean useVbos = false;
	private int[] texVboIds;
	private int[] indexVboIds;
	
	public EnemyCreepRenderer(Context context, GameResources gameResources, GL10 gl, GraphicsConfiguration gConfig) throws Exception {
		super(context);
		
		this.gameResources = gameResources;
		useVbos = gConfig.supportsVBOs;
	}

	@Override
	public void loadLevel(GL10 gl, LevelData levelData) throws Exception {
		int[] creepModelIds;
		long loadStartTime;

		creepModelIds = levelData.levelScript.getEnemyCreepModels();
		// Skins are a separate list, so textures are counted by skins and buffers by models.
		textureResourceIds = levelData.levelScript.getEnemyCreepSkins();
		
		models = new Model[creepModelIds.length];
		
		for (int i = 0; i < models.length; i++) {
			loadStartTime = System.currentTimeMillis();
			
			MD2Loader loader = new MD2Loader();
			models[i] = loader.load(context.getResources().openRawResource(creepModelIds[i]), 1, false);
			
			Log.d(TAG, "Creep MD2 loaded in " + (System.currentTimeMillis() - loadStartTime) + "ms");
		}
		
		gameResources.enemyModels = models;
	}

	@Override
	public void unloadLevel(GL10 gl) {
		if (textureIds != null) {
			gl.glDeleteTextures(textureIds.length, textureIds, 0);
		}
		textureIds = null;
		
		if (useVbos) {
			GL11 gl11 = (GL11)gl;
			if (texVboIds != null) {
				gl11.glDeleteBuffers(texVboIds.length, texVboIds, 0);
			}
			texVboIds = null;
			if (indexVboIds != null) {
				gl11.glDeleteBuffers(indexVboIds.length, indexVboIds, 0);
			}
			indexVboIds = null;
		}

		// The shared reference is cleared before the models are released, so other code stops
		// seeing them.
		gameResources.enemyModels = null;
		
		if (models != null) {
			for (int i = 0; i < models.length; i++) {
				models[i].release();
			}
		}
		models = null;
	}

	@Override
	public void reInit(GL10 gl, GraphicsConfiguration gConfig) {
		// Texture count comes from the skin list; both lists must already be set by loadLevel.
		int creepCount = textureResourceIds.length;
		textureIds = new int[creepCount];
		
		gl.glGenTextures(creepCount, textureIds, 0);
		
		int i;
		
		for (i = 0; i < creepCount; i++) {
			loadTexture(gl, textureIds[i], textureResourceIds[i], Bitmap.Config.RGB_565, true, gConfig);
		}
		
		if (useVbos) {
			int modelCount = models.length;
			texVboIds = new int[modelCount];
			indexVboIds = new int[modelCount];
			// All names are generated in one call, two per model in sequence; for example, model 2
			// takes vboIds[4] for coordinates and vboIds[5] for indices.
			int vboIds[] = new int[modelCount * 2];
			GL11 gl11 = (GL11)gl;
			
			gl11.glGenBuffers(modelCount * 2, vboIds, 0);
			
			for (i = 0; i < modelCount; i++) {
				// two buffers per model: texture coords, then indices
				texVboIds[i] = vboIds[i * 2];
				indexVboIds[i] = vboIds[(i * 2) + 1];
				IntBuffer texBuffer = models[i].texBuffer;
				ShortBuffer indexBuffer = models[i].indexBuffer;
				
				gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, texVboIds[i]);
				gl11.glBufferData(GL11.GL_ARRAY_BUFFER, texBuffer.limit() * 4, texBuffer, GL11.GL_STATIC_DRAW);
	
				gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, indexVboIds[i]);
				gl11.glBufferData(GL11.GL_ELEMENT_ARRAY_BUFFER, indexBuffer.limit() * 2, indexBuffer, GL11.GL_STATIC_DRAW);
	
				checkErrors(gl11);
				
				gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
				gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
			}
		}
	}

	/**
	 * The opaque pass draws only creeps whose showSpawnFx is false.
	 */
	public void draw(GL10 gl, EnemyCreep[] creeps, CameraMan camera) {
		draw(gl, creeps, camera, false);
	}
	
	/**
	 * The blended pass draws only creeps whose showSpawnFx is true.
	 */
	public void drawAlpha(GL10 gl, EnemyCreep[] creeps, CameraMan camera) {
		draw(gl, creeps, camera, true);
	}

	public void draw(GL10 gl, EnemyCreep[] creeps, CameraMan camera, boolean doSpawnGlow) {
		gl.glFrontFace(GL10.GL_CW);
		
		// The configurations are fetched from the current level data on every call.
		EnemyCreepConfiguration[] enemyConfigurations = gameResources.levelData.levelScript.getEnemyCreepConfigurations();
		
		int configIndex, configCount = enemyConfigurations.length;
		// Only the first creepCount entries of the array are visited.
		int creepIndex, creepCount = GameUtil.getUsedLength(creeps);
		EnemyCreep creep;
		boolean bound = false, blendEnabled = false;
		Model model;
		int r, g, b;
		
		// The creep array is scanned once per configuration, so with 3 configurations and 10
		// creeps the inner body runs 30 times.
		for (configIndex = 0; configIndex < configCount; configIndex++) {
			for (creepIndex = 0; creepIndex < creepCount; creepIndex++) {
				creep = creeps[creepIndex];
				
				r = creep.envRGB[0] << 8;
				g = creep.envRGB[1] << 8;
				b = creep.envRGB[2] << 8;
				
				// A creep is drawn only during its own configuration's iteration, and only in the
				// pass that matches its spawn-effect flag.
				if (!creep.isActive || creep.showSpawnFx != doSpawnGlow || creep.enemyConfigurationNumber != configIndex) {
					continue;
				}
				
				// The model is chosen through the configuration's modelNumber, not through the
				// configuration index itself.
				model = models[enemyConfigurations[configIndex].modelNumber];
				
				// Binds the configuration's skin and its model's texture coordinates before the
				// creep is drawn.
				if (!bound) {
					gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[enemyConfigurations[configIndex].textureNumber]);
					if (useVbos) {
						GL11 gl11 = (GL11)gl;
						gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, texVboIds[enemyConfigurations[configIndex].modelNumber]);
						gl11.glTexCoordPointer(2, GL10.GL_FIXED, 0, 0);
						gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
					} else {
						gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, model.texBuffer);
					}
				}
				if (!creep.isActive) {
					continue;
				}
				if (!creep.isVisible) {
					continue;
				}
				
				if (creep.animationManager != null) {
					if (doSpawnGlow) {
						// Blending is switched on at the first creep drawn in the glow pass and
						// tracked, so it is disabled at the end only if it was enabled.
						if (! blendEnabled) {
							gl.glEnable(GL10.GL_BLEND);
							blendEnabled = true;
						}
					}
					if (creep.showSpawnFx == true) {
						// Alpha falls as spawnFxAmount grows; an amount of 16384 gives an alpha of
						// 49152, about 0.75.
						gl.glColor4x(r, g, b, 65536 - creep.spawnFxAmount);
					} else {
						gl.glColor4x(r, g, b, 65536);
					}
					
					gl.glPushMatrix();
					gl.glTranslatex(creep.x, creep.y, creep.z);
					// 11796480 is 180 in fixed point, so the rotation is 180 plus curDirection
					// degrees about Z.
					gl.glRotatex(11796480 + (int)(creep.curDirection * 65536), 0, 0, 65536);
					gl.glVertexPointer(3, GL10.GL_FIXED, 0, creep.animationManager.drawableVerts);
					
					if (useVbos) {
						GL11 gl11 = (GL11)gl;
						// The index buffer for the configuration's model is bound and unbound
						// around each draw.
						gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, indexVboIds[enemyConfigurations[configIndex].modelNumber]);
						gl11.glDrawElements(GL10.GL_TRIANGLES, model.indexCount, GL10.GL_UNSIGNED_SHORT, 0);
						gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
					} else {
						gl.glDrawElements(GL10.GL_TRIANGLES, model.indexCount, GL10.GL_UNSIGNED_SHORT, model.indexBuffer);
					}
					
					gl.glPopMatrix();
				} else {
					Log.d(TAG, "creep has no animation manager");
				}
			}
			bound = false;
		}
		
		if (blendEnabled) {
			gl.glDisable(GL10.GL_BLEND);
		}
		// Resets the colour to opaque white after either pass, so later draws are not tinted.
		gl.glColor4x(65536, 65536, 65536, 65536);
	}
	
	@Override
	public void release() {
		// Releases the models and drops the array references.
		if (models != null) {
			for (int i = 0; i < models.length; i++) {
				models[i].release();
			}
		}
		models = null;
		textureResourceIds = null;
		textureIds = null;
		gameResources = null;
	}
}
