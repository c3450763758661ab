/*
 * Multi-file upload reply carrying one UploadFile per uploaded file.
 */
package com.syrorio.hellobaby.bean;

import java.util.List;

/** 多文件上传的返回，fileList 按上传顺序 */
public class ManyFileUploadResponse extends BasicResponse {
	private static final long serialVersionUID = 1L;

	List<UploadFile> fileList;

	public List<UploadFile> getFileList() {
		return fileList;
	}
}
