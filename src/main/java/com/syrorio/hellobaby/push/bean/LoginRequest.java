/*
 * Uses the same body layout as logout (header, ID, password length, password) but with the type
 * CUST_LOGIN. Cust_ID is static, so setCust_ID or toMessage on any instance changes the ID that
 * every instance writes in toBytes.
 */
package com.syrorio.hellobaby.push.bean;

import java.nio.ByteBuffer;

/**
 * 用户登陆消息处理:
 *
 */
public class LoginRequest extends MsgAbstract {
	public static int Cust_ID ;
	String Cust_Passwd;
	int Passwd_Length;

	/**
	 * Parses data at once through MsgAbstract's constructor; the fields here have no initializers,
	 * so values set during that call survive it.
	 */
	public LoginRequest(byte[] data) {
		super(data);
	}

	public LoginRequest() {
		super(null);
	}

	@Override
	public void toMessage(byte[] data) {
		ByteBuffer bbf = ByteBuffer.wrap(data);
		getHeader(bbf);
		setCust_ID(bbf.getInt());
		int passLength = bbf.getInt();
		setPasswd_Length(passLength);
		byte[] passbytes = new byte[passLength];
		for(int i=0;i<passLength;i++){
			passbytes[i]=bbf.get();
		}
		setCust_Passwd(new String(passbytes));
	}


	public byte[] toBytes() {
		byte[] passbytes = Cust_Passwd.getBytes();
		// A 6-byte password gives 38 bytes in all.
		Total_Length =  passbytes.length+32; // 24 字节消息头 + Cust_ID + 密码长度 + 密码
		ByteBuffer bbf = ByteBuffer.allocate(Total_Length);
		setPackage_Type(MsgType.CUST_LOGIN);
		putHeader(bbf,Total_Length);
		bbf.putInt(Cust_ID);
		bbf.putInt(passbytes.length);
		bbf.put(passbytes);
		return bbf.array();
	}

	public int getCust_ID() {
		return Cust_ID;
	}

	public void setCust_ID(int cust_ID) {

		Cust_ID = cust_ID;
	}

	public int getPasswd_Length() {
		return Passwd_Length;
	}

	public void setPasswd_Length(int passwd_Length) {
		Passwd_Length = passwd_Length;
	}

	public String getCust_Passwd() {
		return Cust_Passwd;
	}

	public void setCust_Passwd(String cust_Passwd) {

		Cust_Passwd = cust_Passwd;
	}

}
