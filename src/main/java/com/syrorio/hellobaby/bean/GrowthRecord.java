/*
 * Server-side form of a post. ContentManager.toShuoShuo copies it field by field into a
 * ShuoShuoTable.
 */
package com.syrorio.hellobaby.bean;

import java.io.Serializable;

/**
 * 服务器上的一条成长记录（说说），字段与 ShuoShuoTable 对应；媒体路径是相对 SD 卡根目录的路径
 */
public class GrowthRecord implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Kept as long here, but toShuoShuo casts it to int for the local id.
	 */
	public long id;
	public String title;
	public String txtContent;
	public String imgPath;
	public String audioPath;
	public String videoPath;
	public long imgSize;
	public long audioSize;
	public long videoSize;
	public long mills;
	public boolean isMileStore;
	public boolean isMark;
}
