/*
 * Draws camera-facing textured smoke particles with blending. The constructor builds one
 * fixed-point quad and its texture coordinates, and reInit creates and loads the texture.
 * drawAlpha computes each particle's squared distance to the camera, orders the particles with
 * zSort in a reused scratch array, and draws them from the last sorted entry to the first. Each
 * particle is turned about the Z axis toward the camera and spun about its own normal.
 */
package com.zalretra.deadlychambers.renderers;

import android.content.Context;
import android.graphics.Bitmap;

import com.zalretra.deadlychambers.CameraMan;
import com.zalretra.deadlychambers.GameResources;
import com.zalretra.deadlychambers.GameUtil;
import com.zalretra.deadlychambers.GraphicsConfiguration;
import com.zalretra.deadlychambers.R;
import com.zalretra.deadlychambers.gameobjects.Particle;
import com.zalretra.deadlychambers.level.LevelData;
import com.zalretra.xyzutils.FPMath;

import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.vecmath.Point3f;

public class ParticleRenderer extends BaseRenderer {
  private static final String TAG = "ParticleRenderer";
  
  /**
   * Direct buffers in GL_FIXED 16.16 format, where 65536 is 1.0; vertBuffer holds 4 vertices of 3
   * ints each, and texBuffer holds 4 coordinate pairs.
   */
  private IntBuffer vertBuffer;
  private IntBuffer texBuffer;
  private int textureId;
  private GameResources gameResources;
  /**
   * Scratch array with 100 slots, reused on every drawAlpha call so no array is allocated per
   * frame.
   */
  private Particle[] sort;

  public ParticleRenderer(Context context, GameResources gameResources, GL10 gl, GraphicsConfiguration gConfig) {
    super(context);
    this.gameResources = gameResources;

    vertBuffer = createDirectIntBuffer(12);
    texBuffer = createDirectIntBuffer(8);
            
    // unit quad in the XZ plane
    vertBuffer.put(new int[] {
      -FPMath.HALF, 0, -FPMath.HALF,
      -FPMath.HALF, 0,  FPMath.HALF,
       FPMath.HALF, 0,  FPMath.HALF,
       FPMath.HALF, 0, -FPMath.HALF,
    });

    // Coordinates 0 and 65536 are 0.0 and 1.0, so the texture covers the quad once; the first
    // corner (-x, -z) takes the texture's (0, 1).
    texBuffer.put(new int[] {
      0,     65536,
      0,     0,
      65536, 0,
      65536, 65536,
    });
    
    // put advances the position, so both buffers are rewound here and GL reads from the first
    // vertex.
    vertBuffer.position(0);
    texBuffer.position(0);
    
    sort = new Particle[100];
  }

  public void bind(GL10 gl) {
  }

  /**
   * Draws the quad with whatever vertex and texture pointers are current, moved and scaled by
   * fixed-point values.
   */
  public void drawBound(GL10 gl, int x, int y, int z, int sx, int sy, int sz) {
    gl.glPushMatrix();
    gl.glTranslatex(x, y, z);
    gl.glScalex(sx, sy, sz);
    gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
    gl.glPopMatrix();
  }

  public void finish(GL10 gl) {
  }
  
  public void drawAlpha(GL10 gl, Particle[] particles, CameraMan camera) {
    int length = GameUtil.getUsedLength(particles);
    
    Particle[] sort = this.sort;
    Point3f camPos = camera.pos;
    
    float cam_x = camPos.x;
    float cam_y = camPos.y;
    float cam_z = camPos.z;
    
    for (int i = 0; i < length; i ++) {
      Particle particle = particles[i];
      
      float dx = particle.xf - cam_x;
      float dy = particle.yf - cam_y;
      float dz = particle.zf - cam_z;
      
      // Squared distance is enough to order particles and skips a square root; a particle at (3,
      // 4, 0) with the camera at the origin gets 25.
      particle.zSort = dx * dx + dy * dy + dz * dz; 
      
      sort[i] = particle;
    }  
        
    zSort(sort, length);
    
    gl.glFrontFace(GL10.GL_CCW);
    gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
    gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, texBuffer);
    gl.glVertexPointer(3, GL10.GL_FIXED, 0, vertBuffer);

    gl.glEnable(GL10.GL_BLEND);
    
    for (int i = length - 1; i >= 0; i --) {
      Particle particle = sort[i];
      int x = particle.x;
      int y = particle.y;
      int z = particle.z;
        
      // Camera position is in float units while particle coordinates are 16.16, so x = 131072
      // becomes 2.0 here. Only X and Y are used, which gives a heading about the vertical Z axis.
      float cam_dx = camera.pos.x - (((float) x) / 65536.0f);
      float cam_dy = camera.pos.y - (((float) y) / 65536.0f);        
      float cam_angle = GameUtil.toDegrees(GameUtil.fastatan2(cam_dy, cam_dx));
          
      gl.glPushMatrix();
      gl.glTranslatex(x, y, z);
      // The quad's face normal starts along +Y. Turning it about Z by the camera angle minus 90
      // degrees points that normal at the camera; a camera due +Y, at 90 degrees, needs no turn.
      gl.glRotatex((int) ((cam_angle - 90.0f) * 65536.0f), 0, 0, 65536);
      // Spin is about local Y, the quad's normal, so the quad rotates in its own plane and keeps
      // facing the camera.
      gl.glRotatex(particle.spin, 0, 65536, 0);
      gl.glScalex(particle.size, particle.size, particle.size);
      // A white tint leaves the texture colour unchanged; particle.alpha is a 16.16 opacity.
      gl.glColor4x(65536, 65536, 65536, particle.alpha);
      gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
      gl.glPopMatrix();
    }
    
    // Restores opaque white and turns blending off so later draws are not tinted or blended.
    gl.glColor4x(65536, 65536, 65536, 65536);
    gl.glDisable(GL10.GL_BLEND);
  }
  
  @Override
  public void reInit(GL10 gl, GraphicsConfiguration gConfig) {
    // A new texture name is generated on each call, and the smoke bitmap is loaded into it with
    // its alpha kept as ARGB_8888.
    int[] textures = new int[1];    
    gl.glGenTextures(1, textures, 0);
    textureId = textures[0];
    
    // this is always loaded regardless of the level.
    loadTexture(gl, context, textureId, R.drawable.smoke_particle_tex, Bitmap.Config.ARGB_8888, true, gConfig, true);
  }

  @Override
  public void release() {
    gameResources = null;
    vertBuffer = null;
    texBuffer = null;
    sort = null;
  }

  @Override
  public void loadLevel(GL10 gl, LevelData levelData) throws Exception {
    // nothing to do.. we load with reinit.
  }
  
  @Override
  public void unloadLevel(GL10 gl) {
    // nothing to do
  }
}
