/*
 * Draws a translucent cylinder around the local player and around each living enemy whose spawn
 * effect is switched on. On devices that support texture-matrix transforms, the texture scrolls
 * along the cylinder. reInit must run first to create the texture, and each drawAlpha call
 * advances the scroll offset by the world's tick time.
 */
package com.zalretra.deadlychambers.renderers;

import android.content.Context;
import android.graphics.Bitmap;

import com.zalretra.deadlychambers.GameObject;
import com.zalretra.deadlychambers.GameResources;
import com.zalretra.deadlychambers.GameUtil;
import com.zalretra.deadlychambers.GraphicsConfiguration;
import com.zalretra.deadlychambers.R;
import com.zalretra.deadlychambers.World;
import com.zalretra.deadlychambers.gameobjects.EnemyCreep;
import com.zalretra.deadlychambers.gameobjects.Player;
import com.zalretra.deadlychambers.level.LevelData;
import com.zalretra.xyzutils.GeometryFactory;
import com.zalretra.xyzutils.ModelDataBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Renders the spawning effect shown while the player or enemies spawn into the game.
 */
public class SpawnFXRenderer extends BaseRenderer {

	private final static int ANIMATION_SPEED = 65536; // one full texture scroll per second
	
	private ModelDataBuffer cylModelBuf;
	private int cylTexId;
	/**
	 * Texture scroll offset in 16.16 fixed point, brought back by 65536 once it passes 1.0.
	 */
	private int cylAnim;
	private boolean uvTransform;
	
	public SpawnFXRenderer(Context context, GameResources gameResources, GL10 gl, GraphicsConfiguration gConfig) {
		super(context);
		
		cylModelBuf = new ModelDataBuffer(GeometryFactory.createUncappedCylinder(131072 /* 2 */, 32768 /* 0.5 */, 12), gl, gConfig);
		uvTransform = gConfig.supportsUVTransform;
	}
	
	
	public void drawAlpha(GL10 gl, World world) {

		// Widening to long keeps ANIMATION_SPEED * tickDelta from overflowing an int; a tick delta
		// of 16 adds 65536 * 16 / 1000 = 1048.
		cylAnim += ((long)ANIMATION_SPEED * world.tickDelta / 1000);
		if (cylAnim > 65536) {
			cylAnim -= 65536;
		}
		
		gl.glBindTexture(GL10.GL_TEXTURE_2D, cylTexId);
		gl.glFrontFace(GL10.GL_CCW);
		gl.glEnable(GL10.GL_BLEND);
		// Culling is off so the cylinder's inner walls show as well; it is turned back on at the
		// end.
		gl.glDisable(GL10.GL_CULL_FACE);
		
		// The texture matrix is pushed before all the draws and popped after them, so the scroll
		// does not carry over to later texturing.
		if (uvTransform) {
			gl.glMatrixMode(GL10.GL_TEXTURE);
			gl.glPushMatrix();
			gl.glTranslatex(0, cylAnim, 0);
			gl.glMatrixMode(GL10.GL_MODELVIEW);
		}
		
		Player thisPlayer = world.thisPlayer;
		if (thisPlayer != null && thisPlayer.showSpawnFx) {
			drawOnObject(gl, thisPlayer);
		}
		
		EnemyCreep[] creeps = world.creeps;
		int numCreeps = GameUtil.getUsedLength(creeps);
		
		for (int i=0; i<numCreeps; i++) {
			EnemyCreep c = creeps[i];
			if (c.showSpawnFx && c.isAlive) {
				drawOnObject(gl, c);
			}
		}
		
		if (uvTransform) {
			gl.glMatrixMode(GL10.GL_TEXTURE);
			gl.glPopMatrix();
			gl.glMatrixMode(GL10.GL_MODELVIEW);
		}
		
		gl.glDisable(GL10.GL_BLEND);
		gl.glEnable(GL10.GL_CULL_FACE);
		// Restores opaque white, because drawOnObject sets the alpha to each object's
		// spawnFxAmount.
		gl.glColor4x(65536, 65536, 65536, 65536);
	}
	
	
	private void drawOnObject(GL10 gl, GameObject o) {
		
		// spawnFxAmount is used as the alpha in 16.16 fixed point, where 65536 is fully opaque.
		gl.glColor4x(65536, 65536, 65536, o.spawnFxAmount);
		gl.glPushMatrix();
		// Places the cylinder one unit higher on z than the object's position.
		gl.glTranslatex(o.x, o.y, o.z + 65536);
		cylModelBuf.drawIndexedStrip(gl);
		gl.glPopMatrix();
	}
	
	
	@Override
	public void loadLevel(GL10 gl, LevelData levelData) throws Exception {
		// nothing to do here
	}

	
	@Override
	public void reInit(GL10 gl, GraphicsConfiguration gConfig) {

		cylModelBuf.reInit(gl);
		
		int[] textures = new int[1];
		gl.glGenTextures(1, textures, 0);
		cylTexId = textures[0];
		
		loadTexture(gl, cylTexId, R.drawable.materialize_tex, Bitmap.Config.ARGB_8888, true, gConfig);
	}


	@Override
	public void release() {
		cylModelBuf = null;	
	}


	@Override
	public void unloadLevel(GL10 gl) {
		// nothing to do here
	}

}
