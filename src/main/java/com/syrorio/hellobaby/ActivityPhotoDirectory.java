/*
 * Lets the user pick a photo folder before choosing pictures. A background task asks
 * PhotoItemManager for the folders and fills the grid on the UI thread. Tapping a folder opens
 * either ActivityTimeLineSelectPoto, forwarding the caller's filePaths, or ActLookSelectPoto,
 * depending on the come_from_timelie extra. When that picker returns RESULT_OK, its filePaths are
 * copied into this screen's intent and returned to the caller.
 */
package com.syrorio.hellobaby;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.syrorio.hellobaby.adapter.YunPhotoDirectoryGridAdapter;
import com.syrorio.hellobaby.bean.YunPhotoDirectory;
import com.syrorio.hellobaby.mgr.PhotoItemManager;
import com.syrorio.hellobaby.timeline.FileUrls;
import com.syrorio.hellobaby.util.LogPrint;

import java.util.List;

public class ActivityPhotoDirectory extends BaseActivity {
	private GridView gridView;
	private List<YunPhotoDirectory> dirs;
	/**
	 * FileUrls received from the caller, passed on unchanged to the timeline picker.
	 */
	FileUrls fileurls;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mom_photo_directory);
		initView(savedInstanceState);
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		title = this.getString(R.string.title_ywz_select_dir);
		Button leftTopBtn = (Button) this.findViewById(R.id.btn_top_left);
		leftTopBtn.setVisibility(View.VISIBLE);
		leftTopBtn.setBackgroundResource(R.drawable.icon_fanhui);
		leftTopBtn.setOnClickListener(this);

		gridView = (GridView) findViewById(R.id.mm_photo_directory_list);

		super.initView(savedInstanceState);
		// initData uses gridView, so it runs only after the view lookup above.
		initData();
	}

	private void initData() {
		// The progress shown here is closed by the task once the grid is filled or the search
		// fails.
		this.openProgress();
		// This check defaults to true while the tap handler's check defaults to false. Without the
		// extra, filePaths is still read here, but a tap opens ActLookSelectPoto.
		if(this.getIntent().getBooleanExtra("come_from_timelie", true)){
			fileurls = (FileUrls)getIntent().getSerializableExtra("filePaths");
		}
		SearchDirectoryTask task = new SearchDirectoryTask();
		task.execute(0);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// dirs is set by the background task, and the grid only gets an adapter, and so
				// only offers items, after that.
				YunPhotoDirectory dir = dirs.get(position);
				if (dir != null) {
					Intent photoselect = new Intent();
					if(getIntent().getBooleanExtra("come_from_timelie", false)){
						photoselect.setClass(ActivityPhotoDirectory.this,ActivityTimeLineSelectPoto.class);
						photoselect.putExtra("filePaths", fileurls);
					}else{
						photoselect.setClass(ActivityPhotoDirectory.this,ActLookSelectPoto.class);
					}
					photoselect.putExtra("ywz_selected_dir", dir);
					// 17825816 is the request code matched in onActivityResult.
					startActivityForResult(photoselect, 17825816);
				}
			}
		});
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private class SearchDirectoryTask extends
			AsyncTask<Integer, ProgressDialog, List<YunPhotoDirectory>> {

		protected List<YunPhotoDirectory> doInBackground(Integer... params) {
			try {
				// Runs off the UI thread. On failure the message is logged and dirs keeps its old
				// value, null on the first run.
				dirs = PhotoItemManager
						.getInstance().searchPhotoDirectorysFromCursor(
								ActivityPhotoDirectory.this);
			} catch (Exception e) {
				LogPrint.i(this.getClass().getName(), e.getMessage());
			}

			// The adapter must be set on the UI thread; closeProgress runs whether or not folders
			// were found.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (dirs != null) {
						gridView.setAdapter(new YunPhotoDirectoryGridAdapter(
								ActivityPhotoDirectory.this, gridView, dirs));
					} 
					closeProgress();
				}
			});
			return dirs;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any return from a picker first marks this screen's result as 1, so a cancelled pick
		// still reports 1 when this screen later closes.
		this.setResult(1);
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 17825816 && resultCode == Activity.RESULT_OK) {
			// The picker's filePaths replace those in this intent, which then becomes the result
			// handed back to the caller.
			getIntent().putExtra("filePaths", data.getSerializableExtra("filePaths"));
			setResult(Activity.RESULT_OK, getIntent());
			finish();
		}
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.btn_top_left:
			finish();
			break;
		}
	}
}
