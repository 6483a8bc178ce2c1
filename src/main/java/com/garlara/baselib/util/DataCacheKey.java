/*
 * Combines a Glide source key with a signature, so cached data is looked up by both. Equality,
 * hashing and the disk-cache digest all use the pair.
 */
package com.garlara.baselib.util;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

/**
 * The key Glide's data disk cache stores a source under: the source key plus its signature.
 */
public class DataCacheKey implements Key {

    private final Key sourceKey;
    private final Key signature;

    public DataCacheKey(Key sourceKey, Key signature) {
        this.sourceKey = sourceKey;
        this.signature = signature;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof DataCacheKey) {
            DataCacheKey other = (DataCacheKey) o;
            // Two keys match only when both parts match, which keeps equals in step with hashCode.
            return sourceKey.equals(other.sourceKey) && signature.equals(other.signature);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return 31 * sourceKey.hashCode() + signature.hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Source first, then signature: swapping the order would give a different digest and miss
        // entries already on disk.
        sourceKey.updateDiskCacheKey(messageDigest);
        signature.updateDiskCacheKey(messageDigest);
    }
}
