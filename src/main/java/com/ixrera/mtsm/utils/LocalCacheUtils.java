/*
 * Disk tier of an image cache: a bitmap is saved as a PNG named by the MD5 of its url under the
 * images folder of the app cache directory. A successful disk read also puts the bitmap into the
 * shared MemoryCacheUtils, so the next lookup can skip the disk.
 */
package com.ixrera.mtsm.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixrera.util.MD5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片的本地缓存: 存在应用缓存目录 images/ 下, 文件名是 url 的 MD5; 读到的图片也放进内存缓存
 */
public class LocalCacheUtils {

	private final MemoryCacheUtils memoryCacheUtils;

	public LocalCacheUtils(MemoryCacheUtils memoryCacheUtils) {
		this.memoryCacheUtils = memoryCacheUtils;
	}

	private File file(String url) {
		// The same url always maps to the same file name, so getBitmap finds what setBitmap wrote.
		return new File(new File(UIUtils.getContext().getCacheDir(), "images"), new MD5(url).compute());
	}

	public Bitmap getBitmap(String url) {
		File file = file(url);
		if (!file.exists()) {
			return null;
		}
		// Decoding gives null for an unreadable file, and then nothing goes into memory.
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		if (bitmap != null) {
			memoryCacheUtils.setBitmap(url, bitmap);
		}
		return bitmap;
	}

	public void setBitmap(String url, Bitmap bitmap) {
		File file = file(url);
		// Creates images/ on the first write; mkdirs does nothing when the folder already exists.
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			// PNG is lossless, so the quality value 100 has no effect for this format.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
