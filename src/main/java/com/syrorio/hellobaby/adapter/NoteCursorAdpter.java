/*
 * Binds diary rows from a cursor into the same alternating timeline rows, filling time, quoted
 * content and title from named columns. newView only inflates the row. bindView finds the child
 * views on every bind, fills them, stores a fresh TAG, and sets a click handler that reloads the
 * matching NoteDiaryBen through the ORMLite diary DAO. The handler opens ActivityTimeLineEdit with
 * that bean when UserManager reports a login, and ActivityLoginNew otherwise. TAG.dolayout sets
 * backgrounds and side from the reversed row index.
 */
package com.syrorio.hellobaby.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.syrorio.hellobaby.ActivityLoginNew;
import com.syrorio.hellobaby.ActivityTimeLineEdit;
import com.syrorio.hellobaby.Globe;
import com.syrorio.hellobaby.R;
import com.syrorio.hellobaby.bean.NoteDiaryBen;
import com.syrorio.hellobaby.mgr.UserManager;

import java.sql.SQLException;
import java.util.List;

public class NoteCursorAdpter extends CursorAdapter {

	LayoutInflater inflater;
	Context context;

	public NoteCursorAdpter(Context cont, Cursor c) {
		// Passing true for autoRequery makes the base adapter requery the cursor when its content
		// changes.
		super(cont, c, true);
		context = cont;
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return super.getCount();
	}

	static int[] Lines = {
		R.drawable.note_line_right_1,
		R.drawable.note_line_left_1,
		R.drawable.note_line_right_2,
		R.drawable.note_line_left_2,
		R.drawable.note_line_right_3,
		R.drawable.note_line_left_3 };

	static int[] Sekuais = {
		R.drawable.note_sekuai_right_1,
		R.drawable.note_sekuai_left_1,
		R.drawable.note_sekuai_right_2,
		R.drawable.note_sekuai_left_2,
		R.drawable.note_sekuai_right_3,
		R.drawable.note_sekuai_left_3 };

	public void bindView(View v, final Context context, final Cursor cursor) {

		int position = cursor.getPosition();

		// getCount is the cursor's row count, so the last cursor row gets pos 0; with 3 rows,
		// position 0 becomes pos 2.
		int pos = (getCount() - 1) - position;
		// Child views are found again on each bind rather than read back from the view's tag, so
		// this TAG only serves this call's dolayout.
		TAG tag = new TAG();
		tag.imgline = (ImageView) v.findViewById(R.id.img_line);
		tag.rlContent = (RelativeLayout) v.findViewById(R.id.rl_content);

		tag.txtTime = (TextView) v.findViewById(R.id.txt_note_time);
		tag.txtTime.setText(cursor.getString(cursor
				.getColumnIndex("pubTimeShow")));
		tag.txtDetail = (TextView) v.findViewById(R.id.txt_note_content);
		tag.txtDetail.setText("“"
				+ cursor.getString(cursor.getColumnIndex("content_second"))
				+ "“");
		tag.txtTitle = (TextView) v.findViewById(R.id.txt_note_title);
		tag.txtTitle.setText(cursor.getString(cursor.getColumnIndex("title")));
		v.setTag(tag);

		// These values are read now, while the cursor sits on this row. The listener runs later,
		// when the cursor may have moved elsewhere, so it uses only these copies.
		final int noteId = cursor.getInt(cursor.getColumnIndex("id"));
		final int preEvent = cursor.getInt(cursor.getColumnIndex("preEvent"));
		final String modetime = cursor.getString(cursor.getColumnIndex("modTime"));
		
		tag.rlContent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setClass(context, ActivityTimeLineEdit.class);
				QueryBuilder<NoteDiaryBen, Integer> qb = Globe.globe
						.getDbHelper().getdiaryDao().queryBuilder();
				Where<NoteDiaryBen, Integer> where = qb.where();
				try {
					where.eq("id", noteId);
					where.and().eq("preEvent", preEvent);
					// modTime narrows the match only when the row has one; id and preEvent are
					// always required.
					if(modetime != null){
						where.and().eq("modTime", modetime);	
					}					
					List<NoteDiaryBen> result = qb.query();
					// Only the first match is sent, and when there is no match the click does
					// nothing.
					if (result != null && result.size() > 0) {
						intent.putExtra("diary_bean", result.get(0));
						// The bean is looked up before the login check, so a tap while logged out
						// still runs the query but opens the login screen without the bean.
						if (UserManager.getInstance().isLogin()) {
							context.startActivity(intent);
						} else {
							Intent jump = new Intent();
							jump.setClass(context, ActivityLoginNew.class);
							context.startActivity(jump);
						}
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		});
		tag.dolayout(pos);

	}

	public View newView(Context context, Cursor cursor, ViewGroup vgroup) {

		// Inflating with a null parent drops the root view's layout params from XML.
		return inflater.inflate(R.layout.jiedian_right, null);
	}

	class TAG {

		public ImageView imgline;
		public RelativeLayout rlContent;

		public TextView txtTime;
		public TextView txtDetail;
		public TextView txtTitle;


		// even positions sit right of the line, odd ones left of it
		public void dolayout(int pos) {

			// pos is never negative here, because position is below getCount, so pos % 6 stays
			// within the six-entry tables.
			imgline.setBackgroundResource(Lines[pos % 6]);
			rlContent.setBackgroundResource(Sekuais[pos % 6]);

			RelativeLayout.LayoutParams rlContentprs = (RelativeLayout.LayoutParams) rlContent
					.getLayoutParams();
			if (pos % 2 == 0) {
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
