/*
 * Lists rows of a cursor over the user image table, showing each row's image path in a one-line
 * text item.
 */
package com.syrorio.hellobaby.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrorio.hellobaby.db.UserImgTable;

/**
 * 图片表的示例列表：每行显示图片路径
 */
public class ExampCursorAdpter extends CursorAdapter {

	public ExampCursorAdpter(Context context, Cursor c) {
		// The third argument turns on automatic requery when the cursor's data changes.
		super(context, c, true);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// The root of simple_list_item_1 is a TextView, which is why bindView casts the row view
		// directly.
		return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		((TextView) view).setText(cursor.getString(cursor.getColumnIndex(UserImgTable._IMGPATH)));
	}
}
