/*
 * Holds one mesh ready for OpenGL ES 1.x drawing, in one of two modes chosen at construction. It
 * uses vertex buffer objects when the context is GL11 and the configuration supports them, and
 * client-side direct buffers otherwise. In VBO mode nothing reaches the GPU until reInit runs,
 * setLightMap must come first for the lightmap coordinates to be uploaded, and unload deletes the
 * buffers again. draw renders plain triangles and drawIndexedStrip an indexed triangle strip; both
 * can modulate a second texture unit with lightmap coordinates. release only drops Java
 * references.
 */
package com.zalretra.xyzutils;

import com.zalretra.deadlychambers.GraphicsConfiguration;
import com.zalretra.deadlychambers.renderers.BaseRenderer;

import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class ModelDataBuffer {
    private static final String TAG = "ModelDataBuffer";

    /**
     * Set once by the constructor; every other GL method branches on it.
     */
    public boolean usingVBOs = false;
    
    /**
     * GL buffer names; -1 means not created or already deleted.
     */
    public int vertexVBOId = -1;
    public int texVBOId = -1;
    public int normalVBOId = -1;
    public int indexVBOId = -1;
    public int lightmapVBOId = -1;

    public boolean hasLightMap = false;
    
    public ModelData3D modelData;
    public ModelData3D lightMapModelData;
    /**
     * Copied from modelData.vertexCount. Both draw methods use it as their count: as a vertex
     * count for triangles and as an index count for the strip.
     */
    public int vertexCount;
    
    /**
     * Client-side copies, filled only when VBOs are not in use; lightMapBuffer is filled by
     * setLightMap.
     */
    public IntBuffer vertexBuffer;
    public ShortBuffer indexBuffer;
    public IntBuffer texBuffer;
    public IntBuffer lightMapBuffer;
    public IntBuffer normalBuffer;

    public ModelDataBuffer(ModelData3D modelData, GL10 gl, GraphicsConfiguration gConfig) {
        this.modelData = modelData;
        // Both the GL11 interface and the configuration flag are required, since the VBO path
        // calls glGenBuffers and glBufferData, which GL10 lacks.
        if ((gl instanceof GL11) && gConfig.supportsVBOs) {
            usingVBOs = true;
        } else {
            usingVBOs = false;
            // Client mode copies the arrays now. In VBO mode these fields stay null, and the data
            // is uploaded later by reInit.
            vertexBuffer = BufferUtil.createDirectIntBuffer(modelData.vertices);
            indexBuffer = BufferUtil.createDirectShortBuffer(modelData.indices);
            texBuffer = BufferUtil.createDirectIntBuffer(modelData.tex);
            
            // Normals are optional; without them normalBuffer stays null and both draw methods
            // skip the normal pointer.
            if (modelData.normals != null)
                normalBuffer = BufferUtil.createDirectIntBuffer(modelData.normals);            
        }
        
        vertexCount = modelData.vertexCount;
    }

    public void setLightMap(ModelData3D modelData) {
        // Passing null only clears the flag; the earlier lightmap model and buffer are kept but no
        // longer drawn.
        if (modelData == null) {
            hasLightMap = false;
        } else {
            hasLightMap = true;
            this.lightMapModelData = modelData;
            // Only the lightmap model's tex array is used, read as two coordinates per drawn
            // vertex, so it needs at least 2 * vertexCount entries.
            if (!usingVBOs) 
                this.lightMapBuffer = BufferUtil.createDirectIntBuffer(modelData.tex);

            //with VBOs, reInit() uploads the lightmap coords
        }
    }

    /**
     * Creates and fills the VBOs; does nothing unless VBOs are in use.
     */
    public void reInit(GL10 gl) {
        // Needs a current GL context. The lightmap upload below depends on hasLightMap at this
        // moment, so setLightMap has to run before this.
        if (usingVBOs) {
            GL11 gl11 = (GL11)gl;
            // Names are generated in one call. Without normals only four are made, and normalVBOId
            // keeps its previous value, -1 for a fresh object. The lightmap name is generated
            // whether or not a lightmap is set.
            if (modelData.normals != null) {
                final int[] vboIds = new int[5];
                gl11.glGenBuffers(5, vboIds, 0);
                vertexVBOId = vboIds[0];
                texVBOId = vboIds[1];
                normalVBOId = vboIds[2];
                indexVBOId = vboIds[3];
                lightmapVBOId = vboIds[4];
            } else {
                final int[] vboIds = new int[4];
                gl11.glGenBuffers(4, vboIds, 0);
                vertexVBOId = vboIds[0];
                texVBOId = vboIds[1];
                indexVBOId = vboIds[2];
                lightmapVBOId = vboIds[3];
            }
            
            //vertex coords go into the vertex VBO
            gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, vertexVBOId);
            // Binding first makes glBufferData target this buffer. The size is in bytes, four per
            // fixed-point int, so 24 vertex ints upload 96 bytes.
            gl11.glBufferData(GL11.GL_ARRAY_BUFFER, modelData.vertices.length * 4, BufferUtil.createDirectIntBuffer(modelData.vertices), GL11.GL_STATIC_DRAW);

            //texture coords go into the texture VBO
            gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, texVBOId);
            gl11.glBufferData(GL11.GL_ARRAY_BUFFER, modelData.tex.length * 4, BufferUtil.createDirectIntBuffer(modelData.tex), GL11.GL_STATIC_DRAW);
            
            //normals go into the normal VBO
            if (modelData.normals != null) {
                gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, normalVBOId);
                gl11.glBufferData(GL11.GL_ARRAY_BUFFER, modelData.normals.length * 4, BufferUtil.createDirectIntBuffer(modelData.normals), GL11.GL_STATIC_DRAW);
            }
            
            //indices go into the index VBO
            gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, indexVBOId);
            // Indices are shorts, two bytes each, and go to the element-array target that
            // drawIndexedStrip binds.
            gl11.glBufferData(GL11.GL_ELEMENT_ARRAY_BUFFER, modelData.indices.length * 2, BufferUtil.createDirectShortBuffer(modelData.indices), GL11.GL_STATIC_DRAW);
            
            
            if (hasLightMap) {
                gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, lightmapVBOId);
                gl11.glBufferData(GL11.GL_ARRAY_BUFFER, lightMapModelData.tex.length * 4, BufferUtil.createDirectIntBuffer(lightMapModelData.tex), GL11.GL_STATIC_DRAW);
            }
            
            //before we continue, make sure everything has successfully gone into VBOs
            BaseRenderer.checkErrors(gl11);
            
            //restore defaults so the next code that tries to bind other buffer objects doesn't get our buffers
            gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
            gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
        }
    }
    
    /**
     * Deletes every buffer name and sets each field back to -1; client-mode buffers are left
     * alone. In VBO mode, drawing again needs another reInit.
     */
    public void unload(GL10 gl) {
        if (usingVBOs) {
            GL11 gl11 = (GL11)gl;
            final int[] vboIds = new int[1];
            vertexVBOId = unload(gl11, vertexVBOId, vboIds);
            texVBOId = unload(gl11, texVBOId, vboIds);
            normalVBOId = unload(gl11, normalVBOId, vboIds);
            indexVBOId = unload(gl11, indexVBOId, vboIds);
            lightmapVBOId = unload(gl11, lightmapVBOId, vboIds);
        }       
    }
    
    /**
     * Reuses the caller's one-element array so each delete needs no allocation; the returned -1 is
     * stored back into the field.
     */
    private int unload(GL11 gl, int vboId, int[] vboIds) {
        vboIds[0] = vboId;
        gl.glDeleteBuffers(1, vboIds, 0);
        return -1;
    }

    public void draw(GL10 gl) {
        // The cast happens on both paths because the texture-unit calls need GL11, so gl must
        // implement GL11 even without VBOs.
        final GL11 gl11 = (GL11) gl;
        
        if (usingVBOs) {
            // A pointer call with offset 0 refers into whatever buffer is bound to GL_ARRAY_BUFFER
            // at that moment, so each bind must come right before its pointer call.
            gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, vertexVBOId);
            gl11.glVertexPointer(3, GL10.GL_FIXED, 0, 0);

            if (modelData.normals != null) {
                gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, normalVBOId);
                gl11.glNormalPointer(GL10.GL_FIXED, 0, 0);
            }
            
            // glTexCoordPointer applies to the client-active unit. Unit 0 therefore gets the base
            // coordinates from texVBOId, and unit 1 gets the lightmap coordinates set further
            // down.
            if (hasLightMap) {
                gl11.glActiveTexture(GL10.GL_TEXTURE0);
                gl11.glClientActiveTexture(GL10.GL_TEXTURE0);
                gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, texVBOId);
                gl11.glTexCoordPointer(2, GL10.GL_FIXED, 0, 0);

                gl11.glActiveTexture(GL10.GL_TEXTURE1);
                gl11.glClientActiveTexture(GL10.GL_TEXTURE1);
                // Only unit 1's coordinate array is enabled here; the vertex, normal and unit-0
                // coordinate arrays are not switched on anywhere in this class.
                gl11.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);

                /*
                 * Set the texture combiner stages to modulate the lightmap texture with the original texture 
                 */
                gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL11.GL_COMBINE);
                gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL11.GL_COMBINE_RGB, GL10.GL_MODULATE);
                gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL11.GL_SRC0_RGB, GL10.GL_TEXTURE);
                // These settings apply to unit 1, the active unit, and PREVIOUS is the output of
                // unit 0. A diffuse value of 0.8 under a lightmap value of 0.5 therefore comes out
                // as 0.4.
                gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL11.GL_SRC1_RGB, GL11.GL_PREVIOUS);
                gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL11.GL_OPERAND0_RGB, GL10.GL_SRC_COLOR);
                gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL11.GL_OPERAND1_RGB, GL10.GL_SRC_COLOR);
                
                gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, lightmapVBOId);
                gl11.glTexCoordPointer(2, GL10.GL_FIXED, 0, 0);
            } else {
                gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, texVBOId);
                gl11.glTexCoordPointer(2, GL10.GL_FIXED, 0, 0);
            }
            
            // Draws vertexCount vertices as independent triangles straight from the arrays. The
            // indices are not used here, so the vertex data must list three vertices per triangle.
            gl11.glDrawArrays(GL10.GL_TRIANGLES, 0, vertexCount);

            //disable buffer before we do other work with non-buffered vertices, etc.
            gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
        } else {
            // Client mode passes the direct buffers themselves, which start at position 0 as
            // BufferUtil leaves them.
            if (modelData.normals != null)
                gl.glNormalPointer(GL10.GL_FIXED, 0, normalBuffer);
                
            if (hasLightMap) {
                /*
                 * First texture unit (diffuse only)
                 */
                gl11.glActiveTexture(GL10.GL_TEXTURE0);
                gl11.glClientActiveTexture(GL10.GL_TEXTURE0);
                gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, texBuffer);

                /*
                 * Second texture unit (lightmap); enable its texture coordinate array.
                 */
                gl11.glActiveTexture(GL10.GL_TEXTURE1);
                gl11.glClientActiveTexture(GL10.GL_TEXTURE1);
                gl11.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);

                /*
                 * Set the texture combiner stages to modulate the lightmap texture with the original texture 
                 */
                gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL11.GL_COMBINE);
                gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL11.GL_COMBINE_RGB, GL10.GL_MODULATE);
                gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL11.GL_SRC0_RGB, GL10.GL_TEXTURE);
                gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL11.GL_SRC1_RGB, GL11.GL_PREVIOUS);
                gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL11.GL_OPERAND0_RGB, GL10.GL_SRC_COLOR);
                gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL11.GL_OPERAND1_RGB, GL10.GL_SRC_COLOR);
                gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, lightMapBuffer);
            } else {
                gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, texBuffer);
            }
            
            gl.glVertexPointer(3, GL10.GL_FIXED, 0, vertexBuffer);
            gl11.glDrawArrays(GL10.GL_TRIANGLES, 0, vertexCount);
        }
        
        // Shared cleanup: unit 1's coordinate array is switched off and both active units return
        // to 0, so later code sets up unit 0 as usual. The unit 1 combine settings stay as set
        // above.
        if (hasLightMap) {
            gl11.glActiveTexture(GL10.GL_TEXTURE1);
            gl11.glClientActiveTexture(GL10.GL_TEXTURE1);
            gl11.glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);

            gl11.glActiveTexture(GL10.GL_TEXTURE0);
            gl11.glClientActiveTexture(GL10.GL_TEXTURE0);
        }
    }
    
    /**
     * Same setup as draw, but renders an indexed triangle strip with vertexCount as the index
     * count. For an 8-sided cylinder from GeometryFactory, that is 18 indices forming 16
     * triangles.
     */
    public void drawIndexedStrip(GL10 gl) {
        final GL11 gl11 = (GL11)gl;
                
        if (usingVBOs) {
            gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, vertexVBOId);
            gl11.glVertexPointer(3, GL10.GL_FIXED, 0, 0);

            if (modelData.normals != null) {
                gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, normalVBOId);
                gl11.glNormalPointer(GL10.GL_FIXED, 0, 0);
            }
            
            if (hasLightMap) {
                gl11.glActiveTexture(GL10.GL_TEXTURE0);
                gl11.glClientActiveTexture(GL10.GL_TEXTURE0);
                gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, texVBOId);
                gl11.glTexCoordPointer(2, GL10.GL_FIXED, 0, 0);

                gl11.glActiveTexture(GL10.GL_TEXTURE1);
                gl11.glClientActiveTexture(GL10.GL_TEXTURE1);
                gl11.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
                
                /*
                 * Set the texture combiner stages to modulate the lightmap texture with the original texture 
                 */
                gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL11.GL_COMBINE);
                gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL11.GL_COMBINE_RGB, GL10.GL_MODULATE);
                gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL11.GL_SRC0_RGB, GL10.GL_TEXTURE);
                gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL11.GL_SRC1_RGB, GL11.GL_PREVIOUS);
                gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL11.GL_OPERAND0_RGB, GL10.GL_SRC_COLOR);
                gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL11.GL_OPERAND1_RGB, GL10.GL_SRC_COLOR);
                
                gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, lightmapVBOId);
                gl11.glTexCoordPointer(2, GL10.GL_FIXED, 0, 0);
            } else {
                gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, texVBOId);
                gl11.glTexCoordPointer(2, GL10.GL_FIXED, 0, 0);
            }
         
            // With an element buffer bound, the last argument of glDrawElements is a byte offset
            // into it rather than a client array.
            gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, indexVBOId);
            gl11.glDrawElements(GL10.GL_TRIANGLE_STRIP, vertexCount, GL10.GL_UNSIGNED_SHORT, 0);

            //disable buffer before we do other work with non-buffered vertices, etc.
            gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
            gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
        } else {
            if (modelData.normals != null)
                gl.glNormalPointer(GL10.GL_FIXED, 0, normalBuffer);
                
            if (hasLightMap) {
                /*
                 * First texture unit (diffuse only)
                 */
                gl11.glActiveTexture(GL10.GL_TEXTURE0);
                gl11.glClientActiveTexture(GL10.GL_TEXTURE0);
                gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, texBuffer);

                /*
                 * Second texture unit (lightmap); enable its texture coordinate array.
                 */
                gl11.glActiveTexture(GL10.GL_TEXTURE1);
                gl11.glClientActiveTexture(GL10.GL_TEXTURE1);
                gl11.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);

                /*
                 * Set the texture combiner stages to modulate the lightmap texture with the original texture 
                 */
                gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL11.GL_COMBINE);
                gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL11.GL_COMBINE_RGB, GL10.GL_MODULATE);
                gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL11.GL_SRC0_RGB, GL10.GL_TEXTURE);
                gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL11.GL_SRC1_RGB, GL11.GL_PREVIOUS);
                gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL11.GL_OPERAND0_RGB, GL10.GL_SRC_COLOR);
                gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL11.GL_OPERAND1_RGB, GL10.GL_SRC_COLOR);
                gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, lightMapBuffer);
            } else {
                gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, texBuffer);
            }
            
            gl.glVertexPointer(3, GL10.GL_FIXED, 0, vertexBuffer);
            // Client mode reads the indices from indexBuffer, which holds modelData.indices as
            // shorts.
            gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, vertexCount, GL10.GL_UNSIGNED_SHORT, indexBuffer);
        }
        
        if (hasLightMap) {
            gl11.glActiveTexture(GL10.GL_TEXTURE1);
            gl11.glClientActiveTexture(GL10.GL_TEXTURE1);
            gl11.glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
            
            gl11.glActiveTexture(GL10.GL_TEXTURE0);
            gl11.glClientActiveTexture(GL10.GL_TEXTURE0);
        }
    }

    /**
     * Drops the references to the model data and the client-side buffers.
     */
    public void release() {
        // GL buffers are freed only by unload. draw and drawIndexedStrip read modelData.normals,
        // so neither can run after this.
        modelData = null;
        vertexBuffer = null;
        indexBuffer = null;
        texBuffer = null;
        lightMapBuffer = null;
        normalBuffer = null;
    }
}
