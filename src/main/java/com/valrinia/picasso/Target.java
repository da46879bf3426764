package com.valrinia.picasso;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * Receives load results as a bitmap or a failure drawable. The bitmap and drawables passed in are
 * not the receiver's to recycle, even after it is done with them.
 */
public interface Target {
    /**
     * Callback when an image has been successfully loaded.
     * <p>
     * <strong>Note:</strong> You must not recycle the bitmap.
     */
    void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from);

    /**
     * Callback indicating the image could not be successfully loaded.
     * <p>
     * <strong>Note:</strong> You must not recycle the placeholder drawable.
     */
    void onBitmapFailed(Drawable errorDrawable);

    /**
     * Callback invoked right before your request is submitted.
     * <p>
     * <strong>Note:</strong> The passed {@link Drawable} may be {@code null}.
     */
    void onPrepareLoad(Drawable placeHolderDrawable);
}
