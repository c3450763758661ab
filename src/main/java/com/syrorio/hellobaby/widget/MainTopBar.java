/*
 * Builds a top bar with a title, today's date, a days-remaining count and a broadcast message.
 * Every attached instance is kept in the static allitemList, so the static reshDate and the
 * instance method reshBroadMsg update all visible bars at once. All bars share one static olddate,
 * set to midnight of the day the class was loaded and advanced by reshDate. The remaining-days
 * count appears only when Globe.globe.user is non-null.
 */
package com.syrorio.hellobaby.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrorio.hellobaby.Globe;
import com.syrorio.hellobaby.R;
import com.syrorio.hellobaby.util.AndroidTool;
import com.syrorio.hellobaby.util.calendar.DateStaticData;

import java.util.ArrayList;
import java.util.Date;

/**
 * 描述：顶部栏，显示标题、日期、剩余天数和广播消息
 */
public class MainTopBar extends RelativeLayout {

	/**
	 * Entries are added in onAttachedToWindow and removed in onDetachedFromWindow, so only bars
	 * currently attached are updated.
	 */
	public static ArrayList<MainTopBar> allitemList = new ArrayList<MainTopBar>();
	private TextView txtTitle;
	private TextView txtRemainTime;
	private TextView txtTodayDate;
	public static String barodMsgs;
	private TextView txtBoadcast;
	private static Date olddate = new Date(System.currentTimeMillis());
	private RelativeLayout root;

	static {
		// Truncates the load time to local midnight, then drops leftover milliseconds by integer
		// division by 1000 and multiplication by 1000.
		olddate.setHours(0);
		olddate.setMinutes(0);
		olddate.setSeconds(0);
		olddate.setTime(olddate.getTime() / 1000 * 1000);
	}

	public MainTopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		root = (RelativeLayout) ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.main_top_laout, this);

		txtTitle = (TextView) root.findViewById(R.id.txt_title);
		txtRemainTime = (TextView) root.findViewById(R.id.txt_remain_time);
		txtBoadcast = (TextView) root.findViewById(R.id.txt_broadcast_msg);
		txtTodayDate = (TextView) root.findViewById(R.id.txt_today_date);

		setViewDate();
		setMsgView("没有广播消息");
	}

	public void setTile(String t) {
		txtTitle.setText(t);
	}

	public void setViewDate() {

		if (olddate != null) {
			txtTodayDate.setText(AndroidTool.dateformat_ymd.format(olddate));
		}
		if (Globe.globe.user != null && olddate != null) {
			// Difference from the stored midnight, divided by DateStaticData.DAYMILLS and
			// truncated to an int; for example, 2.5 units becomes 2.
			int raminday = (int) ((Globe.globe.user.get_pretime() - olddate
					.getTime()) / DateStaticData.DAYMILLS);
			txtRemainTime.setText("" + raminday);
		}

	}

	public void setMsgView(String s) {
		txtBoadcast.setText("" + s);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		allitemList.add(this);

	}

	public static void setBroadMsg() {

	}

	public static void reshDate(Long mills) {
		Date newdate = new Date(mills);

		// Advances the shared date by at most one step per call, and only when the given time is
		// more than one DAYMILLS past it.
		if (newdate.getTime() > olddate.getTime() + DateStaticData.DAYMILLS) {
			olddate.setTime(olddate.getTime() + DateStaticData.DAYMILLS);
		}

		for (int i = 0; i < allitemList.size(); i++) {
			allitemList.get(i).setViewDate();
		}

	}

	public void reshBroadMsg(String s) {

		for (int i = 0; i < allitemList.size(); i++) {
			// An instance method, but it writes to every registered bar, including this one.
			allitemList.get(i).txtBoadcast.setText("" + s);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		allitemList.remove(this);
	}

}
