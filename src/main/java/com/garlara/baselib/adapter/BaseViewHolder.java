/*
 * Wraps a RecyclerView row together with its ItemHolder and calls bindView once, in the
 * constructor, after the row's view exists.
 */
package com.garlara.baselib.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder<P extends ItemHolder> extends RecyclerView.ViewHolder{

    public P itemHolder;

    public BaseViewHolder(@NonNull View itemView, P p) {
        super(itemView);
        itemHolder = p;
        p.bindView();
    }

}
