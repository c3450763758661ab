/*
 * Lets the user pick one entry from the important_note string array and returns its index. The
 * index arrives as the event_int extra (0 when absent), and the list highlights that row. A row
 * tap or the top-left button writes the current index back as event_int and finishes with
 * RESULT_OK.
 */
package com.syrorio.hellobaby;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

public class ActivityNoteEventSelect extends BaseActivity {
	ListView lvEvents;
	EventsAdpter evAdpter;
	/**
	 * Zero-based position in events. It is also the value returned to the caller.
	 */
	int currentEvent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_note_event);
		currentEvent = getIntent().getIntExtra("event_int", 0);
		initView(savedInstanceState);
	}

	public void setCurrentEvent(int c) {
		this.currentEvent = c;
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		title = "发生了";
		Button btnBack = (Button) findViewById(R.id.btn_top_left);
		btnBack.setBackgroundResource(R.drawable.icon_fanhui);
		btnBack.setVisibility(View.VISIBLE);
		lvEvents = (ListView) findViewById(R.id.lv_event);
		evAdpter = new EventsAdpter();
		lvEvents.setAdapter(evAdpter);
		lvEvents.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long itemid) {
				// Set before the refresh so the highlight moves; the screen then closes straight
				// away.
				setCurrentEvent(pos);
				evAdpter.notifyDataSetChanged();
				goback();
			}
		});
		super.initView(savedInstanceState);
	}

	@Override
	public void topOnclick(View v) {
		// The back button also returns RESULT_OK, carrying the unchanged index, so the caller gets
		// a result either way.
		if (v.getId() == R.id.btn_top_left) {
			goback();
		}
	}

	public void goback() {
		setResult(RESULT_OK,
				getIntent().putExtra("event_int", currentEvent));
		finish();
	}

	class EventsAdpter extends BaseAdapter {
		String[] events = getResources().getStringArray(R.array.important_note);
		LayoutInflater inflater;

		public EventsAdpter() {
			inflater = LayoutInflater.from(ActivityNoteEventSelect.this);
		}

		@Override
		public int getCount() {
			return events.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on each call and convertView is ignored, so the highlight and
			// colors are always set from scratch.
			convertView = inflater.inflate(R.layout.event_lv_item, null);
			TextView txtEvent = (TextView) convertView
					.findViewById(R.id.txt_event);
			View viewHasSelect = convertView.findViewById(R.id.view_hasselect);
			if (position == currentEvent) {
				viewHasSelect.setVisibility(View.VISIBLE);
				txtEvent.setTextColor(0xFFF55A93);
			} else {
				viewHasSelect.setVisibility(View.GONE);
				txtEvent.setTextColor(0xFF000000);
			}
			txtEvent.setText(events[position]);
			// Even positions get a white background and odd positions light gray; for example,
			// position 0 is white and position 1 is #efefef.
			if (position % 2 == 0) {
				txtEvent.setBackgroundColor(0xffffffff);
			} else {
				txtEvent.setBackgroundColor(0xffefefef);
			}
			return convertView;
		}

	}
}
