/*
 * Loads one MD2 model for each boss configuration in the level script and shares the array through
 * gameResources.bossModels. reInit then creates a texture for each model and, when VBOs are
 * supported, a texture-coordinate buffer and an index buffer for each. draw renders the boss once
 * at its position, tinted by its environment colour. drawAlpha renders a blended copy at each
 * entry of its move history. loadLevel must run before reInit, which fills the GL handles that
 * both draw methods index by boss.currentConfigIndex; unloadLevel deletes those handles and
 * releases the models.
 */
package com.zalretra.deadlychambers.renderers;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.zalretra.deadlychambers.CameraMan;
import com.zalretra.deadlychambers.GameResources;
import com.zalretra.deadlychambers.GraphicsConfiguration;
import com.zalretra.deadlychambers.gameobjects.EnemyBoss;
import com.zalretra.deadlychambers.level.EnemyBossConfiguration;
import com.zalretra.deadlychambers.level.LevelData;
import com.zalretra.md2.MD2Loader;
import com.zalretra.md2.Model;

import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class EnemyBossRenderer extends BaseRenderer {
	private static final String TAG = "EnemyBossRenderer";

	private GameResources gameResources;
	/**
	 * Indexed by boss configuration position, parallel to textureResourceIds, textureIds,
	 * texVboIds and indexVboIds, so one index selects a model and all of its GL objects.
	 */
	private Model models[];
	private int[] textureResourceIds;
	private int[] textureIds;
	/**
	 * Set once in the constructor and then used by every method to choose between the GL11
	 * buffer-object path and client-side arrays.
	 */
	private boolean useVbos = false;
	private int[] texVboIds;
	private int[] indexVboIds;
	
	private static final float ACCUM_STEP_DIST = 1.5f;
	private static final int ALPHA_STREAK_ACCUMULATION = 10;
	
	public EnemyBossRenderer(Context context, GameResources gameResources, GL10 gl, GraphicsConfiguration gConfig) throws Exception {
		super(context);
		
		this.gameResources = gameResources;
		useVbos = gConfig.supportsVBOs;
	}

	@Override
	public void loadLevel(GL10 gl, LevelData levelData) throws Exception {
		int[] bossModelIds;
		long loadStartTime;
		// One model per configuration; an empty configuration list leaves zero-length arrays, so
		// reInit creates nothing.
		EnemyBossConfiguration[] bosses = levelData.levelScript.getEnemyBossConfigurations();

		bossModelIds = new int[bosses.length];
		
		models = new Model[bossModelIds.length];
		textureResourceIds = new int[bossModelIds.length];
		
		for (int i = 0; i < bosses.length; i++) {
			
			EnemyBossConfiguration bossConfig = bosses[i];
			
			bossModelIds[i] = bossConfig.modelResourceId;
			textureResourceIds[i] = bossConfig.textureResourceId;
			loadStartTime = System.currentTimeMillis();
			
			// A new loader is made for each model, and each model is read from its own raw
			// resource stream.
			MD2Loader loader = new MD2Loader();
			models[i] = loader.load(context.getResources().openRawResource(bossModelIds[i]), 1, false);
			
			Log.d(TAG, "Boss MD2 loaded in " + (System.currentTimeMillis() - loadStartTime) + "ms");
		}
		
		// The same array reference is handed to gameResources, so other code sees these models
		// until they are replaced.
		gameResources.bossModels = models;
	}

	@Override
	public void unloadLevel(GL10 gl) {
		// textureIds stays null until reInit has run, so the guard allows unloading a level that
		// was never initialised on the GL side.
		if (textureIds != null) {
			gl.glDeleteTextures(textureIds.length, textureIds, 0);
		}
		textureIds = null;
		
		// Buffer names exist only when useVbos is set, because only reInit's VBO branch creates
		// them.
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

		if (models != null) {
			for (int i = 0; i < models.length; i++) {
				// Every slot was filled by loadLevel, so each entry is assumed non-null here.
				models[i].release();
			}
		}
		models = null;
	}

	@Override
	public void reInit(GL10 gl, GraphicsConfiguration gConfig) {
		// Needs models and textureResourceIds from loadLevel; if they are null this throws a
		// NullPointerException. Every texture and buffer is generated again on each call.
		int modelCount = models.length;
		textureIds = new int[modelCount];
		texVboIds = new int[modelCount];
		indexVboIds = new int[modelCount];
		
		gl.glGenTextures(modelCount, textureIds, 0);
		
		for (int i = 0; i < modelCount; i++) {
			loadTexture(gl, textureIds[i], textureResourceIds[i], Bitmap.Config.RGB_565, true, gConfig);
			
			if (useVbos) {
				int vboIds[] = new int[2];
				GL11 gl11 = (GL11)gl;
				
				// Two names per model: the first holds texture coordinates, the second holds
				// triangle indices.
				gl11.glGenBuffers(2, vboIds, 0);
				texVboIds[i] = vboIds[0];
				indexVboIds[i] = vboIds[1];
				IntBuffer texBuffer = models[i].texBuffer;
				ShortBuffer indexBuffer = models[i].indexBuffer;
				
				gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, texVboIds[i]);
				// limit() counts elements, so the byte size is elements times element size: 1200
				// int coordinates give 4800 bytes, and 900 short indices give 1800 bytes.
				gl11.glBufferData(GL11.GL_ARRAY_BUFFER, texBuffer.limit() * 4, texBuffer, GL11.GL_STATIC_DRAW);

				gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, indexVboIds[i]);
				gl11.glBufferData(GL11.GL_ELEMENT_ARRAY_BUFFER, indexBuffer.limit() * 2, indexBuffer, GL11.GL_STATIC_DRAW);
				
				checkErrors(gl11);

				// Unbinding leaves later gl*Pointer calls that pass client buffers pointing at
				// client memory rather than at this VBO.
				gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
				gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
			}
		}
	}

	public void drawAlpha(GL10 gl, EnemyBoss boss, CameraMan camera) {
		if (boss.isActive == false || boss.isVisible == false) {
			return;
		}
		// An index of -1 means the history holds no entries, so there is nothing to draw.
		if (boss.moveHistory.index <= -1) {
			return;
		}
		// MD2 geometry is drawn with clockwise winding as the front face.
		gl.glFrontFace(GL10.GL_CW);

		int modelNo = boss.currentConfigIndex;
		Model model = models[modelNo];
		
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[modelNo]);
		if (useVbos) {
			GL11 gl11 = (GL11)gl;
			gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, texVboIds[modelNo]);
			// While the array buffer is bound, offset 0 points into the VBO; the pointer keeps
			// referring to it after the unbind.
			gl11.glTexCoordPointer(2, GL10.GL_FIXED, 0, 0);
			gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
		} else {
			gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, model.texBuffer);
		}
		
		
		if (boss.animationManager != null) {
			if (useVbos) {
				GL11 gl11 = (GL11)gl;
				// Bound once and shared by every history copy, then unbound after the loop.
				gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, indexVboIds[modelNo]);
			}
			
			gl.glEnable(GL10.GL_BLEND);
			EnemyBoss.MoveHistory[] history = boss.moveHistory.array;
			
			for (int i = 0; i <= boss.moveHistory.index; i++) {

				EnemyBoss.MoveHistory hist = history[i];
				int alpha = hist.alpha;
				// All four components equal the entry's alpha, so a value of 32768 draws the copy
				// at half brightness and half opacity.
				gl.glColor4x(alpha, alpha, alpha, alpha);

				gl.glPushMatrix();
				gl.glTranslatex(hist.x, hist.y, hist.z);
				// 11796480 is 180 in 16.16 fixed point, so the model turns about Z by 180 plus
				// curDirection degrees; for example, curDirection 90 gives 270. The cast happens
				// after multiplying by 65536, so fractional degrees survive.
				gl.glRotatex(11796480 + (int)(boss.curDirection * 65536), 0, 0, 65536);
				// Every copy uses the same vertex buffer; only the translation differs between
				// copies.
				gl.glVertexPointer(3, GL10.GL_FIXED, 0, boss.animationManager.drawableVerts);
				
				if (useVbos) {
					GL11 gl11 = (GL11)gl;
					gl11.glDrawElements(GL10.GL_TRIANGLES, model.indexCount, GL10.GL_UNSIGNED_SHORT, 0);
				} else {
					gl.glDrawElements(GL10.GL_TRIANGLES, model.indexCount, GL10.GL_UNSIGNED_SHORT, model.indexBuffer);
				}
				
				gl.glPopMatrix();
			}
			
			if (useVbos) {
				GL11 gl11 = (GL11)gl;
				gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
			}
			
			// Restores opaque white and turns blending off, so draws that follow are not tinted or
			// blended.
			gl.glColor4x(65536, 65536, 65536, 65536);
			gl.glDisable(GL10.GL_BLEND);
			
		} else {
			Log.d(TAG, "boss has no animation manager");
		}
	}
	
	public void draw(GL10 gl, EnemyBoss boss, CameraMan camera) {
		if (boss.isActive == false || boss.isVisible == false) {
			return;
		}
		gl.glFrontFace(GL10.GL_CW);

		int modelNo = boss.currentConfigIndex;
		Model model = models[modelNo];
		
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[modelNo]);
		if (useVbos) {
			GL11 gl11 = (GL11)gl;
			gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, texVboIds[modelNo]);
			gl11.glTexCoordPointer(2, GL10.GL_FIXED, 0, 0);
			gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
		} else {
			gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, model.texBuffer);
		}
		
		
		if (boss.animationManager != null) {
			// Shifting by 8 scales each channel into fixed point: 255 becomes 65280, just under
			// 1.0.
			int r = boss.envRGB[0] << 8;
			int g = boss.envRGB[1] << 8;
			int b = boss.envRGB[2] << 8;

			gl.glColor4x(r, g, b, 65536);
			
			gl.glPushMatrix();
			gl.glTranslatex(boss.x, boss.y, boss.z);
			gl.glRotatex(11796480 + (int)(boss.curDirection * 65536), 0, 0, 65536);
			gl.glVertexPointer(3, GL10.GL_FIXED, 0, boss.animationManager.drawableVerts);
			
			if (useVbos) {
				GL11 gl11 = (GL11)gl;
				// The index buffer is bound only for this single draw and then unbound again.
				gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, indexVboIds[modelNo]);
				gl11.glDrawElements(GL10.GL_TRIANGLES, model.indexCount, GL10.GL_UNSIGNED_SHORT, 0);
				gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
			} else {
				gl.glDrawElements(GL10.GL_TRIANGLES, model.indexCount, GL10.GL_UNSIGNED_SHORT, model.indexBuffer);
			}
			
			gl.glPopMatrix();
			gl.glColor4x(65536, 65536, 65536, 65536);
		} else {
			Log.d(TAG, "boss has no animation manager");
		}
	}
	
	@Override
	public void release() {
		if (models != null) {
			for (int i = 0; i < models.length; i++) {
				models[i].release();
			}
		}
		models = null;
		textureResourceIds = null;
		textureIds = null;
		texVboIds = null;
		indexVboIds = null;
		gameResources = null;
	}
}
