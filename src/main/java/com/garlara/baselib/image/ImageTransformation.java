/*
 * Scales a bitmap with Glide's fitCenter so the whole picture fits inside the requested size. It
 * has no settings, so every instance is equal, and the fixed ID drives hashCode and the disk cache
 * key, letting Glide treat results from any instance as the same cached transform.
 */
package com.garlara.baselib.image;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/**
 * Fits the whole picture inside the target size, keeping its aspect ratio.
 */
public class ImageTransformation extends BitmapTransformation {

    /**
     * One string feeds both hashCode and the disk cache key, so the two always agree.
     */
    private static final String ID = "com.garlara.baselib.image.ImageTransformation";

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return TransformationUtils.fitCenter(pool, toTransform, outWidth, outHeight);
    }

    @Override
    public boolean equals(Object o) {
        // With no state, any two instances are equal.
        return o instanceof ImageTransformation;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(CHARSET));
    }
}
