/*
 * Shared base for push packets. It holds the 24-byte header (total length, type, sequence id and
 * an 8-byte verify code) and the helpers that subclasses use to write and read it. When sending, a
 * subclass sets Total_Length and Package_Type, then putHeader stamps a new sequence id and hashes
 * those fields with the static Auth_Code into the verify code. When receiving, the constructor
 * passes the bytes to toMessage, whose getHeader fills the same fields so that isLegMsg can
 * recompute and compare the code.
 */
package com.syrorio.hellobaby.push.bean;

import com.syrorio.hellobaby.Globe;
import com.syrorio.hellobaby.util.LogPrint;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * push 消息发送接收抽象基类
 */
public abstract class MsgAbstract implements Serializable{
	public static final String DEFAULT_VERIFY_CODE = "00000000"; // 缺省验证串
	public static final int HEAD_AUTH_CODE_LENGTH = 8;
	int Total_Length;
	int Package_Type;
	long Seq_Id;
	byte[] Verify_Code = new byte[HEAD_AUTH_CODE_LENGTH]; // 校验串
	/**
	 * Static and shared by all messages; LoginResp overwrites it from the server reply, and header
	 * hashing reads it.
	 */
	public static String Auth_Code = ""; // 校验串
	byte[] bytes;
	
	
	public static String getAuth_Code() {
		return Auth_Code;
	}
	public static void setAuth_Code(String auth_Code) {
		Auth_Code = auth_Code;
	}

	/**
	 * toMessage runs before any subclass field initializer, so a subclass field given an initial
	 * value would overwrite what was parsed here.
	 */
	public MsgAbstract(byte[] data) {
		if (data != null)
			toMessage(data);
	}

	public abstract void toMessage(byte[] data);

	public abstract byte[] toBytes();

	/**
	 *  totlen cmd sqid code 依次写入 40 字节缓冲区，取其 MD5 的前 l 个字节
	 */
	public void generateAuthCode(byte[] desbyts, int l) {
		byte[] btAuth = null;
		// The buffer is fixed at 40 bytes. The 16 bytes of header fields leave 24 for Auth_Code,
		// and a longer code throws BufferOverflowException. Any unused tail stays zero and is
		// hashed too.
		ByteBuffer bfac = ByteBuffer.allocate(40);
	
		bfac.putInt(Total_Length);
		bfac.putInt(Package_Type);
		bfac.putLong(Seq_Id);
		putString(bfac,Auth_Code);
			if (btAuth == null) {
				btAuth = computeMD5(bfac.array());
		}

		// l must not exceed 16, the MD5 length, nor the length of desbyts.
		System.arraycopy(btAuth, 0, desbyts, 0, l);
	}

	public boolean isLegMsg() {
		LogPrint.d(Globe.TAG,"msgtype--" + Package_Type);
		LogPrint.d(Globe.TAG,"Total_Length--" + Total_Length);
		LogPrint.d(Globe.TAG,"Seq_Id--" + Seq_Id);
		byte[] geneVerify_Code = new byte[HEAD_AUTH_CODE_LENGTH];
		// Reads the header fields set by getHeader, so the answer means something only after
		// toMessage has parsed a packet.
		generaAuthCode(geneVerify_Code, HEAD_AUTH_CODE_LENGTH,Auth_Code);

		return compareBytes(geneVerify_Code,Verify_Code);
	}

	public boolean isMySelfPush(String ac){
		byte[] geneVerify_Code = new byte[HEAD_AUTH_CODE_LENGTH];
		generaAuthCode(geneVerify_Code, HEAD_AUTH_CODE_LENGTH,ac);

		return compareBytes(geneVerify_Code,Verify_Code);
	}
	
	/**
	 * Returns false on a length mismatch, and on a null array, whose NullPointerException is
	 * caught.
	 */
	public static boolean compareBytes(byte[] b1, byte[] b2) {
		try {
			if (b1.length == b2.length) {
				for (int i = 0; i < b1.length; i++) {
					if (b1[i] != b2[i])
						return false;
				}
				return true;
			}
		} catch (Exception eCompare) {
			eCompare.printStackTrace();
		}

		return false;
	}

	/**
	 * 对给定的字节数组计算 MD5 数值
	 * 
	 * @param btSource
	 *            byte[]：要计算 MD5 值的数组
	 * @return byte[]：包含 MD5 值的字节数组
	 */
	public static byte[] computeMD5(byte[] btSource) {
		byte[] btDest = null;

		try {
			MessageDigest msgDigest = MessageDigest.getInstance("MD5");
			msgDigest.reset();
			msgDigest.update(btSource);
			btDest = msgDigest.digest();
		} catch (Exception eCompute) {
			System.out.println("BaseMsg::computeMD5 - Exception - "
					+ eCompute.toString());
			eCompute.printStackTrace();
		}

		// Holds 16 bytes on success, or null if the digest could not be computed.
		return btDest;
	}
	
	public void putHeader(ByteBuffer bbf,int totalLength){
		// Each call draws a new sequence id, so serializing one object twice gives two packets. It
		// writes the field Total_Length, so that field must already hold the full packet size.
		setSeq_Id(MsgSqid.generateSeq());
		bbf.putInt(Total_Length);
		bbf.putInt(Package_Type);
		bbf.putLong(Seq_Id);
		// Hashing comes after the sequence id is set, because the id is part of the hashed input.
		generaAuthCode( Verify_Code,HEAD_AUTH_CODE_LENGTH, Auth_Code);
		bbf.put(Verify_Code);
		System.out.println("Seq_Id--"+Seq_Id);
	}
	public void getHeader(ByteBuffer bbf){
		setTotal_Length(bbf.getInt());
		setPackage_Type(bbf.getInt());
		setSeq_Id(bbf.getLong());
		for(int i=0;i<HEAD_AUTH_CODE_LENGTH;i++){
			Verify_Code[i] = bbf.get();
		}

	}
	
	public String getString(ByteBuffer bbf,int s_l){
		String result;
		byte[] bs = new byte[s_l];
		for(int i=0;i<bs.length;i++){
			bs[i]=bbf.get();
		}
		try {
			result = new String(bs, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			result="";
		}
		return result;
	}
	
	public ByteBuffer putString(ByteBuffer bbfs,String s){
		// Encodes with the platform default charset, while getString decodes UTF-8; the two agree
		// for ASCII text.
		byte[] userbytes = s.getBytes();
		bbfs.put(userbytes);
		return bbfs;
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

	public void setVerify_Code(byte[] verify_Code) {
		Verify_Code = verify_Code;
	}
	
	public void generaAuthCode(byte[] desbyts,int l,String ac){
		byte[] btDest = null; // 生成的校验串
		// intToBytes and longToBytes produce big-endian bytes, the same order ByteBuffer uses by
		// default, so the hashed bytes match those that putHeader writes.
		byte[] btLength = intToBytes(this.Total_Length);
		byte[] btCmd = intToBytes(this.Package_Type);
		byte[] btSeq = longToBytes(this.Seq_Id);
		try{
		byte[] btCode =  ac.getBytes("UTF-8");  
		System.out.println("Total_Length=="+this.Total_Length+"Package_Type=="+this.Package_Type+"Seq_Id=="+this.Seq_Id);
		int nOffset = 0;
			// The hash input is length (4) + type (4) + seq (8) + the UTF-8 code; with an 8-byte
			// code that makes 24 bytes.
			byte[] btData = new byte[btLength.length + btCmd.length + btSeq.length + btCode.length  ];
		System.arraycopy( btLength, 0, btData, nOffset, btLength.length );
		nOffset += btLength.length;		
		System.arraycopy( btCmd, 0, btData, nOffset, btCmd.length );
		nOffset += btCmd.length;		
		System.arraycopy( btSeq, 0, btData, nOffset, btSeq.length );
		nOffset += btSeq.length;
		System.arraycopy( btCode, 0, btData, nOffset, btCode.length );
		nOffset += btCode.length;
		
		// Logs the 16 header bytes as hex and leaves out the code bytes.
		for(int k=0;k<btData.length - btCode.length;k++){
			System.out.print("[");
			System.out.print(String.format("%02X", btData[k]));
			System.out.print("]");
		}
		
		btDest = computeMD5(btData);
		// Copies HEAD_AUTH_CODE_LENGTH bytes whatever l is, so desbyts needs at least 8 slots.
		System.arraycopy( btDest, 0, desbyts, 0, HEAD_AUTH_CODE_LENGTH );
		}catch(UnsupportedEncodingException e){
			e.printStackTrace();
		}
	}
	/**
	 * Returns the 4-byte big-endian form, or null if writing fails.
	 */
	protected static byte[] intToBytes(int nValue) {
		byte[] btResult = null;

		ByteArrayOutputStream btOutArray = null;
		DataOutputStream dataOutStream = null;
		try {
			btOutArray = new ByteArrayOutputStream();
			dataOutStream = new DataOutputStream(btOutArray);
			dataOutStream.writeInt(nValue);
			btResult = btOutArray.toByteArray();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (btOutArray != null) {
				try {
					btOutArray.close();
				} catch (Exception ex2) {
				}
			}
			if (dataOutStream != null) {
				try {
					dataOutStream.close();
				} catch (Exception ex2) {
				}
			}
		}

		return btResult;
	}
	
	protected static byte[] longToBytes(long lValue) {
		byte[] btResult = null;

		ByteArrayOutputStream btOutArray = null;
		DataOutputStream dataOutStream = null;
		try {
			btOutArray = new ByteArrayOutputStream();
			dataOutStream = new DataOutputStream(btOutArray);
			dataOutStream.writeLong(lValue);
			btResult = btOutArray.toByteArray();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (btOutArray != null) {
				try {
					btOutArray.close();
				} catch (Exception ex2) {
				}
			}
			if (dataOutStream != null) {
				try {
					dataOutStream.close();
				} catch (Exception ex2) {
				}
			}
		}

		return btResult;
	}
}
