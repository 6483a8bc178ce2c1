/*
 * Implementors need only onAction; onResult forwards to it unless overridden.
 */
package com.garlara.album;

/**
 * Receives what a picker screen delivers: the chosen files, a path, or a cancel message.
 */
public interface AlbumResultCallback<T> {

    void onAction(T result);

    default void onResult(T result) {
        onAction(result);
    }
}
