/*
 * Single-method callback receiving a Message passed on by a handler.
 */
package com.talvevio.common.utils;

import android.os.Message;

/**
 * GlobalHandler 分发消息的回调
 * */
public interface IGHandler {
	void handlerCallBack(Message msg);
}
