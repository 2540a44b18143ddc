/*
 * Gathers the game's shared settings as interface constants, which any implementing class can use
 * without qualification. These cover frame and AI timing, physics values in 16.16 fixed point,
 * sound, state and camera IDs, camera perspective tables, touch-control sizes, and preference keys
 * with their defaults. Every value is a compile-time constant except the four perspective arrays
 * and HALF_OBJECT_FOV_RADS. Compile-time constants are copied into the classes that read them, so
 * changing one means recompiling those classes. The array contents are the only mutable data here.
 */
package com.zalretra.deadlychambers;

public interface GameConstants {
	
	/*
	 * Some general/math related graphical parameters
	 */
	public static final int INPUT_QUEUE_SIZE = 20;
	public static final long MAX_UPDATE_TIME = 100; //max update of 1/10 a second to prevent going too far in time!
	public static final int GRAVITY_ZX = -642252;
	/**
	 * Factor of 1/65536 that turns a 16.16 fixed-point int into a float; for example 1966080 times
	 * this factor is 30.0F.
	 */
	public static final float FP_TO_FLOAT_MUL = (1F / (float)(1 << 16));
	public static final boolean FRUSTUM_CULLING_ENABLED = true;
	public static final long TICK_DELAY = 14;
	public static final int MAX_FPS = 70;
		
	/*
	 * Android specific configuration parameters
	 */
	public static final String HANDLER_MESSAGE = "Message";
	public static final String MESSAGE_NO_GPU = "NoGpu";
	public static final int MIN_IXRILIA_API = 5;
	public static final int ONLINE_CLIENT_VERSION = 1;
	
	/*
	 * Play modes
	 */
	public static final int GAME_MODE_QUICK_PLAY       = 0;
	public static final int GAME_MODE_STORY            = 1;
	
	/*
	 * Difficulty settings and multipliers
	 */
	public static final int DIFFICULTY_EASY          = 0;
	public static final int DIFFICULTY_NORMAL        = 1;
	public static final int DIFFICULTY_HARD          = 2;
	public static final int DIFFICULTY_DEADLY        = 3;
	
	/**
	 * Both multipliers are below 1: a 50-point value scaled by 0.6 becomes 30, and scaled by 0.9
	 * it becomes 45.
	 */
	public static final float EASY_PLAYER_PROJECTILE_DAMAGE_MULT = 0.6F;
	public static final float NORMAL_PLAYER_PROJECTILE_DAMAGE_MULT = 0.9F;
	
	public static final float ENEMY_DAMAGE_RANDOMNESS = 0.1F; //+-10%
	
	public static final float ENEMY_MATERIAL_RESISTANCE_MULT = 0.5F;

	/*
	 * Sound configuration parameters and IDs
	 */
	public static final float SOUND_RANDOMNESS = 0.05F;

	/**
	 * Every sound ID below is distinct, but they are not declared in numeric order, so check the
	 * whole list before choosing a new value. For example, 0x0007 is declared after 0x0008, and
	 * SOUND_DOOR2 is 0x002B, just above the boss range.
	 */
	public static final int SOUND_CONCRETE_STEP_LEFT  = 0x0001;		
	public static final int SOUND_CONCRETE_STEP_RIGHT = 0x0002;	
	
	public static final int SOUND_SM_MACHINE_GUN      = 0x0003;
	public static final int SOUND_ASSAULT_RIFLE       = 0x0005;
	public static final int SOUND_HAND_GUN            = 0x0008;
	public static final int SOUND_BAZOOKA             = 0x0007;
	public static final int SOUND_MINI_GUN            = 0x000C;
	
	public static final int SOUND_EXPLOSION           = 0x0009;
	
	public static final int SOUND_LASER_GUN           = 0x000A;
	public static final int SOUND_LASER_SG            = 0x001A;
	
	public static final int SOUND_PLAYER_HURT1        = 0x000E;
	public static final int SOUND_PLAYER_DEATH1       = 0x000F;
	public static final int SOUND_PLAYER_CHEER1       = 0x0010;
	
	public static final int SOUND_SPAWN              = 0x0011;

	public static final int SOUND_ITEM                = 0x0012;

	public static final int SOUND_CAPTOR_LAUGH        = 0x0013;
	public static final int SOUND_CAPTOR_MUAHAHA      = 0x0014;	
	
	public static final int SOUND_DEFLECTION          = 0x0016;
	
	public static final int SOUND_WEP_CHANGE          = 0x0015;
	
	public static final int SOUND_OUTAMMO             = 0x0017;
	
	public static final int SOUND_SHOTGUN             = 0x0018;
	
	public static final int SOUND_DESERTEAGLE         = 0x0019;
	
	public static final int SOUND_BUBBLEGUN           = 0x001B;
	
	public static final int SOUND_FIREBALL            = 0x001C;
	
	public static final int SOUND_DOOR1               = 0x001E;
	public static final int SOUND_DOOR2               = 0x002B;
	
	public static final int SOUND_MONSTER1_ATTACK     = 0x001F;
	public static final int SOUND_MONSTER1_DEATH      = 0x0020;
	public static final int SOUND_MONSTER1_HURT       = 0x0021;
	
	public static final int SOUND_MONSTER2_ATTACK     = 0x0022;
	public static final int SOUND_MONSTER2_DEATH      = 0x0023;
	public static final int SOUND_MONSTER2_HURT       = 0x0024;
	
	public static final int SOUND_BOSS1               = 0x0025;
	public static final int SOUND_BOSS2               = 0x0026;
	public static final int SOUND_BOSS3               = 0x0027;
	public static final int SOUND_BOSS4               = 0x0028;
	public static final int SOUND_BOSS5               = 0x0029;
	public static final int SOUND_BOSS6               = 0x002A;
	
	/*
	 * Sound pool stream counts for high quality sound and low quality sound.
	 */
	public static final int SOUNDPOOL_STREAMS_HQ = 8;
	public static final int SOUNDPOOL_STREAMS_LQ = 6;
	
	/*
	 * Graphics configuration values
	 */
	public static final float DEFAULT_PROJ_Z_NEAR = 0.1F;
	public static final float DEFAULT_PROJ_Z_FAR = 86.5F;
		
	public static final int PERSPECTIVES = 4;
	public static final int DEFAULT_PERSPECTIVE = 1;
	public static final int DEFAULT_MOVEMENT_RATE = 90;
	
	public static final int MOVEMENT_RATE_INCREASE_AMOUNT = 20;
	public static final int DEFAULT_SPEED = 1;
	/**
	 * The same index in PERSPECTIVE_TILT, PERSPECTIVE_DISTANCE, PERSPECTIVE_HEIGHT and
	 * PERSPECTIVE_X_OFFSET describes one perspective. For example, DEFAULT_PERSPECTIVE 1 gives
	 * tilt 75, distance 1.5, height 2.0 and x offset 0.6. All four tables hold five entries, so
	 * add or remove entries in all of them together.
	 */
	public static final int[] PERSPECTIVE_TILT = {90, 75, 60, 50, 85};
	public static final float[] PERSPECTIVE_DISTANCE = {0.0F, 1.5F, 3.0F, 4.0F, 0.9F};
	/**
	 * Entries 0 and 4 repeat 1.62, the value of PLAYER_EYE, as a literal, so changing PLAYER_EYE
	 * does not update them.
	 */
	public static final float[] PERSPECTIVE_HEIGHT = {1.62F, 2.0F, 3.0F, 4.0F, 1.62F};
	public static final float[] PERSPECTIVE_X_OFFSET = {0.0F, 0.6F, 0.0F, 0.0F, 0.4F};
	
	/**
	 * States are consecutive bytes from 0x01 to 0x0F, and none uses 0, so a zeroed byte field
	 * matches no state.
	 */
	public static final byte STATE_READY = 0x01;
	public static final byte STATE_LOADING = 0x02;
	public static final byte STATE_STARTING = 0x03;
	public static final byte STATE_RUNNING = 0x04;
	public static final byte STATE_READ_LETTER = 0x05;
	public static final byte STATE_LEVEL_RESULT = 0x06;
	public static final byte STATE_NEXT_ROUND = 0x07;
	public static final byte STATE_CONTINUE = 0x08;
	public static final byte STATE_CONTINUE_PROMPT = 0x09;
	public static final byte STATE_ACHIEVEMENTS = 0x0A;
	public static final byte STATE_GAME_OVER = 0x0B;
	public static final byte STATE_ENDING_SEQUENCE = 0x0C;
	public static final byte STATE_WEP_EQUIP = 0x0D;
	public static final byte STATE_STORY_START = 0x0E;
	public static final byte STATE_WEAPON_UNLOCKED = 0x0F;
	
	/*
	 * Camera modes
	 */
	public static final byte CAMERA_MODE_FOLLOW_PLAYER = 0x00;
	public static final byte CAMERA_MODE_ROTATE_Z      = 0x01;
	public static final byte CAMERA_MODE_SIDE_VIEW     = 0x02;
	
	/*
	 * Level parameter constants
	 */
	public static final int DEFAULT_LIVES = 3;
	public static final int DEFAULT_SCORE = 0;
	public static final int DEFAULT_LEVEL = 1;
	public static final int LETTER_ANIMATION_TIME = 750;
	public static final int COUNT_DOWN = 0;
	
	/*
	 * Level area names
	 */
	public static final int LEVEL_AREA_UNKNOWN = 0x00;
	
	/*
	 * Control UI button constants.
	 */
	public static final int CAM_BUTTON_RIGHT_UNSCALED = 120;
	public static final int CAM_BUTTON_BOTTOM_UNSCALED = 20;
	public static final int CAM_BUTTON_SIZE_UNSCALED = 55;
	public static final int FIRE_BUTTON_RIGHT_UNSCALED = 10;
	public static final int FIRE_BUTTON_TOP_UNSCALED = 20;
	public static final int FIRE_BUTTON_SIZE_UNSCALED = 64;
	public static final int WEP_BUTTON_RIGHT_UNSCALED = 15;
	public static final int WEP_BUTTON_SIZE_UNSCALED = 55;
	public static final int ALL_CONTROLS_OUTSIDE_UNSCALED = 140;
	public static final int FIRE_BUTTON_TOUCH_OUTSIDE_UNSCALED = 10;
	public static final int RETICLE_RADIUS_UNSCALED = 16;
	public static final int VIEW_BUTTON_TOUCH_OUTSIDE_UNSCALED = 10;
	public static final int WEP_BUTTON_TOUCH_OUTSIDE_UNSCALED = 10;
	
	public static final int MAX_EQUIPPED_WEAPONS = 3;
	
	public static final int VIRTUAL_JOYSTICK_STRAFE_BUTTON_OFFSET_UNSCALED = 40;
	public static final int VIRTUAL_JOYSTICK_STRAFE_BUTTON_HEIGHT_UNSCALED = 77;
	public static final int VIRTUAL_JOYSTICK_STRAFE_BUTTON_WIDTH_UNSCALED = 58;
	
	public static final int FPSOTS_BUTTON_RIGHT_UNSCALED = 15;
	public static final int FPSOTS_BUTTON_BOTTOM_UNSCALED = 20;
	public static final int FPSOTS_BUTTON_RADIUS_UNSCALED = 28;
	
	public static final int FIRE_ANIMATION_DELAY = 100;

	/*
	 * Textures and animations.
	 */
	
	public static final int FIRE_FRAMES = 9;
	public static final int EXPLOSION_STANDARD_FRAMES = 16;
	public static final int EXPLOSION_PLASMA_FRAMES = 4;
	public static final int EXPLOSION_SPARK_FRAMES = 4;
	
	/*
	 * Spawn, hurt and death timings
	 */
	public static final int SPAWN_STAGGER_TIME = 750;
	public static final int SPAWN_FX_TIME = 2000;
	
	public static final int PLAYER_HURT_TIME_MS = 500;
	/**
	 * Equal to PLAYER_HURT_TIME_MS, but written as its own literal, so the two can drift apart if
	 * only one is edited.
	 */
	public static final int PLAYER_HURT_INVINCIBLE_TIME = 500;
	public static final int CREEP_HURT_TIME_MS = 500;
	public static final int PLAYER_DEATH_TIME_MS = 2000;
	public static final int CREEP_DEATH_TIME_MS = 3000;
	
	public static final float PLAYER_ENEMY_SPAWN_MIN_DISTANCE = 6F;

	/*
	 * Weapon constants
	 */
	
	public static final int WEAPON_NONE = -1;
	
	/*
	 * Wave Constants (level behavior)
	 */
	public static final int WAVE_NONE = 0;
	
	/*
	 * Physics constants
	 */
	
	public static final int STANDARD_SURFACE_FRICTION = (int)(30F * 65536);
	/**
	 * Stored as a float but on the fixed-point scale: -(100F * 65536F) is -6553600.0F, which means
	 * -100 in 16.16 units, unlike float values such as PLAYER_EYE.
	 */
	public static final float KILL_Z = -(100F * 65536F);
	
	/*
	 * AI parameters
	 */
	
	public static final int AI_FPS = 8;
	/**
	 * 1000L / 8 gives 125 between AI updates. The long division truncates when AI_FPS does not
	 * divide 1000 evenly; for example, 7 would give 142 instead of about 142.86.
	 */
	public static final long AI_UPDATE_DELAY = (1000L / (long)AI_FPS);
	/**
	 * The charge range runs from 2000 to 4000; keep the minimum at or below the maximum.
	 */
	public static final int ENEMY_CHARGE_TIME_MAX = 4000;
	public static final int ENEMY_CHARGE_TIME_MIN = 2000;
	
	/*
	 * Object parameters: Player and creeps.
	 */
	public static final float PLAYER_EYE = 1.62F;
	/**
	 * 7F * 65536 = 458752 in fixed point, and the acceleration below is 50F * 65536 = 3276800.
	 */
	public static final int PLAYER_MAX_SPEED = (int)(7F * 65536);
	public static final int PLAYER_MAX_ACCELERATION_RATE = (int)(50F * 65536);
	public static final float PLAYER_ROTATE_MULTIPLIER = 2.5F;
	public static final int MAX_PLAYER_PITCH = 60;
	public static final float PROJECTILE_DAMAGE_RANDOMNESS = 0.1F;
	
	/**
	 * Critical HP is 25, a quarter of the 100 starting HP.
	 */
	public static final int PLAYER_CRITICAL_HP = 25;
	public static final int PLAYER_STARTING_HP = 100;
	
	public static final boolean TEST_BOSS_FIGHTS_ONLY = false;
	
	/*
	 * Object parameters: Projectiles.
	 */
	public static final int KNOCKBACK_VELOCITY = (int)(10F * 65536F);	
	public static final float TELEPORT_POSITION_OFFSET = 2.5F;
	
	/*
	 * Doors
	 */
	public static final int DOOR_Z_RATE = (int)(0.5F * 65536F);
	
	/*
	 * 3D object parameters
	 */
	
	public static final float HALF_OBJECT_FOV_RADS = GameUtil.toRadians(60);
	
	/*
	 * Virtual controller constants
	 */
	public static final int MAX_JOYSTICK_DISTANCE = 50;
	public static final int VIRTUAL_JOYSTICK_FIRE_BUTTON_SIZE_UNSCALED = 80;
	public static final int VIRTUAL_JOYSTICK_FIRE_BUTTON_THRESHOLD_TIME = 500;
	/**
	 * The HALF_ sizes are written as literals rather than derived. The values 40, 50 and 25 must
	 * be edited together with the full sizes 80, 100 and 50.
	 */
	public static final int VIRTUAL_JOYSTICK_HALF_FIRE_BUTTON_SIZE_UNSCALED = 40;
	public static final int VIRTUAL_JOYSTICK_BASE_SIZE_UNSCALED = 100;
	public static final int VIRTUAL_JOYSTICK_TOP_SIZE_UNSCALED = 50;
	public static final int VIRTUAL_JOYSTICK_HALF_BASE_SIZE_UNSCALED = 50;
	public static final int VIRTUAL_JOYSTICK_HALF_TOP_SIZE_UNSCALED = 25;
	public static final int VIRTUAL_JOYSTICK_X_OFFSET_UNSCALED = 45;
	public static final int VIRTUAL_JOYSTICK_Y_OFFSET_UNSCALED = 40;
	public static final int VIRTUAL_JOYSTICK_OUTER_DPAD_SIZE_UNSCALED = 25;
	public static final int VIRTUAL_JOYSTICK_OUTER_DPAD_OFFSET_UNSCALED = 5;
	public static final int VIRTUAL_JOYSTICK_OUTSIDE_UNSCALED = 10;
	
	/*
	 * Virtual mouse constants
	 */
	public static final float VIRTUAL_MOUSE_RAW_IGNORE_THRESHOLD = 20F;
	public static final float VIRTUAL_MOUSE_MOVE_CAP = 4F;
	public static final float MOUSE_SENSITIVITY = 0.75F;

	/*
	 * General Parameters
	 */
	public static final int WALL_INSET = 1;
	/**
	 * The arena is 440 by 440, with a WALL_INSET of 1.
	 */
	public static final int ARENA_WIDTH = 440;
	public static final int ARENA_HEIGHT = 440;
	
	/*
	 * Leaderboard server
	 */
	public static final String LEADERBOARD_SERVER_URL = "http://leaderboard.example/deadlychambers";
	
	/*
	 * Zoom constants
	 */
	public static final float ZOOM_MIN = 0.0F;
	public static final float ZOOM_MAX = 1.0F;
	public static final float ZOOM_OUT_RATE = 1.0F;
	
	/*
	 * Min/Max amounts
	 */
	public static final int LEVELS = 5;
	
	/*
	 * Fonts and Text
	 */
	public static final String MENU_FONT = "fonts/celtichd.ttf";
	public static final String HUD_TOP_FONT = "fonts/celtichd.ttf";
	public static final float HUD_TOP_FONT_SIZE = 16;
	
	/*
	 * Preferences and Achievements
	 */
	public static final String SHARED_PREFERENCES_ACHIEVEMENTS = "SPAchievements";
	
	public static final String PREF_ACHIEVEMENT_5MINUTE = "5Minute";
	public static final String PREF_ACHIEVEMENT_1000PLUS = "1000Plus";
	public static final String PREF_ACHIEVEMENT_CENTURY = "Century";
	public static final String PREF_ACHIEVEMENT_OVERACHIEVER = "Overachiever";
	public static final String PREF_ACHIEVEMENT_UNSCATHED = "Unscathed";
	public static final String PREF_ACHIEVEMENT_GENOCIDE = "Genocide";
	public static final String PREF_ACHIEVEMENT_MARKSMAN = "Marksman";
	public static final String PREF_ACHIEVEMENT_ASSASSIN = "Assassin";
	public static final String PREF_ACHIEVEMENT_WEAPONMASTER = "WeaponMaster";
	public static final String PREF_ACHIEVEMENT_DEADLYCOMPLETE = "DeadlyComplete";
	public static final String PREF_ACHIEVEMENT_DEADLYASSASSIN = "DeadlyAssassin";
	public static final String PREF_ACHIEVEMENT_SPARTAN = "Spartan";
	public static final String PREF_ACHIEVEMENT_MEDIC = "Medic";
	public static final String PREF_ACHIEVEMENT_SPLODE = "Splode";
	public static final String PREF_ACHIEVEMENT_SAY_HELLO = "SayHello";
	public static final String PREF_ACHIEVEMENT_BUBBLEGUNFUN = "BubbleGunFun";
	public static final String PREF_ACHIEVEMENT_DUNGEON_CRAWLER = "DungeonCrawler";
	public static final String PREF_ACHIEVEMENT_KNIGHT_STALKER = "KnightStalker";
	public static final String PREF_ACHIEVEMENT_DRAGON_SLAYER = "DragonSlayer";
	public static final String PREF_ACHIEVEMENT_ESCAPE = "Escape";
	public static final String PREF_ACHIEVEMENT_OUTDOOR_AVENGER = "OutdoorAvenger";
	public static final String PREF_ACHIEVEMENT_THEGRIND = "TheGrind";
	public static final String PREF_ACHIEVEMENT_PEASHOOTER = "Peashooter";
	public static final String PREF_ACHIEVEMENT_FRUSTRATION = "Frustration";
	
	public static final boolean PREF_DEFAULT_USE_IXRILIA = false;
	public static final boolean PREF_DEFAULT_SHOW_FPS = false;
	public static final boolean PREF_DEFAULT_SHOW_HOW_TO_PLAY = true;
	public static final boolean PREF_DEFAULT_MUSIC_ENABLED = true;
	public static final boolean PREF_DEFAULT_SOUNDS_ENABLED = true;
	public static final boolean PREF_DEFAULT_HQ_SOUND = true;
	public static final boolean PREF_DEFAULT_VIBRATION_ENABLED = true;
	public static final int PREF_DEFAULT_MUSIC_VOLUME_ITEM = 0;
	/**
	 * This legally refers to PREF_TEXTURE_RES_HIGH before its declaration, because the name is
	 * qualified by the interface. It still folds to the constant 1.
	 */
	public static final int PREF_DEFAULT_TEXTURE_QUALITY = GameConstants.PREF_TEXTURE_RES_HIGH;
	
	/**
	 * High resolution is 1 and low is 0, so a zeroed int field means low.
	 */
	public static final int PREF_TEXTURE_RES_HIGH = 1;
	public static final int PREF_TEXTURE_RES_LOW  = 0;
	
	public static final boolean PREF_DEFAULT_SPLASH_ENABLED = true;
	
	public static final boolean PREF_DEFAULT_INVERT_Y_AXIS = false;
	public static final boolean PREF_DEFAULT_SMOOTH_ANIMATION = true;
	
	
	/**
	 * Filtering levels rise from 0 to 3; the default, bilinear, is 2.
	 */
	public static final int PREF_TEXTURE_FILTERING_NONE      = 0;
	public static final int PREF_TEXTURE_FILTERING_LINEAR    = 1;
	public static final int PREF_TEXTURE_FILTERING_BILINEAR  = 2;
	public static final int PREF_TEXTURE_FILTERING_TRILINEAR = 3;
	
	public static final int PREF_DEFAULT_TEXTURE_FILTERING   = PREF_TEXTURE_FILTERING_BILINEAR;
	
	public static final String PREF_SUBMIT_USERNAME = "SubmitUsername";
	
	public static final String SHARED_PREFERENCES_SUBMIT_SCORE = "SPSubmitScore";
	/**
	 * The fallback name "Player" is used when nothing has been stored under PREF_SUBMIT_USERNAME.
	 */
	public static final String DEFAULT_SUBMIT_USERNAME = "Player";
	
}
