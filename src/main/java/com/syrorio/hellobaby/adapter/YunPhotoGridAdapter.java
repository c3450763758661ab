/*
 * Grid adapter for photo items that shows each item's thumbnail and description. Loading is left
 * entirely to CacheImageView, which receives both a local and a remote thumbnail address per item.
 */
package com.syrorio.hellobaby.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrorio.hellobaby.R;
import com.syrorio.hellobaby.adapter.tag.YunPhotoGridAdapterTag;
import com.syrorio.hellobaby.db.PhotoItem;
import com.syrorio.hellobaby.imagecache.AsyncImageLoader;
import com.syrorio.hellobaby.widget.CacheImageView;

import java.util.List;

/**
 * 孕期相册一行中的至多3张缩略图及其描述；缩略图由CacheImageView从本地读取或下载
 */
public class YunPhotoGridAdapter extends BaseAdapter {
	private Activity context;
	private List<PhotoItem> photos;

	public YunPhotoGridAdapter(Activity ctx, AsyncImageLoader loader, List<PhotoItem> photos) {
		this.context = ctx;
		this.photos = photos;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		YunPhotoGridAdapterTag tag;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.ywz_photo_grid_item, parent, false);
			tag = new YunPhotoGridAdapterTag();
			tag.imageView = (CacheImageView) convertView.findViewById(R.id.image_ywz_grid_item);
			tag.textView = (TextView) convertView.findViewById(R.id.text_ywz_grid_item);
			convertView.setTag(tag);
		} else {
			tag = (YunPhotoGridAdapterTag) convertView.getTag();
		}
		PhotoItem p = photos.get(position);
		// CacheImageView receives the local path, the remote address and a default background, and
		// chooses among them itself, so the adapter does no loading.
		tag.imageView.setImageUrl(p.getThumbnailLocalUrl(), p.getThumbnailUrl(), R.drawable.ddz_default_bg);
		tag.textView.setText(p.getPhotoDetail());
		return convertView;
	}
}
