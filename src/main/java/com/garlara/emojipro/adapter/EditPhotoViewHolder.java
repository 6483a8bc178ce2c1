/*
 * Item holder that inflates edit_photo_item for every view type and, in bindView, looks up the
 * iv_img ImageView that the adapter later fills.
 */
package com.garlara.emojipro.adapter;

import android.widget.ImageView;

import com.garlara.baselib.adapter.LayoutItemHolder;
import com.garlara.emojipro.R;

public class EditPhotoViewHolder extends LayoutItemHolder {

    public ImageView imageView;

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.edit_photo_item;
    }

    @Override
    public void bindView() {
        imageView = itemView.findViewById(R.id.iv_img);
    }
}
