package com.garlara.baselib.editor.i;

/**
 * @desc sticker interface and aggregate Overlay/Transformable
 */
public interface StickerItem extends StickerOverlay, Transformable {

}
