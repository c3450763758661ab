/*
 * Holds a calendar tip's id, title, content and image URL and flattens them to and from a Parcel.
 */
package com.syrorio.hellobaby.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A calendar tip (month picture, week tip or prenatal check); Parcelable so it travels in Intents
 * and saved state.
 */
public class CalendarTip implements Parcelable {
	private long id;
	private String title;
	private String content;
	private String imageurl;

	/**
	 * Fields are read in the order writeToParcel writes them (long, then title, content, image
	 * URL); changing one side means changing the other.
	 */
	public static final Parcelable.Creator<CalendarTip> CREATOR = new Parcelable.Creator<CalendarTip>() {
		@Override
		public CalendarTip createFromParcel(Parcel in) {
			CalendarTip tip = new CalendarTip();
			tip.id = in.readLong();
			tip.title = in.readString();
			tip.content = in.readString();
			tip.imageurl = in.readString();
			return tip;
		}

		@Override
		public CalendarTip[] newArray(int size) {
			return new CalendarTip[size];
		}
	};

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getImageurl() {
		return imageurl;
	}

	@Override
	public int describeContents() {
		// 0 because no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(title);
		dest.writeString(content);
		dest.writeString(imageurl);
	}
}
