package com.syrorio.hellobaby.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syrorio.hellobaby.push.bean.MsgType;

/**
 * 推送消息的广播接收器
 */
public abstract class FrontiaPushMessageReceiver extends BroadcastReceiver {

	/**
	 * 注册成功
	 * 
	 * @param context
	 * @param errorCode
	 * @param custId
	 * @param seqId
	 * 
	 */
	public abstract void onBind(Context context, int errorCode,
			int custId, final String seqId);

	/**
	 * 注销成功
	 * 
	 * @param context
	 * @param errorCode
	 * @param custId
	 * @param seqId
	 */
	public abstract void onUnBind(Context context, int errorCode,
			int custId, final String seqId);

	/**
	 * 推送通知被点击
	 * 
	 * @param context
	 * @param title
	 * @param description
	 * @param customContentString
	 */
	public abstract void onNotificationClicked(Context context, String title,
			String description, String customContentString);

	/**
	 * 收到透传消息时回调
	 * 
	 * @param context
	 * @param message
	 */
	public abstract void onMessage(Context context, String message);

	/**
	 * Routes on the action. MESSAGE goes to onMessage. RECEIVE goes to onBind or onUnBind by
	 * msg_type. Other actions and msg_type values are ignored.
	 */
	@Override
	/**
	 * 推送组件通过此方法传过来intent
	 */
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();

		if ("com.syrorio.hellobaby.pushservice.action.MESSAGE".equals(action)) {
			// 透传回调
			onMessage(context, intent.getStringExtra("push_message"));

		} else if ("com.syrorio.hellobaby.pushservice.action.RECEIVE".equals(action)) {

			// A missing int extra arrives as -1, which matches neither message type.
			if (MsgType.CUST_LOGIN_RESP == intent.getIntExtra("msg_type", -1)) {
				// 绑定回调
				onBind(context, intent.getIntExtra("push_error", -1),
						intent.getIntExtra("push_cust_id", -1),
						intent.getStringExtra("push_seqId"));
			} else if (MsgType.CUST_LOGOUT_RESP == intent.getIntExtra("msg_type",
					-1)) {
				// 解绑回调
				onUnBind(
						context,
						intent.getIntExtra("push_error", -1),
						intent.getIntExtra("push_cust_id", -1),
						intent.getStringExtra("push_seqId"));
			}
		}

	}

}
