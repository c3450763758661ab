/*
 * Extends BasicResponse with a single UploadFile payload stored in data.
 */
package com.syrorio.hellobaby.bean;

public class FileUploadResponse  extends BasicResponse{

	private UploadFile data;

	public UploadFile getData() {
		return data;
	}

	public void setData(UploadFile data) {
		this.data = data;
	}

}
