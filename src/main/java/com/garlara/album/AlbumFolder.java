/*
 * Pairs a display name with a mutable file list and a checked flag; getFiles returns the field
 * itself, so callers fill and read that list in place.
 */
package com.garlara.album;

import java.util.ArrayList;

/**
 * A named group of album files; the folder dialog checks one at a time.
 */
public class AlbumFolder {

    private String name;
    private ArrayList<AlbumFile> files = new ArrayList<>();
    private boolean checked;

    public AlbumFolder(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public ArrayList<AlbumFile> getFiles() {
        return files;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
