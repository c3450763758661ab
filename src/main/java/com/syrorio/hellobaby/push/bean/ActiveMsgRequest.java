/*
 * Builds the heartbeat packet: a 24-byte header followed by the customer ID as one big-endian int.
 * toMessage does nothing, so this class only serializes.
 */
package com.syrorio.hellobaby.push.bean;

import java.nio.ByteBuffer;

/**   
 * 客户心跳消息
 */
public class ActiveMsgRequest extends MsgAbstract {
	int Cust_ID;
	public ActiveMsgRequest(){
		super(null);
	}
	public int getCust_ID() {
		return Cust_ID;
	}

	public void setCust_ID(int cust_ID) {
		Cust_ID = cust_ID;
	}

	@Override
	public void toMessage(byte[] data) {
		
	}

	@Override
	public byte[] toBytes() {
		Total_Length = 28; // 24 字节消息头 + 4 字节 Cust_ID
		ByteBuffer bbf = ByteBuffer.allocate(Total_Length);
		// The type must be set before putHeader, which both writes and hashes it.
		setPackage_Type(MsgType.ACTIVE_MSG);
		putHeader(bbf, Total_Length);
		bbf.putInt(Cust_ID);
		return bbf.array();
	}
}
