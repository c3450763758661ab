/*
 * Shows a photo list through YunPhotoListAdapter and offers ways to add photos. The top-right
 * camera icon opens a GrayStyleAlertDialog, or the login screen when the user is logged out. The
 * dialog's buttons start either the photo taker or the photo directory screen for a result.
 * Returning from those screens, and every resume, calls notifyDataSetChanged so the list redraws
 * from the adapter's data.
 */
package com.syrorio.hellobaby;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.syrorio.hellobaby.adapter.YunPhotoListAdapter;
import com.syrorio.hellobaby.db.PhotoItem;
import com.syrorio.hellobaby.mgr.ContentManager;
import com.syrorio.hellobaby.mgr.UserManager;
import com.syrorio.hellobaby.util.AndroidTool;
import com.syrorio.hellobaby.util.StoreUtil;
import com.syrorio.hellobaby.widget.GrayStyleAlertDialog;

public class ActivityMomPhoto extends BaseActivity implements View.OnClickListener {
	/**
	 * 照相相机拍照的image数据项
	 */
	private PhotoItem cameraItem;
	private ListView listView;
	private YunPhotoListAdapter adapter;
	private ImageView selectPhotoBtn;
	/**
	 * Created only in onSelectBtnClick. The dialog-button cases in onClick dismiss it, so they
	 * rely on that dialog having been shown first.
	 */
	private GrayStyleAlertDialog dlg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mom_photoshow);
		initView(savedInstanceState);
		init(savedInstanceState);
	}

	public void initView(Bundle savedInstanceState) {
		title = getString(R.string.title_ddz_photo);
		super.initView(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// init runs in onCreate before the first resume, so the adapter already exists here.
		adapter.notifyDataSetChanged();
	}

	private void init(Bundle savedInstanceState) {

		listView = (ListView) findViewById(R.id.mm_photo_list);
		adapter = new YunPhotoListAdapter(this);
		listView.setAdapter(adapter);
		selectPhotoBtn = (ImageView) findViewById(R.id.btn_top_right_image_style);
		selectPhotoBtn.setVisibility(View.VISIBLE);
		selectPhotoBtn.setImageResource(R.drawable.yunweizhao_icon_paishe);
		selectPhotoBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		Intent jump;
		// The two login-guarded cases send logged-out users to ActivityLoginNew instead of acting.
		switch (view.getId()) {
		case R.id.btn_select_from_camera:
			dlg.dismiss();
			onCameraClick();
			break;
		case R.id.btn_yunweizhao_import_photo:
			if (UserManager.getInstance().isLogin()) {
				onImportBtnClick();
			} else {
				jump = new Intent();
				jump.setClass(ActivityMomPhoto.this, ActivityLoginNew.class);
				startActivity(jump);
			}
			break;
		case R.id.btn_top_right_image_style:
			if (UserManager.getInstance().isLogin()) {
				onSelectBtnClick();
			} else {
				jump = new Intent();
				jump.setClass(ActivityMomPhoto.this, ActivityLoginNew.class);
				startActivity(jump);
			}
			break;
		case R.id.btn_select_from_local:
			dlg.dismiss();
			onImportBtnClick();
			break;
		default:
			break;
		}
	}

	private void onCameraClick() {
		if (StoreUtil.existSDCard()) {
			// The file name comes from the current millisecond count, so each camera click
			// produces a different path unless two clicks land in the same millisecond.
			String imagePath = ContentManager
					.getRelativeImageFilePath(System.currentTimeMillis() + "");
			cameraItem = new PhotoItem();
			cameraItem.setPhotoUrl(imagePath);
			jumpIntent.setClass(this, ActivityPhotoTaker.class);
			// Request code 3023 is matched in onActivityResult.
			startActivityForResult(jumpIntent, 3023);
		} else {
			AndroidTool.showCenterToast(this, "没有SD卡");
		}
	}

	private void onImportBtnClick() {
		Intent intent = new Intent(this, ActivityPhotoDirectory.class);
		// Request code 17825824 is matched in onActivityResult.
		startActivityForResult(intent, 17825824);
	}

	private void onSelectBtnClick() {
		dlg = new GrayStyleAlertDialog(this);
		dlg.show();
		dlg.setLeftText("导入照片");
		dlg.setClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Import and camera results refresh the list only when the result code is 1. Request
		// 17825825 refreshes for any result code.
		if (requestCode == 17825824 && resultCode == 1) {
			((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
		}
		if (requestCode == 3023
				&& resultCode == 1) {
			((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();

		}
		if (requestCode == 17825825) {
			((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
		}
	}
}
