/*
 * Helpers for starting activities by class with a "JumpTrack" log line, reading the app version
 * name, and showing toasts and dialogs. The toast and dialog helpers compare the calling thread's
 * Looper with the main Looper and, off the main thread, post the work through
 * Activity.runOnUiThread, since views may only be touched on the UI thread. queryDialog reports
 * the button pressed to a QueryListener.
 */
package com.syrorio.hellobaby.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.Toast;

public class UIHelper {
	public static void jump(Context context, Class<?> activity) {
		Intent jumpIntent = new Intent();
		jumpIntent.setClass(context, activity);
		context.startActivity(jumpIntent);
		LogPrint.i("JumpTrack", "from: "+context.getClass().getName()+" to: " +activity.getName());
	}
	public static void jumpForResult(Activity context, Class<?> activity,int requstCode) {
		Intent jumpIntent = new Intent();
		jumpIntent.setClass(context, activity);
		// The result returns to the caller's onActivityResult with requstCode.
		context.startActivityForResult(jumpIntent,requstCode);
		LogPrint.i("JumpTrack", "from: "+context.getClass().getName()+" to: " +activity.getName());
	}
	/**
     * return "" if fail
     * @param context
     * @return
     */
    public static String getAppVersionName(Context context) {
    	String versionName = "";
    	PackageManager pm = context.getPackageManager();
    	try {
    		PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
    		versionName = pi.versionName;
    		// A missing package or a null or empty versionName both end as "".
    		if (versionName == null || versionName.length() <= 0) {
    			return "";
    		}
    	} catch (PackageManager.NameNotFoundException e) {
    		e.printStackTrace();
    	}

    	return versionName;
    }

    public static void toast(final Activity context, final String text) {
        // A thread with no Looper gets null here, so it also takes the runOnUiThread path.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            context.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }

    }

    public static void tipDialog(final Activity context, final String text) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The positive button has no listener, so clicking it only dismisses the
                    // dialog.
                    new AlertDialog.Builder(context)
                            .setTitle("提示")
                            .setMessage(text)
                            .setPositiveButton("确定", null)
                            .show();
                }
            });
        } else {
            new AlertDialog.Builder(context)
                    .setTitle("提示")
                    .setMessage(text)
                    .setPositiveButton("确定", null)
                    .show();
        }
    }
    
    public static void queryDialog(final Activity context, final String title, final String text, final QueryListener qlistener) {
    	// One listener serves both buttons and tells them apart by which; closing the dialog with
    	// the back key clicks neither button, so qlistener is not called then.
    	final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
    		
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    			if (which == AlertDialog.BUTTON_POSITIVE) {
    				qlistener.doAfterQuery(true);
    			} else if (which == AlertDialog.BUTTON_NEGATIVE) {
    				qlistener.doAfterQuery(false);
    			}
    			
    		}
    	};
    	if (Looper.myLooper() != Looper.getMainLooper()) {
    		context.runOnUiThread(new Runnable() {

    			@Override
    			public void run() {

    				new AlertDialog.Builder(context).setTitle(title)
    						.setMessage(text)
    						.setPositiveButton("确定", listener)
    						.setNegativeButton("取消", listener).show();
    			}
    		});
    	} else {
    		new AlertDialog.Builder(context).setTitle(title).setMessage(text)
    				.setPositiveButton("确定", listener)
    				.setNegativeButton("取消", listener).show();
    	}

    }
}
