/*
 * Pager adapter that builds one image view per page from either a MediaItem or a path string,
 * decoding the bitmap with BitmapUtils. Each page gets a PhotoZoomHelper that turns zoom on only
 * for tall images, and it sends view taps back through the adapter to one click listener.
 * updatePhotos swaps the backing list and notifies the pager, and getItemPosition decides which
 * old pages are re-created.
 */
package com.garlara.showpicture;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.garlara.baselib.config.AppGlobals;
import com.garlara.baselib.util.BitmapUtils;
import com.garlara.showpicture.model.MediaItem;
import uk.co.senab.photoview.PhotoViewAttacher;
import com.garlara.showpicture.photoview.PhotoZoomHelper;

import java.util.ArrayList;
import java.util.List;

public class PreviewAdapter<T> extends PagerAdapter
        implements PhotoViewAttacher.OnViewTapListener {
    /**
     * May be null, in which case getCount reports 0. A page gets an image only for MediaItem or
     * String elements; any other element type leaves its view empty.
     */
    private List<T> photos;

    /**
     * Read when each page is created, so a page built while this is null never registers the
     * adapter as its tap listener.
     */
    private View.OnClickListener tapListener;

    public PreviewAdapter(List<T> previewList) {
        photos = previewList;
    }

    private void showBitmap(Bitmap bitmap, CornorImageView imgView) {
        // Both branches show the whole bitmap; a bitmap at least as wide as the screen also gets
        // its maximum width capped to the screen width, for example 2000 px capped to 1080.
        if (bitmap.getWidth() < AppGlobals.screenWidth) {
            imgView.setImageBitmap(bitmap);
        } else {
            imgView.setImageBitmap(bitmap);
            imgView.setMaxWidth(AppGlobals.screenWidth);
        }
    }

    @Override
    public void onViewTap(View view, float x, float y) {
        // Forwards a PhotoView tap to the single listener as a click on the tapped view.
        tapListener.onClick(view);
    }

    public void setTapListener(View.OnClickListener onClickListener) {
        this.tapListener = onClickListener;
    }


    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The key returned by instantiateItem is the view itself, so it can be removed directly.
        container.removeView((View) object);
    }

    public void updatePhotos(ArrayList<T> previewPhotos){
        // Stores the list reference without copying it, then notifies so that the pager recounts
        // and re-queries getItemPosition.
        photos = previewPhotos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return photos == null ? 0 : photos.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // The pager passes the views returned by instantiateItem, so unless photos holds that
        // exact view, the result is POSITION_NONE and the page is rebuilt after updatePhotos.
        int index = photos.indexOf(object);
        if (index == -1) {
            return POSITION_NONE;
        } else {
            return index;
        }
    }

    @Override
    @NonNull
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        CornorImageView imageView = new CornorImageView(container.getContext());
        // Added to the container before loading, so the zoom helper and the bitmap are attached to
        // a view that is already in the pager.
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        final PhotoZoomHelper zoomHelper = new PhotoZoomHelper(imageView);
        if (tapListener != null) {
            zoomHelper.setOnViewTapListener(this);
        }

        imageView.setDelegate(new CornorImageView.DrawableLoadListener() {
            @Override
            public void onDrawableLoaded(Drawable drawable) {
                // 竖长且高于屏幕的图片开启缩放并更新，否则重置
                if (drawable != null
                        && drawable.getIntrinsicHeight() > drawable.getIntrinsicWidth()
                        && drawable.getIntrinsicHeight() > AppGlobals.screenHeight) {
                    zoomHelper.setZoomable(true);
                    zoomHelper.update();
                } else {
                    zoomHelper.reset();
                }
            }
        });

        if (photos.get(position) instanceof MediaItem) {
            MediaItem item = (MediaItem) photos.get(position);
            Bitmap bitmap = null;
            if (item != null) {
                // Type 1 decodes the file as an image and type 2 takes a video thumbnail; any
                // other type leaves bitmap null and the view empty.
                if (item.type == 1) {
                    bitmap = BitmapUtils.loadBitmapFromPath(item.path);

                } else if (item.type == 2) {
                    bitmap = BitmapUtils.getVideoThumbnail(item.path);
                }
                if (bitmap != null) {
                    showBitmap(bitmap, imageView);
                }
            }
        } else if (photos.get(position) instanceof String) {
            Bitmap bitmap = BitmapUtils.loadBitmapFromPath((String) photos.get(position));
            if (bitmap != null) {
                showBitmap(bitmap, imageView);
            }

        }
        return imageView;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the view as the key, so identity is the match.
        return view == object;
    }
}
