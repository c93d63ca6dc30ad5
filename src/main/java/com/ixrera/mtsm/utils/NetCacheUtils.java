/*
 * Network tier of the image cache. display tags the view with the url, downloads on a new thread,
 * and stores the decoded bitmap in both the memory and disk caches. It then posts the bitmap to
 * the view on the UI thread.
 */
package com.ixrera.mtsm.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 从网络取图片: 在子线程下载, 存进内存和本地缓存, 再在主线程显示(控件已换成别的 url 时不显示)
 */
public class NetCacheUtils {

	private final MemoryCacheUtils memoryCacheUtils;
	private final LocalCacheUtils localCacheUtils;

	public NetCacheUtils(MemoryCacheUtils memoryCacheUtils, LocalCacheUtils localCacheUtils) {
		this.memoryCacheUtils = memoryCacheUtils;
		this.localCacheUtils = localCacheUtils;
	}

	public void display(final ImageView view, final String url) {
		// Sets the tag before the thread starts, so a later display call for another url on the
		// same view replaces it and the UI-thread check below drops this stale result.
		view.setTag(url);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					InputStream in = conn.getInputStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					// When the body is not a decodable image, nothing is cached or shown.
					if (bitmap == null) {
						return;
					}
					memoryCacheUtils.setBitmap(url, bitmap);
					localCacheUtils.setBitmap(url, bitmap);
					UIUtils.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (url.equals(view.getTag())) {
								view.setImageBitmap(bitmap);
							}
						}
					});
				} catch (Exception e) {
					// Any network or decode error is only logged, and the view keeps what it
					// already showed.
					e.printStackTrace();
				}
			}
		}).start();
	}
}
