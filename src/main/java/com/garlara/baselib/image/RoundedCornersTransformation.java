/*
 * Redraws a bitmap through a shader clipped to a rounded rectangle, rounding only the corners
 * switched on. The radius is turned from dp to pixels once, at construction. key combines radius
 * and corner flags and backs equals, hashCode and the disk cache key, so Glide keeps results with
 * different settings apart.
 */
package com.garlara.baselib.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * Rounds the chosen corners of a bitmap by a radius given in dp.
 */
public class RoundedCornersTransformation extends BitmapTransformation {

    private final float radius;
    /**
     * All four corners are rounded unless setCorners changes them.
     */
    private boolean leftTop = true, rightTop = true, leftBottom = true, rightBottom = true;

    public RoundedCornersTransformation(Context context, int radius) {
        // Converted to pixels once: 8 dp at density 3 is 24 px.
        this.radius = radius * context.getResources().getDisplayMetrics().density;
    }

    /**
     * The flags are part of key, so they also change how this instance compares and caches.
     */
    public void setCorners(boolean leftTop, boolean rightTop, boolean leftBottom, boolean rightBottom) {
        this.leftTop = leftTop;
        this.rightTop = rightTop;
        this.leftBottom = leftBottom;
        this.rightBottom = rightBottom;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int w = toTransform.getWidth();
        int h = toTransform.getHeight();
        // The output keeps the input's size; outWidth and outHeight are not used.
        Bitmap result = pool.get(w, h, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float lt = leftTop ? radius : 0, rt = rightTop ? radius : 0, lb = leftBottom ? radius : 0, rb = rightBottom ? radius : 0;
        Path path = new Path();
        // Radii go in clockwise corner order, top-left, top-right, bottom-right, bottom-left, an x
        // and y each, which is why rb comes before lb.
        path.addRoundRect(new RectF(0, 0, w, h), new float[]{lt, lt, rt, rt, rb, rb, lb, lb}, Path.Direction.CW);
        new Canvas(result).drawPath(path, paint);
        return result;
    }

    private String key() {
        // Radius 24 px with all corners on gives "RoundedCorners:24.0truetruetruetrue".
        return "RoundedCorners:" + radius + leftTop + rightTop + leftBottom + rightBottom;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RoundedCornersTransformation && key().equals(((RoundedCornersTransformation) o).key());
    }

    @Override
    public int hashCode() {
        return key().hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Built from the same key, so each radius and corner choice is cached on disk separately.
        messageDigest.update(key().getBytes(CHARSET));
    }
}
