/*
 * A message that is only a header: toMessage reads the 24-byte header, and toBytes writes it into
 * a buffer of Total_Length bytes, which must be at least 24.
 */
package com.syrorio.hellobaby.push.bean;

import java.nio.ByteBuffer;

/**
 * 消息基类
 *
 */
public class MsgBase extends MsgAbstract{
	public MsgBase(byte[] data) {
		super(data);
	}

	@Override
	public byte[] toBytes() {	
		 ByteBuffer bbf = ByteBuffer.allocate(Total_Length);
		 putHeader(bbf,Total_Length);
		return bbf.array();
	}

	@Override
	public void toMessage(byte[] data) {
		ByteBuffer bbf = ByteBuffer.wrap(data);
		getHeader(bbf);	
	}
}
