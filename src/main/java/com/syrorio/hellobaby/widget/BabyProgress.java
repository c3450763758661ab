/*
 * Spinner dialog that cannot be cancelled. Each openProgress call creates a new dialog, and
 * closeProgress dismisses only the latest one, if it is still showing.
 */
package com.syrorio.hellobaby.widget;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * 不可取消的进度圈
 */
public class BabyProgress {
	private ProgressDialog dialog;

	public void openProgress(String text, Activity context) {
		dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(text);
		dialog.setCancelable(false);
		dialog.show();
	}

	/** 在UI线程调用 */
	public void closeProgress() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
