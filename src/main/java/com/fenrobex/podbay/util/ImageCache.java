/*
 * Keeps a process-wide map from a cache name to one LRU bitmap cache. findOrCreateCache returns
 * the shared instance for a name, and ImageFetcher reads and fills it through the package-private
 * getBitmap and addBitmap.
 */
package com.fenrobex.podbay.util;

import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.util.LruCache;

import java.util.HashMap;
import java.util.Map;

/**
 * In-memory bitmap cache keyed by URL. One cache is kept for each name, so every screen that asks
 * for the same name shares its bitmaps.
 */
public class ImageCache {

	/**
	 * Only touched inside the synchronized findOrCreateCache; entries are never removed, so a
	 * named cache lasts as long as the class.
	 */
	private static final Map<String, ImageCache> CACHES = new HashMap<String, ImageCache>();

	private final LruCache<String, Bitmap> mMemoryCache;

	private ImageCache() {
		// An eighth of the heap, counted in kilobytes.
		int maxKilobytes = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		mMemoryCache = new LruCache<String, Bitmap>(maxKilobytes) {
			@Override
			protected int sizeOf(String url, Bitmap bitmap) {
				// Sizes are in kilobytes to match the limit. The +1 keeps a bitmap under one
				// kilobyte from counting as zero, so any number of small bitmaps still fills the
				// cache.
				return bitmap.getByteCount() / 1024 + 1;
			}
		};
	}

	/**
	 * Returns the cache kept under this name, made the first time it is asked for.
	 */
	public static synchronized ImageCache findOrCreateCache(FragmentActivity activity, String name) {
		ImageCache cache = CACHES.get(name);
		if (cache == null) {
			cache = new ImageCache();
			CACHES.put(name, cache);
		}
		return cache;
	}

	Bitmap getBitmap(String url) {
		return mMemoryCache.get(url);
	}

	void addBitmap(String url, Bitmap bitmap) {
		mMemoryCache.put(url, bitmap);
	}
}
