/*
 * Response to adding or deleting an entry's images. ActivityImageReader fills in timelineId before
 * posting it on EventBus, so subscribers know which entry changed.
 */
package com.syrorio.hellobaby.timeline;

import com.syrorio.hellobaby.bean.BasicResponse;

/** 时间轴条目图片增删的返回：timefileList 为该条目全部图片的 JSON 数组文本 */
public class RespTimelinePhotoEdit extends BasicResponse {
	private static final long serialVersionUID = 1L;

	int timelineId;
	String timefileList;

	public int getTimelineId() {
		return timelineId;
	}

	public void setTimelineId(int timelineId) {
		this.timelineId = timelineId;
	}

	public String getTimefileList() {
		return timefileList;
	}
}
