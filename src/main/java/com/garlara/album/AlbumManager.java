/*
 * Keeps one lazily created instance whose selection list and crop sizes every caller shares. The
 * constructor runs init, and later calls to init start over by clearing that same list and
 * restoring the defaults; the getters read the current values. Output files go to the cache
 * folder, each named by the current time in milliseconds.
 */
package com.garlara.album;

import android.content.Context;
import android.content.res.Resources;

import com.garlara.album.widget.CropImageView;

import java.io.File;
import java.util.ArrayList;

/**
 * Holds the pictures chosen for cropping and the crop settings, shared by the album screens.
 */
public class AlbumManager {

    private static AlbumManager instance;

    /**
     * Final and handed out live, so the clear in init also empties any reference a caller still
     * holds.
     */
    private final ArrayList<ImageItem> selectedItems = new ArrayList<>();
    private CropImageView.Style focusStyle;
    private int focusWidth;
    private int focusHeight;
    private int outputWidth;
    private int outputHeight;

    private AlbumManager() {
        init();
    }

    public static AlbumManager getInstance() {
        if (instance == null) {
            instance = new AlbumManager();
        }
        return instance;
    }

    /**
     * Starts a new pick: clears the selection and restores the default crop settings, a square
     * focus box of 280 dp saved as 800 x 800 pixels.
     */
    public void init() {
        selectedItems.clear();
        focusStyle = CropImageView.Style.RECTANGLE;
        // Uses the system display density: at density 3.0 the box is 280 × 3 = 840 pixels per
        // side.
        focusWidth = focusHeight = (int) (280 * Resources.getSystem().getDisplayMetrics().density);
        outputWidth = outputHeight = 800;
    }

    public ArrayList<ImageItem> getSelectedItems() {
        return selectedItems;
    }

    /**
     * A new file in the app's cache folder for each crop.
     */
    public File getOutputFile(Context context) {
        return new File(context.getCacheDir(), "crop_" + System.currentTimeMillis() + ".png");
    }

    public CropImageView.Style getFocusStyle() {
        return focusStyle;
    }

    public int getFocusWidth() {
        return focusWidth;
    }

    public int getFocusHeight() {
        return focusHeight;
    }

    public int getOutputWidth() {
        return outputWidth;
    }

    public int getOutputHeight() {
        return outputHeight;
    }

    public boolean isCircleCrop() {
        return focusStyle == CropImageView.Style.CIRCLE;
    }
}
