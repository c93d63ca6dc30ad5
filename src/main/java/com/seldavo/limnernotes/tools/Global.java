package com.seldavo.limnernotes.tools;

/**
 * 全局工具方法
 */
public class Global {

	private static final String[] IMAGE_EXTENSIONS = {".png", ".jpg", ".jpeg", ".bmp", ".gif", ".webp"};

	/**
	 * True when the file name ends with an image extension that BitmapFactory decodes, in any case.
	 */
	public static boolean isImageFile(String fileName) {
		if (fileName == null)
			return false;
		// Lower-cased first, so ".PNG" and ".Jpeg" match as well.
		String name = fileName.toLowerCase();
		for (String ext : IMAGE_EXTENSIONS) {
			if (name.endsWith(ext))
				return true;
		}
		return false;
	}
}
