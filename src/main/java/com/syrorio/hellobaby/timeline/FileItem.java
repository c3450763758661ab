/*
 * Serializable record for one image of a timeline entry, carried between screens inside FileUrls.
 * An id of -1 marks a local image that has not been uploaded, which ActivityImageReader drops
 * without a server call.
 */
package com.syrorio.hellobaby.timeline;

import java.io.Serializable;

/** 时间轴条目的一张图片：id 为服务器文件id（-1 表示尚未上传的本地图片），url 原图，zipurl 缩略图 */
public class FileItem implements Serializable {
	private static final long serialVersionUID = 1L;

	int id;
	String url;
	String zipurl;

	public FileItem(int id, String url) {
		this.id = id;
		this.url = url;
	}

	public int getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}

	public String getZipurl() {
		return zipurl;
	}

	public void setZipurl(String zipurl) {
		this.zipurl = zipurl;
	}
}
