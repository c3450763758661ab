/*
 * Turns pass-through push messages into status-bar notifications. Each message is JSON with
 * Msg_id, Msg_Title and Msg_Desc. The id becomes the notification tag and int id, the
 * PendingIntent request code, and the extra that opens ActivityMsgDetail. Bind, unbind and click
 * callbacks do nothing.
 */
package com.syrorio.hellobaby.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.syrorio.hellobaby.ActivityMsgDetail;
import com.syrorio.hellobaby.Globe;
import com.syrorio.hellobaby.R;
import com.syrorio.hellobaby.util.LogPrint;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageReceiver extends FrontiaPushMessageReceiver {
	/**
	 * Incremented for every onMessage call, including empty or unparsable messages.
	 */
	int messageCount ;
	
	@Override
	public void onBind(Context context, int errorCode, int custId,
			final String seqId) {

	}

	@Override
	public void onUnBind(Context context, int errorCode, int custId,
			final String seqId) {

	}

	@Override
	public void onMessage(Context context, String message) {
		LogPrint.d(Globe.TAG, message);
	
		// Empty or null payloads skip parsing. A missing key or non-numeric Msg_id throws
		// JSONException and no notification is shown.
		if (!TextUtils.isEmpty(message)) {
			
			try {
				JSONObject customJson = new JSONObject(message);
				
				long msgid = customJson.getLong("Msg_id");
				String msgtitle = customJson.getString("Msg_Title");
				String msgdesc = customJson.getString("Msg_Desc");	
				// The long id is cast to int for the request code. Ids beyond the int range wrap,
				// so two different ids could collide.
				showNotification(context,msgtitle,msgdesc,msgid,(int)msgid);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				System.out.println(e.toString());
			}
		}
		messageCount++;

	}

	@Override
	public void onNotificationClicked(Context context, String title, String description,
			String customContentString) {
	}
	
	protected void showNotification(Context context, String notificationTitle,
			String notificationContent, long Msg_id, int Notify_id) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Random random = new Random(System.currentTimeMillis());
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.setClass(context, ActivityMsgDetail.class);
		intent.putExtra("push_message_id", String.valueOf(Msg_id));
		// The request code differs per message, so each pending intent keeps its own
		// push_message_id extra. FLAG_CANCEL_CURRENT replaces any earlier intent with the same
		// code.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, Notify_id,
				intent, PendingIntent.FLAG_CANCEL_CURRENT);
		Notification notif = new Notification(R.drawable.icon, notificationTitle,
				System.currentTimeMillis());
		notif.setLatestEventInfo(context, notificationTitle, notificationContent,
				pendingIntent);
		// Android vibrate pattern: wait 100 ms, vibrate 250 ms, pause 100 ms, vibrate 500 ms.
		notif.vibrate = new long[] { 100, 250, 100, 500};
		notif.defaults = Notification.DEFAULT_SOUND
				| Notification.DEFAULT_VIBRATE;
		notif.flags = Notification.FLAG_AUTO_CANCEL;
		notif.when = System.currentTimeMillis();
		// Tag and id both come from Msg_id, so a repeated message id replaces its earlier
		// notification instead of adding a new one.
		notificationManager.notify(""+Msg_id, (int)Msg_id , notif);
	}
}
