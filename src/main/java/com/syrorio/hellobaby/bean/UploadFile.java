/*
 * One stored upload: path of the original file and of its thumbnail.
 */
package com.syrorio.hellobaby.bean;

/** 服务器保存的上传文件：filePath 原图地址，zipurl 缩略图地址 */
public class UploadFile {
	String filePath;
	String zipurl;

	public String getFilePath() {
		return filePath;
	}

	public String getZipurl() {
		return zipurl;
	}
}
