/*
 * City picker that lists provinces as groups and their cities as children in an
 * ExpandableListView, fed by the region list from Globe.globe.localServiceManager. ExpanderAdapter
 * reads group and child data straight from that list and recycles row views through ViewHolder.
 * Tapping a city saves its name under PrefereUtil.KEY_USER_SELECTED_CITY, sets result code
 * 0x1300001 and closes, so an activity that started this one for a result receives that code.
 */
package com.syrorio.hellobaby;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrorio.hellobaby.bean.Region;
import com.syrorio.hellobaby.util.PrefereUtil;

import java.util.List;

/**
 * 省市的选择
 */
public class ActivityRegionList extends BaseActivity {

	private ExpandableListView listView;
	private LayoutInflater inflater;
	private ExpanderAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_region_list);

		initView(savedInstanceState);
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		title = "选择城市";
		super.initView(savedInstanceState);
		// 顶层左侧按钮
		Button btnBack = (Button) findViewById(R.id.btn_top_left);
		btnBack.setBackgroundResource(R.drawable.icon_fanhui);
		btnBack.setVisibility(View.VISIBLE);
		// Kept in a field because the adapter's view methods use it for every newly created row.
		inflater = LayoutInflater.from(this);
		listView = (ExpandableListView) findViewById(R.id.region_expandable_lv);
		List<Region> regions = getRegionList();
		adapter = new ExpanderAdapter(regions);
		listView.setAdapter(adapter);
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {

				// The child is read from the same list the adapter displays, so the group and
				// child positions map to the tapped row.
				Region region = adapter.getChild(groupPosition, childPosition);
				PrefereUtil.setProperty(PrefereUtil.KEY_USER_SELECTED_CITY,
						region.getName());
				setResult(0x1300001);
				finish();
				// Returning true marks the click as handled.
				return true;
			}
		});

	}

	private List<Region> getRegionList() {

		return Globe.globe.localServiceManager
				.getProvinces();
	}

	private class ExpanderAdapter extends BaseExpandableListAdapter {

		private List<Region> regions;

		public ExpanderAdapter(List<Region> regions) {
			this.regions = regions;
		}

		@Override
		public int getGroupCount() {

			return regions.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {

			// Each group's children list is read without a null check, so every province must
			// carry a list, even an empty one.
			return regions.get(groupPosition).getChildren().size();
		}

		@Override
		public Region getGroup(int groupPosition) {

			return regions.get(groupPosition);
		}

		@Override
		public Region getChild(int groupPosition, int childPosition) {

			return regions.get(groupPosition).getChildren().get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {

			return regions.get(groupPosition).getId();
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {

			return regions.get(groupPosition).getChildren().get(childPosition)
					.getId();
		}

		@Override
		public boolean hasStableIds() {

			// Ids come from Region.getId but are not declared stable, so the list does not rely on
			// them across data changes.
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater
						.inflate(R.layout.region_group_item, null);
				viewHolder.tv = (TextView) convertView
						.findViewById(R.id.region_group_item_tv);
				viewHolder.iv = (ImageView) convertView
						.findViewById(R.id.region_group_item_iv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Region region = getGroup(groupPosition);
			viewHolder.tv.setText(region.getName());
			// The arrow is reset from isExpanded each time a row is bound, so a recycled row never
			// keeps the arrow of its previous group.
			if (isExpanded) {
				viewHolder.iv.setImageResource(R.drawable.red_arrow_up);
			} else {
				viewHolder.iv.setImageResource(R.drawable.red_arrow_down);
			}
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.region_child_item, null);
				viewHolder.tv = (TextView) convertView
						.findViewById(R.id.region_child_item_tv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Region region = getChild(groupPosition, childPosition);
			viewHolder.tv.setText(region.getName());
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// ExpandableListView delivers onChildClick only for selectable children, so this must
			// stay true for city taps to work.
			return true;
		}

	}

	/**
	 * Group rows fill both tv and iv; child rows set only tv and leave iv null.
	 */
	private class ViewHolder {

		private TextView tv;
		private ImageView iv;
	}
}
