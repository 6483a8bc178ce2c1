/*
 * Checks ActivityStack.finishRecent on the process-wide singleton: push creates a bare activity
 * and adds it, so list order follows push order, and the clear before each test empties the shared
 * list.
 */
package com.garlara.baselib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.garlara.baselib.util.ActivityStack;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityStackTest {

    /**
     * Every test instance gets the same singleton, so its contents carry over unless cleared.
     */
    private final ActivityStack stack = ActivityStack.getInstance();

    private Activity push() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        stack.addToStack(activity);
        return activity;
    }

    @Before
    public void clear() {
        // Other tests' screens stay in this process-wide stack.
        stack.getActivities().clear();
    }

    @Test
    public void finishRecentFinishesOnlyTheOldestN() {
        Activity oldest = push();
        Activity middle = push();
        Activity newest = push();

        // 0 finishes nothing and all 3 stay; 2 then finishes the two pushed first and removes them
        // from the list, leaving only the newest.
        stack.finishRecent(0);
        assertEquals(3, stack.size());
        stack.finishRecent(2);
        assertTrue(oldest.isFinishing() && middle.isFinishing());
        assertFalse(newest.isFinishing());
        assertEquals(List.of(newest), stack.getActivities());
    }
}
