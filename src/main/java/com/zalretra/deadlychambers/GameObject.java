package com.zalretra.deadlychambers;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.FloatMath;

import com.zalretra.deadlychambers.level.LevelData;

import javax.vecmath.Plane;
import javax.vecmath.Vector3f;

/**
 * Base for level objects. Position is held twice: as 16.16 fixed point (x, y, z) and as float (xf,
 * yf, zf), and updateFloatPos and updateFixedPos copy one into the other.
 */
public abstract class GameObject {

    public static int nextId = 0;

    /**
     * One scratch vector is shared by every call of the sphere isInView, so those calls must not
     * run at the same time.
     */
    private static Vector3f aux = new Vector3f();

    public int id;          // Object identifier
    public int x;           // X position (fixed point)
    public int y;           // Y position (fixed point)
    public int z;           // Z position (fixed point)
    public float xf;        // X position (float)
    public float yf;        // Y position (float)
    public float zf;        // Z position (float)
    public float zSort;

    public boolean showSpawnFx;         // Whether to show the spawn effect
    public boolean spawnFxUp;           // Whether the spawn effect is out-in or in-out
    public int spawnFxAmount;           // Level of the spawn effect (fixed point, 0 to 65536)

    public boolean isActive;            // Is this object active?
    public boolean isInitialized;       // Has this object finished its initialization?
    public boolean isVisible;           // Is this object visible?

    public int[] envRGB = new int[3];

    /**
     * 16.16 fixed point to float. For example, x = 98304 gives xf = 1.5.
     */
    protected void updateFloatPos() {
        xf = x / 65536.0f;
        yf = y / 65536.0f;
        zf = z / 65536.0f;
    }

    /**
     * The cast truncates toward zero, so 1.99999f becomes 131071, not 131072.
     */
    protected void updateFixedPos() {
        x = (int) (xf * 65536.0f);
        y = (int) (yf * 65536.0f);
        z = (int) (zf * 65536.0f);
    }

    /**
     * With up set, the effect starts at 65536 and counts down to 0. Otherwise it starts at 0 and
     * counts up.
     */
    protected void showSpawnFx(boolean up) {
        showSpawnFx = true;
        spawnFxUp = up;
        if (up) {
            spawnFxAmount = 65536;
        } else {
            spawnFxAmount = 0;
        }
    }

    /**
     * A full sweep takes 2000 ticks, so tickDelta 500 moves the amount by 16384. The product is
     * computed in long so 65536 * tickDelta cannot overflow int. The effect ends once the amount
     * passes the range end, and clearing showSpawnFx makes spawnFxDone run only once.
     */
    protected void updateSpawnFx(long tickDelta) {
        if (showSpawnFx) {
            if (spawnFxUp) {
                spawnFxAmount -= (65536L * tickDelta / GameConstants.SPAWN_FX_TIME);
                if (spawnFxAmount < 0) {
                    showSpawnFx = false;
                    spawnFxDone();
                }
            } else {
                spawnFxAmount += (65536L * tickDelta / GameConstants.SPAWN_FX_TIME);
                if (spawnFxAmount > 65536) {
                    showSpawnFx = false;
                    spawnFxDone();
                }
            }
        }
    }

    protected void spawnFxDone() {
        // Override this method to do something after the spawn fx is done
    }

    public abstract void update(World world);

    public abstract void release();

    public abstract void restartSound();

    /**
     * Determine whether the given axis-aligned box is "visible" on screen.
     *
     * @param frustumPlanes An array containing the 6 frustum planes
     * @param x1 The first X coordinate of the box
     * @param y1 The first Y coordinate of the box
     * @param z1 The first Z coordinate of the box
     * @param x2 The second X coordinate of the box
     * @param y2 The second Y coordinate of the box
     * @param z2 The second Z coordinate of the box
     * @return false if all corners of the box are outside one of the planes; true otherwise
     */
    public static boolean isInView(Plane[] frustumPlanes, float x1, float y1, float z1,
            float x2, float y2, float z2) {
        // A box is rejected only when all 8 corners are on the whichSide == 0 side of one plane. A
        // box outside the frustum but straddling several planes still counts as visible. Needs at
        // least 6 planes.
        for (int i = 0; i < 6; i++) {
            int out = 0;
            int in = 0;

            Plane plane = frustumPlanes[i];

            if (plane.whichSide(x1, y1, z1) == 0)
                out++;
            else
                in++;
            if (plane.whichSide(x1, y1, z2) == 0)
                out++;
            else
                in++;
            if (plane.whichSide(x1, y2, z1) == 0)
                out++;
            else
                in++;
            if (plane.whichSide(x2, y1, z1) == 0)
                out++;
            else
                in++;
            if (plane.whichSide(x2, y1, z2) == 0)
                out++;
            else
                in++;
            if (plane.whichSide(x2, y2, z1) == 0)
                out++;
            else
                in++;
            if (plane.whichSide(x1, y2, z2) == 0)
                out++;
            else
                in++;
            if (plane.whichSide(x2, y2, z2) == 0)
                out++;
            else
                in++;

            if (in == 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * Sphere test. Each plane is moved by radius against its normal and then restored. The result
     * is checked only after the restore, so the camera's planes are never left shifted.
     */
    public static boolean isInView(CameraMan camera, float x, float y, float z, float radius) {
        boolean out = false;
        Plane[] planes = camera.frustumPlanes;
        Vector3f v = aux;
        for (int i = 0; i < 6; i++) {
            Plane plane = planes[i];
            v.set(plane.normal);
            v.multiply(radius);

            plane.origin.sub(v);
            plane.updateConstant();
            if (plane.whichSide(x, y, z) == 0) {
                out = true;
            }
            plane.origin.add(v);
            plane.updateConstant();
            if (out) {
                return false;
            }
        }

        return true;
    }

    public void updateShadowMapColor(LevelData levelData) {
        updateShadowMapColor(levelData, xf, yf, zf, envRGB);
    }

    public static void updateShadowMapColor(LevelData levelData, float x, float y, float z, int[] rgb) {
        Bitmap[] shadowMaps = levelData.shadowMaps;
        Bitmap shadowMap = null;

        if (shadowMaps == null) return;

        float[] shadowMapSplits = levelData.shadowMapSplits;
        // The first split above z picks the map with the same index, and a z above every split
        // uses the last map. For example, splits {2, 5} give map 1 for z = 3 and map 2 for z = 7.
        // shadowMaps must be one longer than shadowMapSplits.
        if (shadowMapSplits != null) {
            int sLength = shadowMapSplits.length;
            boolean layerFound = false;
            for (int i = 0; i < sLength; i++) {
                if (z < shadowMapSplits[i]) {
                    layerFound = true;
                    shadowMap = shadowMaps[i];
                    break;
                }
            }

            if (!layerFound) {
                shadowMap = shadowMaps[sLength];
            }
        } else {
            shadowMap = shadowMaps[0];
        }
        Vector3f meshMin = levelData.min;
        Vector3f meshMax = levelData.max;

        // The position is scaled to 0..1 across the level bounds. y is inverted because bitmap
        // rows count down from the top.
        float xpercent = (x - meshMin.x) / (meshMax.x - meshMin.x);
        float ypercent = (y - meshMin.y) / (meshMax.y - meshMin.y);

        int mapHeight = shadowMap.getHeight();
        int mapWidth = shadowMap.getWidth();

        float xpixelf = xpercent * mapWidth;
        float ypixelf = mapHeight - (ypercent * mapHeight);
        int xpixel = (int) xpixelf;
        int ypixel = (int) ypixelf;
        int color;

        // Outside the map, rgb keeps whatever it held before.
        if (xpixel < 0 || ypixel < 0 || xpixel >= mapWidth || ypixel >= mapHeight) {
            // Point is outside shadow map
        } else {
            color = shadowMap.getPixel(xpixel, ypixel);
            rgb[0] = Color.green(color);
            rgb[1] = Color.green(color);
            rgb[2] = Color.green(color);

            // Fraction of the pixel in hundredths. For example, xpixelf = 10.73 gives 73, which
            // blends 23% toward pixel 11.
            int xpercent2 = (int) (xpixelf * 100) % 100;
            int ypercent2 = (int) (100 * ypixelf) % 100;

            // Exactly 50 means the pixel centre, so no blend. Neighbours beyond the bitmap edge
            // are skipped.
            if (xpercent2 > 50 && xpixel < mapWidth - 1) {
                // Interpolate with pixel to the right
                color = shadowMap.getPixel(xpixel + 1, ypixel);
                float fraction = (xpercent2 - 50) / 100.0f;
                rgb[0] = (int) (rgb[0] + fraction * (Color.green(color) - rgb[0]));
                rgb[1] = (int) (rgb[1] + fraction * (Color.green(color) - rgb[1]));
                rgb[2] = (int) (rgb[2] + fraction * (Color.green(color) - rgb[2]));
            } else if (xpercent2 < 50 && xpixel > 0) {
                // Interpolate with pixel to the left
                color = shadowMap.getPixel(xpixel - 1, ypixel);
                float fraction = (50 - xpercent2) / 100.0f;
                rgb[0] = (int) (rgb[0] + fraction * (Color.green(color) - rgb[0]));
                rgb[1] = (int) (rgb[1] + fraction * (Color.green(color) - rgb[1]));
                rgb[2] = (int) (rgb[2] + fraction * (Color.green(color) - rgb[2]));
            }

            // The vertical blend is applied on top of the horizontal result, using the raw
            // neighbour pixel.
            if (ypercent2 > 50 && ypixel < mapHeight - 1) {
                // Interpolate with pixel in the next row
                color = shadowMap.getPixel(xpixel, ypixel + 1);
                float fraction = (ypercent2 - 50) / 100.0f;
                rgb[0] = (int) (rgb[0] + fraction * (Color.green(color) - rgb[0]));
                rgb[1] = (int) (rgb[1] + fraction * (Color.green(color) - rgb[1]));
                rgb[2] = (int) (rgb[2] + fraction * (Color.green(color) - rgb[2]));
            } else if (ypercent2 < 50 && ypixel > 0) {
                // Interpolate with pixel in the previous row
                color = shadowMap.getPixel(xpixel, ypixel - 1);
                float fraction = (50 - ypercent2) / 100.0f;
                rgb[0] = (int) (rgb[0] + fraction * (Color.green(color) - rgb[0]));
                rgb[1] = (int) (rgb[1] + fraction * (Color.green(color) - rgb[1]));
                rgb[2] = (int) (rgb[2] + fraction * (Color.green(color) - rgb[2]));
            }
        }
    }

    /**
     * Angles are radians in -PI..PI, and the bounds are exclusive. When the window wraps, for
     * example dir 3.0 and halfFov 0.5 giving fovMax ≈ -2.78, the test becomes an either/or check.
     */
    protected boolean isPointIn2DView(float dir, float halfFov, float x, float y) {
        float angle = GameUtil.fastatan2(y - yf, x - xf);
        float fovMin = dir - halfFov;
        float fovMax = dir + halfFov;
        if (fovMin < -3.141592f)
            fovMin += 6.283185f;
        if (fovMax > 3.141592f)
            fovMax -= 6.283185f;

        return fovMax < fovMin ? (angle > fovMin || angle < fovMax) : (angle > fovMin && angle < fovMax);
    }

    /**
     * Distance in the XY plane, in fixed point. Values are converted to float first so squaring
     * cannot overflow int. Points 3 apart in x and 4 apart in y give 327680, which is 5.0.
     */
    protected int distanceTox(int ox, int oy) {
        float factor = 1.0f / 65536.0f;
        float dx = (x * factor) - ( ox * factor );
        float dy = (y * factor) - ( oy * factor );
        return (int) (FloatMath.sqrt(dx * dx + dy * dy) * 65536);
    }

    protected int distanceTox(int ox, int oy, int oz) {
        float factor = 1.0f / 65536.0f;
        float dx = (x * factor) - ( ox * factor );
        float dy = (y * factor) - ( oy * factor );
        float dz = (z * factor) - ( oz * factor );
        return (int) (FloatMath.sqrt(dx * dx + dy * dy + dz * dz) * 65536);
    }

    /**
     * Uses only the float position.
     */
    protected float distanceTof(float ox, float oy) {
        float dx = xf - ox;
        float dy = yf - oy;

        return FloatMath.sqrt(dx * dx + dy * dy);
    }

    protected float distanceTof(float ox, float oy, float oz) {
        float dx = xf - ox;
        float dy = yf - oy;
        float dz = zf - oz;

        return FloatMath.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /**
     * Helper method that has objects drop health when the health item count in the
     * level is 0 and the player has taken damage.
     *
     * @param world The {@link World} object
     * @param res The {@link GameResources} object
     */
    protected void dropHealth(World world, GameResources res) {
        // Drops only while the player is below initialHp and no item of config type 0 is in the
        // list.
        if(world.thisPlayer != null) {
            if(world.thisPlayer.hp != world.thisPlayer.initialHp) {
                GameItem[] collectibles = world.items;
                int collectiblesLength = GameUtil.getUsedLength(collectibles);

                // Check to see if any health items already exist (in which case we don't
                // drop additional ones)
                GameItem oldHealth;
                for(int i = 0; i < collectiblesLength; i++) {
                    oldHealth = collectibles[i];
                    if(oldHealth.config.type == ItemConfiguration.TYPE_HEALTH) {
                        return;
                    }
                }

                ItemConfiguration[] configs = GameConfiguration.getItemConfigurations();
                GameItem newHealth = new GameItem(res, configs[GameConfiguration.ITEM_HEALTH], xf, yf, zf, -1, 20);
                GameUtil.addToArray(world.items, newHealth);
            }
        }
    }

    /**
     * Helper method that has objects drop ammunition items into the level.
     *
     * @param world The {@link World} object
     * @param res The {@link GameResources} object
     */
    protected void dropAmmo(World world, GameResources res, float zLoc) {
        GameItem[] collectibles = world.items;
        int collectiblesLength = GameUtil.getUsedLength(collectibles);

        // Check to see if any ammo items already exist (in which case we don't drop any new items)
        GameItem oldAmmo;
        for(int i = 0; i < collectiblesLength; i++) {
            oldAmmo = collectibles[i];
            if(oldAmmo.config.type == ItemConfiguration.TYPE_OPPORTUNITY_AMMO) {
                return;
            }
        }

        // The slot scan starts at a random slot and wraps, taking the first equipped slot. For
        // example, a start of 2 with slot 2 empty and slot 0 equipped gives 0. If no slot is
        // equipped, the random value is kept.
        int weaponNum = World.RNG.nextInt(GameConstants.MAX_EQUIPPED_WEAPONS);

        ItemConfiguration[] configs = GameConfiguration.getItemConfigurations();
        ItemConfiguration newAmmoConfig = configs[GameConfiguration.ITEM_OPPORTUNITY_AMMO];
        for(int i = 0; i < GameConstants.MAX_EQUIPPED_WEAPONS; i++) {
            int newWeapon = (weaponNum + i) % GameConstants.MAX_EQUIPPED_WEAPONS;
            if(world.equippedWeapons[newWeapon] != GameConstants.WEAPON_NONE) {
                weaponNum = newWeapon;
                break;
            }
        }
        // zLoc raises or lowers the drop relative to this object.
        GameItem ammoDrop = new GameItem(res, newAmmoConfig, xf, yf, zf + zLoc, weaponNum, -1);
        GameUtil.addToArray(world.items, ammoDrop);
    }
}
