/*
 * Supplies one full-size page per MediaItem to a pager. onCreateViewHolder builds a
 * CornorImageView, and its PageHolder attaches a PhotoZoomHelper once. onBindViewHolder decodes
 * the picture or video thumbnail for the position and resets the zoom. The holder turns PhotoView
 * taps into calls to the shared click listener, which is read at tap time, so it can be set after
 * the pages exist.
 */
package com.garlara.showpicture.photoview;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garlara.baselib.util.BitmapUtils;
import com.garlara.showpicture.CornorImageView;
import com.garlara.showpicture.model.MediaItem;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * ViewPager2 pages for MediaItems: a zoomable picture, or a video's thumbnail. A tap on a page goes
 * to the item click listener.
 */
public class PreviewAlbumAdapter extends RecyclerView.Adapter<PreviewAlbumAdapter.PageHolder> {
    /**
     * The caller's list is stored as given; getItemCount treats null as empty.
     */
    private final ArrayList<MediaItem> items;
    private View.OnClickListener onItemClickListener;

    public PreviewAlbumAdapter(ArrayList<MediaItem> items) {
        this.items = items;
    }

    public void setOnItemClickListener(View.OnClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        CornorImageView imageView = new CornorImageView(parent.getContext());
        // ViewPager2 requires pages that fill the pager.
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return new PageHolder(imageView);
    }

    @Override
    public void onBindViewHolder(@NonNull PageHolder holder, int position) {
        MediaItem item = items.get(position);
        // Decoded again on every bind. Type 2 gets a video thumbnail, and any other type is read
        // as an image file.
        Bitmap bitmap = item.type == 2 ? BitmapUtils.getVideoThumbnail(item.path)
                : BitmapUtils.loadBitmapFromPath(item.path);
        holder.imageView.setImageBitmap(bitmap);
        // Holders are reused across positions, so the previous page's zoom is dropped and the new
        // bitmap is fitted.
        holder.zoomHelper.reset();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    class PageHolder extends RecyclerView.ViewHolder implements PhotoViewAttacher.OnViewTapListener {
        final CornorImageView imageView;
        final PhotoZoomHelper zoomHelper;

        PageHolder(CornorImageView imageView) {
            super(imageView);
            this.imageView = imageView;
            zoomHelper = new PhotoZoomHelper(imageView);
            zoomHelper.setOnViewTapListener(this);
        }

        @Override
        public void onViewTap(View view, float x, float y) {
            if (onItemClickListener != null) {
                onItemClickListener.onClick(view);
            }
        }
    }
}
