/*
 * Draws a picture under a dimmed overlay with a hole in it, the focus box, centred in the view. A
 * single Matrix, changed by drags and pinches, positions the picture. A new picture, view size or
 * box size refits the picture and drops earlier moves. Saving inverts the matrix to find the box
 * in the picture's pixels, crops and scales off the main thread, and reports back through post.
 */
package com.garlara.album.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.garlara.baselib.util.BitmapUtils;

import java.io.File;

/**
 * Shows a picture behind a focus box in the middle of the view. The picture can be dragged and
 * pinched, and saveCroppedImage writes the part inside the box to a file.
 */
public class CropImageView extends ImageView {

    public enum Style {
        RECTANGLE, CIRCLE
    }

    public interface OnBitmapSaveCompleteListener {
        void onBitmapSaveComplete(File file);

        void onBitmapSaveError(File file);
    }

    /**
     * Maps drawable coordinates to view coordinates; every gesture edits it in place and reapplies
     * it with setImageMatrix.
     */
    private final Matrix imageMatrix = new Matrix();
    private final RectF focusRect = new RectF();
    /**
     * The position of the previous touch event, so that a move translates by the difference.
     */
    private final PointF lastTouch = new PointF();
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector scaleDetector;

    private Style focusStyle = Style.RECTANGLE;
    private int focusWidth = 250;
    private int focusHeight = 250;
    private OnBitmapSaveCompleteListener saveListener;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX makes ImageView draw with imageMatrix instead of its own fitting.
        setScaleType(ScaleType.MATRIX);
        maskPaint.setColor(0xAA000000);
        borderPaint.setColor(0xFFFFFFFF);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scaling about the focus point keeps the spot between the fingers fixed; the
                // factors multiply, so 1.1 twice gives 1.21.
                imageMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                setImageMatrix(imageMatrix);
                return true;
            }
        });
    }

    public void setFocusStyle(Style focusStyle) {
        this.focusStyle = focusStyle;
        // Only redraws, because the box position and the picture fit do not depend on the shape.
        invalidate();
    }

    public void setFocusWidth(int focusWidth) {
        this.focusWidth = focusWidth;
        // Refits the picture, so the user's drag and zoom are lost.
        resetImage();
    }

    public void setFocusHeight(int focusHeight) {
        this.focusHeight = focusHeight;
        resetImage();
    }

    public void setOnBitmapSaveCompleteListener(OnBitmapSaveCompleteListener listener) {
        this.saveListener = listener;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        resetImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetImage();
    }

    /**
     * Centres the focus box in the view and scales the picture so that it just covers the box.
     */
    private void resetImage() {
        // If this runs while the view is still 0 × 0, the box lands off screen; onSizeChanged runs
        // it again once the size is known.
        float left = (getWidth() - focusWidth) / 2f;
        float top = (getHeight() - focusHeight) / 2f;
        focusRect.set(left, top, left + focusWidth, top + focusHeight);
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        // The larger ratio makes the shorter side fill the box: a 400 × 300 picture in an 800 ×
        // 800 box scales by max(2, 2.67) = 2.67 to about 1067 × 800.
        float scale = Math.max(focusWidth / (float) drawable.getIntrinsicWidth(),
                focusHeight / (float) drawable.getIntrinsicHeight());
        imageMatrix.setScale(scale, scale);
        // Centres the scaled picture on the box: for that picture, with the box centred at (540,
        // 960), it moves by (6.7, 560).
        imageMatrix.postTranslate(focusRect.centerX() - drawable.getIntrinsicWidth() * scale / 2,
                focusRect.centerY() - drawable.getIntrinsicHeight() * scale / 2);
        setImageMatrix(imageMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so a pinch is tracked even when the event also
        // takes part in a drag.
        scaleDetector.onTouchEvent(event);
        // Drags only with one pointer and no pinch in progress, so the two gestures do not both
        // move the picture for the same event.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1
                && !scaleDetector.isInProgress()) {
            imageMatrix.postTranslate(event.getX() - lastTouch.x, event.getY() - lastTouch.y);
            setImageMatrix(imageMatrix);
        }
        // Updated on every event, DOWN included, so the first move measures from where the finger
        // went down.
        lastTouch.set(event.getX(), event.getY());
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Darken everything outside the focus box, then outline the box.
        Path mask = new Path();
        // EVEN_ODD leaves the area covered twice, the box, unfilled, which makes the hole.
        mask.setFillType(Path.FillType.EVEN_ODD);
        mask.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (focusStyle == Style.CIRCLE) {
            mask.addOval(focusRect, Path.Direction.CW);
            canvas.drawPath(mask, maskPaint);
            canvas.drawOval(focusRect, borderPaint);
        } else {
            mask.addRect(focusRect, Path.Direction.CW);
            canvas.drawPath(mask, maskPaint);
            canvas.drawRect(focusRect, borderPaint);
        }
    }

    /**
     * Cuts the part of the picture inside the focus box, scales it to outputWidth x outputHeight
     * (rounded when circle is true) and writes it to file as a PNG on a background thread. The
     * listener hears the outcome on the main thread.
     */
    public void saveCroppedImage(final File file, final int outputWidth, final int outputHeight, final boolean circle) {
        Drawable drawable = getDrawable();
        final Bitmap bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
        // Map the focus box back into the picture's own pixels.
        Matrix inverse = new Matrix();
        imageMatrix.invert(inverse);
        RectF source = new RectF(focusRect);
        inverse.mapRect(source);
        final Rect cropRect = new Rect();
        source.round(cropRect);
        // intersect clips the rectangle to the bitmap and returns false when they do not overlap.
        // Only BitmapDrawable pictures can be saved, and failures are reported at once on the
        // calling thread.
        if (bitmap == null || !cropRect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
            notifySaved(file, false);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // After clipping, a box that hangs past the picture's edge yields only the
                // overlap, which is then stretched to the full output size.
                Bitmap cropped = Bitmap.createBitmap(bitmap, cropRect.left, cropRect.top, cropRect.width(), cropRect.height());
                Bitmap output = Bitmap.createScaledBitmap(cropped, outputWidth, outputHeight, true);
                if (circle) {
                    Bitmap round = Bitmap.createBitmap(outputWidth, outputHeight, Bitmap.Config.ARGB_8888);
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    // CLAMP repeats the edge pixels, and the oval leaves the corners transparent
                    // in the ARGB_8888 bitmap, which PNG keeps.
                    paint.setShader(new BitmapShader(output, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                    new Canvas(round).drawOval(new RectF(0, 0, outputWidth, outputHeight), paint);
                    output = round;
                }
                final boolean saved = BitmapUtils.saveBitmapPng(output, file.getAbsolutePath());
                // post hands the result to the view's UI thread, so the listener runs where views
                // may be touched.
                post(new Runnable() {
                    @Override
                    public void run() {
                        notifySaved(file, saved);
                    }
                });
            }
        }).start();
    }

    private void notifySaved(File file, boolean saved) {
        if (saveListener == null) {
            return;
        }
        if (saved) {
            saveListener.onBitmapSaveComplete(file);
        } else {
            saveListener.onBitmapSaveError(file);
        }
    }
}
