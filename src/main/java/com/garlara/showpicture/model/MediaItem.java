/*
 * Plain holder; PreviewAlbumAdapter treats every type other than 2 as an image.
 */
package com.garlara.showpicture.model;

/**
 * A file to preview. type 1 is an image, type 2 a video.
 */
public class MediaItem {
    public String path;
    public int type;
}
