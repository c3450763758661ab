/*
 * Builds a reply that carries a status int after the header. Unlike putHeader, toBytes keeps the
 * current Seq_Id and does not draw a new one. Total_Length must be set to at least 28 first, and
 * toMessage reads nothing.
 */
package com.syrorio.hellobaby.push.bean;

import java.nio.ByteBuffer;

public class MsgRevResp extends MsgAbstract {
	int Status; // 处理状态
	   public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		Status = status;
	}

	/**
	    * 数据报 构造函数
	    * 
	    */
	   public MsgRevResp(byte[] data){
		   super(data);
	   }
		@Override
		public byte[] toBytes() {
			ByteBuffer bbf = ByteBuffer.allocate(Total_Length);
			bbf.putInt(Total_Length);
			bbf.putInt(Package_Type);
			bbf.putLong(Seq_Id);
			generaAuthCode( Verify_Code,HEAD_AUTH_CODE_LENGTH, Auth_Code);
			bbf.put(Verify_Code);
			bbf.putInt(Status);
			return bbf.array();
		}
	@Override
	public void toMessage(byte[] data) {
		
	}

}
