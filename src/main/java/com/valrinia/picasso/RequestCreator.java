/*
 * Wraps one Square Picasso request. Each setter forwards to it and returns this wrapper so that
 * calls chain, and the into methods start the load.
 */
package com.valrinia.picasso;

import android.widget.ImageView;

/**
 * Builds one image request; passes each setting on to the Square Picasso request.
 */
public class RequestCreator {

    /**
     * Every setting goes to this request, and the wrapper keeps no state of its own.
     */
    private final com.squareup.picasso.RequestCreator request;

    RequestCreator(com.squareup.picasso.RequestCreator request) {
        this.request = request;
    }

    public RequestCreator placeholder(int placeholderResId) {
        request.placeholder(placeholderResId);
        return this;
    }

    public RequestCreator error(int errorResId) {
        request.error(errorResId);
        return this;
    }

    public RequestCreator resize(int targetWidth, int targetHeight) {
        request.resize(targetWidth, targetHeight);
        return this;
    }

    public void into(ImageView target) {
        request.into(target);
    }

    /**
     * Loads into target and reports the outcome to callback.
     */
    public void into(ImageView target, final Callback callback) {
        // An anonymous Square callback relays each outcome to the app's Callback, so callers never
        // handle the library type.
        request.into(target, new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onError() {
                callback.onError();
            }
        });
    }
}
