/*
 * Lazily created singleton LRU cache of bitmaps keyed by URL. It is bounded in bytes to one eighth
 * of the VM's maximum heap, and each entry weighs its getByteCount. The loader reads from it
 * before trying disk or the network.
 */
package com.fc.base.image;

import android.graphics.Bitmap;
import android.util.LruCache;

public class MemoryCache {

    private static MemoryCache instance;
    private static LruCache<String, Bitmap> cache;

    static synchronized MemoryCache getInstance() {
        if (instance == null) {
            instance = new MemoryCache();
        }
        return instance;
    }

    private MemoryCache() {
        // Example: a 256 MiB heap limit allows 32 MiB of bitmap pixels before least recently used
        // entries are evicted.
        int maxSize = (int) Runtime.getRuntime().maxMemory() / 8;
        cache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return sizeOfBitmap(key, value);
            }

            /**
             * 获取该位图的大小.
             *
             * @param key   缓存键
             * @param value 位图
             * @return 位图占用的字节数
             */
            protected int sizeOfBitmap(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }


    /**
     * 添加一条图片数据到缓存区.
     * 如果已存在相同key的数据，则拒绝添加.
     *
     * @param key    缓存键
     * @param bitmap 位图
     */
    void put(String key, Bitmap bitmap) {
        // First writer wins, so a second put for a key is ignored. The get call also marks that
        // entry as recently used.
        if (get(key) == null) {
            cache.put(key, bitmap);
        }
    }

    /**
     * 取出一条数据,如果没有相同key的数据,则返回null.
     *
     * @param key 缓存键
     * @return 缓存的位图或null
     */
    Bitmap get(String key) {
        return cache.get(key);
    }

}
