/*
 * Splash screen that loads province data on a background thread and logs in there when auto-login
 * is enabled. Two seconds after the login result, it opens the tabbed main screen whether or not
 * the login succeeded, and then closes itself.
 */
package com.syrorio.hellobaby;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.syrorio.hellobaby.util.CountTask;
import com.syrorio.hellobaby.util.PrefereUtil;

/**欢迎界面*/
public class ActivityIntroduction extends BaseActivityLogin{

	Handler handler = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_introduction);
		
		// The type-1 count task runs on every start unless the app_startup preference reads
		// exactly "true".
		String flag = PrefereUtil.getProperty("app_startup");
		if(!"true".equals(flag)){
			CountTask count = new CountTask();
			count.setType(1);
			count.start();
		}
		
		LoadingThread loadingThread = new LoadingThread();
		loadingThread.start();

	}
	
	@Override
	public void loginReturn(final boolean success) {
		// handler was created on the main thread, so this delayed jump runs there even when
		// LoadingThread calls loginReturn.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(success){
						Intent mainIntent = new Intent();
						mainIntent.setClass(ActivityIntroduction.this, ActivityMainWithTab.class);
						startActivity(mainIntent);
				}else{
					// A failed login first calls initNoteData(-1) before making the same jump.
					initNoteData(-1);
					Intent intent = new Intent();
					intent.setClass(ActivityIntroduction.this, ActivityMainWithTab.class);
					startActivity(intent);
				}
				finish();
			}
		}, 2000);
	}

	private class LoadingThread extends Thread{

		@Override
		public void run() {
			Globe.globe.localServiceManager.loadProvinces(ActivityIntroduction.this);
			if(PrefereUtil.prefs.getBoolean(PrefereUtil.KEY_LOGIN_AUTO, false)){
				login( ups[0], ups[1], false);
			}else{
				loginReturn( false);
			}
		}
	}
}
