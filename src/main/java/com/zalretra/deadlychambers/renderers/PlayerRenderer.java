/*
 * Draws the animated player model. The constructor loads an MD2 model from a raw resource, shares
 * it through gameResources.playerModel, and chooses VBO or client-array drawing from the graphics
 * configuration. reInit then uploads texture coordinates and indices to VBOs when they are
 * enabled, and loads the skin texture. draw and drawAlpha split an active player between the
 * opaque and blended passes by showSpawnFx. Both go through drawPlayer, which uses the animation
 * manager's current vertices.
 */
package com.zalretra.deadlychambers.renderers;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.zalretra.deadlychambers.CameraMan;
import com.zalretra.deadlychambers.GameResources;
import com.zalretra.deadlychambers.GraphicsConfiguration;
import com.zalretra.deadlychambers.R;
import com.zalretra.deadlychambers.gameobjects.Player;
import com.zalretra.deadlychambers.level.LevelData;
import com.zalretra.md2.MD2Loader;
import com.zalretra.md2.Model;

import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class PlayerRenderer extends BaseRenderer {
  private static final String TAG = "PlayerRenderer";
  private GameResources gameResources;
  private int texVboId;
  private int indexVboId;
  private Model model;

  /**
   * Fixed in the constructor and read by reInit and drawPlayer, so both take the same path.
   */
  private boolean useVbos = false;
  private int textureId;  
  
  public PlayerRenderer(Context context, GameResources gameResources, GL10 gl, GraphicsConfiguration gConfig) throws Exception {
    super(context);
    this.gameResources = gameResources;

    long start = System.currentTimeMillis();
    MD2Loader md2Loader = new MD2Loader();        
    model = md2Loader.load(context.getResources().openRawResource(R.raw.pat), 1.0f, false);
    gameResources.playerModel = model;    
    Log.d(TAG, "Player MD2 loaded in " + (System.currentTimeMillis() - start) + "ms");
    useVbos = gConfig.supportsVBOs;
  }

  /**
   * Opaque pass: draws only while no spawn effect is showing, and drawAlpha covers the other case.
   */
  public void draw(GL10 gl, Player player, boolean disablePlayerSelfRender, boolean rocketExit, float camPitch, CameraMan camera) {
    if (player.isActive == false) {
      return;
    }

    if (player.showSpawnFx == false) {
      drawPlayer(gl, player, disablePlayerSelfRender, rocketExit, camPitch, camera);
    }
  }
    
  public void drawAlpha(GL10 gl, Player player, boolean disablePlayerSelfRender, boolean rocketExit, float camPitch, CameraMan camera) {
    if (player.isActive == false) {
      return;
    }
    
    if (player.showSpawnFx) {
      drawPlayer(gl, player, disablePlayerSelfRender, rocketExit, camPitch, camera);
    }
  }
      
  /**
   * Returns without drawing or resetting the colour when no animation manager is set.
   */
  private void drawPlayer(GL10 gl, Player player, boolean disablePlayerSelfRender, boolean rocketExit, float camPitch, CameraMan camera) {
    if (player.animationManager == null) {
      Log.d(TAG, "player has no animation manager");
      return;
    }
    
    // A component shifted left by 8 becomes 16.16 for glColor4x: 128 becomes 32768, i.e. 0.5, and
    // 255 becomes 65280, just under 1.0.
    int env_r = player.envRGB[0] << 8;
    int env_g = player.envRGB[1] << 8;
    int env_b = player.envRGB[2] << 8;

    // During a rocket exit the player is drawn even when self-rendering is disabled.
    if (disablePlayerSelfRender == false || rocketExit) {
      gl.glPushMatrix();
      
      gl.glTranslatex(player.x, player.y, player.z);
      
      if (rocketExit) {
        // Camera pitch is scaled by 160 and truncated to whole degrees before it is added to the
        // heading; a pitch of 0.5 adds 80 degrees.
        int rocketEnterAngleDegConv = (int)(camPitch * 160.0f);
        gl.glRotatex((int)(-(player.curDirection + 90.0f + rocketEnterAngleDegConv) * 65536.0f), 0, 0, 65536);
      } else {
        gl.glRotatex((int)(-(player.curDirection + 90.0f) * 65536.0f), 0, 0, 65536);
      }
      
      // The model is wound clockwise, unlike the particle and portal quads, so front-face winding
      // is set here on each draw.
      gl.glFrontFace(GL10.GL_CW);
      gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
      
      gl.glVertexPointer(3, GL10.GL_FIXED, 0, player.animationManager.drawableVerts);
      
      if (player.showSpawnFx) {
        gl.glEnable(GL10.GL_BLEND);
        // Opacity falls as spawnFxAmount grows: 16384 gives 49152, i.e. 0.75, and 65536 makes the
        // player invisible.
        gl.glColor4x(env_r, env_g, env_b, 65536 - player.spawnFxAmount);
      } else {
        gl.glColor4x(env_r, env_g, env_b, 65536);
      }
      
      if (useVbos) {
        GL11 gl11 = (GL11) gl;

        gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, texVboId);
        // While a buffer is bound, the pointer and index arguments are byte offsets into it, so 0
        // means the start of the uploaded data.
        gl11.glTexCoordPointer(2, GL10.GL_FIXED, 0, 0);
        gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, indexVboId);

        gl11.glDrawElements(GL10.GL_TRIANGLES, model.indexCount, GL10.GL_UNSIGNED_SHORT, 0);
        // Both buffers must be unbound, because while they stay bound, later client-array pointer
        // calls elsewhere would be read as offsets into these VBOs.
        gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
        gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
        
      } else {
        gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, model.texBuffer);
        gl.glDrawElements(GL10.GL_TRIANGLES, model.indexCount, GL10.GL_UNSIGNED_SHORT, model.indexBuffer);
      }
      
      gl.glPopMatrix();
      
      if (player.showSpawnFx) {
        gl.glDisable(GL10.GL_BLEND);
      }
    }
    
    // The reset to opaque white runs even when the model was skipped, so the environment tint
    // never carries into later draws.
    gl.glColor4x(65536, 65536, 65536, 65536);
  }

  @Override
  public void reInit(GL10 gl, GraphicsConfiguration gConfig) {
    if (useVbos) {
      int[] vboIds = new int[2];
      GL11 gl11 = (GL11) gl;
      
      gl11.glGenBuffers(2, vboIds, 0);
      
      texVboId = vboIds[0];
      indexVboId = vboIds[1];
      
      IntBuffer texBuffer = model.texBuffer;
      ShortBuffer indexBuffer = model.indexBuffer;
      
      gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, texVboId);
      // glBufferData takes bytes. limit counts ints here, 4 bytes each, and shorts for the index
      // buffer, 2 bytes each; 1000 texture ints upload 4000 bytes.
      gl11.glBufferData(GL11.GL_ARRAY_BUFFER, texBuffer.limit() * 4, texBuffer, GL11.GL_STATIC_DRAW);
      gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, indexVboId);
      gl11.glBufferData(GL11.GL_ELEMENT_ARRAY_BUFFER, indexBuffer.limit() * 2, indexBuffer, GL11.GL_STATIC_DRAW);

      BaseRenderer.checkErrors(gl11);
      
      // safer to unbind
      gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
      gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
    }

    int[] textures = new int[1];    
    gl.glGenTextures(1, textures, 0);
    textureId = textures[0];
    // The skin is loaded without alpha as RGB_565, so transparency comes only from the colour set
    // in drawPlayer.
    loadTexture(gl, textureId, R.drawable.pat_skin, Bitmap.Config.RGB_565, true, gConfig);
  }

  @Override
  public void release() {
    if (model != null) {
      model.release();
    }
    
    model = null;  
    gameResources = null;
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
