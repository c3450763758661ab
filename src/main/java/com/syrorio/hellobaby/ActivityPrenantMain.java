/*
 * Pregnancy knowledge screen with three tabbed fragments in a ViewPager driven by a
 * PagerSlidingTabStrip, plus a top-right badge counting the current week's unfinished tasks. The
 * badge is refreshed in onResume for a logged-in user and whenever a User is posted on EventBus.
 * Tapping the badge area syncs task state inside a progress job and opens ActivityPregnantList
 * only if the sync succeeds. A user who is not logged in is sent to the login screen instead.
 */
package com.syrorio.hellobaby;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrorio.hellobaby.db.PregnantTablet;
import com.syrorio.hellobaby.db.User;
import com.syrorio.hellobaby.mgr.UserManager;
import com.syrorio.hellobaby.util.ProgressJob;
import com.syrorio.hellobaby.util.ProgressJobUtil;
import com.syrorio.hellobaby.widget.PagerSlidingTabStrip;

import de.greenrobot.event.EventBus;

public class ActivityPrenantMain extends BaseFragmentActivity implements
		View.OnClickListener {
	private PagerSlidingTabStrip tabStrip;
	private ViewPager viewPager;
	private MyPagerAdapter adapter;
	private RelativeLayout rlRight;
	private TextView txtNumber;
	private EventBus evenbus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pregnant_layout);
		evenbus = EventBus.getDefault();
		evenbus.register(this);
		initView(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The badge is refreshed only for a logged-in user; otherwise it keeps the invisible state
		// set in initView.
		if (UserManager.getInstance().isLogin())
			onEventMainThread(Globe.globe.user);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		evenbus.unregister(this);
	}

	public void onEventMainThread(User user) {
		SQLiteDatabase premdb = Globe.globe.getDB();
		// Counts rows of the user's week whose _finish is 0; 3 such rows show "3", while zero rows
		// or a null cursor hide the badge.
		Cursor c = premdb.query(
				PregnantTablet.TABLET_NAME,
				null,
				PregnantTablet._week + "=? and " + PregnantTablet._finish
						+ "=?", new String[] { String.valueOf(user.getYunWeek()),
						String.valueOf(0) }, null, null, null);
		if (c != null) {
			if (c.getCount() > 0) {
				txtNumber.setVisibility(View.VISIBLE);
				txtNumber.setText(String.valueOf(c.getCount()));
			}else
				txtNumber.setVisibility(View.INVISIBLE);
			c.close();
		} else {
			txtNumber.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		title = "孕知识";
		rlRight = (RelativeLayout) findViewById(R.id.rl_pregnant);
		rlRight.setVisibility(View.VISIBLE);
		txtNumber = (TextView) findViewById(R.id.tv_number);
		txtNumber.setVisibility(View.INVISIBLE);
		super.initView(savedInstanceState);
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.preg_knowledge_page_tabs);
		viewPager = (ViewPager) findViewById(R.id.preg_knowledge_page_viewpager);
		adapter = new MyPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);
		// A margin of 0 dp converts to 0 pixels, so pages sit edge to edge.
		final int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 0, getResources()
						.getDisplayMetrics());
		viewPager.setPageMargin(pageMargin);
		setTabsValue();
		tabStrip.setViewPager(viewPager);
	}

	private void setTabsValue() {
		// 获取屏幕的宽和高
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// 设置Tab是自动填充满屏幕的
		tabStrip.setShouldExpand(true);
		// 设置Tab的分割线颜色
		tabStrip.setDividerColor(Color.parseColor("#e0e0e0"));
		// 设置Tab底部线的高度
		tabStrip.setUnderlineHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 1, dm));
		// 设置Tab Indicator的高度
		tabStrip.setIndicatorHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 2, dm));
		// 设置Tab标题文字的大小
		tabStrip.setTextSize((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 16, dm));
		// 设置Tab标题文字的颜色
		tabStrip.setTextColorResource(R.color.black);
		// 设置Tab Indicator的颜色
		tabStrip.setSelectedIndicatorColor(Color.parseColor("#FF6C9F"));
		tabStrip.setIndicatorColor(Color.parseColor("#FF6C9F")); // 粉色
		tabStrip.setBackgroundResource(R.color.gray_with_text);
	}

	/**
	 * The page count comes from TITLES, and the fragments array is sized 3 to match it, so the two
	 * must change together.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {

		private final String[] TITLES = { "健康护理", "营养饮食", "专家解答" };
		private Fragment[] fragments = new Fragment[3];

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}

		@Override
		public Fragment getItem(int position) {
			// Each page fragment is created on first request and cached, so later calls for the
			// same position return the same instance.
			if (fragments[position] == null) {
				if (position == 0) {
					fragments[position] = new FragmentHealthCare();
				} else if (position == 1) {
					fragments[position] = new FragmentHealthFood();
				} else if (position == 2) {
					fragments[position] = new FragmentHealthDoctor();
				}
			}
			return fragments[position];
		}

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rl_pregnant) {
			// 如果用户已经登录查询用户已完成的任务
			if (UserManager.getInstance().isLogin()) {
				ProgressJobUtil.doProgressTask(this, new QueryPregTaskJob(),
						"加载中，请稍候...");
			} else {
				// 否则提示用户登录
				Intent jump = new Intent();
				jump.setClass(this, ActivityLoginNew.class);
				startActivity(jump);
			}
		}

	}

	/**
	 * The success flag carries the result of syncPregTaskState from run to runAfterOnUI; when it
	 * is false nothing opens.
	 */
	private class QueryPregTaskJob implements ProgressJob {
		private boolean success;

		@Override
		public void run() {
			success = Globe.globe.pregTaskManager.syncPregTaskState();
		}

		@Override
		public void runAfterOnUI() {
			if (success) {
				Intent intentPlv = new Intent();
				intentPlv.setClass(ActivityPrenantMain.this,
						ActivityPregnantList.class);
				startActivity(intentPlv);
			}
		}
	}
}
