/*
 * Names the grid's picture cell layout and, in bindView, fills public fields with the cell's
 * picture, check box and edit mask views.
 */
package com.garlara.album.holder;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.garlara.album.R;
import com.garlara.baselib.adapter.LayoutItemHolder;

/**
 * A picture cell of the album grid.
 */
public class ImageViewHolder extends LayoutItemHolder {

    public ImageView imageView;
    public AppCompatCheckBox checkBox;
    public View editMask;

    @Override
    public int getLayoutId(int viewType) {
        // Ignores viewType; VideoViewHolder overrides this to use a layout of its own.
        return R.layout.album_item_image;
    }

    @Override
    public void bindView() {
        imageView = itemView.findViewById(R.id.iv_album_image);
        checkBox = itemView.findViewById(R.id.check_box);
        editMask = itemView.findViewById(R.id.view_edit_mask);
    }
}
