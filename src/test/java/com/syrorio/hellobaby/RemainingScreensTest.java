/*
 * Exercises the app's smaller screens under Robolectric. These are a page that only shows a
 * notice, feedback that saves an image, plain show-and-go-back pages, the web detail page, the
 * older local registration form and its checks, nickname change against the server, and a list of
 * image rows from a local table. Opening screens, picking dates, typing and waiting for toasts
 * come from AccountJobsTest's static helpers. Login and database release come from
 * AccountTestSupport, and the release runs after each test.
 */
package com.syrorio.hellobaby;

import static com.syrorio.hellobaby.AccountJobsTest.day;
import static com.syrorio.hellobaby.AccountJobsTest.open;
import static com.syrorio.hellobaby.AccountJobsTest.pickDate;
import static com.syrorio.hellobaby.AccountJobsTest.text;
import static com.syrorio.hellobaby.AccountJobsTest.toasted;
import static com.syrorio.hellobaby.AccountJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.syrorio.hellobaby.db.User;
import com.syrorio.hellobaby.db.UserImgTable;
import com.syrorio.hellobaby.mgr.UserManager;
import com.syrorio.hellobaby.setting.GlobalSettings;
import com.syrorio.hellobaby.util.StoreUtil;
import com.talvevio.common.utils.MD5Util;
import com.talvevio.common.utils.MainActivity;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

/** Issue 12: to-mom, feedback, friends circle, and the screens only an Intent starts. */
@RunWith(RobolectricTestRunner.class)
public class RemainingScreensTest {

	@After
	public void releaseDb() {
		AccountTestSupport.releaseDb();
	}

	@Test
	public void toMom() {
		ActivityToMom page = open(ActivityToMom.class);
		// The title is compared with the string resource. The button only shows a notice toast and
		// does not leave the page.
		assertEquals(page.getString(R.string.title_to_mom), text(page, R.id.txt_top_title));
		page.findViewById(R.id.btn_to_mom).performClick();
		assertEquals("育儿版正在紧张规划中 ，谢谢关注", ShadowToast.getTextOfLatestToast());
		page.findViewById(R.id.btn_back).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void feedbackSavesQrCode() throws Exception {
		ActivityFedBack page = open(ActivityFedBack.class);
		// Tapping the header image writes the image file into the app's base directory. Decoding
		// it back as a bitmap proves that a readable image was written, not just that the toast
		// appeared.
		page.findViewById(R.id.img_header).performClick();
		File saved = new File(StoreUtil.getAppBaseDir(), "weixin.png");
		assertTrue(toasted("微信二维码保存在" + saved.getPath()));
		assertNotNull(BitmapFactory.decodeFile(saved.getPath()));
	}

	/** pages whose only job is to show and go back, and the QQ sign-in listener holder */
	@Test
	public void plainPages() throws Exception {
		ActivityFridsRelat friends = open(ActivityFridsRelat.class);
		assertEquals("亲友圈", text(friends, R.id.txt_top_title));
		friends.findViewById(R.id.btn_top_left).performClick();
		assertTrue(friends.isFinishing());
		ActivitySetting setting = open(ActivitySetting.class);
		setting.findViewById(R.id.btn_top_left).performClick();
		assertTrue(setting.isFinishing());
		// The sign-in listener's three callbacks receive an empty JSON object, an empty error and
		// a cancel. The test passes as long as none of them throws.
		ActivityLogin qq = open(ActivityLogin.class);
		qq.onComplete(new JSONObject());
		qq.onError(new UiError());
		qq.onCancel();
		// The template activity must report its options menu as shown by returning true.
		MainActivity template = open(MainActivity.class);
		assertTrue(template.onCreateOptionsMenu(new RoboMenu(template)));

		// The detail page needs a logged-in session so that its cookie can be checked. The url is
		// built from the configured server host on port 8456.
		AccountTestSupport.login();
		String url = "http://" + GlobalSettings.SERVER_HOST + ":8456/hellobaby/appMain/viewCalenRemin.do?id=1";
		ActivityDetailWeb web = Robolectric.buildActivity(ActivityDetailWeb.class,
				new Intent().putExtra("url", url).putExtra("title", "详情")).setup().get();
		assertEquals("详情", text(web, R.id.txt_top_title));
		assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webdetail_content_view)).getLastLoadedUrl());
		// A JSESSIONID cookie for this url shows that the session was handed to the WebView's
		// cookie store.
		assertTrue(CookieManager.getInstance().getCookie(url).contains("JSESSIONID"));
	}

	@Test
	public void oldLocalRegistration() throws Exception {
		ActivityReg reg = open(ActivityReg.class);
		((RadioButton) reg.findViewById(R.id.check_mom)).setChecked(true);
		// a mother picks her baby's birth date, which is past
		pickDate(day(-30));
		// Each form row is filled through its inner text box. The password is typed twice the same
		// way so the match check passes.
		field(reg, R.id.edit_address, "杭州");
		field(reg, R.id.edit_email, "old@example.com");
		field(reg, R.id.edit_pwd1, "pass123");
		field(reg, R.id.edit_pwd2, "pass123");
		// A successful local registration shows its toast, closes the form and stores a user row,
		// which the test reads as row 0.
		reg.findViewById(R.id.btn_reg).performClick();
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertTrue(reg.isFinishing());
		List<User> users = Globe.globe.getDbHelper().getUserDao().queryForAll();
		assertEquals("old@example.com", users.get(0).get_email());
		// Type id 1 follows from the mother button checked above. The password is stored as the
		// MD5Util digest, not as typed.
		assertEquals(1, users.get(0).get_type().get_id());
		assertEquals(MD5Util.get32BitMD5String("pass123"), users.get(0).get_pwd());
	}

	/**
	 * Form rows are compound views whose own text box has the id edittext, so the row is found
	 * first and then the box inside it. An EditText passes the TextView cast.
	 */
	static void field(Activity a, int id, String text) {
		((TextView) a.findViewById(id).findViewById(R.id.edittext)).setText(text);
	}

	@Test
	public void oldRegistrationChecks() {
		// With the mother button unchecked, the date is a due date. A date 2 days back is refused
		// as earlier than today, and one 300 days ahead as later than 280 days, each with its own
		// toast.
		ActivityReg reg = open(ActivityReg.class);
		pickDate(day(-2));
		assertEquals("预产期不能早于今天", ShadowToast.getTextOfLatestToast());
		// The picker is opened again by clicking the date row's text box before the second pick.
		reg.findViewById(R.id.edit_time).findViewById(R.id.edittext).performClick();
		pickDate(day(300));
		assertEquals("预产期不能晚于280天后", ShadowToast.getTextOfLatestToast());
		// Each row gives the date, city, email, first and second password, then the expected
		// toast. Only one field is wrong per row, so each toast pins one check; an email without @
		// fails the same format check as an empty one.
		String[][] cases = { { "", "杭州", "a@b.cn", "pass123", "pass123", "请选择预产期" },
				{ "2027-01-01", "", "a@b.cn", "pass123", "pass123", "请输入城市" },
				{ "2027-01-01", "杭州", "", "pass123", "pass123", "邮箱格式错误" },
				{ "2027-01-01", "杭州", "ab.cn", "pass123", "pass123", "邮箱格式错误" },
				{ "2027-01-01", "杭州", "a@b.cn", "", "pass123", "请输入密码" },
				{ "2027-01-01", "杭州", "a@b.cn", "pass123", "pass124", "两次输入的密码不一致" } };
		// The ids follow the column order of the rows above. The date is typed straight into its
		// box instead of being picked.
		int[] ids = { R.id.edit_time, R.id.edit_address, R.id.edit_email, R.id.edit_pwd1, R.id.edit_pwd2 };
		for (String[] c : cases) {
			for (int i = 0; i < ids.length; i++) {
				field(reg, ids[i], c[i]);
			}
			reg.findViewById(R.id.btn_reg).performClick();
			assertEquals(c[5], ShadowToast.getTextOfLatestToast());
		}
		// The other two buttons only toast a notice, and none of these clicks closes the form.
		reg.findViewById(R.id.btn_qq).performClick();
		assertEquals("开发中", ShadowToast.getTextOfLatestToast());
		reg.findViewById(R.id.btn_register).performClick();
		assertEquals("等待服务器接口，开发中", ShadowToast.getTextOfLatestToast());
		assertFalse(reg.isFinishing());
	}

	@Test
	public void changeNickname() throws Exception {
		// newUser from AccountJobsTest sets up the account whose nickname is changed here.
		AccountJobsTest.newUser();
		ActivityModNikname mod = open(ActivityModNikname.class);
		// Saving with an empty box is refused locally with a toast, and a nickname already in use
		// on the server is refused with another toast.
		mod.findViewById(R.id.btn_top_right).performClick();
		assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
		type(mod, R.id.et_nikename, "mama");
		mod.findViewById(R.id.btn_top_right).performClick();
		assertTrue(toasted("该昵称已被注册"));
		// nanoTime modulo 10^9 gives up to nine digits, so reruns against the same server are
		// unlikely to pick a name already taken.
		String nick = "n" + System.nanoTime() % 1000000000L;
		type(mod, R.id.et_nikename, nick);
		mod.findViewById(R.id.btn_top_right).performClick();
		// The screen closes only after the save, so its closing is awaited. Logging in by the new
		// nickname with the account password must then return status code 1000.
		assertTrue(AccountTestSupport.await(mod::isFinishing));
		assertEquals(1000, UserManager.getInstance().login(nick, MD5Util.get32BitMD5String(AccountJobsTest.PWD), "").getStatusCode());
	}

	@Test
	public void imageTableList() throws Exception {
		// Logs in, inserts one image row into the local table, and expects the cursor list to show
		// exactly that row with its path as the row's text.
		AccountTestSupport.login();
		ContentValues row = new ContentValues();
		row.put(UserImgTable._IMGPATH, "/sdcard/a.png");
		row.put(UserImgTable._type, UserImgTable.TYPE_BABY_PHOTO);
		UserImgTable.insert(Globe.globe.getDB(), row);
		ListView list = (ListView) open(CusorActivity.class).findViewById(R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("/sdcard/a.png", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
	}
}
