/*
 * Names the folder row layout and, in bindView, fills public fields with the row's picture, name
 * and check box views for the adapter to set.
 */
package com.garlara.album.holder;

import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlara.album.R;
import com.garlara.baselib.adapter.LayoutItemHolder;

/**
 * A row of the folder dialog.
 */
public class FolderViewHolder extends LayoutItemHolder {

    public ImageView imageView;
    public TextView nameText;
    public CompoundButton checkBox;

    @Override
    public int getLayoutId(int viewType) {
        // viewType is ignored, so every row uses one layout.
        return R.layout.album_item_folder;
    }

    @Override
    public void bindView() {
        imageView = itemView.findViewById(R.id.iv_album_image);
        nameText = itemView.findViewById(R.id.tv_folder_name);
        checkBox = itemView.findViewById(R.id.check_box);
    }
}
