/*
 * Shows a single grid cell whose background is the thumbnail of the first local photo, read from
 * PhotoItemManager once in the constructor. getView inflates or reuses the cell and fillData asks
 * AsyncImageLoader for the thumbnail. A drawable returned at once is set directly; otherwise the
 * callback sets the one it receives when loading ends.
 */
package com.syrorio.hellobaby.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrorio.hellobaby.R;
import com.syrorio.hellobaby.adapter.tag.YunPhotoPlayerAdapterTag;
import com.syrorio.hellobaby.db.PhotoItem;
import com.syrorio.hellobaby.imagecache.AsyncImageLoader;
import com.syrorio.hellobaby.mgr.PhotoItemManager;

import java.util.List;

public class YunPhotoPlayerGridAdapter extends BaseAdapter {
	private Context context;
	private GridView gridView;
	private AsyncImageLoader loader;
	/**
	 * Stays null when the local list is null or empty; then fillData sets no background.
	 */
	private PhotoItem firstPhoto;

	public YunPhotoPlayerGridAdapter(Context ctx, GridView gridView) {
		this.context = ctx;
		this.gridView = gridView;
		this.loader = new AsyncImageLoader(this.context);
		List<PhotoItem> list = PhotoItemManager.getInstance().getLocalPhotos();
		if (list != null && list.size() > 0){
			this.firstPhoto = list.get(0);
		}
		
	}

	@Override
	public int getCount() {
		// Always one cell, even when there is no photo.
		return 1;
	}

	@Override
	public Object getItem(int position) {
		// Position is ignored, so every call returns firstPhoto, which may be null.
		return firstPhoto;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// p is always firstPhoto, since getItem ignores position.
		final PhotoItem p = (PhotoItem) getItem(position);
			RelativeLayout currentView;
		
		if (convertView == null) {
			final YunPhotoPlayerAdapterTag tag = new YunPhotoPlayerAdapterTag();
			currentView = (RelativeLayout) LayoutInflater.from(context)
					.inflate(R.layout.ywz_photo_player_grid_item, parent, false);
			tag.photoView = currentView;
			tag.titleTextView = (TextView) currentView
					.findViewById(R.id.text_ywj_pd_grid_title);
			currentView.setTag(tag);

			fillData(tag, p);
		}else {
			currentView = (RelativeLayout) convertView;
			final YunPhotoPlayerAdapterTag tag = (YunPhotoPlayerAdapterTag) convertView
					.getTag();
			fillData(tag, p);
		}
		return currentView;
	}

	private void fillData(final YunPhotoPlayerAdapterTag tag, final PhotoItem p) {
		// Without a first photo no loader call is made.
		if(firstPhoto != null){
			String path = firstPhoto.getThumbnailUrl();
			// A non-null return is applied at once below; the callback covers the case where the
			// drawable arrives later.
			Drawable drawable = loader
					.loadDrawable(path, new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
								// The callback holds this tag, so it sets the background of the
								// cell view the tag was made for.
								tag.photoView.setBackgroundDrawable(imageDrawable);
						}
					});
			if (drawable != null) {
				tag.photoView.setBackgroundDrawable(drawable);
			}
		}

	}

}
