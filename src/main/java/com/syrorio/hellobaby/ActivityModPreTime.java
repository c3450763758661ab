/*
 * Lets the user change one date stored on the current user and send it to the server. The screen
 * starts at the user's stored pre-time value. A date picker dialog passes each pick to
 * checkDateLegal, and every accepted pick updates the year, month and day labels and the formatted
 * userTime string. The submit button sends userTime on a worker thread, and the reply comes back
 * through topHandler to dohandleMsg, which closes the screen on success. usertype picks the
 * due-date rules or the birth-date rules, and timeType records which picker was opened.
 */
package com.syrorio.hellobaby;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.syrorio.hellobaby.bean.BasicResponse;
import com.syrorio.hellobaby.mgr.UserManager;
import com.syrorio.hellobaby.util.AndroidTool;
import com.syrorio.hellobaby.util.MsgWhat;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class ActivityModPreTime extends BaseActivity {
	TextView txtYear, txtMoth, txtDay, txtTimeTile;
	Button btnNext;
	Calendar calendar;
	/**
	 * Read from the current user's type id in onCreate. Only 0 and 1 are handled: with any other
	 * value the time row opens no picker, and checkDateLegal changes nothing and returns true.
	 */
	int usertype = 0;// 0:待产妈妈 1：宝妈
	/**
	 * Text that doModPreTime submits. Every reshTimeShow call rewrites it, so it matches the
	 * labels, which can differ from the calendar field after a last-period pick.
	 */
	String userTime;
	// 当前选择的日期类型（0：预产期， 1：末次月经时间）
	int timeType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mod_pre_time);
		calendar = Calendar.getInstance();
		// Seeds calendar from the stored millis, so the first labels and userTime show the saved
		// date.
		calendar.setTimeInMillis(globe.getCurrentUser().get_pretime());
		usertype = globe.getCurrentUser().get_type().get_id();
		title = "修改预产期";
		initView(savedInstanceState);
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		Button btnBack = (Button) findViewById(R.id.btn_top_left);
		btnBack.setBackgroundResource(R.drawable.icon_fanhui);
		btnBack.setVisibility(View.VISIBLE);
		Button btnSave = (Button) findViewById(R.id.btn_top_right);
		btnSave.setBackgroundResource(R.drawable.btn_save);
		btnSave.setVisibility(View.VISIBLE);
		btnSave.setText("提交");
		btnSave.setOnClickListener(this);
		btnNext = (Button) findViewById(R.id.bt_next2);
		btnNext.setVisibility(View.GONE);
		txtYear = (TextView) findViewById(R.id.txt_year);
		txtMoth = (TextView) findViewById(R.id.txt_month);
		txtDay = (TextView) findViewById(R.id.txt_day);
		txtTimeTile = (TextView) findViewById(R.id.txt_time_title);
		reshTimeShow(calendar);
	}

	private void reshTimeShow(Calendar c) {
		int y = c.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so January (0) is shown as 1月.
		int m = c.get(Calendar.MONTH) + 1;
		int d = c.get(Calendar.DAY_OF_MONTH);
		txtYear.setText(y + "年");
		txtMoth.setText(m + "月");
		txtDay.setText(d + "日");
		userTime = AndroidTool.dateformat_all.format(c.getTime());
	}

	// 显示日期选择器
	private void popPicker(String t, Calendar calen) {
		View view = View.inflate(ActivityModPreTime.this,
				R.layout.pre_time_layout, null);
		final DatePicker datePicker = (DatePicker) view
				.findViewById(R.id.date_picker);
		AlertDialog.Builder datebuilder = new AlertDialog.Builder(ActivityModPreTime.this);
		// 初始化日期
		datePicker.init(calen.get(Calendar.YEAR),
				calen.get(Calendar.MONTH), calen.get(Calendar.DAY_OF_MONTH),
				null);
		datebuilder.setView(view);
		datebuilder.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 日期监听函数
						Calendar piccalendar = Calendar.getInstance();
						// A fresh Calendar keeps the current time of day; only year, month and day
						// are replaced by the picked values.
						piccalendar.set(datePicker.getYear(),
								datePicker.getMonth(),
								datePicker.getDayOfMonth());
						// When the date is rejected, checkDateLegal shows a toast and reopens the
						// picker itself, so the dialog keeps returning until an acceptable date is
						// chosen.
						checkDateLegal(piccalendar);
					}
				});
		datebuilder.setTitle(t);
		datebuilder.show();
	}

	@Override
	public void onClick(View v) {
		int viewid = v.getId();
		if (viewid == R.id.btn_top_right) {
			doModPreTime();
		} else if (viewid == R.id.rl_time) {
			// 显示日期选择
			timeType = 0;
			if (usertype == 0) {
				popPicker(getString(R.string.title_data_pik), calendar);
			} else if (usertype == 1) {
				popPicker("请选择宝宝出生日期", calendar);
			}
		}

		else if (viewid == R.id.bt_unknow_time) {
			timeType = 1;
			// 不知道目前宫孕时间
			popPicker("您最后一次月经时间是？", calendar);
		}
	}

	/**
	 * For usertype 0 with timeType 0, a due date before the start of today is rejected. A
	 * last-period date (timeType 1) or a baby's birth date (usertype 1) after the end of today is
	 * rejected. Accepted dates are copied into calendar and shown.
	 */
	private boolean checkDateLegal(Calendar calend) {
		boolean islegal = true;
		if (usertype == 0) {
			if (timeType == 0) {
				if (calend.before(AndroidTool.ToadyCalenderstart)) {
					islegal = false;
					showCenterToast(getString(R.string.w_pretime_error));
					popPicker(getString(R.string.title_data_pik), calend);
				} else {
					calendar.set(calend.get(Calendar.YEAR),
							calend.get(Calendar.MONTH),
							calend.get(Calendar.DAY_OF_MONTH));
					reshTimeShow(calend);
				}
			} else if (timeType == 1) {
				if (calend.after(AndroidTool.ToadyCalenderend)) {
					islegal = false;
					showCenterToast("亲，时间错了！");
					popPicker(getString(R.string.title_data_pik), calend);
				} else {
					// calendar keeps the picked period date, while calend is moved forward 280
					// days and shown, so the labels and userTime carry the due date. For example,
					// 1 January of a non-leap year becomes 8 October.
					calendar.set(calend.get(Calendar.YEAR),
							calend.get(Calendar.MONTH),
							calend.get(Calendar.DAY_OF_MONTH));
					// 末次月经时间加280天即为预产期
					calend.setTimeInMillis(calend.getTimeInMillis()
							+ 1000L * 3600 * 24 * 280);
					reshTimeShow(calend);
					islegal = true;
				}
			}
		} else if (usertype == 1) {
			if (calend.after(AndroidTool.ToadyCalenderend)) {
				islegal = false;
				showCenterToast("亲，时间错了！");
				popPicker("请选择宝宝出生日期", calend);
			} else {
				calendar.set(calend.get(Calendar.YEAR),
						calend.get(Calendar.MONTH),
						calend.get(Calendar.DAY_OF_MONTH));
				reshTimeShow(calend);
			}
		}
		return islegal;
	}

	@Override
	public void dohandleMsg(Message msg) {

		// msg.what holds the server status code set in doModPreTime, so only a reply whose code
		// equals MsgWhat.SUCCESS closes the progress and finishes the screen. Every message is
		// still passed on to super.
		if (msg.what == MsgWhat.SUCCESS) {
			closeProgress();
			String tip = "新的预产期将在下次登录生效";
			showCenterToast(tip);
			finish();
		}
		super.dohandleMsg(msg);
	}

	private void doModPreTime() {

		openProgress("请稍候...");
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = Message.obtain();

				Map<String, Object> params = new HashMap<String, Object>();
				// This is the only field sent. Its value is the userTime text from the last
				// accepted pick, or the initial stored date if nothing was picked.
				params.put("pregTime", userTime);

				try {
					BasicResponse result = UserManager.getInstance().updateInfo(params);
					msg.what = result.getStatusCode();
					msg.obj = result;
					msg.arg1 = result.getStatusCode();
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception, including a network failure, is reported as LOCAL_FAIL with
					// the exception as obj.
					msg.what = MsgWhat.LOCAL_FAIL;
					msg.obj = e;
				}
				topHandler.sendMessage(msg);
			}

		}).start();
	}

}
