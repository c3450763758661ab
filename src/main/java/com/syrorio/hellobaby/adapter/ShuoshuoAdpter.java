/*
 * Adapts a list of posts for a ListView, with a cached tag of child views per row. getView
 * compares each post with the one above it and shows the day column only on the first post of a
 * day. It also toggles the milestone mark and the audio, video and picture icons from the post's
 * fields.
 */
package com.syrorio.hellobaby.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrorio.hellobaby.R;
import com.syrorio.hellobaby.adapter.tag.ShuoAdpterTag;
import com.syrorio.hellobaby.db.ShuoShuoTable;
import com.syrorio.hellobaby.widget.SynchImageView;
import com.talvevio.common.utils.StringUtils;

import java.util.List;

/**
 * 说说列表：左边是日期（一天只在第一条显示），右边是标题、内容、里程碑标记和媒体图标
 */
public class ShuoshuoAdpter extends BaseAdapter {

	private Activity context;
	private List<ShuoShuoTable> data;

	public ShuoshuoAdpter(ListView list, Activity context, List<ShuoShuoTable> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	/**
	 * 超出范围（包括-1）时返回null
	 */
	@Override
	public ShuoShuoTable getItem(int position) {
		// getView asks for position - 1, so the first row gets null here and always shows its
		// date.
		if (position < 0 || position >= data.size()) {
			return null;
		}
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The database id of the post is the row id, unlike the position ids used by the other
		// adapters.
		return data.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ShuoAdpterTag tag;
		// Child views are looked up once per inflated row and kept in the tag, so rebinding a
		// recycled row skips findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.shuoshuo_list_item, parent, false);
			tag = new ShuoAdpterTag();
			tag.layout_yuan = convertView.findViewById(R.id.layout_yunshier_left_day);
			tag.txt_time = (TextView) convertView.findViewById(R.id.txt_yuan_day);
			tag.txt_yuan = (TextView) convertView.findViewById(R.id.txt_yuan_day_unit);
			tag.txt_title = (TextView) convertView.findViewById(R.id.txt_yunshier_item_title);
			tag.txt_content = (TextView) convertView.findViewById(R.id.txt_yunshier_item_content);
			tag.txt_biaoji = (ImageView) convertView.findViewById(R.id.txt_biaoji);
			tag.img_audio = (ImageView) convertView.findViewById(R.id.txt_yunshier_item_img_audio);
			tag.img_video = (ImageView) convertView.findViewById(R.id.txt_yunshier_item_img_video);
			tag.img_pic = (SynchImageView) convertView.findViewById(R.id.txt_yunshier_item_img_pic);
			convertView.setTag(tag);
		} else {
			tag = (ShuoAdpterTag) convertView.getTag();
		}
		ShuoShuoTable item = data.get(position);
		ShuoShuoTable pre = getItem(position - 1);
		// For example, two consecutive posts both on day 3 of month 5 of the same year: the second
		// row hides its date.
		boolean sameDay = pre != null && pre.get_year() == item.get_year()
				&& pre.get_mouth() == item.get_mouth() && pre.get_day() == item.get_day();
		// INVISIBLE rather than GONE keeps the column's width, so titles stay aligned with rows
		// that show a date.
		tag.layout_yuan.setVisibility(sameDay ? View.INVISIBLE : View.VISIBLE);
		// Concatenating with "" passes a String; setText with a bare int would be read as a string
		// resource id.
		tag.txt_time.setText("" + item.get_day());
		tag.txt_yuan.setText(item.get_mouth() + "月");
		tag.txt_title.setText(item.getTitle());
		tag.txt_content.setText(item.getTxtContent());
		// Every visibility is set on each bind because a recycled row still carries the previous
		// post's state.
		tag.txt_biaoji.setVisibility(item.isMileStore() ? View.VISIBLE : View.GONE);
		tag.img_audio.setVisibility(StringUtils.isEmpty(item.getAudioPath()) ? View.GONE : View.VISIBLE);
		tag.img_video.setVisibility(StringUtils.isEmpty(item.getVideoPath()) ? View.GONE : View.VISIBLE);
		tag.img_pic.setVisibility(StringUtils.isEmpty(item.getImgPath()) ? View.GONE : View.VISIBLE);
		return convertView;
	}
}
