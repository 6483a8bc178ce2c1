/*
 * Row contract: createView builds the row's view, then bindView runs once.
 */
package com.garlara.baselib.adapter;

import android.view.View;
import android.view.ViewGroup;

public interface ItemHolder {

    View createView(ViewGroup parent, int viewType);


    void bindView();

}
