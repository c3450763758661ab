/*
 * Downloads files from the server on one worker thread and tells observers the URL of each
 * finished file. addDownloadTask records a URL as pending and pushes it on a stack; the worker
 * polls the stack, fetches the file into the matching local path, then calls onDownloaded, which
 * drops the entry and notifies observers, or onError, which drops the entry and deletes the local
 * file. The worker starts in the constructor, when the singleton is created at class load.
 */
package com.syrorio.hellobaby.util;

import com.syrorio.hellobaby.setting.GlobalSettings;

import android.os.Handler;

import java.io.File;
import java.io.IOException;
import java.util.Observable;
import java.util.concurrent.ConcurrentHashMap;

public class FileDownloadExecutor extends Observable {
	
	private static final String local = "/hellobaby";
	
	private Handler handler ;
	
	private static FileDownloadExecutor instance = new FileDownloadExecutor();
	
	private Thread downloadThread;
	
	/**
	 * Maps each pending URL to false; a URL absent from the map is neither queued nor downloading.
	 */
	private ConcurrentHashMap<String, Boolean> downloadStatus = new ConcurrentHashMap<String, Boolean>();
	
	private StrictStack<String> stack = new StrictStack<String>(5);
	
	public static FileDownloadExecutor getInstance(){
		return instance;
	}
	
	private FileDownloadExecutor() {
		this.handler = new Handler();
		try {
			downloadThread = new Thread(new DownloadTask());
			downloadThread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void addDownloadTask(String url, Handler handler){
		synchronized (this.downloadStatus) {
			// A URL that is already pending is ignored, so it is queued at most once until it
			// finishes or fails.
			if (!this.downloadStatus.containsKey(url)) {
				this.downloadStatus.put(url, false);
				stack.push(url);
			}
		}
	}
	
	public boolean isDownloading(String url){
		synchronized (this.downloadStatus) {
			Boolean check = this.downloadStatus.get(url);
			return check != null && !check;
		}
	}
	
	public void onDownloaded(String url){
		synchronized (this.downloadStatus) {
			this.downloadStatus.remove(url);
			setChanged();
			// Observers are notified on the worker thread, with the URL as the argument.
			notifyObservers(url);
		}
	}
	
	public void onError(String url){
		synchronized (this.downloadStatus) {
			this.downloadStatus.remove(url);
			// The path the download writes to, local + url.
			File file = new File(StoreUtil.getRealLocalFilePath(local + url));
			if (file.exists()){
				file.delete();
			}
		}
	}
	
	private class DownloadTask implements Runnable {
		
		private boolean stop = false;

		@Override
		public void run() {
			while (!stop) {
				// An empty stack is checked again every 500 ms.
				if (stack.size() == 0) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				}
				String url = stack.pop();
				// For url "/a/b.jpg" this is the server host, port 8456, then /hellobaby/a/b.jpg.
				String realUrl = "http://" + GlobalSettings.SERVER_HOST + ":8456" + local + url;
				try {
					String localPath = StoreUtil.getRealLocalFilePath(local + url);
					File file = new File(localPath);
					synchronized (FileDownloadExecutor.class) {
						// Creates parent directories and an empty target file before the download
						// writes into it.
						if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
						if (!file.exists()) {
							try {
								file.createNewFile();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					// getNetFile returns 1 only when the whole body was written; a non-200 answer
					// is a failed download too.
					if (HttpClientHelper.getNetFile(realUrl, handler, localPath) == 1) {
						getInstance().onDownloaded(url);
					} else {
						getInstance().onError(url);
					}
				} catch (AppException e) {
					getInstance().onError(url);
					e.printStackTrace();
				}
			}
			
		}
		
	}
}
