/*
 * Decodes a push packet from the server. toMessage lets the base class read the common header from
 * a buffer over the raw bytes. It then reads sender id, receiver id, type and a 64-bit id in
 * ByteBuffer's default big-endian order, followed by title and description, each as an int length
 * and then that many bytes.
 */
package com.syrorio.hellobaby.push.bean;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

//消息推送
public class PushMessage extends MsgAbstract {
	int Send_Cust_ID;// 发送方id
	int Recv_Cust_ID;// 接收方id
	int Msg_Type;
	long Msg_id;
	int Msg_Title_Length;
	String Msg_Title;// 消息标题 UTF-8
	int Msg_Desc_Length;
	String Msg_Desc;// 消息描述 UTF-8

	/**
	 * The raw packet bytes go straight to the base constructor.
	 */
	public PushMessage(byte[] pack) {
		super(pack);
	}

	public int getMsg_Title_Length() {
		return Msg_Title_Length;
	}

	public void setMsg_Title_Length(int msg_Title_Length) {
		Msg_Title_Length = msg_Title_Length;
	}

	public String getMsg_Title() {
		return Msg_Title;
	}

	public void setMsg_Title(String msg_Title) {
		Msg_Title = msg_Title;
	}

	public int getMsg_Desc_Length() {
		return Msg_Desc_Length;
	}

	public void setMsg_Desc_Length(int msg_Desc_Length) {
		Msg_Desc_Length = msg_Desc_Length;
	}

	public String getMsg_Desc() {
		return Msg_Desc;
	}

	public void setMsg_Desc(String msg_Desc) {
		Msg_Desc = msg_Desc;
	}

	public long getMsg_id() {
		return Msg_id;
	}

	public void setMsg_id(long msg_id) {
		Msg_id = msg_id;
	}

	public int getSend_Cust_ID() {
		return Send_Cust_ID;
	}

	public void setSend_Cust_ID(int send_Cust_ID) {
		Send_Cust_ID = send_Cust_ID;
	}

	public int getRecv_Cust_ID() {
		return Recv_Cust_ID;
	}

	public void setRecv_Cust_ID(int recv_Cust_ID) {
		Recv_Cust_ID = recv_Cust_ID;
	}

	public int getMsg_Type() {
		return Msg_Type;
	}

	public void setMsg_Type(int msg_Type) {
		Msg_Type = msg_Type;
	}

	@Override
	public byte[] toBytes() {

		return null;
	}

	@Override
	public void toMessage(byte[] pack) {
		ByteBuffer bbf = ByteBuffer.wrap(pack);
		getHeader(bbf);
		Send_Cust_ID = bbf.getInt();
		Recv_Cust_ID = bbf.getInt();
		Msg_Type = bbf.getInt();
		Msg_id = bbf.getLong();
		
		// Each length is checked before its string is read, so a corrupt length is rejected early.
		// For example, with 10 bytes left a length of 12 throws here, as does -1.
		Msg_Title_Length = checkLength(bbf, bbf.getInt());
		Msg_Title = getString(bbf,Msg_Title_Length);
		
		Msg_Desc_Length = checkLength(bbf, bbf.getInt());
		Msg_Desc = getString(bbf,Msg_Desc_Length);
	}

	/**
	 * Returns the length unchanged when it lies between 0 and the bytes still unread, inclusive.
	 * Otherwise it throws BufferUnderflowException, the same error the buffer gives when a read
	 * runs past its end.
	 */
	private static int checkLength(ByteBuffer bbf, int length) {
		if (length < 0 || length > bbf.remaining()) {
			throw new BufferUnderflowException();
		}
		return length;
	}

}
