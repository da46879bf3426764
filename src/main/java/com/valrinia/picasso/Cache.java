package com.valrinia.picasso;

/**
 * Memory cache of loaded bitmaps.
 */
public interface Cache {
    /**
     * Removes every bitmap from the cache.
     */
    void clear();
}
