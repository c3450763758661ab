/*
 * Background service that keeps a UDP push connection for the stored uid. A thread reads packets
 * until the socket closes. Login and logout are driven by the service's own "pushservice.broad"
 * broadcast, whose push_status extra selects the request to send. onCreate fires LOGIN_START
 * itself. Socket callbacks are re-broadcast, limited to this package, as RECEIVE or MESSAGE
 * actions, which FrontiaPushMessageReceiver dispatches.
 */
package com.syrorio.hellobaby.push;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.talvevio.common.utils.JsonUtils;
import com.syrorio.hellobaby.Globe;
import com.syrorio.hellobaby.push.bean.LoginOutRequest;
import com.syrorio.hellobaby.push.bean.LoginRequest;
import com.syrorio.hellobaby.push.bean.LoginResp;
import com.syrorio.hellobaby.push.bean.PushMessage;
import com.syrorio.hellobaby.push.bean.SimpleMsgResp;
import com.syrorio.hellobaby.push.net.MsgRespIntef;
import com.syrorio.hellobaby.push.net.UdpClientSocket;
import com.syrorio.hellobaby.util.LogPrint;
import com.syrorio.hellobaby.util.PrefereUtil;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class PushService extends Service implements MsgRespIntef{

	private String TAG = Globe.TAG; 

	/**
	 * Shared between the broadcast receiver, which writes it on the main thread, and the sender
	 * thread it starts, which reads it.
	 */
	private int status = PushStatus.NO_THING;

	private UdpClientSocket pushClient;
	
	private TimerTask timertasker ;

	private final Timer timer = new Timer(true);

	private int LOGIN_TRY_TIME = 0;

	private Long IdleTime_MILL = 0l;

	/**
	 * 15 minutes in milliseconds (900,000).
	 */
	private final long MAX_IDLE_TIME = 15*60*1000;

	/**
	 * One minute in milliseconds (60,000).
	 */
	private final long LOGIN_TIMEOUT = 1*60*1000;

	private pushserViceBroadcast pushServiceBroad ;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogPrint.d(TAG, "pushService onCreate");
		pushServiceBroad = new pushserViceBroadcast();
		IntentFilter  infliter = new IntentFilter("com.syrorio.hellobaby.pushservice.broad");
		// Registered before the socket is created so the LOGIN_START broadcast sent at the end of
		// onCreate is caught.
		registerReceiver(pushServiceBroad, infliter);
		try{
			pushClient = new UdpClientSocket(PushService.this,PrefereUtil.getUid());
			// Receiving starts before the login request goes out, so the login response is not
			// missed.
			startRevSocket();
			Intent regPushIntent = new Intent("com.syrorio.hellobaby.pushservice.broad");
			regPushIntent.putExtra("push_status", PushStatus.LOGIN_START);
			sendBroadcast(regPushIntent);
			LogPrint.d(TAG, "UdpClientSocket init success");
			}catch(Exception e){
				e.printStackTrace();
				LogPrint.d(TAG, "UdpClientSocket init fail");
			}
	}

	/** 启动后台线程循环接收推送数据 */
	public void startRevSocket() throws Exception {
		new Thread(new Runnable() {
			public void run() {
				// The loop ends only when the socket is closed (see onDestroy). Receive errors are
				// logged and the loop keeps going.
				while(!pushClient.getSocket().isClosed()){
					try{					
						pushClient.receive();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(pushServiceBroad);
		// Closing the socket ends the receive thread's loop. If socket creation failed in
		// onCreate, pushClient is still null here.
		pushClient.close();
	}

	private void doLogin() {
		LOGIN_TRY_TIME++;
		status = PushStatus.LOGIN_ING;
	}

	private void doLogout() {
		status = PushStatus.LOGIN_OUT_ING;
	}

	private void doActive(){
	}
	
	class pushserViceBroadcast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra yields NO_THING, which matches neither branch, so nothing is sent.
			status = intent.getIntExtra("push_status", PushStatus.NO_THING);	
			LogPrint.d(Globe.TAG, "Action--"+intent.getAction()+"  --"+status);	
			// Sending runs off the main thread because it does network I/O.
			new  Thread(new Runnable() {

				@Override
				public void run() {
					if(status == PushStatus.LOGIN_START){
						LogPrint.d(Globe.TAG, " PushStatus.LOGIN_START");
						LoginRequest loginr = new LoginRequest();
						loginr.setCust_ID(PrefereUtil.getUid());
						loginr.setCust_Passwd(PrefereUtil.getpwd());
						try {
							pushClient.send(loginr);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}else if(status == PushStatus.LOGIN_OUT_START){
						LogPrint.d(Globe.TAG, "--PushStatus.LOGIN_OUT_START");
						LoginOutRequest loginOutr = new LoginOutRequest(PrefereUtil.getUid(),PrefereUtil.getpwd());
						try {
							pushClient.send(loginOutr);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				
				}
			}).start();
			
			LogPrint.v(TAG, "pushstatus--"+status);
			
		}
		
	}
	@Override
	public void doActvitResp(SimpleMsgResp simresp) {
	}

	@Override
	public void doLoginResp(LoginResp loginresp) {
				Intent pushMsgIntent = new Intent("com.syrorio.hellobaby.pushservice.action.RECEIVE");
				pushMsgIntent.putExtra("push_error", loginresp.getStatus());
				// The package type is passed as msg_type, which the receiver compares with
				// MsgType.CUST_LOGIN_RESP to choose onBind.
				pushMsgIntent.putExtra("msg_type",loginresp.getPackage_Type());
				pushMsgIntent.putExtra("push_cust_id",UdpClientSocket.Cust_ID);				
				pushMsgIntent.setPackage(getPackageName());
				sendBroadcast(pushMsgIntent);
				LogPrint.d(Globe.TAG, "推送登陆成功");	
				// The handler was created on the main thread, so the auth code is saved there.
				hadler.post(new Runnable() {				
					@Override
					public void run() {
						PrefereUtil.setAuthCode(LoginResp.getAuth_Code(), PrefereUtil.getUid());	
					}
				});
	}

	@Override
	public void doRevMsg(PushMessage pushmsg) {
		// The bean is serialized back to JSON so PushMessageReceiver.onMessage can parse it from
		// the push_message extra.
		String msgJson = JsonUtils.bean2json(pushmsg);
		Intent pushMsgIntent = new Intent("com.syrorio.hellobaby.pushservice.action.MESSAGE");
		pushMsgIntent.putExtra("push_message", msgJson);
		pushMsgIntent.setPackage(getPackageName());
		sendBroadcast(pushMsgIntent);
	}

	@Override
	public void doLogOutSuccess(SimpleMsgResp pushmsg) {
	}

	@Override
	public void doLogOutTimeOut() {
	}

	/**
	 * Built when the service instance is constructed, so it is bound to the main thread's looper.
	 */
	Handler hadler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			doHandlerMsg(msg);
		};
	};
	public void doHandlerMsg(Message msg){
		
	}
}
