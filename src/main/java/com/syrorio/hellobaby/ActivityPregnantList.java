/*
 * Shows the user's pregnancy tasks (孕动) read from PregnantTablet: the current week's tasks in a
 * list header with finish toggles, and earlier weeks below, grouped per week. onCreate takes the
 * shared database, registers on EventBus, and builds the header before the list data.
 * initHeaderView fills the header by calling onEventMainThread directly, and later bus posts of an
 * ArrayList<PregnantBean> rebuild it the same way. Toggling a task writes its state through
 * pregTaskManager and refreshes the header's "done of total" count.
 */
package com.syrorio.hellobaby;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.syrorio.hellobaby.adapter.PregnantListAdpter;
import com.syrorio.hellobaby.db.PregnantBean;
import com.syrorio.hellobaby.db.PregnantTablet;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ActivityPregnantList extends BaseActivity {
	SQLiteDatabase pregnantDb;
	ListView lvpregnant;
	ArrayList<ArrayList<PregnantBean>> pregantList;
	PregnantListAdpter pregantAdpter;
	LinearLayout headerview;
	LayoutInflater inflater;
	EventBus evenbus;
	Button btnBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pregnant_list);
		inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		pregnantDb = Globe.globe.getDB();
		evenbus = EventBus.getDefault();
		// Registered so onEventMainThread receives lists of PregnantBean posted on the bus;
		// unregistered in onDestroy.
		evenbus.register(this);
		initView(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		evenbus.unregister(this);
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		title = "孕动";
		lvpregnant = (ListView) findViewById(R.id.lv_pregnant);
		btnBack = (Button) findViewById(R.id.btn_top_left);
		btnBack.setBackgroundResource(R.drawable.icon_fanhui);
		btnBack.setVisibility(View.VISIBLE);
		// The header is added before intPreData calls setAdapter, the order older ListView
		// versions require for header views.
		initHeaderView();
		intPreData();
		super.initView(savedInstanceState);
	}

	/**
	 * Reads all rows with a week below the user's current week, newest first, and groups adjacent
	 * rows of the same week into one inner list. For weeks 5,5,4 the result is [[5,5],[4]].
	 * Grouping relies on the descending sort keeping equal weeks together, and num always equals
	 * pregantList.size(). An empty cursor yields an empty adapter.
	 */
	private void intPreData() {
		Cursor cursor = pregnantDb.query(PregnantTablet.TABLET_NAME, null,
				PregnantTablet._week + "<?", new String[] { String
						.valueOf(Globe.globe.user.getYunWeek()) }, null, null,
				PregnantTablet._week + " desc");
		pregantList = new ArrayList<ArrayList<PregnantBean>>();
		int num = 0;
		if (cursor.moveToFirst()) {
			do {
				PregnantBean item = new PregnantBean(cursor);
				if (num == 0) {
					ArrayList<PregnantBean> items = new ArrayList<PregnantBean>();
					items.add(item);
					pregantList.add(items);
					num++;
				} else {
					if (pregantList.get(num - 1).get(0).getWeekNumber() == item
							.getWeekNumber()) {
						pregantList.get(num - 1).add(item);
					} else {
						ArrayList<PregnantBean> items = new ArrayList<PregnantBean>();
						items.add(item);
						pregantList.add(items);
						num++;
					}
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		pregantAdpter = new PregnantListAdpter(this, pregantList);
		lvpregnant.setAdapter(pregantAdpter);
	}

	ArrayList<PregnantBean> headeritems;

	public void initHeaderView() {
		headerview = (LinearLayout) inflater.inflate(
				R.layout.pregnant_list_header, null);
		// Only rows for exactly the current week go into the header.
		Cursor cursor = pregnantDb.query(PregnantTablet.TABLET_NAME, null,
				PregnantTablet._week + "=?", new String[] { String
						.valueOf(Globe.globe.user.getYunWeek()) }, null, null,
				null);
		headeritems = new ArrayList<PregnantBean>();
		if (cursor.moveToFirst()) {
			do {
				PregnantBean item = new PregnantBean(cursor);
				headeritems.add(item);
			} while (cursor.moveToNext());
		}
		// The header is filled before it is added to the list; the cursor is closed only after all
		// beans have been built from it.
		onEventMainThread(headeritems);
		cursor.close();
		lvpregnant.addHeaderView(headerview);

	}

	/**
	 * 显示孕动Header中的推荐项
	 * 
	 * @param items
	 */
	public void onEventMainThread(final ArrayList<PregnantBean> items) {
		// Existing item views are removed first so a repeated call, such as a bus post, replaces
		// the items instead of appending duplicates.
		LinearLayout llitems = (LinearLayout) headerview
				.findViewById(R.id.ll_items);
		llitems.removeAllViews();
		TextView tvWeekleft = (TextView) headerview
				.findViewById(R.id.tv_newweek0);
		TextView tvWeek = (TextView) headerview.findViewById(R.id.tv_newweek);
		TextView tvWeekright = (TextView) headerview
				.findViewById(R.id.tv_newweek2);
		ImageView imgHeader = (ImageView) headerview
				.findViewById(R.id.img_header);
		// Weeks above 39 show the postpartum text and image, 0 to 39 show the week number, and
		// negative weeks show the not-pregnant text; e.g. week 40 gives "和宝宝一起运动~".
		if (Globe.globe.user.getYunWeek() > 39) {
			tvWeek.setText("和宝宝一起运动~");
			tvWeekleft.setVisibility(View.GONE);
			tvWeekright.setVisibility(View.GONE);
			imgHeader.setImageResource(R.drawable.lingmeng_chanhou);
		} else if (Globe.globe.user.getYunWeek() >= 0) {
			imgHeader.setImageResource(R.drawable.lingmeng_preg);
			tvWeek.setText(String.valueOf(Globe.globe.user.getYunWeek()));

		} else {
			tvWeek.setText("还未孕~积极造人吧~");
			imgHeader.setImageResource(R.drawable.lingmeng_nopreg);
			tvWeekleft.setVisibility(View.GONE);
			tvWeekright.setVisibility(View.GONE);
		}

		final TextView tvfinish = (TextView) headerview.findViewById(R.id.tv_newweek_finish);
		reshFinishInfo(tvfinish, items);
		for (int i = 0; i < items.size(); i++) {
			final PregnantBean pbean = items.get(i);
			View item = inflater.inflate(R.layout.pregnant_list_item_view, null);
			CheckBox cbTile = (CheckBox) item.findViewById(R.id.cb_title);
			ToggleButton tgFinish = (ToggleButton) item.findViewById(R.id.tg_finish);
			// The initial state is set before the listener is attached, so filling the header does
			// not trigger a database write.
			tgFinish.setChecked(pbean.get_finish() == 1);
			tgFinish.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// The bean is updated in place, persisted, and the shared items list is
					// recounted, so the header total stays in step with the toggles.
					pbean.set_finish(isChecked ? 1 :0);
					dofinish(pbean);
					reshFinishInfo(tvfinish, items);
				}
			});
			cbTile.setText(pbean.getTitle());
			final TextView tvInfo = (TextView) item.findViewById(R.id.tv_info);
			tvInfo.setText(pbean.getDescription());
			// Checking the title shows the task's description and unchecking hides it.
			cbTile.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					tvInfo.setVisibility(isChecked ? View.VISIBLE
							: View.GONE);
				}
			});
			llitems.addView(item);
		}

	}

	/**
	 * Sums get_finish over the items, so it expects 0 or 1 per item; 2 finished of 5 shows "已完成 2
	 * 项 共 5 项". An empty list hides the label but keeps its space.
	 */
	private void reshFinishInfo(TextView tvfinish, ArrayList<PregnantBean> items) {
		int finishNum = 0;
		for(int i=0;i<items.size();i++){
			finishNum+= items.get(i).get_finish();
		}
		if(items.size() == 0){
			tvfinish.setVisibility(View.INVISIBLE);
		}else{
			tvfinish.setVisibility(View.VISIBLE);
			tvfinish.setText(Html.fromHtml(String
						.format("<font color=#e95471 >已完成</font>"
							+ "<font color=#13a08f font-size:34px><b>%d</b></font>"
							+ "<font color=#e95471>项      共</font>" 
							+ "<font color=#13a08f><b>%d</b></font>"
							+ "<font color=#e95471>项</font>",finishNum,items.size())));
		}
	}
	/**
	 * Persists the bean's finish state through the shared task manager.
	 */
	private void dofinish(PregnantBean pbean){
		Globe.globe.pregTaskManager.updatePregTaskState(pbean);	
	}
	
}
