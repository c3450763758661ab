/*
 * Hosts the app's main screen: a TabHost with four activity tabs switched by radio buttons, plus a
 * right-side slide-in menu that opens other screens. onCreate stores display metrics in Globe,
 * builds the views, wires the listeners before adding tabs, and starts a silent background version
 * check. The menuSliced flag records whether the menu is open; each path that shows or hides the
 * menu flips it and also installs or removes the touch interceptor on the tab content, so these
 * two must stay paired. The version check compares dotted version numbers and offers to download a
 * newer package.
 */
package com.syrorio.hellobaby;

import com.syrorio.hellobaby.setting.GlobalSettings;

import android.annotation.TargetApi;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.talvevio.common.utils.AppManager;
import com.syrorio.hellobaby.bean.CheckVersionResponse;
import com.syrorio.hellobaby.bean.SoftVersion;
import com.syrorio.hellobaby.mgr.SystemManager;
import com.syrorio.hellobaby.mgr.UserManager;
import com.syrorio.hellobaby.util.AndroidTool;
import com.syrorio.hellobaby.util.MsgWhat;
import com.syrorio.hellobaby.util.ProgressJob;
import com.syrorio.hellobaby.util.ProgressJobUtil;
import com.syrorio.hellobaby.util.QueryListener;
import com.syrorio.hellobaby.util.StoreUtil;
import com.syrorio.hellobaby.util.UIHelper;
import com.syrorio.hellobaby.widget.InterceptFrameLayout;

import java.io.File;

public class ActivityMainWithTab extends TabActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Bottom navigation buttons; onCheckedChanged maps each one to a tab index.
	 */
	private RadioButton timeBtn, teachBtn, photoBtn, gpsBtn;
	/**
	 * True while the right menu is visible. It is only toggled, never assigned, so it must always
	 * match the menu view's real visibility.
	 */
	private boolean menuSliced = false;

	private TabHost tabHost;

	private Button moreBtn;

	/**
	 * Tab indices follow the order in which setupTabs adds the tabs, not these names. Index 3 is
	 * the GPS tab and is selected through PLAYER, while MORE only supplies that tab's tag and
	 * label.
	 */
	private final static int HOME = 0;
	private final static int PHOTO = 1;
	private final static int YUNSHIER = 2;
	private final static int PLAYER = 3;
	private final static int MORE = 4;

	@Override
	@TargetApi(9)
	public void onCreate(Bundle savedInstanceState) {
		getBaseContext().getFilesDir().toString();

		// Lifts StrictMode checks on this thread, the main thread, so blocking disk or network
		// calls made on it are not flagged.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		// Display size, density, density dpi and the visible frame's top offset are written to
		// Globe's static fields before super.onCreate and setContentView run.
		Globe.screenWidth = wm.getDefaultDisplay().getWidth();
		Globe.screenHeight = wm.getDefaultDisplay().getHeight();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Globe.density = dm.density;
		Globe.dmDensityDpi = dm.densityDpi;
		Rect rect = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		Globe.statusbarHeight = rect.top;

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_layout2);
		tabHost = getTabHost();
		// bindListeners must run before setupTabs, because setupTabs calls timeBtn.setChecked and
		// needs the field to be assigned.
		bindListeners();
		setupTabs(tabHost);
		AppManager.getAppManager().addActivity(ActivityMainWithTab.this);
		// With noToast set, the startup check stays quiet when the app is already current or the
		// request fails; only an available update produces a dialog.
		CheckUpdate job = new CheckUpdate();
		job.setNoToast(true);
		ProgressJobUtil.doProgressTaskInBackground(this, job);

	}

	private void bindListeners() {
		timeBtn = (RadioButton) findViewById(R.id.rd_menu_time);
		timeBtn.setOnCheckedChangeListener(this);

		teachBtn = (RadioButton) findViewById(R.id.rd_menu_teach);
		teachBtn.setOnCheckedChangeListener(this);

		photoBtn = (RadioButton) findViewById(R.id.rd_menu_photo);
		photoBtn.setOnCheckedChangeListener(this);

		gpsBtn = (RadioButton) findViewById(R.id.rd_menu_gps);
		gpsBtn.setOnCheckedChangeListener(this);

		moreBtn = (Button) findViewById(R.id.rd_menu_more);

		// The menu entries live inside the right menu container, so they are looked up under it,
		// and each click is handled in onClick.
		View rightMenu = findViewById(R.id.app_right_menu);
		Button exitBtn = (Button) rightMenu
				.findViewById(R.id.btn_more_pop_menu_exit);
		View carlendarView = rightMenu
				.findViewById(R.id.btn_more_pop_menu_yuncalendar);
		carlendarView.setOnClickListener(this);
		View weightView = rightMenu
				.findViewById(R.id.btn_more_pop_menu_weightmonitor);
		weightView.setOnClickListener(this);
		View eventView = rightMenu
				.findViewById(R.id.btn_more_pop_menu_eventnotices);
		eventView.setOnClickListener(this);
		View userView = rightMenu
				.findViewById(R.id.btn_more_pop_menu_usercenter);
		userView.setOnClickListener(this);
		View tomomView = rightMenu.findViewById(R.id.btn_more_pop_menu_tomom);
		tomomView.setOnClickListener(this);
		View fedbackView = rightMenu
				.findViewById(R.id.btn_more_pop_menu_fedback);
		fedbackView.setOnClickListener(this);
		exitBtn.setOnClickListener(this);
	}

	private void setupTabs(TabHost host) {
		Intent mainIntent = new Intent();
		mainIntent.setClass(ActivityMainWithTab.this, ActivityTimeLine.class);
		// Each tab's content is a separate activity started from an explicit intent. The tag and
		// indicator are just the index as text, e.g. "TAG0" and "0".
		TabHost.TabSpec mainPageSpec = host.newTabSpec("TAG" + HOME);
		mainPageSpec.setIndicator("" + HOME);
		mainPageSpec.setContent(mainIntent);
		host.addTab(mainPageSpec);
		Intent photoIntent = new Intent();
		photoIntent.setClass(ActivityMainWithTab.this, ActivityMomPhoto.class);
		mainPageSpec = host.newTabSpec("TAG" + PHOTO);
		mainPageSpec.setIndicator("" + PHOTO);
		mainPageSpec.setContent(photoIntent);
		host.addTab(mainPageSpec);
		Intent pregnantIntent = new Intent();
		pregnantIntent.setClass(ActivityMainWithTab.this,
				ActivityPrenantMain.class);
		mainPageSpec = host.newTabSpec("TAG" + YUNSHIER);
		mainPageSpec.setIndicator("" + YUNSHIER);
		mainPageSpec.setContent(pregnantIntent);
		host.addTab(mainPageSpec);

		Intent gpsIntent = new Intent();
		gpsIntent.setClass(ActivityMainWithTab.this, ActivityGpsMian.class);
		mainPageSpec = host.newTabSpec("TAG" + MORE);
		mainPageSpec.setIndicator("" + MORE);
		mainPageSpec.setContent(gpsIntent);
		host.addTab(mainPageSpec);

		// Checking timeBtn fires onCheckedChanged, which selects HOME again and closes the menu if
		// it is open.
		host.setCurrentTab(HOME);
		timeBtn.setChecked(true);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.rd_menu_more:
			onMoreClick();
			break;
		case R.id.btn_more_pop_menu_yuncalendar:
			// Calendar, message center and user center require login; when logged out, the login
			// screen opens instead.
			if (UserManager.getInstance().isLogin()) {
				Intent intentcalla = new Intent();
				intentcalla.setClass(ActivityMainWithTab.this,
						ActivityCalendar.class);
				startActivity(intentcalla);
			} else {
				Intent intentcall = new Intent();
				intentcall.setClass(ActivityMainWithTab.this,
						ActivityLoginNew.class);
				startActivity(intentcall);
			}
			break;
		case R.id.btn_more_pop_menu_weightmonitor:
			AndroidTool.showCenterToast(this, "正在开发中，谢谢关注");
			break;
		case R.id.btn_more_pop_menu_eventnotices:
			if (UserManager.getInstance().isLogin()) {
				Intent intent = new Intent();
				intent.setClass(ActivityMainWithTab.this,
						ActivityMsgCenter.class);
				startActivity(intent);
			} else {
				Intent intentcall = new Intent();
				intentcall.setClass(ActivityMainWithTab.this,
						ActivityLoginNew.class);
				startActivity(intentcall);
			}
			break;
		case R.id.btn_more_pop_menu_tomom:
			Intent tomomIntent = new Intent();
			tomomIntent.setClass(ActivityMainWithTab.this, ActivityToMom.class);
			startActivity(tomomIntent);
			break;
		case R.id.btn_more_pop_menu_usercenter:
			if (UserManager.getInstance().isLogin()) {
				Intent intentuser = new Intent();
				intentuser.setClass(ActivityMainWithTab.this,
						ActivityUserSetting.class);
				startActivity(intentuser);
			} else {
				Intent intentcall = new Intent();
				intentcall.setClass(ActivityMainWithTab.this,
						ActivityLoginNew.class);
				startActivity(intentcall);
			}
			break;
		case R.id.btn_more_pop_menu_update:
			// A manual check shows a progress dialog, and because noToast stays false it also
			// toasts when the app is up to date or the request fails.
			ProgressJobUtil.doProgressTask(this, new CheckUpdate(), "正在检查更新,请稍候");
			break;
		case R.id.btn_more_pop_menu_fedback:
			Intent fedbackIntent = new Intent();
			fedbackIntent.setClass(ActivityMainWithTab.this,
					ActivityFedBack.class);
			startActivity(fedbackIntent);
			break;

		case R.id.btn_more_pop_menu_exit:
			finish();
			break;

		}

	}

	/**
	 * Toggles the menu: it either slides in and blocks touches on the tab content, or slides out
	 * and restores those touches.
	 */
	private void onMoreClick() {
		if (!menuSliced) {
			View view = findViewById(R.id.app_right_menu);
			Animation animMenuSlideIn = AnimationUtils.loadAnimation(this,
					R.anim.slide_in_right);
			view.startAnimation(animMenuSlideIn);
			view.setVisibility(View.VISIBLE);
			// An empty click listener makes the menu consume taps on its own background, so they
			// do not fall through to the views beneath.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
				}
			});
			menuSliced = !menuSliced;
			setMainContentNoTouch();
		} else {
			View view = findViewById(R.id.app_right_menu);
			Animation animMenuSlideOut = AnimationUtils.loadAnimation(this,
					R.anim.slide_out_right);
			view.startAnimation(animMenuSlideOut);
			view.setVisibility(View.GONE);
			menuSliced = !menuSliced;
			clearTouchListener();
		}
	};

	/**
	 * Drives the menu to a target state and does nothing if it is already there. Opening here
	 * skips the slide-in animation, unlike onMoreClick. Tab switches call it with false.
	 */
	private void expandMenu(boolean isExpand) {
		if (!isExpand) {
			if (menuSliced) {
				View view = findViewById(R.id.app_right_menu);
				Animation animMenuSlideOut = AnimationUtils.loadAnimation(this,
						R.anim.slide_out_right);
				view.startAnimation(animMenuSlideOut);
				view.setVisibility(View.GONE);
				menuSliced = !menuSliced;
				clearTouchListener();
			}
		} else {
			if (!menuSliced) {
				View view = findViewById(R.id.app_right_menu);
				view.setVisibility(View.VISIBLE);
				menuSliced = !menuSliced;
				setMainContentNoTouch();
			}
		}
	}

	// The back key toggles the side menu instead of leaving the activity.
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the first press of back (down, no repeat) is consumed. Its release, any repeats and
		// all other keys go to the normal dispatch, whose result is returned.
		boolean result = true;
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)
				&& (event.getRepeatCount() == 0)) {
			this.onMoreClick();
		} else {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}

	/**
	 * Installs an interceptor on the tab content that swallows every touch while it is set by
	 * returning true. The first such touch slides the menu out, which clears the interceptor, so
	 * later touches pass through normally.
	 */
	private void setMainContentNoTouch() {
		InterceptFrameLayout tb = (InterceptFrameLayout) this
				.findViewById(android.R.id.tabcontent);
		tb.setOnInterceptTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				if (menuSliced) {
					View view = findViewById(R.id.app_right_menu);
					Animation animMenuSlideOut = AnimationUtils.loadAnimation(
							ActivityMainWithTab.this, R.anim.slide_out_right);
					view.startAnimation(animMenuSlideOut);
					view.setVisibility(View.GONE);
					menuSliced = !menuSliced;
					clearTouchListener();
				}
				return true;
			}
		});
	};

	private void clearTouchListener() {
		InterceptFrameLayout tb = (InterceptFrameLayout) this
				.findViewById(android.R.id.tabcontent);
		tb.setOnInterceptTouchListener(null);
	}

	/**
	 * Returns the device OS release string from Build.VERSION.RELEASE. The package info lookup
	 * only acts as a gate: if it throws, the result is an empty string.
	 */
	private String getVersionName() {
		String version = "";
		try {
			PackageManager packageManager = getPackageManager();
			packageManager.getPackageInfo(getPackageName(), 0);
			version = Build.VERSION.RELEASE;
		} catch (Exception e) {

		}
		return version;

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Acts only on the newly checked button; the callback for the button being unchecked is
		// ignored. Each choice closes the menu before switching tabs.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.rd_menu_time:
				expandMenu(false);
				tabHost.setCurrentTab(HOME);
				break;
			case R.id.rd_menu_teach:
				expandMenu(false);
				tabHost.setCurrentTab(YUNSHIER);
				break;
			case R.id.rd_menu_photo:
				expandMenu(false);
				tabHost.setCurrentTab(PHOTO);
				photoBtn.setChecked(true);
				break;
			case R.id.rd_menu_gps:
				expandMenu(false);
				tabHost.setCurrentTab(PLAYER);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * run and runAfterOnUI share state through these fields. run sets success and softVersion, so
	 * runAfterOnUI must follow it in order to read them.
	 */
	private class CheckUpdate implements ProgressJob {
		private SoftVersion softVersion;
		private boolean success;
		private boolean noToast = false;

		public void setNoToast(boolean b) {
			noToast = b;
		}

		@Override
		public void run() {
			// A null response or any status other than SUCCESS counts as a failure.
			CheckVersionResponse response = SystemManager.queryForVersion();
			if (response != null
					&& response.getStatusCode() == MsgWhat.SUCCESS) {
				success = true;
				softVersion = response.getVersionInfo();
			} else {
				success = false;
			}
		}

		@Override
		public void runAfterOnUI() {
			if (success) {
				// A missing or empty version string is treated as already up to date.
				if (softVersion != null && softVersion.getSoftVersion() != null
						&& softVersion.getSoftVersion().length() != 0) {
					checkUpdate(ActivityMainWithTab.this, softVersion, noToast);
				} else if (!noToast) {
					UIHelper.toast(ActivityMainWithTab.this, "已经是最新版本。");
				}
			} else if (!noToast) {
				UIHelper.toast(ActivityMainWithTab.this, "网络状况太差，请稍候再试");
			}
		}

	}

	/**
	 * Does nothing when Globe reports no network. Versions are compared part by part as integers,
	 * padding the shorter one with zeros: app 1.2 against server 1.2.1 gives 1=1, 2=2, then 0<1,
	 * so compare is -1 and the update dialog appears. A non-numeric part makes parseInt throw
	 * NumberFormatException.
	 */
	public void checkUpdate(Context context, final SoftVersion info,
			boolean noToast) {
		boolean isResult = ((Globe) getApplication()).isNetworkAvailable();
		if (isResult) {
			String[] appVersion = UIHelper.getAppVersionName(this).split("\\.");
			String[] serverVersion = info.getSoftVersion().split("\\.");
			int compare = 0;
			// The loop stops at the first part that differs, so later parts never override an
			// earlier difference.
			for (int i = 0; compare == 0 && i < Math.max(appVersion.length, serverVersion.length); i++) {
				compare = Integer.compare(i < appVersion.length ? Integer.parseInt(appVersion[i]) : 0,
						i < serverVersion.length ? Integer.parseInt(serverVersion[i]) : 0);
			}
			if (compare < 0) {
				UIHelper.queryDialog(this, "可以升级到v" + info.getSoftVersion()
						+ "版本,是否要更新?", info.getSoftDigest(),
						new QueryListener() {
							@Override
							public void doAfterQuery(boolean result) {
								if (result) {
									// The download always targets the same file name in the APK
									// directory. The URL is the configured server host on port
									// 8456 followed by the server-relative path in softUrl.
									String name = "HelloBaby.apk";
									String fileName = StoreUtil
											.getApkDirectory() + File.separator
											+ name;
									String appName = "版本v"
											+ info.getSoftVersion();
									String url = "http://" + GlobalSettings.SERVER_HOST + ":8456/hellobaby"
											+ info.getSoftUrl();
									SystemManager.downloadApk(
											ActivityMainWithTab.this, url,
											fileName, appName);
								}
							}
						});
			} else {
				if (!noToast) {
					UIHelper.toast(this, "已经是最新版本。");
				}
			}
		}
		return;
	};

}
