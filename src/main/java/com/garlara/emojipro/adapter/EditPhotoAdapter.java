/*
 * Adapter that pairs each PictureModel.PictureData entry with an EditPhotoViewHolder and fills the
 * holder's image by loading the entry's img_url through ImageLoader, using the context held by
 * BaseAdapter.
 */
package com.garlara.emojipro.adapter;

import com.garlara.baselib.adapter.BaseAdapter;
import com.garlara.baselib.image.ImageLoader;
import com.garlara.emojipro.model.PictureModel;

import java.util.List;

public class EditPhotoAdapter extends BaseAdapter<PictureModel.PictureData, EditPhotoViewHolder> {

    public EditPhotoAdapter(List<PictureModel.PictureData> listData) {
        super(listData);
    }

    @Override
    public EditPhotoViewHolder createItemHolder(int viewType) {
        return new EditPhotoViewHolder();
    }

    @Override
    public void bindItem(EditPhotoViewHolder holder, PictureModel.PictureData data, int position) {
        ImageLoader.loadImage(context, data.img_url, holder.imageView);
    }

}
