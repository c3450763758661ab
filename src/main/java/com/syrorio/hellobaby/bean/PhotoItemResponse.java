/*
 * Server reply that carries the list of album photo items.
 */
package com.syrorio.hellobaby.bean;

import com.syrorio.hellobaby.db.PhotoItem;

import java.util.List;

/**
 * 服务器上当前用户的相册图片列表
 */
public class PhotoItemResponse extends BasicResponse {

	private static final long serialVersionUID = 1L;
	private List<PhotoItem> photoItemList;

	public List<PhotoItem> getPhotoItemList() {
		return photoItemList;
	}
}
