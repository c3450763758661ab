/*
 * Extends BasicResponse with a list of YunKnowledge entries in contentList, null until
 * setContentList is called.
 */
package com.syrorio.hellobaby.bean;

import java.util.List;

public class PregKnowledgeResponse extends BasicResponse {

    private List<YunKnowledge> contentList;

	public List<YunKnowledge> getContentList() {
		return contentList;
	}

	public void setContentList(List<YunKnowledge> contentList) {
		this.contentList = contentList;
	}

}
