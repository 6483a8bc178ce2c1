/*
 * Checks BitmapUtils scaling against the screen size held in AppGlobals, loading a missing file,
 * and drawing a laid-out view into a bitmap, with native graphics so bitmaps hold real pixel
 * sizes.
 */
package com.garlara.baselib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;

import com.garlara.baselib.config.AppGlobals;
import com.garlara.baselib.util.BitmapUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapUtilsTest {

    private static void assertSize(int width, int height, Bitmap bitmap) {
        assertEquals(width + "x" + height, bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    @Test
    public void scaleToMaxHeightFitsTheScreenWidthUpToTheCap() {
        // scaleToMaxHeight reads these static screen globals, so they are set before it is called.
        AppGlobals.screenWidth = 1080;
        AppGlobals.screenHeight = 1920;
        Bitmap picture = Bitmap.createBitmap(540, 960, Bitmap.Config.ARGB_8888);
        // 540 x 960 fitted to the 1080 width gives 1920 high, under the 3840 cap; with a cap of
        // 800 the height stops at 800 and the width follows at 800 * 540 / 960 = 450.
        assertSize(1080, 1920, BitmapUtils.scaleToMaxHeight(picture, 3840));
        assertSize(450, 800, BitmapUtils.scaleToMaxHeight(picture, 800));
        // A strip 5 times wider than high is left as it is.
        Bitmap strip = Bitmap.createBitmap(500, 100, Bitmap.Config.ARGB_8888);
        assertSame(strip, BitmapUtils.scaleToMaxHeight(strip, 800));
    }

    @Test
    public void loadRotatedBitmapGivesNullForAFileThatIsNoPicture() {
        // A path with no file behind it yields null rather than an exception.
        assertNull(BitmapUtils.loadRotatedBitmap("/no/such/frame.png", 1));
    }

    @Test
    public void viewToBitmapLeavesTheViewWhereItIs() {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        View child = new View(parent.getContext());
        parent.addView(child);
        // Bounds 10,20 to 50,50 make the child 40 wide and 30 high; its left and top are checked
        // again after drawing.
        child.layout(10, 20, 50, 50);
        assertSize(40, 30, BitmapUtils.viewToBitmap(child));
        assertEquals(10, child.getLeft());
        assertEquals(20, child.getTop());
    }
}
