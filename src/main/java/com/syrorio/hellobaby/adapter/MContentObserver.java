/*
 * Calls requery on the given Cursor each time the observed content changes. The no-argument
 * Handler binds callbacks to the constructing thread's Looper, so an instance must be built on a
 * thread that has one.
 */
package com.syrorio.hellobaby.adapter;

import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;

public class MContentObserver extends ContentObserver {

	Cursor mcursor ;  
	public MContentObserver(Cursor c) {
		super(new Handler());
		mcursor = c;
	}

	@Override
	public void onChange(boolean selfChange) {
		System.out.println("MContentObserver.onChange()");
		reshData();
		super.onChange(selfChange);
	}
	private void reshData(){
		if( mcursor != null ){
			mcursor.requery();
		}
	}

}
