package com.syrorio.hellobaby.push.bean;

/**
 * 处理状态定义类
 *
 */
public  final class MsgStatus {


	public static int SUCCESS=0;//成功
	public static int REG_NO=1001;//  注册不存在	
	public static int USER_HAS_EXIST=1002;//  用户已存在
	public static int PWD_ERROR=1003;//  密码错	
	public static int USER_MANY=1004; //  多次登陆，此ID 已经登陆
	public static int USER_NO_LOGIN=1005; // 此ID 没有登陆
	public static int USER_REC_NO_EXIST=2001;// 接收者ID 不存在	
	public static int USER_SEND_NO_EXIST=2002;//  发送者ID 不存在	

	
	/**
	 * The only negative code, which keeps it apart from the positive status codes above.
	 */
	public static int USER_OUT_TIMEOUT=-1001; //自带类型，当心跳超时处理
	
	public static int SAVE_FAIL=6666;//  保存数据失败	
	public static int OTHER=9999;//  未知错

}
