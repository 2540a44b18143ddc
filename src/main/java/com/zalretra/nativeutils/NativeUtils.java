package com.zalretra.nativeutils;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * Contains a collection of Native-language helper utilities.
 */
public class NativeUtils {

	static{
		// Loaded once when the class is initialized; every method below depends on this library.
		// IntBuffers passed in from AnimationManager are direct and in native byte order.
		System.loadLibrary("deadlychambers");
	}
	
	/**
	 * Builds a native octree from the given geometry.
	 */
	public native static void buildOctree(FloatBuffer geom, int vertexCount, float cellSize);
	
	/**
	 * Releases the octree built by buildOctree.
	 */
	public native static void freeOctree();
	
	/**
	 * Linearly interpolates between two vector arrays using
	 * the given mix value.
	 * 
	 * @param src - Array to mix from
	 * @param dst - Array to mix to
	 * @param result - Result of the function
	 * @param mix - Fixed-point mix value
	 * @param len - Number of elements to mix
	 */
	public native static void interpolateVerts(IntBuffer src, IntBuffer dst, IntBuffer result, int mix, int len);

	/**	  
	 * @param src - Array to mix from
	 * @param dst - Array to mix to
	 * @param result - Result of the function
	 * @param mix - Fixed-point mix value
	 * @param len - Number of elements to mix
	 */
	public native static void interpolateVerts2(int [] src, int [] dst, int [] result, int mix, int len);
	
	/**
	 * Returns the largest 'z' value found in the given verts.
	 * 
	 * @param verts - Verts to find z for.
	 * @param len - Number of values in the buffer
	 */
	public native static int getMaxZ(IntBuffer verts, int len);

	public native static boolean collideMovingSphereMesh (
			float [] position, float [] newPosition, float radius, FloatBuffer verts, int triCount, FloatBuffer doorVerts, int doorTriCount);

	public native static void collideClamp (
			float [] position, float [] velocity, float [] ellipsoidRadius, FloatBuffer verts, int triCount, FloatBuffer doorVerts, int doorTriCount, float [] result);
	
	public native static void collideSlide (
			float [] position, float [] velocity, float [] ellipsoidRadius, FloatBuffer verts, int triCount, FloatBuffer doorVerts, int doorTriCount, float [] result);
}
