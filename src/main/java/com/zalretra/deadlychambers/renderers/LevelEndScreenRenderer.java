/*
 * Draws the end-of-level results screen: a full-viewport background, a title at double size, seven
 * label/value rows filled from world.levelStats, and a centred exit prompt. Each frame, draw
 * subtracts deltaTime from a countdown, and each time it runs out one more row appears and a sound
 * plays. When all rows are showing, or the world's hurry flag is set, draw sets
 * world.rendererDoneAnimating. loadLevel resets the countdown and row count so each level's screen
 * starts empty. All numbers are written into one shared char buffer through GameUtil before
 * drawing.
 */
package com.zalretra.deadlychambers.renderers;

import android.content.Context;

import com.zalretra.deadlychambers.GameConfiguration;
import com.zalretra.deadlychambers.GameConstants;
import com.zalretra.deadlychambers.GameResources;
import com.zalretra.deadlychambers.GameUtil;
import com.zalretra.deadlychambers.GraphicsConfiguration;
import com.zalretra.deadlychambers.LevelStats;
import com.zalretra.deadlychambers.World;
import com.zalretra.deadlychambers.level.LevelData;

import javax.microedition.khronos.opengles.GL10;

/**
 * Renders the level end screen 
 * Shows total time, game stats and unlocks
 * 
 */
public class LevelEndScreenRenderer extends BaseRenderer {

	private static final String TAG = "LevelEndScreenRenderer";
	
	private static final char[] TITLE_CHARS = "Level Complete".toCharArray();
	private static final char[] TIME_LABEL = "Time:".toCharArray();
	private static final char[] SHOTS_FIRED_LABEL = "Shots Fired:".toCharArray();
	private static final char[] ACCURACY_LABEL = "Accuracy:".toCharArray();
	private static final char[] ENEMIES_KILLED_LABEL = "Enemies Killed:".toCharArray();
	private static final char[] LIVES_USED_LABEL = "Lives Used:".toCharArray();
	private static final char[] ACCUMULATED_KILLS_LABEL = "Accumulated Kills To Date:".toCharArray();
	private static final char[] NEXT_UNLOCK_LABEL = "Next weapon unlock in:".toCharArray();
	private static final char[] TOUCH_TO_EXIT = "-Touch To Exit-".toCharArray();

	private static final char [] NA = "n/a".toCharArray();
	
	private GameResources gameResources;

	private TextRenderer textRenderer;
	private SpriteRenderer bgRenderer;

	/**
	 * Scratch buffer reused for every number on the screen; the accuracy row writes one '%' after
	 * its digits, so digits plus one must fit in its 20 chars.
	 */
	private char [] chars;

	private static final int LINES = 7;
	private static final int LINE_ANIMATE_TIME = 500;
	/**
	 * Counts down by deltaTime each frame; when it reaches zero or below, one more row is shown
	 * and it is refilled to LINE_ANIMATE_TIME.
	 */
	private int timeLeftToNextLine = LINE_ANIMATE_TIME;
	/**
	 * Number of rows currently visible, from 0 to LINES; row i (counting from 0) is drawn only
	 * while displayLines > i.
	 */
	private int displayLines = 0;

	private static final int TEXT_COLUMNS_TOP_UNSCALED = 60;
	
	private static final float TEXT_LEFT_COLUMN = 0.2f;
	private static final float TEXT_RIGHT_COLUMN = 0.65f;
	
	private static final int PROMPT_MARGIN_BOTTOM_UNSCALED = 30;

	private static final int TITLE_MARGIN_TOP_UNSCALED = 10;
	// 2.0 in 16.16 fixed point
	private static final int TITLE_SCALE = 131072;

	public LevelEndScreenRenderer(Context context, GameResources resources, GL10 gl, GraphicsConfiguration graphicsConfiguration, World world, TextRenderer textRenderer, SpriteRenderer bgRenderer) {
		
		super(context);
		
		this.chars = new char[20];
		
		this.gameResources = resources;
		this.textRenderer = textRenderer;
		this.bgRenderer = bgRenderer;
	}

	@Override
	public void loadLevel(GL10 gl, LevelData level) throws Exception {
		// Resetting here restarts the reveal for each level, since both fields otherwise keep
		// their values from the last screen.
		displayLines = 0;
		timeLeftToNextLine = LINE_ANIMATE_TIME;
	}

	@Override
	public void unloadLevel(GL10 gl) {
		
	}

	@Override
	public void reInit(GL10 gl, GraphicsConfiguration graphicsConfiguration) {
		
	}

	public void draw(GL10 gl, GraphicsConfiguration graphicsConfiguration, World world, float deltaTime) {
		
		// A hurry request shows every row at once and clears the flag, so it takes effect only
		// once per request.
		if (world.rendererUserRequestHurry) {
			displayLines = LINES;
			world.rendererDoneAnimating = true;
			world.rendererUserRequestHurry = false;
		}
		
		if ( displayLines < LINES ) {
			// The compound assignment truncates the float result to int, e.g. 500 - 16.7 leaves
			// 483; at most one row is added per frame, however large deltaTime is.
			timeLeftToNextLine -= deltaTime;
			if ( timeLeftToNextLine <= 0 ) {
				displayLines++;
				timeLeftToNextLine = LINE_ANIMATE_TIME;
				gameResources.soundManager.playSound(GameConstants.SOUND_DESERTEAGLE, true);
				if ( displayLines == LINES ) {
					world.rendererDoneAnimating = true;
				}
			}
		}
		
		float scaleFactor = graphicsConfiguration.scale2d;
		
		TextRenderer iTextRenderer = textRenderer;
		
		int viewportWidth = graphicsConfiguration.viewportWidth;
		int viewportHeight = graphicsConfiguration.viewportHeight;
		
		// The background renderer takes 16.16 fixed-point values, so an 800-pixel width becomes
		// 800 << 16, centred at half that and stretched to the full viewport.
		int viewportWidthFixed = (viewportWidth << 16);
		int viewportHeightFixed = (viewportHeight << 16);
		
		bgRenderer.draw(gl, 0, viewportWidthFixed / 2, viewportHeightFixed / 2, 0, viewportWidthFixed, viewportHeightFixed);
		
		int lineHeight = iTextRenderer.lineHeight;
		
		iTextRenderer.startText(gl);
				
		int titleWidth = iTextRenderer.measureWidth(TITLE_CHARS, TITLE_CHARS.length);
		
		gl.glPushMatrix();
		
		// Scales x and y by 2.0 in fixed point and leaves z at 1.0 (65536); the title coordinates
		// below are halved so they land in the right place after scaling.
		gl.glScalex(TITLE_SCALE, TITLE_SCALE, 65536);
		
		int scaledTitleWidth = (int) (titleWidth * 2.0f);
		float scaleMultiplier = 0.5f;
		int titleTop = (int) (TITLE_MARGIN_TOP_UNSCALED * scaleFactor);
		
		// Example: viewport 800 and title width 200 give a scaled width of 400, so x = (400 - 200)
		// * 0.5 = 100, which the 2x scale puts at 200, centring the title.
		iTextRenderer.drawTextLine(gl, (int) (((viewportWidth / 2) - (scaledTitleWidth / 2)) * scaleMultiplier), (int) (titleTop * scaleMultiplier), TITLE_CHARS, TITLE_CHARS.length);
		
		// Popping the matrix restores unscaled drawing for the rows and the prompt.
		gl.glPopMatrix();
		
		// Labels start at 20% of the width and values at 65%; at 800 pixels that is x = 160 and x
		// = 520.
		int leftColumnX = (int) (TEXT_LEFT_COLUMN * viewportWidth);
		int rightColumnX = (int) (TEXT_RIGHT_COLUMN * viewportWidth);
		// Vertical margins are multiplied by scale2d, e.g. 60 * 1.5 = 90 pixels from the top.
		int textColumnsTop = (int) (TEXT_COLUMNS_TOP_UNSCALED * scaleFactor);
				
		if ( displayLines > 0 ) {
			iTextRenderer.drawTextLine(gl, leftColumnX, textColumnsTop, TIME_LABEL, TIME_LABEL.length);
		}

		if ( displayLines > 1 ) {
			iTextRenderer.drawTextLine(gl, leftColumnX, textColumnsTop + lineHeight, SHOTS_FIRED_LABEL, SHOTS_FIRED_LABEL.length);
		}

		if ( displayLines > 2 ) {
			iTextRenderer.drawTextLine(gl, leftColumnX, textColumnsTop + (2 * lineHeight), ACCURACY_LABEL, ACCURACY_LABEL.length);
		}

		if ( displayLines > 3 ) {
			iTextRenderer.drawTextLine(gl, leftColumnX, textColumnsTop + (3 * lineHeight), ENEMIES_KILLED_LABEL, ENEMIES_KILLED_LABEL.length);
		}

		if ( displayLines > 4 ) {
			iTextRenderer.drawTextLine(gl, leftColumnX, textColumnsTop + (4 * lineHeight), LIVES_USED_LABEL, LIVES_USED_LABEL.length);
		}

		if ( displayLines > 5 ) {
			iTextRenderer.drawTextLine(gl, leftColumnX, textColumnsTop + (5 * lineHeight), ACCUMULATED_KILLS_LABEL, ACCUMULATED_KILLS_LABEL.length);
		}

		if ( displayLines > 6 ) {
			iTextRenderer.drawTextLine(gl, leftColumnX, textColumnsTop + (6 * lineHeight), NEXT_UNLOCK_LABEL, NEXT_UNLOCK_LABEL.length);
		}
		
		char [] iChars = chars;
		
		LevelStats levelStats = world.levelStats;
		
		int timeSec = (int) (levelStats.levelTimeMs / 1000);
		int shotsCount = levelStats.shotsFired;
		// Truncated percentage, e.g. 37 hits from 50 shots gives 74; with no shots fired, 0/0 is
		// NaN in float, which casts to 0.
		int accuracy = (int) (((float) levelStats.shotsHit/(float)levelStats.shotsFired) * 100f);
		int enemiesKilled = levelStats.enemiesKilled;
		int livesUsed = levelStats.livesUsed;
		int accumKills = levelStats.accumKills;
		int nextUnlock = levelStats.nextUnlock;
		// The unlock countdown is shown as at least 1.
		if ( nextUnlock <= 1 ) {
			nextUnlock = 1;
		}
		
		if ( displayLines > 0 ) {
			// getSize supplies the character count that getChars fills and drawTextLine then
			// draws, so leftover characters in the buffer are never shown.
			int numDigits = GameUtil.getSize(timeSec);
			GameUtil.getChars(timeSec, numDigits, iChars);
			iTextRenderer.drawTextLine(gl, rightColumnX, textColumnsTop, iChars, numDigits);
		}

		if ( displayLines > 1 ) {
			int numDigits = GameUtil.getSize(shotsCount);
			GameUtil.getChars(shotsCount, numDigits, iChars);
			iTextRenderer.drawTextLine(gl, rightColumnX, textColumnsTop + lineHeight, iChars, numDigits);
		}

		if ( displayLines > 2 ) {
			int numDigits = GameUtil.getSize(accuracy);
			GameUtil.getChars(accuracy, numDigits, iChars);
			// Appends the percent sign right after the digits, and the draw call counts it as one
			// extra character.
			iChars[numDigits] = '%';
			iTextRenderer.drawTextLine(gl, rightColumnX, textColumnsTop + (2 * lineHeight), iChars, numDigits+1);
		}

		if ( displayLines > 3 ) {
			int numDigits = GameUtil.getSize(enemiesKilled);
			GameUtil.getChars(enemiesKilled, numDigits, iChars);
			iTextRenderer.drawTextLine(gl, rightColumnX, textColumnsTop + (3 * lineHeight), iChars, numDigits);
		}

		if ( displayLines > 4 ) {
			int numDigits = GameUtil.getSize(livesUsed);
			GameUtil.getChars(livesUsed, numDigits, iChars);
			iTextRenderer.drawTextLine(gl, rightColumnX, textColumnsTop + (4 * lineHeight), iChars, numDigits);
		}

		if ( displayLines > 5 ) {
			int numDigits = GameUtil.getSize(accumKills);
			GameUtil.getChars(accumKills, numDigits, iChars);
			iTextRenderer.drawTextLine(gl, rightColumnX, textColumnsTop + (5 * lineHeight), iChars, numDigits);
		}

		if ( displayLines > 6 ) {
			// Once the unlock count equals the number of configured weapons, "n/a" replaces the
			// countdown.
			if ( world.weaponUnlocks == GameConfiguration.countWeapons() ) {
				iTextRenderer.drawTextLine(gl, rightColumnX, textColumnsTop + (6 * lineHeight), NA, NA.length);
			}
			else {
				int numDigits = GameUtil.getSize(nextUnlock);
				GameUtil.getChars(nextUnlock, numDigits, iChars);
				iTextRenderer.drawTextLine(gl, rightColumnX, textColumnsTop + (6 * lineHeight), iChars, numDigits);
			}
		}

		int touchTextWidth = iTextRenderer.measureWidth(TOUCH_TO_EXIT, TOUCH_TO_EXIT.length);
		// The prompt is drawn on every frame, whatever the reveal state, centred and lifted 30
		// scaled units above the bottom edge.
		iTextRenderer.drawTextLine(gl, (viewportWidth / 2) - (touchTextWidth / 2), viewportHeight - (int) (PROMPT_MARGIN_BOTTOM_UNSCALED * scaleFactor), TOUCH_TO_EXIT, TOUCH_TO_EXIT.length);
		
		// Closes the text batch opened by startText; every text draw in this method falls between
		// the two calls.
		iTextRenderer.endText(gl);
		
	}

	@Override
	public void release() {
		// Drops the references so they can be collected; draw must not run after this, because it
		// dereferences these fields.
		textRenderer = null;
		bgRenderer = null;
		gameResources = null;
	}
}
