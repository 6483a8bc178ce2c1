/*
 * Contract for a sticker layer over an image: showing, hiding and removing it, registering
 * listeners, drawing with an alpha value, reporting its frame and applying a matrix with a
 * rotation.
 */
package com.garlara.baselib.editor.i;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

public interface StickerOverlay {

    /**
     * show
     */
    boolean show();

    /**
     * showing on view
     */
    boolean isShowing();

    /**
     * dismiss
     */
    boolean dismiss();

    /**
     * remove
     */
    boolean remove();

    /**
     * add event listener
     */
    void addListener(StickerEventListener listener);

    void removeListener(StickerEventListener listener);

    /**
     * draw
     */
    void draw(Canvas canvas, int pasteAlpha);

    /**
     * get bitmap frame
     */
    RectF getFrame();

    void applyMatrix(Matrix matrix, float rotation);
}
