/*
 * Draws a progress ring. setProgress clamps the value to 0..100 and invalidates. onDraw sizes the
 * stroke from the view, paints a full grey track, then overlays an arc in the editor's primary
 * colour whose sweep is proportional to progress.
 */
package com.garlara.emojipro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.garlara.baselib.editor.EditorConfig;

/**
 * A ring that fills clockwise from the top as progress goes from 0 to 100.
 */
public class CircularProgressView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private int progress;

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a tenth of the shorter side; the ring is inset by one full stroke width,
        // so the stroke and its round caps stay inside the view.
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        paint.setStrokeWidth(stroke);
        ring.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setColor(Color.GRAY);
        canvas.drawArc(ring, 0, 360, false, paint);
        paint.setColor(EditorConfig.getInstance().getPrimaryColor(getContext()));
        // -90 starts at the top, and each unit sweeps 3.6 degrees, so 25 sweeps 90 and 100 closes
        // the ring.
        canvas.drawArc(ring, -90, progress * 3.6f, false, paint);
    }
}
