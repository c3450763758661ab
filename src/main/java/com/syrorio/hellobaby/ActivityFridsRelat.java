/*
 * Friends-and-relatives screen that only sets its layout and title and shows the back button in
 * the top bar. It has no behaviour beyond what the base activity provides.
 */
package com.syrorio.hellobaby;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class ActivityFridsRelat extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friends_relat);
		
		title = "亲友圈";
		initView(savedInstanceState);
	}

	public void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);

		Button btnBack = (Button) findViewById(R.id.btn_top_left);
		btnBack.setBackgroundResource(R.drawable.icon_fanhui);
		btnBack.setVisibility(View.VISIBLE);
	}
}
