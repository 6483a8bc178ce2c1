/*
 * Lists album folders, each with its file count, name, a checked box and a thumbnail taken from
 * its first file. Tapping an unchecked folder makes it the only checked one and redraws both
 * affected rows. The checked position is kept in lastPosition, which starts at 0, so the list
 * should open with folder 0 checked.
 */
package com.garlara.album.adapter;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.view.View;

import com.garlara.album.AlbumFile;
import com.garlara.album.AlbumFolder;
import com.garlara.album.holder.FolderViewHolder;
import com.garlara.baselib.adapter.BaseAdapter;
import com.garlara.baselib.adapter.LayoutItemHolder;
import com.garlara.baselib.image.ImageLoader;
import com.garlara.baselib.util.BitmapUtils;

import java.util.List;

public class FolderAdapter extends BaseAdapter<AlbumFolder, LayoutItemHolder> {

    // Position of the folder that is currently checked
    private int lastPosition = 0;

    public FolderAdapter(List<AlbumFolder> albumFolders, ColorStateList buttonTint) {
        super(albumFolders);
    }

    @Override
    public LayoutItemHolder createItemHolder(int viewType) {
        return new FolderViewHolder();
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void bindItem(LayoutItemHolder holder, final AlbumFolder folder, final int position) {
        FolderViewHolder folderViewHolder = (FolderViewHolder) holder;
        List<AlbumFile> albumFiles = folder.getFiles();
        // A folder named Camera with 12 files shows "(12) Camera".
        folderViewHolder.nameText.setText("(" + albumFiles.size() + ") " + folder.getName());
        folderViewHolder.checkBox.setChecked(folder.isChecked());

        // An empty folder gets no thumbnail, and the holder keeps whatever image it had.
        if(albumFiles.size()>0) {
            AlbumFile albumFile = albumFiles.get(0);
            if (albumFile != null) {
                // Media type 1 loads through the image URI, and any other type through the video
                // URI.
                if (albumFile.getMediaType() == 1) {
                    Uri imgUri = BitmapUtils.getMediaUriForPath(albumFile.getPath());
                    ImageLoader.loadUriImage(context, imgUri, folderViewHolder.imageView);
                } else {
                    Uri vidUri = BitmapUtils.getVideoUri(albumFile.getPath());
                    ImageLoader.loadUriImage(context, vidUri, folderViewHolder.imageView);
                }
            }
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the folder that is already checked does nothing.
                if (!folder.isChecked()) {
                    folder.setChecked(true);
                    // The old folder is unchecked and both rows are redrawn before lastPosition
                    // moves to the tapped one.
                    data.get(lastPosition).setChecked(false);
                    FolderAdapter.this.updateItem(data.get(lastPosition), lastPosition);
                    FolderAdapter.this.updateItem(data.get(position), position);
                    lastPosition = position;
                }
            }
        });
    }
}
