/*
 * Static helpers for app-level server calls and self-update: reporting a device trace, fetching
 * version info, and downloading and installing a new APK. Requests are form posts to SERVER_HOST
 * on port 8456 under /hellobaby, each tagged with appType 3. downloadApk shows an ongoing progress
 * notification, fetches the file on a worker thread and passes results to a Handler on the calling
 * thread, which swaps in a finished notification and launches the installer intent built by
 * installAPk.
 */
package com.syrorio.hellobaby.mgr;

import com.syrorio.hellobaby.setting.GlobalSettings;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.syrorio.hellobaby.Globe;
import com.syrorio.hellobaby.R;
import com.syrorio.hellobaby.bean.BasicResponse;
import com.syrorio.hellobaby.bean.CheckVersionResponse;
import com.syrorio.hellobaby.util.AppException;
import com.syrorio.hellobaby.util.HttpClientHelper;

import java.io.File;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

public class SystemManager {
	private final static String QUERY_VERSION_URL = "/appGuest/getSoftInfo.do";

	private final static String COUNT_URL = "/appGuest/saveUserTrace.do";

	public static NotificationManager getNotificationManager(Context context) {
		return (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public static void count(String imei, String machineType,
			String softVersion, int sourceType, String channelID) {
		MultiValueMap<String, String> mvm = new LinkedMultiValueMap<String, String>();
		mvm.add("imei", imei);
		mvm.add("machineType", machineType);
		mvm.add("softVersion", softVersion);
		mvm.add("appType", "3");
		mvm.add("sourceType", sourceType + "");
		mvm.add("channelID", channelID);
		// userId is added only when a user is logged in; the reply is discarded and failures are
		// only logged.
		if (Globe.globe.user != null) {
			mvm.add("userId", Globe.globe.user.get_id() + "");
		}
		String url = "http://" + GlobalSettings.SERVER_HOST + ":8456/hellobaby" + COUNT_URL;

		try {
			HttpClientHelper.doHttpPost(url, mvm, BasicResponse.class);
		} catch (AppException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 查询版本
	 */
	public static CheckVersionResponse queryForVersion() {
		MultiValueMap<String, String> mvm = new LinkedMultiValueMap<String, String>();
		mvm.add("appType", "3");
		String url = "http://" + GlobalSettings.SERVER_HOST + ":8456/hellobaby" + QUERY_VERSION_URL;
		// Stays null when the request fails.
		CheckVersionResponse response = null;
		try {
			response = HttpClientHelper.doHttpPost(url, mvm,
					CheckVersionResponse.class);
		} catch (AppException e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * 下载APK
	 */
	public static void downloadApk(final Context context, final String url,
			final String filePath, String fileTitle) {
		final File file = new File(filePath);
		final NotificationManager manager = getNotificationManager(context);
		// Notification id 1 is the download in progress; id 2 is used for the completed download.
		final Notification notification = new Notification(R.drawable.ic_launcher, fileTitle,
				System.currentTimeMillis());
		// The cast requires the application object to be a Globe.
		notification.contentView = new RemoteViews(
				((Globe) context.getApplicationContext()).getPackageName(),
				R.layout.notify_downloading);
		notification.contentView.setProgressBar(R.id.pb_notify, 100, 0, false);
		notification.contentView.setTextViewText(R.id.tv_notify_progress, "0%");
		// Ongoing and no-clear keep the progress notification from being dismissed while the
		// download runs.
		notification.flags = Notification.FLAG_ONGOING_EVENT
				+ Notification.FLAG_NO_CLEAR;
		manager.notify(1, notification);

		// The no-argument Handler binds to the calling thread's Looper, so downloadApk must be
		// called from a thread that has one; all notification and toast work then runs on that
		// thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// what 1 is success: the progress notification is replaced by a tappable one that
				// opens the installer, and the installer is also started right away.
				if (msg.what == 1) {
					manager.cancel(1);
					Notification result = new Notification(R.drawable.ic_launcher,
							"下载完成", System.currentTimeMillis());
					result.contentIntent = PendingIntent.getActivity(context,
							0, installAPk(file),
							PendingIntent.FLAG_UPDATE_CURRENT);
					result.contentView = new RemoteViews(
							((Globe) context.getApplicationContext()).getPackageName(),
							R.layout.notify_downloaded);
					manager.notify(2, result);
					context.startActivity(installAPk(file));
				} else if (msg.what == -1) {
					Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
					manager.cancel(1);
				} else if (msg.what == 0) {
					notification.contentView.setProgressBar(R.id.pb_notify, 100, msg.arg1, false);
					notification.contentView.setTextViewText(R.id.tv_notify_progress, msg.arg1+"%");
					manager.notify(1, notification);
				}
			}

		};

		new Thread(new Runnable() {
			@Override
			public void run() {
				// Starts at -1 so any exception, including failing to create the file, reaches the
				// handler as a failure.
				int state = -1;
				try {
					File file = new File(filePath);
					if (!file.exists()) {
						// Parent directories are created first because createNewFile fails when
						// they are missing.
						file.getParentFile().mkdirs();
						file.createNewFile();
					}
					// The return value of getNetFile becomes the final message's what, which the
					// handler compares with 1 and -1.
					state = HttpClientHelper.getNetFile(url, handler, filePath);
				} catch (Exception e) {
					e.printStackTrace();
				}

				handler.sendEmptyMessage(state);
			}
		}).start();
	}

	public static Intent installAPk(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK is needed because the intent is also started from the application context, not
		// only from an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// A file URI with the package-archive MIME type lets the system route the intent to the
		// package installer.
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		return intent;
	}
}
