/*
 * Holder for one shuoshuo row: title, picture, content and time views, audio and video icons, and
 * views for the dot, divider, marker, first layout and spacer line.
 */
package com.syrorio.hellobaby.adapter.tag;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrorio.hellobaby.widget.SynchImageView;

public class ShuoAdpterTag {
	public TextView txt_title;// 标题
	public SynchImageView img_pic;// 图片
	public TextView txt_content;// 内容
	public TextView txt_time;// 时间
	public TextView txt_yuan;//  .  颜色不同
	public TextView txt_fenge;
	public ImageView txt_biaoji;// 标记
	public ImageView img_audio;// audio
	public ImageView img_video;// video
	public View layout_yuan;//第一个layout
	public TextView txt_yuanLine;//空格
}
