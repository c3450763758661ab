/*
 * Shows the pregnancy calendar: a header with the user's pregnancy day, week and days left, seven
 * weekday names aligned to the start of the pregnancy, and a ViewPager with one page per pregnancy
 * month. onCreate fills the header from Globe.globe.user and takes the month list from
 * UserManager. After a short delay it builds ViewPagerAdapter, which lays out each page's table
 * through CalendarTableProvider. One shared YunCalendarClickAction handles taps by the tapped
 * view's tag: a month fetches a tip and its image for an image dialog, and a week opens a tip
 * dialog.
 */
package com.syrorio.hellobaby;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvevio.common.utils.FileUtils;
import com.syrorio.hellobaby.bean.CalendarTip;
import com.syrorio.hellobaby.bean.CalendarTipResponse;
import com.syrorio.hellobaby.bean.YunCalendarBase;
import com.syrorio.hellobaby.bean.YunCalendarMonth;
import com.syrorio.hellobaby.bean.YunCalendarWeek;
import com.syrorio.hellobaby.db.User;
import com.syrorio.hellobaby.mgr.UserManager;
import com.syrorio.hellobaby.util.AppException;
import com.syrorio.hellobaby.util.BitmapUtil;
import com.syrorio.hellobaby.util.HttpClientHelper;
import com.syrorio.hellobaby.util.MsgWhat;
import com.syrorio.hellobaby.util.ProgressJob;
import com.syrorio.hellobaby.util.ProgressJobUtil;
import com.syrorio.hellobaby.util.StoreUtil;
import com.syrorio.hellobaby.widget.CalendarTable;
import com.syrorio.hellobaby.widget.TableContentProvider;
import com.syrorio.hellobaby.widget.YunCalendarImageDialog;
import com.syrorio.hellobaby.widget.YunCalendarTipDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ActivityCalendar extends FragmentActivity {
	
	private ViewPager viewPager;
	private PagerAdapter pagerAdapter;
	
	/**
	 * Seven weekday names for the header columns, rotated so column 0 is the weekday the pregnancy
	 * count begins on; onCreate fills it before fillWeekDispInfos reads it.
	 */
	private String[] weekDispInfos;
	private TurnPageAction action = new TurnPageAction();
	
	private static final String CURDATEFORAMT = "yyyy年MM月dd日";  
	private static final String[] WEEKS = new String[]{"周日","周一","周二","周三","周四","周五","周六"};
	private static final String YUNDAYFORMAT = "孕%d天（第%d周+第%d天）";
	
	/**
	 * One listener shared by month titles and table cells; it tells them apart by the view's tag.
	 */
	private YunCalendarClickAction btnClickAction = new YunCalendarClickAction();
	
	/**
	 * Messages delivered here are dropped; the handler schedules the delayed adapter setup and is
	 * handed to the image download call.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			
		};
	};
	
	/**
	 * Expected date in epoch milliseconds, from which the start of the pregnancy count is derived.
	 */
	private long preTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		long start = System.currentTimeMillis();
		User user = Globe.globe.user;
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_yun_calendar);
		
		viewPager =(ViewPager) findViewById(R.id.yun_calendar_body_view_pager);
		
		TextView yunDayText = (TextView)findViewById(R.id.yun_calendar_header_text);
		yunDayText.setText(String.format(YUNDAYFORMAT, user.getYunDay(),user.getYunWeek(),user.getYunDayOfWeek()));
		
		TextView leftYunDayText = (TextView)findViewById(R.id.yun_calendar_ycq_text);
		leftYunDayText.setText(""+user.getLeftYunDay());
		
		List<YunCalendarBase> months = UserManager.getInstance().getYunCalendarMonth();
		
		preTime = Globe.globe.user.get_pretime();
		// 280 days (40 weeks) plus one day before the expected date
		long startTime = preTime-(long)280*24*60*60*1000-(long)24*60*60*1000;
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(startTime);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, while WEEKS is indexed from 0 at
		// Sunday.
		int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
		
		
		weekDispInfos = new String[7];
		
		// Using the 1-based value as a 0-based index names the day after startTime, and index 7
		// wraps to 0. Example: a Saturday startTime gives 7, which wraps to 0, so the columns read
		// 周日 through 周六, starting on the weekday of preTime minus 280 days.
		for(int i=0;i<7;i++){
			if(dayOfWeek>=7)
				dayOfWeek = 0;
			weekDispInfos[i] = WEEKS[dayOfWeek];
			dayOfWeek++;
		}
		
		fillWeekDispInfos();
		
		View leftBtn = findViewById(R.id.yun_calendar_turn_left_page_btn);
		leftBtn.setOnClickListener(action);
		
		View rightBtn = findViewById(R.id.yun_calendar_turn_right_page_btn);
		rightBtn.setOnClickListener(action);
		
		TextView dateHeaderText = (TextView)findViewById(R.id.yun_calendar_header_date);
		SimpleDateFormat format = new SimpleDateFormat(CURDATEFORAMT);
		dateHeaderText.setText(format.format(new Date()));
		
		
		// The adapter and first page are built 300 ms after onCreate returns, so the pager has no
		// adapter until then; TurnPageAction checks for that before paging right.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				pagerAdapter = new ViewPagerAdapter(ActivityCalendar.this,months);
				viewPager.setAdapter(pagerAdapter);
				
				// Pages are 0-based and the pregnancy month is 1-based, so month 3 opens on page
				// 2.
				viewPager.setCurrentItem(Globe.globe.user.getYunMonth()-1);
				
			}
		}, 300);
		
		Log.i("NO_TEST", "during time:"+(System.currentTimeMillis()-start));
	}
	
	@Override
	protected void onPostResume() {
		super.onPostResume();
	}
	
	
	private void fillWeekDispInfos(){
		TextView text1 =  (TextView)findViewById(R.id.yun_calendar_week_index_text_1);
		text1.setText(weekDispInfos[0]);
		TextView text2 =  (TextView)findViewById(R.id.yun_calendar_week_index_text_2);
		text2.setText(weekDispInfos[1]);
		TextView text3 =  (TextView)findViewById(R.id.yun_calendar_week_index_text_3);
		text3.setText(weekDispInfos[2]);
		TextView text4 =  (TextView)findViewById(R.id.yun_calendar_week_index_text_4);
		text4.setText(weekDispInfos[3]);
		TextView text5 =  (TextView)findViewById(R.id.yun_calendar_week_index_text_5);
		text5.setText(weekDispInfos[4]);
		TextView text6 =  (TextView)findViewById(R.id.yun_calendar_week_index_text_6);
		text6.setText(weekDispInfos[5]);
		TextView text7 =  (TextView)findViewById(R.id.yun_calendar_week_index_text_7);
		text7.setText(weekDispInfos[6]);
	}
	
	/**
	 * Steps one page with animation, stopping at the first and last pages; the right button does
	 * nothing until the delayed adapter is set.
	 */
	private class TurnPageAction implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			int position = viewPager.getCurrentItem();
			if(v.getId()==R.id.yun_calendar_turn_left_page_btn){
				if(position>0){
					viewPager.setCurrentItem(position-1,true);
				}
			}else if(v.getId() == R.id.yun_calendar_turn_right_page_btn){
				if(viewPager.getAdapter()!=null && position<viewPager.getAdapter().getCount()-1){
					viewPager.setCurrentItem(position+1,true);
				}
			}
		}
	}
	
	/**
	 * Feeds one month to CalendarTable as a fixed 4 by 8 grid: column 0 is the row's
	 * YunCalendarWeek itself, and columns 1 to 7 come from that week's day list at the same index.
	 * The month needs at least four weeks and each day list at least eight entries, or get throws.
	 */
	private class CalendarTableProvider implements TableContentProvider{

		private YunCalendarMonth month;
		
		public CalendarTableProvider(YunCalendarMonth cmonth){
			this.month = cmonth;
		}
		
		@Override
		public Object getItem(int row, int column) {
			Object o;
			if(column==0){
				o = month.getWeeksOfMonth().get(row);
			}else{
				YunCalendarWeek week = (YunCalendarWeek) month.getWeeksOfMonth().get(row);
				o = week.getDaysOfWeek().get(column);
			}
			return o;
		}

		@Override
		public int getRowSize() {
			return 4;
		}

		@Override
		public int getColumnSize() {
			return 8;
		}
	}
	
	/**
	 * Builds each month page lazily and caches it in views by position, so a page scrolled away
	 * and back is re-added, not inflated again. The cache holds 11 entries, so the month list must
	 * not be longer.
	 */
	private class ViewPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener{
		
		private Context context;
		private List<YunCalendarBase> months;
		private View[] views;
		private LayoutInflater mInflater;
		
		ViewPagerAdapter(Context ctx,List<YunCalendarBase> monthList ){
			context = ctx;
			months = monthList;
			views = new View[11];
			mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return months.size();
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the page; the cached view stays in views for reuse.
			container.removeView(views[position]);
		}
		
		@SuppressLint("SimpleDateFormat") 
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			long start = System.currentTimeMillis();
			
			View view;
			if(views[position]==null){
				view = mInflater.inflate(R.layout.yun_calendar_page_item, null);
				
				YunCalendarMonth cmonth = (YunCalendarMonth) months.get(position);
				
				TextView monthText = (TextView)view.findViewById(R.id.yun_calendar_month);
				monthText.setText(cmonth.toPrintFormat());
				monthText.setOnClickListener(btnClickAction);
				// This tag routes a tap on the title to the month branch of
				// YunCalendarClickAction.
				monthText.setTag(cmonth);
				
				TableLayout tbl = (TableLayout)view.findViewById(R.id.yun_calendar_week_day_table);
				CalendarTable ctbl = new CalendarTable(context,tbl,new CalendarTableProvider((YunCalendarMonth) months.get(position)),btnClickAction);
				ctbl.init();
				
				views[position] = view;
				container.addView(view);
				Log.i("NO_TEST", "during time1:"+(System.currentTimeMillis()-start));
			}else{
				container.addView(views[position]);
				view = views[position];
			}
			return view;
		}
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}
		
		@Override
		public void onPageSelected(int arg0) {
			
		}
	}
	
	/**
	 * A YunCalendarMonth tag starts a progress job that fetches that month's tip and image, and a
	 * YunCalendarWeek tag opens the week tip dialog; other tags do nothing.
	 */
	private class YunCalendarClickAction implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			
			Object o = v.getTag();
			if(o instanceof YunCalendarMonth){
				YunCalendarMonth m = (YunCalendarMonth)o;
				
				final int yunMonth = m.getYunMonth();
				
				ProgressJob job = new ProgressJob() {
					
					// Set by run and read by runAfterOnUI; it stays null if the request throws,
					// which shows as a network error.
					CalendarTipResponse response;
					@Override
					public void run() {
						try {
							response = UserManager.getInstance().getCalendarTips(5, yunMonth, -1, -1);
						} catch (AppException e) {
							e.printStackTrace();
						}
						
						if(response!=null && response.getData()!=null){
							downloadImage(response.getData());
						}
					}
					
					// Decodes the file downloadImage wrote, found by the same cache folder plus
					// the URL's file name, passing 200 and 260 to BitmapUtil.
					private Bitmap loadImage(CalendarTip tip) throws FileNotFoundException{
						
						String name = FileUtils.getFileName(tip.getImageurl());
						
						BitmapFactory.Options options = new BitmapFactory.Options();
						return BitmapUtil.getBitmapByPath(StoreUtil.getRealLocalFilePath("/babycache/")+name, options, 200, 260);
					}
					
					// Saves the tip's image into the cache folder under its URL's file name,
					// creating the folder and an empty file first. Every exception, including the
					// one thrown on a -1 download result, is caught and dropped, so a failed
					// download is noticed only when loadImage tries the file.
					private void downloadImage(CalendarTip tip){
						String name = FileUtils.getFileName(tip.getImageurl());
						
						try {
							File file = new File(StoreUtil.getRealLocalFilePath("/babycache/")+name);
							
							File dir = file.getParentFile();
							if (!dir.exists()) {
								dir.mkdirs();
							}

							if (!file.exists()) {
								try {
									file.createNewFile();
								} catch (IOException e1) {
									e1.printStackTrace();
								}
							}
							
							if(HttpClientHelper.getNetFile(
									tip.getImageurl(),
									handler,
									StoreUtil.getRealLocalFilePath("/babycache/")+name)==-1){
								throw AppException.http(404);
							}
						} catch (Exception e) {
						}
					}
					
					// Checks run in order: bad response, missing data, then an image that would
					// not load; each shows a toast and stops, and only a loaded bitmap opens
					// YunCalendarImageDialog.
					@Override
					public void runAfterOnUI() {
						// Any status other than 1000 gets the same network-error toast as having no
						// response at all.
						if(response == null || response.statusCode != MsgWhat.SUCCESS){
							Toast.makeText(ActivityCalendar.this, "网络响应异常", Toast.LENGTH_SHORT).show();
							return ;
						}else if(response.getData()==null){
							Toast.makeText(ActivityCalendar.this, "暂无数据", Toast.LENGTH_SHORT).show();
							return;
						}
						
						Bitmap bm = null;
						try {
							bm = loadImage(response.getData());
						} catch (FileNotFoundException e1) {
							e1.printStackTrace();
						}
						
						if(bm == null){
							Toast.makeText(ActivityCalendar.this, "图片下载失败", Toast.LENGTH_SHORT).show();
						}else{
							FragmentManager fragmentManager = getSupportFragmentManager();
					        YunCalendarImageDialog newFragment = new YunCalendarImageDialog();
					        newFragment.setTip(response.getData());
					        newFragment.setBm(bm);
					        newFragment.setTitle(response.getData().getTitle());
					        newFragment.show(fragmentManager, "dialog");
						}
				        
					}
				};
				
				ProgressJobUtil.doProgressTask(ActivityCalendar.this, job, "加载中...");
			}
			
			if(o instanceof YunCalendarWeek){
				YunCalendarWeek week = (YunCalendarWeek)o;
				
				// Only weeks 1 to 41 open a dialog; a cell for week 0 or 42 is ignored.
				if(week.getWeek()<1 || week.getWeek()>41)
					return ;
				
				FragmentManager fragmentManager = getSupportFragmentManager();
		        YunCalendarTipDialog newFragment = new YunCalendarTipDialog();
		        newFragment.setWeek(week);
		        newFragment.show(fragmentManager, "dialog");
			}
		}
		
	}

}
