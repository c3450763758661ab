package com.talvevio.common.utils;

public class FileUtils {
	/** 路径的最后一段，如 /a/b/c.jpg 得 c.jpg */
	public static String getFileName(String path) {
		// Without a slash the whole path is returned; a trailing slash gives an empty string.
		return path.substring(path.lastIndexOf('/') + 1);
	}
}
