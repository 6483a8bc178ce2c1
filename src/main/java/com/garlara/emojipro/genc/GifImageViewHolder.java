/*
 * Holds the six views of one gif_image_item row, which GifImageAdapter shows, hides and wires for
 * each item.
 */
package com.garlara.emojipro.genc;

import android.widget.ImageView;
import android.widget.TextView;

import com.garlara.baselib.adapter.LayoutItemHolder;
import com.garlara.emojipro.R;

public class GifImageViewHolder extends LayoutItemHolder {

    public ImageView imageView;
    public ImageView deleteView;
    public ImageView tipView;
    public TextView saveText;
    public ImageView frameSelectView;
    public ImageView greyView;


    @Override
    public int getLayoutId(int viewType) {
        return R.layout.gif_image_item;
    }

    /**
     * Every viewType maps to the same layout, matching the adapter's single holder type.
     */
    @Override
    public void bindView() {
        // The fields stay null until bindView has run against itemView.
        imageView = itemView.findViewById(R.id.iv_img);
        deleteView = itemView.findViewById(R.id.iv_del);
        tipView = itemView.findViewById(R.id.iv_tip);
        saveText = itemView.findViewById(R.id.tv_save);
        frameSelectView = itemView.findViewById(R.id.iv_sel_frame);
        greyView = itemView.findViewById(R.id.iv_grey);
    }
}
