/*
 * Wraps an AlertDialog whose window content is replaced by a two-button layout. show must run
 * before setClickListener, setLeftText or setRightText, because those methods look up their
 * buttons in the window content that show installs.
 */
package com.syrorio.hellobaby.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.syrorio.hellobaby.R;

public class GrayStyleAlertDialog
{
	private AlertDialog dlg;
	private Context context;

	public GrayStyleAlertDialog(Context context)
	{
		dlg = new AlertDialog.Builder(context).create();
		this.context = context;
	}
	
	/**
	 * 显示对话框
	 */
	public void show()
	{
		// Tapping outside the dialog closes it.
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		View view = LayoutInflater.from(context).inflate(R.layout.grid_view_alert, null);
		dlg.getWindow().setContentView(view);
	}
	
	/**
	 * 关闭对话框
	 */
	public void dismiss()
	{
		dlg.dismiss();	
	}
	
	/**
	 * 设置两个按钮的点击监听
	 */
	public void setClickListener(View.OnClickListener listener)
	{
		View localBtn = dlg.getWindow().findViewById(R.id.btn_select_from_local);
		localBtn.setOnClickListener(listener);
		
		// Both buttons share one listener, so it has to tell them apart, for example by view id.
		View cameraBtn = dlg.getWindow().findViewById(R.id.btn_select_from_camera);
		cameraBtn.setOnClickListener(listener);
	}
	
	public void setLeftText(String text)
	{
		// The cast requires the view with this id in the inflated layout to be an IconWordMidBtn.
		IconWordMidBtn btn = (IconWordMidBtn)dlg.getWindow().findViewById(R.id.btn_select_from_local);
		btn.setWord(text);
	}
	
	public void setRightText(String text)
	{
		IconWordMidBtn btn = (IconWordMidBtn)dlg.getWindow().findViewById(R.id.btn_select_from_camera);
		btn.setWord(text);
	}
}
