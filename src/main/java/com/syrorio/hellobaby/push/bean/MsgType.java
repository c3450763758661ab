/*
 * Package_Type codes. Requests are small positive numbers, and responses have the top bit set, so
 * as Java ints they are negative; for example, 0x80000001 equals -2147483647.
 */
package com.syrorio.hellobaby.push.bean;

/**
 * 消息类型 
 *
 */
public  final class MsgType {
	   public static final int CUST_LOGIN = 0x1;		//用户登陆
	   public static final int CUST_LOGOUT = 0x2;		//用户退出登陆	   
	   public static final int ACTIVE_MSG = 0x3;			//用户心跳
	   public static final int SEND_MSG = 0x4;			//发送短信
		  
	   
	   public static final int CUST_LOGIN_RESP = 0x80000001;	//登陆响应 
	   public static final int CUST_LOGOUT_RESP = 0x80000002; //退出响应
	   public static final int ACTIVE_MSG_RESP = 0x80000003; //心跳响应
	   public static final int SEND_MSG_RESP = 0x80000005; //短信响应
	   
	   
}
