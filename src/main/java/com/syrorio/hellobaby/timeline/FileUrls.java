/*
 * Serializable holder of an entry's image list. The getter returns the live list, which callers
 * such as ActivityImageReader edit in place.
 */
package com.syrorio.hellobaby.timeline;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** 时间轴条目的图片列表（JSON 字段 timefileList） */
public class FileUrls implements Serializable {
	private static final long serialVersionUID = 1L;

	List<FileItem> timefileList = new ArrayList<FileItem>();

	public List<FileItem> getTimefileList() {
		return timefileList;
	}
}
