/*
 * Lists the user's messages from a per-user table named from the uid, and opens one in
 * ActivityMsgDetail on tap. On create it registers NewMsgBrodacast for the list-fetch success
 * action and then starts TdGetMsgList. When that broadcast arrives, the adapter reloads from the
 * same table. The receiver is unregistered in onDestroy.
 */
package com.syrorio.hellobaby;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.syrorio.hellobaby.adapter.MsgAdpter;
import com.syrorio.hellobaby.db.MsgTablet;
import com.syrorio.hellobaby.push.TdGetMsgList;
import com.syrorio.hellobaby.util.PrefereUtil;

public class ActivityMsgCenter extends BaseActivity implements
		AdapterView.OnItemClickListener {

	ListView lvMsg;
	MsgAdpter msgAdpter;
	NewMsgBrodacast newmsgBroad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_center);
		initView(savedInstanceState);
		newmsgBroad = new NewMsgBrodacast();
		IntentFilter intentflit = new IntentFilter();
		intentflit.addAction("com.syrorio.hellobaby.getmsglist.success");

		// The receiver is registered before the fetch starts, so a success broadcast from a fast
		// fetch is not missed.
		registerReceiver(newmsgBroad, intentflit);
		new TdGetMsgList(this).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(newmsgBroad);
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		title = this.getString(R.string.title_msg_center);
		super.initView(savedInstanceState);
		Button btnBack = (Button) findViewById(R.id.btn_top_left);
		btnBack.setBackgroundResource(R.drawable.icon_fanhui);
		btnBack.setVisibility(View.VISIBLE);
		lvMsg = (ListView) findViewById(R.id.lv_msg);
		lvMsg.setOnItemClickListener(this);
		msgAdpter = new MsgAdpter(this, null);
		// Fills the list from the table right away, so stored messages show before the fetch
		// finishes.
		msgAdpter.resfMsgFromType(MsgTablet.getMsgTabletName(PrefereUtil.getUid()));
		lvMsg.setAdapter(msgAdpter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// The row's tag carries the message id. Any failure here, such as a row without a Tag,
			// is swallowed and nothing opens.
			MsgAdpter.Tag tag = (MsgAdpter.Tag) view.getTag();
			Intent detailintent = new Intent();
			detailintent.setClass(this, ActivityMsgDetail.class);
			detailintent.putExtra("push_message_id", tag.msgid);
			startActivity(detailintent);
		} catch (Exception e) {
		}

	}

	class NewMsgBrodacast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("com.syrorio.hellobaby.getmsglist.success")) {

				// The reload is posted through topHandler instead of running inside onReceive.
				topHandler.post(new Runnable() {

					@Override
					public void run() {
						msgAdpter.resfMsgFromType(MsgTablet
								.getMsgTabletName(PrefereUtil.getUid()));
					}
				});

			}
		}

	}
}
