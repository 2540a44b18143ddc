package com.zalretra.deadlychambers.renderers;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLUtils;
import android.util.Log;

import com.zalretra.bitmaputils.UnscaledBitmapLoader;
import com.zalretra.bitmaputils.UnscaledBitmapLoaderFactory;
import com.zalretra.deadlychambers.GameConstants;
import com.zalretra.deadlychambers.GameObject;
import com.zalretra.deadlychambers.GraphicsConfiguration;
import com.zalretra.deadlychambers.level.LevelData;
import com.zalretra.xyzutils.BufferUtil;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.vecmath.Tuple3f;
import javax.vecmath.Vector3f;

/**
 * Base class for Renderers.  Provides utility functions.
 */
public abstract class BaseRenderer {
	
	private static final String TAG = "BaseRenderer";
	
	/**
	 * Scratch vectors for billboard(), created on first use and reused on every later call so
	 * drawing allocates nothing. They belong to this instance, so overlapping billboard() calls on
	 * one renderer would overwrite each other's values.
	 */
	private Vector3f lookAt;
	private Vector3f objToCam;
	private Vector3f objToCamProj;
	private Vector3f upAux;
	private float angleCosine;
	protected Context context;		// Android context
	
	public BaseRenderer(Context context) {
		this.context = context;
	}

	/**
	 *  Called when it's time to create the buffers, load the textures, etc.
	 *  or any another assets the renderer may need.
	 */
	public abstract void loadLevel(GL10 gl, LevelData levelData) throws Exception;
	
	/**
	 * Called when it's time to release the resources (buffers, textures, etc)
	 * held by this renderer. 
	 */
	public abstract void unloadLevel(GL10 gl);
	
	public abstract void reInit(GL10 gl, GraphicsConfiguration gConfig);	
	
	/**
	 * Called when the engine is about to shut down.
	 * Release all held resources here.
	 */
	public abstract void release();
	
	// Utility functions for subclasses
	
	protected IntBuffer createDirectIntBuffer(int data[]) {
		return BufferUtil.createDirectIntBuffer(data);
	}
	
	protected ShortBuffer createDirectShortBuffer(short data[]) {
		return BufferUtil.createDirectShortBuffer(data);
	}
	
	protected ByteBuffer createDirectByteBuffer(byte data[]) {
		return BufferUtil.createDirectByteBuffer(data);
	}
	
	protected IntBuffer createDirectIntBuffer(int len) {
		return BufferUtil.createDirectIntBuffer(len);
	}
	
	protected ShortBuffer createDirectShortBuffer(int len) {
		return BufferUtil.createDirectShortBuffer(len);
	}
	
	protected ByteBuffer createDirectByteBuffer(int len) {
		return BufferUtil.createDirectByteBuffer(len);
	}
	
	protected ByteBuffer createDirectIntByteBuffer(int data[]) {
		return BufferUtil.createDirectIntByteBuffer(data);
	}
	
	protected ByteBuffer createDirectShortByteBuffer(short data[]) {
		return BufferUtil.createDirectShortByteBuffer(data);
	}
	
	protected IntBuffer multiplyDirectIntBuffer(int instances, int inUnits[]) {
		return BufferUtil.multiplyDirectIntBuffer(instances, inUnits);
	}
		
	protected void repeatToBuf(int instances, int inUnits[], IntBuffer buffer) {
		BufferUtil.repeatToBuf(instances, inUnits, buffer);
	}
	
	/**
	 * Loads a texture from resource ID and binds it to the given
	 * texture ID.  Must be called within context of valid
	 * OpenGL environment.  The texture is scaled according to gConfig.
	 * 
	 * @param gl non-null GL10 object
	 * @param texId the handle returned by OpenGL.
	 * @param ResourceID Resource specifier
	 * @param config Bitmap.Config
	 * @param mipMapping true to build mipmaps
	 * @param gConfig graphics configuration
	 */
	public void loadTexture(	GL10 gl, 
								int texId, 
								int ResourceID,
								Bitmap.Config config,
								boolean mipMapping,
								GraphicsConfiguration gConfig) {
			
			loadTexture(gl, context, texId, ResourceID, config, mipMapping, gConfig, true);
	}
	
	/**
	 * Loads a texture from resource ID and binds it to the given
	 * texture ID.  Must be called within context of valid
	 * OpenGL environment.
	 * 
	 * @param gl non-null GL10 object
	 * @param context	application context
	 * @param textureId the handle returned by OpenGL.
	 * @param ResourceID Resource specifier
	 * @param config Bitmap.Config
	 * @param mipMapping true to build mipmaps
	 * @param gConfig graphics configuration
	 * @param scaleToConfig true to scale the texture according to gConfig
	 */
	public static void  loadTexture(	GL10 gl, 
										Context context,
										int textureId, 
										int ResourceID,
										Bitmap.Config config,
										boolean mipMapping,
										GraphicsConfiguration gConfig,
										boolean scaleToConfig) {
		
		Bitmap bm = null;
		
		// Filter codes as used below: 0 gives nearest sampling. 2 and 3 pick linear mipmap modes.
		// Any other value gives linear, or nearest-mipmap-nearest when mipmapping.
		int filter = gConfig.textureFilter;
				
		// glTexParameter and glTexEnv act on the bound texture, so the bind has to come before
		// them.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV,GL10.GL_TEXTURE_ENV_MODE,GL10.GL_MODULATE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);

		if (filter == GameConstants.PREF_TEXTURE_FILTERING_NONE) {
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
		} else {
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		}
		
		// This flag only chooses between scaling by gConfig.textureRes and loading at native size.
		if (scaleToConfig) {
			bm = loadTexture(context, ResourceID, config, gConfig);
		} else {
			bm = loadBitmap(context, ResourceID, config);
		}
		
		if (mipMapping) {			
			
			if (filter == GameConstants.PREF_TEXTURE_FILTERING_TRILINEAR) {				
				gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, 
										GL10.GL_LINEAR_MIPMAP_LINEAR);						
			} else if (filter == GameConstants.PREF_TEXTURE_FILTERING_BILINEAR) {				
				gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, 
										GL10.GL_LINEAR_MIPMAP_NEAREST);
			} else {
				gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, 
										GL10.GL_NEAREST_MIPMAP_NEAREST);			
			}
			
			// GL_GENERATE_MIPMAP must be on before the level 0 upload, since GL builds the smaller
			// levels from that upload.
			if (gl instanceof GL11 && gConfig.supportsHWmipmapgen) {
				gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL11.GL_GENERATE_MIPMAP, GL10.GL_TRUE);
				GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bm, 0);
				checkErrors(gl);
			} else {
				// buildMipmaps recycles the bitmap it is given and each smaller copy it makes.
				buildMipmaps(gl, bm, textureId);
			}
		} else {
			
			// GL_GENERATE_MIPMAP is stored with the texture object, so it is switched off in case
			// this texture id had it on before.
			if (gl instanceof GL11 && gConfig.supportsHWmipmapgen) {
				gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL11.GL_GENERATE_MIPMAP, GL10.GL_FALSE);
			}
			
			if (filter == GameConstants.PREF_TEXTURE_FILTERING_NONE) {
				gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
			} else {
				gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			}
			
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bm, 0);
			checkErrors(gl);
		}
				
		// GL holds its own copy after the upload, so the pixel memory can be freed.
		bm.recycle();
	}
	
	/**
	 * Loads a decoded Bitmap and recodes it to the requested config.
	 * @param context The Android application context.
	 * @param resourceId The resource we're looking for.
	 * @param config Bitmap config.
	 * @return New bitmap.
	 */
	public static Bitmap loadBitmap(Context context, int resourceId, Bitmap.Config config) {
				
		// Never returns null. A decode failure throws RuntimeException instead.
		Bitmap bm = null;
		UnscaledBitmapLoader bitmapLoader = UnscaledBitmapLoaderFactory.getUnscaledBitmapLoader();

		// Load the texture in native size
		bm = bitmapLoader.loadBitmap(context, resourceId, config);

		if (bm == null) {
			Log.e(TAG, "Bitmap could not be decoded!");
			throw new RuntimeException("Bitmap could not be decoded!");					
		} else {
			
			boolean recode = false;
						
			if (bm.getConfig() == null) {
				recode = true;
				Log.w(TAG, "Bitmap config is null - recoding");
				
			} else {
				// A config mismatch is only logged, because the bitmap is recoded below either
				// way.
				if (config.compareTo(bm.getConfig()) != 0){ 
					Log.w(TAG, "Bitmap configs do not match - config=" + 
								config.name() + 
								", decoded=" +
								bm.getConfig().name() );
				}
				// Recoding happens whether or not the configs match, so the result is always a new
				// immutable copy in the requested config.
				recode = true;
			}
			
			if (recode) {				
				Bitmap bm2 = bm.copy(config, false);							
				bm.recycle();								
				bm = bm2;
			}
		}
				
		return bm;
	}
	
	/**
	 * Loads and resizes Bitmap.  
	 * The texture will be scaled based on the current setting in gConfig.textureRes
	 * @param context Android application context
	 * @param ResourceID
	 * @param config Bitmap.Config
	 * @param gConfig graphics configuration
	 * @return Bitmap 
	 */
	public static Bitmap loadTexture(	Context context,
										int ResourceID,
										Bitmap.Config config,										 
										GraphicsConfiguration gConfig) {
			
		Bitmap bmTmp = loadBitmap(context, ResourceID, config);
		
		// Only scale texture if the user chose other than BEST (=1) texture resolution
		if (gConfig.textureRes != GameConstants.PREF_TEXTURE_RES_HIGH) {
			// Here scaleTexture returns a new bitmap, so recycling the source is valid.
			Bitmap scaledBM = scaleTexture(bmTmp, gConfig);
			bmTmp.recycle();	
			bmTmp = scaledBM;
		}
				
		return bmTmp;
	}
	
	/**
	 * Rotates the current matrix so that an object at objPos
	 * faces the camera.
	 * 
	 * @param gl OpenGL context
	 * @param cameraPos 3D coordinates of camera
	 * @param objPos 3D Position of object
	 * @param up Vector - up vector
	 */
	protected void billboard(GL10 gl, Tuple3f cameraPos, Tuple3f objPos, Vector3f up) {

		if (lookAt == null) {
			lookAt = new Vector3f();
		}
		
		if (objToCam == null) {
			objToCam = new Vector3f();
		}
		
		if (objToCamProj == null) {
			objToCamProj = new Vector3f();
		}
		
		if (upAux == null) {
			upAux = new Vector3f();
		}

		// Get vector from object to camera, project it onto x-z plane
		objToCamProj.sub(cameraPos, objPos);
		// Zeroing y limits the first rotation to the y axis (yaw). If the camera is straight above
		// or below, this vector has zero length. Normalizing it then yields NaN, every comparison
		// below is false, and no rotation is applied.
		objToCamProj.y = 0F;
		// Find angle and axis of rotation
		lookAt.set(0F, 0F, 1F);
		objToCamProj.normalize();
		upAux.cross(lookAt, objToCamProj);
		angleCosine = lookAt.dot(objToCamProj);
		// Have we rotated?
		if ((angleCosine < 0.9999F) && (angleCosine > -0.9999F)) {
			// Radians to degrees.
			gl.glRotatef((float) ((Math.acos(angleCosine) * 180.0) / Math.PI),
					upAux.x, upAux.y, upAux.z);
		}

		objToCam.sub(cameraPos, objPos);
		objToCam.normalize();
		// Find rotation about the x axis
		angleCosine = objToCamProj.dot(objToCam);
		// Have we rotated
		if ((angleCosine < 0.9999F) && (angleCosine > -0.9999F)) {
			// Pitch direction depends on whether the camera is below (y < 0) or above the object.
			if (objToCam.y < 0F) {
				gl.glRotatef((float) ((Math.acos(angleCosine) * 180.0) / Math.PI),
						1F, 0F, 0F);
			} else {
				gl.glRotatef((float) ((Math.acos(angleCosine) * 180.0) / Math.PI),
						-1F, 0F, 0F);
			}
		}
	}
		
	/**
	 * Creates mipmaps from Bitmap.
	 * 
	 * @param gl OpenGL context
	 * @param bm Bitmap instance
	 * @param textureId Texture ID
	 */
	protected static void buildMipmaps(GL10 gl, Bitmap bm, int textureId) {
		
		int level = 0;		
		int width = bm.getWidth();
		int height = bm.getHeight();
		
		// Bound again here because mipmaps may be built without the caller binding first.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		
		// Each level halves both sides, a side stopping at 1, and the loop ends only through the
		// break. For example, 256x64 uploads levels 0 to 8, with the last level at 1x1.
		while (height >= 1 || width >= 1) {				
			
			// First of all, generate the texture from our bitmap and set it to the according level			
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, level, bm, 0);
			checkErrors(gl);		
			
			// We are done once both dimensions are 1
			if (height == 1 && width == 1) {
				break;
			}
			
			level++;
			height = Math.max(height / 2, 1);
			width = Math.max(width / 2, 1);
			
			Bitmap bm2 = Bitmap.createScaledBitmap(bm, width, height, true);
			
			// clean up
			bm.recycle();
			
			bm = bm2;
		}
		
		// the last level's bitmap
		bm.recycle();
	}
	
	/**
	 * Scales the texture according to the texture resolution setting
	 * found in the GraphicsConfiguration.  If textureRes is 
	 * 1 (best), then no scaling will take place.
	 * 
	 * Other texture resolutions halve the texture dimensions.
	 * 
	 * @param bmTmp
	 * @param gConfig
	 * @return
	 */
	public static Bitmap scaleTexture(Bitmap bmTmp, GraphicsConfiguration gConfig) {
				
		if (gConfig.textureRes != GameConstants.PREF_TEXTURE_RES_HIGH) {
			
			int newWidth = bmTmp.getWidth() / 2;
			int newHeight = bmTmp.getHeight() / 2;
							
			bmTmp = Bitmap.createScaledBitmap(bmTmp, newWidth, newHeight, true);				
		} 
		
		return bmTmp;
	}
	
	/**
	 * Called to check for errors and report them to error log.
	 * @param gl GL10 object
	 */
	public static void checkErrors(GL10 gl) {
		
		// Each glGetError call returns and clears one recorded flag, so any others stay pending
		// for later checks.
		int error = gl.glGetError();
		if (error != GL10.GL_NO_ERROR) {
			// Methods return void, so we must intercept and report here
			if (error == GL10.GL_INVALID_ENUM) {
				Log.e(TAG, "********** OpenGL Invalid Enum *********");
			} else if (error == GL10.GL_INVALID_OPERATION) {
				Log.e(TAG, "********** OpenGL Invalid Operation *********");
			} else if (error == GL10.GL_INVALID_VALUE) {
				Log.e(TAG, "********** OpenGL Invalid Value *********");
			} else if (error == GL10.GL_OUT_OF_MEMORY) {
				Log.e(TAG, "********** OpenGL Out Of Memory *********");
			} else {
				Log.e(TAG, "********** OpenGL Error Code " + error + " **********");	
			}
		}
				
	}
	
	/**
	 * Creates the six indices of the two triangles making up
	 * the quad at the given offset. 
	 * 
	 * @param quadIndex Index of the quad.
	 * @return byte array
	 */
	public static byte[] createQuadIndices(int quadIndex) {
		
		// For quad n the result is 4n, 4n+1, 4n+2, 4n, 4n+2, 4n+3. For n = 2 that is 8, 9, 10, 8,
		// 10, 11. The casts keep the low 8 bits, so the values hold as unsigned bytes only through
		// quad 63 (252 to 255).
		int i = 0;
		int z = 0;
		
		byte[] indices = new byte[6];
		
		indices[i++] = (byte) (quadIndex * 4 + z++); 
		indices[i++] = (byte) (quadIndex * 4 + z++);
		indices[i++] = (byte) (quadIndex * 4 + z++); 
		
		indices[i++] = (byte) (quadIndex * 4 + z - 3); 
		indices[i++] = (byte) (quadIndex * 4 + z - 1); 
		indices[i++] = (byte) (quadIndex * 4 + z++); 
				
		return indices;
	}
	
	/**
	 * Sorts the first numObjects objects of an array in ascending
	 * order of their zSort value.
	 *      
	 * @param objects Array of objects.
	 * @param numObjects Number of objects to sort.
	 */
	public static void zSort(GameObject[] objects, int numObjects) {

		// numObjects of 0 or 1 gives hi <= lo, so nothing is sorted.
		zSort(objects, 0, numObjects - 1);

	}

	/**
	 * Sorts a range of objects in ascending order of their zSort value.
	 * 
	 * Uses quicksort algorithm.
	 *      
	 * @param objects Array of objects to sort.
	 * @param lo		
	 * @param hi
	 */
	private static void zSort(GameObject objects[], int lo, int hi) {
		
		if (hi > lo) {
			// Input that is already sorted puts the pivot at an end every time, which gives n
			// levels of recursion.
			int j = partition(objects, lo, hi);
			zSort(objects, lo, j - 1);
			zSort(objects, j + 1, hi);
		}
	}
	
	private static int partition(GameObject a[], int lo, int hi) {
		int i = lo;
		int j = hi + 1;
		// Both scans stop on keys equal to the pivot, so runs of equal zSort values are swapped
		// and split evenly rather than piling up on one side.
		GameObject v = a[lo]; // choose first element as partitioning element
		while (true) {			
			while (a[++i].zSort < v.zSort && i != hi);
			
			while (v.zSort < a[--j].zSort && j != lo);
			if (i >= j) {
				break;
			}
			exch(a, i, j);

		}
		// This places the pivot at j, with smaller-or-equal keys to its left and greater-or-equal
		// keys to its right.
		exch(a, lo, j);

		return j;
	}
	
	private static void exch(Object a[], int i, int j) {
		Object t = a[i];
		a[i] = a[j];
		a[j] = t; // swap
	}
}
