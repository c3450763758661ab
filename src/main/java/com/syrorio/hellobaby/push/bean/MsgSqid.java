package com.syrorio.hellobaby.push.bean;

import java.util.Calendar;

/**
   * 消息序列号类       seq 
   */
  public class MsgSqid {
	  /**
	     * 消息序列号 - 最小值 : 100000
	     */
	    private static final int SEQ_MIN_VALUE = 100000;
	    
	    /**
	     * 消息序列号 - 最大值 : 999999
	     */
	    private static final int SEQ_MAX_VALUE = 999999;
	    
	    /**
	     * 消息序列号 - 当前值
	     */
	    private static long MsgSeqno = 0 ;
	    
	    /**
	     * 用于控制 MsgSeq 等的锁定的锁 对象
	     */
	    private static Integer LockMsgSeq = new Integer(0);
	    
	    /**
	     * 生成 18 位消息序列号 (YYMMDDHHMMSSNNNNNN) -- YY 年后两位数字, MM 月, DD 天, HH 时, MM 分,SS 秒, NNNNNN 消息序列号
	     * 
	     * @return long: 消息序列号
	     */
	    public static long generateSeq(){
	        // Result is 12 time digits (YYMMDDHHMMSS) then 6 counter digits, 18 digits in all,
	        // which fits a long's 19.
	        long lSeqno = 0;
	        String strTime = "";
	        
	        // One lock guards the counter for all callers, so concurrent messages never get the
	        // same counter value within one cycle.
	        synchronized( LockMsgSeq ){
	            // 获取当前序列号
	        	if( MsgSeqno == 0 ){
	                MsgSeqno = SEQ_MIN_VALUE;
	            }else{
	                // Wraps from 999999 back to 100000, keeping the suffix six digits; more than
	                // 900000 calls within one second repeat a value.
	                MsgSeqno ++;
	                if( MsgSeqno > SEQ_MAX_VALUE ){
	                    MsgSeqno = SEQ_MIN_VALUE;
	                }
	            }
	            
	            // 获取当前时间戳
	            strTime = getTimeStamp();
	            
	            // 序列号按照一个 18 位长整型生成
	            lSeqno = Long.parseLong( strTime.substring( 2 ) + String.valueOf( MsgSeqno ) );

	            return lSeqno;
	        }
	    }
	    
	    /**
	     * 生成标准 YYYYMMDDHHMMSS 时间戳( TIMESTAMP 格式要求 ) 数值
	     * 
	     * @return String : 14 位 YYYYMMDDHHMMSS
	     */
	    public static String getTimeStamp(){
	        // Uses the default time zone. Two-digit padding keeps the result 14 characters for a
	        // four-digit year, which substring(2) relies on.
	        Calendar now = Calendar.getInstance();

	        String year = Integer.toString( now.get( Calendar.YEAR ) );
	        String mon = Integer.toString( now.get( Calendar.MONTH ) + 1 );
	        String day = Integer.toString( now.get( Calendar.DAY_OF_MONTH ) );
	        String hour = Integer.toString( now.get( Calendar.HOUR_OF_DAY ) );
	        String min = Integer.toString( now.get( Calendar.MINUTE ) );
	        String sec = Integer.toString( now.get( Calendar.SECOND ) );

	        // 修正月、日、时、分、秒等的长度
	        if( mon.length() == 1 ){mon = "0" + mon;}
	        if( day.length() == 1 ){day = "0" + day;}
	        if( hour.length() == 1 ){hour = "0" + hour;}
	        if( min.length() == 1 ){min = "0" + min;}
	        if( sec.length() == 1 ){sec = "0" + sec;}

	        // 拼并成标准时间戳
	        return year + mon + day + hour + min + sec;
	    }
   
}
