package com.syrorio.hellobaby.imagecache;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 图片加载完成的回调接口
 * 
 */
public interface IUserImageBack {

	/**
	 * 图片加载完成
	 * @param imageView
	 *            要显示图片的控件
	 * @param bitmap
	 *            加载得到的图片
	 */
	void onImageDownloadFinish(ImageView imageView, Bitmap bitmap);

}
