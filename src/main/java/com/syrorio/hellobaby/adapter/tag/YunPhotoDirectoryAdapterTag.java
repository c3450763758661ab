/*
 * Holder for a photo directory row's name text, count text and image views.
 */
package com.syrorio.hellobaby.adapter.tag;

import android.widget.ImageView;
import android.widget.TextView;

public class YunPhotoDirectoryAdapterTag {
	public TextView nameText;// 文件名区域
	public TextView numText;// 数量区域
	public ImageView photoImage;// 图片区域
}
