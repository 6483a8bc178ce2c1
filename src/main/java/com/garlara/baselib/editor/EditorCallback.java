/*
 * Two calls that let the editor hide and restore its host's panel.
 */
package com.garlara.baselib.editor;

/**
 * Lets PictureEditView hide the host's operation panel while a sticker is moved or edited.
 */
public interface EditorCallback {

    void hideOpPanel();

    void showOpPanel();
}
