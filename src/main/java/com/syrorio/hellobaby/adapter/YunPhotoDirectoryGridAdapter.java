/*
 * Shows the phone's photo directories in a grid, each with cover, name and photo count. Covers
 * come from an AsyncImageLoader. The ImageView is tagged with the cover path, and the load
 * callback looks the view up by that tag in the grid rather than holding a reference.
 */
package com.syrorio.hellobaby.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrorio.hellobaby.R;
import com.syrorio.hellobaby.adapter.tag.YunPhotoDirectoryAdapterTag;
import com.syrorio.hellobaby.bean.YunPhotoDirectory;
import com.syrorio.hellobaby.imagecache.AsyncImageLoader;

import java.util.List;

/**
 * 手机图片目录：封面、目录名和图片数；封面异步读取后按tag在grid中找回对应的ImageView
 */
public class YunPhotoDirectoryGridAdapter extends BaseAdapter {
	private Activity context;
	/**
	 * The grid is kept so the asynchronous callback can search it for the view still showing a
	 * given path.
	 */
	private GridView gridView;
	private List<YunPhotoDirectory> dirs;
	private AsyncImageLoader loader;

	public YunPhotoDirectoryGridAdapter(Activity ctx, GridView grid, List<YunPhotoDirectory> dirs) {
		this.context = ctx;
		this.gridView = grid;
		this.dirs = dirs;
		this.loader = new AsyncImageLoader(ctx);
	}

	@Override
	public int getCount() {
		return dirs.size();
	}

	@Override
	public Object getItem(int position) {
		return dirs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		YunPhotoDirectoryAdapterTag tag;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.ywz_photo_directory_grid_item, parent, false);
			tag = new YunPhotoDirectoryAdapterTag();
			tag.photoImage = (ImageView) convertView.findViewById(R.id.image_ywz_pd_grid_item);
			tag.numText = (TextView) convertView.findViewById(R.id.text_ywz_pd_grid_photo_num);
			tag.nameText = (TextView) convertView.findViewById(R.id.text_ywz_pd_grid_item);
			convertView.setTag(tag);
		} else {
			tag = (YunPhotoDirectoryAdapterTag) convertView.getTag();
		}
		YunPhotoDirectory dir = dirs.get(position);
		tag.nameText.setText(dir.getDirName());
		tag.numText.setText(String.valueOf(dir.getPhotoNum()));
		String path = dir.getFirstPhotoPath();
		// The tag is set before the load starts. If the view is recycled for another directory,
		// its tag changes and a late callback for the old path finds no view.
		tag.photoImage.setTag(path);
		Drawable d = loader.loadDrawable(path, new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				// findViewWithTag matches by equals and returns the first match, so the image goes
				// to whichever visible cell currently carries this path.
				ImageView image = (ImageView) gridView.findViewWithTag(imageUrl);
				if (image != null && imageDrawable != null) {
					image.setImageDrawable(imageDrawable);
				}
			}
		});
		// What loadDrawable returns right away is applied here, replacing whatever the recycled
		// view showed; the callback covers a later result.
		tag.photoImage.setImageDrawable(d);
		return convertView;
	}
}
