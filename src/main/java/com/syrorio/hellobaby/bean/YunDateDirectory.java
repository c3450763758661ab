/*
 * Groups PhotoItem entries under one yunMonth and a time range, tests whether a timestamp falls in
 * that range, and formats the range ends as "MM.dd" strings through one SimpleDateFormat shared by
 * every instance.
 */
package com.syrorio.hellobaby.bean;

import com.syrorio.hellobaby.db.PhotoItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class YunDateDirectory {

    private static SimpleDateFormat df = new SimpleDateFormat("MM.dd");
    /**
     * Both constructors create this list, so it is never null; getPhotos hands out this same list,
     * so changes made through it show up in size and isEmpty.
     */
    private List<PhotoItem> photos;
    private int yunMonth;
    private long startTime;
    private long endTime;

    public YunDateDirectory() {
        photos = new ArrayList<PhotoItem>();
    }

    public YunDateDirectory(int yunMonth, long startTime, long endTime) {
        this();
        this.yunMonth = yunMonth;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public boolean hit(long time) {
        // The range is half-open: with startTime 1000 and endTime 2000, 1000 hits and 2000 does
        // not, so back-to-back ranges sharing a boundary never both match.
        return time >= this.startTime && time < this.endTime;
    }

    public void addPhoto(PhotoItem item) {
        this.photos.add(item);
    }

    public void addPhotos(Collection<PhotoItem> items) {
        this.photos.addAll(items);
    }

    public List<PhotoItem> getPhotos() {
        return this.photos;
    }

    public boolean isEmpty() {
        return this.photos.isEmpty();
    }

    public int getYunMonth() {
        return yunMonth;
    }

    public void setYunMonth(int yunMonth) {
        this.yunMonth = yunMonth;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
    
    // Shown start date is the day after startTime
    public String getStartDate(){
    	// 24*60*60*1000 is 86,400,000 ms, computed as an int and then added to the long startTime.
    	return df.format(new Date(startTime+24*60*60*1000));
    }
    
    public String getEndDate(){
    	return df.format(new Date(endTime));
    }

	public int size() {
		return photos.size();
	}

}
