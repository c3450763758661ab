package com.syrorio.hellobaby.bean;

/**
 * One pregnancy knowledge article; modTimeString is the paging anchor sent back to the server.
 */
public class YunKnowledge {
	private long id;
	private String title;
	private String description;
	private int readCount;
	/**
	 * The last item's value is sent back to get the next page.
	 */
	private String modTimeString;

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public int getReadCount() {
		return readCount;
	}

	/**
	 * Lets the list update the shown count locally.
	 */
	public void setReadCount(int readCount) {
		this.readCount = readCount;
	}

	public String getModTimeString() {
		return modTimeString;
	}
}
