/*
 * Singleton gateway for account requests and the pregnancy calendar. Login, registration, password
 * change, password recovery and calendar tips each build a form map and post it to one server base
 * URL, and failures are rethrown as AppException (updateInfo and findPwd return null instead). The
 * calendar methods read the global user's pretime and build nested month, week and day lists from
 * it. The built month list is cached in monthList, which getYunCalendarMonth reuses.
 */
package com.syrorio.hellobaby.mgr;

import com.syrorio.hellobaby.setting.GlobalSettings;

import android.os.Build;

import com.syrorio.hellobaby.Globe;
import com.syrorio.hellobaby.bean.BasicResponse;
import com.syrorio.hellobaby.bean.CalendarTipResponse;
import com.syrorio.hellobaby.bean.LoginResponse;
import com.syrorio.hellobaby.bean.RespUpdateUserInfo;
import com.syrorio.hellobaby.bean.YunCalendarBase;
import com.syrorio.hellobaby.bean.YunCalendarDay;
import com.syrorio.hellobaby.bean.YunCalendarMonth;
import com.syrorio.hellobaby.bean.YunCalendarWeek;
import com.syrorio.hellobaby.bean.YunDateDirectory;
import com.syrorio.hellobaby.db.User;
import com.syrorio.hellobaby.util.AppException;
import com.syrorio.hellobaby.util.HttpClientHelper;
import com.syrorio.hellobaby.util.HttpFormPoster;
import com.syrorio.hellobaby.util.PrefereUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * 用户登录、注册、资料修改及孕期日历相关操作
 */
public class UserManager {
    private final static String URL_REG="/appMain/reg.do"; 
    private final static String URL_UPDATE_INFO = "/appMain/updateUser.do";
    private final static String URL_MODE_PWD = "/appMain/modifyPwd.do" ;
    private final static String URL_AULOGIN="/j_spring_security_check";
    private final static String URL_FIND_PWD="/appGuest/getPassword.do";
    private final static String URL_MODDE_INFO="/appMain/updateUser.do";
    private final static String URL_CALENDAR = "/babyService/getCalenRemin.do";
    
    /**
     * Eager single instance; the private constructor leaves getInstance as the only way to obtain
     * it.
     */
    private final static UserManager userMgr=new UserManager();
	
    /**
     * Refreshed from Globe.globe.user at the start of each calendar builder, so those builders
     * need a logged-in user.
     */
    private User user;
	
	/**
	 * Cache set by createYunCalendarMonth; it stays unchanged until that method runs again, even
	 * if the user's pretime changes.
	 */
	private List<YunCalendarBase> monthList;
	

	public static UserManager getInstance(){
		
		return userMgr;
		
	}
	
	private  UserManager(){
		
	}
	
	
	
	
	/**
	 * Login state is judged only by whether the global user object is set, not by any server
	 * session.
	 */
	public boolean isLogin(){
		
		return Globe.globe.user!=null;
		
	}
	
	
	public LoginResponse login(String user,String pass,String brandId) throws AppException{
		
		MultiValueMap<String, String> map=new LinkedMultiValueMap<String,String>();
		
		map.add("j_username", user);
		map.add("j_password", pass);
		map.add("appType", "3");
		map.add("sdkVersion", "android"+Build.VERSION.RELEASE);
		map.add("version", Globe.globe.mVersion);
		
		
		try {
			return HttpClientHelper.doHttpPost("http://" + GlobalSettings.SERVER_HOST + ":8456/hellobaby"+URL_AULOGIN, map, LoginResponse.class);
		} catch (Exception e) {
			e.printStackTrace();
			// AppException passes through unchanged; any other exception is wrapped as a network
			// failure, so callers only ever need to catch AppException.
			if(e instanceof AppException)
				throw (AppException) e;
			throw AppException.network(e);
			
		}
	}
	
	
	/**
	 * 更新个人信息，请求中附带当前用户id
	 * @param params
	 * @return 失败时返回 null
	 */
	public RespUpdateUserInfo updateInfo(Map<String, Object> params) {
		String url="http://" + GlobalSettings.SERVER_HOST + ":8456/hellobaby"+URL_UPDATE_INFO;
		RespUpdateUserInfo response;
		// The caller's map is modified in place: the stored uid is added under "id" before
		// posting.
		params.put("id", PrefereUtil.getUid());
		try {
			response = HttpFormPoster.post(url, params, RespUpdateUserInfo.class);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure is logged and reported as null, so callers must null-check rather than
			// catch.
			response=null;
		}
		return response;
	}
	
	
	public BasicResponse doModPwd(String userId,String oldpwd,String newpwd) throws AppException{
		
		MultiValueMap<String, String> map=new LinkedMultiValueMap<String, String>();
		
		map.add("userId", userId);
		map.add("oldPwd",oldpwd);
		map.add("newPwd", newpwd);
		
		try {
			// Unlike the other posts, this call passes explicit timeouts of 20000 and a final
			// argument of 1 to the helper.
			return HttpClientHelper.doHttpPost("http://" + GlobalSettings.SERVER_HOST + ":8456/hellobaby"+URL_MODE_PWD, map, BasicResponse.class, 20000, 20000, 1);
		}
		catch (AppException e) {
			e.printStackTrace();
			if(e instanceof AppException)
				throw e;
			throw AppException.network(e);
		}
		
	}
	
	public BasicResponse doreg(String user,String pass,String email,int usertype,String u_time) throws AppException{
		
		MultiValueMap<String, String> map=new LinkedMultiValueMap<String, String>();
		
		map.add("username", user);
		map.add("pwd", pass);
		map.add("pregTime", u_time);
		
		map.add("userType", ""+usertype);
		map.add("accoutType", "0");
		map.add("appType", "3");
		
		map.add("email", email);
		map.add("sdkVersion", "android"+Build.VERSION.RELEASE);
		
		map.add("version", Globe.globe.mVersion);
		map.add("imei", Globe.globe.imei);
		map.add("machineType", Globe.globe.machineType);
		
		map.add("appType", "3");
		map.add("channelID", Globe.globe.channelId);
		
		try {
			return HttpClientHelper.doHttpPost("http://" + GlobalSettings.SERVER_HOST + ":8456/hellobaby"+URL_REG, map, BasicResponse.class);
		} catch (AppException e) {
			e.printStackTrace();
			if(e instanceof AppException)
				throw e;
			throw AppException.network(e);
		}
		
	}
	
	
	/** 得到可供选择和切换的宝宝云阶段列表 */
	public List<YunDateDirectory> createSortedYunDateDirectory() {
	    user = Globe.globe.user;
		long preTime = user.get_pretime();
		// Stages are laid out backwards from pretime in 28-day blocks. Stage 10 runs from pretime
		// minus 29 days to pretime minus 1 day, and stage 9 ends where stage 10 starts.
		long endTime = preTime - 24 * 60 * 60 * 1000; // preTime 之前的一天
		long startTime = preTime - (24 * 60 * 60 * 1000L) * 28 - 24 * 60 * 60
				* 1000;

		List<YunDateDirectory> dirs = new ArrayList<YunDateDirectory>();
		// Each pass moves the window back 28 days. The list is ordered stage 10 first, and after
		// the loop endTime is pretime minus 281 days (29 + 9 × 28).
		for (int i = 10; i > 0; i--) { // 10个月阶段
			YunDateDirectory yd = new YunDateDirectory(i, startTime, endTime);
			dirs.add(yd);
			endTime = startTime;
			startTime = startTime - (24 * 60 * 60 * 1000L) * 28;
		}
		// Stage 0 is open-ended, covering everything from time 0 up to the start of stage 1.
		YunDateDirectory yd = new YunDateDirectory(0, 0L, endTime);// 胎教阶段
		dirs.add(yd);
		return dirs;
	}

	/** 每个宝宝云阶段的日历 */
	public List<YunCalendarBase> createYunCalendarMonth() {
	    user = Globe.globe.user;
		long preTime = user.get_pretime();
		// 281 days before pretime. The same start is passed to every month, and each week offsets
		// from it by its own index.
		long startTime = preTime - (24 * 60 * 60 * 1000L) * 281;
		monthList = new ArrayList<YunCalendarBase>();
		// 11 months of 4 weeks give week indexes 0 to 43, which reach past pretime (day 281 falls
		// in week 40).
		for (int i = 1; i <= 11; i++) { // 11个月阶段
			YunCalendarMonth month = new YunCalendarMonth();
			month.setYunMonth(i);
			month.setWeeksOfMonth(new ArrayList<YunCalendarBase>());
			fillMonthWithWeek(month, startTime);
			monthList.add(month);
		}
		return monthList;
	}
	
	public List<YunCalendarBase> getYunCalendarMonth() {
		if (monthList == null) {
			createYunCalendarMonth();
		}
		return monthList;
	}

	private void fillMonthWithWeek(YunCalendarMonth month, long startTime) {
		List<YunCalendarBase> weeks = month.getWeeksOfMonth();
		for (int i = 0; i < 4; i++) {
			// Global week index. For example, month 3, i = 2 gives (3 − 1) × 4 + 2 = 10, so all
			// weeks share one numbering across months.
			int weekIndex = (month.getYunMonth() - 1) * 4 + i;
			YunCalendarWeek week = new YunCalendarWeek(weekIndex);
			week.setDaysOfWeek(new ArrayList<YunCalendarBase>());
			weeks.add(week);
			fillWeekWithDay(week, startTime);
		}
	}

	private void fillWeekWithDay(YunCalendarWeek week, long startTime) {
		List<YunCalendarBase> days = week.getDaysOfWeek();
		// The calendar table reads indexes 1 to 7 (its columns), so a week holds 8 days from index 0.
		for (int i = 0; i < 8; i++) {
			YunCalendarDay day = new YunCalendarDay();
			// Day i of week w is startTime + (7w + i) days. With 8 days per week, the last day of
			// week w equals the first day of week w + 1.
			day.setDateTime(startTime + i * (24 * 60 * 60 * 1000L)
					+ week.getWeek() * 7 * (24 * 60 * 60 * 1000L));
			// 28 × 10 + 1 = 281 days after startTime is exactly pretime. Only week 40, day 1 (7 ×
			// 40 + 1) matches, so a single day is flagged.
			if (day.getDateTime() == (startTime + (24 * 60 * 60 * 1000L) * 28 * 10 + 24 * 60 * 60
					* 1000L)) { // 真正的宝宝出生阶段
				day.setBirthDay(true);
			}
			days.add(day);
		}
	}
	
	/**
	 * 通过 type,month,week,day 获得当前时间的remind
	 * @param type babyId  month,week,day 为 -1 时表示没有
	 * @return
	 */
	public CalendarTipResponse getCalendarTips(int type,int month,int week,int day) throws AppException{
		
		MultiValueMap<String,String> map=new LinkedMultiValueMap<String,String>();
		
		map.add("type", "" + type);
		// A value of -1 leaves the field out of the request entirely instead of sending "-1".
		if (month != -1) {
			map.add("month", "" + month);
		}
		if (week != -1) {
			map.add("week", "" + week);
		}
		if (day != -1) {
			map.add("day", "" + day);
		}
		
		CalendarTipResponse result;
		try {
			result = HttpClientHelper.doHttpPost("http://" + GlobalSettings.SERVER_HOST + ":8456/hellobaby"+URL_CALENDAR, map, CalendarTipResponse.class);
		} catch (Exception e) {
			e.printStackTrace();
			if(e instanceof AppException)
				throw (AppException) e;
			throw AppException.network(e);
		}
		
		return result;
	}
	
	/**
	 * 找回密码
	 * @param nickName
	 */
	public static BasicResponse findPwd(String nickName) {
		
		// Stays null when the post throws; this static method logs the error and never rethrows
		// it.
		BasicResponse result=null;
		
		MultiValueMap<String, String> map=new LinkedMultiValueMap<String, String>();
		
		map.add("username", nickName);
		
		try {
			result=HttpClientHelper.doHttpPost("http://" + GlobalSettings.SERVER_HOST + ":8456/hellobaby"+URL_FIND_PWD, map, CalendarTipResponse.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
}
