package com.garlara.album;

/**
 * Decides, while the media store is scanned, which files the album leaves out.
 */
public interface AlbumFilter<T> {

    /**
     * @return true to filter the file out.
     */
    boolean filter(T t);
}
