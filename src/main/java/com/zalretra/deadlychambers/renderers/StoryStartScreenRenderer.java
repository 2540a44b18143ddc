/*
 * Draws the story start screen: a background filling the viewport and a blinking player icon at
 * the map position of the current level. Both images come from one SpriteRenderer, index 0 being
 * the background and index 1 the icon. The blink flips once the summed delta passes 750, and
 * reInit must run before draw.
 */
package com.zalretra.deadlychambers.renderers;

import android.content.Context;

import com.zalretra.deadlychambers.GameResources;
import com.zalretra.deadlychambers.GraphicsConfiguration;
import com.zalretra.deadlychambers.R;
import com.zalretra.deadlychambers.World;
import com.zalretra.deadlychambers.level.LevelData;

import javax.microedition.khronos.opengles.GL10;

public class StoryStartScreenRenderer extends BaseRenderer {
	
	@SuppressWarnings("unused")
	private static final String TAG = "StoryStartScreenRenderer";

	// icon size before applying the 2d scale
	private static final int ICON_SIZE_UNSCALED = 64 * 65536;
	
	// relative x/y map position of the player icon for each level
	private static final float[] POSITIONS = {
		0.218f, 0.771f,
		0.388f, 0.781f,
		0.258f, 0.450f,
		0.594f, 0.606f,
		0.874f, 0.492f
	};
	
	private SpriteRenderer bgRenderer;
	private boolean blink;
	/**
	 * Delta summed since the blink last flipped.
	 */
	private int msCount;
	
	private GameResources gameResources;
	

	
	public StoryStartScreenRenderer(Context context, GameResources gameResources, GL10 gl, GraphicsConfiguration gConfig, World world, PlayerRenderer playerRenderer) {
		super(context);
				
		bgRenderer = new SpriteRenderer(context, gameResources, gl, gConfig,
					new int[] {
						R.drawable.story_tex,
						R.drawable.mapicon_player_tex,
		});
	}
	
	
	@Override
	public void loadLevel(GL10 gl, LevelData levelData) throws Exception {
		// nothing to do here
	}


	@Override
	public void unloadLevel(GL10 gl) {
		// nothing to do here
	}


	@Override
	public void reInit(GL10 gl, GraphicsConfiguration gConfig) {
		bgRenderer.reInit(gl, gConfig);
	}

	
	public void draw(GL10 gl, GraphicsConfiguration gConfig, World world, long delta) {

		gl.glDisable(GL10.GL_DEPTH_TEST);
		
		msCount += delta;
		
		// Resets to 0 rather than subtracting 750, so any delta above 750 is dropped.
		if (msCount > 750) {
			blink = !blink;
			msCount = 0;
		}
		
		float scale2d = gConfig.scale2d;
    	// Viewport size in 16.16 fixed point, e.g. 800 wide becomes 52428800; the background is
    	// centred and scaled to this full size.
    	int widthx = (gConfig.viewportWidth << 16);
    	int heightx = (gConfig.viewportHeight << 16);

    	// render bg first
		bgRenderer.draw(gl, 0, widthx/2, heightx/2, 0, widthx, heightx);
		
		if (blink) {
			// world.level counts from 1 and selects one pair in POSITIONS; the five pairs cover
			// levels 1 to 5. For example, level 2 on a viewport 800 wide puts the icon at x 0.388
			// * 800 = 310.4.
			int levelIdx = world.level - 1;
			float relX = POSITIONS[levelIdx * 2];
			float relY = POSITIONS[levelIdx * 2 + 1];
			// Blending is on only while the icon is drawn, and the background is drawn without it.
			// Depth testing is off for the whole screen, so draw order alone places the icon over
			// the background.
			gl.glEnable(GL10.GL_BLEND);
			// Icon size is 64 times scale2d in 16.16 fixed point, e.g. a scale2d of 1.5 gives 96.
			bgRenderer.draw(gl, 1, (int)(widthx * relX),  (int)(heightx * relY), 65536,
					(int)(ICON_SIZE_UNSCALED * scale2d), 
					(int)(ICON_SIZE_UNSCALED * scale2d));
			gl.glDisable(GL10.GL_BLEND);
		}
		
		gl.glEnable(GL10.GL_DEPTH_TEST);
	}


	@Override
	public void release() {
		
		// Null check lets release run more than once, since bgRenderer is nulled afterwards.
		if (bgRenderer != null) {
			bgRenderer.release();
		}
		
		bgRenderer = null;
		gameResources = null;
	}
}
