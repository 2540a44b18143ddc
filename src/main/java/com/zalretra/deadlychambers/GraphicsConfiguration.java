package com.zalretra.deadlychambers;

/**
 * Data class that stores graphics configuration information such as texture
 * filtering and texture resolution.
 * 
 * 
 */
public class GraphicsConfiguration {

	/** Value for 2d scale to allow GUI elements to work across resolutions. */
	public float scale2d;
	
	/** True if HW mipmap generation supported. */
	public boolean supportsHWmipmapgen;
	
	/** True if VBO GL ext exists. */
	public boolean supportsVBOs;
	
	/** True if highp and UV transforms are supported. */
	public boolean supportsUVTransform;
	
	/** User preference for texture filtering mode. */
	public int textureFilter;
	
	/** User preference for texture resolution. */
	public int textureRes;
	
	/** view port width, needed when drawing HUD. */
	public int viewportWidth;
	
	/** view port height, needed for drawing desired GUI alignment. */
	public int viewportHeight;
	
	/** indicates whether to show the FPS meter or not. */
	public boolean showFPS;
	
}
