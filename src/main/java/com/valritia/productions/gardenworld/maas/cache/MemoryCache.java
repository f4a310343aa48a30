/*
 * Caches bitmaps by string id through soft references, letting the collector reclaim them under
 * memory pressure.
 */
package com.valritia.productions.gardenworld.maas.cache;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 基于软引用（SoftReference）的图片内存缓存，内存不足时缓存的图片可被 GC 回收。
 */
public class MemoryCache {

    private HashMap<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();

    public Bitmap get(String id) {
    	// Returns null both for an unknown id and for an entry whose bitmap was already reclaimed.
    	return this.cache.get(id) == null ? null : this.cache.get(id).get();
    }

    public void put(String id, Bitmap bitmap) {
    	this.cache.put(id, new SoftReference<Bitmap>(bitmap));
    }

    public void clear() {
        cache.clear();
    }
    
}
