/*
 * Turns touch events on a sticker's view into dragging, pinch scaling and two-finger rotation.
 * handleTouch gets each MotionEvent in order. A first finger starts drag mode, a second switches
 * to zoom mode, and lifting any finger ends the gesture. Dragging moves the view's translation by
 * raw screen deltas. Zooming sets the sticker's scale relative to its scale at the first touch and
 * adds turns to a rotation total. On release the sticker can ask to be animated back to where the
 * drag began.
 */
package com.garlara.baselib.editor.i;

import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.garlara.baselib.editor.ui.sticker.StickerView;

public class StickerGestureHandler {

    /**
     * Zoom scales relative to this value from the first touch, not from the previous move.
     */
    private float startScale = 1;//初始化缩放比例

    private float startAngle;//初始化旋转角度
    /**
     * A running total kept only here and never read back from the sticker, so each zoom move sets
     * the sticker to this total.
     */
    private float rotation;
    private float startDistance;

    private float translateX;
    private float translateY;

    private float startTranslateX;
    private float startTranslateY;

    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;

    private int mode;

    /**
     * Screen coordinates are used because moving the view shifts its local coordinates under the
     * finger.
     */
    private float lastRawX;
    private float lastRawY;

    private final StickerView sticker;

    public StickerGestureHandler(StickerView sticker) {
        this.sticker = sticker;
    }

    /**
     * Degrees of the line from pointer 1 to pointer 0, from -180 to 180.
     */
    private float angleOf(MotionEvent event) {
        double deltaX = event.getX(0) - event.getX(1);
        double deltaY = event.getY(0) - event.getY(1);
        double radians = Math.atan2(deltaY, deltaX);
        return (float) Math.toDegrees(radians);
    }

    private float distanceOf(MotionEvent pointerEvent) {
        float x = pointerEvent.getX(0) - pointerEvent.getX(1);
        float y = pointerEvent.getY(0) - pointerEvent.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private void animateBack(final View view, float toX, float toY) {

        final float fromX = view.getTranslationX();
        final float fromY = view.getTranslationY();

        //加动画回弹
        ValueAnimator animator = ValueAnimator.ofFloat(view.getTranslationY(), toY);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float y = (float) animation.getAnimatedValue();
                sticker.onMoving();
                view.setTranslationY(y);
                // The animator carries only Y, so X follows the same interpolated fraction and
                // both axes arrive together; at fraction 0.5, going from 100 to 0 gives 50.
                float x = animation.getAnimatedFraction() * (toX - fromX) + fromX;
                view.setTranslationX(x);
            }

        });

        animator.setDuration(200);
        animator.setInterpolator(new DecelerateInterpolator(1.5f));
        animator.start();
    }

    public boolean handleTouch(final View v, MotionEvent event) {
        // Masking lets second-finger down and up events match their cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                mode = DRAG;

                lastRawX = event.getRawX();
                lastRawY = event.getRawY();

                startScale = sticker.getScale();

                startTranslateX = v.getTranslationX();
                startTranslateY = v.getTranslationY();

                // Drag moves add to these, starting from the view's current translation.
                translateX = startTranslateX;
                translateY = startTranslateY;

                break;
            }

            case MotionEvent.ACTION_POINTER_DOWN: {
                mode = ZOOM;
                startDistance = distanceOf(event);
                startAngle = angleOf(event);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                sticker.onMoving();

                if (mode == DRAG) {

                    translateX = translateX + event.getRawX() - lastRawX;
                    translateY = translateY + event.getRawY() - lastRawY;

                    v.setTranslationX(translateX);
                    v.setTranslationY(translateY);

                    lastRawX = event.getRawX();
                    lastRawY = event.getRawY();

                } else if (mode == ZOOM) {

                    float distance = distanceOf(event);
                    // With startScale 1.2, fingers spreading from 100 px apart to 150 px apart
                    // give 1.8.
                    float scale = (startScale * distance / startDistance);
                    sticker.setScale(scale);

                    float angle = angleOf(event);
                    // startAngle is reset on every move, so each move adds only its own turn. The
                    // checks below pull the total back within about one turn, so 350 + 20 = 370
                    // becomes 10.
                    rotation = rotation + angle - startAngle;
                    startAngle = angle;

                    if (rotation > 360) {
                        rotation -= 360;
                    }

                    if (rotation < -360) {
                        rotation += 360;
                    }

                    sticker.setRotation(rotation);

                }
                break;
            }

            // There is no break, so this falls through and sets mode to NONE as well.
            case MotionEvent.ACTION_UP: {
                if (sticker.shouldRestorePosition()) {
                    translateX = startTranslateX;
                    translateY = startTranslateY;
                    animateBack(v, translateX, translateY);
                }
            }

            case MotionEvent.ACTION_POINTER_UP: {
                mode = NONE;
                break;
            }
        }

        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }

}
