package com.syrorio.hellobaby.bean;

/**
 * A user's finish record of one task: id is the record id, flag 1 means finished.
 */
public class PregnantStateBean {
	private int id;
	private int taskId;
	/**
	 * 1 means finished; any other value means not finished.
	 */
	private int flag;

	public int getId() {
		return id;
	}

	public int getTaskId() {
		return taskId;
	}

	public int getFlag() {
		return flag;
	}
}
