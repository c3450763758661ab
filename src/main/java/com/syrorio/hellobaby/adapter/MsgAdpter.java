/*
 * Shows the rows of a database table as message list items, with the newest pubTime first.
 * resfMsgFromType(String) picks the table, swaps in a fresh query and attaches a MycontentObver to
 * the new cursor. The no-argument overload re-runs the query on the table last picked. newView
 * inflates each row and caches its child views in a Tag, which bindView fills from a MsgBean built
 * on the current cursor row.
 */
package com.syrorio.hellobaby.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrorio.hellobaby.Globe;
import com.syrorio.hellobaby.R;
import com.syrorio.hellobaby.bean.MsgBean;

public class MsgAdpter extends CursorAdapter {

	LayoutInflater infalter;
	/**
	 * Table that both refresh methods query. Only resfMsgFromType(String) sets it, so that
	 * overload has to run before the no-argument one.
	 */
	String tablename = "";// 表名

	@Override
	protected void onContentChanged() {
		super.onContentChanged();
		System.out.println("MsgAdpter.onContentChanged()");
	}

	public MsgAdpter(Context context, Cursor c) {
		// FLAG_REGISTER_CONTENT_OBSERVER makes the base adapter watch the cursor it is given and
		// call onContentChanged when that cursor changes.
		super(context, c, FLAG_REGISTER_CONTENT_OBSERVER);
		infalter = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		MsgBean item = new MsgBean(cursor);
		// Relies on the Tag that newView attached to every row view.
		Tag tag = (Tag) view.getTag();
		tag.item = item;
		tag.msgid = item.getId();

		tag.txtDate.setText(item.getPushTime());
		tag.txtTitle.setText(item.getTitle());
		// txtDate is set twice and this later call wins, so the row shows pubTime rather than
		// pushTime.
		tag.txtDate.setText(item.getPubTime());

		tag.imgStatus.setImageResource(R.drawable.yuer_05);
	}

	public void resfMsgFromType(String tn) {

		tablename = tn;

		// The old cursor is closed before the new query, so it is not left open once changeCursor
		// swaps it out.
		if (getCursor() != null && !getCursor().isClosed()) {
			getCursor().close();
		}
		Cursor newcursor = Globe.globe
				.getDB()
				.query(tablename, null, null, null, null, null, "pubTime desc");
		changeCursor(newcursor);
		// Only this overload attaches an observer; the no-argument refresh swaps cursors without
		// one.
		newcursor.registerContentObserver(new MycontentObver(new Handler()));
	}

	public void resfMsgFromType() {

		if (getCursor() != null && !getCursor().isClosed()) {
			getCursor().close();
		}

		Cursor newcursor = Globe.globe
				.getDB()
				.query(tablename, null, null, null, null, null, "pubTime desc");

		changeCursor(newcursor);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parentview) {

		View v = infalter.inflate(R.layout.msg_item_layout, parentview, false);
		Tag tag = new Tag();

		tag.imgStatus = (ImageView) v.findViewById(R.id.img_status);
		tag.txtTitle = (TextView) v.findViewById(R.id.txt_title);
		tag.txtDate = (TextView) v.findViewById(R.id.txt_date);

		v.setTag(tag);
		return v;
	}

	public class Tag {
		public MsgBean item;
		public ImageView imgStatus;
		public TextView txtTitle;
		public TextView txtDate;
		public TextView txtDel;
		public TextView txtDesc;
		public String msgid;
	}

	ContentResolver contentresolver;
	MycontentObver contentobver;

	class MycontentObver extends ContentObserver {

		public MycontentObver(Handler handler) {
			super(handler);
		}

		@Override
		public boolean deliverSelfNotifications() {
			System.out
					.println("MsgAdpter.MycontentObver.deliverSelfNotifications()");
			return super.deliverSelfNotifications();
		}

		@Override
		public void onChange(boolean selfChange) {
			System.out.println("MsgAdpter.MycontentObver.onChange()");
			super.onChange(selfChange);

			// With no cursor, the query is rebuilt from tablename; an open cursor is requeried in
			// place, and a closed one is left alone.
			if (MsgAdpter.this.getCursor() == null) {
				resfMsgFromType();
			} else if (!MsgAdpter.this.getCursor().isClosed()) {
				MsgAdpter.this.getCursor().requery();
			}
			
		}

	}

}
