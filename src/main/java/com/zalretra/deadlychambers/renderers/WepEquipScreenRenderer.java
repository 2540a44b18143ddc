/*
 * Draws the weapon equip screen: a full-screen background, one row per equipped-weapon slot with
 * the weapon's 3D model, Prev/Next button backgrounds and labels, a name and stat line, a title,
 * and a Finished button that is dimmed while no slot holds a weapon. The constructor turns
 * unscaled layout constants into pixels once, then copies them into world.wepEquipUI so that
 * object holds the same geometry that draw uses. While a slot's animation runs, draw slides and
 * crossfades between the old and new weapon model. Most GL values are 16.16 fixed point, so pixel
 * values are shifted left by 16 before use.
 */
package com.zalretra.deadlychambers.renderers;

import android.content.Context;

import com.zalretra.deadlychambers.GameConfiguration;
import com.zalretra.deadlychambers.GameConstants;
import com.zalretra.deadlychambers.GameResources;
import com.zalretra.deadlychambers.GameUtil;
import com.zalretra.deadlychambers.GraphicsConfiguration;
import com.zalretra.deadlychambers.ProjectileConfiguration;
import com.zalretra.deadlychambers.R;
import com.zalretra.deadlychambers.WeaponConfiguration;
import com.zalretra.deadlychambers.WepEquipUI;
import com.zalretra.deadlychambers.World;
import com.zalretra.deadlychambers.level.LevelData;

import javax.microedition.khronos.opengles.GL10;

public class WepEquipScreenRenderer extends BaseRenderer {
	private static final String TAG = "StoryStartScreenRenderer";
	
	private static final int TITLE_MARGIN_TOP_UNSCALED = 10;
	/**
	 * 2.0 in 16.16 fixed point, passed to glScalex to draw the title at double size.
	 */
	private static final int TITLE_SCALE = 2 << 16;
	private static final int TEXT_LEFT_UNSCALED = 20;
	private static final int BUTTON_HEIGHT_UNSCALED = 40;
	private static final int BUTTON_MARGIN_UNSCALED = 15;
	private static final int BUTTON_TOP_UNSCALED = 75;
	private static final int BUTTON_PREV_RIGHT_UNSCALED = 200;
	private static final int BUTTON_NEXT_RIGHT_UNSCALED = 20;
	private static final int BUTTON_PREV_WIDTH_UNSCALED = 60;
	private static final int BUTTON_NEXT_WIDTH_UNSCALED = 60;
	private static final int BUTTON_FINISHED_WIDTH_UNSCALED = 200;
	private static final int BUTTON_FINISHED_BOTTOM_UNSCALED = 40;
	private static final int WEP_SIZE_UNSCALED = 120;
	private static final int WEP_RIGHT_UNSCALED = 140;
	private static final int TEXT_WEP_STATS_Y_OFFSET_UNSCALED = 20;
	private static final int TEXT_WIDTH_MARGIN = 10;
	private static final int ANIM_DISTANCE_UNSCALED = 100;
	
	private static final char[] TITLE_CHARS = "Weapon Equip".toCharArray();
	
	/**
	 * Indexed by row in draw, so it needs an entry for every row below
	 * GameConstants.MAX_EQUIPPED_WEAPONS.
	 */
	private static final char[][] NUMBER_LABELS = {
		"#1".toCharArray(),
		"#2".toCharArray(),
		"#3".toCharArray(),
	};
	
	private static final char[] NONE_LABEL = "None".toCharArray();
	private static final char[] PREV_LABEL = "Prev".toCharArray();
	private static final char[] NEXT_LABEL = "Next".toCharArray();
	private static final char[] FINISHED_LABEL = "Finished".toCharArray();
	
	// Weapon configuration stats labels
	private static final char[] AMMO_LABEL = "a:".toCharArray();
	private static final char[] RATE_LABEL = " r:".toCharArray();
	private static final char[] DAMAGE_LABEL = " d:".toCharArray();

	private GameResources gameResources;
	private TextRenderer textRenderer;
	private SpriteRenderer bgRenderer;
	private SpriteRenderer buttonBgRenderer;
	private WeaponRenderer wepRenderer;
	/**
	 * Scratch buffers reused every frame: intChars holds the digits of one number for appendInt,
	 * and wepStatChars holds a whole stat line, whose three labels take 8 chars and leave 12 for
	 * the numbers.
	 */
	private char[] intChars = new char[4];
	private char[] wepStatChars = new char[20];
	
	private int titleTop;
	private int buttonTop;
	private int prevButtonRight;
	private int nextButtonRight;
	private int buttonMargin;
	private int buttonHeight;
	private int prevButtonWidth;
	private int nextButtonWidth;
	private int buttonFinishedWidth;
	private int buttonFinishedBottom;
		
	public WepEquipScreenRenderer(
			Context context,
			GameResources gameResources, 
			GL10 gl,
			GraphicsConfiguration gConfig, 
			World world,
			TextRenderer textRenderer,
			SpriteRenderer bgRenderer,
			WeaponRenderer wepRenderer)
	{
		super(context);
		this.gameResources = gameResources;
		this.textRenderer = textRenderer;
		this.bgRenderer = bgRenderer;
		this.wepRenderer = wepRenderer;
		
		// Must run before configureUIControls, which copies the right edges, widths and Finished
		// bottom that initControls computes.
		initControls(gl, gConfig);
		configureUIControls(world, gConfig);
		
		buttonBgRenderer = new SpriteRenderer(
				context,
				gameResources, 
				gl, 
				gConfig, 
				new int[]{R.drawable.game_button_tex});
	}

	/**
	 * Right-edge values are measured in from the screen's right edge and the Finished bottom up
	 * from the screen's bottom; e.g. an 800 px viewport at scale2d 1.5 gives prevButtonRight 800 -
	 * 300 = 500 and nextButtonRight 800 - 30 = 770.
	 */
	private void initControls(GL10 gl, GraphicsConfiguration gConfig) {
		int screenWidth = gConfig.viewportWidth;
		int screenHeight = gConfig.viewportHeight;
		float scale2d = gConfig.scale2d;
		
		buttonTop = (int)(BUTTON_TOP_UNSCALED * scale2d);
		prevButtonRight = (int) (screenWidth - BUTTON_PREV_RIGHT_UNSCALED * scale2d);
		nextButtonRight = (int) (screenWidth - BUTTON_NEXT_RIGHT_UNSCALED * scale2d);
		buttonMargin = (int)(BUTTON_MARGIN_UNSCALED * scale2d);
		buttonHeight = (int)(BUTTON_HEIGHT_UNSCALED * scale2d);
		prevButtonWidth = (int)(BUTTON_PREV_WIDTH_UNSCALED * scale2d); 
		nextButtonWidth = (int)(BUTTON_NEXT_WIDTH_UNSCALED * scale2d);
		buttonFinishedWidth = (int)(BUTTON_FINISHED_WIDTH_UNSCALED * scale2d);
		buttonFinishedBottom = (int)(screenHeight - BUTTON_FINISHED_BOTTOM_UNSCALED * scale2d);
		
		titleTop = (int)(TITLE_MARGIN_TOP_UNSCALED * scale2d);
	}
	
	/**
	 * Several values are recomputed from the same constants instead of read from fields, so they
	 * match only while both formulas stay the same. The Finished button is centered: an 800 px
	 * viewport and a 300 px button give finishedButtonLeft 400 - 150 = 250.
	 */
	public void configureUIControls(World world, GraphicsConfiguration gConfig) {
		float scale2d = gConfig.scale2d;
	
		WepEquipUI wepUI = world.wepEquipUI;
		
		wepUI.prevNextButtonTop = (int)(BUTTON_TOP_UNSCALED * scale2d);
		wepUI.prevButtonRight = prevButtonRight;
		wepUI.nextButtonRight = nextButtonRight;
		wepUI.prevNextButtonVerticalSpacing = (int)(BUTTON_MARGIN_UNSCALED * scale2d);
		wepUI.prevNextButtonHeight = (int)(BUTTON_HEIGHT_UNSCALED * scale2d);
		wepUI.prevButtonWidth = prevButtonWidth;
		wepUI.nextButtonWidth = nextButtonWidth;
		wepUI.finishedButtonHeight = (int)(BUTTON_HEIGHT_UNSCALED * scale2d);
		wepUI.finishedButtonBottom = buttonFinishedBottom;
		wepUI.finishedButtonWidth = buttonFinishedWidth;
		wepUI.finishedButtonLeft = (gConfig.viewportWidth/2) - (buttonFinishedWidth/2);
	}

	@Override
	public void loadLevel(GL10 gl, LevelData levelData) throws Exception {
	}

	@Override
	public void unloadLevel(GL10 gl) {
	}

	/**
	 * Only buttonBgRenderer is rebuilt because it is the one sprite renderer this class creates;
	 * the others are passed in.
	 */
	@Override
	public void reInit(GL10 gl, GraphicsConfiguration gConfig) {
		buttonBgRenderer.reInit(gl, gConfig);
	}

	/**
	 * Order matters: weapon models first, then button backgrounds, then every text label inside
	 * one startText/endText block.
	 */
	public void draw(GL10 gl, GraphicsConfiguration gConfig, World world) {
		float scale2d = gConfig.scale2d;
		
		TextRenderer textRenderer = this.textRenderer;
		
		int viewWidth = gConfig.viewportWidth;
		int viewHeight = gConfig.viewportHeight;
		int widthX = viewWidth << 16;
		int heightX = viewHeight << 16;
		
		WepEquipUI wepEquipUI = world.wepEquipUI;

		// Sprites are positioned by their center, so half the viewport size centers the background
		// and the full size covers the screen.
		bgRenderer.draw(gl, 0, widthX/2, heightX/2, 0, widthX, heightX);
		
		// The cast truncates the scaled size to whole pixels before it becomes fixed point.
		int wepSize = (int)(WEP_SIZE_UNSCALED * scale2d) << 16;
		int wepRight = (int)(WEP_RIGHT_UNSCALED * scale2d) << 16;
		
		int animDistance = (int)(ANIM_DISTANCE_UNSCALED * scale2d) << 16;
		
		// First, draw the equipped weapon models, sliding between the old and new weapon when changed
		for(int row=0 ; row < GameConstants.MAX_EQUIPPED_WEAPONS ; row++) {
			// At scale2d 1, row 1 starts at 75 + (40 + 15) * 1 = 130.
			int top = buttonTop + ((buttonHeight + buttonMargin) * row);
			int configNum = world.equippedWeapons[row];
			
			WepEquipUI.WepEquipAnimation anim = wepEquipUI.animations[row];
			int animOffsetX = 0;
			int animAlpha = 1 << 16;
			// As amount rises toward 1 the new model moves in by (1 - amount) * distance along dir
			// and fades in, while the old model moves out by amount * distance the other way and
			// fades out. At amount 0.25, dir 1 and a 100 px distance, the new model sits 75 px
			// right at alpha 0.25 and the old one 25 px left at alpha 0.75.
			if(anim.animating) {
				animOffsetX = (int)((1.0f - anim.amount) * animDistance * anim.dir);
				animAlpha = (int)(anim.amount * (1 << 16));
				
				int wepNum = anim.lastWepConfigNum;
				if(wepNum != GameConstants.WEAPON_NONE) {
					int oldAnimOffsetX = (int)(anim.amount * animDistance * anim.dir);
					int oldAnimAlpha = (int)((1.0f - anim.amount) * (1 << 16));
					
					gl.glPushMatrix();
					// Addition binds tighter than the shift, so the whole row-center sum becomes
					// fixed point; the model sits at the row's vertical center, wepRight in from
					// the right edge.
					gl.glTranslatex(widthX - wepRight - oldAnimOffsetX, (buttonHeight/2)+top << 16, -50 << 16);
					// The negative y scale mirrors the model vertically, and the two 90-degree
					// turns about z and then y set the model's facing.
					gl.glScalex(wepSize, -wepSize, wepSize);
					gl.glRotatex(90 << 16, 0, 0, 1 << 16);
					gl.glRotatex(90 << 16, 0, 1 << 16, 0);
					gl.glColor4x(1<<16, 1<<16, 1<<16, oldAnimAlpha);
					wepRenderer.drawEquip(gl, wepNum);
					gl.glPopMatrix();
				}
			}

			if(configNum != GameConstants.WEAPON_NONE) {
				gl.glPushMatrix();
				gl.glTranslatex(widthX - wepRight + animOffsetX, (buttonHeight/2)+top << 16, -50 << 16);
				gl.glScalex(wepSize, -wepSize, wepSize);
				gl.glRotatex(90 << 16, 0, 0, 1 << 16);
				gl.glRotatex(90 << 16, 0, 1 << 16, 0);
				gl.glColor4x(1<<16, 1<<16, 1<<16, animAlpha);
				wepRenderer.drawEquip(gl, configNum);
				gl.glPopMatrix();
			}
		}

		// Resets the color to opaque white, since the model loop can leave a partial alpha set.
		gl.glColor4x(1 << 16, 1 << 16, 1<< 16, 1 << 16);

		for(int row=0 ; row < GameConstants.MAX_EQUIPPED_WEAPONS ; row++) {
			int top = buttonTop + ((buttonHeight + buttonMargin) * row);
			
			// Buttons are drawn by center, so each sits half its width left of its right edge and
			// half its height below the row top.
			buttonBgRenderer.draw(gl, 0, (prevButtonRight-(prevButtonWidth/2))<<16, ((buttonHeight/2)+top)<<16, 0, prevButtonWidth<<16, buttonHeight<<16);
			buttonBgRenderer.draw(gl, 0, (nextButtonRight-(nextButtonWidth/2))<<16, ((buttonHeight/2)+top)<<16, 0, nextButtonWidth<<16, buttonHeight<<16);
		}

		// The Finished button and its label are drawn at half intensity and half alpha when every
		// slot is WEAPON_NONE.
		boolean wepEquipped = false;
		for(int row=0 ; row < GameConstants.MAX_EQUIPPED_WEAPONS ; row++) {
			if(world.equippedWeapons[row] != GameConstants.WEAPON_NONE) {
				wepEquipped = true;
				break;
			}
		}
		if(!wepEquipped) {
			gl.glColor4x(0x8000, 0x8000, 0x8000, 0x8000);
		}
		// Its vertical center is half a button height above buttonFinishedBottom.
		buttonBgRenderer.draw(gl, 0, widthX / 2, ((buttonFinishedBottom - (buttonHeight/2))<<16), 0, this.buttonFinishedWidth<<16, buttonHeight<<16);
		gl.glColor4x(1 << 16, 1 << 16, 1<< 16, 1 << 16);

		int lineHeight = textRenderer.lineHeight;
		textRenderer.startText(gl);
		
		int width = textRenderer.measureWidth(TITLE_CHARS, TITLE_CHARS.length);
		
		gl.glPushMatrix();
		gl.glScalex(TITLE_SCALE, TITLE_SCALE, 1 << 16);
		// Inside the 2x scale, coordinates are halved so they land on screen pixels; with an 800
		// px view and a 100 px unscaled title width, x = (400 - 100) * 0.5 = 150, which scales
		// back to 300, so the doubled title spans 300 to 500.
		textRenderer.drawTextLine(gl, (int)(((viewWidth / 2) - (width * 2)/2) * 0.5f), (int)(titleTop * 0.5f), TITLE_CHARS, TITLE_CHARS.length);
		gl.glPopMatrix();
		
		// Draw the rows for the weapon equipment
		int textLeft = (int)(TEXT_LEFT_UNSCALED * scale2d);
		int textWidthMargin = (int)(TEXT_WIDTH_MARGIN * scale2d);
		int textWepStatsYOffset = (int)(TEXT_WEP_STATS_Y_OFFSET_UNSCALED * scale2d);

		int prevWidth = textRenderer.measureWidth(PREV_LABEL, PREV_LABEL.length);
		int nextWidth = textRenderer.measureWidth(NEXT_LABEL, NEXT_LABEL.length);
		
		WeaponConfiguration weaponConfigs[] = GameConfiguration.getWeaponConfigurations();
		ProjectileConfiguration projectileConfigs[] = GameConfiguration.getProjectileConfigurations();
		
		for(int row=0 ; row < GameConstants.MAX_EQUIPPED_WEAPONS ; row++) {
			// Pressed (red) takes precedence over selected (blue), which takes precedence over
			// plain white.
			if(wepEquipUI.changePressed == row) {
				gl.glColor4x(1 << 16, 0, 0, 1 << 16);
			} else if(wepEquipUI.selectedRow == row) {
				gl.glColor4x(0, 0, 1 << 16, 1 << 16);
			} else {
				gl.glColor4x(1 << 16, 1 << 16, 1<< 16, 1 << 16);
			}
			// Centers one text line vertically within the row's button height.
			int top = buttonTop + ((buttonHeight/2) - (lineHeight/2)) + ((buttonHeight + buttonMargin) * row);
			textRenderer.drawTextLine(gl, textLeft, top, NUMBER_LABELS[row], NUMBER_LABELS[row].length);
			int labelWidth = textRenderer.measureWidth(NUMBER_LABELS[row], NUMBER_LABELS[row].length);
			int configNum = world.equippedWeapons[row];
			if(configNum == GameConstants.WEAPON_NONE) {
				textRenderer.drawTextLine(gl, textLeft + textWidthMargin + labelWidth, top, NONE_LABEL, NONE_LABEL.length);
			} else {
				WeaponConfiguration config = weaponConfigs[configNum];
				textRenderer.drawTextLine(gl, textLeft + textWidthMargin + labelWidth, top, config.nameChars, config.nameChars.length);

				int length = 0;
				
				int ammo = config.ammoPickup;
				// Integer division needs a non-zero repeatDelay: 250 gives 4 and 300 gives 3.
				int rate = 1000/config.repeatDelay;
				// Damage is per-projectile damage times rounds, e.g. 10 * 3 = 30.
				int damage = projectileConfigs[config.projectileConfigurationNumber].damageAmount * config.rounds;
				
				// Merge everything into a single string, then draw it as a single string
				System.arraycopy(AMMO_LABEL, 0, wepStatChars, length, AMMO_LABEL.length);
				length += AMMO_LABEL.length;
				length = appendInt(wepStatChars, length, ammo);
				
				System.arraycopy(RATE_LABEL, 0, wepStatChars, length, RATE_LABEL.length);
				length += RATE_LABEL.length;
				length = appendInt(wepStatChars, length,rate);
				
				System.arraycopy(DAMAGE_LABEL, 0, wepStatChars, length, DAMAGE_LABEL.length);
				length += DAMAGE_LABEL.length;
				length = appendInt(wepStatChars, length, damage);
				
				// 0xC000 is 0.75, giving a light gray stat line beneath the name; the color is
				// reset to white afterwards.
				gl.glColor4x(0xC000, 0xC000, 0xC000, 0x10000);
				textRenderer.drawTextLine(gl, textLeft + textWidthMargin + labelWidth, top + textWepStatsYOffset, wepStatChars, length);
				gl.glColor4x(1 << 16, 1 << 16, 1<< 16, 1 << 16);
			}
			
			// Each label is centered horizontally on its button using its measured width.
			textRenderer.drawTextLine(gl, prevButtonRight - (prevButtonWidth/2) - (prevWidth/2), top, PREV_LABEL, PREV_LABEL.length);
			textRenderer.drawTextLine(gl, nextButtonRight - (nextButtonWidth/2) - (nextWidth/2), top, NEXT_LABEL, NEXT_LABEL.length);
		}
		
		// Draw the "Finished" button
		gl.glColor4x(1 << 16, 1 << 16, 1 << 16,  1 << 16);
		width = textRenderer.measureWidth(FINISHED_LABEL, FINISHED_LABEL.length);
		// Here a selectedRow of 3 marks the Finished button as selected; when nothing is equipped
		// it keeps half alpha, and when selected it uses a half-bright blue.
		if(wepEquipUI.finishedPressed) {
			gl.glColor4x(1 << 16, 0, 0,  1 << 16);
		} else {
			if(!wepEquipped) {
				if(wepEquipUI.selectedRow == 3) {
					gl.glColor4x(0, 0, 0x8000, 0x8000);
				} else {
					gl.glColor4x(0x8000, 0x8000, 0x8000, 0x8000);
				}
			} else if(wepEquipUI.selectedRow == 3) {
				gl.glColor4x(0, 0, 1 << 16,  1 << 16);
			} else  {
				gl.glColor4x(1 << 16, 1 << 16, 1<< 16, 1 << 16);
			}
		}   
		// Centered horizontally and vertically on the Finished button drawn above.
		textRenderer.drawTextLine(gl, (viewWidth / 2) - width/2, buttonFinishedBottom - (buttonHeight/2) - (lineHeight/2), FINISHED_LABEL, FINISHED_LABEL.length);
		
		// Closes the text block opened by startText; the color reset afterwards leaves opaque
		// white for whatever draws next.
		textRenderer.endText(gl);
		
		gl.glColor4x(1 << 16, 1 << 16, 1<< 16, 1 << 16);
	}

	/**
	 * Uses GameUtil.getSize for the digit count and GameUtil.getChars to fill intChars, then
	 * copies that many chars into chars at offset length and returns the new end. intChars holds
	 * only 4 chars.
	 */
	private int appendInt(char[] chars, int length, int i) {
		char [] intChars = this.intChars;
		int intSize = GameUtil.getSize(i);
		GameUtil.getChars(i, intSize, intChars);
		System.arraycopy(intChars, 0, chars, length, intSize);
		length += intSize;
		return length;
	}

	
	/**
	 * Drops references to the shared renderers and resources passed into the constructor.
	 */
	@Override
	public void release() {
		textRenderer = null;
		bgRenderer = null;
		gameResources = null;
		wepRenderer = null;
	}

}
