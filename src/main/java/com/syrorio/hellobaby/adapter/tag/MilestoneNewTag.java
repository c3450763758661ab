/*
 * Holder with three groups of views: a date part, a yun photo part with left and right
 * CacheImageView slots and a month text, and a shuoshuo part with time, photo, title, content,
 * audio and video views.
 */
package com.syrorio.hellobaby.adapter.tag;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrorio.hellobaby.widget.CacheImageView;

public class MilestoneNewTag {
	public View dateView;
	public TextView dayOfMonthTextView;
	public TextView stdYearMonthTextView;
	public View shuoshuoView;
	public TextView yunMonthTextView;
	public CacheImageView leftYunPhotoImageView;
	public CacheImageView rightYunPhotoImageView;
	public View yunPhotoView;
	public TextView shuoshuoTimeTextView;
	public ImageView shuoshuoPhotoImageView;
	public TextView shuoshuoTitleTextView;
	public TextView shuoshuoContentTextView;
	public ImageView shuoshuoAudioImageView;
	public ImageView shuoshuoVideoImageView;
}
