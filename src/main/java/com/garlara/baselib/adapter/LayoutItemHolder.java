/*
 * ItemHolder that inflates the layout getLayoutId picks for the view type into the parent without
 * attaching it, keeping that view and the parent's context for subclasses.
 */
package com.garlara.baselib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class LayoutItemHolder implements ItemHolder {

    public View itemView;

    public Context context;

    @Override
    public View createView(ViewGroup parent, int viewType) {
        itemView = LayoutInflater.from(parent.getContext())
                .inflate(getLayoutId(viewType), parent, false);
        context = parent.getContext();
        return itemView;
    }

    public abstract int getLayoutId(int viewType);
}
