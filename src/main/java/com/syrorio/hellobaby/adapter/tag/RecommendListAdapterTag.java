/*
 * Binds a PlaceInfo to a recommendation row through the string-keyed view map from TemplateTag.
 * fillTag must run first on the inflated row to store the title, description, two price and phone
 * views; fillView then casts each to TextView and sets its text.
 */
package com.syrorio.hellobaby.adapter.tag;

import android.view.View;
import android.widget.TextView;

import com.syrorio.hellobaby.R;
import com.syrorio.hellobaby.bean.PlaceInfo;

public class RecommendListAdapterTag extends TemplateTag<PlaceInfo> {

	/**
	 * A key missing from viewMap, or a view that findViewById did not find, leaves null here and
	 * setText throws NullPointerException.
	 */
	@Override
	public void fillView(int position, PlaceInfo t) {
		((TextView)viewMap.get("title")).setText(t.getName());
		((TextView)viewMap.get("desc")).setText(t.getDetail());
		((TextView)viewMap.get("price1")).setText(t.getPrice());
		((TextView)viewMap.get("price2")).setText(t.getOldPrice());
		((TextView)viewMap.get("phone")).setText(t.getPhone());
	}

	@Override
	public void fillTag(View parent) {
		viewMap.put("title", parent.findViewById(R.id.gps_recom_tv_title));
		viewMap.put("desc", parent.findViewById(R.id.gps_recom_tv_info));
		viewMap.put("price1", parent.findViewById(R.id.gps_recom_tv_price1));
		viewMap.put("price2", parent.findViewById(R.id.gps_recom_tv_price2));
		viewMap.put("phone", parent.findViewById(R.id.gps_recom_tv_phone));
	}

}
