/*
 * Gives a table's column and row counts and the item at each cell.
 */
package com.syrorio.hellobaby.widget;

public interface TableContentProvider {
	
	int getColumnSize();
	
	int getRowSize();
	
	Object getItem(int column,int row);

}
