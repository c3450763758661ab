/*
 * Drives a table of provider-supplied content. init sizes the row array and caches the column
 * count from the provider. Both init and refresh then ask the subclass for each row and fill every
 * cell through getView with provider.getItem(row, column).
 */
package com.syrorio.hellobaby.widget;

import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;

public abstract class CustomTable
{
	private TableContentProvider provider;
	private TableRow[] rows;
	private TableLayout layout;
	private int column;

	public CustomTable(TableLayout layout, TableContentProvider provider)
	{
		this.provider = provider;
		this.layout = layout;
	}

	public void init()
	{
		rows = new TableRow[provider.getRowSize()];
		column = provider.getColumnSize();
		for (int i = 0; i < rows.length; i++)
		{
			TableRow row = getTableRow(layout, i);
			for (int j = 0; j < column; j++)
			{
				getView(row, j, provider.getItem(i, j));
			}
		}
	}

	/**
	 * refresh reuses the row and column counts that init captured, so init must run first. Counts
	 * that change in the provider later are not read again.
	 */
	public void refresh()
	{
		for (int i = 0; i < rows.length; i++)
		{
			TableRow row = getTableRow(layout, i);
			for (int j = 0; j < column; j++)
			{
				getView(row, j, provider.getItem(i, j));
			}
		}
	}

	public abstract TableRow getTableRow(TableLayout layout, int rowPosition);

	public abstract View getView(TableRow row, int rowPosition, Object rowContent);
}
