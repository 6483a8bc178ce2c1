/*
 * Wraps a TextView and a corner handle in one FrameLayout that the gesture code moves, turns and
 * scales through the StickerItem calls. Taps and long presses come from a GestureDetector, drags
 * and pinches from StickerGestureHandler, and every event reaches both; listeners hear about
 * selection, long press, movement and release. draw pastes only the text onto another canvas,
 * through the view's own matrix, and applyMatrix moves the sticker when the picture beneath it
 * changes.
 */
package com.garlara.baselib.editor.ui.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garlara.baselib.editor.i.StickerEventListener;
import com.garlara.baselib.editor.i.StickerGestureHandler;
import com.garlara.baselib.editor.i.StickerItem;
import com.garlara.baselib.editor.i.StickerRotateListener;
import com.garlara.baselib.editor.model.EditorText;

import java.util.ArrayList;
import java.util.List;

/**
 * A text sticker over the picture. One finger drags it, two fingers or the corner handle scale and
 * turn it, a tap selects it and a long press removes it. The view itself turns; the scale goes to
 * the text size, so the handlers' touch points are never scaled.
 */
public class StickerView extends FrameLayout implements StickerItem {

    /**
     * Text size at scale 1, before any scaling.
     */
    private static final float TEXT_SIZE_SP = 24;

    /**
     * Tap and long-press callbacks loop over a copy, so a listener may remove the sticker or a
     * listener while being called.
     */
    private final List<StickerEventListener> listeners = new ArrayList<>();
    private final StickerGestureHandler gestureHandler = new StickerGestureHandler(this);
    private final GestureDetector detector;
    private final TextView textView;
    /**
     * Unscaled size in pixels; setScale multiplies this, never the current size.
     */
    private final float textSize;
    private float scale = 1;
    private EditorText text;

    public StickerView(Context context) {
        super(context);
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP, getResources().getDisplayMetrics());
        // 80% of the text size: 24 sp at a scaled density of 3 is 72 px, giving a 57 px handle.
        int handleSize = (int) (textSize * 0.8f);
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setPadding(handleSize / 2, handleSize / 4, handleSize / 2, handleSize / 4);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Half-handle margins around the text mean the handle, pinned bottom-right, sits with its
        // centre on the text's corner.
        textParams.setMargins(handleSize / 2, handleSize / 2, handleSize / 2, handleSize / 2);
        addView(textView, textParams);

        View handle = new View(context);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.WHITE);
        dot.setStroke(2, Color.GRAY);
        handle.setBackground(dot);
        addView(handle, new LayoutParams(handleSize, handleSize, Gravity.END | Gravity.BOTTOM));
        new StickerRotateListener(this, handle);

        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (StickerEventListener listener : new ArrayList<>(listeners)) {
                    listener.onStickerSelected(StickerView.this);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                for (StickerEventListener listener : new ArrayList<>(listeners)) {
                    listener.onStickerLongPress(StickerView.this);
                }
            }
        });
    }

    /**
     * Shows text in its colour, or in black or white on a background of its colour.
     */
    public void setText(EditorText text) {
        this.text = text;
        int color = text.getColor();
        if (text.isBackgroundEnabled()) {
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(color);
            // A third of the unscaled size, so the rounding does not grow when the text is scaled.
            bg.setCornerRadius(textSize / 3);
            textView.setBackground(bg);
            // White backgrounds get black text; every other colour gets white text.
            textView.setTextColor(color == Color.WHITE ? Color.BLACK : Color.WHITE);
        } else {
            textView.setBackground(null);
            textView.setTextColor(color);
        }
        textView.setText(text.getText());
    }

    public EditorText getText() {
        return text;
    }

    /**
     * Called by the handlers while the sticker moves.
     */
    public void onMoving() {
        // Loops over the live list, unlike the tap and long-press callbacks.
        for (StickerEventListener listener : listeners) {
            listener.onStickerMoved(this);
        }
    }

    /**
     * True when the sticker's centre was dragged off its parent, so the drag is undone.
     */
    public boolean shouldRestorePosition() {
        View parent = (View) getParent();
        RectF frame = getFrame();
        // False with no parent; otherwise true once the centre leaves the parent's bounds.
        return parent != null && !new RectF(0, 0, parent.getWidth(), parent.getHeight()).contains(frame.centerX(), frame.centerY());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees each event before the gesture handler does.
        detector.onTouchEvent(event);
        gestureHandler.handleTouch(this, event);
        int action = event.getActionMasked();
        // Release is reported on every up or cancel, taps included.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            for (StickerEventListener listener : listeners) {
                listener.onStickerReleased(this);
            }
        }
        // Always consumed, so the rest of the gesture keeps coming here.
        return true;
    }

    @Override
    public void setScale(float scale) {
        this.scale = scale;
        // The text size is changed rather than the view's scale, so the sticker re-measures to the
        // larger text.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * scale);
    }

    @Override
    public float getScale() {
        return scale;
    }

    @Override
    public void setScaleFactor(float scaleFactor) {
        // Multiplies the current scale: 1.5 times 2 gives 3.
        setScale(scale * scaleFactor);
    }

    @Override
    public boolean show() {
        // False when it was already showing and nothing changed.
        if (isShowing()) {
            return false;
        }
        setVisibility(VISIBLE);
        return true;
    }

    @Override
    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    @Override
    public boolean dismiss() {
        if (!isShowing()) {
            return false;
        }
        // GONE drops it from layout and touches, and draw skips it.
        setVisibility(GONE);
        return true;
    }

    @Override
    public boolean remove() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent == null) {
            return false;
        }
        // Listeners stay attached after removal.
        parent.removeView(this);
        return true;
    }

    @Override
    public void addListener(StickerEventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(StickerEventListener listener) {
        listeners.remove(listener);
    }

    /**
     * Draws the text, without the handle, where the sticker stands in its parent's coordinates.
     */
    @Override
    public void draw(Canvas canvas, int pasteAlpha) {
        if (!isShowing()) {
            return;
        }
        int count = canvas.save();
        // Layout position, then the view's own translation, rotation and scale, then the text's
        // offset inside the sticker, so the text lands where it shows and the handle is left out.
        canvas.translate(getLeft(), getTop());
        canvas.concat(getMatrix());
        canvas.translate(textView.getLeft(), textView.getTop());
        // The layer applies pasteAlpha to the text; restoreToCount drops the layer and the
        // transforms together.
        canvas.saveLayerAlpha(0, 0, textView.getWidth(), textView.getHeight(), pasteAlpha);
        textView.draw(canvas);
        canvas.restoreToCount(count);
    }

    /**
     * The sticker's bounds in its parent's coordinates.
     */
    @Override
    public RectF getFrame() {
        RectF frame = new RectF(0, 0, getWidth(), getHeight());
        // getMatrix adds translation and rotation about the view's origin; for a turned sticker
        // the result is the bounding box of the turned view, which is larger than its own size.
        getMatrix().mapRect(frame);
        frame.offset(getLeft(), getTop());
        return frame;
    }

    /**
     * Moves the sticker's centre through matrix, scales it by the matrix's scale and turns it by
     * rotation degrees.
     */
    @Override
    public void applyMatrix(Matrix matrix, float rotation) {
        RectF frame = getFrame();
        float[] center = {frame.centerX(), frame.centerY()};
        // The centre moves by the difference: a centre at 100,100 mapped to 150,80 adds 50 and -20
        // to the translation.
        matrix.mapPoints(center);
        setTranslationX(getTranslationX() + center[0] - frame.centerX());
        setTranslationY(getTranslationY() + center[1] - frame.centerY());
        // mapRadius(1) gives the matrix's scale: a picture first shown at 0.5 and now at 1.0 gives
        // a factor of 2, doubling the text.
        setScaleFactor(matrix.mapRadius(1));
        setRotation(getRotation() + rotation);
    }
}
