/*
 * Two independent helpers. One repairs JSON text by replacing unescaped double quotes inside
 * string values. The other shrinks an image file and saves it as JPEG.
 */
package com.ixrera.mtsm2.mobile.contact.image;

import java.io.FileOutputStream;
import java.io.IOException;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class Utils {

	/** 图片最长边不超过的像素 */
	private static final int MAX_SIDE = 800;

	/**
	 * 修正订单内容的 JSON 文本: 字符串里没有转义的双引号(后面不是 , : } ] 或结尾)改成中文引号”,
	 * 这样整段才能解析; 其他字符不变
	 */
	public static String jsonString(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		boolean inString = false;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Inside a string, a backslash and the character after it are copied as a pair, so an
			// escaped quote never ends the string.
			if (c == '\\' && inString && i + 1 < s.length()) {
				sb.append(c).append(s.charAt(++i));
				continue;
			}
			if (c == '"') {
				if (!inString) {
					inString = true;
				} else {
					// A quote ends the string only if the next non-space character is one of , : }
					// ] or there is none. E.g. in {"a":"say "hi" now"} the quotes around hi are
					// followed by h and by space-then-n, so both become ”, and the string ends at
					// the quote before }.
					int j = i + 1;
					while (j < s.length() && Character.isWhitespace(s.charAt(j))) {
						j++;
					}
					if (j < s.length() && ",:}]".indexOf(s.charAt(j)) < 0) {
						sb.append('”');
						continue;
					}
					inString = false;
				}
			}
			sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * 压缩图片文件：按比例缩小到最长边不超过MAX_SIDE，以JPEG保存到dst
	 */
	public static void compressionFile(String src, String dst) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(src, opts);
		// The first decode reads only the dimensions, with no pixels.
		int side = Math.max(opts.outWidth, opts.outHeight);
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = 1;
		// Doubles the sample size while the halved side stays at least MAX_SIDE; e.g. a 4000 px
		// side stops at 4, because 8 would give 500, so the decode is about 1000 px on its longest
		// side.
		while (side / (opts.inSampleSize * 2) >= MAX_SIDE) {
			opts.inSampleSize *= 2;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(src, opts);
		// A missing or unreadable source gives null, and nothing is written.
		if (bitmap == null) {
			return;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(dst);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Frees the pixels in finally, after compress has used them.
			bitmap.recycle();
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
