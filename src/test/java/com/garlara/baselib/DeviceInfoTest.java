/*
 * Checks that DeviceInfo falls back to the live screen size until a size is saved, and that a
 * saved width and height read back through their own getters.
 */
package com.garlara.baselib;

import static org.junit.Assert.assertEquals;

import com.garlara.baselib.util.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    @Test
    public void savedScreenSizeReadsBackUnderItsOwnNames() {
        // Before anything is saved, the screen's own width and height stand in.
        assertEquals(DeviceInfo.getScreenWidth(), DeviceInfo.getSavedScreenWidth());
        assertEquals(DeviceInfo.getScreenHeight(), DeviceInfo.getSavedScreenHeight());
        // Distinct values 1080 and 1920 would expose width and height being swapped on save or
        // read.
        DeviceInfo.saveScreenSize(1080, 1920);
        assertEquals(1080, DeviceInfo.getSavedScreenWidth());
        assertEquals(1920, DeviceInfo.getSavedScreenHeight());
    }
}
