/*
 * Loads a level's area meshes, collision mesh, entities and lightmap coordinates from raw
 * resources, then draws every visible area with a base texture and a lightmap on two texture
 * units, followed by doors, portals and fire sprites. loadLevel fills fields of the shared
 * LevelData and builds one ModelDataBuffer per area. reInit then creates the GL texture names,
 * uploads both textures and re-initialises the buffers and child renderers, so it has to run after
 * loadLevel. draw and drawAlpha read gameResources.levelData, which must be the level that was
 * loaded. unloadLevel frees GL objects, and release drops references.
 */
package com.zalretra.deadlychambers.renderers;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLUtils;
import android.util.Log;

import com.zalretra.deadlychambers.CameraMan;
import com.zalretra.deadlychambers.GameConstants;
import com.zalretra.deadlychambers.GameObject;
import com.zalretra.deadlychambers.GameResources;
import com.zalretra.deadlychambers.GraphicsConfiguration;
import com.zalretra.deadlychambers.collisions.LevelCollisions;
import com.zalretra.deadlychambers.level.Door;
import com.zalretra.deadlychambers.level.EntityParser;
import com.zalretra.deadlychambers.level.Level;
import com.zalretra.deadlychambers.level.LevelArea;
import com.zalretra.deadlychambers.level.LevelData;
import com.zalretra.deadlychambers.level.PrimitiveEntity;
import com.zalretra.xyzutils.GLHelper;
import com.zalretra.xyzutils.ModelData3D;
import com.zalretra.xyzutils.ModelDataBuffer;
import com.zalretra.xyzutils.ObjImporter;
import com.zalretra.xyzutils.S3DImporter;

import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class LevelRenderer extends BaseRenderer {

	private static final String TAG = "LevelRenderer";
	/**
	 * -1 means no GL texture name is held, so unloadLevel skips the delete. reInit replaces the
	 * value with a generated name.
	 */
	private int textureId = -1;
	private int lightmapTextureId = -1;
	private GraphicsConfiguration gConfig;
	private GameResources gameResources;
    private DoorRenderer doorRenderer;
    private PortalRenderer portalRenderer;
    /**
     * Set true in the constructor and not changed anywhere in this class. Together with
     * drawLighting it decides whether texture unit 1 carries the lightmap.
     */
    private boolean lightMapEnabled;
	/**
	 * One buffer per area, where index i matches levelAreas[i] and mesh "level_(i+1)".
	 */
	private ModelDataBuffer[] modelDataBuffer;
	private AnimatedSpriteRenderer fireRenderer;
	
	public LevelRenderer(Context context, GameResources gameResources, GL10 gl, GraphicsConfiguration gConfig) throws Exception
	{
		super(context);
		this.gameResources = gameResources;
		this.gConfig = gConfig;

        doorRenderer = new DoorRenderer(context, gameResources, gl, gConfig);
        portalRenderer = new PortalRenderer(context, gameResources, gl, gConfig);
        lightMapEnabled = true;
	}
	
	/**
	 * Deletes each texture only if it was allocated and resets its id to -1, so a second call
	 * deletes nothing. It then unloads and releases the area buffers and the child renderers.
	 */
	public void unloadLevel(GL10 gl)
	{
		int[] tex;

        // One single-element array is reused for both delete calls.
        tex = new int[1];
        if (textureId != -1)
        {
        	tex[0] = textureId;
            gl.glDeleteTextures(1, tex, 0);
            textureId = -1;
        }
        if (lightmapTextureId != -1)
        {
        	tex[0] = lightmapTextureId;
            gl.glDeleteTextures(1, tex, 0);
            lightmapTextureId = -1;
        }		
        if (modelDataBuffer != null)
        {
        	for (int i=0; i<modelDataBuffer.length; i++)
        	{
        		modelDataBuffer[i].unload(gl);
        		modelDataBuffer[i].release();
        	}
        }
        modelDataBuffer = null;
        
        doorRenderer.unloadLevel(gl);
        portalRenderer.unloadLevel(gl);
        if (fireRenderer != null)
        {
        	fireRenderer.unloadLevel(gl);
        	fireRenderer.release();
        }
        fireRenderer = null;
	}
	
	public void loadLevel(GL10 gl, LevelData levelData) throws Exception
	{
		int i;
		ModelData3D mData;
		HashMap<String, ModelData3D> levelMap;
		long t;
		boolean isS3D;
		
		// Load level geometry
		isS3D = levelData.levelScript.isLevelS3DFormat();
		if (isS3D)
			levelMap = S3DImporter.importS3D(context.getResources().openRawResource(levelData.levelScript.getLevelResourceId()));
		else
			levelMap = ObjImporter.importObj(context.getResources().openRawResource(levelData.levelScript.getLevelResourceId()), true);
		// Counts consecutive meshes named level_1, level_2, … and stops at the first gap. For
		// example, keys level_1, level_2 and level_4 give 2 areas, and level_4 is ignored.
		i = 0;
		mData = null;
		do {
			mData = levelMap.get("level_" + (i + 1));
			if (mData == null)
				break;
			i++;
		} while (mData != null);
		levelData.levelAreas = new ModelData3D[i];
		Log.i(TAG, "Found " + i + " areas");
		for (i=0; i<levelData.levelAreas.length; i++)
		{
			mData = levelMap.get("level_" + (i + 1));
			levelData.levelAreas[i] = mData;
		}
		// The collision mesh is fetched here, before levelMap is reassigned to the lightmap file
		// below, and is used after entity parsing.
		mData = levelMap.get("collision");
		
		// Load the entities for this level
		Log.d(TAG, "processing entities for level");
		// The area count is passed in, and the loop below indexes areas[i] for every level area.
		// The parsed areas array must therefore have at least that many entries.
		levelData.levelEntities = EntityParser.parse(levelMap, levelData.levelAreas.length, gameResources);
		Log.d(TAG, "finished processing entities for level");
		
		LevelArea[] areas = levelData.levelEntities.areas;
		for (i=0; i<levelData.levelAreas.length; i++)
		{
			LevelArea la = areas[i];
			la.isVisible = true;
			// Missing bounds fall back to the mesh extents. The enemy bounds then point at the
			// same vector objects as the area bounds, not at copies made here.
			if (la.areaMin == null)
				la.areaMin = levelData.levelAreas[i].findMin();
			if (la.areaMax == null)
				la.areaMax = levelData.levelAreas[i].findMax();
			if (la.areaEnemyMin == null)
				la.areaEnemyMin = la.areaMin;
			if (la.areaEnemyMax == null)
				la.areaEnemyMax = la.areaMax;
		}
		
		Log.d(TAG, "loading collision data");
		t = System.currentTimeMillis();
		// With no collision mesh the error is only logged, and this method leaves levelCollisions
		// unassigned.
		if (mData == null)
		{
			Log.e(TAG, "No collision mesh found!");
		}
		else
		{
			levelData.levelCollisions = new LevelCollisions(mData.vertices, levelData);
		}
		Log.d(TAG, "init collisions took " + (System.currentTimeMillis() - t) + "ms");
		
		// Buffers are built from the geometry now. Their GL state and the textures they sample are
		// set up later by reInit.
		modelDataBuffer = new ModelDataBuffer[levelData.levelAreas.length];
		for (i=0; i<modelDataBuffer.length; i++)
			modelDataBuffer[i] = new ModelDataBuffer(levelData.levelAreas[i], gl, gConfig);
		
		// Load the lightmap data and pass it to each area's buffer.
		if (isS3D)
			levelMap = S3DImporter.importS3D(context.getResources().openRawResource(levelData.levelScript.getLevelLightmapResourceId()));
		else
			levelMap = ObjImporter.importObj(context.getResources().openRawResource(levelData.levelScript.getLevelLightmapResourceId()), true);

		// The lightmap file uses the same level_N naming as the geometry. An area with no match is
		// logged, and null is still passed to setLightMap.
		for (i=0; i<modelDataBuffer.length; i++)
		{
			mData = levelMap.get("level_" + (i + 1));
			if (mData == null)
				Log.e(TAG, "No Lightmap data found for area " + (i + 1));
			modelDataBuffer[i].setLightMap(mData);
		}
		
		portalRenderer.loadLevel(gl, levelData);
        doorRenderer.loadLevel(gl, levelData);
        fireRenderer = new AnimatedSpriteRenderer(context, gameResources, gl, gConfig, levelData.levelScript.getLevelFireResourceId(), 3, 3, GameConstants.FIRE_FRAMES);
        
        // Shadow maps are decoded as ARGB_8888 bitmaps and kept on LevelData with their z splits,
        // but only when the script provides resource ids.
        if (levelData.levelScript.getShadowMapResourceIds() != null)
        {
        	int[] resIds = levelData.levelScript.getShadowMapResourceIds();
        	levelData.shadowMaps = new Bitmap[resIds.length];
        	for (i=0; i<resIds.length; i++)
        		levelData.shadowMaps[i] = loadBitmap(context, resIds[i], Bitmap.Config.ARGB_8888);
        	levelData.shadowMapSplits = levelData.levelScript.getShadowMapZSplits();
        }
        
        // Runs after every area's bounds have been filled in by the loop above.
        levelData.buildMinMax();
        
        // Look through all doors and calculate their environment lighting
        for (i=0; i<levelData.levelEntities.areas.length; i++)
        {
        	LevelArea la = levelData.levelEntities.areas[i];
        	for (int j=0; j<la.doors.length; j++)
        	{
        		Door d = la.doors[j];
        		GameObject.updateShadowMapColor(levelData, d.origin.x, d.origin.y, d.origin.z, d.envRGB);
        	}
        }
	}

	public void draw(GL10 gl, CameraMan cam, boolean drawLighting)
	{
		Level ents;
		LevelArea[] areas;
		int i;

        gl.glPushMatrix();

        gl.glFrontFace(GL10.GL_CCW);

        // The base texture is bound on whichever unit is active, and that unit is left active
        // again at the end of the lighting block below.
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);

        if (lightMapEnabled && drawLighting)
        {
        	// Use hardware texture combiners to multiply together the texels
        	// in the primary texture and the texels in the lightmap texture.
	        gl.glActiveTexture(GL10.GL_TEXTURE1);
	        gl.glEnable(GL10.GL_TEXTURE_2D);
	        gl.glBindTexture(GL10.GL_TEXTURE_2D, lightmapTextureId);
        }
        ents = gameResources.levelData.levelEntities;
        if (ents == null)
        	Log.e(TAG, "Ents is null!");
        
        int areasLength = ents.areas.length;
        ModelDataBuffer[] modelDataBuffer = this.modelDataBuffer;
        areas = ents.areas;
        // For levelArea 3, camArea is 2: area index 2 is drawn first, then the loop draws 0, 1, 3
        // and so on, skipping 2 so it is not drawn twice.
        int camArea = cam.levelArea - 1;
        // The camera's area is drawn first, if visible. levelArea 0 means
        // the camera is outside every area (camArea would be -1).
        if (cam.levelArea != 0 && areas[camArea].isVisible)
        	modelDataBuffer[camArea].draw(gl);
        
        for (i=0; i<areasLength; i++)
        {
	        if (areas[i].isVisible && i != camArea)
	        	modelDataBuffer[i].draw(gl);
        }
                
        // Turns off texturing on unit 1 and makes unit 0 active again, so the doors, portals and
        // later draws use only one texture.
        if (lightMapEnabled && drawLighting)
        {
	        gl.glActiveTexture(GL10.GL_TEXTURE1);
	        gl.glDisable(GL10.GL_TEXTURE_2D);
	        gl.glActiveTexture(GL10.GL_TEXTURE0);
        }
        // Popped before doors and portals, so they are drawn with the modelview matrix as it was
        // on entry.
        gl.glPopMatrix();

        // Draw doors and portals here.
        for (i=0; i<areasLength; i++)
        {
        	if (!areas[i].isVisible)
        		continue;
        	Door[] doors = areas[i].doors;
	        for (int j=0, len=doors.length; j<len; j++)
	        {
	        	doorRenderer.draw(gl, doors[j]);
	        }
        }
        for (i=0; i<areasLength; i++)
        {
        	if (!areas[i].isVisible)
        		continue;
        	// otherEntities mixes several types. Only TYPE_PORTAL entries are drawn here, and fire
        	// is left to drawAlpha.
        	PrimitiveEntity[] ent = areas[i].otherEntities;
	        for (int j=0, cnt=ent.length; j<cnt; j++)
	        {
	        	if (ent[j].type == PrimitiveEntity.TYPE_PORTAL)
	        		portalRenderer.draw(gl, ent[j]);
	        }
        }
	}
	
	/**
	 * Draws fire sprites only in areas that are visible and have a visibilityDepth below 2. bind
	 * and finish bracket all the sprite draws in one pass.
	 */
	public void drawAlpha(GL10 gl, CameraMan cam, boolean drawLighting)
	{
		int i;
		Level ents;
		LevelArea[] areas;
		int areasLength;

        ents = gameResources.levelData.levelEntities;
        if (ents == null)
        	Log.e(TAG, "Ents is null!");
        areas = ents.areas;
        areasLength = areas.length;

		AnimatedSpriteRenderer fireRenderer = this.fireRenderer;
        fireRenderer.bind(gl);
        
        for (i=0; i<areasLength; i++)
        {
        	if (areas[i].isVisible && areas[i].visibilityDepth < 2)
        	{	
	        	PrimitiveEntity[] ent = areas[i].otherEntities;
		        for (int j=0, cnt=ent.length; j<cnt; j++)
		        {
		        	if (ent[j].type == PrimitiveEntity.TYPE_FIRE)
		        		fireRenderer.drawEntity(gl, ent[j], cam, (j + ents.fireFrame) % GameConstants.FIRE_FRAMES);
		        }
        	}
        }
        fireRenderer.finish(gl);
	}


	/**
	 * Only the portal renderer receives the time step here.
	 */
	public void update(long timeDelta)
	{
		if (portalRenderer != null)
			portalRenderer.update(timeDelta);
	}
	
	@Override
	public void reInit(GL10 gl, GraphicsConfiguration gConfig)
	{
		int[] tex;
		Bitmap bitmap;
    	boolean mipmap, mipmap_hw;
    	int filterMode;
		int i;

		this.gConfig = gConfig;
		// Needs the buffers created by loadLevel, since modelDataBuffer is dereferenced without a
		// null check.
		for (i=0; i<modelDataBuffer.length; i++)
			modelDataBuffer[i].reInit(gl);
        tex = new int[2];
        // Both names are generated together: tex[0] becomes the base texture and tex[1] the
        // lightmap.
        gl.glGenTextures(2, tex, 0);
        textureId = tex[0];
        lightmapTextureId = tex[1];
    	mipmap = true;
    	mipmap_hw = gConfig.supportsHWmipmapgen;
    	filterMode = gConfig.textureFilter;
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
        // MODULATE multiplies the texel by the incoming fragment colour. The base texture clamps
        // at its edges, while the lightmap below repeats.
        gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        if (filterMode == GameConstants.PREF_TEXTURE_FILTERING_NONE)
	        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
        else
        	gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
	    bitmap = loadTexture(context, gameResources.levelData.levelScript.getLevelTextureResourceId(), Bitmap.Config.RGB_565, gConfig);
	    if (mipmap)
	    {
	    	Log.d(TAG, "Main level texture is mipmapped");
	    	if (filterMode == GameConstants.PREF_TEXTURE_FILTERING_TRILINEAR)
	    		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR_MIPMAP_LINEAR);
	    	else if (filterMode == GameConstants.PREF_TEXTURE_FILTERING_BILINEAR)
	    		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR_MIPMAP_NEAREST);
	    	else
	    		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST_MIPMAP_NEAREST);

	    	
        	// Hardware generation is used when the context is GL11 and the configuration reports
        	// support. GENERATE_MIPMAP is set before texImage2D so the levels are derived from
        	// that upload. Otherwise buildMipmaps creates them in software.
        	if (gl instanceof GL11 && mipmap_hw)
        	{
        		Log.d(TAG, "Using GL11 mipmap generation");
        		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL11.GL_GENERATE_MIPMAP, GL10.GL_TRUE);
        		
        		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
	        	checkErrors(gl);
        	}
        	else
	    		buildMipmaps(gl, bitmap, textureId);
	    }
	    else
	    {
    	
	    	if (gl instanceof GL11 && mipmap_hw)
	        	gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL11.GL_GENERATE_MIPMAP, GL10.GL_FALSE);
	        if (filterMode == GameConstants.PREF_TEXTURE_FILTERING_NONE)
	        	gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
	        else
	        	gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
	   	    
	        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
	    	checkErrors(gl);
	    }
	   	// GLUtils.texImage2D has already copied the pixels into GL, so the bitmap's memory can be
	   	// freed.
	   	bitmap.recycle();
	        
	        gl.glBindTexture(GL10.GL_TEXTURE_2D, lightmapTextureId);
	        gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
	        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
	        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
	        if (filterMode == GameConstants.PREF_TEXTURE_FILTERING_NONE)
	        	gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
	        else
	        	gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
	        bitmap = loadTexture(context, gameResources.levelData.levelScript.getLevelLightmapTextureResourceId(), Bitmap.Config.RGB_565, gConfig);
	        if (mipmap)
	        {
	        	Log.d(TAG, "Level lightmap is mipmapped");

	        	if (filterMode == GameConstants.PREF_TEXTURE_FILTERING_TRILINEAR)
	        		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR_MIPMAP_LINEAR);
	        	else if (filterMode == GameConstants.PREF_TEXTURE_FILTERING_BILINEAR)
	        		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR_MIPMAP_NEAREST);
	        	else
	        		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST_MIPMAP_NEAREST);
	        	
	        	// For the lightmap, hardware mipmap support is detected by querying the extension
	        	// string directly rather than by reading the configuration flag.
	        	if (gl instanceof GL11 && GLHelper.checkExtension(gl, "generate_mipmap"))
	        	{
	        		Log.d(TAG, "Using GL11 mipmap generation");
	        		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL11.GL_GENERATE_MIPMAP, GL10.GL_TRUE);
	        		
	        		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		        	checkErrors(gl);
	        	}
	        	else
	        	{
		        	buildMipmaps(gl, bitmap, lightmapTextureId);
	        	}
	        }
	        else
	        {
	        	if (gl instanceof GL11 && GLHelper.checkExtension(gl, "generate_mipmap"))
	        		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL11.GL_GENERATE_MIPMAP, GL10.GL_FALSE);
	        	if (filterMode == GameConstants.PREF_TEXTURE_FILTERING_NONE)
	        		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
	        	else
	        		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		   	    
		        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		    	checkErrors(gl);
	        }
	   	bitmap.recycle();
	   	
        // fireRenderer is created in loadLevel, which is another reason reInit must follow it.
        fireRenderer.reInit(gl, gConfig);

        doorRenderer.reInit(gl, gConfig);
        portalRenderer.reInit(gl, gConfig);
	}

	/**
	 * Releases the area buffers without unloading them from GL, since no context is passed.
	 * References are then cleared so the level data can be collected.
	 */
	@Override
	public void release()
	{
		int i;

		if (modelDataBuffer != null)
		{
			for (i=0; i<modelDataBuffer.length; i++)
			{	
				modelDataBuffer[i].release();
			}
		}
		modelDataBuffer = null;
		
    	if (fireRenderer != null)
    		fireRenderer.release();
    	fireRenderer = null;

    	if (doorRenderer != null)
    		doorRenderer.release();
    	
    	if (portalRenderer != null)
    		portalRenderer.release();
    	portalRenderer = null;
    	
    	gameResources = null;
    	gConfig = null;
	}

}
