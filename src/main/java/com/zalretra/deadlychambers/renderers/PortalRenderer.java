/*
 * Draws level portals as a textured outer ring plus an inner part that spins about the portal's
 * axis. loadLevel imports both meshes from the level's S3D resource and must run before reInit,
 * which uploads them and loads the level's outside and inside textures. update advances the spin
 * angle that all portals share, based on elapsed time. draw places, sizes and turns each portal
 * from its entity, and unloadLevel deletes the meshes so the next level can build its own.
 */
package com.zalretra.deadlychambers.renderers;

import android.content.Context;
import android.graphics.Bitmap;

import com.zalretra.deadlychambers.GameResources;
import com.zalretra.deadlychambers.GraphicsConfiguration;
import com.zalretra.deadlychambers.level.LevelData;
import com.zalretra.deadlychambers.level.PrimitiveEntity;
import com.zalretra.xyzutils.ModelData3D;
import com.zalretra.xyzutils.ModelDataBuffer;
import com.zalretra.xyzutils.S3DImporter;

import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;
import javax.vecmath.Vector3f;

public class PortalRenderer extends BaseRenderer {
  private static final String TAG = "PortalRenderer";
  private GraphicsConfiguration gConfig;
  /**
   * Spin angle in degrees, wrapped by 360 in update and shared by every portal drawn.
   */
  private float centerRotation;
  public static final float ROTATE_RATE = 50;
  private int insideTextureId;
  private int outsideTextureId;
  private GameResources gameResources;

  private ModelDataBuffer outerRingModelDataBuffer;
  private ModelDataBuffer innerModelDataBuffer;

  public PortalRenderer(Context context, GameResources gameResources, GL10 gl, GraphicsConfiguration gConfig) throws Exception {
    super(context);
    
    this.gConfig = gConfig;
    this.gameResources = gameResources;
  }

  public void update(long rfDelta) {
    // At 50 degrees per 1000 delta units, a delta of 20 adds 1 degree; the remainder then wraps
    // positive angles back under 360.
    float movementMagnitude = rfDelta * ROTATE_RATE;
    centerRotation += movementMagnitude / 1000.0f;
    centerRotation %= 360f;
  }

  public void draw(GL10 gl, PrimitiveEntity portalEnt) {
    Vector3f origin = portalEnt.origin;
    float ang = portalEnt.zbbNormalAngle;
    Vector3f size = portalEnt.radius;
    gl.glPushMatrix();
    
    float portalDepth = size.z * 2.0f; 
    gl.glTranslatex((int)(origin.x * 65536.0f), (int)(origin.y * 65536.0f), (int)(origin.z * 65536.0f));

    // The cast comes before doubling, so radii of x 1.0 and y 0.5 give 98304 * 2 = 196608, a scale
    // of 3.0. Equal X and Y scales let the following Z rotation act without stretching the portal.
    int s = (int) ((size.x + size.y) * 65536.0f) * 2;
    // Depth is twice the z radius, i.e. the full thickness.
    gl.glScalex(s, s, (int)(portalDepth * 65536.0f));    
    gl.glRotatex((int) ((ang + 90.0f) * 65536.0f), 0, 0, 65536);

    gl.glFrontFace(GL10.GL_CCW);

    // Draw outer ring
    
    gl.glBindTexture(GL10.GL_TEXTURE_2D, outsideTextureId);
    outerRingModelDataBuffer.draw(gl);

    gl.glBindTexture(GL10.GL_TEXTURE_2D, insideTextureId);
    // This spin is applied after the ring is drawn, so only the inner mesh turns, and the final
    // pop removes it.
    gl.glRotatex((int) (centerRotation * 65536.0f), 0, 65536, 0);
    innerModelDataBuffer.draw(gl);

    gl.glPopMatrix();
  }
 
  @Override
  public void reInit(GL10 gl, GraphicsConfiguration gConfig) {
    // Needs loadLevel to have built both buffers and gameResources.levelData to be set.
    outerRingModelDataBuffer.reInit(gl);
    innerModelDataBuffer.reInit(gl);
    
    int[] textures = new int[2];
    gl.glGenTextures(2, textures, 0);
    
    outsideTextureId = textures[0];
    insideTextureId = textures[1];

    loadTexture(gl, outsideTextureId, gameResources.levelData.levelScript.getLevelPortalOutsideTextureResourceId(), Bitmap.Config.RGB_565, true, gConfig);
    loadTexture(gl, insideTextureId, gameResources.levelData.levelScript.getLevelPortalInsideTextureResourceId(), Bitmap.Config.RGB_565, true, gConfig);
  }

  @Override
  public void release() {
    if (outerRingModelDataBuffer != null) {
      outerRingModelDataBuffer.release();
    }

    outerRingModelDataBuffer = null;

    if (innerModelDataBuffer != null) {
      innerModelDataBuffer.release();
    }
    
    innerModelDataBuffer = null;

    gameResources = null;
  }

  @Override
  public void loadLevel(GL10 gl, LevelData levelData) throws Exception {
    // The resource holds named meshes, and the ring and the inside are looked up by name.
    HashMap<String, ModelData3D> modelData = S3DImporter.importS3D(context.getResources().openRawResource(levelData.levelScript.getLevelPortalModelResourceId())); 
    outerRingModelDataBuffer = new ModelDataBuffer(modelData.get("PortalRing"), gl, gConfig);
    innerModelDataBuffer = new ModelDataBuffer(modelData.get("PortalInside"), gl, gConfig);
  }
  
  @Override
  public void unloadLevel(GL10 gl) {
    // The next loadLevel makes new buffers, so this level's are deleted here.
    if (outerRingModelDataBuffer != null) {
      outerRingModelDataBuffer.unload(gl);
      outerRingModelDataBuffer.release();
    }
    // Clearing the fields lets release skip buffers already freed here.
    outerRingModelDataBuffer = null;

    if (innerModelDataBuffer != null) {
      innerModelDataBuffer.unload(gl);
      innerModelDataBuffer.release();
    }
    innerModelDataBuffer = null;
  }
}
