/*
 * Uploads photos to the server in the background. add puts items on a blocking queue and, on first
 * use, starts a worker thread that takes each item, uploads the photo and thumbnail files, posts
 * the item's record, and on success stores it in the local database. Failed items go back on the
 * queue, and the worker then pauses. getList and save are also called directly on the caller's
 * thread. status is 0 before the first start, 1 after start and -1 after stop.
 */
package com.syrorio.hellobaby.mgr;

import com.syrorio.hellobaby.setting.GlobalSettings;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.syrorio.hellobaby.Globe;
import com.syrorio.hellobaby.bean.FileUploadResponse;
import com.syrorio.hellobaby.bean.PhotoItemResponse;
import com.syrorio.hellobaby.bean.SinglePhotoItemResponse;
import com.syrorio.hellobaby.db.PhotoItem;
import com.syrorio.hellobaby.util.AppException;
import com.syrorio.hellobaby.util.HttpClientHelper;
import com.syrorio.hellobaby.util.HttpFormPoster;
import com.syrorio.hellobaby.util.LogPrint;
import com.syrorio.hellobaby.util.MsgWhat;

import java.io.File;
import java.sql.Timestamp;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * 提交照片到服务器。用户信息在Globe.globe.user中。
 * 
 * @see Globe
 * @see UploadPhotoItemThread
 */
public class PhotoItemUploadManager {
	private static final String SAVE_PHOTOITEM_URL = "/appMain/addPhotoItem.do";
	private static final String GET_PHOTOITEM_URL = "/appMain/getPhotoItem.do";
	/**
	 * 60 * 1000 ms, one minute.
	 */
	private static final long RETRY_PAUSE = 60 * 1000;
	private static PhotoItemUploadManager instance = new PhotoItemUploadManager();
	/**
	 * add auto-starts only at 0, so after stop new items are still queued but no worker runs until
	 * start is called again.
	 */
	private int status = 0;
	private LinkedBlockingQueue<PhotoItem> msgQueue = new LinkedBlockingQueue<PhotoItem>();
	private UploadPhotoItemThread thread;

	/**
	 * Loops while status is positive; stop sets it negative so the loop ends after interrupt
	 * breaks take() or the pause after a failed upload. Upload errors are printed and the loop
	 * continues with the next item.
	 */
	private class UploadPhotoItemThread extends Thread {
		public void run() {
			while (status > 0) {
				try {
					PhotoItem item = msgQueue.take();
					upload(item);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private PhotoItemUploadManager() {
	}

	public static PhotoItemUploadManager getInstance() {
		return instance;
	}

	/**
	 * Each call creates and starts a new thread, so two calls leave two workers taking from the
	 * same queue.
	 */
	public void start() {
		status = 1;
		thread = new UploadPhotoItemThread();
		thread.start();
	}

	/**
	 * The interrupt wakes the worker from take or sleep; run catches the InterruptedException and
	 * then sees status -1 and exits.
	 */
	public void stop() {
		status = -1;
		if (thread != null) {
			thread.interrupt();
		}
	}

	/**
	 * 添加到同步队列中
	 */
	public void add(PhotoItem item) {
		if (status == 0) {
			start();
		}

		try {
			msgQueue.put(item);
		} catch (InterruptedException e) {
			LogPrint.i(this.getClass().getName(), "may be queue is full");
		}
	}

	/**
	 * 添加一批图片进行同步
	 */
	public void add(List<PhotoItem> items) {
		for (PhotoItem item : items) {
			add(item);
		}
	}

	/**
	 * 从同步队列中删除
	 */
	public boolean remove(PhotoItem item) {
		// Succeeds only for an item still waiting in the queue; an item the worker has already
		// taken is no longer there.
		return msgQueue.remove(item);
	}

	/**
	 * 从服务器端获取所有的相册图片列表
	 */
	public PhotoItemResponse getList() {
		String url = "http://" + GlobalSettings.SERVER_HOST + ":8456/hellobaby" + GET_PHOTOITEM_URL;
		MultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
		// The whole list is requested for the signed-in user; AppException is logged and null is
		// returned.
		params.add("userId", "" + Globe.globe.user.get_id());
		PhotoItemResponse response = null;
		try {
			response = HttpClientHelper.doHttpPost(url, params,
					PhotoItemResponse.class);
		} catch (AppException e) {
			LogPrint.i(this.getClass().getName(), e.getMessage());
		}

		return response;
	}

	/**
	 * 保存图片到服务器端
	 */
	public SinglePhotoItemResponse save(PhotoItem item) {
		String url = "http://" + GlobalSettings.SERVER_HOST + ":8456/hellobaby" + SAVE_PHOTOITEM_URL;
		MultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
		// An id is sent only when it is positive; a zero userId is filled from the signed-in user
		// and written back to the item.
		if (item.getId() > 0) {
			params.add("id", "" + item.getId());
		}

		if (item.getUserId() == 0) {
			item.setUserId(Globe.globe.user.get_id());
		}

		params.add("userId", "" + item.getUserId());
		params.add("photoUrl", item.getPhotoUrl());
		params.add("thumbnailUrl", item.getThumbnailUrl());
		params.add("photoDetail", item.getPhotoDetail());
		// Timestamp.toString gives the local time in the form yyyy-mm-dd hh:mm:ss.fffffffff.
		params.add("createTimeString",
				new Timestamp(item.getCreateTimeLong()).toString());
		params.add("customTimeString",
				new Timestamp(item.getCustomTimeLong()).toString());
		SinglePhotoItemResponse response = null;
		try {
			response = HttpClientHelper.doHttpPost(url, params,
					SinglePhotoItemResponse.class);
		} catch (AppException e) {
			LogPrint.i(this.getClass().getName(), e.getMessage());
		}

		return response;
	}

	/**
	 * 上传一张照片及其缩略图并同步。An item that does not sync goes back into the queue, and the
	 * thread pauses RETRY_PAUSE (ms) before it goes on.
	 */
	private void upload(PhotoItem item) throws InterruptedException {
		// Both files are uploaded even if the first upload fails.
		File photo = new File(item.getLocalUrl());
		FileUploadResponse upFileResult = HttpFormPoster.upload(photo);
		File thumb = new File(item.getThumbnailLocalUrl());
		FileUploadResponse upThumbFileResult = HttpFormPoster.upload(thumb);
		if (upFileResult != null && upThumbFileResult != null) {
			if (upFileResult.statusCode == MsgWhat.SUCCESS
					&& upThumbFileResult.statusCode == MsgWhat.SUCCESS) {
				item.setPhotoUrl(upFileResult.getData().getFilePath());
				item.setThumbnailUrl(upThumbFileResult.getData().getFilePath());

				SinglePhotoItemResponse rsp = save(item);
				if (rsp != null && rsp.statusCode == MsgWhat.SUCCESS) {
					// The server id is set before the local insert, so the stored row carries it.
					item.setId(rsp.getData().getId());
					saveToLocal(item);
					return;
				}
			}
		}
		LogPrint.i(this.getClass().getName(), "upload failed, retry later: " + item.getLocalUrl());
		// The item is requeued at the tail, so items queued after it are tried first, and the
		// sleep keeps a failing item from being retried back to back.
		msgQueue.put(item);
		Thread.sleep(RETRY_PAUSE);
	}

	/**
	 * 保存同步后的相册对象到本地
	 */
	private void saveToLocal(PhotoItem item) {
		Dao<PhotoItem, Integer> dao = Globe.globe.databaseHelper
				.getPhotoItemDao();
		try {
			// Creation errors are only logged, and the item remains saved on the server.
			dao.create(item);
		} catch (Exception e) {
			Log.i(this.getClass().getName(), e.getMessage());
		}
	}
}
