/*
 * Extends BasicResponse with a public GrowthRecord list, recordArr, read and written directly.
 */
package com.syrorio.hellobaby.bean;

import java.util.List;

public class ShuoShuoResponse extends BasicResponse{
	public List<GrowthRecord> recordArr;
}
