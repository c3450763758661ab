/*
 * Shows a month-paged calendar opened at today's month. When a past or current day cell gains
 * focus, a bottom bar shows that day's audio, video, picture and content counts, read from the
 * local database. onClick pages months, jumps back to today and opens ActivityShuoshuo from the
 * look button. As a Runnable, run counts down showTime each second while the bar is visible and
 * has dohandleMsg hide it.
 */
package com.syrorio.hellobaby;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrorio.hellobaby.adapter.CalendarTableCellProvider;
import com.syrorio.hellobaby.adapter.CarlenderAdpter;
import com.syrorio.hellobaby.db.SqlString;
import com.syrorio.hellobaby.util.calendar.LunarCalendar;

import java.util.Calendar;

public class ActivityCarlendar extends BaseActivity implements
		View.OnClickListener, View.OnFocusChangeListener, Runnable {

	ViewPager viewpager;
	SQLiteDatabase db;
	boolean isfirst = true;
	/**
	 * Pager position of the current month, computed once in initdate; the today button returns to
	 * it.
	 */
	int toadyMoutIndex;
	TextView txtConteneNum;
	TextView txtVideoNum;
	TextView txtAudioNum;
	TextView txtPicNum;
	LinearLayout llayoutBottom;
	Button btnLok;
	Thread localThreat;
	/**
	 * Seconds left before run hides the bottom bar; counts down only while the bar is visible.
	 */
	int showTime;

	@Override
	protected void onCreate(Bundle savedate) {
		super.onCreate(savedate);
		setContentView(R.layout.activity_arlendar);
		initView(savedate);
		initdate(savedate);
		db = globe.getDbHelper().getReadableDatabase();
		System.out.println("toadyMoutIndex==" + toadyMoutIndex);
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		llayoutBottom = (LinearLayout) findViewById(R.id.llayout_bottom_bar);
		// Starts hidden; reshBottomBar reveals it with an animation.
		llayoutBottom.setVisibility(View.GONE);
		btnLok = (Button) findViewById(R.id.btn_look);
		txtConteneNum = (TextView) findViewById(R.id.txt_content_num);
		txtVideoNum = (TextView) findViewById(R.id.txt_video_num);
		txtPicNum = (TextView) findViewById(R.id.txt_pic_num);
		txtAudioNum = (TextView) findViewById(R.id.txt_audio_num);
		super.initView(savedInstanceState);
	}

	/**
	 * Expects at least four counts in the order audio, video, picture, content, as qureyDayInfo
	 * passes them. The look button is hidden when all four are zero, as with the (0, 0, 0, 0) call
	 * from doDayinfo, and the bar animates into view either way.
	 */
	private void reshBottomBar(int... pars) {

		String tiao = getString(R.string.tiao);
		txtAudioNum.setText(pars[0] + tiao);
		txtVideoNum.setText(pars[1] + tiao);
		txtPicNum.setText(pars[2] + tiao);
		txtConteneNum.setText(pars[3] + tiao);
		if (pars[0] == 0 && pars[1] == 0 && pars[2] == 0 && pars[3] == 0) {
			btnLok.setVisibility(View.GONE);
		} else {
			btnLok.setVisibility(View.VISIBLE);
		}

		Animation ani = AnimationUtils.loadAnimation(this,
				R.anim.calender_info_scalin);
		startInfoAnima(llayoutBottom, View.VISIBLE, ani);
	}

	private void initdate(Bundle savedate) {
		toadyMoutIndex = CalendarTableCellProvider
				.getMouthIndex(System.currentTimeMillis());
		viewpager.setAdapter(new CarlenderAdpter(this));
		viewpager.setCurrentItem(toadyMoutIndex);
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		System.out.println("ActivityCarlendar.onClick()");
		int id = v.getId();
		if (id == R.id.btn_next_moth) {
			viewpager.setCurrentItem(viewpager.getCurrentItem() + 1, true);
		} else if (id == R.id.btn_pre_moth) {
			viewpager.setCurrentItem(viewpager.getCurrentItem() - 1, true);
		} else if (id == R.id.btn_today) {
			viewpager.setCurrentItem(toadyMoutIndex, true);
		} else if (id == R.id.btn_look) {
			jumpIntent.setClass(this, ActivityShuoshuo.class);
			startActivity(jumpIntent);
		}

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only gaining focus matters, and only for views tagged with a LunarCalendar, which the
		// cast requires.
		if (hasFocus) {
			Object o = v.getTag();
			if (o != null) {

				LunarCalendar dateobject = (LunarCalendar) v.getTag();
				doDayinfo(dateobject);

			}
		}
	}

	/**
	 * Resets any animation still attached so the new one starts from its beginning, then sets the
	 * visibility before animating.
	 */
	private void startInfoAnima(View v, int visibility, Animation ani) {

		if (v.getAnimation() != null) {
			v.getAnimation().reset();
		}
		v.setVisibility(visibility);
		v.startAnimation(ani);
	}

	/**
	 * Today and past days show the bar, querying counts only if the day has records; future days
	 * hide the bar with an animation if it is showing.
	 */
	private void doDayinfo(LunarCalendar dateobject) {
		if (dateobject != null) {
			if (dateobject.isToday() || dateobject.isOldDay()) {
				if (dateobject.hasRecord) {
					Calendar calendar = Calendar.getInstance();
					calendar.setTimeInMillis(dateobject.getTimeInMillis());
					qureyDayInfo(calendar);
				}
				// The query was only posted to topHandler, so this zero refresh runs first and the
				// query's counts replace it when a row is found.
				reshBottomBar(0, 0, 0, 0);
			} else {
				if (llayoutBottom.getVisibility() == View.VISIBLE) {
					Animation ani = AnimationUtils.loadAnimation(this,
							R.anim.calender_info_scalout);
					startInfoAnima(llayoutBottom, View.INVISIBLE, ani);
				}

			}
		}

	}

	private void qureyDayInfo(final Calendar calendar) {
		// 查询一天的数据
		topHandler.post(new Runnable() {
			public void run() {
				SQLiteDatabase db = globe.getDbHelper()
						.getReadableDatabase();
				// The user's counts of that year, month and day, per type (SqlString.getInfoDay).
				String dayQuery = SqlString.getInfoDay(calendar);
				// Reads only the first row; with no row or a null cursor the counts stay 0 and the
				// bar is not refreshed here.
				Cursor c = db.rawQuery(dayQuery, SqlString.getArgs(calendar.getTimeInMillis(), true));

				int icontentnum = 0;
				int iaudionum = 0;
				int ivideonum = 0;
				int ipicnum = 0;
				if (c != null) {
					if (c.moveToFirst()) {
						icontentnum = c.getInt(c
								.getColumnIndex("contentnum"));
						iaudionum = c.getInt(c.getColumnIndex("audionum"));
						ivideonum = c.getInt(c.getColumnIndex("vidonum"));
						ipicnum = c.getInt(c.getColumnIndex("picnum"));
						reshBottomBar(iaudionum, ivideonum, ipicnum,
								icontentnum);
					}
				}
				c.close();
			}
		});
	}

	@Override
	public void dohandleMsg(Message msg) {
		super.dohandleMsg(msg);
		// message that hides the bottom info bar
		if (msg.what == 18874387) {
			
			// Same reset-then-hide steps as startInfoAnima with INVISIBLE.
			if (llayoutBottom.getAnimation() != null) {
				llayoutBottom.getAnimation().reset();
			}
			Animation ani = AnimationUtils.loadAnimation(this,
					R.anim.calender_info_scalout);
			llayoutBottom.setVisibility(View.INVISIBLE);
			llayoutBottom.startAnimation(ani);

		}
	}

	/**
	 * Loops forever, ticking once a second; showTime drops only while the bar is visible, and the
	 * hide message goes out only on the tick where it reaches exactly 0.
	 */
	@Override
	public void run() {
		while (true) {
			try {
				Thread.sleep(1000L);
				if (llayoutBottom.getVisibility() == View.VISIBLE) {

					showTime--;
					if (showTime == 0) {

						topHandler
								.sendEmptyMessage(18874387);
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

}
