/*
 * String constants for identifying OpenGL ES, plus a check whether the driver's extension list
 * contains a given name.
 */
package com.zalretra.xyzutils;

import javax.microedition.khronos.opengles.GL10;

public class GLHelper {
    public static final String GLES_VERSION_CONSTANT = "OpenGL ES-";
	
    public static final String RENDERER_PIXELFLINGER = "PixelFlinger";

    public static final String GLES_PROFILE_COMMON_LITE = "CL";
    public static final String GLES_PROFILE_COMMON = "CM";

    public static final String EXT_GENERATE_MIPMAP = "generate_mipmap";
    public static final String EXT_VERTEX_BUFFER_OBJECT = "vertex_buffer_object";
	
    public static boolean checkExtension(GL10 gl, String extension) {
        final String extensions = gl.glGetString(GL10.GL_EXTENSIONS);
        // This is a substring match, so a short name such as EXT_VERTEX_BUFFER_OBJECT matches the
        // full prefixed extension name.
        return extensions.contains(extension);
    }
}
