/*
 * Reuses the picture cell's view lookups and adds the duration text, over a layout of its own.
 */
package com.garlara.album.holder;

import android.widget.TextView;

import com.garlara.album.R;

/**
 * A video cell of the album grid: a picture cell plus the length of the video.
 */
public class VideoViewHolder extends ImageViewHolder {

    public TextView durationText;

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.album_item_video;
    }

    @Override
    public void bindView() {
        // Must run first so that the inherited fields are filled too.
        super.bindView();
        durationText = itemView.findViewById(R.id.tv_duration);
    }
}
