/*
 * Holds one media store entry in fields that the scan fills, that the grid flags, and that Parcel
 * carries between screens. Identity is the path alone: equals and hashCode ignore type, length and
 * flags, so a freshly scanned copy matches a preselected one in List.contains. Parcelling writes
 * and reads the fields in one fixed order, through writeToParcel, the protected constructor and
 * CREATOR.
 */
package com.garlara.album;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picture or video from the media store. Two files are equal when their paths are, so list
 * lookups find the same file across copies.
 */
public class AlbumFile implements Parcelable {

    /**
     * 1 for a picture, 2 for a video.
     */
    private int mediaType;
    private String path;
    private long duration;
    private boolean checked;
    /**
     * True for a file the filter rejects but that stays on screen.
     */
    private boolean layerVisible;
    /**
     * Not part of the parcel, so a file rebuilt from one has it false.
     */
    private boolean editSelected;

    public AlbumFile() {
    }

    protected AlbumFile(Parcel in) {
        // Reads must follow writeToParcel's order exactly: int, string, long, then two bytes; a
        // swap would shift every later field.
        mediaType = in.readInt();
        path = in.readString();
        duration = in.readLong();
        checked = in.readByte() != 0;
        layerVisible = in.readByte() != 0;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    /**
     * Length of a video in milliseconds.
     */
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isLayerVisible() {
        return layerVisible;
    }

    public void setLayerVisible(boolean layerVisible) {
        this.layerVisible = layerVisible;
    }

    public void setEditSelected(boolean editSelected) {
        this.editSelected = editSelected;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AlbumFile)) {
            return false;
        }
        String otherPath = ((AlbumFile) o).path;
        // Two files with null paths are equal, which matches hashCode's 0 for a null path.
        return path == null ? otherPath == null : path.equals(otherPath);
    }

    @Override
    public int hashCode() {
        // The null rule matches equals, so equal files always land in the same hash bucket.
        return path == null ? 0 : path.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mediaType);
        dest.writeString(path);
        dest.writeLong(duration);
        // Each boolean travels as one byte, 1 or 0, and is read back as != 0.
        dest.writeByte((byte) (checked ? 1 : 0));
        dest.writeByte((byte) (layerVisible ? 1 : 0));
    }

    public static final Creator<AlbumFile> CREATOR = new Creator<AlbumFile>() {
        @Override
        public AlbumFile createFromParcel(Parcel in) {
            return new AlbumFile(in);
        }

        @Override
        public AlbumFile[] newArray(int size) {
            return new AlbumFile[size];
        }
    };
}
