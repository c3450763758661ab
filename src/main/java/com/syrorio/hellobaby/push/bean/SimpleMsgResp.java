/*
 * Carries a single int status after the common header. toBytes writes the header and then the
 * status into a 28-byte buffer, and toMessage reads them back in that order.
 */
package com.syrorio.hellobaby.push.bean;

import java.nio.ByteBuffer;

public class SimpleMsgResp extends MsgAbstract {
	int Status;

	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		Status = status;
	}

	public SimpleMsgResp(byte[] pack) {
		super(pack);
	}

	@Override
	public byte[] toBytes() {
		// Total_Length is set before putHeader so the header carries the packet size.
		Total_Length = 28;
		ByteBuffer bbf = java.nio.ByteBuffer.allocate(Total_Length);
		putHeader(bbf, Total_Length);
		bbf.putInt(Status);
		return bbf.array();
	}

	@Override
	public void toMessage(byte[] pack) {
		ByteBuffer bbf = ByteBuffer.wrap(pack);
		getHeader(bbf);
		Status = bbf.getInt();
	}

}
