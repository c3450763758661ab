/*
 * Parses the login response: the header, a status int, the auth-code length, then that many UTF-8
 * bytes. The decoded text goes into the static Auth_Code, so it becomes the key that every later
 * header's verify code is hashed with.
 */
package com.syrorio.hellobaby.push.bean;

import java.nio.ByteBuffer;

/**
 * 登陆响应消息
 */
public class LoginResp extends MsgAbstract {
	int Status;
	int Auth_Length;

	public LoginResp(byte[] data) {
		super(data);// 初始化 父类 MsgAbstract
	}

	public byte[] toBytes() {
		return null;
	}

	public void toMessage(byte[] data) {
		ByteBuffer bbf = ByteBuffer.wrap(data);
		getHeader(bbf);
		Status = bbf.getInt();
		Auth_Length = bbf.getInt();
		Auth_Code = getString(bbf, Auth_Length);

	}

	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		Status = status;
	}

	public int getAuth_Length() {
		return Auth_Length;
	}

	public void setAuth_Length(int auth_Length) {
		Auth_Length = auth_Length;
	}
}
