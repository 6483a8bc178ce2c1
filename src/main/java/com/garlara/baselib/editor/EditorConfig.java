/*
 * Serves the editor's settings from one shared instance. Colours are read from resources on each
 * call, so they follow the Context's current theme and configuration; the folder name and the
 * largest side are fixed values.
 */
package com.garlara.baselib.editor;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.garlara.baselib.R;

/**
 * Editor settings: colours, the gallery folder and the largest picture side.
 */
public class EditorConfig {

    /**
     * Built eagerly and holds no state, so every caller shares one instance.
     */
    private static final EditorConfig INSTANCE = new EditorConfig();

    public static EditorConfig getInstance() {
        return INSTANCE;
    }

    public int getPrimaryColor(Context context) {
        return ContextCompat.getColor(context, R.color.editor_primary);
    }

    /**
     * Folder under DCIM that saved pictures go to, the same one GifSaver uses.
     */
    public String getAlbumDirName() {
        return "nowindgif";
    }

    public int getMaxImageSize() {
        return 4096;
    }

    /**
     * The colour a new doodle starts with; it is one of the palette's colours.
     */
    public int getPenColor(Context context) {
        return ContextCompat.getColor(context, R.color.editor_pen);
    }
}
