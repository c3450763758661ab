/*
 * A separate view of a header whose verify code is 32 bytes, making 48 bytes in all; it shares no
 * state with MsgAbstract. getBytes writes the fields big-endian, and getHeader reads them back in
 * the same order into a new instance.
 */
package com.syrorio.hellobaby.push.bean;

import java.nio.ByteBuffer;

public class MsgHeader {
	int Total_Length;
	int Package_Type;
	long Seq_Id;
	byte[] Verify_Code = new byte[32]; // 校验串

	

	public byte[] getBytes(){
		ByteBuffer bbuff = ByteBuffer.allocate(16 + Verify_Code.length);
		bbuff.putInt(Total_Length);
		bbuff.putInt(Package_Type);
		bbuff.putLong(Seq_Id);
		bbuff.put(Verify_Code);
		return bbuff.array();
	}
	
	/**
	 * bs needs at least 48 bytes, or the reads throw BufferUnderflowException.
	 */
	public static MsgHeader getHeader(byte[] bs){
		MsgHeader header = new MsgHeader();
		ByteBuffer bbf = ByteBuffer.wrap(bs);
		header.setTotal_Length(bbf.getInt());
		header.setPackage_Type(bbf.getInt());
		header.setSeq_Id(bbf.getLong());
		for(int i=0;i<32;i++){
			header.Verify_Code[i]=bbf.get();
		}
		return header;
	}
	public int getTotal_Length() {
		return Total_Length;
	}

	public void setTotal_Length(int total_Length) {
		Total_Length = total_Length;
	}

	public int getPackage_Type() {
		return Package_Type;
	}

	public void setPackage_Type(int package_Type) {
		Package_Type = package_Type;
	}

	public long getSeq_Id() {
		return Seq_Id;
	}

	public void setSeq_Id(long seq_Id) {
		Seq_Id = seq_Id;
	}

	public String getVerify_Code() {
		// Decodes with the platform default charset.
		return new String(Verify_Code);
	}

	public void setVerify_Code(byte[] verify_Code) {
		Verify_Code = verify_Code;
	}
	

}
