/*
 * Holds process-wide state for the app as its Application subclass. onCreate publishes the
 * instance in a static field and wires up the map SDK, the database helper, the image cache,
 * preferences, device info and background services, and it starts a thread that moves the local
 * database. initData later sets the current user and derives per-user values from it: a hashed id,
 * the image table name and the calendar start time. The database helper and the writable database
 * are opened lazily and cached for reuse.
 */
package com.syrorio.hellobaby;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.baidu.mapapi.SDKInitializer;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.talvevio.common.utils.MD5Util;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.syrorio.hellobaby.adapter.CalendarTableCellProvider;
import com.syrorio.hellobaby.db.DbHelper;
import com.syrorio.hellobaby.db.LocalDbData;
import com.syrorio.hellobaby.db.ShuoShuoTable;
import com.syrorio.hellobaby.db.User;
import com.syrorio.hellobaby.db.UserImgTable;
import com.syrorio.hellobaby.imagecache.ImageCache;
import com.syrorio.hellobaby.mgr.LocalServiceManager;
import com.syrorio.hellobaby.mgr.PregKnowledgeManager;
import com.syrorio.hellobaby.mgr.PregTaskManager;
import com.syrorio.hellobaby.util.BackgroundSender;
import com.syrorio.hellobaby.util.PrefereUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 程序全局类。可以保存获取当前活动的user等全局信息。
 */
public class Globe extends Application {
	/**
	 * Set in onCreate, so it stays null until the application object has been created.
	 */
	public static Globe globe;
	public static String TAG = "com.syrorio.hellobaby";
	public static String mPackageName;
	public static int screenWidth = 540;
	public static int screenHeight = 960;
	public static int statusbarHeight = 10;
	public static float density = 1.5f;
	public static float dmDensityDpi = 1.5f;	
	public DbHelper databaseHelper;
	public User user;
	/**
	 * getMilestones hands out this same list, so all callers share and modify one instance.
	 */
	private List<ShuoShuoTable> milestones = new ArrayList<ShuoShuoTable>();
	public String TECENT_WEIBO_REQUEST_TOKEN = null;
	public SharedPreferences mPrefs;
	public String mVersion="";
	// 渠道ID
	public String channelId="";
	public String imei = "";
	public String machineType = "";
	public String cookies;
	public boolean noMillstore;
	public PregTaskManager pregTaskManager = new PregTaskManager();
	public PregKnowledgeManager pregKnowledgeManager = new PregKnowledgeManager();
	public LocalServiceManager localServiceManager = new LocalServiceManager();
	public InputMethodManager imm;
	SQLiteDatabase db;
	public File ImgcacheDir;
	/**
	 * MD5 of the current user's id as text, filled in by initData.
	 */
	public String userMD5;

	@Override
	public void onCreate() {
		super.onCreate();
		// 在使用SDK各组件之前初始化context信息，传入ApplicationContext
		SDKInitializer.initialize(this);

		globe = this;
		Log.i(TAG,"初始化Globe:"+this.toString());
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		localServiceManager.init();
		getDbHelper();
		ImageCache.getInstance(getBaseContext());
		mPackageName = getApplicationContext().getPackageName();
		// getVersionString reads the static mPackageName, so the package name has to be assigned
		// just above, before this call.
		mVersion = getVersionString(this);
		imei = getImei();
		machineType = Build.MANUFACTURER + " " + Build.MODEL;
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		PrefereUtil.setPrefs(mPrefs);

		// The database move runs on its own thread, so onCreate returns without waiting for it to
		// finish.
		moveLocalDb();
		startPushService();
		BackgroundSender.getInstance().startup();
		initImageLoader(getApplicationContext());

	}

	private String getImei() {
		TelephonyManager mgr = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		return mgr.getDeviceId();
	}

	public void initImageLoader(Context context) {
		// Images are cached in an app-owned cache folder, and its File is kept in ImgcacheDir.
		ImgcacheDir = StorageUtils.getOwnCacheDirectory(context, "imageloader/Hellobaby");
		// Loads run two levels below normal thread priority and serve the newest request first
		// (LIFO). Only one size of each image is kept in memory, and the disk cache has no size
		// limit and names its files by MD5 hash.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
				.diskCache(new UnlimitedDiscCache(ImgcacheDir, null, new Md5FileNameGenerator()))
				.diskCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs() // Remove for release app
				.build();
		ImageLoader.getInstance().init(config);
	}

	private void startPushService() {
		Intent myIntent = new Intent();
		// The package is set, so the action resolves only to a service inside this app.
		myIntent.setAction("com.syrorio.pushservice.action");
		myIntent.setPackage(getPackageName());
		startService(myIntent);
	}

	private static String getVersionString(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(mPackageName, 0);
			return pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// A missing package is turned into an unchecked exception, so a failure here ends
			// application startup.
			throw new RuntimeException(e);
		}
	}

	/**
	 * 判断网络是否可用
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		// With no active network the info is null, which counts as unavailable.
		return networkInfo != null && networkInfo.isConnected();
	}

	// 初始化user, 以及这个user相关的全局信息： 比如图片表名、日历起始时间等。
	public void initData(User u) {
		user = u;
		Log.i(TAG,"初始化USER:"+this.toString());
		// The id is turned into a string before hashing, so id 42 hashes the text "42".
		userMD5 =  MD5Util.get32BitMD5String(user.get_id()+"");
		// The table name joins the id and password strings, e.g. id 7 and "ab" give "7ab", and the
		// image table is then created under that name.
		UserImgTable.imgTableName = user.get_id() + user.get_pwd();
		getDbHelper().createImgTable(getDB(), u);
		if(user.get_type().get_id()==0){
			  CalendarTableCellProvider.MOUTH_DAY_NUM = 28;
		}else{
			CalendarTableCellProvider.MOUTH_DAY_NUM =28;
		}
		
		// 预产期前280天
		CalendarTableCellProvider.START_MILLs = u.get_pretime() - 1000L * 60 * 60 * 24 * 280;
		
	}

	/**
	 * The helper is created through OpenHelperManager on the first call and reused after that;
	 * onCreate calls this early, so the helper exists from startup.
	 */
	public DbHelper getDbHelper() {
		if (databaseHelper == null) {
			databaseHelper = OpenHelperManager.getHelper(this, DbHelper.class);
		}
		return databaseHelper;
	}
	/**
	 * Opens the writable database once through the helper and caches it for later calls.
	 */
	public SQLiteDatabase getDB(){
		if(db==null){
			db = getDbHelper().getWritableDatabase();
		}
		return db;
	}
	@Override
	public void onTerminate() {
		realesDbhelper();
		super.onTerminate();
	}

	/**
	 * Closes the helper if one was created, then stops the background sender that onCreate
	 * started.
	 */
	public void realesDbhelper() {
		if (databaseHelper != null) {
			databaseHelper.close();
		}
		BackgroundSender.getInstance().stop();
	}
	protected void hideKeyboard(Window window) { 
		// peekDecorView gives null when the window has no decor view yet, and in that case nothing
		// is done.
		if(window.peekDecorView() != null) { 
			imm.hideSoftInputFromWindow(window.peekDecorView().getWindowToken(), 0); 
		}
	}
	protected void showKeyboard(Window window) { 
		if(window.peekDecorView() != null) { 
			imm.showSoftInputFromInputMethod(window.peekDecorView().getWindowToken(), 0); 
		}
	}
	public User getCurrentUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}
	
	public List<ShuoShuoTable> getMilestones() {
		return milestones;
	}
	private void moveLocalDb(){
	
		new Thread(new Runnable() {
			public void run() {
				LocalDbData.moveDb(getApplicationContext());
			}
		}).start();
	}
	
}
