/*
 * In-memory tier of the image cache: an LRU map from url to bitmap, capped at one eighth of the
 * VM's maximum heap in bytes.
 */
package com.ixrera.mtsm.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 图片的内存缓存: 按 url 存, 最多占可用内存的八分之一, 超出时丢最久没用的
 */
public class MemoryCacheUtils {

	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Measures entries in bytes, so the cap above counts pixel memory rather than the
			// number of entries.
			return value.getByteCount();
		}
	};

	public Bitmap getBitmap(String url) {
		return cache.get(url);
	}

	public void setBitmap(String url, Bitmap bitmap) {
		cache.put(url, bitmap);
	}
}
