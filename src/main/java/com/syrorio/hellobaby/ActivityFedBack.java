/*
 * Feedback screen whose header image, when tapped, saves the bundled QR-code drawable as
 * weixin.png in the app's base directory behind a progress dialog. It then shows the saved path in
 * a toast.
 */
package com.syrorio.hellobaby;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.syrorio.hellobaby.util.BitmapUtil;
import com.syrorio.hellobaby.util.ProgressJob;
import com.syrorio.hellobaby.util.ProgressJobUtil;
import com.syrorio.hellobaby.util.StoreUtil;

import java.io.File;

public class ActivityFedBack extends BaseActivity {
	File file;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fedback);
		// The target path is fixed when the screen is created, so every save overwrites the same
		// file.
		file = new File(StoreUtil.getAppBaseDir(),"weixin.png");
		
		title = "意见反馈";
		initView(savedInstanceState);
	}

	public void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);

		Button btnBack = (Button) findViewById(R.id.btn_top_left);
		btnBack.setBackgroundResource(R.drawable.icon_fanhui);
		btnBack.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.img_header) {
			// run decodes the drawable and writes it to the file, and runAfterOnUI then reports
			// the path.
			ProgressJobUtil.doProgressTask(this, new ProgressJob() {
				@Override
				public void run() {
					BitmapUtil.saveBitmap2File(BitmapFactory.decodeResource(getResources(),
                            R.drawable.contact_us_wx_code), file.getPath());
				}

				@Override
				public void runAfterOnUI() {
					showCenterToast("微信二维码保存在"+file.getPath());
				}
			}, "保存中，请稍后");
		}
	}
}
