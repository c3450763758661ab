/*
 * Extends BasicResponse with one PhotoItem from the db package, held in data.
 */
package com.syrorio.hellobaby.bean;

import com.syrorio.hellobaby.db.PhotoItem;

public class SinglePhotoItemResponse  extends BasicResponse{
	private PhotoItem data;

	public PhotoItem getData() {
		return data;
	}

	public void setData(PhotoItem data) {
		this.data = data;
	}
}
