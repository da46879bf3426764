package com.valrinia.picasso;

public class PicassoTools {

    /**
     * Clears the whole memory cache of the given Picasso instance.
     */
    public static void clearCache(final Picasso p) {
        // Works only because this class sits in Picasso's package, which gives it access to the
        // cache field.
        p.cache.clear();
    }
}
