package com.valrinia.picasso;

import android.graphics.Bitmap;

/**
 * Whenever key() is the same, the output must be the same. Two parameter sets sharing a key would
 * be served each other's cached bitmaps.
 */
public interface Transformation {
    /**
     * Transform the source bitmap into a new bitmap. If you create a new bitmap instance, you must
     * call {@link Bitmap#recycle()} on {@code source}. You may return the original if no
     * transformation is required.
     */
    Bitmap transform(Bitmap source);

    /**
     * Returns a unique key for the transformation, used for caching purposes. If the transformation
     * has parameters (e.g. size, scale factor, etc) then these should be part of the key.
     */
    String key();
}
