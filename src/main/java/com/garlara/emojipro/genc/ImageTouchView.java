/*
 * Shows a bitmap that the user drags with one finger and scales with two by rewriting the image
 * matrix, and cuts the on-screen result to a CropFrame. At the start of a gesture the matrix is
 * copied into savedMatrix, and each move rebuilds currentMatrix from that copy, so changes are
 * measured from the start of the gesture instead of adding up per event. setImageFile and
 * fitToFrame reset currentMatrix to a fitted placement. cropToFrame reads the rendered pixels
 * using the view size stored by onSizeChanged.
 */
package com.garlara.emojipro.genc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.garlara.baselib.util.LogUtils;

public class ImageTouchView extends AppCompatImageView {
   private static final int MODE_DRAG = 1;
   private static final int MODE_ZOOM = 2;
   private float viewHeight;
   private float viewWidth;
   private Matrix currentMatrix;
   private float oldDistance;
   private PointF lastTouchPoint;
   private PointF midPoint;
   private int touchMode;
   private Matrix savedMatrix;

   /**
    * The sample size is the height ratio rounded to nearest: a height of 4000 with reqHeight 1000
    * gives 4, and 1400 with 1000 gives 1.
    */
   private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
      int height = options.outHeight;
      int width = options.outWidth;
      int inSampleSize = Math.round((float) height / (float) reqHeight);
      LogUtils.debug("hanfeng", "height = " + height + ",width = " + width);
      return inSampleSize;
   }

   /**
    * Distance between the first two pointers, e.g. (0,0) and (30,40) give 50.
    */
   private static float spacing(MotionEvent event) {
      float x = event.getX(1) - event.getX(0);
      float y = event.getY(1) - event.getY(0);
      return (float) Math.sqrt(x * x + y * y);
   }

   private static Bitmap decodeSampledBitmap(String filePath, int reqWidth, int reqHeight) {
      BitmapFactory.Options options = new BitmapFactory.Options();
      // The first decode only fills outWidth and outHeight; the second decodes the pixels at the
      // computed sample size.
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeFile(filePath, options);
      options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
      options.inJustDecodeBounds = false;
      return BitmapFactory.decodeFile(filePath, options);
   }

   private static PointF midPoint(MotionEvent event) {
      float x = event.getX(1) + event.getX(0);
      float y = event.getY(1) + event.getY(0);
      return new PointF(x / 2, y / 2);
   }

   {
      savedMatrix = new Matrix();
      lastTouchPoint = new PointF();
      currentMatrix = new Matrix();
      touchMode = 0;
      oldDistance = 0;
   }

   public ImageTouchView(Context context) {
      super(context);
   }

   public ImageTouchView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public void fitToFrame(CropFrame cropFrame) {
      // Maps the drawable's rectangle, intrinsic width by minimum height, onto the frame with
      // ScaleToFit.START, which keeps the aspect ratio and aligns to the frame's top-left. A
      // 200x100 image in a 400x400 frame at (50,80) scales by 2 and spans (50,80) to (450,280).
      // Nothing happens if the drawable or the frame is missing.
      if (getDrawable() != null && cropFrame != null) {
         float x = cropFrame.getFramePosition().x;
         float y = cropFrame.getFramePosition().y;
         float w = cropFrame.getFrameWidth();
         float h = cropFrame.getFrameHeight();
         RectF frame = new RectF(x, y, x + w, y + h);

         RectF img = new RectF(0,
                 0,
                 getDrawable().getIntrinsicWidth(),
                 getDrawable().getMinimumHeight());
         Matrix matrix = new Matrix();
         matrix.setRectToRect(img, frame, Matrix.ScaleToFit.START);
         setImageMatrix(matrix);
         // Kept in currentMatrix because every touch event ends by applying currentMatrix, so a
         // tap would otherwise restore an older placement.
         currentMatrix = matrix;
         invalidate();
      }
   }

   public Bitmap cropToFrame(CropFrame cropFrame) {
      if (cropFrame == null) {
         return null;
      }
      // The drawing cache holds the view as drawn, so the crop reflects the current drag and zoom,
      // not the original bitmap.
      setDrawingCacheEnabled(true);
      buildDrawingCache();

      int left, top, width, height;
      // Offsets are clamped at 0. A width or height that would reach the view edge is cut at that
      // edge.
      if (cropFrame.getFramePosition().x > 0) {
         left = (int) cropFrame.getFramePosition().x;
      } else {
         left = 0;
      }

      if (cropFrame.getFramePosition().y > 0) {
         top = (int) cropFrame.getFramePosition().y;
      } else {
         top = 0;
      }

      // With a 1080x1080 view, a frame at (-20,100) sized 1200x500 gives left 0 and top 100; width
      // becomes 1080 because 1200 is not below 1080, and height stays 500.
      if (left + cropFrame.getFrameWidth() < this.viewWidth) {
         width = (int) cropFrame.getFrameWidth();
      } else {
         width = (int) this.viewWidth - left;
      }

      if (top + cropFrame.getFrameHeight() < this.viewHeight) {
         height = (int) cropFrame.getFrameHeight();
      } else {
         height = (int) this.viewHeight - top;
      }

      Bitmap bitmap = Bitmap.createBitmap(getDrawingCache(),
              left,
              top,
              width,
              height);
      destroyDrawingCache();
      return bitmap;
   }

   @Override
   protected void onSizeChanged(int w, int h, int oldw, int oldh) {
      super.onSizeChanged(w, h, oldw, oldh);
      // Read by cropToFrame and setImageFile; both values stay 0 until the first size change.
      this.viewWidth = w;
      this.viewHeight = h;
   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      switch (event.getAction() & MotionEvent.ACTION_MASK) {
         case MotionEvent.ACTION_DOWN:
            touchMode = MODE_DRAG;
            savedMatrix.set(getImageMatrix());
            lastTouchPoint.set(event.getX(), event.getY());
            break;

         case MotionEvent.ACTION_POINTER_DOWN:
            oldDistance = spacing(event);
            // Below 10px zoom does not start and the mode stays as it was, which avoids a
            // near-zero denominator in the scale.
            if (oldDistance > 10f) {
               touchMode = MODE_ZOOM;
               midPoint = midPoint(event);
               savedMatrix.set(getImageMatrix());
            }
            break;
         case MotionEvent.ACTION_POINTER_UP:
            // Lifting either finger ends the gesture, and the remaining finger does nothing until
            // a new ACTION_DOWN.
            touchMode = 0;
            break;

         case MotionEvent.ACTION_UP:
            touchMode = 0;
            break;

         case MotionEvent.ACTION_MOVE:
            if (touchMode == MODE_DRAG) {
               float x = event.getX() - lastTouchPoint.x;
               float y = event.getY() - lastTouchPoint.y;
               currentMatrix.set(savedMatrix);
               currentMatrix.postTranslate(x, y);
            } else if (touchMode == MODE_ZOOM) {
               float newDistance = spacing(event);
               if (newDistance > 10f) {

                  // The ratio is taken against the spacing at the start of the gesture and applied
                  // around the starting midpoint, e.g. fingers 100px apart that spread to 150px
                  // scale by 1.5.
                  float scale = newDistance / oldDistance;
                  Log.v("scale=", String.valueOf(scale));
                  currentMatrix.set(savedMatrix);
                  currentMatrix.postScale(scale, scale, midPoint.x, midPoint.y);

               }
            }
            break;
      }

      // Applied on every event, DOWN and UP included, and returning true makes this view keep
      // receiving the rest of the gesture.
      setImageMatrix(currentMatrix);
      return true;
   }

   public void setImageFile(final Bitmap bitmap) {
      // Posted to run later on the UI thread, so viewWidth and viewHeight are read when it runs,
      // not when it is called.
      post(new Runnable() {
         @Override
         public void run() {
            setImageBitmap(bitmap);
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            // Fits the bitmap to the view width and centres it vertically: a 540x720 bitmap in a
            // 1080x1920 view gets scale 2 and height 1440, so top is (1920-1440)/2 = 240. A bitmap
            // taller than the view after scaling gives top <= 0 and stays aligned to the top.
            float scale = viewWidth / w;
            int top = (int) (viewHeight - h * scale) / 2;

            Matrix m = new Matrix();
            m.postScale(scale, scale);
            if (top > 0) {
               m.postTranslate(0, top);
            }
            setImageMatrix(m);
            currentMatrix = m;
         }
      });
   }
}
