package com.syrorio.hellobaby.bean;

/**
 * Answer to a task state update, carrying the id of the stored finish record.
 */
public class UpdatePregTaskStateResponse extends BasicResponse {

	private static final long serialVersionUID = 1L;
	/**
	 * The id of the stored finish record.
	 */
	private int recordId;

	public int getRecordId() {
		return recordId;
	}
}
