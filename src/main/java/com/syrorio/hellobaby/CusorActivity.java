/*
 * Lists every row of the image table through a cursor adapter. A click inserts one fixed row and
 * requeries the cursor so the list refreshes, and onDestroy closes the cursor.
 */
package com.syrorio.hellobaby;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.syrorio.hellobaby.adapter.ExampCursorAdpter;
import com.syrorio.hellobaby.adapter.MContentObserver;
import com.syrorio.hellobaby.db.UserImgTable;

import java.util.Random;

public class CusorActivity extends BaseActivity {

	ListView list;
	Cursor mCursor;
	ExampCursorAdpter mAdapter;

	Random random;

	private MContentObserver mObserver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);
		list = (ListView) findViewById(R.id.list);
		random = new Random();

		// The cursor stays open for the adapter's lifetime and is closed only in onDestroy.
		mCursor = globe.getDB().rawQuery(UserImgTable.getSwlectAllSql(), null);
		mAdapter = new ExampCursorAdpter(CusorActivity.this, mCursor);
		list.setAdapter(mAdapter);
	}

	public void onClick(View v) {
		globe.getDB().execSQL("insert into "+UserImgTable.imgTableName+"("+UserImgTable._IMGPATH+") values('hahhaah')");

		// requery runs the query again on the calling thread, here the main thread, and the
		// adapter redraws from the same cursor.
		mCursor.requery();
	}
	
	@Override
	protected void onDestroy(){
		
		super.onDestroy();
		if (mCursor != null) {
			if (mObserver != null) {
				mCursor.unregisterContentObserver(mObserver);
			}
			mCursor.close();
		}
	}

}
