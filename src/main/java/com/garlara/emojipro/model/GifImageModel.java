/*
 * Mutable holder with no logic of its own; frame starts null and both flags start false.
 */
package com.garlara.emojipro.model;

import android.graphics.Bitmap;

/**
 * One picture of the GIF generator: is_sel marks the shown one, is_save a cropped one, and frame
 * holds its latest crop.
 */
public class GifImageModel {
    public String path;
    public boolean is_sel;
    public boolean is_save;
    public Bitmap frame;
}
