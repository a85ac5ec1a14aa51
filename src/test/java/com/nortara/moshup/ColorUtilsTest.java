/*
 * Checks blendColors as compositing the second colour over the first: opaque blue hides red
 * entirely, and black at alpha 128 over white gives grey 127.
 */
package com.nortara.moshup;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.ColorUtils;

@RunWith(RobolectricTestRunner.class)
public class ColorUtilsTest {
    @Test
    public void theSecondColourLiesOverTheFirst() {
        assertEquals(Color.BLUE, ColorUtils.blendColors(Color.RED, Color.BLUE));
        assertEquals(Color.rgb(127, 127, 127), ColorUtils.blendColors(Color.WHITE, Color.argb(128, 0, 0, 0)));
    }
}
