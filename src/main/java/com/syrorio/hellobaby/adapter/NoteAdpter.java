/*
 * Lays out timeline rows that alternate between the right and left of a central line. getView
 * builds a row or reuses one, caching its child views in a TAG. It sets a click handler on the
 * content block that opens ActivityTimeLineEdit, then passes a reversed index to TAG.dolayout.
 * dolayout picks the line and block backgrounds from two parallel six-entry drawable tables, and
 * moves the block to one side of the line through its RelativeLayout rules and margins.
 */
package com.syrorio.hellobaby.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrorio.hellobaby.ActivityTimeLineEdit;
import com.syrorio.hellobaby.R;
import com.syrorio.hellobaby.bean.NoteDiaryBen;

import java.util.ArrayList;

/**
 * Timeline adapter drawing one row per entry of lisdata with alternating sides; row contents are
 * not filled from lisdata.
 */
public class NoteAdpter extends BaseAdapter {
	Resources res;
	Context c;

	/**
	 * Created empty in the constructor; getCount and getItem read it.
	 */
	ArrayList<NoteDiaryBen> lisdata;
	LayoutInflater inflater;

	public NoteAdpter(Context c) {

		inflater = LayoutInflater.from(c);
		this.res = c.getResources();
		lisdata = new ArrayList<NoteDiaryBen>();
	}

	public void initData(ArrayList<NoteDiaryBen> newlist) {

	}

	/**
	 * One row per entry of lisdata, so getItem has an entry for every row.
	 */
	public int getCount() {
		return lisdata.size();
	}

	public NoteDiaryBen getItem(int position) {
		return lisdata.get(position);
	}

	/**
	 * The row position doubles as the item id, so an item's id changes whenever rows ahead of it
	 * are added or removed.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Lines and Sekuais are indexed together by pos % 6. Even slots hold right-side drawables and
	 * odd slots hold left-side ones, matching the side dolayout chooses.
	 */
	static int[] Lines = {
		R.drawable.note_line_right_1,
		R.drawable.note_line_left_1,
		R.drawable.note_line_right_2,
		R.drawable.note_line_left_2,
		R.drawable.note_line_right_3,
		R.drawable.note_line_left_3 };

	static int[] Sekuais= {
		R.drawable.note_sekuai_right_1,
		R.drawable.note_sekuai_left_1,
		R.drawable.note_sekuai_right_2,
		R.drawable.note_sekuai_left_2,
		R.drawable.note_sekuai_right_3,
		R.drawable.note_sekuai_left_3};
	
	public View getView(int position, View convertView, final ViewGroup parent) {

		System.out.println("pos=="+position);
		// Counts rows from the end, so the last row gets pos 0; with 5 rows, position 0 becomes
		// pos 4.
		int pos = (getCount()-1) - position;
		View v = null;
		TAG tag = null;
		if (convertView == null) {
			
			// A new row is inflated only when there is no view to recycle. Recycled views keep
			// their TAG and layout params, so dolayout has to reset the side each time.
			v = inflater.inflate(R.layout.jiedian_right, null);
			tag = new TAG();
			tag.imgline = (ImageView) v.findViewById(R.id.img_line);
			tag.rlContent = (RelativeLayout) v.findViewById(R.id.rl_content);

			tag.txtTime = (TextView) v.findViewById(R.id.txt_note_time);
			tag.txtDetail = (TextView) v.findViewById(R.id.txt_note_content);
			tag.txtTitle = (TextView) v.findViewById(R.id.txt_note_title);
			v.setTag(tag);
		} else {
			v = convertView;
			tag = (TAG) v.getTag();
		}

		// The listener is replaced on every bind, so a recycled view never keeps one from its old
		// position. It opens the edit screen with no extras.
		tag.rlContent.setOnClickListener(new View.OnClickListener(){
 
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(parent.getContext(), ActivityTimeLineEdit.class);
				parent.getContext().startActivity(intent);
			}});
		tag.dolayout(pos);
		return v;
	}

	private void fillData(NoteDiaryBen item, TAG t) {

	}

	class TAG {

		public ImageView imgline;
		public RelativeLayout rlContent;

		public TextView txtTime;
		public TextView txtDetail;
		public TextView txtTitle;

		// even positions sit right of the line, odd ones left of it
		public void dolayout(int pos) {
			
			// With pos 7, index 7 % 6 = 1 selects the left-side line and block drawables.
			imgline.setBackgroundResource(Lines[pos % 6]);
			rlContent.setBackgroundResource(Sekuais[pos % 6]);

			RelativeLayout.LayoutParams rlContentprs = (RelativeLayout.LayoutParams) rlContent
					.getLayoutParams();
			if (pos % 2 == 0) {
				// The opposite rule is cleared first, because a recycled row may still carry it
				// from an earlier odd position and would otherwise hold both rules.
				if (rlContentprs.getRules()[RelativeLayout.LEFT_OF] != 0)
					rlContentprs.addRule(RelativeLayout.LEFT_OF, 0);

				rlContentprs.addRule(RelativeLayout.RIGHT_OF, imgline.getId());
				rlContentprs.leftMargin = 0;
				rlContentprs.rightMargin = 20;
				rlContent.setLayoutParams(rlContentprs);
			} else {
				if (rlContentprs.getRules()[RelativeLayout.RIGHT_OF] != 0)
					rlContentprs.addRule(RelativeLayout.RIGHT_OF, 0);
				rlContentprs.addRule(RelativeLayout.LEFT_OF, imgline.getId());
				rlContentprs.rightMargin = 0;
				rlContentprs.leftMargin = 20;
				rlContent.setLayoutParams(rlContentprs);
			}
		}
	}
}
