/*
 * Draws the in-game heads-up display with OpenGL ES 1.x fixed-point calls and lays out the
 * on-screen touch controls whose geometry the input side reads back. The constructor builds the
 * sub-renderers, computes every control rectangle once in initControls, and then copies centres
 * and radii into the world's HUDComponentConfiguration, so initControls must run first. Each
 * frame, draw switches to a 2D orthographic projection. It then hands off to the weapon-equip or
 * level-end renderer, or draws the running-game controls from one texture atlas, then draws any
 * text set through setText and restores the GL state. reInit must run before the first draw, since
 * only it creates the atlas texture that draw binds.
 */
package com.zalretra.deadlychambers.renderers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;

import com.zalretra.deadlychambers.GameConfiguration;
import com.zalretra.deadlychambers.GameConstants;
import com.zalretra.deadlychambers.GameResources;
import com.zalretra.deadlychambers.GameUtil;
import com.zalretra.deadlychambers.GraphicsConfiguration;
import com.zalretra.deadlychambers.HUDComponentConfiguration;
import com.zalretra.deadlychambers.PlayerInputSource;
import com.zalretra.deadlychambers.R;
import com.zalretra.deadlychambers.WeaponConfiguration;
import com.zalretra.deadlychambers.World;
import com.zalretra.deadlychambers.gameobjects.Player;
import com.zalretra.deadlychambers.level.LevelData;

import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * GL renderer for drawing the Virtual Joystick and other Heads-Up Display (HUD) elements
 *
 * @see World
 */
public class HUDRenderer extends BaseRenderer {

    private static final String TAG = "HUDRenderer";

	// offsets and constants used for the top icons
    private static final int TEXT_PADDING = (int)(1f*65536f) * 20;
    /**
     * Rate at which textAnim, the text box opacity, moves per unit of world.tickDelta. At 128, a
     * tickDelta of 16 moves it 2048 of the 0x10000 full range.
     */
    private static final int TEXT_SLIDE_SPEED = 128;
    /**
     * Values in 16.16 fixed point: (int)(1f*65536f) is 1.0, so this is 8 pixels, or 524288, before
     * it is multiplied by gConfig.scale2d.
     */
    private static final int KEY_LEFT_MARGIN_UNSCALED = (int)(1f*65536f) * 8;
    /**
     * 70 pixels in 16.16 fixed point, scaled by scale2d in drawTopStuff to place the boss-key
     * icons below the top edge.
     */
    private static final int KEY_TOP_MARGIN_UNSCALED = (int)(1f * 65536f) * 70;
    private static final int TOP_RIGHT_MARGIN_UNSCALED = (int)(1f * 65536f) * 70;
    private static final int TOP_ICON_LETTER_SPACING = (int)(65536f * 3f);
    private static final int TOP_CENTER_LEFT_NUDGE_UNSCALED = (int)(1f * 65536f) * 20;

    /**
     * Pixel sizes at a scale2d of 1.0. initControls multiplies each by scale2d and truncates to
     * int, so a 195 width at scale 1.5 becomes 292.
     */
    private static final int BOSS_LIFE_CONTROL_WIDTH_UNSCALED = 195;
    private static final int BOSS_LIFE_CONTROL_HEIGHT_UNSCALED = 27;
    private static final int BOSS_LIFE_BAR_WIDTH_UNSCALED = 180;
    private static final int BOSS_LIFE_BAR_HEIGHT_UNSCALED = 16;
    private static final int BOSS_LIFE_BAR_TOP_OFFSET_UNSCALED = 2;
    /**
     * The boss meter frame sits this far below the top edge. Its life bar sits a further
     * BOSS_LIFE_BAR_TOP_OFFSET_UNSCALED below, and each offset is scaled and truncated separately.
     */
    private static final int BOSS_LIFE_METER_TOP_OFFSET_UNSCALED = 20;

    /**
     * The player's meter frame is 210 wide and its bar 180, both centred on the viewport, so the
     * bar leaves 15 unscaled pixels of frame on each side.
     */
    private static final int PLAYER_LIFE_CONTROL_WIDTH_UNSCALED = 210;
    private static final int PLAYER_LIFE_CONTROL_HEIGHT_UNSCALED = 27;
    private static final int PLAYER_LIFE_BAR_WIDTH_UNSCALED = 180;
    private static final int PLAYER_LIFE_BAR_HEIGHT_UNSCALED = 16;
    private static final int PLAYER_LIFE_BAR_TOP_OFFSET_UNSCALED = 2;

   /**
    * The weapon badge rectangle is measured from the top-left corner of the screen. The weapon
    * icon rectangle is placed from the screen origin too, not from the badge, because initControls
    * uses its offsets directly.
    */
   private static final int WEAPON_BADGE_WIDTH_UNSCALED = 125;
    private static final int WEAPON_BADGE_HEIGHT_UNSCALED = 65;
    private static final int WEAPON_BADGE_TOP_OFFSET_UNSCALED = 5;
    private static final int WEAPON_BADGE_LEFT_OFFSET_UNSCALED = 5;
    private static final int WEAPON_BADGE_ICON_WIDTH_UNSCALED = 45;
    private static final int WEAPON_BADGE_ICON_HEIGHT_UNSCALED = 45;
    private static final int WEAPON_BADGE_ICON_TOP_OFFSET_UNSCALED = 16;
    private static final int WEAPON_BADGE_ICON_LEFT_OFFSET_UNSCALED = 35;
    
    /**
     * One rectangle shared by the second- and third-weapon selection frames, which differ only in
     * their atlas coordinates.
     */
    private static final int WEAPON_BADGE_WEP_SELECTION_23_WIDTH_UNSCALED = 26;
    private static final int WEAPON_BADGE_WEP_SELECTION_23_HEIGHT_UNSCALED = 65;
    private static final int WEAPON_BADGE_WEP_SELECTION_23_TOP_OFFSET_UNSCALED = 5;
    private static final int WEAPON_BADGE_WEP_SELECTION_23_LEFT_OFFSET_UNSCALED = 8;

    /**
     * Indexed by the CONTROL_ constants and filled once by initControls. Each entry holds
     * fixed-point vertex and texture-coordinate buffers ready to draw.
     */
    private UIControl[] controls;
    /**
     * Indexed by the BUTTON_ constants. Each pressed variant is its normal index plus five and
     * shares the same screen rectangle, differing only in the atlas row.
     */
    private UIControl[] buttons;

    /**
     * GL name of the HUD atlas. It is -1 until reInit generates and loads it, and each later
     * reInit replaces it with a fresh name.
     */
    private int controlsTexture = -1;

    private SpriteRenderer topSpriteRenderer;

    /**
     * Top icon edge in 16.16 fixed point, one tenth of the viewport height: a 480-pixel-high
     * viewport gives 48 << 16.
     */
    private int topIconSize;
    private int halfTopIconSize;

    private int topRightMargin;
    private int topCenterLeftNudge;

    /**
     * Joystick base centre in screen pixels, with y counting down from the top. initControls sets
     * it and configureUIControls copies it out for input handling.
     */
    private int joyCenterX;
    private int joyCenterY;

    /**
     * Button centres and radii in screen pixels. configureUIControls adds a touch margin to each
     * radius before publishing it, so the touch area is larger than the drawn button.
     */
    private int fireButtonCenterX;
    private int fireButtonCenterY;
    private int fireButtonRadius;
    private int viewButtonCenterX;
    private int viewButtonCenterY;
    private int viewButtonRadius;

    private int wepButtonCenterX;
    private int wepButtonCenterY;
    private int wepButtonRadius;

    /**
     * Centre and radius of the round FPS/OTS mode toggle at the bottom right, published unchanged
     * as the run/shoot toggle area.
     */
    private int runShootButtonCenterX;
    private int runShootButtonCenterY;
    private int runShootButtonRadius;

    /**
     * Half of the scaled virtual-joystick fire button size. It is passed on to the HUD
     * configuration; no quad for it is built here.
     */
    private int vjFireButtonRadius;

    /**
     * Slots in the controls array. initControls fills every index up to 25, matching the array
     * size of 26.
     */
    private static final int CONTROL_HEALTH_METER = 0;
    private static final int CONTROL_PLAYER_LIFE_BAR = 1;
    private static final int CONTROL_BOSS_LIFE_BAR = 2;
    private static final int CONTROL_BOSS_HEALTH_METER = 3;

    /**
     * The joystick and the mousepad share one screen rectangle, and draw picks one by the player's
     * FPS mode.
     */
    private static final int CONTROL_JOYSTICK = 4;
    private static final int CONTROL_JOYSTICK_STRAFE_LEFT = 5;
    private static final int CONTROL_JOYSTICK_STRAFE_RIGHT = 6;

    private static final int CONTROL_MOUSEPAD = 7;
    private static final int CONTROL_MOUSEPAD_MOVE_UP = 8;
    private static final int CONTROL_MOUSEPAD_MOVE_RIGHT = 9;
    private static final int CONTROL_MOUSEPAD_MOVE_DOWN = 10;
    private static final int CONTROL_MOUSEPAD_MOVE_LEFT = 11;

    private static final int CONTROL_RETICLE = 12;
    private static final int CONTROL_AMMO_BADGE = 13;
    private static final int CONTROL_AMMO_BADGE_WEP_SELECT_2 = 14;
    private static final int CONTROL_AMMO_BADGE_WEP_SELECT_3 = 15;
    private static final int CONTROL_AMMO_BADGE_RED_HIGHLIGHT = 16;

    /**
     * Weapon icons, all drawn into the same rectangle inside the ammo badge. draw selects one from
     * the weapon configuration's hudIcon value, 0 to 8 in this order.
     */
    private static final int CONTROL_PROJ_PISTOL = 17;
    private static final int CONTROL_PROJ_SHOTGUN = 18;
    private static final int CONTROL_PROJ_MACHINEGUN = 19;
    private static final int CONTROL_PROJ_ROCKET = 20;
    private static final int CONTROL_PROJ_LASER = 21;
    private static final int CONTROL_PROJ_PLASMA = 22;
    private static final int CONTROL_PROJ_SNIPER = 23;
    private static final int CONTROL_PROJ_LASER_SHOTGUN = 24;
    private static final int CONTROL_PROJ_BUBBLE = 25;


    private static final int BUTTON_FIRE_NORM = 0;
    private static final int BUTTON_WEP_NORM = 1;
    private static final int BUTTON_FPS_NORM = 2;
    private static final int BUTTON_OTS_NORM = 3;
    private static final int BUTTON_CAM_NORM = 4;

    private static final int BUTTON_FIRE_PRESSED = 5;
    private static final int BUTTON_WEP_PRESSED = 6;
    private static final int BUTTON_FPS_PRESSED = 7;
    private static final int BUTTON_OTS_PRESSED = 8;
    private static final int BUTTON_CAM_PRESSED = 9;

    /**
     * Sub-renderers for the weapon-equip and level-result states. They are given this renderer's
     * textRenderer and textBoxBgRenderer rather than their own.
     */
    private WepEquipScreenRenderer wepEquipRenderer;
    private LevelEndScreenRenderer levelEndRenderer;

    /**
     * Intermediate buffers used to draw the top icons
     */
    private char ammoChars[] = new char[4];
    /**
     * Scratch buffers reused every frame instead of allocating. intChars receives digits from
     * GameUtil.getChars before they are copied into the per-value arrays.
     */
    private char[] intChars = new char[4];
    /**
     * Five slots: a leading marker plus four digits. Times above 9999 seconds get a capped form
     * instead.
     */
    private char[] timeChars = new char[5];
    private char[] hpChars = new char[4];

    private static final int LETTER_ANIMATION_RATE = 10;
    /**
     * Unscaled width of the letter panel. configureUIControls publishes it multiplied by scale2d
     * as hudConfig.letterWidth, and draw grows the panel from the right edge up to that width.
     */
    public static final int LETTER_WIDTH = 280;

    /**
     * showText is the visibility target. textAnim is the current opacity in 16.16 fixed point,
     * from 0 to 0x10000, and moves toward that target a little each frame.
     */
    private boolean showText = false;
    private int textAnim = 0;
    /**
     * Last text passed to setText. Each new call is compared against it so that unchanged text is
     * not split again.
     */
    private String text = "";
    /**
     * Source characters copied from the text before splitting; capacity 256.
     */
    private char[] rawTextChars = new char[256];
    /**
     * Up to 30 wrapped lines of up to 40 characters each, filled by processText. textLines counts
     * the rows in use.
     */
    private char[][] textBoxChars = new char[30][40];
    private int textLines = 0;
    /**
     * textHeight is textLines times the text renderer's line height, and textWidestLine is the
     * largest measured line width. Both size and centre the box.
     */
    private int textHeight = 0;
    private int textWidestLine = 0;

    /**
     * Per-line character count and measured width, parallel to the rows of textBoxChars.
     */
    private int[] textCharCount = new int[30];
    private int[] textLineWidth = new int[30];

    /**
     * Background sprite stretched behind both message text and letter text.
     */
    private SpriteRenderer textBoxBgRenderer;

    private TextRenderer textRenderer;

    private GameResources gameResources;

    /**
     * The order matters. The text renderer is made before the sub-renderers that take it, and
     * initControls computes the centres and radii that configureUIControls then copies out.
     */
    public HUDRenderer(Context context,  GameResources resources, GL10 gl, GraphicsConfiguration gConfig, World world, WeaponRenderer weaponRenderer) {
        super(context);
        this.gameResources = resources;
        this.topSpriteRenderer = new SpriteRenderer(context, resources, gl, gConfig, new int[] {R.drawable.hud_key_tex});
        // The HUD font is loaded from the app's assets. Its size and the two spacing arguments are
        // scaled by scale2d so text keeps its proportions across screen densities.
        Typeface tf = Typeface.createFromAsset(context.getAssets(), GameConstants.HUD_TOP_FONT);
        this.textRenderer = new TextRenderer(context, gl, gConfig, tf, GameConstants.HUD_TOP_FONT_SIZE * gConfig.scale2d, (int)(2f * gConfig.scale2d), (int)(-4f * gConfig.scale2d));

        this.textBoxBgRenderer = new SpriteRenderer(context, resources, gl, gConfig, new int[] {R.drawable.text_bg_tex});

        this.wepEquipRenderer = new WepEquipScreenRenderer(context, resources, gl, gConfig, world, textRenderer, textBoxBgRenderer, weaponRenderer);
        this.levelEndRenderer = new LevelEndScreenRenderer(context, resources, gl, gConfig, world, textRenderer, textBoxBgRenderer);
        int w = gConfig.viewportWidth;
        int h = gConfig.viewportHeight;

        // h/10 divides before the shift, so the icon size is a whole number of pixels: 725/10
        // gives 72 pixels, then 72 << 16.
        topIconSize = (h/10) * 65536;
        halfTopIconSize = topIconSize / 2;
        topRightMargin = (int)(KEY_TOP_MARGIN_UNSCALED * gConfig.scale2d);
        topCenterLeftNudge = (int)(TOP_CENTER_LEFT_NUDGE_UNSCALED * gConfig.scale2d);
        initControls(gl, gConfig);
        configureUIControls(world, gConfig);
    }

    /**
     * Publishes the geometry computed by initControls into world.hudComponentConfig, so touch
     * handling can hit-test the same shapes that are drawn. It reads the cached centre and radius
     * fields, so calling it before initControls would publish zeros.
     */
    public void configureUIControls(World world, GraphicsConfiguration gConfig) {
        final float uiScale = gConfig.scale2d;
        HUDComponentConfiguration hudConfig = world.hudComponentConfig;
        hudConfig.viewportWidth = gConfig.viewportWidth;
        hudConfig.viewportHeight = gConfig.viewportHeight;

        hudConfig.virtualJoyScreenBaseX = joyCenterX;
        hudConfig.virtualJoyScreenBaseY = joyCenterY;
        hudConfig.virtualJoyHalfBaseSize = (int)(GameConstants.VIRTUAL_JOYSTICK_HALF_BASE_SIZE_UNSCALED * uiScale);
        hudConfig.virtualJoyEdge = (int)(GameConstants.VIRTUAL_JOYSTICK_OUTSIDE_UNSCALED * uiScale);
        // The two scales are inverses that map between a 50-unit joystick deflection and screen
        // pixels. A scaled half base of 100 pixels gives an input scale of 0.5 and a draw scale of
        // 2.0. A half base of 0 makes the float input scale infinite.
        hudConfig.virtualJoyInputScale = 50f / hudConfig.virtualJoyHalfBaseSize;
        hudConfig.virtualJoyDrawScale = hudConfig.virtualJoyHalfBaseSize / 50f;
        hudConfig.runShootToggleRadius = runShootButtonRadius;
        hudConfig.runShootToggleScreenCenterX = runShootButtonCenterX;
        hudConfig.runShootToggleScreenCenterY = runShootButtonCenterY;

        hudConfig.vjFireButtonRadius = vjFireButtonRadius;

        // Touch radii are the drawn radius plus a scaled margin. For example, a 40-pixel fire
        // radius with a 10-unit margin at scale 1.5 becomes 55.
        hudConfig.allControlsOutside = (int)(GameConstants.ALL_CONTROLS_OUTSIDE_UNSCALED * uiScale);
        hudConfig.fireButtonRadius = fireButtonRadius + (int)(GameConstants.FIRE_BUTTON_TOUCH_OUTSIDE_UNSCALED * uiScale);
        hudConfig.fireButtonScreenCenterX = fireButtonCenterX;
        hudConfig.fireButtonScreenCenterY = fireButtonCenterY;
        hudConfig.viewButtonRadius = viewButtonRadius + (int)(GameConstants.VIEW_BUTTON_TOUCH_OUTSIDE_UNSCALED * uiScale);
        hudConfig.viewButtonScreenCenterX = viewButtonCenterX;
        hudConfig.viewButtonScreenCenterY = viewButtonCenterY;
        hudConfig.wepButtonRadius = wepButtonRadius + (int)(GameConstants.WEP_BUTTON_TOUCH_OUTSIDE_UNSCALED * uiScale);
        hudConfig.wepButtonScreenCenterX = wepButtonCenterX;
        hudConfig.wepButtonScreenCenterY = wepButtonCenterY;
        hudConfig.uiScale = uiScale;
        // Truncated after scaling: at scale 1.5, 280 becomes 420.
        hudConfig.letterWidth = (int)(LETTER_WIDTH * uiScale);
    }

    /**
     * Re-splits and shows the text only when it differs from the current text. An empty string
     * hides the box, but processText returns early for it, so the previous line arrays stay in
     * place while textAnim counts down.
     */
    public void setText(String text) {
        String oldText = this.text;
        if (!oldText.equals(text)) {
            processText(text);
            this.text = text;
            showText = true;
            if ("".equals(text)) {
                this.text = text;
                showText = false;
            }
        }
    }

    /**
     * Computes each control's screen rectangle in pixels, with y measured down from the top, and
     * pairs it with its atlas UV rectangle. Bottom-anchored controls subtract their offsets from
     * the viewport height, and right-anchored ones from its width. The button centres and radii
     * cached here are what configureUIControls publishes.
     */
    private void initControls(GL10 gl, GraphicsConfiguration gConfig) {
        controls = new UIControl[26];
        buttons = new UIControl[10];

        float u1, v1, u2, v2;
        int screenX1, screenY1, screenX2, screenY2;

        int w = gConfig.viewportWidth;
        int h = gConfig.viewportHeight;
        final float scale = gConfig.scale2d;

        // All GameConstants sizes are unscaled pixels. Each one is multiplied by scale2d and
        // truncated once here.
        final int VJ_X_OFFSET = (int)(GameConstants.VIRTUAL_JOYSTICK_X_OFFSET_UNSCALED * scale);
        final int VJ_Y_OFFSET = (int)(GameConstants.VIRTUAL_JOYSTICK_Y_OFFSET_UNSCALED * scale);
        final int VJ_BASE_SIZE = (int)(GameConstants.VIRTUAL_JOYSTICK_BASE_SIZE_UNSCALED * scale);
        final int VIRTUAL_FIRE_BUTTON_SIZE = (int)(GameConstants.VIRTUAL_JOYSTICK_FIRE_BUTTON_SIZE_UNSCALED * scale);
        final int VJ_STRAFE_BUTTON_WIDTH = (int)(GameConstants.VIRTUAL_JOYSTICK_STRAFE_BUTTON_WIDTH_UNSCALED * scale);
        final int VJ_STRAFE_BUTTON_HEIGHT = (int)(GameConstants.VIRTUAL_JOYSTICK_STRAFE_BUTTON_HEIGHT_UNSCALED * scale);
        final int VJ_STRAFE_BUTTON_OFFSET = (int)(GameConstants.VIRTUAL_JOYSTICK_STRAFE_BUTTON_OFFSET_UNSCALED * scale);
        final int VJ_DPAD_OFFSET = (int)(GameConstants.VIRTUAL_JOYSTICK_OUTER_DPAD_OFFSET_UNSCALED * scale);
        final int VJ_DPAD_THICKNESS = (int)(GameConstants.VIRTUAL_JOYSTICK_OUTER_DPAD_SIZE_UNSCALED * scale);


        // add virtual joystick control
        screenY1 = (h - VJ_Y_OFFSET) - VJ_BASE_SIZE;
        // The base square sits VJ_X_OFFSET from the left edge and VJ_Y_OFFSET above the bottom.
        // With h 480, both offsets 20 and a size of 150, it spans x 20 to 170 and y 310 to 460.
        screenX2 = VJ_X_OFFSET + VJ_BASE_SIZE;
        screenY2 = (h - VJ_Y_OFFSET);
        screenX1 = VJ_X_OFFSET;
        controls[CONTROL_JOYSTICK] = new UIControl(0.443f, 0f, 0.600f, 0.157f, screenX1, screenY1, screenX2, screenY2);
        // The mousepad reuses the joystick rectangle with different atlas coordinates, and only
        // one of the two is drawn per frame.
        controls[CONTROL_MOUSEPAD] = new UIControl(0.377f, 0.207f, 0.550f, 0.380f, screenX1, screenY1, screenX2, screenY2);

        // add strafe left control
        int diff = VJ_BASE_SIZE - VJ_STRAFE_BUTTON_HEIGHT;
        // The strafe buttons are centred vertically on the base by splitting the height
        // difference. A base of 150 and a button of 60 give diff 90, so each button starts 45
        // below the base top.
        int top = (h - VJ_Y_OFFSET) - VJ_BASE_SIZE + diff/2;
        int bottom = (h - VJ_Y_OFFSET) - diff/2;
        // The left strafe button ends VJ_STRAFE_BUTTON_OFFSET left of the base's centre line. The
        // right one mirrors it, starting the same distance right of that line.
        int left = (VJ_BASE_SIZE/2 + VJ_X_OFFSET) - VJ_STRAFE_BUTTON_OFFSET - VJ_STRAFE_BUTTON_WIDTH;
        int right = (VJ_BASE_SIZE/2 + VJ_X_OFFSET) - VJ_STRAFE_BUTTON_OFFSET;
        controls[CONTROL_JOYSTICK_STRAFE_LEFT] = new UIControl(0.008f, 0.406f, 0.094f, 0.517f, left, top, right, bottom);

        // add strafe right control
        left = (VJ_BASE_SIZE/2 + VJ_X_OFFSET) + VJ_STRAFE_BUTTON_OFFSET;
        right = (VJ_BASE_SIZE/2 + VJ_X_OFFSET) + VJ_STRAFE_BUTTON_OFFSET + VJ_STRAFE_BUTTON_WIDTH;
        controls[CONTROL_JOYSTICK_STRAFE_RIGHT] = new UIControl(0.124f, 0.406f, 0.210f, 0.517f, left, top, right, bottom);


        // Four D-pad bars ring the mousepad. The up bar spans the base width and sits
        // VJ_DPAD_OFFSET above it, VJ_DPAD_THICKNESS thick.
        left = VJ_X_OFFSET;
        top = (h - VJ_Y_OFFSET) - VJ_BASE_SIZE - VJ_DPAD_OFFSET - VJ_DPAD_THICKNESS;
        bottom = (h - VJ_Y_OFFSET) - VJ_BASE_SIZE - VJ_DPAD_OFFSET;
        right = VJ_X_OFFSET + VJ_BASE_SIZE;

        controls[CONTROL_MOUSEPAD_MOVE_UP] = new UIControl(0.379f, 0.160f, 0.550f, 0.200f, left, top, right, bottom);


        // The down bar mirrors the up bar below the base's bottom edge and keeps the up bar's left
        // and right.
        top = h - VJ_Y_OFFSET + VJ_DPAD_OFFSET;
        bottom = h - VJ_Y_OFFSET + VJ_DPAD_OFFSET + VJ_DPAD_THICKNESS;
        controls[CONTROL_MOUSEPAD_MOVE_DOWN] = new UIControl(0.379f, 0.388f, 0.550f, 0.427f, left, top, right, bottom);

        // The left and right bars span the base height and sit VJ_DPAD_OFFSET outside its left and
        // right edges.
        top = h - VJ_Y_OFFSET - VJ_BASE_SIZE;
        bottom = h - VJ_Y_OFFSET;
        left = VJ_X_OFFSET - VJ_DPAD_OFFSET - VJ_DPAD_THICKNESS;
        right = VJ_X_OFFSET - VJ_DPAD_OFFSET;

        controls[CONTROL_MOUSEPAD_MOVE_LEFT] = new UIControl(0.331f, 0.207f, 0.371f, 0.380f, left, top, right, bottom);

        left = VJ_X_OFFSET + VJ_BASE_SIZE + VJ_DPAD_OFFSET;
        right = VJ_X_OFFSET + VJ_BASE_SIZE + VJ_DPAD_OFFSET + VJ_DPAD_THICKNESS;
        controls[CONTROL_MOUSEPAD_MOVE_RIGHT] = new UIControl(0.559f, 0.207f, 0.598f, 0.380f, left, top, right, bottom);

        // cache the center of the virtual joystick
        joyCenterX = VJ_X_OFFSET + VJ_BASE_SIZE/2;
        joyCenterY = h - VJ_Y_OFFSET - VJ_BASE_SIZE/2;

        // add weapon badge
        screenX1 = (int)(WEAPON_BADGE_LEFT_OFFSET_UNSCALED * scale);
        screenY1 = (int)(WEAPON_BADGE_TOP_OFFSET_UNSCALED * scale);
        screenX2 = screenX1 + (int)(WEAPON_BADGE_WIDTH_UNSCALED * scale);
        screenY2 = screenY1 + (int)(WEAPON_BADGE_HEIGHT_UNSCALED * scale);
        controls[CONTROL_AMMO_BADGE] = new UIControl(0.003f, 0.283f, 0.230f, 0.402f, screenX1, screenY1, screenX2, screenY2);

        // add weapon select 2 frame
        screenX1 = (int)(WEAPON_BADGE_WEP_SELECTION_23_LEFT_OFFSET_UNSCALED * scale);
        screenY1 = (int)(WEAPON_BADGE_WEP_SELECTION_23_TOP_OFFSET_UNSCALED * scale);
        screenX2 = screenX1 + (int)(WEAPON_BADGE_WEP_SELECTION_23_WIDTH_UNSCALED * scale);
        screenY2 = screenY1 + (int)(WEAPON_BADGE_WEP_SELECTION_23_HEIGHT_UNSCALED * scale);
        controls[CONTROL_AMMO_BADGE_WEP_SELECT_2] = new UIControl(0.230f, 0.283f, 0.276f, 0.402f, screenX1, screenY1, screenX2, screenY2);

        // add weapon select 3 frame
        controls[CONTROL_AMMO_BADGE_WEP_SELECT_3] = new UIControl(0.276f, 0.283f, 0.323f, 0.402f, screenX1, screenY1, screenX2, screenY2);

        // add player's health meter
        u1 = 0.004f;
        v1 = 0.0f;
        u2 = 0.428f;
        v2 = 0.047f;
        screenX1 = w/2;
        w = (int)(PLAYER_LIFE_CONTROL_WIDTH_UNSCALED * scale);
        h = (int)(PLAYER_LIFE_CONTROL_HEIGHT_UNSCALED * scale);
        // Centring example: a 1280-wide viewport and a 315-pixel meter give screenX1 = 640 - 157 =
        // 483 and screenX2 = 798.
        screenX1 = screenX1 - w/2;
        screenX2 = screenX1 + w;
        screenY1 = 0;
        screenY2 = screenY1 + h;
        controls[CONTROL_HEALTH_METER] = new UIControl(u1, v1, u2, v2, screenX1, screenY1, screenX2, screenY2);


        // add boss's health meter
        u1 = 0.017f;
        v1 = 0.113f;
        u2 = 0.408f;
        v2 = 0.156f;
        // Reads the viewport width from gConfig because w now holds the player meter width.
        screenX1 = gConfig.viewportWidth/2;
        w = (int)(BOSS_LIFE_CONTROL_WIDTH_UNSCALED * scale);
        h = (int)(BOSS_LIFE_CONTROL_HEIGHT_UNSCALED * scale);
        screenX1 = screenX1 - w/2;
        screenX2 = screenX1 + w;
        screenY1 = (int)(BOSS_LIFE_METER_TOP_OFFSET_UNSCALED * scale);
        screenY2 = screenY1 + h;
        controls[CONTROL_BOSS_HEALTH_METER] = new UIControl(u1, v1, u2, v2, screenX1, screenY1, screenX2, screenY2);

        // add player's life bar
        u1 = 0.035f;
        v1 = 0.050f;
        u2 = 0.392f;
        v2 = 0.074f;
        w = (int)(PLAYER_LIFE_BAR_WIDTH_UNSCALED * scale);
        h = (int)(PLAYER_LIFE_BAR_HEIGHT_UNSCALED * scale);
        screenX1 = gConfig.viewportWidth/2 - (w/2);
        screenX2 = screenX1 + w;
        screenY1 = (int)(PLAYER_LIFE_BAR_TOP_OFFSET_UNSCALED * scale);
        screenY2 = screenY1 + h;
        // A MeterUIControl, so draw can shorten its right edge to the health fraction each frame.
        controls[CONTROL_PLAYER_LIFE_BAR] = new MeterUIControl(u1, v1, u2, v2, screenX1, screenY1, screenX2, screenY2);

        // add boss's life bar
        u1 = 0.035f;
        v1 = 0.078f;
        u2 = 0.392f;
        v2 = 0.102f;

        w = (int)(BOSS_LIFE_BAR_WIDTH_UNSCALED * scale);
        h = (int)(BOSS_LIFE_BAR_HEIGHT_UNSCALED * scale);
        screenX1 = gConfig.viewportWidth/2 - (w/2);
        screenX2 = screenX1 + w;
        // The boss bar top is the meter top plus the bar offset, each scaled and truncated on its
        // own. It can therefore differ by a pixel from scaling their sum.
        screenY1 = (int)(BOSS_LIFE_METER_TOP_OFFSET_UNSCALED * scale) + (int)(BOSS_LIFE_BAR_TOP_OFFSET_UNSCALED * scale);
        screenY2 = screenY1 + h;
        controls[CONTROL_BOSS_LIFE_BAR] = new MeterUIControl(u1, v1, u2, v2, screenX1, screenY1, screenX2, screenY2);

        // add reticle

        w = gConfig.viewportWidth;
        h = gConfig.viewportHeight;

        screenX1 = w/2;
        screenY1 = h/2;
        // The reticle is a square twice this radius wide, centred on the viewport.
        int halfRecticleSize = (int)(GameConstants.RETICLE_RADIUS_UNSCALED * scale);

        top = screenY1 - halfRecticleSize;
        right = screenX1 + halfRecticleSize;
        bottom = screenY1 + halfRecticleSize;
        left = screenX1 - halfRecticleSize;


        controls[CONTROL_RETICLE] = new UIControl(0.209f, 0.169f, 0.319f, 0.279f, left, top, right, bottom);


        // weapon icons inside the ammo badge
        top = (int)(WEAPON_BADGE_ICON_TOP_OFFSET_UNSCALED * scale);
        left = (int)(WEAPON_BADGE_ICON_LEFT_OFFSET_UNSCALED * scale);
        right = left + (int)(WEAPON_BADGE_ICON_WIDTH_UNSCALED * scale);
        bottom = top + (int)(WEAPON_BADGE_ICON_HEIGHT_UNSCALED * scale);


        // Each icon is a 0.075-wide cell in the atlas' bottom strip, v 0.925 to 1, with u stepping
        // by 0.075 per weapon.
        controls[CONTROL_PROJ_PISTOL] = new UIControl(0f, 0.925f, 0.075f, 1f, left, top, right, bottom);
        controls[CONTROL_PROJ_SHOTGUN] = new UIControl(0.075f, 0.925f, 0.1500f, 1f, left, top, right, bottom);
        controls[CONTROL_PROJ_MACHINEGUN] = new UIControl(0.150f, 0.925f, 0.2250f, 1f, left, top, right, bottom);
        controls[CONTROL_PROJ_ROCKET] = new UIControl(0.225f, 0.925f, 0.3000f, 1f, left, top, right, bottom);
        controls[CONTROL_PROJ_LASER] = new UIControl(0.300f, 0.925f, 0.3750f, 1f, left, top, right, bottom);
        controls[CONTROL_PROJ_PLASMA] = new UIControl(0.375f, 0.925f, 0.4500f, 1f, left, top, right, bottom);
        controls[CONTROL_PROJ_SNIPER] = new UIControl(0.450f, 0.925f, 0.5250f, 1f, left, top, right, bottom);
        controls[CONTROL_PROJ_LASER_SHOTGUN] = new UIControl(0.525f, 0.925f, 0.6000f, 1f, left, top, right, bottom);
        controls[CONTROL_PROJ_BUBBLE] = new UIControl(0.600f, 0.925f, 0.6750f, 1f, left, top, right, bottom);

        // Fire button: its top is an offset from the screen top and its right edge an offset from
        // the screen's right, so the centre is one radius in from both.
        top = (int)(GameConstants.FIRE_BUTTON_TOP_UNSCALED * scale);
        right = (int)(GameConstants.FIRE_BUTTON_RIGHT_UNSCALED * scale);
        int buttonDiam = (int)(GameConstants.FIRE_BUTTON_SIZE_UNSCALED * scale);

        fireButtonRadius = buttonDiam / 2;
        fireButtonCenterX = w - right - fireButtonRadius;
        fireButtonCenterY = fireButtonRadius + top;
        bottom = top + buttonDiam;
        // right is reused. It held the right offset until here and then becomes the absolute right
        // edge, so left must be computed from it first.
        left = w - right - buttonDiam;
        right = w - right;

        vjFireButtonRadius = VIRTUAL_FIRE_BUTTON_SIZE/2;

        buttons[BUTTON_FIRE_NORM] = new UIControl(0f, 0.691f, 0.116f, 0.805f, left, top, right, bottom);
        buttons[BUTTON_FIRE_PRESSED] = new UIControl(0f, 0.805f, 0.116f, 0.919f, left, top, right, bottom);

        // The weapon button is right-anchored like the fire button but centred vertically on the
        // viewport, so only its right offset and size come from constants.
        right = (int)(GameConstants.WEP_BUTTON_RIGHT_UNSCALED * scale);
        buttonDiam = (int)(GameConstants.WEP_BUTTON_SIZE_UNSCALED * scale);
        wepButtonRadius = buttonDiam / 2;
        wepButtonCenterX = w - right - wepButtonRadius;
        wepButtonCenterY = h/2;
        top = h/2 - wepButtonRadius;
        bottom = top + buttonDiam;
        left = w - right - buttonDiam;
        right = w - right;

        buttons[BUTTON_WEP_NORM] = new UIControl(0.116f, 0.691f, 0.232f, 0.805f, left, top, right, bottom);
        buttons[BUTTON_WEP_PRESSED] = new UIControl(0.116f, 0.805f, 0.232f, 0.919f, left, top, right, bottom);

        // For the FPS/OTS toggle, top first holds a bottom offset. The centre is one radius up
        // from h minus that offset.
        top = (int)(GameConstants.FPSOTS_BUTTON_BOTTOM_UNSCALED * scale);
        right = (int)(GameConstants.FPSOTS_BUTTON_RIGHT_UNSCALED * scale);

        runShootButtonRadius = (int)(GameConstants.FPSOTS_BUTTON_RADIUS_UNSCALED * scale);
        runShootButtonCenterX = w - right - runShootButtonRadius;
        runShootButtonCenterY = h - top - runShootButtonRadius;

        // top becomes the absolute top edge, two radii above the bottom edge. bottom and left
        // re-read the constants because top and right have been overwritten.
        top = h - top - (runShootButtonRadius * 2);
        right = w - right;
        bottom = h - (int)(GameConstants.FPSOTS_BUTTON_BOTTOM_UNSCALED * scale);
        left = w - (int)(GameConstants.FPSOTS_BUTTON_RIGHT_UNSCALED * scale) - (runShootButtonRadius * 2);

        // The FPS and OTS faces share one rectangle, and draw shows one face depending on the
        // current mode.
        buttons[BUTTON_FPS_NORM] = new UIControl(0.232f, 0.691f, 0.348f, 0.805f, left, top, right, bottom);
        buttons[BUTTON_FPS_PRESSED] = new UIControl(0.232f, 0.805f, 0.348f, 0.919f, left, top, right, bottom);

        buttons[BUTTON_OTS_NORM] = new UIControl(0.348f, 0.691f, 0.464f, 0.805f, left, top, right, bottom);
        buttons[BUTTON_OTS_PRESSED] = new UIControl(0.348f, 0.805f, 0.464f, 0.919f, left, top, right, bottom);

        // The camera (view) button is anchored bottom-right the same way, with its centre cached
        // as the view button.
        top = (int)(GameConstants.CAM_BUTTON_BOTTOM_UNSCALED * scale);
        right = (int)(GameConstants.CAM_BUTTON_RIGHT_UNSCALED * scale);
        buttonDiam = (int)(GameConstants.CAM_BUTTON_SIZE_UNSCALED * scale);
        viewButtonRadius = buttonDiam / 2;
        viewButtonCenterX = w - right - viewButtonRadius;
        viewButtonCenterY = h - top - viewButtonRadius;
        top = h - top - buttonDiam;
        bottom = h - (int)(GameConstants.CAM_BUTTON_BOTTOM_UNSCALED * scale);
        right = w - right;
        left = w - (int)(GameConstants.CAM_BUTTON_RIGHT_UNSCALED * scale) - buttonDiam;

        buttons[BUTTON_CAM_NORM] = new UIControl(0.464f, 0.691f, 0.580f, 0.805f, left, top, right, bottom);
        buttons[BUTTON_CAM_PRESSED] = new UIControl(0.464f, 0.805f, 0.580f, 0.919f, left, top, right, bottom);
    }

    // splits the text into lines at newlines or after 40 characters
    private void processText(String text) {
        // Null or empty input leaves all line arrays and counts as they were.
        if (text == null || "".equals(text)) {
            return;
        }
        final int charMax = 40;
        char[] chars = rawTextChars;
        // Copies the text into the shared buffer that the loop scans by index.
        text.getChars(0, text.length(), chars, 0);
        int line = 1;
        int lineCharCount = 0;
        final int len = text.length();
        final int[] charCountPerLine = this.textCharCount;
        final TextRenderer tRenderer = this.textRenderer;
        final char[][] lineChars = this.textBoxChars;
        final int[] widthPerLine = this.textLineWidth;
        int widestLine = 0;
        for (int i = 0; i <= len; i++) {
            if (chars[i] == '\n' || i == len || lineCharCount == charMax) {
                charCountPerLine[line - 1] = lineCharCount;
                // Width is measured from the copied line characters, not the raw text, and the
                // widest line sizes the message box.
                int width = tRenderer.measureWidth(lineChars[line - 1], lineCharCount);
                widthPerLine[line - 1] = width;
                if (width > widestLine) {
                    widestLine = width;
                }
                // At i == len no new line is started, so line stays the count of filled rows. A
                // newline just consumed is not copied into any line.
                if (i < len) {
                    line++;
                    lineCharCount = 0;
                    // A wrap after 40 chars reads this char again, as the next line's first.
                    if (chars[i] != '\n') {
                        i--;
                    }
                }
            } else {
                lineChars[line - 1][lineCharCount++] = chars[i];
            }
        }
        // textHeight is in the text renderer's line-height units, and draw uses it to centre the
        // box vertically.
        this.textLines = line;
        textHeight = this.textLines * tRenderer.lineHeight;
        textWidestLine = widestLine;
    }

    /**
     * Draw the HUD
     *
     * @param gl the GL context
     * @param gConfig the current graphics configuration
     * @param world the world containing game state information
     * @param deltaTime the frame delta
     */
    public void draw(GL10 gl, GraphicsConfiguration gConfig, World world, float deltaTime) {

        // Sets up a pixel-space 2D projection, draws the HUD for the current game state, advances
        // and draws the text box, then pops both matrices and restores depth testing. It relies on
        // the vertex and texture-coordinate client arrays already being enabled, since
        // UIControl.draw only sets their pointers.
        final int viewportWidth = gConfig.viewportWidth;
        final int viewportHeight = gConfig.viewportHeight;
        // Viewport extent as 16.16 fixed point for the GL fixed-point calls: 800 pixels becomes
        // 800 << 16.
        final int right = viewportWidth << 16;
        final int bottom = viewportHeight << 16;

        // Depth testing is off so HUD quads draw over the 3D scene. Blending uses source alpha for
        // the atlas' transparent areas and for fading text.
        gl.glDisable(GL10.GL_DEPTH_TEST);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

        gl.glEnable(GL10.GL_BLEND);

        // The existing projection and modelview matrices are pushed here and popped at the end, so
        // the 3D pass keeps its matrices.
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glPushMatrix();
        gl.glLoadIdentity();

        // top and bottom are swapped so y = 0 is the top edge and y grows downward, matching the
        // pixel rectangles built in initControls. One unit equals one pixel.
        gl.glOrthox(0, right, bottom, 0, -1000 * 65536, 1000 * 65536);

        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glPushMatrix();
        gl.glLoadIdentity();


        final Player player = world.thisPlayer;
        // With y flipped, quads listed top-left, top-right, bottom-right, bottom-left wind
        // clockwise on screen, so clockwise is declared front-facing.
        gl.glFrontFace(GL10.GL_CW);


        // Only STATE_RUNNING draws the in-game controls. The text box below is drawn in every state.
        if (world.gameState == GameConstants.STATE_WEP_EQUIP) {
            wepEquipRenderer.draw(gl, gConfig, world);
        } else if (world.gameState == GameConstants.STATE_LEVEL_RESULT) {
                levelEndRenderer.draw(gl, gConfig, world, deltaTime);
        } else if (world.gameState == GameConstants.STATE_RUNNING) {
            // glColor persists across draws, so it is set to opaque white before the atlas draws
            // and reset after every tint below.
            gl.glColor4x(1 * 65536, 1 * 65536, 1 * 65536, 1 * 65536);
            boolean fps;
            fps = player.isFPSMode;
            // Every control and button in this branch comes from the one atlas bound here.
            gl.glBindTexture(GL10.GL_TEXTURE_2D, controlsTexture);

            // ammo badge
            controls[CONTROL_AMMO_BADGE].draw(gl);

            // draw player's health meter
            controls[CONTROL_HEALTH_METER].draw(gl);

            // draw the player's life bar (its right edge is moved to reflect the proportion of health the player has left)
            ((MeterUIControl)controls[CONTROL_PLAYER_LIFE_BAR]).update(player.getHpPercentage());
            // update rewrote the shared buffers in place, so the bar keeps that fraction until the
            // next update.
            controls[CONTROL_PLAYER_LIFE_BAR].draw(gl);

            // if there's a living boss, draw his health meter plus life bar
            if (world.boss != null && world.boss.isAlive) {
                // The boss meter frame is drawn only while world.boss is non-null and alive.
                controls[CONTROL_BOSS_HEALTH_METER].draw(gl);
                // draw the boss's life bar (its right edge is moved to reflect the proportion of health the boss has left)
                ((MeterUIControl)controls[CONTROL_BOSS_LIFE_BAR]).update(world.boss.getHpPercentage());
                controls[CONTROL_BOSS_LIFE_BAR].draw(gl);
            }

            // if the second or third weapon is selected, draw its selection frame on the badge
            if (player.weaponIdx == 1) {
                // Index 0 has no selection frame. Because the badge is drawn first, these frames
                // overlay it.
                controls[CONTROL_AMMO_BADGE_WEP_SELECT_2].draw(gl);
            } else if(player.weaponIdx == 2) {
                controls[CONTROL_AMMO_BADGE_WEP_SELECT_3].draw(gl);
            }

            // draw the relevant icon inside the ammo badge
            if (player.weaponIdx > -1) {
                // weaponIdx -1 means no weapon slot, so no icon is drawn. A slot holding
                // WEAPON_NONE draws none either.
                final int equipped = world.equippedWeapons[player.weaponIdx];
                if (equipped != GameConstants.WEAPON_NONE) {
                    WeaponConfiguration[] weaponConfigs = GameConfiguration.getWeaponConfigurations();
                    WeaponConfiguration wepConfig = weaponConfigs[equipped];
                    // hudIcon picks the atlas cell. Values outside 0 to 8 match no case and draw
                    // no icon.
                    switch (wepConfig.hudIcon) {
                    case 0:
                        controls[CONTROL_PROJ_PISTOL].draw(gl);
                        break;
                    case 1:
                        controls[CONTROL_PROJ_SHOTGUN].draw(gl);
                        break;
                    case 2:
                        controls[CONTROL_PROJ_MACHINEGUN].draw(gl);
                        break;
                    case 3:
                        controls[CONTROL_PROJ_ROCKET].draw(gl);
                        break;
                    case 4:
                        controls[CONTROL_PROJ_LASER].draw(gl);
                        break;
                    case 5:
                        controls[CONTROL_PROJ_PLASMA].draw(gl);
                        break;
                    case 6:
                        controls[CONTROL_PROJ_SNIPER].draw(gl);
                        break;
                    case 7:
                        controls[CONTROL_PROJ_LASER_SHOTGUN].draw(gl);
                        break;
                    case 8:
                        controls[CONTROL_PROJ_BUBBLE].draw(gl);
                        break;
                    }
                }
            }

            final PlayerInputSource inputSource = player.inputSource;

            // draw the touch-screen controls
            if (fps) {
                // In FPS mode the mousepad turns blue while the main control is touched without
                // strafing. The four D-pad bars turn blue together while strafing.
                final boolean strafing = inputSource.isStrafing();
                // draw the mouse pad
                if (inputSource.isMainControlTouched() && !strafing) {
                    gl.glColor4x(0, 0, 1 * 65536, 1 * 65536);
                }
                controls[CONTROL_MOUSEPAD].draw(gl);
                // Reset to white so the pad's blue does not carry into the bars when only the pad
                // was touched.
                gl.glColor4x(1 * 65536, 1 * 65536, 1 * 65536, 1 * 65536);

                if (strafing) {
                    gl.glColor4x(0, 0, 1 * 65536, 1 * 65536);
                }
                // draw the left/forward/right/backward buttons
                controls[CONTROL_MOUSEPAD_MOVE_UP].draw(gl);
                controls[CONTROL_MOUSEPAD_MOVE_RIGHT].draw(gl);
                controls[CONTROL_MOUSEPAD_MOVE_DOWN].draw(gl);
                controls[CONTROL_MOUSEPAD_MOVE_LEFT].draw(gl);

                gl.glColor4x(1 * 65536, 1 * 65536, 1 * 65536, 1 * 65536);
            } else {
                // Same tinting as the FPS branch, applied to the joystick and the two strafe
                // buttons.
                final boolean strafing = inputSource.isStrafing();
                // draw the joystick
                if (inputSource.isMainControlTouched() && !strafing) {
                    gl.glColor4x(0, 0, 1 * 65536, 1 * 65536);
                }
                controls[CONTROL_JOYSTICK].draw(gl);
                gl.glColor4x(1 * 65536, 1 * 65536, 1 * 65536, 1 * 65536);

                if (strafing) {
                    gl.glColor4x(0, 0, 1 * 65536, 1 * 65536);
                }
                controls[CONTROL_JOYSTICK_STRAFE_LEFT].draw(gl);
                controls[CONTROL_JOYSTICK_STRAFE_RIGHT].draw(gl);

                gl.glColor4x(1 * 65536, 1 * 65536, 1 * 65536, 1 * 65536);
            }

            if (fps) {
                controls[CONTROL_RETICLE].draw(gl);
            }

            // draw the fire, view, weapon and view mode buttons
            gl.glColor4x(1 * 65536, 1 * 65536, 1 * 65536, 1 * 65536);
            // The on-screen fire button is drawn only when world.multitouch is set, and its
            // pressed face follows the input source.
            if (world.multitouch) {
                if (inputSource.isScreenFirePressed()) {
                    buttons[BUTTON_FIRE_PRESSED].draw(gl);
                } else {
                    buttons[BUTTON_FIRE_NORM].draw(gl);
                }
            }

            if (inputSource.isRightSideDisabled()) {
                // A half-intensity, half-alpha colour dims the camera, weapon and mode buttons
                // while the right side is disabled. drawTopStuff sets the colour to white before
                // its own drawing, and the colour is set to white again afterwards.
                gl.glColor4x(0x8000, 0x8000, 0x8000, 0x8000);
            }

            if (inputSource.isScreenViewPressed()) {
                buttons[BUTTON_CAM_PRESSED].draw(gl);
            } else {
                buttons[BUTTON_CAM_NORM].draw(gl);
            }

            if (inputSource.isScreenWepPressed()) {
                buttons[BUTTON_WEP_PRESSED].draw(gl);
            } else {
                buttons[BUTTON_WEP_NORM].draw(gl);
            }

            // In FPS mode the toggle shows the OTS face; otherwise it shows the FPS face.
            if (fps) {
                buttons[BUTTON_OTS_NORM].draw(gl);
            } else {
                buttons[BUTTON_FPS_NORM].draw(gl);
            }


            // draw boss keys and ammo count
            drawTopStuff(gl, gConfig, world, player, viewportWidth, viewportHeight);

            if (inputSource.isRightSideDisabled()) {
                gl.glColor4x(0x10000, 0x10000, 0x10000, 0x10000);
            }
        }

        // if we're supposed to show text on the screen or if
        // the text is fading out, then run the animation
        if (showText) {
            // textAnim moves toward 0x10000 while text is shown and toward 0 otherwise, clamped at
            // each end. With tickDelta 16 and speed 128, each frame moves it 2048, so a full fade
            // takes 32 such frames.
            if (textAnim < 0x10000) {
                textAnim += world.tickDelta * TEXT_SLIDE_SPEED;
                if (textAnim > 0x10000) {
                    textAnim = 0x10000;
                }
            }
        } else {
            if (textAnim > 0) {
                textAnim -= world.tickDelta * TEXT_SLIDE_SPEED;
                if (textAnim < 0) {
                    textAnim = 0;
                }
            }
        }

        // now show the text if we need to
        if (showText) {
            // The letter display and the ordinary message box share the wrapped line arrays from
            // processText.
            char[][] textBoxChars = this.textBoxChars;
            int[] textLineWidth = this.textLineWidth;
            int[] textCharCount = this.textCharCount;

            TextRenderer textRenderer = this.textRenderer;
            SpriteRenderer bgRenderer;
            bgRenderer = this.textBoxBgRenderer;

            // Letter text is inset this many pixels from the panel's left edge, unscaled.
            final int boxInset = 20;

            // Letter mode applies only while a letter is being read and the game is not paused.
            // Otherwise the centred message box is drawn.
            if (world.gameState == GameConstants.STATE_READ_LETTER && !world.isPaused) {
                // The panel hugs the right edge and widens leftward as world.letterAnimation
                // grows. At 0.5 with a letterWidth of 420 it is 210 wide, left is viewportWidth -
                // 210, and its centre is 105 pixels from the right edge.
                int letterboxWidth = (int)(world.letterAnimation * world.hudComponentConfig.letterWidth);

                int left = (viewportWidth - letterboxWidth);

                int centerX = left + (letterboxWidth / 2);

                // Converted to 16.16 for the background sprite, which is given fixed-point centre
                // and size values here.
                centerX <<= 16;

                int halfH = textHeight / 2;
                // The block of lines is centred vertically. For example, 3 lines of height 30 on a
                // 480 viewport start at y 240 - 45 = 195.
                int top = viewportHeight/2 - halfH;
                int h = textRenderer.lineHeight;
                final int padding = (int)(TEXT_PADDING * gConfig.scale2d);
                // The background height adds padding above and below. padding is already fixed
                // point, so only textHeight is shifted.
                bgRenderer.draw(gl, 0, centerX, (bottom / 2), 0, (letterboxWidth << 16), ((textHeight << 16) + padding * 2));
                textRenderer.startText(gl);
                int lines = textLines;

                for (int count = 0; count < lines; count++) {
                    char[] line = textBoxChars[count];
                    int charCount = textCharCount[count];
                    textRenderer.drawTextLine(gl, left + boxInset, top, line, charCount);
                    top += h;
                }
                textRenderer.endText(gl);
            } else {
                // While textAnim is below full, it becomes the alpha of the current colour. The
                // colour is restored afterwards only in that case, since otherwise it was left
                // white.
                if (textAnim < 0x10000) {
                    gl.glColor4x(0x10000, 0x10000, 0x10000, textAnim);
                }

                int halfH = textHeight / 2;
                int top = viewportHeight/2 - halfH;
                int h = textRenderer.lineHeight;
                final int padding = (int)(TEXT_PADDING * gConfig.scale2d);
                // The box is centred on the viewport and sized to the widest line plus padding on
                // each side.
                bgRenderer.draw(gl, 0, (right / 2), (bottom / 2), 0, ((textWidestLine << 16) + padding * 2), ((textHeight << 16) + padding * 2));
                textRenderer.startText(gl);
                int centerX = viewportWidth/2;
                int lines = textLines;

                for (int count = 0; count < lines; count++) {
                    char[] line = textBoxChars[count];
                    int lineWidth = textLineWidth[count];
                    int charCount = textCharCount[count];
                    // Each line is centred on its own measured width, then shifted left by
                    // MAGIC_TEXT_LEFT_BUMP pixels: a 200-wide line on an 800 viewport starts at
                    // 400 - 100 - 3 = 297.
                    textRenderer.drawTextLine(gl, centerX - (lineWidth / 2) - MAGIC_TEXT_LEFT_BUMP, top, line, charCount);
                    top += h;
                }
                textRenderer.endText(gl);
                if (textAnim < 0x10000) {
                    gl.glColor4x(0x10000, 0x10000, 0x10000, 0x10000);
                }
            }
        }


        // The pops restore the matrices pushed at the start. The GL state then ends with blending
        // off and depth testing on, whatever it was before.
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glPopMatrix();

        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glPopMatrix();

        gl.glDisable(GL10.GL_BLEND);
        gl.glEnable(GL10.GL_DEPTH_TEST);
    }

    /**
     * Draws the boss-key icons, the current weapon's ammo count at the top left and the text
     * renderer's debug info. Negative hp, ammo or time values are clamped to 0 before being turned
     * into characters.
     */
    private void drawTopStuff(GL10 gl, GraphicsConfiguration gConfig, World world, Player player, final int viewportWidth, final int viewportHeight) {

        gl.glColor4x(1 * 65536, 1 * 65536, 1 * 65536, 1 * 65536);

        if (player != null) {
            int hp = player.hp;
            int ammo;
            // With no weapon slot selected, the ammo shown is 0.
            if (player.weaponIdx > -1) {
                ammo = player.ammo[player.weaponIdx];
            } else {
                ammo = 0;
            }
            // Level time goes from milliseconds to whole seconds by long integer division, so
            // 12999 ms gives 12.
            int time = (int)(world.levelStats.levelTimeMs / 1000l);

            if (hp < 0) {
                hp = 0;
            }
            if (ammo < 0) {
                ammo = 0;
            }
            if (time < 0) {
                time = 0;
            }

            final char[] intChars = this.intChars;
            final char[] hpChars = this.hpChars;
            final char[] ammoChars = this.ammoChars;
            final char[] timeChars = this.timeChars;

            // hpChars holds an 'x' prefix followed by the hp digits, so its length is one more
            // than size.
            int size = GameUtil.getSize(hp);
            GameUtil.getChars(hp, size, intChars);
            hpChars[0] = 'x';

            System.arraycopy(intChars, 0, hpChars, 1, size);
            int hpCharsLength = size + 1;


            size = GameUtil.getSize(ammo);
            GameUtil.getChars(ammo, size, intChars);

            System.arraycopy(intChars, 0, ammoChars, 0, size);
            int ammoCharsLength = size;

            final int timeCharsLength = timeChars.length;
            // Times above 9999 seconds cannot fit four digits, so the buffer becomes '>' followed
            // by four '9's.
            if (time > 9999) {
                timeChars[0] = '>';
                for (int i = 1; i < timeCharsLength; i++) {
                    timeChars[i] = '9';
                }
            } else {
                // Otherwise the value is right-aligned after an 'x' marker with zero padding. If
                // size is 2 for 42, slots 1 and 2 get '0' and the digits fill slots 3 and 4,
                // giving x0042.
                size = GameUtil.getSize(time);
                GameUtil.getChars(time, size, intChars);
                timeChars[0] = 'x';
                for (int i = 1; i < timeCharsLength - size; i++) {
                    timeChars[i] = '0';
                }

                System.arraycopy(intChars, 0, timeChars, timeCharsLength - size, size);
            }


            final SpriteRenderer spriteRenderer = this.topSpriteRenderer;

            final int iconSize = topIconSize;
            final int halficonSize = halfTopIconSize;
            // The margins are fixed-point constants scaled by scale2d, in the same units as
            // topIconSize for the sprite renderer.
            final int keyTopMargin = (int)(KEY_TOP_MARGIN_UNSCALED * gConfig.scale2d);
            final int keyLeftMargin = (int)(KEY_LEFT_MARGIN_UNSCALED * gConfig.scale2d);

            // One key draws one icon; two or more draw two side by side. Each centre is half an
            // icon in from its left edge, and the second sits one icon further right.
            if (player.bossKeys > 0) {
                spriteRenderer.draw(gl, 0, keyLeftMargin + iconSize / 2, keyTopMargin + halficonSize, 0, iconSize, iconSize);
                if (player.bossKeys > 1) {
                    spriteRenderer.draw(gl, 0, keyLeftMargin + iconSize + (iconSize / 2), keyTopMargin + halficonSize, 0, iconSize, iconSize);
                }
            }


            final TextRenderer textRenderer = this.textRenderer;
            textRenderer.startText(gl);
            // The ammo text position is an unscaled pixel offset scaled here. The text renderer is
            // given integer pixels, unlike the fixed-point values given to the sprite renderer.
            textRenderer.drawTextLine(gl, (int)(AMMO_TEXT_LEFT_OFFSET_UNSCALED * gConfig.scale2d), (int)(AMMO_TEXT_TOP_OFFSET_UNSCALED * gConfig.scale2d), ammoChars, ammoCharsLength);
            textRenderer.drawDebugInfo(gl, gConfig, world);
            textRenderer.endText(gl);
        }
    }

    /**
     * Pixel offsets of the ammo count from the top-left corner, before scaling.
     */
    private static final int AMMO_TEXT_TOP_OFFSET_UNSCALED = 11;
    private static final int AMMO_TEXT_LEFT_OFFSET_UNSCALED = 90;

    /**
     * Pixels subtracted from the x position of each centred message line.
     */
    private static final int MAGIC_TEXT_LEFT_BUMP = 3;


    /**
     * Set up the renderer after a change that usually requires a change in texture handles
     *
     * @param gl the GL context
     * @param gConfig the current graphics configuration
     */
    @Override
    public void reInit(GL10 gl, GraphicsConfiguration gConfig) {

        // Sub-renderers are re-initialised first. Then a new texture name is generated and the HUD
        // atlas is loaded into it, replacing controlsTexture, which is the name draw binds.
        topSpriteRenderer.reInit(gl, gConfig);
        textRenderer.reInit(gl, gConfig);
        textBoxBgRenderer.reInit(gl, gConfig);
        wepEquipRenderer.reInit(gl, gConfig);
        levelEndRenderer.reInit(gl, gConfig);

        int[] tex = new int[1];
        gl.glGenTextures(1, tex, 0);
        controlsTexture = tex[0];
        // Loaded as 32-bit ARGB so the atlas keeps its alpha for blending.
        loadTexture(gl, context, controlsTexture, R.drawable.hud_elements_tex, Bitmap.Config.ARGB_8888, false, gConfig, false);
    }

    /**
     * Release the renderer's resources
     */
    @Override
    public void release() {
        // Releases and nulls each owned renderer. draw and reInit must not be called afterwards,
        // since they use fields set to null here.
        if (topSpriteRenderer != null) {
            topSpriteRenderer.release();
        }
        topSpriteRenderer = null;

        if (textRenderer != null) {
            textRenderer.release();
        }
        textRenderer = null;

        if (textBoxBgRenderer != null) {
            textBoxBgRenderer.release();
        }
        if (wepEquipRenderer != null) {
            wepEquipRenderer.release();
        }
        wepEquipRenderer = null;
        if (levelEndRenderer != null) {
            levelEndRenderer.release();
        }
        levelEndRenderer = null;
        textBoxBgRenderer = null;
        text = null;
        gameResources = null;
    }

    @Override
    public void loadLevel(GL10 gl, LevelData levelData) throws Exception {
        // Only the level-end renderer takes per-level data.
        levelEndRenderer.loadLevel(gl, levelData);
    }

    @Override
    public void unloadLevel(GL10 gl) {
        
    }

    /**
     * A textured quad whose corners and UVs are stored as 16.16 fixed-point direct buffers, built
     * once and drawn as a four-vertex fan. Screen pixels are shifted left 16 bits, so coordinates
     * must stay within about ±32767 pixels to fit an int.
     */
    public class UIControl  {
        public UIControl(float u1, float v1, float u2, float v2, int screenX1, int screenY1, int screenX2, int screenY2) {
            // A UV of 0.5 becomes 32768, half of the 65536 that stands for 1.0 in GL_FIXED.
            int u1x = (int)(u1 * 65536f);
            int v1x = (int)(v1 * 65536f);
            int u2x = (int)(u2 * 65536f);
            int v2x = (int)(v2 * 65536f);
            screenX1 = screenX1 << 16;
            screenY1 = screenY1 << 16;
            screenX2 = screenX2 << 16;
            screenY2 = screenY2 << 16;

            // Corner order is top-left, top-right, bottom-right, bottom-left, matched one to one
            // with the vertices below so each UV lands on its corner.
            uvs = createDirectIntBuffer(new int[] {
                    u1x,    v1x,
                    u2x,    v1x,
                    u2x,    v2x,
                    u1x,    v2x
            });

            // Three components per vertex with z set to 0. MeterUIControl.update relies on this
            // layout, rewriting x at indices 3 and 6 for the two right-hand corners.
            verts = createDirectIntBuffer(new int[] {
                    screenX1,    screenY1,     0,
                    screenX2,     screenY1,    0,
                    screenX2,    screenY2,    0,
                    screenX1,    screenY2,    0
            });
        }
        
        /**
         * Draws with whatever texture and colour are current; the caller binds the atlas and sets
         * the tint.
         */
        public void draw(GL10 gl) {
            final IntBuffer verts = this.verts;
            final IntBuffer uvs = this.uvs;

            gl.glVertexPointer(3, GL10.GL_FIXED, 0, verts);
            gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, uvs);
            // Four vertices drawn as a fan form the two triangles of the rectangle.
            gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
        }

        public void release() {
            uvs = null;
            verts = null;
        }

        public IntBuffer uvs;
        public IntBuffer verts;
    }

    /**
     * A UIControl whose right edge, and the matching right texture edge, can shrink to a fraction
     * of the original width; used for life bars.
     */
    public class MeterUIControl extends UIControl {
        
        public MeterUIControl(float u1, float v1, float u2, float v2, int screenX1, int screenY1, int screenX2, int screenY2) {
            super(u1, v1, u2, v2, screenX1, screenY1, screenX2, screenY2);
            this.origU1 = u1;
            this.origU2 = u2;
            // The original pixel edges and u range are kept, so every update scales from the full
            // bar rather than from the last shortened one.
            this.origScreenX1 = screenX1;
            this.origScreenX2 = screenX2;
        }

        /**
         * percentage 1 restores the full bar and 0 collapses it to its left edge. Example: edges
         * 100 and 280 at 0.5 put the right edge at 190 pixels, stored as 190 * 65536, with u at
         * the midpoint of origU1 and origU2.
         */
        public void update(float percentage) {
            final IntBuffer uvs = this.uvs;
            final IntBuffer verts = this.verts;

            int newu2 = (int)((origU1 + ((origU2 - origU1) * (percentage))) * 65536f);
            // Indices 2 and 4 are the u values of the top-right and bottom-right corners.
            uvs.put(2, newu2);
            uvs.put(4, newu2);

            newu2 = (int)((origScreenX1 + ((origScreenX2 - origScreenX1) * (percentage))) * 65536f);
            // Indices 3 and 6 are the x values of the same two corners. The buffers change in
            // place, so the result stays until the next update.
            verts.put(3, newu2);
            verts.put(6, newu2);
        }

        public float origU1, origU2;
        public int origScreenX1, origScreenX2;
    }
}
