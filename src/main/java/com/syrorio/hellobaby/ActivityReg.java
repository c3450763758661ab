/*
 * Local registration screen that collects a due date or baby birth date, a city, an email and a
 * password typed twice, then stores a User row through the database helper. The date field cannot
 * be typed into: a DatePicker dialog feeds checkDateLegal, which writes the formatted text into
 * the field and returns whether the date passed. The dialog opens on start, when the field is
 * tapped and when the radio choice changes. Only a passing date is copied into the shared calendar
 * field. The register button checks the fields in a fixed order and only then calls resgister,
 * which saves an MD5 digest of the password.
 */
package com.syrorio.hellobaby;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RadioGroup;

import com.talvevio.common.utils.MD5Util;
import com.syrorio.hellobaby.db.User;
import com.syrorio.hellobaby.db.UserType;
import com.syrorio.hellobaby.util.AndroidTool;
import com.syrorio.hellobaby.util.RegUit;
import com.syrorio.hellobaby.widget.LabelEditText;

import java.sql.SQLException;
import java.util.Calendar;

public class ActivityReg extends BaseActivity {
	RadioGroup radiogroup;
	LabelEditText ledit_pretime, ledit_address, ledit_email, ledit_pwd1,ledit_pwd2;
	/**
	 * Starts as the type with id 0 and becomes id 1 on the second radio choice; checkDateLegal
	 * branches on its id, so it must be set before any picker's OK is pressed.
	 */
	UserType usertype;
	/**
	 * Holds the last accepted date; resgister stores its millis as the pretime, so a user who
	 * never accepts a date saves the moment the screen opened.
	 */
	Calendar calendar; //预产期默认选择以当前时间为初始

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resigter);
		title = getString(R.string.title_reg);
		calendar = Calendar.getInstance();
		initView(savedInstanceState);
		// Id 0 matches the first radio branch; checkDateLegal dereferences usertype, so it has to
		// be loaded before the first picker can be confirmed.
		usertype = globe.getDbHelper().getUseTypeForId(0);
		popPicker(getString(R.string.title_data_pik), calendar);
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
		ledit_pretime = (LabelEditText) findViewById(R.id.edit_time); // 预产期
		// Not focusable, so tapping opens the picker instead of the keyboard; the text is only
		// ever written by checkDateLegal.
		ledit_pretime.geteditView().setFocusable(false);

		ledit_pretime.geteditView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				globe.hideKeyboard(getWindow());
				popPicker(getString(R.string.title_data_pik), calendar);
			}
		});

		ledit_address = (LabelEditText) findViewById(R.id.edit_address); // 城市
		ledit_email = (LabelEditText) findViewById(R.id.edit_email); // 电子邮箱
		ledit_pwd1 = (LabelEditText) findViewById(R.id.edit_pwd1);// 密码
		ledit_pwd2 = (LabelEditText) findViewById(R.id.edit_pwd2);// 密码
		radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				// The picker is shown before usertype changes here, which still works because the
				// dialog's OK handler runs later and sees the new type.
				if (checkedId == R.id.check_pre_mom) {
					popPicker(getString(R.string.title_data_pik), calendar);
					usertype = globe.getDbHelper().getUseTypeForId(0);

				} else if (checkedId == R.id.check_mom) {
					usertype = globe.getDbHelper().getUseTypeForId(1);
					popPicker(getString(R.string.title_data_pik), calendar);
				}
			}
		});
	}

	private void popPicker(String titleText, final Calendar cal) { // 随意定义时间
		View view = View.inflate(this, R.layout.pre_time_layout,null);
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
		AlertDialog.Builder datebuilder = new AlertDialog.Builder(this);
		// cal is the shared calendar field, so reopening the picker starts from the last accepted
		// date.
		datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH), null);
		datebuilder.setView(view);
		datebuilder.setPositiveButton(getString(R.string.ok),new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Calendar piccalendar = Calendar.getInstance();
						// A fresh Calendar keeps the current time of day and takes only year,
						// month and day from the picker; the shared calendar changes only when the
						// check passes, so a rejected date leaves the previous one in place.
						piccalendar.set(datePicker.getYear(),datePicker.getMonth(),datePicker.getDayOfMonth());
						if (checkDateLegal(piccalendar)) {
							calendar.set(datePicker.getYear(),datePicker.getMonth(),datePicker.getDayOfMonth());
						} 

					}
				});

		datebuilder.setTitle(titleText);
		datebuilder.show();
	}

//	日期的检查
	private boolean checkDateLegal(int _year, int _mouth, int _daymouth) {
		return true;
	}

	private boolean checkDateLegal(Calendar cal) {
		
		boolean islegal = false;
		// Type id 1 means a birth date, and anything after the ToadyCalenderend reference is
		// rejected; every other type follows the due date rules below.
		if(usertype.get_id() == 1){ //宝妈选的是宝宝出生日期，不能晚于今天
			if(cal.after(AndroidTool.ToadyCalenderend)){
				ledit_pretime.setEditTxt("");
				showCenterToast("亲，时间错了！");
			}else{
				ledit_pretime.setEditTxt(AndroidTool.dateformat_ymd.format(cal.getTime()));
				islegal = true;
			}
		}else if(cal.before(AndroidTool.ToadyCalenderend)){ //预产期不能早于今天
			ledit_pretime.setEditTxt("");
			showCenterToast(getString(R.string.w_pretime_error));
		}else if((cal.getTimeInMillis() - 24192000000L) < AndroidTool.ToadyCalenderend.getTimeInMillis()){ //现在最大预9月产期（280天）
			ledit_pretime.setEditTxt(AndroidTool.dateformat_ymd.format(cal.getTime()));
			islegal = true;
		}else{
			ledit_pretime.setEditTxt("");
			showCenterToast( getString(R.string.w_picdata_max));
		}
		
		return islegal;
	}
	

	@Override
	public void onClick(View v) {
		boolean pwdEmpty = false,pwdno_same = false;
		int viewid = v.getId();
		if (viewid == R.id.btn_reg) { // 注册
			
			// The || chain stops at the first field cheEditEmpty reports, so only one warning
			// shows per tap.
			boolean empty = cheEditEmpty(ledit_pretime.geteditView(),
					getString(R.string.w_pretime_empty))
					|| cheEditEmpty(ledit_address.geteditView(),
					getString(R.string.w_address_empty))
					|| cheEditEmpty(ledit_email.geteditView(),
					getString(R.string.w_email_error));
			
			if (!empty) { // 填写的邮箱是正确的才提交,密码格式是正确的才提交 预产期是正确的才提交，地址是正确才提交
 				if (!ledit_email.getEditTxt().matches(RegUit.emailReg)) {
					showCenterToast(getString(R.string.w_email_error));
				} else {
					pwdEmpty = cheEditEmpty(ledit_pwd1.geteditView(),
							getString(R.string.w_pwd_empty))
							|| cheEditEmpty(ledit_pwd2.geteditView(),
							getString(R.string.w_pwd_empty));
				
					if (!pwdEmpty) { // 密码不为空，储存起来
						if(!pwdEmpty){
							String pw1 = ledit_pwd1.geteditView().getText().toString()
									.trim();
							String pw2 = ledit_pwd2.geteditView().getText().toString()
									.trim();
							// Both passwords are trimmed before comparing, so surrounding spaces
							// do not cause a mismatch.
							if (!pw1.equals(pw2)) {
								pwdno_same = true;
								showCenterToast(getString(R.string.w_twopwd_nosame));
								return ;
							}else{
								pwdno_same = false;
							}
						}
						
						if (!pwdno_same) {
							// empty is reused to hold the save result; the screen closes only when
							// the row was created.
							empty = resgister(); // 数据库储存注册信息
							if(empty){
								showCenterToast(getString(R.string.ok_reg));
								finish();
							}
						}
					}
				}
			}

		} else if (viewid == R.id.btn_register) {

			showCenterToast("等待服务器接口，开发中");

		} else if (viewid == R.id.btn_qq) {
			showCenterToast("开发中");
		} else if (viewid == R.id.btn_txwb) {
			showCenterToast("开发中");
		} else if (viewid == R.id.btn_weixin) {
			showCenterToast("开发中");
		} else if (viewid == R.id.btn_xinlan) {
			showCenterToast("开发中");
		}

	}

	private String getLabEditTxt(LabelEditText e) {
		return e.geteditView().getText().toString().trim();
	}

	/**
	 * Builds the User from trimmed field text and the calendar millis; the password is stored as
	 * the get32BitMD5String digest of the trimmed first entry.
	 */
	private boolean resgister() {
		boolean registered = false;
		int success = 0;

		User user = new User();
		user.set_type(usertype);
		user.set_email(getLabEditTxt(ledit_email));
		user.set_pretime(calendar.getTimeInMillis());
		user.set_address(getLabEditTxt(ledit_address));
		user.set_pwd(MD5Util.get32BitMD5String(getLabEditTxt(ledit_pwd1)));

		try {
			success = globe.getDbHelper().getUserDao().create(user);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		// The create call must report exactly one row; a SQLException leaves success at 0, so both
		// a failure and a zero count return false.
		if(success==1){
			registered = true;
		}

		return registered;
	}
}
