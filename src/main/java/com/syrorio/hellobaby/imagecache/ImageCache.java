/*
 * Caches bitmaps keyed by file path, with a memory LruCache in front of a disk cache base that
 * names files by hashed key. getImage returns a memory hit and sets it on the view. On a miss, a
 * pool thread decodes the file, scaled down by file size, and passes the bitmap to the listener.
 * LoadImage instead decodes at full size, stores the result through saveToMemory and shows it.
 * getInstance keeps one shared instance.
 */
package com.syrorio.hellobaby.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.syrorio.hellobaby.util.LogPrint;
import com.syrorio.hellobaby.util.StoreUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 类描述:加载的是图片的缓存
 */
public class ImageCache<K, V> extends ImageDiskCache<String, Bitmap> implements IUserImageBack {

	/**
	 * Read on the pool thread when a getImage load finishes; if it is null then, the decoded
	 * bitmap is discarded.
	 */
	private IUserImageBack imageBack;

	/**
	 * 60K, 缩放图片时每个采样单位对应的文件大小
	 * */
	public static final int HEADER_SIZE_60K = 60 * 1024;
	/**
	 *限制内存1M
	 * */
	public static final int HEADER_SIZE_1M = 1024 * 1024;
	/**要存到sd卡上的 最小值*/
	public static final int STORE_CACHE_MINSIZE = 15000;
	/** 当图片不符合时的宽 */
	public static final int STARTED_W = 70;
	/** 当图片不符合时的高 */
	public static final int STARTED_H = 70;

	int count;

	private int Capacity = 20;

	private String TAG = "ImageCatche";

	public void setIUserImageBack(IUserImageBack l) {
		imageBack = l;
	}

	public static ImageCache<String, Bitmap> imagcach;

	/**
	 * The context is used only on the first call, and later calls ignore it; getinstace returns
	 * null until this has run.
	 */
	public static ImageCache<String, Bitmap> getInstance(Context c) {
		if (imagcach == null) {
			imagcach = new ImageCache<String, Bitmap>(c);
		}
		return imagcach;
	}

	public static ImageCache<String, Bitmap> getinstace() {
		return imagcach;
	}

	public ImageCache(File f, String prefix, String postfix) {
		super(f, prefix, postfix);
	}

	public ImageCache(Context c) {
		// Files go under StoreUtil.getImagePath with no prefix and a .pn suffix, so a key maps to
		// its hex hash followed by .pn.
		this(StoreUtil.getImagePath(c), null, ".pn");
	}

	/**
	 * Capacity and sizeOf are both in kilobytes. A 64 MB heap limit gives 6553 KB, and a 1000x1000
	 * bitmap with 4000 row bytes counts as 3906 KB.
	 */
	LruCache<String, Bitmap> memoryimag = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 10)) {
		protected int sizeOf(String k, Bitmap b) {//必须返回一个Integer
			return b.getRowBytes() * b.getHeight() / 1024;
		}//得到返回的图片需要的内存

		protected Bitmap create(String key) {//没有强制必须重载这个方法，具体见它的注释
			return super.create(key);
		}

		protected void entryRemoved(boolean evicted, String key, Bitmap oldValue,
		        Bitmap newValue) {//被回收时执行
			super.entryRemoved(evicted, key, oldValue, newValue);
		}
	};

	public Bitmap getImage(ImageView v, final String path) throws FileNotFoundException {
		boolean memory = false;
		// The second get can still miss if the entry was evicted in between; that case falls
		// through to loading from the file.
		if (memoryimag.get(path) != null) {
			LogPrint.d(TAG, "getImage from memory");
			Bitmap bitmap = memoryimag.get(path);
			if (bitmap != null) {
				LogPrint.d(TAG, "getImage from memory success");
				setImage(v, bitmap);
				return bitmap;
			} else {
				LogPrint.d(TAG, "ImageCache getImage from cache");
			}
		}
		if (!memory) {
			// Without a view nothing is loaded; with one, the decoded bitmap goes to imageBack and
			// is not added to memoryimag.
			if (v != null) {//下载数据
				final ImageView imageView = v;
				ThreadPool.execute(new Runnable() {
					@Override
					public void run() {
						if (imageBack != null) {
							imageBack.onImageDownloadFinish(imageView, getbitonline(path));
						}
					}
				});
			}
		}
		return null;
	}

	/**
	 * 讲存货和内存的内容整理一下
	 * */
	protected void orderMemoryImg() {

	}

	private void setImage(ImageView v, Bitmap bitmp) {
		if (bitmp == null) {
			LogPrint.d(TAG, "result==null");
		} else {
			if (v != null) {
				v.setImageBitmap(bitmp);
			}
		}
	}

	@Override
	protected void saveToSdcard(String key, Bitmap value, OutputStream o) {

	}

	@Override
	public void onImageDownloadFinish(ImageView v, Bitmap b) {

	}

	public Bitmap getOnline(String url) {
		LogPrint.d(TAG, "ImageCache.LoadImage.doInBackground()");
		return null;
	}

	public Bitmap getbitonline(String path) {
		LogPrint.d(TAG, "ImageCache.LoadImage.doInBackground()");
		File file = new File(path);
		try {
			FileInputStream input = new FileInputStream(file);
			Bitmap bitmap = scalTo60k(input, path);
			// The stream was already closed in scalTo60k; closing it a second time has no effect.
			input.close();
			return bitmap;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 按文件大小计算采样率缩小图片
	 * @param input
	 * @return
	 */
	private Bitmap scalTo60k(FileInputStream input, String path) {
		Bitmap bitmp = null;
		try {
			// available() on a file stream is taken as the file's size; the stream is closed first
			// because decodeFile reopens the file by its path.
			int total = input.available();
			input.close();
			BitmapFactory.Options newOpts = new BitmapFactory.Options();
			newOpts.inJustDecodeBounds = false;
			// One sample step per 60 KB: a 300 KB file gives 5, which the decoder rounds down to
			// 4. A file under 60 KB gives 0, which is read as 1, full size.
			newOpts.inSampleSize = total / HEADER_SIZE_60K;
			bitmp = BitmapFactory.decodeFile(path, newOpts);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmp;
	}

	/**
	 * 异步加载图片到本地
	 * 
	 */
	public class LoadImage extends AsyncTask<String, Integer, Bitmap> {

		private String path;
		private ImageView imgView;

		public LoadImage(ImageView v) {
			this.imgView = v;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			LogPrint.d(TAG, "ImageCache.LoadImage.doInBackground()");
			File file = new File(params[0]);
			try {
				FileInputStream input = new FileInputStream(file);
				Bitmap bitmap = BitmapFactory.decodeStream(input, null, null);
				input.close();
				saveToMemory(params[0], bitmap);
				return bitmap;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			LogPrint.d(TAG, "ImageCache.LoadImage.onPostExecute()");
			// onPostExecute runs on the main thread; a null result leaves the view unchanged.
			if (result != null) {
				setImage(imgView, result);
			}
		}
	}

	protected void saveToMemory(String key, Bitmap value) {
		memoryimag.put(key, value);
		// Touches the hashed disk file's modification time, which fileLastMody compares.
		File f = getFile(key);
		f.setLastModified(System.currentTimeMillis());
	}

}
