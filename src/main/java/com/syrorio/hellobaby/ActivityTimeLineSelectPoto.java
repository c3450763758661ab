/*
 * Lets the user tick photos from one directory into a FileUrls list that arrives in the intent
 * under "filePaths", and hands that list back to the caller. Photos for the "ywz_selected_dir"
 * directory are loaded into items and shown in a grid. Tapping a cell adds or removes a FileItem
 * for that photo's local path in filestrs, so the grid listener and the confirm button share and
 * edit the same list. The confirm button writes the list back into the caller's intent with
 * RESULT_OK.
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
import com.syrorio.hellobaby.timeline.FileItem;
import com.syrorio.hellobaby.timeline.FileUrls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActivityTimeLineSelectPoto extends BaseActivity {

	/**
	 * Photos of the chosen directory in grid order; the grid position is used directly as an index
	 * into this list.
	 */
	private List<PhotoItem> items;
	private YunPhotoDirectory ypdir;
	private int photoType = 0;
	GridView gallery;
	EditText editdesc;
	RelativeLayout explainLayout;
	RelativeLayout bottomLayout;
	/**
	 * Selection list received from the caller and edited in place; its size, including entries the
	 * caller already put there, enforces the nine-photo limit.
	 */
	FileUrls filestrs;
	/**
	 * The same map instance is passed to the grid adapter, so both read and write one map.
	 */
	HashMap<Integer, String> thumMap = new HashMap<Integer, String>();
	long mill;
	String thumbpat;
	String imgPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_timeline_photo_select);
		// Read before initView because initSelectPhoto queries the photo store with this
		// directory.
		ypdir = getIntent().getParcelableExtra("ywz_selected_dir");
		photoType = getIntent().getIntExtra(IntentKey.PHOTO_TYPE, 0);
		title = "照片选择";

		// Must be present in the intent: the grid click listener calls methods on it without a
		// null check.
		filestrs = (FileUrls) getIntent().getSerializableExtra("filePaths");

		initView(savedInstanceState);

	}

	@Override
	public void initView(Bundle savedInstanceState) {
		Button backBtn = (Button) this.findViewById(R.id.btn_top_left);
		backBtn.setBackgroundResource(R.drawable.icon_fanhui);
		backBtn.setOnClickListener(this);
		backBtn.setVisibility(View.VISIBLE);
		Button confirmBtn=(Button)findViewById(R.id.btn_top_right);
		confirmBtn.setBackgroundResource(R.drawable.btn_save);
		confirmBtn.setText("确定");
		confirmBtn.setOnClickListener(this);
		confirmBtn.setVisibility(View.VISIBLE);

		gallery = (GridView) this.findViewById(R.id.gallery1);
		editdesc = (EditText) this.findViewById(R.id.edit_desc);
		// Runs after gallery is found, since it sets the adapter and click listener on it.
		initSelectPhoto();
		explainLayout = (RelativeLayout) this.findViewById(R.id.poto_txt_layout);
		super.initView(savedInstanceState);
	}

	private void initSelectPhoto() {
		items = PhotoItemManager.getInstance().searchPhotoItemFromDirectory(this, ypdir);
		gallery.setAdapter(new PhotoGridAdpter(this, gallery, items, thumMap));
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PhotoItem item = items.get(position);
				ImageView newcheck = (ImageView) view.findViewById(R.id.check);
				if (!item.isSelected()) {
					// Counts every entry in the shared list, so with nine entries the toast
					// appears, nothing is added and the item stays unselected.
					int selectsize=filestrs.getTimefileList().size();
					if (selectsize>= 9) {
						showCenterToast("最多只能上传9张照片");
					}else{
					// Id -1 with the local path used as both URL and zip URL; the removal branch
					// below finds this entry by comparing getUrl() to that same path.
					FileItem fileitem = new FileItem(-1,item.getLocalUrl());
					fileitem.setZipurl(item.getLocalUrl());
					filestrs.getTimefileList().add(fileitem);
					item.setSelected(true);
					newcheck.setBackgroundResource(R.drawable.photo_xuanze_press);
					}
				} else {
					// Matches by local path against each entry's URL and removes in place; after a
					// removal the index steps back, so the entry shifted into index i is checked too.
					for (int i = 0; i < filestrs.getTimefileList().size(); i++) {
						if (item.getLocalUrl().equals(filestrs.getTimefileList().get(i).getUrl()))
							filestrs.getTimefileList().remove(i--);
					}
					item.setSelected(false);
					newcheck.setBackgroundResource(R.drawable.photo_xuanze);
				}

			}
			 
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// Sets the selected flag on every photo and redraws the grid; filestrs is not changed by
		// this path.
		case R.id.btn_phototxt_save:
			selectAll();
			((BaseAdapter) gallery.getAdapter()).notifyDataSetChanged();
			break;
		case R.id.btn_top_left:
			finish();
			break;
		case R.id.btn_top_right:
			// The caller's intent is reused to carry the edited list back.
			getIntent().putExtra("filePaths", filestrs);
			this.setResult(RESULT_OK, getIntent());
			this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Only flips flags on items; entries in filestrs are left as they are.
	 */
	private void selectAll() {
		for (PhotoItem item : items) {
			item.setSelected(true);
		}
	}

	private void noSelectAll() {
		for (PhotoItem item : items) {
			item.setSelected(false);
		}
	}

	/**
	 * Builds a new list of flagged items, keeping their order in items.
	 */
	private List<PhotoItem> getSelectedPhotos() {
		List<PhotoItem> list = new ArrayList<PhotoItem>();
		for (PhotoItem item : items) {
			if (item.isSelected()) {
				list.add(item);
			}
		}
		return list;
	}

	/**
	 * Imports the flagged photos on a background thread, then on the UI thread closes the progress
	 * dialog, sets result code 1 and finishes; doInBackground returns 0 in every case.
	 */
	private class ImportPhotoTask extends AsyncTask<Integer, ProgressDialog, Integer> {
		@Override
		protected Integer doInBackground(Integer... params) {
			PhotoItemManager.getInstance().importPhotos(ActivityTimeLineSelectPoto.this.getSelectedPhotos());
			// 导入完成
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ActivityTimeLineSelectPoto.this.closeProgress();
					ActivityTimeLineSelectPoto.this.setResult(1);
					ActivityTimeLineSelectPoto.this.finish();
				}
			});
			return 0;
		}
	}
}
