/*
 * Callbacks for a sticker's selection, long press, movement and release, plus redraw and the
 * vertical scroll offset.
 */
package com.garlara.baselib.editor.i;

import com.garlara.baselib.editor.ui.sticker.StickerView;

public interface StickerEventListener {

    void onStickerSelected(StickerView sticker);

    boolean onStickerLongPress(StickerView sticker);

    void onStickerMoved(StickerView sticker);

    void onStickerReleased(StickerView sticker);

    void invalidate();

    int getScrollY();

}
