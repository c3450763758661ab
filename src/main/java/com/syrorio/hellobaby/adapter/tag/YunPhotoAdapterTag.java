/*
 * Holder for one YunPhotoListAdapter row, filled when the view is inflated and read back from its
 * tag on reuse: import prompt, date column, divider and photo grid views.
 */
package com.syrorio.hellobaby.adapter.tag;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrorio.hellobaby.widget.NoScrollGridView;

public class YunPhotoAdapterTag {
	public View yunDateBoundaryView; // 日期区域
	public View yunDateView;
	public TextView yunDateNumView;
	public TextView startDateView;// 右
	public TextView endDateView;// 右
	public NoScrollGridView photoGridView; // 图片区域
	public View dateBgView;
	public View line;// 下划线
	public Button importButton;
	public TextView preYunView;
	public ImageView importIconView;
}
