/*
 * UDP client for a push server on port 9911. It sends login, logout, heartbeat and receipt
 * packets, and decodes replies in receive(). A daemon Timer fires every 2 s, adds 2000 ms to an
 * idle counter and acts on the current status: it sends heartbeats, resends login or logout after
 * 60 s without a reply for up to three tries, and logs in again after long silence. The caller
 * must loop on receive() on its own thread, because that thread resets the idle counter and moves
 * the status on. The setters for status and idle time are synchronized.
 */
package com.syrorio.hellobaby.push.net;

import com.syrorio.hellobaby.setting.GlobalSettings;

import com.syrorio.hellobaby.Globe;
import com.syrorio.hellobaby.push.PushStatus;
import com.syrorio.hellobaby.push.bean.ActiveMsgRequest;
import com.syrorio.hellobaby.push.bean.LoginOutRequest;
import com.syrorio.hellobaby.push.bean.LoginRequest;
import com.syrorio.hellobaby.push.bean.LoginResp;
import com.syrorio.hellobaby.push.bean.MsgAbstract;
import com.syrorio.hellobaby.push.bean.MsgBase;
import com.syrorio.hellobaby.push.bean.MsgRevResp;
import com.syrorio.hellobaby.push.bean.MsgStatus;
import com.syrorio.hellobaby.push.bean.MsgType;
import com.syrorio.hellobaby.push.bean.PushMessage;
import com.syrorio.hellobaby.push.bean.SimpleMsgResp;
import com.syrorio.hellobaby.util.LogPrint;
import com.syrorio.hellobaby.util.PrefereUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Timer;
import java.util.TimerTask;

public class UdpClientSocket {
	/**
	 * Static, so these credentials are shared by every instance. send() records them so the timer
	 * can resend login without the caller.
	 */
	public static int Cust_ID=-1;
	public static String Cust_PWD="";
	/**
	 * Credentials of the last logout request, kept for logout retries.
	 */
	public static int Cust_OLD_ID=-1;
	public static String Cust_OLD_PWD="";
	public static String Auth_Code = "";
	private int status=PushStatus.NO_THING;
	private String TAG = Globe.TAG;
	
	MsgRespIntef resp;
	private TimerTask timertasker;
	/**
	 * Milliseconds since the last status change or received packet, counted in 2000 ms timer
	 * steps.
	 */
	private Long IdleTime_MILL = 0l;
	/**
	 * Reused by every receive(), so decoded messages read from this shared array. Datagrams longer
	 * than 1024 bytes are cut off.
	 */
	private byte[] buffer = new byte[1024];
	private DatagramSocket ds = null;
	private final Timer timer = new Timer(true);

	private final long PRIOR_TIME = 2000;
	private int LOGIN_TRY_TIME = 0;
	private int OUT_TRY_TIME = 0;
	/**
	 * 60000 ms, which is 30 timer ticks.
	 */
	private final long LOGIN_TIMEOUT = 60000;

	public UdpClientSocket(MsgRespIntef ri,int nowuserid) throws Exception {
		ds = new DatagramSocket();
		Cust_ID = nowuserid;
		resp = ri;
		if (timertasker == null) {
			timertasker = new TimerTask() {
				@Override
				public void run() {
						addIdleTime(PRIOR_TIME);
					switch (status) {

					case PushStatus.LOGIN_SUCCESS:// 已登录
						doActive();
						break;
					case PushStatus.LOGIN_ING:// 已发送登录请求，等待应答
						// After three retries the status becomes LOGIN_FAIL, where the timer only
						// sends heartbeats.
						if(UdpClientSocket.this.LOGIN_TRY_TIME < 3) {
							// doLogin resets the idle clock through setNewStatus, so each retry
							// waits another full 60 s.
							if(IdleTime_MILL >= LOGIN_TIMEOUT){
								LOGIN_TRY_TIME++;
								LogPrint.d(TAG,"push service login try "+LOGIN_TRY_TIME);
								doLogin(Cust_ID, Cust_PWD);
							}
						}else{
							UdpClientSocket.this.setNewStatus(PushStatus.LOGIN_FAIL);
						}
						break;
						case PushStatus.LOGIN_FAIL:// 登录重试已放弃
							doActive();
							break;
						case PushStatus.LOGIN_OUT_ING:// 已发送注销请求，等待应答
							if(UdpClientSocket.this.OUT_TRY_TIME < 3) {
								if(IdleTime_MILL >= LOGIN_TIMEOUT){
									UdpClientSocket.this.setNewIdleTime(0l);
									OUT_TRY_TIME++;
									LogPrint.d(TAG,"push service out try "+OUT_TRY_TIME);
									doOut(Cust_OLD_ID, Cust_OLD_PWD);
								}
							}else{
								UdpClientSocket.this.setNewStatus(PushStatus.LOGIN_OUT_FAIL);
								resp.doLogOutTimeOut();
								
							}
							break;
							// doLogin uses the credentials last recorded by send().
							case PushStatus.CONNECT_TIMEOUT:// 长时间无应答，重新登录
								doLogin(Cust_ID, Cust_PWD);
								break;
					}

				}
			};

			timer.schedule(timertasker, PRIOR_TIME, PRIOR_TIME);

		}
	}
	/**
	 * If the send fails, the status stays LOGIN_ING, so the timer retries after the timeout.
	 */
	private void doLogin(int userId,String pwd){
		UdpClientSocket.this.setNewStatus(PushStatus.LOGIN_ING);
		LoginRequest loginr = new LoginRequest();
		loginr.setCust_ID(userId);
		loginr.setCust_Passwd(pwd);
		try {
			send(loginr);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	private void doOut(int userId,String pwd){
		UdpClientSocket.this.setNewStatus(PushStatus.LOGIN_OUT_ING);
		LoginOutRequest loginOutr = new LoginOutRequest(userId,pwd);
		try {
			send(loginOutr);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * The timer adds its 2000 ms before calling this method. After a reset the idle time therefore
	 * runs 2000, 4000 and so on, and a heartbeat goes out at 180000, 360000, 540000, 720000 and
	 * 900000 ms. At 900000 the heartbeat is sent and the status then switches to CONNECT_TIMEOUT.
	 * Any received packet restarts this count.
	 */
	private void doActive(){
		if (IdleTime_MILL % (3000l * 60l) == 0) {
			ActiveMsgRequest acmsg = new ActiveMsgRequest();
			acmsg.setCust_ID(Cust_ID);
			try {
				send(acmsg);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		/**
		 * 900秒没有收到任何消息，就会重新登录
		 */
		if (IdleTime_MILL >= 180l * 5l * 1000) {
			UdpClientSocket.this.setNewStatus(PushStatus.CONNECT_TIMEOUT);
		}	
	}

	public synchronized void setNewIdleTime(Long newtime) {
		IdleTime_MILL = newtime;
		LogPrint.d(TAG, "IdleTime_MILL " + IdleTime_MILL);
	}
	/**
	 * Every status change restarts the idle clock, which gives each state its own timeout.
	 */
	public synchronized void setNewStatus(int s) {
		status = s;
		IdleTime_MILL = 0l;
		LogPrint.d(TAG, "IdleTime_MILL " + IdleTime_MILL);
	}

	public synchronized void addIdleTime(Long addtime) {
		IdleTime_MILL = IdleTime_MILL + addtime;
	}

	/**
	 * With a nonzero timeout, receive() throws SocketTimeoutException instead of blocking forever.
	 */
	public final void setSoTimeout(int timeout) throws Exception {
		ds.setSoTimeout(timeout);
	}

	public final int getSoTimeout() throws Exception {
		return ds.getSoTimeout();
	}

	public final DatagramSocket getSocket() {
		return ds;
	}

	public final DatagramPacket send(MsgAbstract msg) throws IOException {
		// Java evaluates arguments left to right, so toBytes runs before getTotal_Length and can
		// set the length first. The host name is resolved on every send.
		DatagramPacket dp = new DatagramPacket(msg.toBytes(),
				msg.getTotal_Length(),
				InetAddress.getByName(GlobalSettings.SERVER_HOST), 9911);
		// Login and logout requests record their credentials and change status before the datagram
		// goes out, so timer retries use them even if sending fails.
		switch (msg.getPackage_Type()) {
		case MsgType.CUST_LOGIN:// 登录请求
			Cust_ID = ((LoginRequest) msg).getCust_ID();
			Cust_PWD = ((LoginRequest) msg).getCust_Passwd();
			setNewStatus(PushStatus.LOGIN_ING);
			LogPrint.d(Globe.TAG, "login pushSreivce cust-id==" + Cust_ID);
			break;
		case MsgType.CUST_LOGOUT:// 注销请求
			Cust_OLD_ID = ((LoginOutRequest) msg).getCust_ID();
			Cust_OLD_PWD = ((LoginOutRequest) msg).getCust_Passwd();
			setNewStatus(PushStatus.LOGIN_OUT_ING);
			break;
		}
		ds.send(dp);
		return dp;
	}

	/**
	 * Blocks until a datagram arrives. Any packet, legal or not, resets the idle counter.
	 */
	public void receive() throws Exception {
		DatagramPacket dp = new DatagramPacket(buffer, buffer.length);
		ds.receive(dp);
		LogPrint.d(Globe.TAG,"收到消息");
		MsgBase msgbase = new MsgBase(dp.getData());
		setNewIdleTime(0l);
		if (msgbase.getPackage_Type() == MsgType.CUST_LOGIN_RESP) {
			LogPrint.d(Globe.TAG,"CUST_LOGIN_RESP");
			LoginResp loginresp =new LoginResp(dp.getData());
			resp.doLoginResp(loginresp);
			setNewStatus(PushStatus.LOGIN_SUCCESS);
			setNewIdleTime(0l);
		} else if (msgbase.getPackage_Type() == MsgType.ACTIVE_MSG_RESP) {
			LogPrint.d(Globe.TAG,"ACTIVE_MSG_RESP");
			SimpleMsgResp activeResp = new SimpleMsgResp(dp.getData());
			// If login retries were abandoned and the server reports the user as not logged in,
			// log in again with the stored preferences.
			if(status == PushStatus.LOGIN_FAIL&&activeResp.getStatus() == MsgStatus.USER_NO_LOGIN)
			{
					doLogin(PrefereUtil.getUid(),PrefereUtil.getpwd());
			}
			resp.doActvitResp(new SimpleMsgResp(dp.getData()));
		} else //合法和不合法的消息

		if (msgbase.isLegMsg()) {
			switch (msgbase.getPackage_Type()) {
				case MsgType.CUST_LOGOUT_RESP:// 注销应答
					LogPrint.d(Globe.TAG,"RECEIVE_MSG");
					resp.doLogOutSuccess(new SimpleMsgResp(dp.getData()));
				break;
				case MsgType.SEND_MSG:// 推送消息
					LogPrint.d(Globe.TAG,"RECEIVE_MSG");
					// Push messages are only handled and acknowledged while logged in.
					if(status == PushStatus.LOGIN_SUCCESS){
						PushMessage pushmsg = new PushMessage(dp.getData());
						resp.doRevMsg(pushmsg);
		
						// The receipt reuses the push message's Seq_Id so the server can match it,
						// and reports status 0.
						MsgRevResp msgrev = new MsgRevResp(null);
						msgrev.setTotal_Length(28);
						msgrev.setPackage_Type(-2147483644);
						msgrev.setSeq_Id(pushmsg.getSeq_Id());
						msgrev.setStatus(0);
						try {
							send(msgrev);
						} catch (IOException e) {
							e.printStackTrace();
							LogPrint.d(Globe.TAG,"发送接收到的推送反应失败");
						}
					}
			break;
			}
			LogPrint.d(Globe.TAG,"合法的消息");
		}else{
			LogPrint.d(Globe.TAG,"非法的消息");
		}
	}

	/**
	 * Cancelling the timer stops further ticks. Closing the socket makes a receive() blocked on
	 * another thread throw.
	 */
	public final void close() {
		try {
			timer.cancel();
			ds.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
