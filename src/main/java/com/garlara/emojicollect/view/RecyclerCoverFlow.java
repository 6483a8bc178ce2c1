/*
 * Puts CoverFlowLayoutManger inside a RecyclerView so layouts can declare it. The constructor
 * installs the manager, and both setters pass straight through to it.
 */
package com.garlara.emojicollect.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A horizontal cover flow: a RecyclerView laid out by CoverFlowLayoutManger.
 */
public class RecyclerCoverFlow extends RecyclerView {
    private final CoverFlowLayoutManger layoutManager = new CoverFlowLayoutManger();

    public RecyclerCoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Installed in the constructor, so the manager is already in place when a caller sets an
        // adapter or a listener.
        setLayoutManager(layoutManager);
    }

    /**
     * Distance between item centres, as a multiple of the item width.
     */
    public void setIntervalRatio(float intervalRatio) {
        layoutManager.setIntervalRatio(intervalRatio);
    }

    public void setOnItemSelectedListener(CoverFlowLayoutManger.OnSelectedListener listener) {
        layoutManager.setOnSelectedListener(listener);
    }
}
