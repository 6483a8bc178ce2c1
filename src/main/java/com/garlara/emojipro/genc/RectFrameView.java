/*
 * Computes a centred crop rectangle from the view size and a width/height ratio, and paints it.
 * layoutFrame recomputes the rectangle on every size change and on setFrameScale; onDraw dims the
 * four bands around it and strokes a border. The CropFrame getters expose its size and top-left
 * corner in view pixels.
 */
package com.garlara.emojipro.genc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Crop frame drawn over an ImageTouchView of the same size and position. The frame is the largest
 * rectangle of the chosen width/height ratio that fits in 80% of the view, centred; the area
 * outside it is dimmed.
 */
public class RectFrameView extends View implements CropFrame {
    private static final float FILL = 0.8f;
    private final Paint dimPaint = new Paint();
    private final Paint borderPaint = new Paint();
    private final RectF frame = new RectF();
    private float frameScale = 1f;

    public RectFrameView(Context context) {
        this(context, null);
    }

    public RectFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dimPaint.setColor(0x99000000);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        // A 2 dp stroke, converted to pixels.
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /**
     * @param scale frame width divided by frame height, e.g. 0.75 for 3:4
     */
    public void setFrameScale(float scale) {
        frameScale = scale;
        // Recomputed at once; before the first layout the size is 0, so the frame stays empty
        // until onSizeChanged.
        layoutFrame(getWidth(), getHeight());
        invalidate();
    }

    @Override
    public float getFrameScale() {
        return frameScale;
    }

    @Override
    public float getFrameHeight() {
        return frame.height();
    }

    @Override
    public float getFrameWidth() {
        return frame.width();
    }

    @Override
    public PointF getFramePosition() {
        return new PointF(frame.left, frame.top);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutFrame(w, h);
    }

    private void layoutFrame(int w, int h) {
        // Tries the full allowed width first and falls back to height. On a 1000 x 1000 view with
        // scale 0.75, fw 800 gives fh 1066.7, which is over 800, so fh becomes 800 and fw 600.
        float fw = w * FILL;
        float fh = fw / frameScale;
        if (fh > h * FILL) {
            fh = h * FILL;
            fw = fh * frameScale;
        }
        float left = (w - fw) / 2;
        float top = (h - fh) / 2;
        frame.set(left, top, left + fw, top + fh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        // Four non-overlapping bands cover everything outside the frame: full-width bands above
        // and below it, then left and right bands between frame.top and frame.bottom.
        canvas.drawRect(0, 0, w, frame.top, dimPaint);
        canvas.drawRect(0, frame.bottom, w, h, dimPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, dimPaint);
        canvas.drawRect(frame.right, frame.top, w, frame.bottom, dimPaint);
        canvas.drawRect(frame, borderPaint);
    }
}
