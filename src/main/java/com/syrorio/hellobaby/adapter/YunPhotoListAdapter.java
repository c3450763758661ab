/*
 * Splits the photo directories from PhotoItemManager into rows of at most three photos and serves
 * them to a list, one row per view with a date column and a small grid. initDataMap builds the row
 * table map and the yunDate index of each directory's first row. It runs in the constructor and
 * again in notifyDataSetChanged, so that call must follow any change to the directories. getView
 * inflates or reuses a row and switches between an import prompt, when the manager reports no
 * photos, and the photo layout. fillData fills the date area and gives the grid a new
 * YunPhotoGridAdapter, whose taps open ActivityPhotoGallery.
 */
package com.syrorio.hellobaby.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrorio.hellobaby.ActivityPhotoGallery;
import com.syrorio.hellobaby.R;
import com.syrorio.hellobaby.adapter.tag.YunPhotoAdapterTag;
import com.syrorio.hellobaby.bean.YunDateDirectory;
import com.syrorio.hellobaby.db.PhotoItem;
import com.syrorio.hellobaby.imagecache.AsyncImageLoader;
import com.syrorio.hellobaby.mgr.PhotoItemManager;
import com.syrorio.hellobaby.widget.NoScrollGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YunPhotoListAdapter extends BaseAdapter {
	private Activity context;
	private AsyncImageLoader imageLoader;
	private List<YunDateDirectory> photos;
	/**
	 * Key is the row index where a directory's photos start; a row with no key continues the
	 * directory of the row above it.
	 */
	private Map<Integer, YunDateDirectory> yunDate = new HashMap<Integer, YunDateDirectory>();
	/**
	 * One array of length 3 per row; the last row of a directory whose size is not a multiple of 3
	 * ends in null slots.
	 */
	private PhotoItem[][] map;
	private int rowCount;
	/**
	 * Asked of the manager on every call rather than read from the row table, so with no photos
	 * getCount and getView show the import row whatever rowCount holds.
	 */
	private boolean hasPhotos(){
		return PhotoItemManager.getInstance().hasPhotos();
	}
	public YunPhotoListAdapter(Activity ctx) {
		context = ctx;
		// This one loader is passed to every grid adapter that fillData creates.
		imageLoader = new AsyncImageLoader(context);
		photos = PhotoItemManager.getInstance().getYunPhotoList();
		initDataMap();
	}

	@Override
	public void notifyDataSetChanged() {
		// Rebuilds the table before the base call so the getCount and getView calls that follow
		// the notification see the new rows.
		initDataMap();
		super.notifyDataSetChanged();
	}
	private void initDataMap() {
		yunDate.clear();
		int rows = 0;
		for (YunDateDirectory p : photos) {
			boolean allRowsFull = p.size() % 3 == 0;
			// Rounds up to whole rows: 7 photos give 7 / 3 = 2 plus 1 for the remainder, so 3
			// rows; 6 photos give exactly 2. An empty directory adds 0 rows.
			rows = rows + p.size() / 3 + (allRowsFull ? 0 : 1);
		}
		rowCount = rows;
		// The second pass must use the same row formula as the first, or i would run past rowCount
		// or leave null rows in map.
		map = new PhotoItem[rowCount][];
		int i = 0;
		for (YunDateDirectory p : photos) {
			boolean allRowsFull = p.size() % 3 == 0;
			int dirRows = p.size() / 3 + (allRowsFull ? 0 : 1);
			List<PhotoItem> dirPhotos = p.getPhotos();
			// An empty directory gets no rows, so the next directory starts at the same i and
			// replaces this entry.
			yunDate.put(i, p);

			for (int x = 0; x < dirRows; x++) {
				PhotoItem[] items = new PhotoItem[3];
				int grids = 3;
				// Only the last row of a partial directory is short: for 7 photos, x = 2 gives
				// grids = 1, so items[0] = dirPhotos.get(6) and items[1] and items[2] stay null.
				if (!allRowsFull && x == dirRows - 1) {
					grids = p.size() % 3;
				}
				for (int j = 0; j < grids; j++) {
					items[j] = dirPhotos.get(x * 3 + j);
				}
				map[i] = items;
				i++;
			}
		}

	}

	@Override
	public int getCount() {
		// With no photos the list shows exactly one row, the import prompt.
		return hasPhotos()?rowCount:1;
	}

	@Override
	public Object getItem(int position) {
		// Rows are reached only through getView, so no item object or stable id is given.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		RelativeLayout currentView;
		if (convertView == null) {
			YunPhotoAdapterTag tag = new YunPhotoAdapterTag();
			currentView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.ywz_photo_list_item, parent, false);
			tag.importIconView = (ImageView) currentView.findViewById(R.id.yunweizhao_center_today);
			tag.importButton = (Button) currentView.findViewById(R.id.btn_yunweizhao_import_photo);
			tag.yunDateView = currentView.findViewById(R.id.yunweizhao_lt_date_ymonth);// 左
			tag.yunDateNumView = (TextView) currentView.findViewById(R.id.yunweizhao_lt_date_num);
			tag.yunDateBoundaryView = currentView.findViewById(R.id.yunweizhao_rb_date_boundary);//橙心
			tag.startDateView = (TextView) currentView.findViewById(R.id.yunweizhao_rb_date_start);// 右
			tag.endDateView = (TextView) currentView.findViewById(R.id.yunweizhao_rb_date_end);// 右
			tag.dateBgView = currentView.findViewById(R.id.layout_left_yunweizhao_date_area);
			tag.photoGridView = (NoScrollGridView) currentView.findViewById(R.id.grid_yunweizhao_photo_area);
			tag.line = currentView.findViewById(R.id.txt_right_yunweizhao_area_fenge);//下划线
			tag.preYunView = (TextView) currentView.findViewById(R.id.yunweizhao_center_preyun);// 第一页上部
			// A new view's layout decides the state of the divider and date area here; the reuse
			// branch sets them explicitly.
			if (!hasPhotos()) {
				tag.importIconView.setVisibility(View.VISIBLE);
				tag.importButton.setVisibility(View.VISIBLE);
				// The button gets a listener only when the hosting activity implements
				// View.OnClickListener.
				if(context instanceof View.OnClickListener)
				  tag.importButton.setOnClickListener((View.OnClickListener) context); 
				tag.photoGridView.setVisibility(View.GONE);
				tag.yunDateBoundaryView.setVisibility(View.INVISIBLE);
				tag.yunDateView.setVisibility(View.INVISIBLE);
				tag.preYunView.setVisibility(View.GONE);
				
			}else{
				tag.importIconView.setVisibility(View.GONE);
				tag.importButton.setVisibility(View.GONE);
				
				tag.photoGridView.setVisibility(View.VISIBLE);
				fillData(tag, position);
			}
			currentView.setTag(tag);
		} else {
			currentView = (RelativeLayout) convertView;
			YunPhotoAdapterTag tag =(YunPhotoAdapterTag) currentView.getTag();
			if (!hasPhotos()) {
				tag.importIconView.setVisibility(View.VISIBLE);
				tag.importButton.setVisibility(View.VISIBLE);
				tag.yunDateBoundaryView.setVisibility(View.INVISIBLE);
				if(context instanceof View.OnClickListener)
				  tag.importButton.setOnClickListener((View.OnClickListener) context); 
				tag.yunDateView.setVisibility(View.INVISIBLE);
				tag.photoGridView.setVisibility(View.GONE);
				// A photo row's label, divider and date area go back to how a new import row has them.
				tag.preYunView.setVisibility(View.GONE);
				tag.line.setVisibility(View.VISIBLE);
				tag.dateBgView.setVisibility(View.VISIBLE);
			}else{
				tag.importIconView.setVisibility(View.GONE);
				tag.importButton.setVisibility(View.GONE);
				
				
				tag.photoGridView.setVisibility(View.VISIBLE);
				fillData(tag, position);
			}
		}
		return currentView;
	}

	private void fillData(final YunPhotoAdapterTag tag, final int position) {
		// The divider shows under a row when the next row starts another directory; the last row
		// has no next key and so shows none.
		YunDateDirectory ydd = yunDate.get(position +1);
		if (ydd != null) {
			tag.line.setVisibility(View.VISIBLE);
		} else {
			tag.line.setVisibility(View.GONE);
		}

		// Only a directory's first row shows its dates; later rows set the date area INVISIBLE,
		// which keeps its width so the grid stays in the same column.
		ydd = yunDate.get(position);
		if (ydd != null) {

			int yunMonth = ydd.getYunMonth();
			tag.startDateView.setText(ydd.getStartDate());
			tag.endDateView.setText(ydd.getEndDate());

			tag.yunDateNumView.setText(yunMonth + "");
			tag.dateBgView.setVisibility(View.VISIBLE);
			// Month 0 shows the preYunView label in place of the month marker and boundary.
			if (yunMonth == 0) {
				tag.preYunView.setVisibility(View.VISIBLE);
				tag.yunDateView.setVisibility(View.GONE);
				tag.yunDateBoundaryView.setVisibility(View.GONE);
			} else {
				tag.preYunView.setVisibility(View.GONE);
				tag.yunDateView.setVisibility(View.VISIBLE);
				tag.yunDateBoundaryView.setVisibility(View.VISIBLE);
			}
		}else{
			tag.dateBgView.setVisibility(View.INVISIBLE);
		}

		// Null slots are skipped, so the last row of a partial directory gives the grid 1 or 2
		// photos.
		List<PhotoItem> list = new ArrayList<PhotoItem>();
		PhotoItem[] itemArray = map[position];
		for (int i = 0; i < itemArray.length; i++) {
			if (itemArray[i] != null) {
				list.add(itemArray[i]);
			}
		}
		// A new grid adapter is made on every bind; the listener below captures it to look up the
		// tapped photo.
		final YunPhotoGridAdapter adapter = new YunPhotoGridAdapter(context,
				imageLoader, list);
		tag.photoGridView.setAdapter(adapter);

		tag.photoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent(context, ActivityPhotoGallery.class);
				i.putExtra("photoItem", ((PhotoItem) adapter.getItem(position)).getPhotoUrl());
				// The result comes back to the activity's onActivityResult under this request
				// code.
				context.startActivityForResult(i, 17825825);
			}
		});
	}

}
