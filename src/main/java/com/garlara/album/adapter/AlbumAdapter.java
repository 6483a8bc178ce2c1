/*
 * Grid adapter that shows each AlbumFile in an image or video holder, picked by media type (2
 * means video). choiceMode 1 shows tinted check boxes on image items. editMode picks which media
 * type is covered by a mask, and binding also writes the matching editSelected flag onto each
 * file. Clicks go to AdapterItemListener: image items report their position for item and check box
 * taps, and video items report the AlbumFile itself.
 */
package com.garlara.album.adapter;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.view.View;
import android.widget.CompoundButton;

import com.garlara.album.AlbumFile;
import com.garlara.album.holder.ImageViewHolder;
import com.garlara.album.holder.VideoViewHolder;
import com.garlara.album.util.TimeUtils;
import com.garlara.baselib.adapter.BaseAdapter;
import com.garlara.baselib.adapter.LayoutItemHolder;
import com.garlara.baselib.image.ImageLoader;
import com.garlara.baselib.util.BitmapUtils;

import java.util.List;

public class AlbumAdapter extends BaseAdapter<AlbumFile, LayoutItemHolder> {

    /**
     * View type ids returned by getItemViewType and switched on in createItemHolder and bindItem.
     */
    private static final int VIEW_TYPE_IMAGE = 2;
    private static final int VIEW_TYPE_VIDEO = 3;

    private AdapterItemListener itemListener;

    // 1 masks image items, 2 masks video items
    private int editMode = 0;
    /**
     * 1 shows check boxes on image items; any other value hides them.
     */
    private int choiceMode;

    /**
     * Tint for both the check box button and its text.
     */
    private ColorStateList checkTint;

    public AlbumAdapter(List<AlbumFile> listData, int choiceMode, ColorStateList selector) {
        super(listData);
        this.choiceMode = choiceMode;
        this.checkTint = selector;
    }

    @SuppressLint("RestrictedApi")
    private void bindImageItem(ImageViewHolder holder, final AlbumFile albumFile, int position) {
        if (choiceMode == 1) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setSupportButtonTintList(checkTint);
            holder.checkBox.setTextColor(checkTint);
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
        // Set on every bind because recycled holders still show the previous item's state.
        holder.checkBox.setChecked(albumFile.isChecked());

        Uri imgUri = BitmapUtils.getMediaUriForPath(albumFile.getPath());
        ImageLoader.loadUriImage(context, imgUri, holder.imageView);

        // editSelected is written here during binding, so a file carries the flag only after it
        // has been bound at least once. Mode 1 masks images; modes 0 and 2 leave them unmasked.
        if (editMode == 0) {
            holder.editMask.setVisibility(View.GONE);
            albumFile.setEditSelected(false);
        } else if (editMode == 1) {
            holder.editMask.setVisibility(View.VISIBLE);
            albumFile.setEditSelected(true);
        } else if (editMode == 2) {
            holder.editMask.setVisibility(View.GONE);
            albumFile.setEditSelected(false);
        }
        // The position is captured at bind time, and that index is what the listener receives.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemListener != null) {
                    itemListener.onItemClick(holder.itemView, position);
                }
            }
        });
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onCheckChanged(holder.checkBox, position);
                }
            }
        });
        // A tap on the mask is reported exactly like a tap on the item.
        holder.editMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemListener != null) {
                    itemListener.onItemClick(holder.itemView, position);
                }
            }
        });
    }

    @SuppressLint("RestrictedApi")
    private void bindVideoItem(VideoViewHolder holder, final AlbumFile albumFile, int position) {
        if (choiceMode == 1) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setSupportButtonTintList(checkTint);
            holder.checkBox.setTextColor(checkTint);
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }

        Uri vidUri = BitmapUtils.getVideoUri(albumFile.getPath());
        ImageLoader.loadUriImage(context, vidUri, holder.imageView);
        // Hidden again after the choiceMode branch, so a video item never shows its check box.
        holder.checkBox.setVisibility(View.GONE);

        holder.durationText.setText(TimeUtils.formatDuration(albumFile.getDuration()));
        // Mode 2 masks videos; modes 0 and 1 leave them unmasked.
        if (editMode == 0) {
            holder.editMask.setVisibility(View.GONE);
            albumFile.setEditSelected(false);
        } else if (editMode == 1) {
            holder.editMask.setVisibility(View.GONE);
            albumFile.setEditSelected(false);
        } else if (editMode == 2) {
            holder.editMask.setVisibility(View.VISIBLE);
            albumFile.setEditSelected(true);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 视频遮罩显示时忽略点击
                if (editMode != 2 && itemListener != null) {
                    // Videos report the AlbumFile object rather than a position.
                    itemListener.onAlbumFileClick(holder.itemView, albumFile);
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Media type 2 gives the video holder, and every other type gives the image holder.
        return data.get(position).getMediaType() == 2 ?
                VIEW_TYPE_VIDEO :
                VIEW_TYPE_IMAGE;
    }

    @Override
    public LayoutItemHolder createItemHolder(int viewType) {
        // Only the two ids from getItemViewType can arrive here; anything else throws
        // AssertionError.
        switch (viewType) {
            case VIEW_TYPE_VIDEO: {
                return new VideoViewHolder();
            }
            case VIEW_TYPE_IMAGE: {
                return new ImageViewHolder();
            }
            default: {
                throw new AssertionError("This should not be the case.");
            }
        }
    }

    @Override
    public void bindItem(LayoutItemHolder holder, AlbumFile data, int position) {
        // The type is worked out again from the position so that each cast matches the holder
        // createItemHolder made for it.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case VIEW_TYPE_VIDEO: {
                bindVideoItem((VideoViewHolder) holder, data, position);
                break;
            }
            case VIEW_TYPE_IMAGE: {
                bindImageItem((ImageViewHolder) holder, data, position);
                break;
            }
            default: {
                throw new AssertionError("This should not be the case.");
            }
        }
    }

    /**
     * onCheckChanged receives the check box itself as the CompoundButton.
     */
    public interface AdapterItemListener {
        void onItemClick(View view, int position);

        void onAlbumFileClick(View view, AlbumFile albumFile);

        void onCheckChanged(CompoundButton buttonView, int position);
    }

    public void setItemListener(AdapterItemListener listener) {
        itemListener = listener;
    }
}
