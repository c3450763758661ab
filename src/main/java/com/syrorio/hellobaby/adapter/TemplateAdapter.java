/*
 * Generic list adapter in which a TemplateTag subclass does the per-row work. getView inflates
 * layoutRes once per new row, creates a tag by reflection, lets it cache its views with fillTag,
 * then calls fillView with the position and item on every bind.
 */
package com.syrorio.hellobaby.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.syrorio.hellobaby.adapter.tag.TemplateTag;

import java.util.List;

/**
 * 通用列表适配器：每行由layoutRes生成，tagClass的实例缓存控件(fillTag)并填充数据(fillView)
 */
public class TemplateAdapter<T> extends BaseAdapter {
	private LayoutInflater inflater;
	private List<T> list;
	private int layoutRes;
	private Class<? extends TemplateTag<T>> tagClass;

	public TemplateAdapter(Context context, List<T> list, int layoutRes,
			Class<? extends TemplateTag<T>> tagClass) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.layoutRes = layoutRes;
		this.tagClass = tagClass;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as id, so ids shift when the list changes.
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TemplateTag<T> tag;
		if (convertView == null) {
			convertView = inflater.inflate(layoutRes, parent, false);
			try {
				// tagClass needs a public no-argument constructor; any reflection failure is
				// rethrown unchecked.
				tag = tagClass.newInstance();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			tag.fillTag(convertView);
			convertView.setTag(tag);
		} else {
			// The cast holds because every view this adapter inflates gets a tagClass instance as
			// its tag.
			tag = (TemplateTag<T>) convertView.getTag();
		}
		// fillTag runs once per inflated view, fillView on every bind, so per-item data belongs
		// only in fillView.
		tag.fillView(position, list.get(position));
		return convertView;
	}
}
