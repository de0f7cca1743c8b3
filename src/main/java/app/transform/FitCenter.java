/*
 * Glide bitmap transformation that scales an image to fit within the requested size through
 * TransformationUtils.fitCenter, keeping the aspect ratio.
 */
package app.transform;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

public final class FitCenter extends BitmapTransformation {
    public static final byte[] ID =
            "com.bumptech.glide.load.resource.bitmap.FitCenter".getBytes(Key.CHARSET);

    @Override
    public final void updateDiskCacheKey(MessageDigest messageDigest) {
        // The class name bytes form the disk cache key, so all instances share cached results.
        messageDigest.update(ID);
    }

    @Override
    public final Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return TransformationUtils.fitCenter(pool, toTransform, outWidth, outHeight);
    }

    @Override
    public final boolean equals(Object o) {
        // Any FitCenter equals any other, since the transformation has no settings.
        return o instanceof FitCenter;
    }

    // Fixed hash shared by all instances, since every instance is equal.
    @Override
    public final int hashCode() {
        return 1572326941;
    }
}
