/*
 * Draws pickup items from the global item configurations. The constructor imports one S3D model
 * for each configuration that does not use a weapon model and wraps it in a ModelDataBuffer; items
 * that do use a weapon model are drawn by WeaponRenderer. reInit rebuilds the model buffers, the
 * textures and the indicator sprite. draw renders solid items, blinking those near expiry and
 * spinning those that rotate; drawAlpha draws a pulsing indicator above flagged items. Loading and
 * unloading a level do nothing here, because nothing depends on the level.
 */
package com.zalretra.deadlychambers.renderers;

import android.content.Context;
import android.graphics.Bitmap;

import com.zalretra.deadlychambers.CameraMan;
import com.zalretra.deadlychambers.GameConfiguration;
import com.zalretra.deadlychambers.GameItem;
import com.zalretra.deadlychambers.GameResources;
import com.zalretra.deadlychambers.GameUtil;
import com.zalretra.deadlychambers.GraphicsConfiguration;
import com.zalretra.deadlychambers.ItemConfiguration;
import com.zalretra.deadlychambers.R;
import com.zalretra.deadlychambers.World;
import com.zalretra.deadlychambers.level.LevelData;
import com.zalretra.xyzutils.ModelData3D;
import com.zalretra.xyzutils.ModelDataBuffer;
import com.zalretra.xyzutils.S3DImporter;

import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

public class ItemRenderer extends BaseRenderer {
	private static final String TAG = "ItemRenderer";
	
    public static final int ITEM_ROTATE_RATE	= 180;

	/**
	 * Indexed by configuration position; entries stay null for weapon-model items.
	 */
	private ModelDataBuffer[] models;
	private int[] textureIds;
	private WeaponRenderer weaponRenderer;
	private AnimatedSpriteRenderer indicatorRenderer;

	public ItemRenderer(Context context, GameResources gameResources, GL10 gl, GraphicsConfiguration gConfig, WeaponRenderer weaponRenderer) throws Exception {
		super(context);

		this.weaponRenderer = weaponRenderer;

		indicatorRenderer = new AnimatedSpriteRenderer(context, gameResources, gl, gConfig, R.drawable.weapon_pickup_indicator_tex, 1, 1, 1);
		
		ItemConfiguration[] configs = GameConfiguration.getItemConfigurations();
		ItemConfiguration config; 

		int itemCount = configs.length;
		
		textureIds = new int[itemCount];
		
		models = new ModelDataBuffer[itemCount];
		ModelData3D rawModel;
		
		for (int i = 0; i < itemCount; i++) {
			config = configs[i];
			
			if (config.useWepModel) {
				continue;
			}
			
			HashMap<String, ModelData3D> itemModelMap = S3DImporter.importS3D(context.getResources().openRawResource(config.modelResourceId));
			// Only the first model in the imported map is kept.
			rawModel = (ModelData3D)itemModelMap.values().toArray()[0];
			models[i] = new ModelDataBuffer(rawModel, gl, gConfig);
		}
	}
	
	@Override
	public void loadLevel(GL10 gl, LevelData levelData) throws Exception {
	}
	
	@Override
	public void unloadLevel(GL10 gl) {
	}

	@Override
	public void reInit(GL10 gl, GraphicsConfiguration gConfig) {
		// Null entries belong to weapon-model items, which have no buffer of their own.
		for (int i = 0; i < models.length; i++) {
			if (models[i] != null) {
				models[i].reInit(gl);
			}
		}
		
		ItemConfiguration[] configs = GameConfiguration.getItemConfigurations();
		
		int itemCount = configs.length;
		
		// A name is generated for every configuration, but weapon-model entries get no texture
		// loaded.
		gl.glGenTextures(itemCount, textureIds, 0);
		
		ItemConfiguration config; 
		for (int i = 0; i < itemCount; i++) {
			config = configs[i];
			if (config.useWepModel) {
				continue;
			}
			loadTexture(gl, textureIds[i], config.textureResourceId, Bitmap.Config.RGB_565, true, gConfig);
		}
		
		indicatorRenderer.reInit(gl, gConfig);
	}
	
	public void draw(GL10 gl, GameItem[] items, CameraMan camera, World world, long loopTimer) {
		int len = GameUtil.getUsedLength(items);
		GameItem item;
		ItemConfiguration config;
		int slot;
		int scale;
			
		for (int i = 0; i < len; i++) {
			item = items[i];
			config = item.config;
			
			// blink items that are about to expire
			if (item.lowTtlWarning) {
				// Truncating animation times 10 splits its range into tenths, and even tenths are
				// skipped: 0.25 gives 2 and is hidden, while 0.35 gives 3 and is drawn.
				if ((((int)(item.animation * 10)) % 2) == 0) {
					continue;
				}
			}
			
			if (config.useWepModel) {
				weaponRenderer.drawItem(gl, item, camera, world, loopTimer);

			} else {
				slot = config.slot;
				// Converts to 16.16 fixed point: a scale of 0.5 becomes 32768.
				scale = (int)(config.scale * 65536);
				
				// Texture and model are both indexed by config.slot, not by the item's position in
				// the array.
				gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[slot]);
				gl.glFrontFace(GL10.GL_CCW);
				
				gl.glPushMatrix();
				gl.glTranslatex(item.x, item.y, item.z);

				gl.glScalex(scale, scale, scale);
				
				if (config.rotates) {
					// One full turn per unit of animation: 0.25 gives 90 degrees, which is 5898240
					// in fixed point.
					gl.glRotatex((int)((360f * item.animation) * 65536), 0, 0, 65536);
				}
				
				models[slot].draw(gl);
				
				gl.glPopMatrix();
			}
		}
	}
	
	public void drawAlpha(GL10 gl, GameItem[] items, CameraMan camera) {
		int len = GameUtil.getUsedLength(items);
		GameItem item;
		ItemConfiguration config;
		AnimatedSpriteRenderer spriteRend = indicatorRenderer;
		
		for (int i = 0; i < len; i++) {
			item = items[i];
			config = item.config;
			
			if (config.indicator) {
				// The sprite is bound and finished around each indicator.
				spriteRend.bind(gl);
				
				// Size runs from 2.0 (131072) at animation 0 or 1 down to 1.0 (65536) at 0.5, so
				// the indicator pulses. It is drawn 131072, two units, above the item.
				int size = (int)(65536 + ((Math.abs(item.animation - 0.5f) * 2) * 65536));
				spriteRend.drawBound(gl, item.x, item.y, item.z + 131072, size, size, size, camera, 0);
				
				spriteRend.finish(gl);
			}
		}
		
	}
	
	@Override
	public void release() {
		// Releases each non-null model buffer and the indicator sprite, then drops every
		// reference.
		weaponRenderer = null;
		if (models != null) {
			for (int i = 0; i < models.length; i++) {
				if (models[i] != null) {
					models[i].release();
				}
				models[i] = null;
			}
		}
		models = null;
		textureIds = null;
		if (indicatorRenderer != null) {
			indicatorRenderer.release();
		}
		indicatorRenderer = null;
	}
}
