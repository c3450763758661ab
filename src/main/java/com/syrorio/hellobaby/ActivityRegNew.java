/*
 * Registration screen built from snapping screens inside RegScrollLayout that submits the account
 * to a server through UserManager. Radio buttons set usertype (0 expecting, 1 mother) and relabel
 * the date step. Date pickers validate through checkDateLegal, which refreshes the year, month and
 * day labels and userTime via reshTimeShow. For a last-period date, the date shown and submitted
 * is that day plus 280 days. The finish button validates nickname, email and passwords, then Reg
 * calls the server on a worker thread and hands the outcome back through topHandler to
 * dohandleMsg.
 */
package com.syrorio.hellobaby;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.talvevio.common.utils.MD5Util;
import com.syrorio.hellobaby.bean.BasicResponse;
import com.syrorio.hellobaby.mgr.UserManager;
import com.syrorio.hellobaby.util.AndroidTool;
import com.syrorio.hellobaby.util.LogPrint;
import com.syrorio.hellobaby.util.MsgWhat;
import com.syrorio.hellobaby.util.PrefereUtil;
import com.syrorio.hellobaby.util.RegUit;
import com.syrorio.hellobaby.widget.OnScrollChangeListener;
import com.syrorio.hellobaby.widget.RegScrollLayout;

import java.util.Calendar;

public class ActivityRegNew extends BaseActivity implements
		OnScrollChangeListener,CompoundButton.OnCheckedChangeListener {
	RegScrollLayout myScrollView;
	Button btnBack;
	TextView txtTimeTile, txtYear,txtMoth,txtDay;
	int usertype = 0 ; //0 待产   1 宝妈
	ProgressDialog progressDialog;
	Calendar calendar;
	/**
	 * Formatted date sent with the registration; only reshTimeShow sets it, so it starts as today
	 * from initView.
	 */
	String userTime;
	/**
	 * 0 when the picker asks for the due or birth date, 1 when it asks for the last period;
	 * checkDateLegal reads it to pick the rule.
	 */
	int timeType ;
	EditText edNickname,edEmail,edPwd1,edPwd2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resigternew1);
		initView(savedInstanceState);

	}

	@Override
	public void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		progressDialog = new ProgressDialog(ActivityRegNew.this);
		txtTitle.setText("注册");
		calendar = Calendar.getInstance();
		myScrollView = (RegScrollLayout) findViewById(R.id.myScrollLayout1);
		// Starts on screen 1; topOnclick treats screen 1 as the first and finishes the activity
		// from there.
		myScrollView.setCurScreen(1);
		myScrollView.SetOnViewChangeListener(this);
		btnBack = (Button)findViewById(R.id.btn_top_left);
		btnBack.setBackgroundResource(R.drawable.icon_fanhui);
		btnBack.setVisibility(View.VISIBLE);
		txtYear = (TextView)findViewById(R.id.txt_year);
		txtMoth = (TextView)findViewById(R.id.txt_month);
		txtDay = (TextView)findViewById(R.id.txt_day);
		edNickname = (EditText)findViewById(R.id.et_reg_nickname);
		edPwd1 = (EditText)findViewById(R.id.et_reg_pwd);
		edPwd2 = (EditText)findViewById(R.id.et_reg_pwd_repeat);
		edEmail = (EditText)findViewById(R.id.et_reg_email);
		txtTimeTile = (TextView)findViewById(R.id.txt_time_title);
		((CompoundButton)findViewById(R.id.rd_premm)).setOnCheckedChangeListener(this);
		((CompoundButton)findViewById(R.id.rd_mm)).setOnCheckedChangeListener(this);
		
		// Fills the date labels and userTime with today, so a date is sent even if no picker is
		// ever confirmed.
		reshTimeShow(calendar);
	}

	@Override
	public void onClick(View v) {
		int viewid = v.getId();
		switch (viewid) {
		case R.id.bt_reg_finish: //注册完成 
			// Each check returns on the first failure, so only one toast appears per tap and Reg
			// runs only after all pass.
			if(cheEditEmpty(edNickname, "请输入昵称")){ return  ;} 
			if(!RegUit.matchesNick(edNickname.getText().toString())){
				showCenterToast("昵称只能是中文、数字、字母，长度60位以内");
				return ;
			}
			if(!RegUit.matchesEmail(edEmail.getText().toString())){
				showCenterToast("邮箱地址格式错误");
				return;
			}
			if(cheEditEmpty(edPwd1, getString(R.string.w_pwd_empty))){ return  ;} 
			if(!checkInputVaild(edPwd1, RegUit.pwd,getString(R.string.w_pwd_format_error))) {return  ;} 
			if(cheEditEmpty(edPwd2, "请 确认密码")){ return  ;} 
			if(!checkInputSame(edPwd1,edPwd2,"两次输入的密码不一致")){ return  ;}             
			Reg();
			break;			
		case R.id.bt_next2:
			myScrollView.snapToScreen(2);
			setFoucs(myScrollView.getCurScreen());
			break;
		default:
			break;
		}
		
		// These ids are not cases in the switch above, so they fall to its default and are handled
		// here; the log line below runs for every click.
		if( viewid == R.id.rl_time  ){
			timeType = 0;
			if(usertype==0){ //待产妈妈预产日期弹出框
				popPicker(getString(R.string.title_data_pik), calendar);
			}else if(usertype==1){//宝妈生日日期弹出框
				popPicker( "请选择宝宝出生日期", calendar);
			}
			
		}else if( viewid == R.id.bt_unknow_time ){//不清楚时间
			timeType = 1;
			popPicker( "您最后一次月经时间是？", calendar);
		}
		LogPrint.v( Globe.TAG , "switcher next ");
		
	}

	
	private void popPicker(String titleText, final Calendar cal) { // 随意定义时间
		View view = View.inflate(this, R.layout.pre_time_layout,null);
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
		AlertDialog.Builder datebuilder = new AlertDialog.Builder(this);
		datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH), null);
		datebuilder.setView(view);
		datebuilder.setPositiveButton(getString(R.string.ok),new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Calendar piccalendar = Calendar.getInstance();
						piccalendar.set(datePicker.getYear(),datePicker.getMonth(),datePicker.getDayOfMonth());
						// The result is ignored because on failure checkDateLegal reopens a picker
						// itself.
						checkDateLegal(piccalendar);
					}
				});
		
		datebuilder.setTitle(titleText);
		datebuilder.show();
	}

	private boolean checkDateLegal(Calendar cal) {
		boolean islegal = true;
		if (usertype == 0) {// 孕妈时间检查
			if(timeType==0){ //选择的是预产期
				// A rejected date reopens the picker starting at that same date so the user can
				// adjust it.
				if(cal.before(AndroidTool.ToadyCalenderstart)){ //预产期不能早于今天
					islegal = false;
					showCenterToast(getString(R.string.w_pretime_error));
					popPicker(getString(R.string.title_data_pik), cal);
				}else{
					// Only year, month and day are copied, so calendar keeps its own time of day.
					calendar.set(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH));
					reshTimeShow(cal);
				}
			}else if(timeType ==1){ //选择月经
				if(cal.after(AndroidTool.ToadyCalenderend) ){ //现在之前
					islegal = false;
					showCenterToast( "亲，时间错了！");
					popPicker(getString(R.string.title_data_pik), cal);
				}else{
					calendar.set(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH)); //选择月经
					// cal is the temporary picker Calendar, so adding 24192000000 ms (280 days)
					// changes only what is shown and stored in userTime while calendar keeps the
					// period date; a period 40 days ago shows a due date 240 days ahead.
					cal.setTimeInMillis(cal.getTimeInMillis()+24192000000L); // 加280天
				    reshTimeShow(cal); //展示预产期
					islegal = true;
				}
				
			}
		} else if (usertype == 1) { // 宝妈时间检查 没有宝宝时，自动转化为一个日期
			if(cal.after(AndroidTool.ToadyCalenderend) ){ //现在之前
				islegal = false;
				showCenterToast( "亲，时间错了！");
				popPicker("请选择宝宝出生日期", cal);
			}else{
				calendar.set(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH));
				reshTimeShow(cal);
			}
		}
		return islegal;
	}
	
	private void reshTimeShow(Calendar cal){
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH)+1; //日历月份默认是0 开始
		int day = cal.get(Calendar.DAY_OF_MONTH);
		txtYear.setText(year+"年");
		txtMoth.setText(month+"月");
		txtDay.setText(day+"日");
		// userTime tracks the last date shown, and that is what Reg submits.
		userTime = AndroidTool.dateformat_all.format(cal.getTime());
	}
	
	/**
	 * The scroll callbacks are required by OnScrollChangeListener but do nothing; focus is moved
	 * by the button handlers instead.
	 */
	@Override
	public void OnScrolling(int screen) {
		
	}

	@Override
	public void OnStartScroll(int screen) {
		
	}

	@Override
	public void OnEndScroll(int screen) {
		
	}
	
	@Override
	 public void topOnclick(View view) { //返回键事件
        if(view.getId() == R.id.btn_top_left ){
        	// Back steps one screen while past screen 1 and only leaves the activity from screen
        	// 1.
        	if(myScrollView.getCurScreen()>1){
        		myScrollView.snapToPre();
        		setFoucs(myScrollView.getCurScreen());
        	}else{
        		finish();	
        	}
        }
    }
	
	/**
	 * Screens 4 and 3 focus their first input; other screens are left as they are.
	 */
	public void setFoucs(int screen){
		if(screen==4){
			edPwd1.requestFocus();
		}else if(screen==3){
			edNickname.requestFocus();
		}
	}
	
	@Override
	public void dohandleMsg(Message msg) {
		if (msg.what == MsgWhat.REG_SUCCESS) {
			progressDialog.dismiss();
			BasicResponse response = (BasicResponse) msg.obj;
			showCenterToast(response.getMessage());
			// The server's message is shown whatever the status, and only SUCCESS closes the
			// screen; finish does not stop this method, so the nickname is still written to
			// preferences afterward.
			if(response.getStatusCode()==MsgWhat.SUCCESS){
				finish();
				PrefereUtil.setUserPwd(edNickname.getText().toString(), "", false);
			}
		}else if( msg.what == MsgWhat.FAIL){
			progressDialog.dismiss();
			showCenterToast(  " 服务器无响应");
		}
	 }
    
	private void Reg() {
		progressDialog.setMessage("正在注册，请稍后");
		// Not cancelable, so the dialog stays up until dohandleMsg dismisses it on either result.
		progressDialog.setCancelable(false);
		progressDialog.show();
		new Thread(new Runnable() {
					
					@Override
					public void run() {
						// what is set on both paths, so dohandleMsg always gets REG_SUCCESS or
						// FAIL and can dismiss the dialog.
						Message msg = Message.obtain();
						try {
							// The password is sent as its MD5 digest; usertype and userTime are
							// read when the thread runs, not when the button was tapped.
							BasicResponse response = UserManager.getInstance().doreg(edNickname.getText().toString(),
									MD5Util.get32BitMD5String(edPwd1.getText().toString()),
									edEmail.getText().toString(), usertype, userTime);
							msg.obj = response;
							msg.what = MsgWhat.REG_SUCCESS;
						} catch (Exception e) {
							msg.what = MsgWhat.FAIL;
						}
						
						topHandler.sendMessage(msg);
					}
				}).start();
	
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int btnid = buttonView.getId();
		// Unchecking the other button also fires this listener, but only the checked event acts;
		// an unknown id leaves usertype unchanged.
		if(isChecked){
			
			switch (btnid) {
			case R.id.rd_premm:
				usertype = 0 ;
				break;
			case R.id.rd_mm:
				usertype = 1;
				break;
			default:
				break;
			}
			if(usertype==0){ //待产
				txtTimeTile.setText("您的预产期?");
				// The last-period option applies only to expecting users; INVISIBLE hides it for
				// mothers while keeping its space in the layout.
				Button btnUnknow = (Button)findViewById(R.id.bt_unknow_time);
				btnUnknow.setVisibility(View.VISIBLE);
			}else if(usertype==1){//宝妈
				Button btnUnknow = (Button)findViewById(R.id.bt_unknow_time);
				btnUnknow.setVisibility(View.INVISIBLE);
				txtTimeTile.setText("您的宝宝出生日期？");
			}
			
			
		}
	}
	
}
