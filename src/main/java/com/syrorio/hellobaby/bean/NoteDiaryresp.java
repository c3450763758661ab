/*
 * Extends BasicResponse with a timeline id and two NoteDiaryBen lists, contentList and pubList,
 * each with plain accessors.
 */
package com.syrorio.hellobaby.bean;

import java.util.List;

public class NoteDiaryresp  extends BasicResponse {
	
	int timelineId;
    /**
     * Both lists share one element type but are kept apart; neither is created here, so each is
     * null until its setter runs.
     */
    List<NoteDiaryBen> contentList;
    List<NoteDiaryBen> pubList;
    public int getTimelineId() {
		return timelineId;
	}

	public void setTimelineId(int timelineId) {
		this.timelineId = timelineId;
	}


    public List<NoteDiaryBen> getContentList() {
        return contentList;
    }

    public void setContentList(List<NoteDiaryBen> contentList) {
        this.contentList = contentList;
    }

    public List<NoteDiaryBen> getPubList() {
        return pubList;
    }

    public void setPubList(List<NoteDiaryBen> pubList) {
        this.pubList = pubList;
    }
}
