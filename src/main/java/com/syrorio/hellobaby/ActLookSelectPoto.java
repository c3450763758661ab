/*
 * Lets the user pick photos from one directory handed over in the launching intent and import the
 * chosen ones. onCreate reads the directory and photo type, then initView wires the top buttons
 * and the select-all and select-none buttons and calls initSelectPhoto, which loads the items
 * through PhotoItemManager and binds them to the grid. Selection state lives on each PhotoItem in
 * the shared items list; grid taps and the two bulk buttons change it. Confirming runs
 * ImportPhotoTask, which imports the selected items off the UI thread, then returns RESULT_OK with
 * the launching intent and finishes.
 */
package com.syrorio.hellobaby;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syrorio.hellobaby.adapter.PhotoGridAdpter;
import com.syrorio.hellobaby.bean.YunPhotoDirectory;
import com.syrorio.hellobaby.db.PhotoItem;
import com.syrorio.hellobaby.mgr.PhotoItemManager;
import com.syrorio.hellobaby.setting.IntentKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActLookSelectPoto extends BaseActivity {
	long mill;
	String imgPath;
	String thumbpat;
	RelativeLayout bottomLayout;
	RelativeLayout explainLayout;
	GridView gallery;
	EditText editdesc;
	private List<PhotoItem> items;
	HashMap<Integer, String> thumMap = new HashMap<>();
	private YunPhotoDirectory ypdir;
	private int photoType = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baby_gallery);
		// The caller passes the chosen directory under this key; it must be set before initView
		// runs, because initSelectPhoto reads it.
		ypdir = getIntent().getParcelableExtra("ywz_selected_dir");
		// Defaults to 0 when the caller sets no photo type.
		photoType = getIntent().getIntExtra(IntentKey.PHOTO_TYPE, 0);
		title = "照片选择";
		initView(savedInstanceState);
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		Button backBtn = (Button) findViewById(R.id.btn_top_left);
		backBtn.setBackgroundResource(R.drawable.icon_fanhui);
		backBtn.setOnClickListener(this);
		backBtn.setVisibility(View.VISIBLE);
		Button confirmBtn = (Button) findViewById(R.id.btn_top_right);
		confirmBtn.setBackgroundResource(R.drawable.btn_save);
		confirmBtn.setText("确定");
		confirmBtn.setOnClickListener(this);
		confirmBtn.setVisibility(View.VISIBLE);
		gallery = (GridView) findViewById(R.id.gallery1);
		editdesc = (EditText) findViewById(R.id.edit_desc);
		// Must follow the gallery lookup, since initSelectPhoto sets the adapter and click
		// listener on it.
		initSelectPhoto();
		explainLayout = (RelativeLayout) findViewById(R.id.poto_txt_layout);
		View noSelectAllBtn = findViewById(R.id.btn_phototxt_cancle);
		noSelectAllBtn.setOnClickListener(this);
		View selectAllBtn = findViewById(R.id.btn_phototxt_save);
		selectAllBtn.setOnClickListener(this);
		super.initView(savedInstanceState);
	}

	/**
	 * 初始化选择照片
	 */
	private void initSelectPhoto() {
		// The adapter receives this same list, so flag changes made elsewhere in this class show
		// on the next redraw.
		items = PhotoItemManager.getInstance().searchPhotoItemFromDirectory(
				this, ypdir);
		gallery.setAdapter(new PhotoGridAdpter(this, gallery, items, thumMap));
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A single tap flips the item's flag and swaps the check icon directly on the
				// tapped row view, so no notifyDataSetChanged is needed here.
				PhotoItem item = items.get(position);
				ImageView newcheck = (ImageView) view.findViewById(R.id.check);
				if (item.isSelected()) {
					item.setSelected(false);
					newcheck.setBackgroundResource(R.drawable.photo_xuanze);
				} else {
					item.setSelected(true);
					newcheck.setBackgroundResource(R.drawable.photo_xuanze_press);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_top_left:// 返回
			finish();
			break;
		case R.id.btn_top_right:// 确定
			// 确认导入
			openProgress();
			// The progress dialog opened just before is closed by the task on the UI thread once
			// the import finishes; the argument 0 is never read.
			new ImportPhotoTask().execute(0);
			break;
		case R.id.btn_phototxt_cancle:// 全不选
			noSelectAll();
			((BaseAdapter) gallery.getAdapter()).notifyDataSetChanged();
			break;
		case R.id.btn_phototxt_save:// 全选
			selectAll();
			((BaseAdapter) gallery.getAdapter()).notifyDataSetChanged();
			break;
		}
	}

	/**
	 * 全选
	 */
	private void selectAll() {
		for (PhotoItem item : items) {
			item.setSelected(true);
		}
	}

	/**
	 * 全不选
	 */
	private void noSelectAll() {
		for (PhotoItem item : items) {
			item.setSelected(false);
		}
	}

	private class ImportPhotoTask extends
			AsyncTask<Integer, ProgressDialog, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			// This runs on a background thread, and the import call blocks it; closing the dialog
			// and finishing must go back to the main thread, hence runOnUiThread.
			PhotoItemManager.getInstance().importPhotos(getSelectedPhotos());
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					closeProgress();
					// The launching intent is sent back as the result data.
					setResult(RESULT_OK, getIntent());
					finish();

				}
			});
			return 0;
		}
	}

	/**
	 * 获取选中的图片
	 * 
	 * @return 选中的图片
	 */
	private List<PhotoItem> getSelectedPhotos() {
		// Keeps grid order; the list is empty when nothing is selected, and that empty list is
		// still passed to importPhotos.
		List<PhotoItem> list = new ArrayList<>();
		for (PhotoItem item : items) {
			if (item.isSelected()) {
				list.add(item);
			}
		}
		return list;
	}

}
