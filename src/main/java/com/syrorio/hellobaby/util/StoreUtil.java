/*
 * Builds file paths on external storage or, when none is mounted, under the private or data
 * directories, and checks mount state and free space, showing toasts when storage is missing or
 * short. MIN_NEED_SPACE is shared static state: getFreeSpaceMByteSize sets it to 30 MB when
 * external storage is mounted and 10 MB otherwise, and isSpaceEnough compares against it. Server
 * URLs are built from GlobalSettings.SERVER_HOST on port 8456.
 */
package com.syrorio.hellobaby.util;

import com.syrorio.hellobaby.setting.GlobalSettings;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.widget.Toast;

import com.talvevio.common.utils.FileUtils;
import com.syrorio.hellobaby.R;

import java.io.File;

public class StoreUtil {
	public static final String appBasedDir = "hellobaby";

	private static String REAL_FLAG = "real";
	private static String SDCARD_FLAG = "sd";
	private static String NET_FLAG = "net";

	static String fileRootPath = "";
	public static final String localPhotoDir = "/hellobaby";
	public static final String hostname = ".photo";
	public static final String maximg = ".max";

	/**
	 * Threshold in MB; getFreeSpaceMByteSize overwrites it on each call.
	 */
	public static int MIN_NEED_SPACE = 10;
	/**
	 * Kept as double so byte counts divide into fractional MB before the int cast.
	 */
	public static final double MB = 1024 * 1024;
	public static final double GB = 1024 * 1024 * 1024;
	public static final String appDir = "/tzhellobaby";
	public static final String cacheDir = "/cache";
	public static final String apkDir = "/apk";
	public static final String crashDir = "/crash";

	/**
	 * Three cases: if the path exists under "/storage/emulated/0", that full path is returned; if
	 * it already starts with "/storage/emulated/" or the SD path, it is returned unchanged;
	 * otherwise the SD path is prepended. For example "/hellobaby/a.png" with no such file becomes
	 * SD path + "/hellobaby/a.png".
	 */
	public static String getRealLocalFilePath(String databasePath) {
		String tempPath = databasePath;
		File tempF = new File("/storage/emulated/0" + databasePath);
		if (tempF.exists()) {
			tempPath = "/storage/emulated/0" + databasePath;
		} else if (databasePath.startsWith("/storage/emulated/")
				|| databasePath.startsWith(getSDCardPath())) {
			// already an absolute path, keep as is
		} else {
			tempPath = getSDCardPath() + databasePath;
		}
		return tempPath;
	}

	public static String getRealNetFilePath(String databasePath) {
		return "http://" + GlobalSettings.SERVER_HOST + ":8456/hellobaby/growthrecords"
				+ databasePath;
	}



	/**
	 * 
	 * @return sdcard/crash
	 */
	public static String getCrashPath() {
		return getSDCardPath() + crashDir;
	}

	public static boolean existSDCard() {
		String state = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts, so read-only or unmounted storage is reported as absent.
		return state.equals(android.os.Environment.MEDIA_MOUNTED);
	}

	/**
	 * 剩余空间MB
	 * 
	 * @return
	 */
	public static int getFreeSpaceMByteSize() {
		int result = 0;
		try {
			StatFs state;
			if (existSDCard()) {
				MIN_NEED_SPACE = 30;
				state = new StatFs(getSDCardPath());
			} else {
				state = new StatFs(getDataPath());
				MIN_NEED_SPACE = 10;
			}
			// For example 52,428,800 free bytes / MB gives 50; if StatFs throws
			// IllegalArgumentException the result stays 0.
			result = (int) (getFreeSpaceByteSize(state) / MB);
		} catch (IllegalArgumentException e) {

		}
		return result;
	}

	public static long getFreeSpaceByteSize(StatFs state) {
		// The cast to long comes before the multiply so large disks do not overflow int: 2,000,000
		// blocks × 4096 bytes is 8,192,000,000.
		return (long) state.getAvailableBlocks() * state.getBlockSize();
	}

	/**
	 * 
	 * @return SD卡剩余空间 bytes
	 */
	public static long getSDSpaceByteSize() {
		// Stays 0 when no SD card is mounted or StatFs rejects the path.
		long r = 0;
		try {
			if (existSDCard()) {
				StatFs st = new StatFs(Environment.getExternalStorageDirectory()
						.getPath());
				r = getFreeSpaceByteSize(st);
			}
		} catch (IllegalArgumentException e) {

		}
		return r;
	}

	/**
	 * 没有sd
	 * 
	 * @param context
	 * @param checkSpace
	 *            required space bytes
	 * @return
	 */
	public static boolean checkSDAvailable(Context context, long checkSpace) {
		boolean r = true;
		// Checks run in order, so a missing card gives only the no-card toast; the free space must
		// be strictly greater than checkSpace to pass.
		if (!existSDCard()) {
			r = false;
			AndroidTool.showCenterToast(context, context.getString(R.string.w_no_scard));
		} else if (getSDSpaceByteSize() <= checkSpace) {
			r = false;
			AndroidTool.showCenterToast(context, context.getString(R.string.w_sd_no_space));
		}
		return r;

	}

	/**
	 * 
	 * @return SD卡上存放缓存的目录
	 */
	public static String getAppCacheDir() {
		// For example SD path + "/tzhellobaby/cache".
		return getAppBaseDir() + cacheDir;
	}

	/**
	 * 
	 * @return SD卡上存放app缓存的基本目录
	 */
	public static String getAppBaseDir() {
		return getSDCardPath() + appDir;
	}

	public static String getApkDirectory() {
		return getAppBaseDir() + apkDir;
	}

	public static String getSDCardPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	public static String getDataPath() {
		return Environment.getDataDirectory().getPath();
	}

	/**
	 * 判断文件是否在SD卡上
	 * 
	 * @param filePath
	 * @return
	 */
	public boolean isFileInSdCard(String filePath) {
		String sdpath = getSDCardPath();
		// Requires a "/" right after the SD path, so for SD path "/storage/emulated/0" the path
		// "/storage/emulated/0/a" passes, while "/storage/emulated/01/a" and the SD path itself
		// return false.
		if (filePath.indexOf(sdpath) == 0) {
			String rt = filePath.substring(sdpath.length());
			return rt.startsWith("/");
		}
		return false;
	}

	/**
	 * 实际":/mnt/sdcard/aa.png" ,---> " /aa.png"
	 * 
	 * @param filePath
	 * @return
	 */
	public static String getRelativePath(String filePath) {
		String sdpath = getSDCardPath();
		// A path not starting with the SD path is logged and returned unchanged.
		if (!filePath.startsWith(sdpath)) {
			Log.i("NO_TEST", filePath);
		} else {
			filePath = filePath.substring(sdpath.length());
		}
		return filePath;
	}

	/**
	 * "/mnt/sdcard/dir/aa.png" ---> "/aa.png"
	 * 
	 * @param filePath
	 * @return
	 */
	public static String getLastPath(String filePath) {
		// Keeps only the file name, as FileUtils.getFileName gives it, behind a single "/".
		return "/" + FileUtils.getFileName(filePath);
	}

	public static boolean isSpaceEnough() {
		int v = getFreeSpaceMByteSize();
		// Strictly greater than the threshold that getFreeSpaceMByteSize just set: 30 MB free with
		// an SD card is not enough.
		if (v > MIN_NEED_SPACE)
			return true;
		else
			return false;
	}

	/**
	 * 是否剩余空间大于MIN_NEED_SPACE (MB)
	 * 
	 * @param context
	 * @return true:足够
	 */
	public static boolean isSpaceEnoughWithToast(Context context) {
		boolean r = isSpaceEnough();
		if (!r) {
			Toast.makeText(context, "No space", Toast.LENGTH_SHORT).show();
		}
		return r;
	}

	/**
	 * 
	 * @param context
	 * @return
	 */
	public static File getImagePath(Context context) {
		// The space check here only shows a toast; the directory is still returned.
		isSpaceEnoughWithToast(context);
		String imgpath = "";
		if (existSDCard()) {
			// With an SD card this is SD path + "/hellobaby.photo"; otherwise the name is appended
			// to the private "img" directory's path.
			imgpath = Environment.getExternalStorageDirectory().getPath()
					+ "/" + appBasedDir + hostname;
		} else
			imgpath = context.getDir("img", Context.MODE_PRIVATE) + "hellobaby"
					+ hostname;
		File f = new File(imgpath);
		// mkdir creates only the last directory level, not missing parents.
		if (!f.exists())
			f.mkdir();
		return f;
	}

	public static File getMaxImagePath(Context context) throws AppException {
		String imgpath = "";
		if (existSDCard()) {
			// For example SD path + "/hellobaby.max.photo".
			imgpath = Environment.getExternalStorageDirectory().getPath() + "/"
					+ appBasedDir + maximg + hostname;
		}
		File f = new File(imgpath);
		if (!f.exists())
			f.mkdir();
		return f;
	}

	/**
	 * Returns the SD root when mounted, otherwise the private "selfimg" directory.
	 */
	public static String getSelfRootpath(Context context) {
		String imgpath = "";
		if (existSDCard()) {
			imgpath = Environment.getExternalStorageDirectory().getPath();
		} else
			imgpath = context.getDir("selfimg", Context.MODE_PRIVATE)
					.getPath();

		return imgpath;
	}

}
