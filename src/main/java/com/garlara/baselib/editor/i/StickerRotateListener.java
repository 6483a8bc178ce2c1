/*
 * Makes a handle view scale and rotate a StickerView around the container's pivot, registering
 * itself as the handle's touch listener. On each move the touch point is taken relative to that
 * pivot. The container's scale factor is set to the ratio of the new distance to the previous one,
 * and its rotation is turned by the change in angle. Both are applied step by step from the last
 * move.
 */
package com.garlara.baselib.editor.i;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

import com.garlara.baselib.editor.ui.sticker.StickerView;

public class StickerRotateListener implements View.OnTouchListener {

    private final View view;
    private final StickerView container;
    private final Matrix matrix = new Matrix();

    private double lastDistance;
    private double lastAngle;

    public StickerRotateListener(final StickerView container, final View view) {
        this.view = view;
        this.container = container;
        view.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float touchX = event.getX();
                float touchY = event.getY();
                // The handle's position plus the touch offset within it, minus the container's
                // pivot, gives the touch relative to the pivot.
                float px = view.getX() + touchX - container.getPivotX();
                float py = view.getY() + touchY - container.getPivotY();
                lastDistance = distanceOf(0, 0, px, py);
                lastAngle = angleOf(py, px);
                matrix.setTranslate(px - touchX, py - touchY);
                matrix.postRotate((float) -angleOf(py, px), 0, 0);
                return true;
            case MotionEvent.ACTION_MOVE:
                touchX = event.getX();
                touchY = event.getY();
                px = view.getX() + touchX - container.getPivotX();
                py = view.getY() + touchY - container.getPivotY();
                double distance = distanceOf(0, 0, px, py);
                double angle = angleOf(py, px);
                // A per-move ratio, not an absolute scale: a distance going from 100 to 120 passes
                // 1.2.
                float scale = (float) (distance / lastDistance);
                container.setScaleFactor(scale);
                // Like the scale, the rotation adds only the turn since the previous move.
                container.setRotation((float) (container.getRotation() + angle - lastAngle));
                // These become the baseline, so the next move applies only its own change.
                lastDistance = distance;
                lastAngle = angle;
                return true;
        }

        // Actions are compared unmasked, so only down and move are consumed; every other event
        // returns false.
        return false;
    }

    /**
     * Arguments follow atan2's y-then-x order.
     */
    private static double angleOf(float y, float x) {
        return Math.toDegrees(Math.atan2(y, x));
    }

    private static double distanceOf(float x1, float y1, float x2, float y2) {
        x1 -= x2;
        y1 -= y2;
        return Math.sqrt(x1 * x1 + y1 * y1);
    }
}
