/*
 * Dialog fragment for a calendar week with three buttons. The first two fetch a calendar tip for
 * the week through UserManager inside a ProgressJob shown with a loading message, and on success
 * open ActivityDetailWeb at a detail page for the returned id; the third closes the dialog. Only
 * the week number is kept across recreation, and a new YunCalendarWeek is built from it. setWeek
 * must be called before the dialog is shown, because the click handlers and onSaveInstanceState
 * read week.
 */
package com.syrorio.hellobaby.widget;

import com.syrorio.hellobaby.setting.GlobalSettings;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.syrorio.hellobaby.ActivityDetailWeb;
import com.syrorio.hellobaby.R;
import com.syrorio.hellobaby.bean.CalendarTipResponse;
import com.syrorio.hellobaby.bean.YunCalendarWeek;
import com.syrorio.hellobaby.mgr.UserManager;
import com.syrorio.hellobaby.util.AppException;
import com.syrorio.hellobaby.util.MsgWhat;
import com.syrorio.hellobaby.util.ProgressJob;
import com.syrorio.hellobaby.util.ProgressJobUtil;

/**
 * 日历的首页图片点击 dialog
 * 
 */
public class YunCalendarTipDialog extends DialogFragment {
	private YunCalendarWeek week;
	private View tipFirstBtn;
	private View tipSecondBtn;

	/**
	 * @param pweek
	 *            要显示详情的日期
	 */
	public void setWeek(YunCalendarWeek pweek) {
		this.week = pweek;
	}

	public YunCalendarWeek getWeek() {
		return week;
	}

	public void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			int weekCount = savedInstanceState.getInt("week");
			this.week = new YunCalendarWeek(weekCount);
		}

		super.onCreate(savedInstanceState);
	}

	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dlg = new Dialog(getActivity(), R.style.DialogStyle);

		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.yun_calendar_tip_dialog, null,
				false);
		this.tipFirstBtn = view
				.findViewById(R.id.yun_calendar_tip_dialog_btn_1);

		this.tipFirstBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The week number is read at click time; run fills response, which stays null when
				// getCalendarTips throws AppException because the exception is only printed, and
				// runAfterOnUI reads it afterwards.
				final int weekCount = week.getWeek();
				ProgressJob job = new ProgressJob() {
					CalendarTipResponse response;

					@Override
					public void run() {
						try {
							// The first button asks for tips with 2 as the first argument; the
							// second button passes 4, the other arguments being the same -1, week,
							// -1.
							response = UserManager.getInstance()
									.getCalendarTips(2, -1, weekCount, -1);
						} catch (AppException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void runAfterOnUI() {
						// A null response, meaning the request threw, and a status other than 1000
						// both show the same network error.
						if (response == null
								|| response.statusCode != MsgWhat.SUCCESS) {
							Toast.makeText(getActivity(), "网络响应异常",
									Toast.LENGTH_SHORT).show();
						} else {
							if (response.getData() == null) {
								Toast.makeText(getActivity(), "暂无数据",
										Toast.LENGTH_SHORT).show();
							} else {
								// The detail address is built from the configured server host, a
								// fixed port and path, and the tip id from the response.
								String url = "http://" + GlobalSettings.SERVER_HOST + ":8456/hellobaby/appMain/viewCalenRemin.do?id="
										+ response.getData().getId();
								Intent jumpIntent = new Intent();
								jumpIntent.putExtra("url", url);
								jumpIntent.putExtra("title", "详情");
								// ActivityDetailWeb receives the address, a title and an
								// orientation of 0 as extras.
								jumpIntent.putExtra("orientation", 0);
								jumpIntent.setClass(getActivity(),
										ActivityDetailWeb.class);
								startActivity(jumpIntent);
							}
						}
					}
				};
				// The job is handed to ProgressJobUtil with the hosting activity and a loading
				// message shown while it works.
				ProgressJobUtil.doProgressTask(YunCalendarTipDialog.this
						.getActivity(), job, "加载中...");

			}
		});

		this.tipSecondBtn = view
				.findViewById(R.id.yun_calendar_tip_dialog_btn_2);

		this.tipSecondBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final int weekCount = week.getWeek();
				// Weeks before 12 get a toast and no request is made.
				if (weekCount < 12) {
					Toast.makeText(getActivity(), "十二周以前没有产检项目。",
							Toast.LENGTH_SHORT).show();
				} else {
					ProgressJob job = new ProgressJob() {
						CalendarTipResponse response;

						@Override
						public void run() {
							try {
								response = UserManager.getInstance()
										.getCalendarTips(4, -1, weekCount, -1);
							} catch (AppException e) {
								e.printStackTrace();
							}

						}

						@Override
						public void runAfterOnUI() {
							if (response == null
									|| response.statusCode != MsgWhat.SUCCESS) {
								Toast.makeText(getActivity(), "网络响应异常",
										Toast.LENGTH_SHORT).show();
							} else {
								if (response.getData() == null) {
									Toast.makeText(getActivity(), "暂无数据",
											Toast.LENGTH_SHORT).show();
								} else {
									String url = "http://" + GlobalSettings.SERVER_HOST + ":8456/hellobaby/appMain/viewCalenRemin.do?id="
											+ response.getData().getId();
									Intent jumpIntent = new Intent();
									jumpIntent.putExtra("url", url);
									jumpIntent.putExtra("title", "详情");
									jumpIntent.putExtra("orientation", 0);
									jumpIntent.setClass(getActivity(),
											ActivityDetailWeb.class);
									startActivity(jumpIntent);
								}
							}
						}
					};
					ProgressJobUtil.doProgressTask(YunCalendarTipDialog.this
							.getActivity(), job, "加载中...");
				}
			}
		});

		View cancelBtn = view.findViewById(R.id.yun_calendar_tip_dialog_btn_3);

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		dlg.setContentView(view);

		return dlg;
	}

	public void onSaveInstanceState(Bundle outState) {
		// week must be non-null here, so the dialog needs setWeek before it can save its state.
		outState.putInt("week", this.week.getWeek());
		super.onSaveInstanceState(outState);
	}

}
