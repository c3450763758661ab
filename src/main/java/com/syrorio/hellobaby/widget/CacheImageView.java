/*
 * Shows a local image file when it exists. Otherwise it shows a default resource, registers with
 * the shared download executor as an observer and queues the network path, then swaps in the local
 * file once a matching notification arrives.
 */
package com.syrorio.hellobaby.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.syrorio.hellobaby.util.FileDownloadExecutor;
import com.syrorio.hellobaby.util.media.PhotoTaker;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

/**
 * 本地文件存在时直接显示；否则先显示默认图，用FileDownloadExecutor下载网络路径，下载完成后显示本地文件
 */
public class CacheImageView extends ImageView implements Observer {
	private String localPath;
	private String netPath;

	public CacheImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageUrl(String local, String net, int defaultResId) {
		// Each call overwrites both paths, so a recycled view reacts only to its latest request.
		localPath = local;
		netPath = net;
		if (new File(local).exists()) {
			setImageBitmap(PhotoTaker.decodeFile(local));
		} else {
			setImageResource(defaultResId);
			FileDownloadExecutor.getInstance().addObserver(this);
			FileDownloadExecutor.getInstance().addDownloadTask(net, null);
		}
	}

	@Override
	public void update(Observable observable, final Object url) {
		// Posted to the view's message queue, so the path check and bitmap change run on the
		// view's own thread; the observer is removed only once its own file exists.
		post(new Runnable() {
			@Override
			public void run() {
				// 列表复用时路径可能已换，只认当前的网络路径
				if (url.equals(netPath) && new File(localPath).exists()) {
					FileDownloadExecutor.getInstance().deleteObserver(CacheImageView.this);
					setImageBitmap(PhotoTaker.decodeFile(localPath));
				}
			}
		});
	}
}
