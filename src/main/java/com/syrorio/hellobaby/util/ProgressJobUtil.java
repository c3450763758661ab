/*
 * Runs a ProgressJob's run on a new worker thread, then posts its runAfterOnUI to the activity's
 * UI thread. doProgressTask first opens a BabyProgress with the given text and closes it in that
 * UI step, after runAfterOnUI returns. doProgressTaskInBackground passes no progress, so nothing
 * is shown or closed.
 */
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
	        ProgressJob job;
	        BabyProgress progress;

	        public ProgressThread(Activity context, BabyProgress progress, ProgressJob job) {
	            this.context = context;
	            this.job = job;
	            this.progress = progress;
	        }

	        @Override
	        public void run() {
	            // runAfterOnUI is posted only after run returns, so it can use whatever run
	            // produced.
	            job.run();
	            context.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						job.runAfterOnUI();
						// Null for jobs started through doProgressTaskInBackground.
						if (progress != null) {
							progress.closeProgress();
						}
					}
				});
	        }
	    }
}
