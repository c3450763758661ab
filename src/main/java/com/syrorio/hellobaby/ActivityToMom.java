/*
 * Static information screen: shows a back button and answers the second button with a toast.
 */
package com.syrorio.hellobaby;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class ActivityToMom extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_to_mom);
		title = getString(R.string.title_to_mom);
		initView(savedInstanceState);
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		Button btnBack = (Button) this.findViewById(R.id.btn_top_left);
		btnBack.setBackgroundResource(R.drawable.icon_fanhui);
		btnBack.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// The base class handles the click first; then btn_back finishes and btn_to_mom shows a
		// notice.
		super.onClick(v);
		int viewid = v.getId();
		if (viewid == R.id.btn_back) {
			finish();
		} else if (viewid == R.id.btn_to_mom) {
			showCenterToast("育儿版正在紧张规划中 ，谢谢关注");
		}
	}
}
