/*
 * Holds shared date formatters, the bounds of the day the class was loaded, and helpers for a
 * device identifier, a centered short toast and a midnight Calendar. The static block runs once at
 * class load, so both day-bound calendars keep that day from then on.
 */
package com.syrorio.hellobaby.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.UUID;

public final class AndroidTool {
	
	public static SimpleDateFormat dateformat_all = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public static SimpleDateFormat dateformat_all2 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	
	public static SimpleDateFormat dateformat_ymd = new SimpleDateFormat("yyyy-MM-dd");
	
	public static SimpleDateFormat dateformat_ym = new SimpleDateFormat("yyyy-MM");
	
	public static SimpleDateFormat dateformat_ymdhm = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	
	public static Calendar ToadyCalenderstart = Calendar.getInstance();

	public static Calendar ToadyCalenderend;
	
	static {
		// Keeps today's date with time 00:00; the next two lines make it 00:00:00.001.
		ToadyCalenderstart.set(ToadyCalenderstart.get(Calendar.YEAR), 
				ToadyCalenderstart.get(Calendar.MONTH), 
				ToadyCalenderstart.get(Calendar.DATE), 
				0, 0);
		ToadyCalenderstart.set(Calendar.SECOND, 0);
		ToadyCalenderstart.set(Calendar.MILLISECOND, 1);
		ToadyCalenderend = Calendar.getInstance();
		// Same date, ending at 23:59:59.999, so the pair spans the whole loaded day.
		ToadyCalenderend.set(ToadyCalenderend.get(Calendar.YEAR), 
				ToadyCalenderend.get(Calendar.MONTH),
				ToadyCalenderend.get(Calendar.DATE), 
				23, 59);
		ToadyCalenderend.set(Calendar.SECOND, 59);
		ToadyCalenderend.set(Calendar.MILLISECOND, 999);
	}
	
    /**
     * Cached per instance: the first call computes it, and later calls return it and ignore their
     * arguments.
     */
    String uuid=null;  
    public String getUUID(TelephonyManager tm,Context context){  
         if(uuid == null){  
             String tmDevice,tmSerial,androidId,serialnum;  
             // Concatenating with "" turns a null result into the text "null", so hashCode below
             // always has a string.
             tmDevice=""+tm.getDeviceId();  
             tmSerial=""+tm.getSimSerialNumber();  
             androidId=""+android.provider.Settings.Secure.getString(context.getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);
             try {  
                 Class<?> c =Class.forName("android.os.SystemProperties");
                 Method get = c.getMethod("get", String.class,String.class);  
                 // If reflection fails, the serial is simply not appended to androidId.
                 serialnum = ""+get.invoke(c,"ro.serialno","unknown");  
                 androidId = androidId+serialnum;
             } catch (Exception e) {  
                 System.out.println("cannot get mac address");  
             }
             // The high bits come from androidId's hash; the low bits put the device id hash in
             // the upper half, ORed with the SIM serial hash.
             UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());  
             uuid=deviceUuid.toString().toUpperCase();
             System.out.println("uuid=="+uuid);
         }  
         return uuid;  
     } 

	public static void showCenterToast(Context activity,String msg){
		 Toast toast=Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
		 toast.setGravity(Gravity.CENTER, 0, 0);
		 toast.show();
	}	
	
	public static Calendar getCalander(int year,int mouth,int day){
		Calendar calender = Calendar.getInstance();
		// month is zero-based as in Calendar, so 0 is January; this set leaves MILLISECOND at its
		// current value.
		calender.set(year, mouth, day,
				0, 0,0);
		return calender;
	}
}
