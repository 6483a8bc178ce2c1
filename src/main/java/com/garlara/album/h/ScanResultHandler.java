/*
 * Queries the external files table for the requested MIME families and turns each row into an
 * AlbumFile. Each kept file goes both into the all-files folder and into the folder of its bucket.
 * The filter decides for each file whether it is dropped or kept with its layer flag. Buckets keep
 * the order in which they first appear, which follows the newest-first sort.
 */
package com.garlara.album.h;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.garlara.album.AlbumFile;
import com.garlara.album.AlbumFilter;
import com.garlara.album.AlbumFolder;
import com.garlara.album.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the pictures and videos of the media store into folders, newest first. The first folder
 * holds every file; the others are the media store's buckets.
 */
public class ScanResultHandler {

    /**
     * scan reads these columns by index, 0 to 3, so reordering them means changing every getString
     * and getLong call.
     */
    private static final String[] COLUMNS = {
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Video.Media.DURATION
    };

    private final Context context;
    private final boolean filterVisible;
    private final AlbumFilter<AlbumFile> filter;

    /**
     * @param filterVisible true keeps the files the filter rejects, marked with a layer; false
     *                      leaves them out.
     */
    public ScanResultHandler(Context context, boolean filterVisible, AlbumFilter<AlbumFile> filter) {
        this.context = context;
        this.filterVisible = filterVisible;
        this.filter = filter;
    }

    /**
     * @param function 0 pictures, 1 videos, 2 both.
     */
    public ArrayList<AlbumFolder> scan(int function) {
        String[] mimeTypes = function == 0 ? new String[]{"image/%"}
                : function == 1 ? new String[]{"video/%"} : new String[]{"image/%", "video/%"};
        // For function 2 this gives two LIKE clauses joined by OR, with the arguments image/% and
        // video/%; for 0 or 1 it gives a single clause.
        String selection = MediaStore.MediaColumns.MIME_TYPE + " LIKE ?"
                + (mimeTypes.length > 1 ? " OR " + MediaStore.MediaColumns.MIME_TYPE + " LIKE ?" : "");
        // _ID breaks ties between files with the same DATE_ADDED.
        Cursor cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"), COLUMNS,
                selection, mimeTypes, MediaStore.MediaColumns.DATE_ADDED + " DESC, " + MediaStore.MediaColumns._ID + " DESC");

        AlbumFolder allFolder = new AlbumFolder(context.getString(R.string.album_all));
        allFolder.setChecked(true);
        Map<String, AlbumFolder> buckets = new LinkedHashMap<>();
        // A null cursor yields just the empty all-files folder.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                AlbumFile file = new AlbumFile();
                file.setPath(cursor.getString(0));
                // Anything whose type does not start with video/ counts as a picture.
                file.setMediaType(cursor.getString(1).startsWith("video/") ? 2 : 1);
                file.setDuration(cursor.getLong(3));
                if (filter != null && filter.filter(file)) {
                    if (!filterVisible) {
                        continue;
                    }
                    file.setLayerVisible(true);
                }
                // The same object goes into both folders, so a change to it shows in each.
                allFolder.getFiles().add(file);
                String bucket = cursor.getString(2);
                AlbumFolder folder = buckets.get(bucket);
                if (folder == null) {
                    folder = new AlbumFolder(bucket);
                    buckets.put(bucket, folder);
                }
                folder.getFiles().add(file);
            }
            cursor.close();
        }
        ArrayList<AlbumFolder> folders = new ArrayList<>();
        folders.add(allFolder);
        folders.addAll(buckets.values());
        return folders;
    }
}
