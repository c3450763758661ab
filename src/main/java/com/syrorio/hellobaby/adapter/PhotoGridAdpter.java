/*
 * Backs a GridView of PhotoItem records; each cell shows a default image and a check mark
 * reflecting the item's selection. getView and bindView only store each item's id, paths and date
 * in the cell's PhotoItemTag. startLoadImage later requests images for the grid's attached
 * children on the first scroll callback reporting visible cells, whenever scrolling stops, and
 * after notifyDataSetChanged. Finished bitmaps come back through onImageDownloadFinish and are
 * posted to the handler's thread.
 */
package com.syrorio.hellobaby.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.syrorio.hellobaby.R;
import com.syrorio.hellobaby.adapter.tag.PhotoItemTag;
import com.syrorio.hellobaby.db.PhotoItem;
import com.syrorio.hellobaby.imagecache.IUserImageBack;
import com.syrorio.hellobaby.imagecache.ImageCache;
import com.syrorio.hellobaby.setting.IntentKey;
import com.syrorio.hellobaby.widget.SynchImageView;

import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoGridAdpter extends BaseAdapter implements
		IUserImageBack,AbsListView.OnScrollListener {

	Handler handler = new Handler();
	LayoutInflater inflater;
	HashMap<Integer, String> thumMap;
	private List<PhotoItem> photos;
	GridView grid;
	boolean isFirstEnter=true;
	int VisibleItemCount;
	public int lastCheck;
	public PhotoGridAdpter(Context context, GridView g,
			List<PhotoItem> c,HashMap<Integer, String> tmap) {
		grid=g;
		// Takes the grid's scroll listener, so the load triggers below reach this adapter.
		g.setOnScrollListener(this);
		lastCheck = -1;
		photos = c;
		thumMap = tmap;
		ImageCache.getInstance(context).setIUserImageBack(this);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void changCheck(int newp) {
		lastCheck = newp;
	}

	/**
	 * date_added is stored as a decimal string and read back with Long.valueOf in startLoadImage.
	 */
	private Map<String, String> getColumnData(PhotoItem cur) {
		Map<String, String> hash = new HashMap<String, String>();
		hash.put(IntentKey.IMAGE_ID, "" + cur.getId());
		hash.put(IntentKey.IMAGE_PATH, cur.getLocalUrl());
		hash.put(IntentKey.IMAGE_THUMB_PATH, cur.getThumbnailLocalUrl());
		hash.put("date_added",cur.getCreateTimeLong()+"");
		return hash;
	}

	public void bindView(View view, PhotoItem item, int position) {
		PhotoItemTag tag = (PhotoItemTag) view.getTag();
		tag.map = getColumnData(item);
		// Resetting to the default image stops a reused cell from showing the previous item's
		// picture until loading runs.
		tag.headerImV.setImageResource(R.drawable.ddz_default_bg);
		tag.headerImV.setScaleType(ImageView.ScaleType.CENTER_CROP);
		if (item.isSelected()) {
			tag.checkImgV.setBackgroundResource(R.drawable.photo_xuanze_press);
		} else {
			tag.checkImgV.setBackgroundResource(R.drawable.photo_xuanze);
		}
	}

	@Override
	public void onImageDownloadFinish(final ImageView v, final Bitmap b) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				((SynchImageView) v).setsynchImageBitmap(b);
			}
		});
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int vItemCount, int totalItemCount) {
		// The first callback with visible cells follows the initial layout; it records how many
		// cells fit and loads them once.
		if(isFirstEnter&&vItemCount>0){
			VisibleItemCount=vItemCount;
			startLoadImage(vItemCount);
			isFirstEnter=false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Loads only when scrolling stops, reusing the count recorded on first entry.
			if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
				if(VisibleItemCount>0){
					startLoadImage(VisibleItemCount);
				}
			}
	}
	/**
	 * Walks attached children by child index, not adapter position, reading the paths bindView
	 * left in each tag; it stops at the first missing child.
	 */
	private void startLoadImage(int visibleItemCount){
			for (int i = 0; i < visibleItemCount; i++) {
				View v=grid.getChildAt(i);
				if(v==null){
					break;
				}
				PhotoItemTag tag=(PhotoItemTag) v.getTag();
				try {
				tag.imgpath=tag.map.get(IntentKey.IMAGE_PATH);
				tag.thumbPath=tag.map.get(IntentKey.IMAGE_THUMB_PATH);
				tag.adddate=Long.valueOf(tag.map.get("date_added"));
 				if(tag.thumbPath!=null){
				ImageCache.getinstace().getImage(tag.headerImV, tag.thumbPath   );
				}else{
					ImageCache.getinstace().getImage(tag.headerImV, tag.imgpath   );
				}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
	}
	@Override
	public int getCount() {
		return photos.size();
	}

	@Override
	public Object getItem(int position) {
		return photos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View item;
		PhotoItemTag tag = null;
		if (convertView == null) {
			tag = new PhotoItemTag();
			item = inflater
					.inflate(R.layout.grid_item, parent, false);
			tag.headerImV = (SynchImageView) item.findViewById(R.id.header);
			tag.checkImgV = (ImageView) item.findViewById(R.id.check);
			item.setTag(tag);
		} else {
			item = convertView;
			tag = (PhotoItemTag) item.getTag();
		}
		bindView(item, (PhotoItem) getItem(position), position);
		return item;
	}
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		startLoadImage(VisibleItemCount);
	}
	
}
