/*
 * Binds each GifImageModel to a GifImageViewHolder by loading the local image from the model's
 * path and setting overlay visibility from the is_sel and is_save flags. Save, delete and item
 * taps are forwarded to the one GifActionListener given through setGifActionListener, which is
 * read only when a tap happens, not at bind time.
 */
package com.garlara.emojipro.genc;

import android.view.View;

import com.garlara.baselib.adapter.BaseAdapter;
import com.garlara.baselib.image.ImageLoader;
import com.garlara.emojipro.model.GifImageModel;

import java.util.List;

public class GifImageAdapter extends BaseAdapter<GifImageModel, GifImageViewHolder> {

    private GifActionListener listener;

    public GifImageAdapter(List<GifImageModel> datas) {
        super(datas);
    }

    @Override
    public GifImageViewHolder createItemHolder(int viewType) {
        return new GifImageViewHolder();
    }

    @Override
    public void bindItem(final GifImageViewHolder holder, final GifImageModel model, final int position) {

        ImageLoader.loadLocalFile(context, model.path, holder.imageView);

        // Reset first because holders are reused. The checks below leave grey visible exactly when
        // is_save is false: selected and unsaved shows grey, save text, select frame and tip,
        // while saved hides grey, save text and tip.
        holder.greyView.setVisibility(View.GONE);

        if (model.is_sel && !model.is_save) {
            holder.greyView.setVisibility(View.VISIBLE);
            holder.saveText.setVisibility(View.VISIBLE);
        } else {
            holder.saveText.setVisibility(View.GONE);
        }

        if (model.is_sel) {
            holder.frameSelectView.setVisibility(View.VISIBLE);
        } else {
            holder.frameSelectView.setVisibility(View.GONE);
        }

        if (model.is_save) {
            holder.tipView.setVisibility(View.GONE);
        } else {
            holder.greyView.setVisibility(View.VISIBLE);
            holder.tipView.setVisibility(View.VISIBLE);
        }

        // Each handler captures the model, position and holder of this bind.
        holder.saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onSaveClick(model, position, holder);
            }
        });
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onDelete(model, position);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(model, position);
            }
        });
    }


    public interface GifActionListener {
        void onDelete(GifImageModel model, int position);

        void onItemClick(GifImageModel model, int position);

        void onSaveClick(GifImageModel model, int position, GifImageViewHolder holder);
    }

    public void setGifActionListener(GifActionListener listener) {
        this.listener = listener;
    }
}
