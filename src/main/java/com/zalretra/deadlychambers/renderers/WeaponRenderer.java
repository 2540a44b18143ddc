/*
 * Loads one 3D model per weapon configuration, plus any numbered muzzle-flash groups, and draws
 * the equipped weapon in first person, held by a player model, spinning as a ground item, or at
 * the current transform for an equip view. The constructor imports geometry, while reInit rebuilds
 * model buffers and generates textures, so reInit must run before any draw because textureIds are
 * filled only there. Transforms use 16.16 fixed point, where 65536 is 1.0. A player's weapon slot
 * is mapped through world.equippedWeapons to a configuration index, and WEAPON_NONE means nothing
 * is drawn.
 */
package com.zalretra.deadlychambers.renderers;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.zalretra.deadlychambers.CameraMan;
import com.zalretra.deadlychambers.GameConfiguration;
import com.zalretra.deadlychambers.GameConstants;
import com.zalretra.deadlychambers.GameItem;
import com.zalretra.deadlychambers.GameResources;
import com.zalretra.deadlychambers.GraphicsConfiguration;
import com.zalretra.deadlychambers.WeaponConfiguration;
import com.zalretra.deadlychambers.World;
import com.zalretra.deadlychambers.gameobjects.Player;
import com.zalretra.deadlychambers.level.LevelData;
import com.zalretra.xyzutils.ModelData3D;
import com.zalretra.xyzutils.ModelDataBuffer;
import com.zalretra.xyzutils.S3DImporter;

import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

public class WeaponRenderer extends BaseRenderer {
	private static final String TAG="PlayerWeaponRenderer";
	
	/**
	 * Models, texture ids and flash arrays are all indexed by weapon configuration index.
	 */
	private ModelDataBuffer[] weaponModels;
	private int[] textureIds;		// ids of textures to use
	private ModelDataBuffer[][] weaponFlashes;	// the weapon flash animations
	/**
	 * Fraction of a full turn, shared by every item drawn, advanced once per drawItem call.
	 */
	private float itemAnim=0;
	
	
	public WeaponRenderer(Context context, GameResources gameResources, GL10 gl, GraphicsConfiguration gConfig) throws Exception {
		super(context);
		// import the .S3D files
		WeaponConfiguration[] wepConfigs=GameConfiguration.getWeaponConfigurations();
		int numWeps=wepConfigs.length;
		
		weaponModels=new ModelDataBuffer[numWeps];
		textureIds=new int[numWeps];
		weaponFlashes=new ModelDataBuffer[numWeps][];
		
		// import each weapon model
		for (int i=0; i<numWeps; i++) {
			// Each weapon's raw resource is parsed into a map of named groups such as "weapon" and
			// "flash_0".
			importWeapon(gl, gConfig, i, S3DImporter.importS3D(context.getResources().openRawResource(wepConfigs[i].modelResourceId)));
		}
		
	}
	
	private void importWeapon(GL10 gl, GraphicsConfiguration gConfig, int wepNumber, HashMap<String, ModelData3D> groups) {
		ModelData3D model3D;
		int i;

		// import the weapon model
		model3D=groups.get("weapon");
		if (model3D==null) {
			Log.e(TAG, "Weapon["+wepNumber+"] is missing geometry");
		}
		weaponModels[wepNumber]=new ModelDataBuffer(model3D, gl, gConfig);
		
		// import all the flashes!
		int numFlashes=0;
		// Counts consecutive flash groups from flash_0 and stops at the first gap, so groups
		// flash_0, flash_1 and flash_3 give two flashes and flash_3 is never loaded.
		for (i=0; ; i++) { 
			if (groups.get("flash_"+i)!=null) {
				numFlashes++;
				continue;
			}
			break;
		}
		
		weaponFlashes[wepNumber]=new ModelDataBuffer[numFlashes];
		
		for (i=0; i<numFlashes; i++) { 
			model3D=groups.get("flash_"+i);
			weaponFlashes[wepNumber][i]=new ModelDataBuffer(model3D, gl, gConfig);
		}
		
	}
	

	@Override
	public void reInit(GL10 gl, GraphicsConfiguration gConfig) {
		int i;
		for (i=0; i<weaponModels.length; i++) {
			weaponModels[i].reInit(gl);
		}
		
		for (i=0; i<weaponFlashes.length; i++) {
			ModelDataBuffer[] flashes=weaponFlashes[i];
			for (int j=0; j<flashes.length; j++) { 
				flashes[j].reInit(gl);
			}
		}
			
		// to load the textures
		
		WeaponConfiguration[] wepConfigs=GameConfiguration.getWeaponConfigurations();
		int numWep=wepConfigs.length;
		
		// Fresh texture ids are written into the array sized in the constructor each time reInit
		// runs; textures load as RGB_565.
		gl.glGenTextures(numWep, textureIds, 0);
		for (i=0; i<numWep; i++) { 
			loadTexture(gl, textureIds[i], wepConfigs[i].textureResourceId, Bitmap.Config.RGB_565, true, gConfig);
		}
		
		
	}

	public void drawFirst(GL10 gl, Player curPlayer, CameraMan camera, World world) {
		// Shifting a 0–255 component left by 8 turns it into a fixed-point intensity, e.g. 255
		// becomes 65280, just under 1.0.
		int r=curPlayer.envRGB[0] << 8;
		int g=curPlayer.envRGB[1] << 8;
		int b=curPlayer.envRGB[2] << 8;
		
		gl.glColor4x(r, g, b, 65536);
		int curWeaponNumber=world.equippedWeapons[curPlayer.weaponIdx];
		// The tint is set before this check, so it stays applied even when no weapon is drawn.
		if (curWeaponNumber==GameConstants.WEAPON_NONE) {
			return;
		}
		WeaponConfiguration wepConfig=GameConfiguration.getWeaponConfigurations()[curWeaponNumber];
		
		gl.glFrontFace(GL10.GL_CCW);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[curWeaponNumber]);
		gl.glPushMatrix();
		
		// Camera floats are scaled by 65536 to become fixed-point translations.
		gl.glTranslatex((int) (camera.pos.x*65536), (int) (camera.pos.y*65536), (int) (camera.pos.z*65536));
		
		// Rotate it by the camera angle
		gl.glRotatex((int) (-(camera.cameraZRotation+180)*65536), 0, 0, 65536);
		// Apply perspective (rotation around x axis)
		gl.glRotatex( (int) (-curPlayer.pitch*65536), 65536, 0, 0);
		
		// draw the weapon itself, at 0 rotation. Move rt and down and forward to be in the right position.
		int recoil=curPlayer.weaponRecoilAmount;
		// calculate weapon recoil here!
		
		int firedTime=curPlayer.weaponFiredTime;
		// A fired time of -1 means not fired. Recoil rises over recoilTime[0] and falls over
		// recoilTime[1]; e.g. rise 100, distance 0.5, fired time 50 gives 0.5*0.5*65536 = 16384,
		// and while rising the larger of this and the stored amount wins. Past both phases the
		// stored amount is reused unchanged.
		if (firedTime >-1) {
			int recoilRise=wepConfig.recoilTime[0];
			int recoilFall=wepConfig.recoilTime[1];
			float recoilDist=wepConfig.recoilDistance;
			if (firedTime <= recoilRise) {
				// recoil rising
				int newRecoil;
				
				newRecoil=(int) ((firedTime/(float) recoilRise)*recoilDist*65536);
				if (newRecoil > recoil) {
					recoil=newRecoil;
				}
			} else if (firedTime < recoilRise+recoilFall) {
				// recoil falling
				recoil=(int) ((recoilDist-(((float) (firedTime-recoilRise)/recoilFall)*recoilDist))*65536);
			}
		}
		// Stored back on the player so the next frame's rising phase compares against it.
		curPlayer.weaponRecoilAmount=recoil;
		// Recoil pushes the weapon along its local Y offset.
		gl.glTranslatex(wepConfig.firstXPos, wepConfig.firstYPos+recoil, wepConfig.firstZPos);
		
		weaponModels[curWeaponNumber].draw(gl);
		
		// now draw the weapon flash as necessary
		gl.glColor4x(65536, 65536, 65536, 65536);
		// The flash shows only while fired time is below flashTime, and a random flash model is
		// chosen each frame so it flickers.
		if (firedTime > -1 && firedTime < wepConfig.flashTime) {
			ModelDataBuffer[] flashes=weaponFlashes[curWeaponNumber];
			// draw a random flash model
			if (flashes.length > 0) {
				flashes[World.RNG.nextInt(flashes.length)].draw(gl);
			}
		}
		gl.glPopMatrix();
		
	}
	
	
	
	public void drawOnPlayer(GL10 gl, Player curPlayer, CameraMan cameraMan, World world) {
		// Returns before setting any colour or binding a texture.
		if (curPlayer.isCheering) {
			return;						// skip drawing this weapon while cheering
		}
		int r=curPlayer.envRGB[0] << 8;
		int g=curPlayer.envRGB[1] << 8;
		int b=curPlayer.envRGB[2] << 8;
		
		gl.glColor4x(r, g, b, 65536);
		
		int curWeaponNumber=world.equippedWeapons[curPlayer.weaponIdx];
		if (curWeaponNumber==GameConstants.WEAPON_NONE) {
			return;
		}
		
		// the location of the weapon depends on its configuration 
		WeaponConfiguration wepConfig=GameConfiguration.getWeaponConfigurations()[curWeaponNumber];
						
		gl.glFrontFace(GL10.GL_CCW);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[curWeaponNumber]);
		gl.glPushMatrix();
		
		// Player coordinates are passed straight through, so they are already fixed point; the
		// weapon is raised by the player's maxZ.
		gl.glTranslatex(curPlayer.x, curPlayer.y, curPlayer.z+curPlayer.maxZ);
		gl.glRotatex((int) (-(curPlayer.curDirection+180)*65536), 0, 0, 65536);
		
		gl.glTranslatex(wepConfig.playerXPos, wepConfig.playerYPos, wepConfig.playerZPos);
		weaponModels[curWeaponNumber].draw(gl);
		
		// now draw the weapon flash as necessary
		gl.glColor4x(65536, 65536, 65536, 65536);
		int firedTime=curPlayer.weaponFiredTime;
		if (firedTime > -1 && firedTime < wepConfig.flashTime) {
			ModelDataBuffer[] flashes=weaponFlashes[curWeaponNumber];
			// draw a random flash model
			if (flashes.length > 0) {
				flashes[World.RNG.nextInt(flashes.length)].draw(gl);
			}
		}
		gl.glPopMatrix();
	}
	
	
	
	public void drawItem(GL10 gl, GameItem curItem, CameraMan cameraMan, World world, 
			long tickDuration) { 
		// spins about on the ground
		
		itemAnim+=tickDuration/1000f;
		if (itemAnim > 1) {
			itemAnim -= 1f;
		}
		
		int equipSlot=curItem.wepNumber;
		// The item's weapon number is treated as an equip slot and resolved to a configuration
		// index.
		int wepConfigNumber=world.equippedWeapons[equipSlot];
		
		if (wepConfigNumber==GameConstants.WEAPON_NONE) {
			return;
		}
		WeaponConfiguration wepConfig=GameConfiguration.getWeaponConfigurations()[wepConfigNumber];
		
		gl.glFrontFace(GL10.GL_CCW);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[wepConfigNumber]);
		gl.glPushMatrix();
		gl.glTranslatex(curItem.x, curItem.y, curItem.z);
		gl.glRotatex((int) (itemAnim*360*65536), 0, 0, 65536);
		// itemScale is a fixed-point factor applied uniformly on all three axes.
		gl.glScalex(wepConfig.itemScale, wepConfig.itemScale, wepConfig.itemScale);
		weaponModels[wepConfigNumber].draw(gl);
		
		gl.glPopMatrix();
	}
	
	
	// draws a weapon at zero position and zero facing
	public void drawEquip(GL10 gl, int curWeaponIdx) {
		gl.glFrontFace(GL10.GL_CCW);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[curWeaponIdx]);
		weaponModels[curWeaponIdx].draw(gl);
	}
	

	@Override
	public void release() {
		int i;
		// Null checks let release run after a partly failed construction or a second time.
		if (weaponModels!=null) { 
			for (i=0; i<weaponModels.length; i++) {
				weaponModels[i].release();
			}
		}
		weaponModels=null;
		if (weaponFlashes!=null) {
			for (i=0; i<weaponFlashes.length; i++) {
				ModelDataBuffer[] flashes=weaponFlashes[i];
				for (int j=0; j<flashes.length; j++) { 
					flashes[j].release();
				}
			}
		}
		weaponFlashes=null;
		textureIds=null;
	}


	@Override
	public void loadLevel(GL10 gl, LevelData levelData) throws Exception {
	}


	@Override
	public void unloadLevel(GL10 gl) {
			
	}

}
