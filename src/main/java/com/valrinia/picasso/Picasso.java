package com.valrinia.picasso;

import android.content.Context;

import com.squareup.picasso.LruCache;

/**
 * Image loader of the app. Downloading, decoding and caching are done by a Square Picasso
 * instance whose memory cache is kept here, so that PicassoTools can clear it.
 */
public class Picasso {

    /**
     * Where a loaded image came from.
     */
    public enum LoadedFrom {
        MEMORY, DISK, NETWORK
    }

    private static Picasso singleton;

    final Cache cache;
    private final com.squareup.picasso.Picasso picasso;

    private Picasso(Context context) {
        final LruCache memoryCache = new LruCache(context);
        cache = new Cache() {
            @Override
            public void clear() {
                memoryCache.clear();
            }
        };
        picasso = new com.squareup.picasso.Picasso.Builder(context).memoryCache(memoryCache).build();
    }

    /**
     * Returns the app-wide instance, creating it on the first call.
     */
    public static synchronized Picasso with(Context context) {
        if (singleton == null) {
            singleton = new Picasso(context.getApplicationContext());
        }
        return singleton;
    }

    /**
     * Starts a request for the image at the given URL.
     */
    public RequestCreator load(String path) {
        return new RequestCreator(picasso.load(path));
    }

    /**
     * Turns the debug ribbons showing where each image came from on or off.
     */
    public void setIndicatorsEnabled(boolean enabled) {
        picasso.setIndicatorsEnabled(enabled);
    }
}
