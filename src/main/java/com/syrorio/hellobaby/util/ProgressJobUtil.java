package com.syrorio.hellobaby.util;

import android.app.Activity;

import com.syrorio.hellobaby.widget.BabyProgress;

public class ProgressJobUtil {
	

	 public static void doProgressTask(Activity context, ProgressJob job, String progressText) {
	        BabyProgress progress = new BabyProgress();
	        progress.openProgress(progressText, context);
	        new ProgressThread(context, progress, job).start();
	    }
	 public static void doProgressTaskInBackground(Activity context, ProgressJob job) {
	       new ProgressThread(context, null, job).start();
	    }

	    static class ProgressThread extends Thread {
	        private Activity context;
	        ProgressJob wr;
	        BabyProgress bp;

	        public ProgressThread(Activity c, BabyProgress progress, ProgressJob r) {
	            context = c;
	            wr = r;
	            bp=progress;
	        }

	        @Override
	        public void run() {
	            wr.run();
	            context.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						wr.runAfterOnUI();
						if (bp != null) {
							bp.closeProgress();
						}
					}
				});
	        }
	    }
}
