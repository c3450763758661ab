/*
 * Holder for one photo grid cell: a CacheImageView and description text.
 */
package com.syrorio.hellobaby.adapter.tag;

import android.widget.TextView;

import com.syrorio.hellobaby.widget.CacheImageView;

public class YunPhotoGridAdapterTag {
	public CacheImageView imageView;// 图片区域
	public TextView textView;// 描述区域
}
