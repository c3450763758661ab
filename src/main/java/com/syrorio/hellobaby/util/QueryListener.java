/*
 * Callback for a yes/no dialog: true means confirmed, false means cancelled; UIHelper.queryDialog
 * calls it.
 */
package com.syrorio.hellobaby.util;

public interface QueryListener {
	/**
	 * 
	 * @param yesORno: true=yes,false=no
	 */
	public void doAfterQuery(boolean yesORno);
}
