/*
 * Status codes carried in the push_status extra: 1xxx for login, 2xxx for logout, 3001 for an
 * active test packet, 4001 for a connect timeout. NO_THING (-1) is the default when the extra is
 * absent.
 */
package com.syrorio.hellobaby.push;

/**推送中的状态消息 */
public final class PushStatus {
	
	public static final int 	NO_THING = -1;
	
	/*登陆状态*/
	public static final int 	LOGIN_START = 1001;
	public static final int 	LOGIN_ING = 1002;
	public static final int 	LOGIN_FAIL = 1003;
	public static final int 	LOGIN_SUCCESS = 1000;
	
	/*登出状态*/
	public static final int		LOGIN_OUT_START = 2001;
	public static final int     LOGIN_OUT_ING = 2002;
	public static final int     LOGIN_OUT_FAIL = 2003;
	public static final int		LOGIN_OUT_SUCCESS = 2000;
	
	/*主动发送测试包的状态*/
	public static final int		ACTIVE_ = 3001;
	
	/*连接超时*/
	public static final int 	CONNECT_TIMEOUT = 4001;
	

}
