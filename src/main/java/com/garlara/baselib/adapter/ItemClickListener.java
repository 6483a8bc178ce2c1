/*
 * Callback receiving the clicked row's item and its adapter position.
 */
package com.garlara.baselib.adapter;

public interface ItemClickListener<T> {

    void onItemClick(T item, int position);

}
