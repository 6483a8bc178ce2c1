/*
 * Lets a TabLayout listener implement only select and unselect, leaving reselect a no-op.
 */
package com.garlara.baselib.view;

import com.google.android.material.tabs.TabLayout;

/**
 * OnTabSelectedListener whose reselect does nothing.
 */
public abstract class TabSelectedListener implements TabLayout.OnTabSelectedListener {

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
