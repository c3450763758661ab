/*
 * Camera screen where the user takes photos, watches a running photo count, can review them in a
 * filter gallery, and imports the cached camera photos before closing. A BabyCamera preview is
 * placed into the layout's frame, and this activity registers as its photo-count listener, so
 * update() rewrites the count label. Finishing with photos, or a matching result from the filter
 * gallery, opens a progress dialog and starts ImportCameraPhotoTask. That task imports and clears
 * PhotoItemManager's camera items, then sets result 1 and finishes. Cancel clears those cached
 * items and leaves without importing.
 */
package com.syrorio.hellobaby;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrorio.hellobaby.db.PhotoItem;
import com.syrorio.hellobaby.mgr.PhotoItemManager;
import com.syrorio.hellobaby.util.media.BabyCamera;
import com.syrorio.hellobaby.widget.BabyProgress;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class ActivityPhotoTaker extends Activity implements View.OnClickListener,
		Observer {

	private TextView photoCountView;
	private BabyCamera babyCamera;
	private BabyProgress progress = new BabyProgress();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ywz_baby_camera);
		FrameLayout frame = (FrameLayout) this
				.findViewById(R.id.ywz_camera_preview);
		ImageView focusIconView = (ImageView) this
				.findViewById(R.id.ywz_camera_focus);
		// The camera view gets the focus icon view, and registering this activity as its listener
		// routes photo counts into update().
		babyCamera = new BabyCamera(this, focusIconView);
		babyCamera.setPhotoCountListener(this);
		frame.addView(babyCamera);
		View captureBtn = this.findViewById(R.id.ywz_camera_capture);
		captureBtn.setOnClickListener(this);
		View turnBtn = this.findViewById(R.id.ywz_camera_turn);
		turnBtn.setOnClickListener(this);
		photoCountView = (TextView) this.findViewById(R.id.ywz_camera_selections);
		photoCountView.setOnClickListener(this);
		View confirmBtn = this.findViewById(R.id.ywz_camera_finish);
		confirmBtn.setOnClickListener(this);
		View cancelBtn = this.findViewById(R.id.ywz_camera_cancel);
		cancelBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.ywz_camera_capture:
			babyCamera.takePicture();
			break;
		case R.id.ywz_camera_turn:
			babyCamera.turnCamera();
			break;
		case R.id.ywz_camera_selections:
			List<PhotoItem> photos = babyCamera.getPhotoList();
			// The gallery opens only when at least one photo was taken; with an empty list the tap
			// does nothing.
			if (photos.size() != 0) {
				Intent jumpIntent = new Intent();
				jumpIntent.setClass(this, ActivityPhotoFilterGallery.class);
				// request code of the filter gallery, checked in onActivityResult
				this.startActivityForResult(jumpIntent, 17825826);
			}
			break;
		case R.id.ywz_camera_finish:
			// With no photos the screen closes without setting a result; otherwise the dialog
			// stays open until the import task's onPostExecute closes it and finishes.
			if (babyCamera.getPhotoList().size() == 0) {
				finish();
			} else {
				progress.openProgress("正在导入，请稍候", this);
				new ImportCameraPhotoTask().execute(0);
			}
			break;
		case R.id.ywz_camera_cancel:
			// Cancelling empties the shared camera cache so the discarded photos are not imported
			// later.
			List<PhotoItem> cachePhotos = PhotoItemManager.getInstance().getCameraPhotoItems();
			cachePhotos.clear();
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 17825826) {
			// the filter gallery asks for the photos to be imported
			if (resultCode == 18874373) {
				progress.openProgress("正在导入，请稍候", this);
				new ImportCameraPhotoTask().execute(0);
			}else{
				// Any other gallery result only refreshes the label from the cache size, e.g. 3
				// cached items shows "3张".
				List<PhotoItem> cachePhotos = PhotoItemManager.getInstance().getCameraPhotoItems();
				update(null, cachePhotos.size());
			}
		}

	}

	@Override
	public void update(Observable observable, final Object data) {
		// The label change is posted to the UI thread, so callers on any thread can report a
		// count.
		runOnUiThread(new Runnable() {
			public void run() {
				photoCountView.setText((String.valueOf(data) + "张"));
			}});
	}

	/**
	 * Background import of the cached camera photos; the Integer argument and result are not used
	 * for the work.
	 */
	private class ImportCameraPhotoTask extends
			AsyncTask<Integer, ProgressDialog, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			// Runs off the UI thread, imports the whole list, then clears it so the cache is empty
			// when the activity closes.
			List<PhotoItem> photos = PhotoItemManager.getInstance()
					.getCameraPhotoItems();
			PhotoItemManager.getInstance().importPhotos(photos);
			photos.clear();
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			progress.closeProgress();
			// Result code 1 is set with no data Intent before finishing.
			setResult(1);
			finish();
		}
	}

}
