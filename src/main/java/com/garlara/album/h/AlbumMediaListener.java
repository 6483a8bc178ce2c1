/*
 * Serves only to hold the nested listener: the album is first told that a file is coming, then
 * receives it.
 */
package com.garlara.album.h;

import com.garlara.album.AlbumFile;

/**
 * Listener types for media that reaches the album while it is open.
 */
public class AlbumMediaListener {

    public interface MediaChangeListener {
        /**
         * A new file is being prepared; the album shows its loading dialog.
         */
        void onPreviewChanged();

        /**
         * The new file is ready to be added to the album.
         */
        void onItemSelected(AlbumFile albumFile);
    }
}
