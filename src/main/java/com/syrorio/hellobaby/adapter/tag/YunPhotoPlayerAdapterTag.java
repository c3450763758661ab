/*
 * Cell holder; photoView is the inflated root, whose background gets the thumbnail.
 */
package com.syrorio.hellobaby.adapter.tag;

import android.view.View;
import android.widget.TextView;

public class YunPhotoPlayerAdapterTag {
	public View photoView;// 图片区域
	public TextView titleTextView;// 标题区域
}
