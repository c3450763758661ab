/*
 * Account settings screen: shows the header image, nickname and due date of the current user and
 * opens the edit screens for password, due date and email. Changing the header goes through a
 * dialog offering camera or gallery. Both paths produce a 480x480 PNG at clipPath, which
 * doModHeader uploads on a worker thread. The outcome is posted to topHandler, and dohandleMsg
 * stores the returned URL in preferences, moves the cropped file and redisplays it. initPhoto must
 * run before either choice, since it sets photouri and clipPath.
 */
package com.syrorio.hellobaby;

import com.syrorio.hellobaby.setting.GlobalSettings;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.syrorio.hellobaby.bean.BasicResponse;
import com.syrorio.hellobaby.bean.RespUpdateUserInfo;
import com.syrorio.hellobaby.mgr.UserManager;
import com.syrorio.hellobaby.timeline.ActivityImageReader;
import com.syrorio.hellobaby.timeline.FileItem;
import com.syrorio.hellobaby.timeline.FileUrls;
import com.syrorio.hellobaby.util.AndroidTool;
import com.syrorio.hellobaby.util.AppException;
import com.syrorio.hellobaby.util.FileUtil;
import com.syrorio.hellobaby.util.MsgWhat;
import com.syrorio.hellobaby.util.PrefereUtil;
import com.syrorio.hellobaby.util.StoreUtil;
import com.syrorio.hellobaby.widget.GrayStyleAlertDialog;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class ActivityUserSetting extends BaseActivity {
	// 昵称
	private TextView txtNik;
	// 头像
	ImageView cimgHeader;
	// 预产期
	private TextView txtPretime;
	/**
	 * Camera-or-gallery chooser; its buttons call back into onClick because this activity is set
	 * as its listener.
	 */
	GrayStyleAlertDialog dlg;
	/**
	 * Camera output file; photouri points at it and it is the source for the crop step.
	 */
	String photoPath;
	Uri photouri;
	/**
	 * Crop output and upload source; regenerated by initPhoto on each header tap.
	 */
	String clipPath;
	DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_center);
		// The loading drawable serves as placeholder for an empty URI, while loading and on
		// failure; images are cached in memory and on disk, decoded as RGB_565 and faded in over
		// 300 ms.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.loading)
				.showImageOnLoading(R.drawable.loading).showImageOnFail(R.drawable.loading).resetViewBeforeLoading(true)
				.cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).displayer(new FadeInBitmapDisplayer(300))
				.build();
		title = "账号设置";
		initView(savedInstanceState);
		dlg = new GrayStyleAlertDialog(this);
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		Button btnBack = (Button) this.findViewById(R.id.btn_top_left);
		btnBack.setBackgroundResource(R.drawable.icon_fanhui);
		btnBack.setVisibility(View.VISIBLE);
		// 昵称
		txtNik = (TextView) this.findViewById(R.id.txt_nikname);
		// 头像
		cimgHeader = (ImageView) this.findViewById(R.id.img_header);
		String netUrl = PrefereUtil.prefs.getString(PrefereUtil.KEY_HEADER_NET_PATH, "");
		displayImage(netUrl, cimgHeader);
		txtNik.setText(globe.getCurrentUser().getNickName());
		// 预产期
		txtPretime = (TextView) this.findViewById(R.id.txt_pretime);
		Calendar calendar = Calendar.getInstance();
		// The stored due date is epoch milliseconds, shown through the shared year-month-day
		// format.
		calendar.setTimeInMillis(globe.getCurrentUser().get_pretime());
		txtPretime.setText(AndroidTool.dateformat_ymd.format(calendar.getTime()));

	}

	private void displayImage(String uri, ImageView v) {
		if (!uri.startsWith("http://"))
			uri = "file://" + uri;
		 
		ImageLoader.getInstance().displayImage(uri, v, options); 
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int viewid = v.getId();
		if (viewid == R.id.bt_log_out) {
			logOut();
		}
		else if (viewid == R.id.rl_mod_pwd) {
			Intent modpwdIntent = new Intent();
			modpwdIntent.setClass(this, ActivityModPwd.class);
			startActivity(modpwdIntent);
		} else if (viewid == R.id.rl_nikename) {
			// 昵称在此不可修改
 
		} else if (viewid == R.id.rl_pretime) {
			Intent modPreIntent = new Intent();
			modPreIntent.setClass(this, ActivityModPreTime.class);
			startActivity(modPreIntent);
		} else if (viewid == R.id.rl_mail) {
			Intent modEmailIntent = new Intent();
			modEmailIntent.setClass(this, ActivityModEmail.class);
			startActivity(modEmailIntent);
		} else if (viewid == R.id.rl_header) {
			// initPhoto runs before the dialog opens so both camera and gallery intents see fresh
			// paths.
			if (StoreUtil.existSDCard()) {
				initPhoto();
				dlg.show();
				dlg.setLeftText("选择照片");
				dlg.setClickListener(this);
			} else
				showCenterToast("没有存储卡");
		} else if (viewid == R.id.img_header) {
			Intent intent = new Intent(this, ActivityImageReader.class);
			intent.putExtra("selectPos", 0);
			FileUrls fileurls = new FileUrls();
			// The viewer gets a one-item list holding the stored header URL, with deletion turned
			// off; onActivityResult acts only on codes 10 and 11, so nothing is done with this
			// request's result.
			FileItem item = new FileItem(-1, PrefereUtil.prefs.getString(PrefereUtil.KEY_HEADER_NET_PATH, ""));
			fileurls.getTimefileList().add(item);
			intent.putExtra("filePaths", fileurls);
			intent.putExtra("canDel", false);
			startActivityForResult(intent, 17825824);

		} else if (viewid == R.id.btn_select_from_camera) {
			dlg.dismiss();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes to photouri; its result (code 10) starts the crop step in
			// onActivityResult.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photouri);
			startActivityForResult(intent, 10);
		} else if (viewid == R.id.btn_select_from_local) {
			dlg.dismiss();
			if (StoreUtil.existSDCard())
				doPickPhotoFromGallery();
			else
				showCenterToast("没有存储卡");
		}
	}

	/**
	 * If no app can pick images, the ActivityNotFoundException is caught and the tap does nothing.
	 */
	protected void doPickPhotoFromGallery() {
		try {
			// Launch picker to choose photo
			final Intent intent = getPhotoPickIntent();
			startActivityForResult(intent, 11);
		} catch (ActivityNotFoundException e) {
		}
	}

	/**
	 * Asks the picker to crop 1:1 to 480x480 PNG at clipPath; the extras match the camera crop
	 * intent, so both return under code 11 and end in the same upload.
	 */
	public Intent getPhotoPickIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 480);
		intent.putExtra("outputY", 480);
		intent.putExtra("output", Uri.fromFile(new File(clipPath)));
		intent.putExtra("outputFormat", "png");
		intent.putExtra("noFaceDetection", true);
		return intent;
	}

	/**
	 * Names come from the SD card path, user id and current millis, e.g. uid 42 at 1000 gives
	 * ".../421000.png" and ".../42clip1000.png"; the two calls to currentTimeMillis may return
	 * different values.
	 */
	protected void initPhoto() {
		photoPath = StoreUtil.getSDCardPath() + "/" + PrefereUtil.getUid() + System.currentTimeMillis() + ".png";
		clipPath = StoreUtil.getSDCardPath() + "/" + PrefereUtil.getUid() + "clip" + System.currentTimeMillis()
				+ ".png"; // 裁剪时保存为png
		File photoFile = new File(photoPath);
		photouri = Uri.fromFile(photoFile);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored; code 10 (camera) chains into a crop that
		// returns as 11, and 11 starts the upload.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 10:
				// takephote
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(photouri, "image/*");
				intent.putExtra("crop", "true");
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra("outputX", 480);
				intent.putExtra("outputY", 480);
				intent.putExtra("output", Uri.fromFile(new File(clipPath)));
				intent.putExtra("outputFormat", "png");
				intent.putExtra("noFaceDetection", true);
				startActivityForResult(intent, 11);
				break;
			case 11:
				doModHeader();
				break;
			}
		}
	}

	@Override
	public void dohandleMsg(Message msg) {
		// updateInfo
		int msgwhat = msg.what;
		// SUCCESS here means the request returned a response; arg1 holds the server's status code.
		// Other message codes, including LOCAL_FAIL from doModHeader, reach only
		// super.dohandleMsg.
		if (msgwhat == MsgWhat.SUCCESS) {
			closeProgress();
			if (msg.arg1 == MsgWhat.SUCCESS) {
				// headpath
				RespUpdateUserInfo resp = (RespUpdateUserInfo) msg.obj;
				// Builds the full URL from the server host, port 8456, "/hellobaby" and the
				// returned head path; it is stored first because the next two lines read it back
				// from preferences.
				PrefereUtil.putString(PrefereUtil.KEY_HEADER_NET_PATH, "http://" + GlobalSettings.SERVER_HOST + ":8456/hellobaby" + resp.getHeadPath());
				// Moves the cropped file to the local path FileUtil.get derives from the new URL.
				FileUtil.movFile(clipPath, FileUtil.get(PrefereUtil.prefs.getString(PrefereUtil.KEY_HEADER_NET_PATH, "")));
				displayImage(PrefereUtil.prefs.getString(PrefereUtil.KEY_HEADER_NET_PATH, ""), cimgHeader);
			} else {
				String tip = ((BasicResponse) msg.obj).getMessage();
				showCenterToast(tip);
			}
		}
		super.dohandleMsg(msg);
	}

	/**
	 * Shows progress on the UI thread, then uploads clipPath under the "file" key on a new thread.
	 * A null result is turned into an exception, so both failure paths send LOCAL_FAIL with
	 * AppException.http(1). A message always reaches topHandler.
	 */
	private void doModHeader() {
		openProgress("正在上传头像,请稍候...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("file", new File(clipPath));
				try {
					RespUpdateUserInfo result = UserManager.getInstance().updateInfo(params);
					if (result != null) {
						msg.what = MsgWhat.SUCCESS;
						msg.obj = result;
						msg.arg1 = result.getStatusCode();
					} else {
						throw new Exception();
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = MsgWhat.LOCAL_FAIL;
					msg.obj = AppException.http(1);
				}
				topHandler.sendMessage(msg);
			}
		}).start();
	}
}
