/*
 * Checks that GameObject.updateShadowMapColor picks a shadow map by an object's z. Three plain 4×4
 * maps, told apart only by their green channel, cover the band below split 2, the band from 2 to
 * 5, and the band above 5, in a level box 10 high.
 */
package com.zalretra.deadlychambers;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.zalretra.deadlychambers.level.LevelData;

import javax.vecmath.Vector3f;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The light on an object comes from the shadow map of its height: one map per z split, and one
 * more above the top split.
 */
@RunWith(RobolectricTestRunner.class)
public class GameObjectShadowTest {

    private static Bitmap map(int green) {
        Bitmap b = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // Every pixel has the same colour, so where the point falls on the map does not matter,
        // only which map is chosen.
        b.eraseColor(Color.rgb(0, green, 0));
        return b;
    }

    @Test
    public void eachHeightIsLitByItsOwnMap() {
        LevelData level = new LevelData();
        level.shadowMaps = new Bitmap[] {map(10), map(20), map(30)};
        level.shadowMapSplits = new float[] {2f, 5f};
        level.min = new Vector3f(0, 0, 0);
        level.max = new Vector3f(4, 4, 10);
        int[] rgb = new int[3];
        // z 1 is below the first split at 2, which gives the first map (green 10); z 3 lies
        // between 2 and 5, the second map; z 7 is above the top split, the extra third map.
        GameObject.updateShadowMapColor(level, 2f, 2f, 1f, rgb);
        assertEquals(10, rgb[1]);
        GameObject.updateShadowMapColor(level, 2f, 2f, 3f, rgb);
        assertEquals(20, rgb[1]);
        GameObject.updateShadowMapColor(level, 2f, 2f, 7f, rgb);
        assertEquals(30, rgb[1]);
    }
}
