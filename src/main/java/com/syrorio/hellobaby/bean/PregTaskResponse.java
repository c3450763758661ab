/*
 * Extends BasicResponse with a list of PregnantBean tasks from the db package, held in taskList
 * behind a plain getter and setter.
 */
package com.syrorio.hellobaby.bean;

import com.syrorio.hellobaby.db.PregnantBean;

import java.util.List;

public class PregTaskResponse extends BasicResponse {
    
	private static final long serialVersionUID = 1L;
	private List<PregnantBean> taskList;
	public List<PregnantBean> getTaskList() {
		return taskList;
	}
	public void setTaskList(List<PregnantBean> taskList) {
		this.taskList = taskList;
	}
    
}
