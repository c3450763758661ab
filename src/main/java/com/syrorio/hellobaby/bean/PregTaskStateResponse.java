/*
 * Extends BasicResponse with a list of PregnantStateBean entries held in taskList, which stays
 * null until set.
 */
package com.syrorio.hellobaby.bean;

import java.util.List;

public class PregTaskStateResponse extends BasicResponse {
    
	private static final long serialVersionUID = 1L;
	private List<PregnantStateBean> taskList;

	public List<PregnantStateBean> getTaskList() {
		return taskList;
	}

	public void setTaskList(List<PregnantStateBean> taskList) {
		this.taskList = taskList;
	}
    
}
