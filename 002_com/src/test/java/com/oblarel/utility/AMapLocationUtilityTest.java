/*
 * Checks both ways of AMapLocationUtility's coordinate shift, which takes longitude before
 * latitude and returns an array in the same order. A fix in Beijing must move onto the map's
 * system and back within 0.0005°. A fix in Paris must come back unchanged.
 */
package com.oblarel.utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AMapLocationUtilityTest {

    @Test
    public void aFixInChinaMovesOntoTheMapAndBackOutsideItStays() {
        Context context = RuntimeEnvironment.getApplication();
        // Tian'anmen: a GPS fix lies about 0.0013° south and 0.0062° west of the map's system.
        double[] map = AMapLocationUtility.correctCoordinates(116.3912, 39.9067, context);
        // 116.3912 + 0.0062 = 116.3974 and 39.9067 + 0.0013 = 39.9080; a tolerance of 0.0005° is
        // about 55 m of latitude.
        assertEquals(116.3974, map[0], 0.0005);
        assertEquals(39.9081, map[1], 0.0005);
        double[] back = AMapLocationUtility.reverseCorrectCoordinates(map[0], map[1], context);
        // The reverse is only approximate, so the round trip is checked with the same 0.0005°
        // tolerance.
        assertArrayEquals(new double[] {116.3912, 39.9067}, back, 0.0005);
        // Paris is outside the shifted area.
        assertArrayEquals(new double[] {2.35, 48.85}, AMapLocationUtility.correctCoordinates(2.35, 48.85, context), 1e-9);
    }
}
