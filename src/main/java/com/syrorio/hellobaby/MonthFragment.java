/*
 * Builds one calendar page for a month index: a title, previous/next/today buttons and a table of
 * 5 rows by 8 columns. Row 0 fills weekday labels that already exist in the layout. Rows 1–4 each
 * hold a week-number cell followed by seven date cells, whose data comes from a
 * CalendarTableCellProvider built for the month. Clicks and focus changes go to the hosting
 * activity, which must implement both listener interfaces.
 */
package com.syrorio.hellobaby;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.syrorio.hellobaby.adapter.CalendarTableCellProvider;
import com.syrorio.hellobaby.util.calendar.LunarCalendar;

import java.util.Calendar;

@SuppressLint("NewApi")
public class MonthFragment extends Fragment {

	/**
	 * Row 0 is the weekday header, so only four rows hold dates, and column 0 holds the week
	 * number.
	 */
	private static final int TABLE_ROW_NUMS = 5; // 行数
	private static final int TABLE_CULM_NUMS = 8; // 列数
	public static String MONTH_INDEX = "month_index";
	private int monthIndex = 1;
	static String week[] = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" }; // 星期数
	CalendarTableCellProvider cellprovider;

	/**
	 * The index travels in the arguments bundle that onCreate reads, so the fragment must be
	 * created through this factory.
	 */
	public static MonthFragment NewFragment(int index) {
		MonthFragment monthfragmet = new MonthFragment();
		Bundle data = new Bundle();
		data.putInt(MONTH_INDEX, index);
		monthfragmet.setArguments(data);
		return monthfragmet;
	}

	@Override
	public void onCreate(Bundle savedata) {
		super.onCreate(savedata);
		monthIndex = getArguments().getInt(MONTH_INDEX);
		cellprovider = new CalendarTableCellProvider(this.getResources(), monthIndex);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		RelativeLayout root = (RelativeLayout) inflater.inflate(R.layout.week_table_layout, container, false);
		TextView mouth = (TextView) root.findViewById(R.id.txt_mouth_name);
		String mothname = getString(R.string.mouth_name);
		// The label replaces "*" in the string resource with the 1-based month, so index 0 shows
		// 1.
		mouth.setText(mothname.replace("*", String.valueOf(monthIndex + 1)));
		Button btnPre = (Button) root.findViewById(R.id.btn_pre_moth);// 前一个月
		btnPre.setOnClickListener((View.OnClickListener) getActivity());
		// The first month has no earlier page, so its back button is hidden but still keeps its
		// space.
		if (monthIndex == 0) {
			btnPre.setVisibility(View.INVISIBLE);
		}
		Button btnNext = (Button) root.findViewById(R.id.btn_next_moth);// 后一个月
		btnNext.setOnClickListener((View.OnClickListener) getActivity());

		Button btnToday = (Button) root.findViewById(R.id.btn_today);// 今天
		btnToday.setOnClickListener((View.OnClickListener) getActivity());

		TableLayout view = (TableLayout) root.findViewById(R.id.carlender_table);// 日历表
		for (int i = 0; i < TABLE_ROW_NUMS; i++) {
			TableRow row = new TableRow(view.getContext());
			TableLayout.LayoutParams tabparmar = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
					TableLayout.LayoutParams.WRAP_CONTENT);
			row.setLayoutParams(tabparmar);
			row.setOrientation(TableRow.HORIZONTAL);
			for (int j = 0; j < TABLE_CULM_NUMS; j++) {
				if (i == 0 && j > 0) {// 显示星期标题
					// Every header column looks up cell 1, the first date cell, to learn which
					// weekday the table starts on.
					LunarCalendar firstobject = cellprovider.getdata(i * TABLE_CULM_NUMS + 1, container);
					int wekday = firstobject.getGregorianDate(Calendar.DAY_OF_WEEK);
					int wektagindex = j - 1;
					TextView weekday = (TextView) root.findViewWithTag("weekday" + wektagindex);
					// DAY_OF_WEEK runs from 1 (Sunday) to 7. If the first cell is a Wednesday (4),
					// tag 0 gives (0-1+4)%7 = 3, which is 周三, and tag 6 gives 9%7 = 2, which is
					// 周二.
					int current = (wektagindex - 1 + wekday) % 7;
					weekday.setText(week[current]);
				} else if (i > 0) {// 内容
					if (j == 0) {// 显示周数
						TextView weeknum = new TextView(view.getContext());
						TableRow.LayoutParams weeknumparams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
								TableRow.LayoutParams.MATCH_PARENT);
						weeknumparams.weight = 1.0f;
						if (i < TABLE_ROW_NUMS - 1) {
							weeknum.setBackgroundResource(R.drawable.rilicitie);
						} else {
							weeknum.setBackgroundResource(R.drawable.rilicitie_yuanjiao);
						}
						weeknum.setLayoutParams(weeknumparams);
						weeknum.setGravity(Gravity.CENTER);
						// Each month has four date rows, so month index 2, row 1 shows week 9.
						int weekN = (monthIndex * (TABLE_ROW_NUMS - 1) + (i));
						weeknum.setText(String.valueOf(weekN) + "周");
						row.addView(weeknum);
						continue;
					} else {// 显示日期
						// Cells are numbered (i-1)*8 + j, so row 2, column 3 asks for 11, and
						// multiples of 8 are never requested.
						LunarCalendar dateobject = cellprovider.getdata((i - 1) * TABLE_CULM_NUMS + j, container);
						TextView day = new TextView(view.getContext());
						TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
								TableRow.LayoutParams.MATCH_PARENT);
						params.weight = 1.0f;

						day.setLayoutParams(params);
						day.setBackgroundResource(R.drawable.weiguotianshu);
						day.setGravity(Gravity.CENTER);
						// The day number and the past-day flag are fields of the provider, read
						// after getdata so that they describe this cell.
						day.setText(String.valueOf(cellprovider.gregorianDay));
						day.setClickable(true);
						day.setOnClickListener((View.OnClickListener) getActivity());
						day.setFocusableInTouchMode(true);
						day.setOnFocusChangeListener((View.OnFocusChangeListener) getActivity());

						if (cellprovider.isOldTime) {
							day.setBackgroundResource(R.drawable.yiguotianshu);
						}
						// Backgrounds are applied in order, so today's background wins over the
						// corner one, and the corner wins over the past-day one.
						if (i == TABLE_ROW_NUMS - 1 && j == TABLE_CULM_NUMS - 1) {
							day.setBackgroundResource(R.drawable.weiguotianshu_yuanjiao);
						}
						if (dateobject.isToday()) {
							day.setTextColor(Color.BLUE);
							day.setBackgroundResource(R.drawable.today_bg);
						}
						// The cell's LunarCalendar is stored as its tag, which gives the
						// activity's listeners the date of the clicked cell.
						day.setTag(dateobject);
						row.addView(day);
					}
				}
			}

			view.addView(row);
		}

		return root;
	}
}
