/*
 * Shows the user's posts in a pull-to-refresh list whose adapter reads the shared shuoLists.
 * Worker threads sync posts through ContentManager, and on the UI thread each load replaces the
 * list contents and notifies the adapter. A load starts at creation and on every pull, and
 * scrolling to the end fetches a further page through an AsyncTask. A long press opens a menu
 * whose buttons come back to onClick, which uses the stored row position to toggle a milestone or
 * delete the post in a progress job. Returning from the compose or detail screen rereads the list
 * from the local database.
 */
package com.syrorio.hellobaby;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageView;

import com.syrorio.hellobaby.adapter.ShuoshuoAdpter;
import com.syrorio.hellobaby.db.ShuoShuoTable;
import com.syrorio.hellobaby.mgr.ContentManager;
import com.syrorio.hellobaby.util.AndroidTool;
import com.syrorio.hellobaby.util.AppException;
import com.syrorio.hellobaby.util.ProgressJob;
import com.syrorio.hellobaby.util.ProgressJobUtil;
import com.syrorio.hellobaby.widget.LoadingListView;
import com.syrorio.hellobaby.widget.LoadingListView.OnPullRefreshListener;
import com.syrorio.hellobaby.widget.LoadingListView.OnScrollLoadListener;
import com.syrorio.hellobaby.widget.LongPressAlertDialog;
import com.syrorio.hellobaby.widget.MyScrollLayout;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ActivityShuoshuo extends BaseActivity
	implements OnItemClickListener {
	
	MyScrollLayout scroll;
	/**
	 * Shared by the adapter, the sync callbacks and the menu jobs; it is cleared and refilled in
	 * place, never replaced, so the adapter keeps the same list.
	 */
	List<ShuoShuoTable> shuoLists = new ArrayList<>();
	Button btnMonth;
	ShuoshuoAdpter shuoAdpter;
	LoadingListView shuoListV;
	
	/**
	 * Only TYPE_ALL is handled when the list is requeried; for the other types the list stays
	 * empty after onActivityResult clears it.
	 */
	final int TYPE_ALL = 0, TYPE_MOUTH = 1, TYPE_DAY = 2;
	int showType, mouth, day;
	/*是否首次刷新*/
	private boolean firstRefresh = true;
	
	/*长按列表弹出的菜单*/
	private LongPressAlertDialog lpDialog;
	
	/*长按的列表的位置*/
	private int lp_position;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shuoshuo);
		
		initData(getIntent());
		initView(savedInstanceState);
	}
	
	private void initData(Intent intent) {
		// With no extra the screen falls back to TYPE_ALL, and the month extra is read only when
		// the type is TYPE_MOUTH.
		showType = intent.getIntExtra("shuoshuo_show", TYPE_ALL);
		if(showType == TYPE_MOUTH) {
			mouth = intent.getIntExtra("shuoshuo_show_mouth", 0);
		}
	}
	
	/**
	 * Reads every row whose _userid matches the current user and reverses their order. If the
	 * query throws, nothing is added, so after a caller's clear() the list is empty.
	 */
	private void qureshuoshuo(int type) {
		if(type == TYPE_ALL) {
			try {
				HashMap<String, Object> valuse = new HashMap<>();
				valuse.put("_userid", globe.user);
				shuoLists.addAll(Globe.globe.getDbHelper().getshuosDao().queryForFieldValues(valuse));
				Collections.reverse(shuoLists);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void initView(Bundle savedInstanceState) {
		shuoListV = (LoadingListView) findViewById(R.id.list);

		shuoAdpter = new ShuoshuoAdpter(shuoListV, this, shuoLists);
		shuoListV.setAdapter(shuoAdpter);

		scroll = (MyScrollLayout)findViewById(R.id.myScrollLayout1);
		// Screen 1 is the list side at start; the menu button flips between screens 0 and 1.
		scroll.setCurScreen(1);
		
		btnMonth = (Button) findViewById(R.id.btn_top_left);
		
		btnMonth.setBackgroundResource(R.drawable.icon_time);
		btnMonth.setTextColor(getResources().getColor(R.color.white));
		
		
		shuoListV.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The list's own scroll handlers get each event forwarded, so its loading logic
				// still runs while this listener is set.
				shuoListV.onScrollStateChanged(view, scrollState);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				shuoListV.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				// The first visible row sets the month button, e.g. scrolling from posts of month
				// 5 into month 4 shows "4月".
				ShuoShuoTable item = shuoAdpter.getItem(firstVisibleItem);
				if(item != null) {
					updateMonthBtn(item.get_mouth());
				}
			}
		});
		
		shuoListV.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The list position is one higher than the adapter index, so position 1 opens
				// shuoLists.get(0); the raw position goes into the detail intent.
				ShuoShuoTable item = shuoAdpter.getItem(position - 1);
				if(item != null) {
					jumpIntent.setClass(ActivityShuoshuo.this,ActShuoShuoDetail.class);
					jumpIntent.putExtra("shuoshuo_id", item.getId());
					jumpIntent.putExtra("_index", position);
					startActivityForResult(jumpIntent, 17825812);
				}
			}
		});
		
		shuoListV.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				ShuoShuoTable item = shuoAdpter.getItem(position - 1);
				// The header and footer rows have no item and no menu.
				if(item == null) {
					return false;
				}
				boolean isMilestone = item.isMileStore();
				
				lpDialog = new LongPressAlertDialog(ActivityShuoshuo.this);
				lpDialog.show();
				// Menu button clicks are routed to this activity's onClick, which reads
				// lp_position, so the position is kept until the next long press.
				lpDialog.setClickListener(ActivityShuoshuo.this);
				lpDialog.mark(isMilestone);
				lp_position = position;
				return true;
			}
		});
		
		shuoListV.setOnPullRefreshListener(new OnLoadingListener());
		shuoListV.setOnScrollLoadListener(new ScrollLoadingListener());
		shuoListV.setAutoLoad(true);
		
		ImageView addBtn = (ImageView) findViewById(R.id.btn_top_right_image_style);
		addBtn.setVisibility(View.VISIBLE);
		addBtn.setOnClickListener(this);
		
		/*自动更新列表数据*/
		shuoListV.pullRefreshing();
		
		// The first sync runs on a plain thread right away; the pull started just above is closed
		// when that sync reports back.
		Thread t = new Thread(new LoadingItems());
		t.start();
	}

	@Override
	public void onClick(View v) {
		Intent jumpintent = new Intent();
		int viewid = v.getId();
		if (viewid == R.id.btn_break) {
			finish();
		} else if (viewid == R.id.btn_menu) {
			if (scroll.getCurScreen() == 0) {
				scroll.snapToScreen(1);
			} else {
				scroll.snapToScreen(0);
			}
		} else if (viewid == R.id.btn_home) {
			jumpintent.setClass(ActivityShuoshuo.this, ActivityMainWithTab.class);
			startActivity(jumpintent);
			finish();
		} else if (viewid == R.id.btn_top_right_image_style) {
			jumpintent.setClass(ActivityShuoshuo.this, ActivityNewShuoshuo.class);
			startActivityForResult(jumpintent, 17891347);
		} else if(viewid == R.id.btn_list_lp_fenxiang) {
			AndroidTool.showCenterToast(this, "开发中");
			lpDialog.dismiss();
		} else if(viewid == R.id.btn_list_lp_lichengbei) {
			ProgressJob r = new ProgressJob(){

				@Override
				public void run() {
					// Runs in the progress job, off the UI thread; it flips the flag and, when the
					// post becomes a milestone, clears the milestone and mark on every other post
					// of that calendar day.
					ShuoShuoTable item = shuoAdpter.getItem(lp_position - 1);
					boolean willMile = !item.isMileStore();
					ContentManager.getInstance().updateMilestone(item, willMile);
					if(willMile) {
						Date date = new Date(item.getMills());
						Calendar calendar = Calendar.getInstance();
						calendar.setTime(date);
						// Sets the time to midnight of the post's day, e.g. a post at 14:30 gives
						// that day's 00:00:00 as startTime and startTime plus 86,400,000 ms (24
						// hours) as endTime.
						calendar.set(calendar.get(Calendar.YEAR),  calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
						Long startTime = calendar.getTimeInMillis();
						Long endTime = startTime + 86400000L;
						for(ShuoShuoTable shuoshuo : shuoLists) {
							long m = shuoshuo.getMills();
							// The comparisons are strict and the chosen post is skipped by id, so
							// only other posts inside the day are unset and written back.
							if(m > startTime && m < endTime && item.getId() != shuoshuo.getId()) {
								shuoshuo.setMileStore(false);
								shuoshuo.setMark(false);
								shuoshuo.set_userId(Globe.globe.user);
								try {
									Globe.globe.getDbHelper().getshuosDao().update(shuoshuo);
								} catch (SQLException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}

				@Override
				public void runAfterOnUI() {
					shuoAdpter.notifyDataSetChanged();
					lpDialog.dismiss();
				}
			};
			ProgressJobUtil.doProgressTask(this, r, "同步中,请稍候...");
		} else if(viewid == R.id.btn_list_lp_del) {
			ProgressJob r = new ProgressJob(){
				// Set in run() only when deleteContent returns without an SQLException, and read
				// later in runAfterOnUI.
				boolean deleted;

				@Override
				public void run() {
					ShuoShuoTable item = shuoAdpter.getItem(lp_position - 1);
					try {
						ContentManager.getInstance().deleteContent(item);
						deleted = true;
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void runAfterOnUI() {
					// The row leaves the list only when the database delete went through, and only
					// here on the UI thread, where the adapter reads the list.
					if(deleted) {
						shuoLists.remove(lp_position - 1);
					}
					shuoAdpter.notifyDataSetChanged();
					lpDialog.dismiss();
				}
			};
			ProgressJobUtil.doProgressTask(this, r, "同步中,请稍候...");
		}
	}

	/**
	 * Starts at 0, so the first real month seen always posts an update.
	 */
	private int currentMonth;
	private void updateMonthBtn(int month) {
		// A message is posted only when the month changes, which keeps steady scrolling in one
		// month from flooding the handler.
		if(currentMonth != month) {
			currentMonth = month;
			Message message = handler.obtainMessage();
			message.what = 19922960;
			// The handler reads currentMonth when the message is handled, so if several changes
			// land within the 50 ms it shows the latest month.
			handler.sendMessageDelayed(message, 50);
		}
	}
	
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 19922960) {
				btnMonth.setVisibility(View.VISIBLE);
				btnMonth.setText(currentMonth + "月");
			}
		}
		
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 17891347) {
				System.out.println("new shuoshuo ok return");
				// Both request codes rebuild the list from the local database through
				// qureshuoshuo, not from ContentManager's synced list.
				shuoLists.clear();
				qureshuoshuo(showType);
				
				shuoAdpter.notifyDataSetChanged();
			} else if(requestCode == 17825812) {//从说说详情返回刷新列表
				shuoLists.clear();
				qureshuoshuo(showType);
				shuoAdpter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		jumpIntent.setClass(this, ActShuoShuoDetail.class);
		startActivity(jumpIntent);
	}
	
	
	/*执行联网获取服务器数据*/
	private class LoadingItems implements Runnable {

		/**
		 * A sync count of exactly 10 marks that more pages may exist.
		 */
		private boolean canLoadMore;
		
		@Override
		public void run() {
			try {
				// syncShuoshuo runs on the worker thread; the list is only touched inside
				// runOnUiThread, where the adapter reads it.
				canLoadMore  = ContentManager.getInstance().syncShuoshuo(1) == 10;
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						shuoLists.clear();
						shuoLists.addAll(ContentManager.getInstance().getShuoList());
						shuoAdpter.notifyDataSetChanged();
						
						shuoListV.isPullRefreshSuccess(true, "刷新成功");
						// Scroll loading is switched back on only after the first refresh that
						// returned a full batch; later pulls leave it alone.
						if(canLoadMore && firstRefresh) {
							shuoListV.isScrollLoadAll(false);
							firstRefresh = false;
						}
					}
				});
			} catch (Exception e) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						shuoListV.isPullRefreshSuccess(true, "网络异常");
					}
				});
				
			}
		}
	}

	/*处理页面监听，用于下拉刷新*/
	private class OnLoadingListener implements OnPullRefreshListener {

		@Override
		public void onPullRefresh() {
			Thread t = new Thread(new LoadingItems());
			t.start();
		}
		
	}

	/*加载历史说说数据，用于翻页*/
	private class LoadingHistoryItems extends AsyncTask<Integer, Integer, Integer> {

		private boolean canLoadMore = false;
		
		@Override
		protected Integer doInBackground(final Integer... params) {
			try {
				// Argument 2 asks for the next page, where LoadingItems passes 1; the UI update
				// still replaces the whole list with ContentManager's current list.
				canLoadMore = ContentManager.getInstance().syncShuoshuo(2) == 10;
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						shuoLists.clear();
						shuoLists.addAll(ContentManager.getInstance().getShuoList());
						shuoAdpter.notifyDataSetChanged();
					}
				});
			} catch (AppException e) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						shuoListV.isPullRefreshSuccess(true, "网络异常");
					}
				});
				
				e.printStackTrace();
			}
			// The result is unused; onPostExecute reads canLoadMore, which doInBackground set.
			return null;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			// Scroll loading is switched back on only when the page came back full, so a short
			// page leaves it as the list set it after calling onScrollLoad.
			if(canLoadMore) {
				shuoListV.isScrollLoadAll(false);
			}
			super.onPostExecute(result);
		}
		
		
	}
	
	
	/*处理页面监听，用于滚动加载*/
	private class ScrollLoadingListener implements OnScrollLoadListener {

		@Override
		public void onScrollLoad() {
			// Every scroll-load event starts a new task.
			new LoadingHistoryItems().execute(0);
		}

	}
	
}
