/*
 * Loads drawables by URL, trying a byte-sized memory cache first, then a local file, then the
 * shared download executor. loadDrawable answers at once from memory. On a miss it returns null,
 * and a pool job reads the file or queues a download. The result reaches the ImageCallback through
 * a Handler bound to the calling thread.
 */
package com.syrorio.hellobaby.imagecache;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;

import com.syrorio.hellobaby.util.StoreUtil;
import com.syrorio.hellobaby.util.media.PhotoTaker;
import com.syrorio.hellobaby.widget.RecyclingBitmapDrawable;

import java.io.File;

public class AsyncImageLoader {

	private LruCache<String, RecyclingBitmapDrawable> imageCache;
	private int mCacheSize;

	public AsyncImageLoader(Context context) {
		// memoryClass is in megabytes, so a class of 64 gives a cache of 16 MB, which is
		// 16,777,216 bytes.
		final int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();

		// Use 1/4th of the available memory for this memory cache.
		mCacheSize = 1024 * 1024 * memClass / 4;

		imageCache = new LruCache<String, RecyclingBitmapDrawable>(mCacheSize) {
			@Override
			protected int sizeOf(String key, RecyclingBitmapDrawable bitmapDrawable) {
				// The cache size will be measured in bytes rather than number
				// of items.
				Bitmap bitmap = bitmapDrawable.getBitmap();
				// loadImageFromLocal can wrap a null bitmap if decodeFile returns null; such an
				// entry counts as 4 bytes.
				return bitmap == null ? 4 : bitmap.getRowBytes() * bitmap.getHeight();
			}

			@Override
			protected void entryRemoved(boolean evicted, String key, RecyclingBitmapDrawable oldValue, RecyclingBitmapDrawable newValue) {
				// Runs on eviction, on replacement by put and on clear alike, so a drawable is
				// marked uncached whenever it leaves the cache.
				oldValue.setIsCached(false);
			}
		};
	}

	public void clear() {
		imageCache.evictAll();
	}

	public Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
		RecyclingBitmapDrawable drawable = imageCache.get(imageUrl);
		
		if (drawable == null) {
			// Handler() binds to the caller's Looper, so loadDrawable must be called on a thread
			// that has one, and imageLoaded then runs on that thread.
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message message) {
					System.out.println(message.what);
					Drawable drawable;
					// 100: 下载结束后需要从本地重新读取图片
					if (message.what == 100) {
						// This drawable goes to the callback without being put into imageCache.
						drawable = loadImageFromLocal(imageUrl);
					} else {
						drawable = (Drawable) message.obj;
					}
					imageCallback.imageLoaded(drawable, imageUrl);
				}
			};
			//尝试从本地取图片
			Runnable job = new Runnable() {
				@Override
				public void run() {
					OldFileDownloadExecutor executor = OldFileDownloadExecutor.getInstance();
					// The file of a URL still downloading is not complete yet, so it is not read.
					RecyclingBitmapDrawable drawable = executor.isDownloading(imageUrl) ? null : loadImageFromLocal(imageUrl);
					if (drawable == null) {
						//并没有在磁盘找到图片,援用下载线程下载之
						// A URL that is already downloading is not queued twice; this caller's
						// handler is told when that download ends.
						executor.addDownloadTask(imageUrl, handler);
					} else {
						//如果在磁盘中找到图片,则放入缓存
						if (drawable != null) {
							drawable.setIsCached(true);
							imageCache.put(imageUrl, drawable);

						}
						Message message = handler.obtainMessage(0, drawable);
						handler.sendMessage(message);
					}
				}
			};
			ThreadPool.execute(job);
			// The caller receives the image only through the callback.
			return null;
		} else {
			return drawable;
		}
	}

	/***
	 *  从本地获取图片 获取失败时返回null
	 */
	public static RecyclingBitmapDrawable loadImageFromLocal(String url) {
		// Returns null when the mapped file is absent or when any exception is thrown.
		Bitmap bm = null ;
		RecyclingBitmapDrawable drawable = null;
		try {
			String path = StoreUtil.getRealLocalFilePath(url);
			File file = new File(path);
			if (!file.exists()) {
				drawable = null;
			} else {
				bm = PhotoTaker.decodeFile(StoreUtil.getRealLocalFilePath(url));
				drawable = new RecyclingBitmapDrawable(bm);
			}
		} catch (Exception e) {

		}
		return drawable;
	}

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

}
