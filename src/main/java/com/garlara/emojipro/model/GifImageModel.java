package com.garlara.emojipro.model;

/**
 * One picture of the GIF generator: is_sel marks the shown one, is_save a cropped one.
 */
public class GifImageModel {
    public String path;
    public boolean is_sel;
    public boolean is_save;
}
