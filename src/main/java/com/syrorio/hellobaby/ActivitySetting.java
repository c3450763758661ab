/*
 * Settings screen that only inflates its layout; its click handler exists but reacts to no view.
 */
package com.syrorio.hellobaby;

import android.os.Bundle;
import android.view.View;

public class ActivitySetting extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seeting);
		
	}

	@Override
	public void onClick(View v) {
		
		
	}

	
}
