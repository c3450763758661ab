/*
 * Callbacks through which the UDP client passes decoded server replies and incoming push messages
 * to the app, plus a notice when logout retries run out.
 */
package com.syrorio.hellobaby.push.net;

import com.syrorio.hellobaby.push.bean.LoginResp;
import com.syrorio.hellobaby.push.bean.PushMessage;
import com.syrorio.hellobaby.push.bean.SimpleMsgResp;

public interface MsgRespIntef {
	void doLoginResp(LoginResp loginresp);

	void doActvitResp(SimpleMsgResp resp);

	void doRevMsg(PushMessage resp);

	void doLogOutSuccess(SimpleMsgResp resp);

	void doLogOutTimeOut();
}
