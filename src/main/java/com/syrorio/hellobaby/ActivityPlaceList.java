/*
 * Activity shell that defers creation and view setup entirely to BaseActivity, adding no layout or
 * behaviour.
 */
package com.syrorio.hellobaby;

import android.os.Bundle;

public class ActivityPlaceList extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
	}
}
