/*
 * Weight screen inside a two-screen scroll layout, with a side menu on screen 0 and the content on
 * screen 1. Menu buttons move between the screens or start other activities. Content buttons
 * reveal the weight curve and two prompt texts.
 */
package com.syrorio.hellobaby;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrorio.hellobaby.setting.IntentKey;
import com.syrorio.hellobaby.widget.IconWordMidBtn;
import com.syrorio.hellobaby.widget.MyScrollLayout;
import com.syrorio.hellobaby.widget.WeightCurveView;

public class ActivityWeight extends BaseActivity {
	RelativeLayout root;
	MyScrollLayout scroll;

	IconWordMidBtn addmenu;
	WeightCurveView weightCurve;
	TextView txtBreedPrompt;
	TextView txtSmallPrompt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weight);
		initView(savedInstanceState);
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		root = (RelativeLayout) this.findViewById(R.id.root);
		scroll = (MyScrollLayout) this.findViewById(R.id.myScrollLayout1);
		addmenu = (IconWordMidBtn) this.findViewById(R.id.btn_add);
		addmenu.setVisibility(View.GONE);

		// Starts on the content screen; btn_menu toggles between screens 0 and 1, and
		// btn_left_yinc returns to 1.
		scroll.setCurScreen(1);
		weightCurve = (WeightCurveView) findViewById(R.id.weight_curve);
		// Height is set to half the width taken from the layout params before measurement, so a
		// fixed width such as 600px gives 300px.
		RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) weightCurve.getLayoutParams();
		parms.height = parms.width / 2;
		weightCurve.setLayoutParams(parms);
		txtBreedPrompt = (TextView) findViewById(R.id.txt_breed_prompt);
		txtSmallPrompt = (TextView) findViewById(R.id.txt_small_prompt);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void productNew() {
	}

	public void addNewPoint(int weight, int time) {

	}

	@Override
	public void onClick(View v) {
		// One intent is shared by whichever branch navigates; each branch sets its own target
		// class.
		Intent jumpintent = new Intent();
		int viewid = v.getId();
		if (viewid == R.id.btn_break) {
			this.finish();
		} else if (viewid == R.id.btn_menu) {
			if (scroll.getCurScreen() == 0) {
				scroll.snapToScreen(1);
			} else {
				scroll.snapToScreen(0);
			}
		} else if (viewid == R.id.btn_home) {
			// Home opens the tab screen and closes this one.
			jumpintent.setClass(this, ActivityMainWithTab.class);
			startActivity(jumpintent);
			finish();
		} else if (viewid == R.id.btn_add) {
			// 跳到添加新内容页面
			jumpintent.setClass(this, ActivityNewShuoshuo.class);
			startActivity(jumpintent);
		} else if (viewid == R.id.btn_date) {
			// 跳到日历
			jumpintent.setClass(this, ActivityCarlendar.class);
			startActivity(jumpintent);
		} else if (viewid == R.id.btn_left_yinc) {
			scroll.snapToScreen(1);
		} else if (viewid == R.id.btn_left_ddz) {
			jumpintent.setClass(this, ActivityMomPhoto.class);
			// PHOTO_TYPE picks the photo list: 0 here, 1 for btn_left_bbz.
			jumpintent.putExtra(IntentKey.PHOTO_TYPE, 0);
			startActivity(jumpintent);
		} else if (viewid == R.id.btn_left_bbz) {
			jumpintent.setClass(this, ActivityMomPhoto.class);
			jumpintent.putExtra(IntentKey.PHOTO_TYPE, 1);
			startActivity(jumpintent);
		} else if (viewid == R.id.btn_left_ss) {
			// 碎碎念
			jumpintent.setClass(this, ActivityShuoshuo.class);
			startActivity(jumpintent);
		} else if (viewid == R.id.btn_left_tz) {
			// Starts another instance of this screen on top of the current one.
			jumpintent.setClass(this, ActivityWeight.class);
			startActivity(jumpintent);
		} else if (viewid == R.id.btn_product) {
			// The curve is revealed only once; later taps change nothing, and invalidate forces a
			// redraw.
			if (weightCurve.getVisibility() != View.VISIBLE) {
				weightCurve.setVisibility(View.VISIBLE);
				weightCurve.invalidate();
			}
		} else if (viewid == R.id.btn_salf_pre) {
			// Shown on every tap; root is invalidated to redraw.
			txtBreedPrompt.setVisibility(View.VISIBLE);
			root.invalidate();
		} else if (viewid == R.id.btn_proposal) {
			if (txtSmallPrompt.getVisibility() != View.VISIBLE) {
				txtSmallPrompt.setVisibility(View.VISIBLE);
				// requestLayout makes the scroll layout measure again with the newly shown text.
				scroll.requestLayout();
			}

		}
	}
}
