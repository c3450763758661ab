/*
 * Builds each page of a 100-page ViewPager as a four-week calendar table. instantiateItem inflates
 * week_table_layout, labels the page and wires the previous, next and today buttons. It then fills
 * a 5-by-8 grid: weekday headers across row 0, week numbers down column 0, and day cells from one
 * CalendarTableCellProvider. setisHasBody marks days that have database records. The adapter's
 * Context must implement View.OnClickListener. The pager's own context must implement both the
 * click and focus-change listeners, because every cell casts to them.
 */
package com.syrorio.hellobaby.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.syrorio.hellobaby.Globe;
import com.syrorio.hellobaby.R;
import com.syrorio.hellobaby.db.SqlString;
import com.syrorio.hellobaby.util.calendar.LunarCalendar;

import java.util.Calendar;

public class CarlenderAdpter extends PagerAdapter {
	public static String MONTH_INDEX = "month_index";
	/**
	 * One week-number column plus seven day columns.
	 */
	private static final int TABLE_CULM_NUMS = 8;
	/**
	 * One header row plus four week rows, giving 28 days per page to match the provider's 28-day
	 * step.
	 */
	private static final int TABLE_ROW_NUMS = 5;

	/**
	 * Ordered from Sunday so that Calendar.DAY_OF_WEEK minus 1 indexes it.
	 */
	static String[] week = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };
	Context context;
	private int monthIndex = 1;

	public CarlenderAdpter(Context c) {
		context = c;
	}

	@Override
	public int getCount() {
		return 100;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The key object returned by instantiateItem is the page's root view itself.
		return view == object;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public Object instantiateItem(View container, int position) {
		LayoutInflater inflater = (LayoutInflater)container.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		Resources resources = context.getResources();
		CalendarTableCellProvider cellprovider = new CalendarTableCellProvider(
				resources, position);

		RelativeLayout root = (RelativeLayout) inflater.inflate(R.layout.week_table_layout, null);


		TextView mouth = (TextView) root.findViewById(R.id.txt_mouth_name);
		String mothname = context.getString(R.string.mouth_name);
		// Puts the 1-based page number in place of "*" in the mouth_name string.
		mouth.setText(mothname.replace("*", String.valueOf(position + 1)));
		 Button btnPre = (Button) root.findViewById(R.id.btn_pre_moth);
		 btnPre.setOnClickListener((View.OnClickListener) context);
		 // The first page has no earlier page, so its previous button is hidden.
		 if(position == 0){
			 btnPre.setVisibility(View.INVISIBLE);
		 }
		 Button btnNext = (Button) root.findViewById(R.id.btn_next_moth);
		 btnNext.setOnClickListener((View.OnClickListener) context);
		 Button btnToday = (Button) root.findViewById(R.id.btn_today);
		 btnToday.setOnClickListener((View.OnClickListener) context);


		TableLayout view = (TableLayout) root
				.findViewById(R.id.carlender_table);

		for (int i = 0; i < TABLE_ROW_NUMS; i++) {
			TableRow row = new TableRow(view.getContext());
			TableLayout.LayoutParams tabparmar = new TableLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			row.setLayoutParams(tabparmar);
			row.setOrientation(LinearLayout.HORIZONTAL);
			for (int j = 0; j < TABLE_CULM_NUMS; j++) {
				// Row 0 has no week-number cell, so column 0 is skipped there.
				if ((i == 0) && (j > 0)) {
					// Every header cell reads position 1, the first day of the page, to find its
					// weekday.
					LunarCalendar firstobject = cellprovider.getdata(i * TABLE_CULM_NUMS + 1, container);
					
					//设置星期数
					int wekday = firstobject.getGregorianDate(Calendar.DAY_OF_WEEK);
					TextView weekday = (TextView) root.findViewWithTag("weekday" + (j - 1));
					// DAY_OF_WEEK runs from 1 for Sunday, so column j shows the weekday j−1 days
					// after the first day. If the first day is Wednesday (4), j=1 gives 3 (周三) and
					// j=7 gives 9%7=2 (周二).
					int current = (j - 1 - 1 + wekday) % 7;
					weekday.setText(week[current]);
					weekday.setTag(null);
					weekday.setFocusable(true);weekday.setFocusableInTouchMode(true);
					weekday.setOnFocusChangeListener((View.OnFocusChangeListener) container.getContext());
					
					
					
				} else if (i > 0) {
					if (j == 0) {
						TextView weeknum = new TextView(view.getContext());
						TableRow.LayoutParams weeknumparams = new TableRow.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
						weeknumparams.weight = 1;
						// Rows 1 to 3 share one background, and the last week row uses a different
						// one.
						if(i < 4)
						weeknum.setBackgroundResource(R.drawable.rilicitie);
						else 
						weeknum.setBackgroundResource(R.drawable.rilicitie_yuanjiao);
						weeknum.setLayoutParams(weeknumparams);
						weeknum.setGravity(Gravity.CENTER);
						// Week numbers continue across pages: page 2, row 3 shows 11周.
						int weekN = (position * 4 + i);
						weeknum.setText(String.valueOf(weekN)
                                + "周");
						row.addView(weeknum);
					} else { // 显示天数
						// Row 1 column 1 maps to position 1 (the first day), and row 4 column 7
						// maps to position 31 (the 28th day).
						LunarCalendar dateobject = cellprovider.getdata((i - 1) * TABLE_CULM_NUMS + j, container);
						TextView day = new TextView(view.getContext());
						TableRow.LayoutParams params = new TableRow.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
						params.weight = 1;
						day.setLayoutParams(params);
						day.setBackgroundResource(R.drawable.weiguotianshu);
						day.setGravity(Gravity.CENTER);
						// gregorianDay and isOldTime below were set by the getdata call just
						// above, so that call must come first.
						day.setText(String.valueOf(cellprovider.gregorianDay));
						day.setClickable(true);
						day.setOnClickListener((View.OnClickListener) container.getContext());
						day.setFocusable(true);
						day.setFocusableInTouchMode(true);
						day.setOnFocusChangeListener((View.OnFocusChangeListener) container.getContext());

						
						// The backgrounds are applied in order: past days, then the last cell when
						// it is not past, and the today background set last wins.
						if( cellprovider.isOldTime )
							day.setBackgroundResource(R.drawable.selector_yiguo_bg);
						if( i == 4 && j == 7 && !cellprovider.isOldTime)	//最后有背景
						      day.setBackgroundResource(R.drawable.selector_weiguo_cir_bg);
						
						if( dateobject.isToday() ){ //日历今天颜色为蓝色
							day.setTextColor(Color.BLUE);
							day.setBackgroundResource(R.drawable.today_bg);
						}
						// The result is stored on the date object, which becomes the cell's tag,
						// so the shared click and focus listeners can read it.
						dateobject.hasRecord = setisHasBody(dateobject, day);
						
						day.setTag(dateobject);
						row.addView(day);
					}
				}
			}
			view.addView(row);
		}

		((ViewPager) container).addView(root);
		return root;
	}

	/**
	 * Only past days and today are queried, and any other day returns false. The cursor is closed
	 * after reading. The day view gets a 15-by-4 bottom drawable when a record exists, and its
	 * compound drawables are cleared otherwise.
	 */
	public boolean setisHasBody(LunarCalendar dateobject, TextView day) {
		boolean harecord = false;
		if( dateobject.isOldDay() || dateobject.isToday() ){ //已过或今天
			Cursor c = Globe.globe.getDB().rawQuery(SqlString.gethasrecord(dateobject.getTimeInMillis()),
					SqlString.getArgs(dateobject.getTimeInMillis(), true));
			if( c!= null ){
				// A record exists when the first row's totalnum column is above zero. An empty
				// cursor leaves the result false.
				if( c.moveToFirst() && c.getInt(c.getColumnIndex(SqlString.totalnum)) > 0 ){
					harecord = true;
					System.out.println("harecord = true");
				}
				c.close();
			}
		}
		if( harecord ){
			Drawable drawable = context.getResources().getDrawable(R.drawable.neirong);
			drawable.setBounds(0, 0,15,4);
			day.setCompoundDrawables(null, null, null, drawable);
		}else{
			day.setCompoundDrawables(null,null, null, null);
		}
		return harecord;
	}

}
