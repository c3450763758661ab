/*
 * Shows a timeline screen with two vertically stacked lists, a locally cached note list and a
 * server-paged list of random entries, and slides a container between them. The note list reads
 * from a SQLite cursor that is refreshed after server sync results are written to the local table.
 * Worker threads run each network request and post a Message to topHandler, where dohandleMsg
 * dispatches on what (status), arg1 (request kind) and arg2 (paging direction). EventBus events
 * from the edit screen update both lists on the main thread. initV must run after both adapters
 * are built, because it binds them to their lists and starts the first requests.
 */
package com.syrorio.hellobaby;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrorio.hellobaby.adapter.NoteCursorAdpter;
import com.syrorio.hellobaby.adapter.RandomInfoAdpter;
import com.syrorio.hellobaby.bean.BasicResponse;
import com.syrorio.hellobaby.bean.NoteDiaryBen;
import com.syrorio.hellobaby.bean.NoteDiaryresp;
import com.syrorio.hellobaby.bean.TimeLineEditResp;
import com.syrorio.hellobaby.mgr.TimeLineManager;
import com.syrorio.hellobaby.mgr.UserManager;
import com.syrorio.hellobaby.timeline.RespTimelinePhotoEdit;
import com.syrorio.hellobaby.util.AppException;
import com.syrorio.hellobaby.util.DensityUtil;
import com.syrorio.hellobaby.util.MsgWhat;
import com.syrorio.hellobaby.util.PrefereUtil;
import com.syrorio.hellobaby.widget.XListView;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

public class ActivityTimeLine extends BaseActivity implements View.OnClickListener {

	TextView txtLeftpre;

	/**
	 * Container whose vertical scroll offset switches between the note page at 0 and the random
	 * page at randomlvh.
	 */
	RelativeLayout rlJiedian;

	NoteCursorAdpter noteAdpter;
	RandomInfoAdpter randomAdpter;
	XListView lvNote;
	XListView lvRadom;

	LayoutInflater inflat;

	/**
	 * Message codes: WHAT_DOWN carries a scroll offset in arg1, while INIT_NOTE and QUERY_RANDOM
	 * tag network replies in arg1.
	 */
	final int WHAT_DOWN = 2001;
	final int WHAT_UP = 2002;
	final int INIT_NOTE = 2003;// 记事

	final int QUERY_RANDOM = 2004;//拉取随机信息
	final int LOAD_BIG_RANDOM = 2005;//随机信息上拉
	final int LOAD_SMALL_RANDOM = 2006;//随机信息下拉

	EventBus evenbus;

	View essayFloorv;
	View noteFloorv;

	/**
	 * Cached height of rlJiedian used as the slide distance; it stays 0 until the first
	 * showContentPage call measures it.
	 */
	int randomlvh = 0;

	@Override
	public void dohandleMsg(Message msg) {
		// Each slide animation step lands here on the main thread, so the scroll happens on the UI
		// thread even though a worker thread computes the offsets.
		if (msg.what == WHAT_DOWN) {
			rlJiedian.scrollTo(0, msg.arg1);
		} else if (msg.what == MsgWhat.SUCCESS) {//网络请求成功
			if (msg.arg1 == INIT_NOTE) {//请求记事
				NoteDiaryresp noteResp = (NoteDiaryresp) msg.obj;
				SQLiteDatabase db = globe.getDB();
				// Entries with operType 3 are removed from the local table and all others are
				// upserted. A SQLException is caught per entry, so one bad row does not stop the
				// rest from being applied.
				for (int i = 0; i < noteResp.getContentList().size(); i++) {
					try {
						NoteDiaryBen diary_ben = noteResp.getContentList().get(i);
						if (diary_ben.getOperType() == 3)//服务器告诉要删去的
							db.delete("note_diary_tablet", "id=?",
									new String[]{"" + diary_ben.getId()});
						else {//添加或者更新数据
							diary_ben.setPubTimeShow(diary_ben.getPubTimeString());
							globe.getDbHelper().getdiaryDao().createOrUpdate(diary_ben);
						}
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
				// The cursor is requeried only after every entry is written, so the grouped note
				// list reflects the whole batch at once.
				noteAdpter.getCursor().requery();
				noteAdpter.notifyDataSetChanged();
				lvNote.stopRefresh();
			} else if (msg.arg1 == QUERY_RANDOM) {
				NoteDiaryresp resp = (NoteDiaryresp) msg.obj;
				// arg2 is the paging direction sent with the request: 0 for the first page, 1 for
				// pulling newer entries and 2 for loading older ones.
				randomAdpter.reshData(msg.arg2, resp);
				lvRandomAfternet(msg.arg2);
				// An empty page while loading older entries (direction 2) turns off pull-to-load.
				// A non-empty first page turns it back on, since initV starts with it disabled.
				if (resp.getContentList() == null || resp.getContentList().size() == 0) {
					if (msg.arg2 == 2) {
						lvRadom.setPullLoadEnable(false);
						showCenterToast("亲！无更多内容");
					}
				} else {
					if (msg.arg2 == 0) {
						lvRadom.setPullLoadEnable(true);
					}
				}
			}
			closeProgress();
		} else if (msg.what != MsgWhat.LOCAL_FAIL) {//网络请求失败
			closeProgress();
			NoteDiaryresp result = (NoteDiaryresp) msg.obj;
			showCenterToast(result.getMessage());
			if (msg.arg1 == INIT_NOTE)
				lvNote.stopRefresh();
			else if (msg.arg1 == QUERY_RANDOM) {
				lvRandomAfternet(msg.arg2);
			}
		} else {//网络错误
			super.dohandleMsg(msg);
			if (msg.arg1 == INIT_NOTE)
				lvNote.stopRefresh();
			else if (msg.arg1 == QUERY_RANDOM) {
				lvRandomAfternet(msg.arg2);
			}
		}
	}

	private void lvRandomAfternet(int direct) {
		// Directions 0 and 1 both came from pull-to-refresh, so they stop the refresh header; 2
		// stops the load-more footer. Any other value leaves both indicators running.
		switch (direct) {//停止刷新或加载
			case 1:
				lvRadom.stopRefresh();
				break;
			case 0:
				lvRadom.stopRefresh();
				break;
			case 2:
				lvRadom.stopLoadMore();
				break;
		}
	}

	//使用EventBus完成event事件的处理  一些常用的改变 都是在eventBus的事件内完成
	public void onEventMainThread(NoteDiaryresp resp) {//记事本编辑响应
		// A saved note resets the random list as a first page (direction 0), re-enables loading
		// older entries, then silently resyncs notes and slides to the random page.
		randomAdpter.reshData(0, resp);
		lvRadom.setPullLoadEnable(true);
		lvRadom.setSelection(0);
		initNoteData(false);
		showContentPage();
	}

	public void onEventMainThread(RespTimelinePhotoEdit resp) {//记事照片编辑
		randomAdpter.reshItemData(resp);
		lvRadom.setSelection(0);
	}

	public void onEventMainThread(final TimeLineEditResp resp) {//记事删除
		// Posting to topHandler queues the delete and requery behind any messages already pending
		// on that handler.
		topHandler.post(new Runnable() {
			@Override
			public void run() {
				if (resp.getOperType() == 3) {
					SQLiteDatabase db = globe.getDB();
					db.delete("note_diary_tablet",
							"id=?",
							new String[]{"" + resp.getId()});
					randomAdpter.notifyDataSetChanged();
					noteAdpter.getCursor().requery();
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_time_line);

		globe.getDbHelper().getWritableDatabase();
		int userid = -1;
		if (UserManager.getInstance().isLogin()) userid = globe.user.get_id();
		// One row per preEvent is kept. SQLite fills bare columns from the row holding
		// max(modTime), so each group shows its most recently modified note. userid is -1 when
		// nobody is logged in, matching the userId sent to the server.
		Cursor cursor = globe.getDB().rawQuery(
				"select _id, id," +
						"preEvent,title,PubTime,max(modTime) as modTime,pubTimeShow," +
						"content_second from note_diary_tablet where userId=" + userid + " group by " +
						"preEvent order by preEvent desc", null);
		noteAdpter = new NoteCursorAdpter(this, cursor);
		randomAdpter = new RandomInfoAdpter(this);
		inflat = LayoutInflater.from(this);
		initV(savedInstanceState);
		evenbus = EventBus.getDefault();
		evenbus.register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The cursor is owned by noteAdpter for the activity's lifetime and is closed only here.
		noteAdpter.getCursor().close();
		evenbus.unregister(this);
	}

	protected void initV(Bundle savedInstanceState) {
		txtLeftpre = (TextView) findViewById(R.id.txt_top_left);

		lvNote = (XListView) findViewById(R.id.lv_jiedian);
		lvNote.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				initNoteData(false);
			}

			@Override
			public void onLoadMore() {
			}
		});
		// The note list only supports pull-to-refresh, which resyncs with the server. The random
		// list starts with load-more off until a non-empty first page arrives.
		lvNote.setPullLoadEnable(false);
		lvNote.setPullRefreshEnable(true);

		//随机日记
		lvRadom = (XListView) findViewById(R.id.lv_random);
		lvRadom.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Refresh asks for entries newer than the first item's publish time. With an empty
				// list it falls back to a first-page request with no time.
				if (randomAdpter.getCount() != 0) {
					NoteDiaryBen ben = randomAdpter.getItem(0);
					queryRandoms(1, ben.getPubTimeString());
				} else {
					queryRandoms(0, null);
				}
			}

			@Override
			public void onLoadMore() {
				// Load-more pages from the last item's publish time. With nothing loaded there is
				// no anchor, so load-more is switched off instead.
				if (randomAdpter.getCount() != 0) {
					NoteDiaryBen ben = randomAdpter.getItem(
							randomAdpter.getCount() - 1);
					queryRandoms(2, ben.getPubTimeString());
				} else lvRadom.setPullLoadEnable(false);
			}
		});
		lvRadom.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(
					AdapterView<?> adpterview,
					View view, int pos, long id) {
				Intent intent = new Intent();
				intent.setClass(ActivityTimeLine.this, ActivityTimeLineEdit.class);
				// The click position is reduced by one before indexing the adapter, and the item
				// is passed whole to the edit screen.
				intent.putExtra("diary_bean",
						randomAdpter.getItem(pos - 1));
				startActivity(intent);
			}
		});
		lvRadom.setPullLoadEnable(false);
		lvRadom.setPullRefreshEnable(true);

		rlJiedian = (RelativeLayout) findViewById(R.id.ll_jiedian);


		essayFloorv = inflat.inflate(R.layout.informal_essay_ls_floor, null);
		noteFloorv = inflat.inflate(R.layout.jiedian_floot_layout, null);

		// Only the go-random image inside the note footer is wired to onClick here; the footer is
		// added as non-selectable in initLvData.
		ImageView imgbRandom = (ImageView) noteFloorv.findViewById(R.id.imgb_go_random);
		imgbRandom.setOnClickListener(this);
		initLvData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		int leftday = 0;

		if (UserManager.getInstance().isLogin())
			leftday = Globe.globe.user.getLeftYunDay();

		int textSize = DensityUtil.dip2pxFix(18);
		String dayinfo = String.format("距预产期\n还剩%d天", leftday);
		// For leftday 300 the text becomes the pre-pregnancy form with 20. The span from index 3
		// to length-1 enlarges just the digits, skipping the two-character label, the newline and
		// the trailing unit.
		if (leftday > 280) {// 大于280天表示尚未怀孕
			dayinfo = String.format("孕前\n%d天", leftday - 280);
			Spannable WordtoSpan = new SpannableString(dayinfo);
			WordtoSpan.setSpan(new AbsoluteSizeSpan(textSize), 3,
					dayinfo.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			txtLeftpre.setText(WordtoSpan);
		} else if (leftday < 0) {//已过预产期，显示产后天数
			dayinfo = String.format("产后\n%d天", Math.abs(leftday));
			Spannable WordtoSpan = new SpannableString(dayinfo);
			WordtoSpan.setSpan(new AbsoluteSizeSpan(textSize), 3,
					dayinfo.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			txtLeftpre.setText(WordtoSpan);
		} else {
			Spannable WordtoSpan = new SpannableString(dayinfo);
			// In the default text the number starts after four characters, a newline and two more
			// characters, so index 7. For leftday 45 the span covers "45".
			WordtoSpan.setSpan(new AbsoluteSizeSpan(textSize), 7,
					dayinfo.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			txtLeftpre.setText(WordtoSpan);
		}
	}

	private void initLvData() {
		lvNote.addFooterView(noteFloorv, null, false);
		lvNote.setAdapter(noteAdpter);
		// This scrolls to the last note row. With an empty cursor the position is -1.
		lvNote.setSelection(noteAdpter.getCount() - 1);
		initNoteData(false);


		lvRadom.addFooterView(this.essayFloorv, null, false);
		lvRadom.setAdapter(randomAdpter);
		// Both initial loads start together and report back separately through dohandleMsg.
		queryRandoms(0, null);
	}

	private void initNoteData(final boolean showp) {// 此处showp表示是否需要提示
		if (showp)
			openProgress("请稍候...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Whatever happens, the message is tagged INIT_NOTE, so the handler can stop the
				// note list's refresh on every path.
				Message msg = Message.obtain();
				MultiValueMap<String, String> parasmap = new LinkedMultiValueMap<String, String>();
				// The server is sent the stored note modification time together with the user id,
				// or -1 when logged out.
				parasmap.add("modTimeString", PrefereUtil.getNoteModeTime());
				if (UserManager.getInstance().isLogin())//是否登录
					parasmap.add("userId", globe.user.get_id() + "");
				else parasmap.add("userId", "-1");
				try {
					NoteDiaryresp result = TimeLineManager.getInstance().quaryNotes(parasmap);
					msg.what = result.getStatusCode();
					msg.obj = result;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = MsgWhat.LOCAL_FAIL;
					msg.obj = AppException.http(1);
				}
				msg.arg1 = INIT_NOTE;
				topHandler.sendMessage(msg);
			}
		}).start();
	}

	private void queryRandoms(final int direct, final String modTimeString) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				MultiValueMap<String, String> parasmap = new LinkedMultiValueMap<String, String>();
				// pubTimeString is null for direction 0, the newest item's time for 1 and the
				// oldest item's time for 2.
				parasmap.add("pubTimeString", modTimeString);
				if (UserManager.getInstance().isLogin())
					parasmap.add("userId", globe.user.get_id() + "");
				else parasmap.add("userId", "-1");
				parasmap.add("direct", direct + "");
				try {
					BasicResponse result = TimeLineManager.getInstance().quaryRndom(parasmap);
					msg.what = result.getStatusCode();
					msg.obj = result;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = MsgWhat.LOCAL_FAIL;
					msg.obj = AppException.http(1);
				}
				msg.arg1 = QUERY_RANDOM;
				msg.arg2 = direct;
				topHandler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imb_note_down:
				showNotePage();
				break;
			case R.id.img_note_up:
			case R.id.imgb_go_random:
				// Switching to the random page requires a login; when logged out, doNoLogin opens
				// the login screen and the slide is skipped.
				if (!doNoLogin()) showContentPage();
				break;
			case R.id.btn_random_add:
				Intent intent = new Intent();
				intent.setClass(this, ActivityTimeLineEdit.class);
				startActivity(intent);
				break;
		}
	}

	/*未登录时跳转到登录页面，返回是否跳转*/
	private boolean doNoLogin() {
		if (!UserManager.getInstance().isLogin()) {
			Intent jump = new Intent();
			jump.setClass(this, ActivityLoginNew.class);
			startActivity(jump);
			return true;
		}
		return false;
	}


	/*记事本页面显示*/
	public void showNotePage() {
		new Thread(
				new Runnable() {
					@Override
					public void run() {
						int topm = 0;
						int steps = 50;
						// There are 51 steps 10 ms apart, counting down from randomlvh. The last
						// step is forced to exactly 0 so the remainder from integer division is
						// not left over. If randomlvh is still 0, every step scrolls to 0.
						float stepHeight = randomlvh / steps;
						for (int i = 0; i <= steps; i++) {
							if (i < steps)
								topm = (int) (randomlvh - i * stepHeight);
							else topm = 0;
							try {
								Thread.sleep(10);
							} catch (InterruptedException e) {
							}
							Message msg = Message.obtain(topHandler, WHAT_DOWN);
							msg.arg1 = topm;
							msg.sendToTarget();
						}
					}
				}
		).start();
	}


	/*随笔本页面显示*/
	public void showContentPage() {
		// The height is measured once, on the first call, when layout has already happened, and is
		// reused by showNotePage afterwards.
		if (randomlvh == 0)
			randomlvh = rlJiedian.getHeight();
		new Thread(
				new Runnable() {
					@Override
					public void run() {
						int topm = randomlvh;
						int steps = 50;
						// For a height of 1000, stepHeight is 20, giving offsets 0, 20, …, 980.
						// The final step then snaps to exactly 1000.
						float stepHeight = randomlvh / steps;
						for (int i = 0; i <= steps; i++) {
							if (i < steps)
								topm = (int) (i * stepHeight);
							else topm = randomlvh;
							try {
								Thread.sleep(10);
							} catch (InterruptedException e) {
							}
							Message msg = Message.obtain(topHandler, WHAT_DOWN);
							msg.arg1 = topm;
							msg.sendToTarget();
						}
					}
				}
		).start();
	}


}
