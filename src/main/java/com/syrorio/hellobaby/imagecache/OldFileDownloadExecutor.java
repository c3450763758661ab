/*
 * Downloads files one at a time on a single worker thread and records each URL's state in
 * downloadStatus, so each URL is fetched at most once while the process lives. addDownloadTask
 * queues a DownloadTask, which writes to the local path from StoreUtil and then calls onDownloaded
 * or onError. It sends the outcome to its Handler as message 100, with arg1 100 or -1 and the URL
 * as obj. The is* methods read that recorded state.
 */
package com.syrorio.hellobaby.imagecache;

import com.syrorio.hellobaby.setting.GlobalSettings;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.syrorio.hellobaby.util.AppException;
import com.syrorio.hellobaby.util.HttpClientHelper;
import com.syrorio.hellobaby.util.StoreUtil;

import java.io.File;
import java.io.IOException;
import java.util.Observable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 文件下载执行器，单例
 */
public class OldFileDownloadExecutor extends Observable{
	
	/**
	 * Created eagerly when the class loads, so getInstance needs no locking.
	 */
	private static OldFileDownloadExecutor instance = new OldFileDownloadExecutor();
	
	private ThreadPoolExecutor threadPool;
	
	private static String[] VIDEO_POSTFIX = {"3gp","mp4","3gpp","mpeg","avi","rmvb"};
	private static String[] AUDIO_POSTFIX = {"amr"};
	private static String[] POSTFIX = {"amr","3gp","jpg","jpeg","png","bmp","gif"};
	
	/**
	 * Every method here guards it with its own monitor, so a check and the update after it happen
	 * together.
	 */
	private ConcurrentHashMap<String, Integer> downloadStatus;
	
	private OldFileDownloadExecutor(){
		downloadStatus = new ConcurrentHashMap<String, Integer>();
		try {
			LinkedBlockingQueue<Runnable> blockingQueue = new LinkedBlockingQueue<Runnable>(300);
			// With one core and one maximum thread and a 300-task queue, tasks run in submission
			// order, and execute throws RejectedExecutionException once 300 are waiting.
			threadPool = new ThreadPoolExecutor(1,1,Integer.MAX_VALUE,TimeUnit.MILLISECONDS,blockingQueue);
			threadPool.prestartAllCoreThreads();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static OldFileDownloadExecutor getInstance(){
		return instance;
	}
	
	public void addDownloadTask(final String url,final Handler handler){
		// Locked so that two callers cannot both see the URL as absent and queue it twice.
		synchronized (downloadStatus) {
			if(!downloadStatus.containsKey(url)){
				// Status codes: 0 downloading, 1 done, 2 failed. A URL that failed stays in the
				// map, so addDownloadTask never queues it again. It is marked only once execute
				// has taken its task.
				threadPool.execute(new DownloadTask(url, handler));
				downloadStatus.put(url, 0);
			}else if(handler != null){
				// The single worker runs this after the URL's own task, so this handler too hears
				// when the download has ended.
				threadPool.execute(new Runnable() {
					@Override
					public void run() {
						Message message = handler.obtainMessage(100);
						message.arg1 = isDownloaded(url) ? 100 : -1;
						message.obj = url;
						handler.sendMessage(message);
					}
				});
			}
		}
	}
	
	public boolean isDownloading(String url){
		synchronized (downloadStatus) {
			Integer check = downloadStatus.get(url);
			// An unknown URL counts as neither downloading, downloaded nor failed.
			return check == null ? false : check.intValue() == 0;
		}
	}
	
	public boolean isDownloaded(String url){
		synchronized (downloadStatus) {
			Integer check = downloadStatus.get(url);
			return check == null ? false : check.intValue() == 1;
		}
	}
	
	public boolean isFailed(String url){
		synchronized (downloadStatus) {
			Integer check = downloadStatus.get(url);
			return check == null ? false : check.intValue() == 2;
		}
	}
	
	public void onDownloaded(String url){
		synchronized (downloadStatus) {
			downloadStatus.put(url, 1);
		}
	}
	
	public void onError(String url){
		synchronized (downloadStatus) {
			// Marks the URL failed and deletes its partly written local file, so a later read
			// finds no file.
			downloadStatus.put(url, 2);
			File file = new File(StoreUtil.getRealLocalFilePath(url));
			if(file.exists()){
				file.delete();
			}
		}
	}
	
	/**
	 * 下载文件任务
	 */
	private static class DownloadTask implements Runnable{

		private String fileUrl;
		private Handler callback;
		public DownloadTask(String pUrl,Handler handler) {
			fileUrl = pUrl;
			callback = handler;
		}

		@Override
		public void run() {
			// Builds the request from the server host setting, passing fileUrl as the relative
			// path.
			String realUrl = "http://" + GlobalSettings.SERVER_HOST + ":8456/hellobaby/app/growthRecord/download?realtiveUrl=" + fileUrl;
			File file = null;
			try {
				file = new File(StoreUtil.getRealLocalFilePath(fileUrl));
				// A class-wide lock keeps tasks from racing to create the same directories and
				// file.
				synchronized (OldFileDownloadExecutor.class) {
					if (!file.getParentFile().exists()) {
						file.getParentFile().mkdirs();
					}
					if (!file.exists()) {
						try {
							file.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				// getNetFile writes to the local path; -1 is turned into an exception so the catch
				// below runs the failure path.
				int statusCode = HttpClientHelper.getNetFile(realUrl,callback,StoreUtil.getRealLocalFilePath(fileUrl));
				if(statusCode == -1){
					throw AppException.http(404);
				}
				// The suffix after the last dot is used only in the log lines.
				int index = fileUrl.lastIndexOf(".") + 1;
				String postfix = fileUrl.substring(index);
				Log.i("FileDownloadExecutor", "download file url:" + fileUrl);
				Log.i("FileDownloadExecutor", "download file postfix:" + postfix);
				// The status becomes 1 before the handler is told, so isDownloaded already holds
				// when the message arrives.
				OldFileDownloadExecutor.getInstance().onDownloaded(fileUrl);
				Message message = callback.obtainMessage(100);
				message.arg1 = 100;
				message.obj = fileUrl;
				callback.sendMessage(message);
			} catch (Exception e) {
				// Any exception, including the 404 above, marks the URL failed, removes the file
				// and reports arg1 -1.
				OldFileDownloadExecutor.getInstance().onError(fileUrl);
				Message message = callback.obtainMessage(100);
				message.arg1 = -1;
				message.obj = fileUrl;
				callback.sendMessage(message);
				e.printStackTrace();
				int index = fileUrl.lastIndexOf(".") + 1;
				String postfix = fileUrl.substring(index);
				Log.i("FileDownloadExecutor", "cant download file url:" + fileUrl);
				Log.i("FileDownloadExecutor", "cant download file postfix:" + postfix);
			}
		}
		
	}

}
