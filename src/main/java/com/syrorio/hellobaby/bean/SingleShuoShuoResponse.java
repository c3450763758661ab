/*
 * Extends BasicResponse with a single public long id field, 0 until assigned.
 */
package com.syrorio.hellobaby.bean;

public class SingleShuoShuoResponse extends BasicResponse{
	 public long id;
}
