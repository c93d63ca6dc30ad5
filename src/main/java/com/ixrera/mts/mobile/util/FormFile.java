/*
 * Describes one file part of a multipart upload: the file name sent to the server, the local file
 * whose bytes are streamed, the form field name and the MIME type.
 */
package com.ixrera.mts.mobile.util;

import java.io.File;

/**
 * 上传的文件: multipart表单中的一个文件字段
 */
public class FormFile {

	private String filename;// 上传后的文件名
	private File file;
	private String parameterName;// 表单字段名称
	private String contentType = "application/octet-stream";

	public FormFile(String filename, File file, String parameterName, String contentType) {
		this.filename = filename;
		this.file = file;
		this.parameterName = parameterName;
		// A null type keeps the generic binary default.
		if (contentType != null) {
			this.contentType = contentType;
		}
	}

	public String getFilename() {
		return filename;
	}

	public File getFile() {
		return file;
	}

	public String getParameterName() {
		return parameterName;
	}

	public String getContentType() {
		return contentType;
	}
}
