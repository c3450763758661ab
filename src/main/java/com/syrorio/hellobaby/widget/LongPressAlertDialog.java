/*
 * Wraps an AlertDialog whose window content is replaced by a long-press menu layout with three
 * buttons. The buttons are found in the dialog window only after show installs that layout, so
 * show must be called before setClickListener or mark.
 */
package com.syrorio.hellobaby.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.syrorio.hellobaby.R;

public class LongPressAlertDialog {

	private Context context;
	private AlertDialog dlg;

	public LongPressAlertDialog(Context context) {
		dlg = new AlertDialog.Builder(context).create();
		this.context=context;
	}

	public void show() {
		dlg.show();
		LayoutInflater inflater= LayoutInflater.from(context);
		View view=inflater.inflate(R.layout.longpress_grid_view_alert, null);
		// The content view is set after show; the layout's buttons exist only from this point on.
		dlg.getWindow().setContentView(view);
	}

	public  void dismiss() {
		dlg.dismiss();
	}

	//设置长按列表点击监听器
	public void setClickListener(View.OnClickListener listener){
		//分享按钮点击事件
		View fxBtn=dlg.getWindow().findViewById(R.id.btn_list_lp_fenxiang);
		// One listener serves all three buttons, so it must tell them apart by the clicked view.
		fxBtn.setOnClickListener(listener);
		//里程碑按钮点击事件
		View lcbBtn=dlg.getWindow().findViewById(R.id.btn_list_lp_lichengbei);
		lcbBtn.setOnClickListener(listener);
		//删除按钮点击事件
		View delBtn=dlg.getWindow().findViewById(R.id.btn_list_lp_del);
		delBtn.setOnClickListener(listener);
	}

	//改变长按列表中 设为里程碑 为取消里程碑
	public void mark(boolean mark){
		// false leaves the label as it was inflated; only true replaces it.
		if (mark) {
			IconWordMidBtn ywMark=(IconWordMidBtn)dlg
					.getWindow().findViewById(R.id.btn_list_lp_lichengbei);
			ywMark.setWord("取消");
		}
	}
}
