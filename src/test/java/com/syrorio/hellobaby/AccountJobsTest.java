/*
 * Drives the login, registration, password recovery and user-centre screens under Robolectric. It
 * checks both the UI response (toasts, started activities, finishing) and the account data read
 * back through UserManager. Helpers open activities, fill fields, pick dates in dialogs and create
 * users with unique nicknames. AccountTestSupport supplies server readiness, login and the await
 * helper, and releaseDb runs after each test. Checks that follow a server request go through
 * toasted or started, while local validation toasts are read right after the click.
 */
package com.syrorio.hellobaby;

import static com.syrorio.hellobaby.AccountTestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.syrorio.hellobaby.bean.LoginResponse;
import com.syrorio.hellobaby.mgr.UserManager;
import com.syrorio.hellobaby.timeline.ActivityImageReader;
import com.syrorio.hellobaby.util.AndroidTool;
import com.syrorio.hellobaby.util.PrefereUtil;
import com.talvevio.common.utils.MD5Util;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Issue 4: the account jobs, through the screens, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	/**
	 * Password of every user created by newUser.
	 */
	static final String PWD = "pass123";

	/**
	 * Runs after every test, whether it passed or failed.
	 */
	@After
	public void releaseDb() {
		AccountTestSupport.releaseDb();
	}

	static <T extends Activity> T open(Class<T> type) {
		// setup() takes the activity through create, start, resume and visible.
		return Robolectric.buildActivity(type).setup().get();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static boolean toasted(String text) throws Exception {
		// The condition compares the latest toast's text with the expected one; await's result is
		// returned unchanged.
		return await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static Intent started(Activity a) throws Exception {
		// Lambdas cannot assign to captured locals, so a one-element array carries the found
		// intent out.
		Intent[] next = new Intent[1];
		await(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0];
	}

	static String name(Intent i) {
		return i.getComponent().getClassName();
	}

	/** a day counted from today */
	static Calendar day(int days) {
		Calendar c = Calendar.getInstance();
		// Calendar.add rolls over month and year ends, so day(-30) on the 10th lands in the
		// previous month.
		c.add(Calendar.DATE, days);
		return c;
	}

	/** picks the date in the open date dialog and confirms it */
	static void pickDate(Calendar c) {
		// Calendar.MONTH and DatePicker.updateDate both count months from 0, so the fields pass
		// straight through.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main looper's pending work so the confirm click's effects are in place before
		// the next assertion.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** registers a new user (password PWD, e-mail nick@example.com) and logs it in */
	static String newUser() throws Exception {
		return newUser(0, day(100));
	}

	/** the same for a user of the given type (1: baby born) and due or birth date */
	static String newUser(int userType, Calendar time) throws Exception {
		// Waits for the server before the direct registration call.
		AccountTestSupport.awaitServer();
		// nanoTime modulo 10^9 gives up to nine digits, keeping nicknames distinct between runs.
		String nick = "u" + System.nanoTime() % 1000000000L;
		// The password is sent as its 32-character MD5 hex, and the date through
		// AndroidTool.dateformat_all.
		UserManager.getInstance().doreg(nick, MD5Util.get32BitMD5String(PWD), nick + "@example.com", userType,
				AndroidTool.dateformat_all.format(time.getTime()));
		AccountTestSupport.login(nick, PWD);
		return nick;
	}

	static LoginResponse serverRecord(String nick, String pwd) throws Exception {
		// Reads the server's record by logging in with the MD5 of pwd; tests compare its status
		// code, e-mail and pregTime.
		return UserManager.getInstance().login(nick, MD5Util.get32BitMD5String(pwd), "");
	}

	@Test
	public void logIn() throws Exception {
		Intent next = AccountTestSupport.login("mama", "mama123");
		// The login lands on the main tab screen and stores the uid and MD5 password; the first
		// broadcast on the push action carries the same 1001 as push_status.
		assertEquals(ActivityMainWithTab.class.getName(), name(next));
		assertEquals("mama", Globe.globe.user.getNickName());
		assertEquals(1001, PrefereUtil.getUid());
		assertEquals(MD5Util.get32BitMD5String("mama123"), PrefereUtil.getpwd());
		assertEquals(1001, Globe.globe.user.get_id());
		Intent push = MessageJobsTest.broadcasts("com.syrorio.hellobaby.pushservice.broad").get(0);
		assertEquals(1001, push.getIntExtra("push_status", 0));
	}

	@Test
	public void loginChecks() throws Exception {
		AccountTestSupport.awaitServer();
		ActivityLoginNew login = open(ActivityLoginNew.class);
		// Local checks run in turn (empty nickname, empty password, too-short password), each
		// toast read at once with no waiting.
		type(login, R.id.et_userphone, "");
		type(login, R.id.et_pwd, "mama123");
		login.findViewById(R.id.bt_login).performClick();
		assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_userphone, "mama");
		type(login, R.id.et_pwd, "");
		login.findViewById(R.id.bt_login).performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_pwd, "ab");
		login.findViewById(R.id.bt_login).performClick();
		assertEquals("密码为6-16位字母或数字", ShadowToast.getTextOfLatestToast());
		// A well-formed but wrong password reaches the server, so its toast is awaited; no screen
		// starts and no user is set.
		type(login, R.id.et_pwd, "wrong99");
		login.findViewById(R.id.bt_login).performClick();
		assertTrue(toasted("昵称或密码错误"));
		assertNull(shadowOf(login).getNextStartedActivity());
		assertNull(Globe.globe.user);
	}

	@Test
	public void autoLogInAtStart() throws Exception {
		AccountTestSupport.awaitServer();
		// Saved credentials with the auto-login flag make the intro screen go on to the main tab.
		PrefereUtil.setUserPwd("mama", MD5Util.get32BitMD5String("mama123"), true);
		Intent next = started(open(ActivityIntroduction.class));
		assertEquals(ActivityMainWithTab.class.getName(), name(next));
		assertEquals(1001, Globe.globe.user.get_id());
	}

	@Test
	public void register() throws Exception {
		AccountTestSupport.awaitServer();
		ActivityLoginNew login = open(ActivityLoginNew.class);
		login.findViewById(R.id.btn_reg).performClick();
		Intent next = shadowOf(login).getNextStartedActivity();
		// The registration screen is built from the intent the login screen started.
		ActivityRegNew reg = Robolectric.buildActivity(ActivityRegNew.class, next).setup().get();
		((RadioButton) reg.findViewById(R.id.rd_mm)).setChecked(true);
		// Checking this option switches the date prompt to a birth date and hides the unknown-date
		// button.
		assertEquals("您的宝宝出生日期？", text(reg, R.id.txt_time_title));
		assertEquals(View.INVISIBLE, reg.findViewById(R.id.bt_unknow_time).getVisibility());
		reg.findViewById(R.id.rl_time).performClick();
		Calendar birth = day(-30);
		pickDate(birth);
		// The day field shows the picked day of the month followed by 日.
		assertEquals(birth.get(Calendar.DATE) + "日", text(reg, R.id.txt_day));
		reg.findViewById(R.id.bt_next2).performClick();
		String nick = "r" + System.nanoTime() % 1000000000L;
		type(reg, R.id.et_reg_nickname, nick);
		type(reg, R.id.et_reg_email, nick + "@example.com");
		type(reg, R.id.et_reg_pwd, PWD);
		type(reg, R.id.et_reg_pwd_repeat, PWD);
		reg.findViewById(R.id.bt_reg_finish).performClick();
		assertTrue(toasted("注册成功"));
		assertTrue(reg.isFinishing());
		assertEquals(nick, PrefereUtil.getUserPwd()[0]);
		LoginResponse record = serverRecord(nick, PWD);
		assertEquals(1, record.getUserType());
		// Only the first ten characters of pregTime are compared with the ymd-formatted birth
		// date.
		assertEquals(AndroidTool.dateformat_ymd.format(birth.getTime()), record.getPregTime().substring(0, 10));
	}

	@Test
	public void registerChecks() throws Exception {
		AccountTestSupport.awaitServer();
		ActivityRegNew reg = open(ActivityRegNew.class);
		// Without the option the date is a due date, so yesterday is refused.
		reg.findViewById(R.id.rl_time).performClick();
		pickDate(day(-1));
		assertEquals("预产期不能早于今天", ShadowToast.getTextOfLatestToast());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// The unknown-date path refuses tomorrow, and a date dialog is still the latest one.
		reg.findViewById(R.id.bt_unknow_time).performClick();
		pickDate(day(1));
		assertEquals("亲，时间错了！", ShadowToast.getTextOfLatestToast());
		assertEquals("请选择日期", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		reg.findViewById(R.id.bt_next2).performClick();
		// Columns: nickname, e-mail, password, repeat, expected toast; each row has one invalid
		// field and must produce its toast.
		String[][] cases = { { "", "a@b.cn", PWD, PWD, "请输入昵称" },
				{ "a b", "a@b.cn", PWD, PWD, "昵称只能是中文、数字、字母，长度60位以内" },
				{ "宝妈1", "ab.cn", PWD, PWD, "邮箱地址格式错误" },
				{ "宝妈1", "a@b.cn", "12", "12", "密码为6-16位字母或数字" },
				{ "宝妈1", "a@b.cn", PWD, "", "请 确认密码" },
				{ "宝妈1", "a@b.cn", PWD, "pass124", "两次输入的密码不一致" } };
		for (String[] c : cases) {
			type(reg, R.id.et_reg_nickname, c[0]);
			type(reg, R.id.et_reg_email, c[1]);
			type(reg, R.id.et_reg_pwd, c[2]);
			type(reg, R.id.et_reg_pwd_repeat, c[3]);
			reg.findViewById(R.id.bt_reg_finish).performClick();
			assertEquals(c[4], ShadowToast.getTextOfLatestToast());
		}
		// Fields from the last row stay, so only the nickname and repeat change; the server
		// refuses the taken nickname and the screen stays open.
		type(reg, R.id.et_reg_nickname, "mama");
		type(reg, R.id.et_reg_pwd_repeat, PWD);
		reg.findViewById(R.id.bt_reg_finish).performClick();
		assertTrue(toasted("该昵称已被注册"));
		assertFalse(reg.isFinishing());
	}

	@Test
	public void findPassword() throws Exception {
		String nick = newUser();
		ActivityLoginNew login = open(ActivityLoginNew.class);
		login.findViewById(R.id.txt_find_pwd).performClick();
		ActivityFindPwd find = Robolectric.buildActivity(ActivityFindPwd.class, shadowOf(login).getNextStartedActivity()).setup().get();
		type(find, R.id.et_find_pwd_with_nikname, nick);
		find.findViewById(R.id.bt_find_pwd_submit).performClick();
		assertTrue(toasted("新密码已发送至绑定邮件。"));
		assertTrue(find.isFinishing());
		// After the reset, logging in with the old password answers status 6000.
		assertEquals(6000, serverRecord(nick, PWD).getStatusCode());
	}

	@Test
	public void findPasswordAnswers() throws Exception {
		AccountTestSupport.awaitServer();
		ActivityFindPwd find = open(ActivityFindPwd.class);
		// Empty nickname is caught locally; a known user without a usable e-mail and an unknown
		// nickname are answered by the server.
		find.findViewById(R.id.bt_find_pwd_submit).performClick();
		assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
		type(find, R.id.et_find_pwd_with_nikname, "baba");
		find.findViewById(R.id.bt_find_pwd_submit).performClick();
		assertTrue(toasted("用户未绑定邮箱或所绑定邮箱地址不存在。"));
		type(find, R.id.et_find_pwd_with_nikname, "nobody9");
		find.findViewById(R.id.bt_find_pwd_submit).performClick();
		assertTrue(toasted("您填写的昵称不存在。"));
		assertFalse(find.isFinishing());
	}

	@Test
	public void userCentre() throws Exception {
		AccountTestSupport.login();
		ActivityUserSetting centre = open(ActivityUserSetting.class);
		assertEquals("mama", text(centre, R.id.txt_nikname));
		assertEquals("2027-05-01", text(centre, R.id.txt_pretime));
		// rows and screens are parallel arrays: clicking rows[i] must start screens[i].
		int[] rows = { R.id.rl_mod_pwd, R.id.rl_pretime, R.id.rl_mail, R.id.img_header };
		Class<?>[] screens = { ActivityModPwd.class, ActivityModPreTime.class, ActivityModEmail.class, ActivityImageReader.class };
		for (int i = 0; i < rows.length; i++) {
			centre.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), name(shadowOf(centre).getNextStartedActivity()));
		}
		// Logging out returns to login, clears the saved password, turns off auto-login, drops the
		// user and broadcasts push_status 2001 on the push action.
		centre.findViewById(R.id.bt_log_out).performClick();
		assertEquals(ActivityLoginNew.class.getName(), name(shadowOf(centre).getNextStartedActivity()));
		assertEquals("", PrefereUtil.getpwd());
		assertFalse(PrefereUtil.prefs.getBoolean(PrefereUtil.KEY_LOGIN_AUTO, true));
		assertNull(Globe.globe.user);
		Intent push = new ArrayList<>(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()).stream()
				.filter(i -> i.getIntExtra("push_status", 0) == 2001).findFirst().orElse(null);
		assertEquals("com.syrorio.hellobaby.pushservice.broad", push.getAction());
	}

	/** the host's picker or crop app writes a picture to the "output" Uri and answers OK */
	static byte[] answerWithPicture(ActivityUserSetting centre, Intent request) throws Exception {
		// A 48x48 single-colour PNG, so the upload and download can be compared byte for byte.
		Bitmap bm = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
		bm.eraseColor(0xFFE91E63);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, png);
		// Writes to the file path of the request's output Uri, then delivers RESULT_OK with an
		// empty intent.
		try (FileOutputStream out = new FileOutputStream(((Uri) request.getParcelableExtra("output")).getPath())) {
			out.write(png.toByteArray());
		}
		shadowOf(centre).receiveResult(request, Activity.RESULT_OK, new Intent());
		return png.toByteArray();
	}

	/** the platform's media scanner, which file:// camera outputs pass through on the way out */
	public static class MediaScanner extends AccountTestSupport.HostProvider {
		/**
		 * Every call answers with the same content Uri under EXTRA_STREAM, whatever method or path
		 * is passed.
		 */
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		/**
		 * Offers no rows; query answers null.
		 */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}
	}

	static byte[] download(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	@Test
	public void changeAvatar() throws Exception {
		// Reports external storage as mounted for the rest of the test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		newUser();
		ActivityUserSetting centre = open(ActivityUserSetting.class);
		centre.findViewById(R.id.rl_header).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_select_from_local).performClick();
		// Gallery path: a GET_CONTENT request answered with the PNG; the stored header URL must
		// then contain /upload/ and serve the same bytes.
		Intent pick = shadowOf(centre).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		byte[] picture = answerWithPicture(centre, pick);
		assertTrue(await(() -> PrefereUtil.prefs.getString(PrefereUtil.KEY_HEADER_NET_PATH, "").contains("/upload/")));
		assertArrayEquals(picture, download(PrefereUtil.prefs.getString(PrefereUtil.KEY_HEADER_NET_PATH, "")));

		// Registers MediaScanner under the media authority before the camera path.
		Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
		centre.findViewById(R.id.rl_header).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_select_from_camera).performClick();
		Intent camera = shadowOf(centre).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(centre).receiveResult(camera, Activity.RESULT_OK, new Intent());
		Intent crop = shadowOf(centre).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals("file", crop.getData().getScheme());
		// Keeping the URL from before cropping lets the wait detect the new upload.
		String before = PrefereUtil.prefs.getString(PrefereUtil.KEY_HEADER_NET_PATH, "");
		picture = answerWithPicture(centre, crop);
		assertTrue(await(() -> !before.equals(PrefereUtil.prefs.getString(PrefereUtil.KEY_HEADER_NET_PATH, ""))));
		assertArrayEquals(picture, download(PrefereUtil.prefs.getString(PrefereUtil.KEY_HEADER_NET_PATH, "")));
	}

	@Test
	public void changePassword() throws Exception {
		String nick = newUser();
		ActivityModPwd mod = open(ActivityModPwd.class);
		// Old password, then the new one twice; afterwards the new password logs in with status
		// 1000.
		type(mod, R.id.et_pwd1, PWD);
		type(mod, R.id.et_pwd2, "pass456");
		type(mod, R.id.et_pwd3, "pass456");
		mod.findViewById(R.id.btn_top_right).performClick();
		assertTrue(toasted("密码修改成功，请重新登录"));
		assertEquals(ActivityLoginNew.class.getName(), name(shadowOf(mod).getNextStartedActivity()));
		assertEquals(1000, serverRecord(nick, "pass456").getStatusCode());
	}

	@Test
	public void changeEmail() throws Exception {
		String nick = newUser();
		ActivityModEmail mod = open(ActivityModEmail.class);
		// The old e-mail must match; the new one ends up both on the local user and on the server.
		type(mod, R.id.et_email1, nick + "@example.com");
		type(mod, R.id.et_email2, nick + "@example.org");
		mod.findViewById(R.id.btn_top_right).performClick();
		assertTrue(toasted("修改成功"));
		assertTrue(mod.isFinishing());
		assertEquals(nick + "@example.org", Globe.globe.user.getEmail());
		assertEquals(nick + "@example.org", serverRecord(nick, PWD).getEmail());
	}

	@Test
	public void changeDueDateFromLastPeriod() throws Exception {
		String nick = newUser();
		ActivityModPreTime mod = open(ActivityModPreTime.class);
		mod.findViewById(R.id.bt_unknow_time).performClick();
		Calendar period = day(-40);
		pickDate(period);
		// From a last period 40 days back, the due date shown is 280 days later, 240 days from
		// today.
		period.add(Calendar.DATE, 280);
		assertEquals(period.get(Calendar.DATE) + "日", text(mod, R.id.txt_day));
		mod.findViewById(R.id.btn_top_right).performClick();
		assertTrue(toasted("新的预产期将在下次登录生效"));
		assertTrue(mod.isFinishing());
		assertEquals(AndroidTool.dateformat_ymd.format(period.getTime()), serverRecord(nick, PWD).getPregTime().substring(0, 10));
	}

	@Test
	public void changeBirthDateOfABornBaby() throws Exception {
		String nick = newUser(1, day(-30));
		ActivityModPreTime mod = open(ActivityModPreTime.class);
		mod.findViewById(R.id.rl_time).performClick();
		// A future birth date is refused before a past one is picked.
		pickDate(day(1));
		assertEquals("亲，时间错了！", ShadowToast.getTextOfLatestToast());
		Calendar birth = day(-10);
		pickDate(birth);
		assertEquals(birth.get(Calendar.DATE) + "日", text(mod, R.id.txt_day));
		mod.findViewById(R.id.btn_top_right).performClick();
		assertTrue(toasted("新的预产期将在下次登录生效"));
		assertEquals(AndroidTool.dateformat_ymd.format(birth.getTime()), serverRecord(nick, PWD).getPregTime().substring(0, 10));
	}

	@Test
	public void changesRefusedBeforeSending() throws Exception {
		String nick = newUser();
		ActivityModPwd pwd = open(ActivityModPwd.class);
		// Every attempt here is refused on the screen; the final reads show the server still has
		// the old password and e-mail.
		type(pwd, R.id.et_pwd1, "notmine1");
		type(pwd, R.id.et_pwd2, "pass456");
		type(pwd, R.id.et_pwd3, "pass456");
		pwd.findViewById(R.id.btn_top_right).performClick();
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		type(pwd, R.id.et_pwd1, PWD);
		// Right old password now, but the two new passwords differ.
		type(pwd, R.id.et_pwd3, "pass457");
		pwd.findViewById(R.id.btn_top_right).performClick();
		assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
		ActivityModEmail mail = open(ActivityModEmail.class);
		type(mail, R.id.et_email1, "other@example.com");
		type(mail, R.id.et_email2, "new@example.com");
		mail.findViewById(R.id.btn_top_right).performClick();
		assertEquals("原邮箱地址错误，请重新输入", ShadowToast.getTextOfLatestToast());
		type(mail, R.id.et_email1, nick + "@example.com");
		type(mail, R.id.et_email2, "new");
		mail.findViewById(R.id.btn_top_right).performClick();
		assertEquals("新邮箱地址格式错误", ShadowToast.getTextOfLatestToast());
		assertEquals(1000, serverRecord(nick, PWD).getStatusCode());
		assertEquals(nick + "@example.com", serverRecord(nick, PWD).getEmail());
	}
}
