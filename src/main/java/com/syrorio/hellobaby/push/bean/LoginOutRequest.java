/*
 * Serializes and parses the logout packet: the header, the customer ID, the password byte count,
 * then the password bytes. toBytes sets the length and type and lets putHeader stamp a new
 * sequence number and verify code before appending the body. toMessage reads the same layout back
 * in the same order.
 */
package com.syrorio.hellobaby.push.bean;

import java.nio.ByteBuffer;

public class LoginOutRequest extends MsgAbstract {
	int Passwd_Length;
	String Cust_Passwd;
	public int Cust_ID;
	
	
	public LoginOutRequest(int custid,String pwd){
		super(null);
		Cust_Passwd = pwd;
		Cust_ID = custid;
	}
	
	public LoginOutRequest() {
		super(null);
	}

	public byte[] toBytes() {
		byte[] passbytes = Cust_Passwd.getBytes();
		// For the password "abc" this gives 35 bytes; getBytes uses the platform default charset,
		// so the count is in encoded bytes, not characters.
		Total_Length =  passbytes.length+32; // 24 字节消息头 + Cust_ID + 密码长度 + 密码
		ByteBuffer bbf = ByteBuffer.allocate(Total_Length);
		setPackage_Type(MsgType.CUST_LOGOUT);
		putHeader(bbf,Total_Length);
		bbf.putInt(Cust_ID);
		bbf.putInt(passbytes.length);
		bbf.put(passbytes);
		return bbf.array();
	}

	public void toMessage(byte[] data) {
		ByteBuffer bbf = ByteBuffer.wrap(data);
		getHeader(bbf);
		setCust_ID(bbf.getInt());
		// A count larger than the bytes left makes bbf.get throw BufferUnderflowException.
		int passLength = bbf.getInt();
		setPasswd_Length(passLength);
		byte[] passbytes = new byte[passLength];
		for(int i=0;i<passLength;i++){
			passbytes[i]=bbf.get();
		}
		setCust_Passwd(new String(passbytes));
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
