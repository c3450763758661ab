/*
 * Feeds the image grid of the diary editor from a FileUrls list, adding one trailing "add" cell
 * while fewer than MAX images are chosen. getItem returns null for that extra cell, and getView
 * uses the null to pick the add icon instead of loading a thumbnail.
 */
package com.syrorio.hellobaby.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syrorio.hellobaby.R;
import com.syrorio.hellobaby.timeline.FileItem;
import com.syrorio.hellobaby.timeline.FileUrls;

/**
 * 日记编辑页的图片格子：显示已选图片的缩略图，不满 9 张时最后一格为“添加”。
 */
public class DiryEditImgsAdpter extends BaseAdapter {
	static final int MAX = 9;
	LayoutInflater inflater;
	FileUrls fileurls;
	DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading)
			.showImageOnFail(R.drawable.loading).cacheInMemory(true).cacheOnDisk(true).build();

	public DiryEditImgsAdpter(Context c, FileUrls urls) {
		inflater = LayoutInflater.from(c);
		fileurls = urls;
	}

	public void restList(FileUrls urls) {
		fileurls = urls;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int n = fileurls.getTimefileList().size();
		// For example, 3 images give 4 cells, the last being "add"; 9 images give exactly 9 cells
		// and no add cell.
		return n < MAX ? n + 1 : n;
	}

	@Override
	public Object getItem(int position) {
		// The position one past the list is the add cell, reported as null.
		return position < fileurls.getTimefileList().size() ? fileurls.getTimefileList().get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(R.layout.diary_img_grid_item, parent, false);
		ImageView img = (ImageView) convertView.findViewById(R.id.img);
		FileItem item = (FileItem) getItem(position);
		// Any pending load for a recycled ImageView is cancelled so an older image cannot land on
		// the new cell.
		ImageLoader.getInstance().cancelDisplayTask(img);
		if (item == null) {
			img.setImageResource(R.drawable.img_add);
		} else {
			String uri = item.getZipurl() != null ? item.getZipurl() : item.getUrl();
			ImageLoader.getInstance().displayImage(uri.startsWith("http://") ? uri : "file://" + uri, img, options);
		}
		return convertView;
	}
}
