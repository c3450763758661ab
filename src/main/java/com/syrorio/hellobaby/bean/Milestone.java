/*
 * One day of the milestone list: its midnight time, at most one milestone post, and that day's
 * photos.
 */
package com.syrorio.hellobaby.bean;

import com.syrorio.hellobaby.db.PhotoItem;
import com.syrorio.hellobaby.db.ShuoShuoTable;

import java.util.ArrayList;
import java.util.List;

/**
 * 里程碑首页的一天：当天的里程碑说说（可以没有）和当天的照片
 */
public class Milestone {
	/** 当天零点的毫秒数，同时作为id */
	private long time;
	/**
	 * Stays null for a day that has photos but no milestone post.
	 */
	private ShuoShuoTable ss;
	/**
	 * Starts empty and is filled by ContentManager.syncMilestone.
	 */
	private List<PhotoItem> photoItems = new ArrayList<PhotoItem>();

	public Milestone(long time) {
		this.time = time;
	}

	public long getId() {
		return time;
	}

	public long getTime() {
		return time;
	}

	public ShuoShuoTable getSs() {
		return ss;
	}

	public void setSs(ShuoShuoTable ss) {
		this.ss = ss;
	}

	public List<PhotoItem> getPhotoItems() {
		return photoItems;
	}
}
