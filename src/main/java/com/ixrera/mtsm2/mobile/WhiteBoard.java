/*
 * Serializable value object for a shared whiteboard. Its private fields are assigned only in
 * getInstance from a JSON object, and they have getters but no setters, so a parsed instance is
 * read-only through this class.
 */
package com.ixrera.mtsm2.mobile;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * 共享的会议白板：消息2101249的内容，JSON键 ID、type、width、height、fileName、downloadPath。
 */
public class WhiteBoard implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private int type;
	private int width;
	private int height;
	private String fileName;
	private String downloadPath;

	/**
	 * Returns null when the text is not a whiteboard JSON object.
	 */
	public static WhiteBoard getInstance(String json) {
		// If the text is not an object, or any of the six keys is missing or has the wrong type,
		// JSONException is thrown and the method returns null; getInt also accepts numeric strings
		// such as "12".
		try {
			JSONObject obj = new JSONObject(json);
			WhiteBoard wb = new WhiteBoard();
			wb.id = obj.getInt("ID");
			wb.type = obj.getInt("type");
			wb.width = obj.getInt("width");
			wb.height = obj.getInt("height");
			wb.fileName = obj.getString("fileName");
			wb.downloadPath = obj.getString("downloadPath");
			return wb;
		} catch (JSONException e) {
			return null;
		}
	}

	public int getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public String getFileName() {
		return fileName;
	}

	public String getDownloadPath() {
		return downloadPath;
	}
}
