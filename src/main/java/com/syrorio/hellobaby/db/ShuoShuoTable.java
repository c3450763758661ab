/*
 * ORMLite entity for one diary entry. With no tableName given, ORMLite stores it in a table named
 * ShuoShuoTable. Each entry holds text, media paths and sizes, plus flags and a foreign UserType.
 * It inherits _userid from BaseClumn. setMills derives _day, _mouth and _year from a timestamp,
 * and these are the columns that per-day and per-month queries filter on.
 */
package com.syrorio.hellobaby.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Calendar;

@DatabaseTable
public class ShuoShuoTable extends BaseClumn{

	/**
	 * The caller must set a unique id before create, because ORMLite does not generate it.
	 */
	@DatabaseField(columnName="id",id=true)
	private int id;
	/**
	 * With foreignAutoRefresh, every loaded entry also queries its UserType, so _type arrives
	 * fully filled.
	 */
	@DatabaseField(canBeNull=true,columnName="_type",foreign=true,foreignAutoCreate=true,foreignAutoRefresh=true,foreignColumnName="_id")
	private UserType _type;
	@DatabaseField
	private int _day;
	@DatabaseField
	private String txtContent;
	@DatabaseField
	private String videoPath;
	@DatabaseField
	private String imgPath;
	@DatabaseField
	private String audioPath;
	@DatabaseField
	private String title;
	@DatabaseField
	private boolean isMileStore;
	@DatabaseField(columnName="mills")
	private long mills;
	@DatabaseField
	private boolean isMark;
	/**
	 * This field and _mouth are normally filled by setMills. Setting them directly can make them
	 * disagree with mills.
	 */
	@DatabaseField(canBeNull=false,columnName="_year")
	private int _year;
	@DatabaseField(canBeNull=false,columnName="_mouth")
	private int _mouth;
	@DatabaseField
	private long videoSize;
	@DatabaseField
	private long imgSize;
	@DatabaseField
	private long audioSize;
	
	/**
	 * Returns true only when title, text and all three paths are null or empty. Flags, sizes and
	 * mills are ignored.
	 */
	public boolean isEmpty() {
		return (title==null||title.length()==0)
				&&(txtContent==null|| txtContent.length()==0)
				&&(videoPath==null||videoPath.length()==0)
				&&(imgPath==null|| imgPath.length()==0)
				&&(audioPath==null|| audioPath.length()==0);
	}

	public static String getTableName() {
		
		return "hello";
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public UserType get_type() {
		return _type;
	}

	public void set_type(UserType _type) {
		this._type = _type;
	}

	public int get_day() {
		return _day;
	}

	public void set_day(int _day) {
		this._day = _day;
	}

	public String getTxtContent() {
		return txtContent;
	}

	public void setTxtContent(String txtContent) {
		this.txtContent = txtContent;
	}

	public String getVideoPath() {
		return videoPath;
	}

	public void setVideoPath(String videoPath) {
		this.videoPath = videoPath;
	}

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	public String getAudioPath() {
		return audioPath;
	}

	public void setAudioPath(String audioPath) {
		this.audioPath = audioPath;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isMileStore() {
		return isMileStore;
	}

	public void setMileStore(boolean isMileStore) {
		this.isMileStore = isMileStore;
	}

	public long getMills() {
		return mills;
	}

	/**
	 * The date fields come from the device's default time zone. For a timestamp on 15 March, _day
	 * is 15 and _mouth is 3 (Calendar.MONTH gives 2, plus 1). The same mills can fall on a
	 * different day in another zone.
	 */
	public void setMills(long mills) {
		this.mills = mills;
		
		Calendar calender=getDate();
		_day=calender.get(Calendar.DATE);
		set_year(calender.get(Calendar.YEAR));
		set_mouth(calender.get(Calendar.MONTH)+1);
	}
	
	/**
	 * Builds a new Calendar on each call, so changing the returned object does not alter this
	 * entry.
	 */
	public Calendar getDate(){
		Calendar calender=Calendar.getInstance();
		calender.setTimeInMillis(mills);
		return calender;
	}

	public boolean isMark() {
		return isMark;
	}

	public void setMark(boolean isMark) {
		this.isMark = isMark;
	}

	public int get_year() {
		return _year;
	}

	public void set_year(int _year) {
		this._year = _year;
	}

	public int get_mouth() {
		return _mouth;
	}

	public void set_mouth(int _mouth) {
		this._mouth = _mouth;
	}

	public long getVideoSize() {
		return videoSize;
	}

	public void setVideoSize(long videoSize) {
		this.videoSize = videoSize;
	}

	public long getImgSize() {
		return imgSize;
	}

	public void setImgSize(long imgSize) {
		this.imgSize = imgSize;
	}

	public long getAudioSize() {
		return audioSize;
	}

	public void setAudioSize(long audioSize) {
		this.audioSize = audioSize;
	}
	
	
}
