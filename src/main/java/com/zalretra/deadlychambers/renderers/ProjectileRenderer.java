/*
 * Draws each in-flight projectile as a textured, alpha-blended quad and then each exploding
 * projectile as an animated sprite. drawAlpha copies the used projectiles into a reusable array
 * with their squared distance to the camera, sorts it and draws from the far end. Each quad is
 * turned either around its trajectory or around the vertical axis. While drawing it flags which
 * explosion kinds are present, then runs one bind, draw and finish pass per explosion sprite
 * sheet. reInit must run before drawing, since it creates the textures that each configuration's
 * textureSlot indexes and rebuilds the three explosion renderers' GL state.
 */
package com.zalretra.deadlychambers.renderers;

import android.content.Context;
import android.graphics.Bitmap;

import com.zalretra.deadlychambers.CameraMan;
import com.zalretra.deadlychambers.GameConfiguration;
import com.zalretra.deadlychambers.GameConstants;
import com.zalretra.deadlychambers.GameResources;
import com.zalretra.deadlychambers.GameUtil;
import com.zalretra.deadlychambers.GraphicsConfiguration;
import com.zalretra.deadlychambers.ProjectileConfiguration;
import com.zalretra.deadlychambers.R;
import com.zalretra.deadlychambers.World;
import com.zalretra.deadlychambers.gameobjects.Projectile;
import com.zalretra.deadlychambers.level.LevelData;
import com.zalretra.xyzutils.FPMath;

import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/**
 * Renders projectiles and their explosions in the 3d world.
 */
public class ProjectileRenderer extends BaseRenderer {

	private static final String TAG = "ProjectileRenderer";
	
	/**
	 * GL texture names, one per entry of GameConfiguration.PROJECTILE_TEXTURE_RESOURCE_IDS and in
	 * the same order, so a projectile's config.textureSlot indexes this array directly. Null until
	 * reInit runs.
	 */
	private int[] textureIds;
	
	// reusable vectors
	private float[] matrix = new float[16];
	/**
	 * Scratch vectors for the Y-billboard basis, reused on every draw so no vectors are allocated
	 * per projectile per frame.
	 */
	private Vector3f aux1 = new Vector3f();
	private Vector3f aux2 = new Vector3f();
	
	// explosion types seen while drawing, indexed by explosion type
	private boolean[] exploding = new boolean[4];
	
	/**
	 * Quad in the local XZ plane with corners at plus and minus FPMath.HALF on x and z and y
	 * always zero, so a y scale has no visible effect on it.
	 */
	private IntBuffer vertBuffer;
	/**
	 * Texture coordinates in 16.16 fixed point, 65536 being 1.0, mapping the whole texture onto
	 * the quad corner by corner.
	 */
	private IntBuffer texBuffer;
	
	// explosion renderers
	private AnimatedSpriteRenderer stdExplosionRenderer; // standard explosion
	private AnimatedSpriteRenderer plasmaExplosionRenderer;	// plasma explosion
	private AnimatedSpriteRenderer sparkExplosionRenderer;	// spark explosion
	

	private GameResources gameResources;
	
	/**
	 * Scratch array for depth sorting with room for 100 projectiles; drawAlpha overwrites its
	 * first numUsed slots on each call.
	 */
	private Projectile[] sort;
	
	/**
	 * Constructor.
	 * 
	 * @param context
	 */
	public ProjectileRenderer(Context context, GameResources gameResources, GL10 gl, GraphicsConfiguration gConfig) {
		super(context);
		this.gameResources = gameResources;
		
        vertBuffer = createDirectIntBuffer(new int[] {
        		-FPMath.HALF, 0, -FPMath.HALF,
        		-FPMath.HALF, 0,  FPMath.HALF,
        		 FPMath.HALF, 0,  FPMath.HALF,
        		 FPMath.HALF, 0, -FPMath.HALF, 
        });
        
        texBuffer = createDirectIntBuffer(new int[] {
        		0,      65536,
        		0,      0,
        		65536,  0,
        		65536,  65536
        });
        
        // Rewinds both buffers so GL reads them from the first coordinate.
        vertBuffer.position(0);
        texBuffer.position(0);
        
		// The explosion passes in drawAlpha choose among these three by config.explosionType:
		// explosion and fire share the standard sheet, while spark and plasma each have their own.
		stdExplosionRenderer = new AnimatedSpriteRenderer(context, gameResources, gl, gConfig, R.drawable.rpg_explosion_tex, 4, 4, GameConstants.EXPLOSION_STANDARD_FRAMES);
		plasmaExplosionRenderer = new AnimatedSpriteRenderer(context, gameResources, gl, gConfig, R.drawable.plasma_explosion_tex, 2, 2, GameConstants.EXPLOSION_PLASMA_FRAMES);
		sparkExplosionRenderer = new AnimatedSpriteRenderer(context, gameResources, gl, gConfig, R.drawable.bullet_hits_tex, 2, 2, GameConstants.EXPLOSION_SPARK_FRAMES);
		
		sort = new Projectile[100];
	}
	
	
	/**
	 * Draws projectiles from far to near so blended quads layer correctly, then draws all
	 * explosions. Blending is switched on for the whole call and is disabled again before
	 * returning.
	 */
	public void drawAlpha(GL10 gl, Projectile[] projectiles, CameraMan cam) {
		
		int numUsed = GameUtil.getUsedLength(projectiles);
		Projectile[] sorted = sort;
		Point3f camP = cam.pos;
		float cx = camP.x, cy = camP.y, cz = camP.z;
		for (int i=0; i<numUsed; i++) {
			Projectile projectile = projectiles[i];
			float dx = projectile.xf - cx, dy = projectile.yf - cy, dz = projectile.zf - cz;
			// Squared distance is enough to order the projectiles and avoids a square root, e.g.
			// offsets 3, 4 and 0 give 25.
			projectile.zSort = dx*dx + dy*dy + dz*dz;
			sorted[i] = projectile;
		}
		
		zSort(sorted, numUsed);
		
		gl.glFrontFace(GL10.GL_CCW);
		gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, texBuffer);
        gl.glVertexPointer(3, GL10.GL_FIXED, 0, vertBuffer);
        gl.glEnable(GL10.GL_BLEND);
        
        // Texture slot bound most recently, so consecutive projectiles sharing a slot skip
        // glBindTexture; -1 forces the first bind.
        int boundSlot = -1;

        boolean[] anyExploding = exploding;
        float[] matrix = this.matrix;
        int[] texIds = textureIds;
        // draw back to front
        for (int i=numUsed-1; i>=0; i--) {
        	Projectile p = sorted[i];
        	// Only active projectiles whose owner is armed and that are not exploding are drawn as
        	// quads; exploding ones only set their type's flag here and are drawn in the passes
        	// below.
        	if (p.isOwnerArmed && p.isActive && !p.isExploding) { 
	        		
        		ProjectileConfiguration config = p.config;
        		float gfxScaleX = config.scaleX;
        		float gfxScaleZ = config.scaleZ;
        		
        		// Converts to 16.16 fixed point for glScalex, e.g. 0.5 becomes 32768. Only the
        		// else branch uses these; the Y billboard writes the float scales straight into
        		// its matrix.
        		int scaleX = (int)(gfxScaleX * 65536);
        		int scaleY = (int)(config.scaleY * 65536);
        		int scaleZ = (int)(gfxScaleZ * 65536);
        		
        		if (config.textureSlot != boundSlot) {
        			boundSlot = config.textureSlot;
            		gl.glBindTexture(GL10.GL_TEXTURE_2D, texIds[boundSlot]);
        		}
        		
        		if (p.config.billboardType == ProjectileConfiguration.BILLBOARD_TYPE_Y) {

        			// Builds a basis with z along the trajectory, y toward the camera and x
        			// perpendicular to both, normalised. y is then recomputed so it is perpendicular
        			// to the trajectory. The result is orthonormal only if the trajectory is unit
        			// length.
        			Vector3f in_z = p.trajectory;
        			Vector3f in_y = this.aux1;
        			Vector3f in_x = this.aux2;
        			
        			// update orientation matrix
        			in_y.set(cam.pos.x - p.xf, cam.pos.y - p.yf, cam.pos.z - p.zf);
        			in_y.normalize();
        			in_x.cross(in_y, in_z);
        			in_x.normalize();
        			in_y.cross(in_z, in_x);
        			
        			// Column-major matrix: elements 0 to 2 hold the scaled x axis, 4 to 6 the y
        			// axis, 8 to 10 the scaled z axis and 12 to 14 the position. y is left
        			// unscaled because the quad has no extent along it. Elements 3, 7 and 11 are
        			// never written and keep their initial zero.
        			matrix[0] = in_x.x * gfxScaleX;
        			matrix[1] = in_x.y * gfxScaleX;
        			matrix[2] = in_x.z * gfxScaleX;
        			matrix[4] = in_y.x;
        			matrix[5] = in_y.y;
        			matrix[6] = in_y.z;
        			matrix[8] = in_z.x * gfxScaleZ;
        			matrix[9] = in_z.y * gfxScaleZ;
        			matrix[10] = in_z.z * gfxScaleZ;
        			matrix[12] = p.xf;
        			matrix[13] = p.yf;
        			matrix[14] = p.zf;
        			matrix[15] = 1;
        			gl.glPushMatrix();
        			gl.glMultMatrixf(matrix, 0);
        			gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
        			gl.glPopMatrix();
        			
        		} else {
        				
	        		// Position in fixed point, converted to floats below only to find the
	        		// direction to the camera.
	        		int x = p.x;
	        		int y = p.y;
	        		int z = p.z;
	        		// rotate to make sure billboard is facing camera
	        		float dx = cam.pos.x - x / 65536f;
	        		float dy = cam.pos.y - y / 65536f;
	        		
	        		// Angle in degrees of the camera direction in the XY plane. Rotating about z
	        		// by this angle minus 90 turns the quad's local +y normal toward the camera: a
	        		// camera straight along +x gives 0, so the rotation is -90, which maps +y onto
	        		// +x.
	        		float facingAngle = GameUtil.toDegrees(GameUtil.fastatan2(dy, dx));
	        		
	        		gl.glPushMatrix();
	        		gl.glTranslatex(x, y, z);
	        		gl.glRotatex((int)((facingAngle - 90) * 65536), 0, 0, 65536);
	        		
	        		// Spin and the random angle turn the quad about its own normal after it has
	        		// been turned to the camera, so it keeps facing the camera while it rotates.
	        		if (p.spin > 0) {
	        			gl.glRotatex((int)(p.spin * 65536), 0, 65536, 0);
	        		}
	        		
	        		if (p.config.randomRotation) {
	        			// A fresh angle from 0 to 359 degrees is drawn on every frame, so the
	        			// sprite changes orientation each frame.
	        			gl.glRotatex(World.RNG.nextInt(360) * 65536, 0, 65536, 0);
	        		}
	        		
	        		gl.glScalex(scaleX, scaleY, scaleZ);
	        			
	        		gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
	        		gl.glPopMatrix();
        		}
            	
        	} else if (p.isActive && p.isExploding) {
        		// Indexed by explosion type; the four entries match the four types handled in the
        		// passes below.
        		anyExploding[p.config.explosionType] = true;
        	}
        }
        
        AnimatedSpriteRenderer explosionRenderer;
        
        // explosion types 0 and 1 share the standard explosion sprite
        if (anyExploding[ProjectileConfiguration.EXPLOSION_TYPE_EXPLOSION] || anyExploding[ProjectileConfiguration.EXPLOSION_TYPE_FIRE]) {
        	explosionRenderer = stdExplosionRenderer;
        	explosionRenderer.bind(gl);
	        for (int i=0; i<numUsed; i++) {
	        	Projectile p = projectiles[i];
	        	if (p.isActive && p.isExploding) {
	        		if (p.config.explosionType == ProjectileConfiguration.EXPLOSION_TYPE_EXPLOSION || p.config.explosionType == ProjectileConfiguration.EXPLOSION_TYPE_FIRE) {
	        			// Size is twice the damage radius in 16.16 fixed point, e.g. a radius of
	        			// 1.5 gives 2 * 1.5 * 65536 = 196608, which is 3.0 units across.
	        			int scale = (int)(2 * p.config.damageRadius * 65536);
	        			explosionRenderer.drawBound(gl, p.x, p.y, p.z, scale, scale, scale, cam, p.explosionFrame);
	        		}
	        	}
	        }
	        explosionRenderer.finish(gl);
        }
        
        // explosion type 3 uses the spark sprite
        if (anyExploding[ProjectileConfiguration.EXPLOSION_TYPE_SPARK]) {
        	explosionRenderer = sparkExplosionRenderer; 
	        explosionRenderer.bind(gl);
	        for (int i=0; i<numUsed; i++) {
	        	Projectile p = projectiles[i];
	        	if (p.isActive && p.isExploding) {
	        		if (p.config.explosionType == ProjectileConfiguration.EXPLOSION_TYPE_SPARK) {
	        			// Sparks use the damage radius as it stands, half the standard size for
	        			// the same radius.
	        			int scale = (int)(p.config.damageRadius * 65536);
	        			explosionRenderer.drawBound(gl, p.x, p.y, p.z, scale, scale, scale, cam, p.explosionFrame);
	        		}
	        	}
	        }
	        explosionRenderer.finish(gl);
        }
        
        // explosion type 2 uses the plasma sprite
        if (anyExploding[ProjectileConfiguration.EXPLOSION_TYPE_PLASMA]) {
        	explosionRenderer = plasmaExplosionRenderer; 
	        explosionRenderer.bind(gl);
	        for (int i=0; i<numUsed; i++) {
	        	Projectile p = projectiles[i];
	        	if (p.isActive && p.isExploding) {
	        		if (p.config.explosionType == ProjectileConfiguration.EXPLOSION_TYPE_PLASMA) {
	        			// Plasma uses four times the damage radius, e.g. radius 0.5 gives 131072,
	        			// which is 2.0 units.
	        			int scale = (int)(4 * p.config.damageRadius * 65536);
	        			explosionRenderer.drawBound(gl, p.x, p.y, p.z, scale, scale, scale, cam, p.explosionFrame);
	        		}
	        	}
	        }
	        explosionRenderer.finish(gl);
        }

        gl.glDisable(GL10.GL_BLEND);
	}
	
	
	/**
	 * Empty because drawAlpha sets and clears all of its own GL state.
	 */
	public void finish(GL10 gl) {
		
		// nothing to do
	}

	@Override
	public void reInit(GL10 gl, GraphicsConfiguration gConfig) {
		
		// Allocates a new name array on each call so every slot is uploaded again; textureIds[i]
		// holds the texture for resource i.
		int[] slots = GameConfiguration.PROJECTILE_TEXTURE_RESOURCE_IDS;
		int numSlots = slots.length;
		textureIds = new int[numSlots];
		gl.glGenTextures(numSlots, textureIds, 0);
		for (int i=0; i<numSlots; i++) {
			int slot = slots[i];
			loadTexture(gl, context, textureIds[i], slot, Bitmap.Config.ARGB_8888, true, gConfig, true);
		}
		
		// Rebuilds the explosion renderers' GL state together with the projectile textures.
		stdExplosionRenderer.reInit(gl, gConfig);
		plasmaExplosionRenderer.reInit(gl, gConfig);
		sparkExplosionRenderer.reInit(gl, gConfig);
	}
	

	@Override
	public void release() {
		
		// Null checks let release run more than once, since the fields are nulled afterwards.
		if (stdExplosionRenderer != null) {
			stdExplosionRenderer.release();
		}
		if (plasmaExplosionRenderer != null) {
			plasmaExplosionRenderer.release();
		}
		if (sparkExplosionRenderer != null) {
			sparkExplosionRenderer.release();
		}
		
		stdExplosionRenderer = null;
		plasmaExplosionRenderer = null;
		sparkExplosionRenderer = null;
		
		gameResources = null;
		vertBuffer = null;
		texBuffer = null;
		sort = null;
	}


	@Override
	public void loadLevel(GL10 gl, LevelData levelData) throws Exception {
		// nothing to do here
	}


	@Override
	public void unloadLevel(GL10 gl) {
		// nothing to do here
	}
}
