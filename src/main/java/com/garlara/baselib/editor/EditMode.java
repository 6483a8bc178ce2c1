/*
 * Lists what a touch on the picture editor does in each mode.
 */
package com.garlara.baselib.editor;

/**
 * What a touch on PictureEditView does.
 */
public enum EditMode {
    DOODLE, MOSAIC, ADDTEXT, EMOJI, CLIP, FRAME
}
