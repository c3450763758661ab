/*
 * Shows one calendar tip: the CalendarTip passed as the "data" parcelable extra supplies the title
 * and body text, and the top-bar left button closes the screen.
 */
package com.syrorio.hellobaby;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syrorio.hellobaby.bean.CalendarTip;

public class ActivityCalendarTip extends Activity implements View.OnClickListener {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calendar_tip);
		
		// The launching intent must carry this extra; without it tip is null and the setText calls
		// below throw.
		CalendarTip tip = (CalendarTip) getIntent().getParcelableExtra("data");
		
		TextView titleView = (TextView)findViewById(R.id.calendar_tip_top_bar_title);
		TextView contentView = (TextView)findViewById(R.id.calendar_tip_center_content);
		
		titleView.setText(tip.getTitle());
		contentView.setText(tip.getContent());
		
		View leftBtn = findViewById(R.id.calendar_tip_top_bar_left_btn);
		leftBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.calendar_tip_top_bar_left_btn){
			finish();
		}
	}

}
