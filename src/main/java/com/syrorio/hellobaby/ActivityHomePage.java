/*
 * Home screen that shows a day count from the logged-in user's getLeftYunDay, split across three
 * digit views, above a milestone list that loads off the main thread. initView wires the clicks
 * and starts the first load. Each load runs ContentManager.syncMilestone on a new thread, then
 * refills the shared milestoneList on the UI thread and updates the adapter and pull-refresh
 * header. Add-photo opens a dialog whose buttons come back to this activity's onClick, and a
 * successful camera or import result triggers the same reload.
 */
package com.syrorio.hellobaby;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrorio.hellobaby.adapter.MilestoneNewAdapter;
import com.syrorio.hellobaby.bean.Milestone;
import com.syrorio.hellobaby.db.PhotoItem;
import com.syrorio.hellobaby.mgr.ContentManager;
import com.syrorio.hellobaby.util.AndroidTool;
import com.syrorio.hellobaby.util.StoreUtil;
import com.syrorio.hellobaby.widget.GrayStyleAlertDialog;
import com.syrorio.hellobaby.widget.LoadingListView;

import java.util.ArrayList;
import java.util.List;

//主界面
public class ActivityHomePage extends Activity implements View.OnClickListener {

	private TextView highBitOfDateTextView;
	private TextView midBitOfDateTextView;
	private TextView lowBitOfDateTextView;
	private ImageView addPhotoBtn, addShuoshuoBtn;

	private ImageButton btnFriendrelat;
	private GrayStyleAlertDialog dlg;
	/**
	 * Shared with the adapter: each load changes this same list in place, so the field must not be
	 * reassigned.
	 */
	private List<Milestone> milestoneList = new ArrayList<Milestone>();
	private LoadingListView milestoneListView;
	private MilestoneNewAdapter milestoneListAdapter;
	private boolean refreshing = false;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		initView();

		// The digits stay 0 when there is no global user, so the views then show just "0".
		int high_bit = 0;
		int mid_bit = 0;
		int low_bit = 0;
        
		Log.i("NO_TAG", "获取Globe:"+Globe.globe.toString());
		if (Globe.globe != null && Globe.globe.user != null) {
			int day = Globe.globe.user.getLeftYunDay();
			// Splits the count into decimal digits, e.g. 123 gives high 1, mid 12 - 10 = 2, low
			// 123 - 100 - 20 = 3.
			high_bit = day / 100;
			mid_bit = day / 10 - high_bit * 10;
			low_bit = day - high_bit * 100 - mid_bit * 10;
		}

		// Leading zero digits are blanked, so 7 shows as just "7" and 45 as "4" "5", while the low
		// digit is always shown.
		if (high_bit == 0) {
			highBitOfDateTextView.setText("");
		} else {
			highBitOfDateTextView.setText("" + high_bit);
		}
		if (high_bit == 0 && mid_bit == 0) {
			midBitOfDateTextView.setText("");
		} else {
			midBitOfDateTextView.setText("" + mid_bit);
		}
		lowBitOfDateTextView.setText("" + low_bit);
	}

	private void onUserSettingClick() {
	}
    
	@Override
	protected void onResume() {
		super.onResume();
	}

	private void onAddPhotoBtnClick() {
		dlg = new GrayStyleAlertDialog(this);
		dlg.show();
		dlg.setLeftText("导入照片");
		dlg.setClickListener(this);
	}

	private void onAddShuoshouBtnClick() {
		Intent jumpIntent = new Intent();
		jumpIntent.setClass(this, ActivityNewShuoshuo.class);
		startActivity(jumpIntent);
	}
    
    
	/**初始化界面上的各个组件对象*/
	private void initView() {

	 	btnFriendrelat=(ImageButton) findViewById(R.id.btn_home_head_right);
	 	btnFriendrelat.setOnClickListener(this);
	 		
		highBitOfDateTextView = (TextView) this
				.findViewById(R.id.layout_home_head_date_1);
		midBitOfDateTextView = (TextView) this
				.findViewById(R.id.layout_home_head_date_2);
		lowBitOfDateTextView = (TextView) this
				.findViewById(R.id.layout_home_head_date_3);

		// 今天的记录
		addPhotoBtn = (ImageView) this.findViewById(R.id.milestone_today_add_photo);
		addShuoshuoBtn = (ImageView) this.findViewById(R.id.milestone_today_add_shuoshuo);
		addPhotoBtn.setOnClickListener(this);
		addShuoshuoBtn.setOnClickListener(this);

		milestoneListView = (LoadingListView) this.findViewById(R.id.milestone_mix_list);
		milestoneListAdapter = new MilestoneNewAdapter(this, milestoneList);
		milestoneListView.setAdapter(milestoneListAdapter);

		// Passes each scroll position on to the list view's own onScroll handler.
		milestoneListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				milestoneListView.onScroll(view, firstVisibleItem,
						visibleItemCount, totalItemCount);
			}
		});

		milestoneListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});

		// Shows the refresh header first, then starts the initial background load, which closes
		// the header when it finishes.
		milestoneListView.setOnPullRefreshListener(new OnLoadingListener());
		milestoneListView.pullRefreshing();
		milestoneListView.setAutoLoad(true);
		new Thread(new LoadingItems()).start();
	}

	/** 实现OnClickListener接口，捕捉点击事件 */
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.btn_home_head_right:
			
			Intent fridsIntent = new Intent();
			fridsIntent.setClass(ActivityHomePage.this, ActivityFridsRelat.class);
			startActivity(fridsIntent);
	
			break;
		case R.id.milestone_today_add_photo:
			onAddPhotoBtnClick();
			break;
		case R.id.milestone_today_add_shuoshuo:
			onAddShuoshouBtnClick();
			break;
		// These two ids belong to the dialog's buttons, which reach this method through
		// setClickListener(this); dlg is set by then because the dialog only exists after
		// onAddPhotoBtnClick.
		case R.id.btn_select_from_local:
			dlg.dismiss();
			onImportBtnClick();
			break;
		case R.id.btn_select_from_camera:
			dlg.dismiss();
			onCameraClick();
			break;
		default:
			break;
		}
	}
	private PhotoItem cameraItem;

	private void onCameraClick() {
		if (StoreUtil.existSDCard()) {
			// The file name is the current time in milliseconds, giving each capture its own
			// relative image path.
			String imagePath = ContentManager.getRelativeImageFilePath(""+ System.currentTimeMillis());
			cameraItem = new PhotoItem();
			cameraItem.setPhotoUrl(imagePath);
			Intent jumpIntent = new Intent();
			jumpIntent.setClass(this, ActivityPhotoTaker.class);

			// This request code is checked in onActivityResult, where the camera screen must
			// report result code 1 rather than RESULT_OK.
			startActivityForResult(jumpIntent, 3023);

		} else {
			AndroidTool.showCenterToast(this, "没有SD卡");
		}
	}

	private void onImportBtnClick() {
		Intent intent = new Intent(this, ActivityPhotoDirectory.class);
		// Only a RESULT_OK return with this request code triggers a reload.
		startActivityForResult(intent, 17825824);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 拍照或导入的界面已把照片加入相册，这里重新载入，让照片显示在当天的记录里
		if ((requestCode == 3023 && resultCode == 1) || (requestCode == 17825824 && resultCode == RESULT_OK)) {
			milestoneListView.pullRefreshing();
			new Thread(new LoadingItems()).start();
		}
	}
    
	/**
	 * syncMilestone(1) runs on the worker thread, and all list and view updates are posted to the
	 * UI thread, because the views and the adapter's list may only be touched there.
	 */
	private class LoadingItems implements Runnable {
		private boolean canLoadMore;

		@Override
		public void run() {
			try {
				ContentManager.getInstance().syncMilestone(1);
				runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Clearing and then adding keeps the adapter's list reference while replacing
					// the old items with the container's current milestones.
					milestoneList.clear();
					milestoneList.addAll(ContentManager.getInstance().getMilestoneContainer().getMilestoneList());
					milestoneListAdapter.notifyDataSetChanged();
					milestoneListView.isPullRefreshSuccess(true, "刷新成功");
					if (canLoadMore) {
						milestoneListView.isScrollLoadAll(false);
					}
				}
				});
				
			} catch (Exception e) {
				// An exception from the sync leaves the list unchanged and only closes the refresh
				// header with the network-error text.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						milestoneListView.isPullRefreshSuccess(true, "网络异常");
					}
				});
			}
			refreshing = false;
		}

	}

	/**
	 * Each pull-to-refresh gesture starts a fresh LoadingItems thread.
	 */
	private class OnLoadingListener implements LoadingListView.OnPullRefreshListener {
		@Override
		public void onPullRefresh() {
			new Thread(new LoadingItems()).start();
		}
	}
}
