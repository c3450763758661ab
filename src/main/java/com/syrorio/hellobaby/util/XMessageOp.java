/*
 * Operation codes 1001 to 1004 for add, save, update and delete.
 */
package com.syrorio.hellobaby.util;

public class XMessageOp {
	public final static int ADD = 1001;
	public final static int SAVE = 1002;
	public final static int UPDATE = 1003;
	public final static int DELETE = 1004;
}
