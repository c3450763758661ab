/*
 * Robolectric tests of messaging against the local HTTP and UDP test server at HOST. They cover
 * login with the message fetch it starts, the per-user message table, the push service's UDP login
 * and logout, pushed notifications, the message centre and detail pages, and the UDP packet
 * format. Broadcast intents recorded on the application serve as the signal that background work
 * has finished; helpers poll them with await. serverPush asks the server over HTTP to store a
 * message and push it, and field reads values out of the JSON answer. The protocol tests build
 * packets by hand with header and pushPacket and feed them to a UdpClientSocket, whose callbacks
 * are collected in a Recorder.
 */
package com.syrorio.hellobaby;

import static com.syrorio.hellobaby.AccountTestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.syrorio.hellobaby.db.MsgTablet;
import com.syrorio.hellobaby.push.PushService;
import com.syrorio.hellobaby.push.TdGetMsgList;
import com.syrorio.hellobaby.push.bean.ActiveMsgRequest;
import com.syrorio.hellobaby.push.bean.LoginRequest;
import com.syrorio.hellobaby.push.bean.LoginResp;
import com.syrorio.hellobaby.push.bean.MsgAbstract;
import com.syrorio.hellobaby.push.bean.MsgBase;
import com.syrorio.hellobaby.push.bean.MsgStatus;
import com.syrorio.hellobaby.push.bean.PushMessage;
import com.syrorio.hellobaby.push.bean.SimpleMsgResp;
import com.syrorio.hellobaby.push.net.MsgRespIntef;
import com.syrorio.hellobaby.push.net.UdpClientSocket;
import com.syrorio.hellobaby.util.PrefereUtil;
import com.syrorio.hellobaby.widget.MyWebView;

import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.FutureTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.RuntimeEnvironment;

/**
 * Messages and push against the server replacement: the UDP push client (PushServer), the pushed
 * message's notification, the message list, the message centre and the message page.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {
	/**
	 * Base URL of the test server. http appends request paths to it, and the detail test strips it
	 * back off a loaded URL.
	 */
	static final String HOST = "http://127.0.0.1:8456/hellobaby";
	/**
	 * Action of the push service's broadcast for its UDP login answer. MESSAGE is the action for a
	 * pushed message.
	 */
	static final String RECEIVE = "com.syrorio.hellobaby.pushservice.action.RECEIVE";
	static final String MESSAGE = "com.syrorio.hellobaby.pushservice.action.MESSAGE";
	/** seeded baba (id, password hash): the UDP protocol tests log her in; the jobs use mama */
	static final int BABA = 1002;
	static final String BABA_MD5 = "3ff20c6aa576156a1a1ffe295fb122ee";

	/** OpenHelperManager keeps the database helper across tests; each test's app opens its own */
	@After
	public void releaseDatabase() {
		OpenHelperManager.releaseHelper();
	}

	/** logs mama in on the login screen and waits for the message fetch the login starts; her id */
	static int login() throws Exception {
		// The login screen starts a message fetch that ends with the getmsglist success broadcast.
		// Waiting for exactly one such broadcast lets later tests count table rows without a fetch
		// still running.
		int uid = AccountTestSupport.login();
		assertTrue("message list after login", await(() -> broadcasts("com.syrorio.hellobaby.getmsglist.success").size() == 1));
		return uid;
	}

	static List<Intent> broadcasts(String action) {
		List<Intent> found = new ArrayList<>();
		// a copy: the push service's thread may broadcast meanwhile (the list is synchronized)
		for (Intent i : new ArrayList<>(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())) {
			// Intents whose action is null are skipped, because equals is called on the wanted
			// action.
			if (action.equals(i.getAction())) found.add(i);
		}
		return found;
	}

	static String http(String path, String cookie) throws Exception {
		// A plain HttpURLConnection made outside the app. For an error status, getInputStream
		// throws, and callers let that exception propagate.
		HttpURLConnection c = (HttpURLConnection) new URL(HOST + path).openConnection();
		// Passing null sends no cookie; the detail test uses this to see the server refuse an
		// anonymous request.
		if (cookie != null) c.setRequestProperty("Cookie", cookie);
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	static String field(String json, String key) {
		// Matches "key": followed by an optional quote and takes everything up to the next comma,
		// quote or brace. For {"pushed":true,"id":"17"}, field(json, "id") gives 17 and
		// field(json, "pushed") gives true. Only the first match is returned, and null is returned
		// when the key is absent.
		Matcher m = Pattern.compile("\"" + key + "\":\"?([^,\"}]*)").matcher(json);
		return m.find() ? m.group(1) : null;
	}

	/** the server stores a message for the user and pushes it if she is logged in over UDP; its answer */
	static String serverPush(int uid, String title) {
		try {
			// The title is URL-encoded because tests pass Chinese text. The digest is the single
			// letter d.
			return http("/test/push?userId=" + uid + "&title=" + URLEncoder.encode(title, "UTF-8") + "&digest=d", null);
		} catch (Exception e) {
			// Rethrown unchecked so serverPush can be called inside await lambdas and Runnable
			// threads.
			throw new RuntimeException(e);
		}
	}

	/** starts PushService (Globe asks for it) and waits for its UDP login answer, the RECEIVE broadcast */
	static void startPushService() throws Exception {
		// Only create is run. The service's UDP login answer arrives later as the RECEIVE
		// broadcast.
		Robolectric.buildService(PushService.class).create();
		assertTrue("push login answer", await(() -> broadcasts(RECEIVE).size() == 1));
	}

	/** logs out as BaseActivity.logOut does and waits until the server no longer pushes to the user */
	static void logOut(int uid) throws Exception {
		PrefereUtil.logout();
		// Sends the push service's control broadcast with the push_status value the app uses for
		// logout.
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent("com.syrorio.hellobaby.pushservice.broad").putExtra("push_status", 2001));
		// Each poll asks the server to push again until it answers pushed false. Every poll
		// therefore also stores a message for the user.
		assertTrue("push logout", await(() -> "false".equals(field(serverPush(uid, "离线"), "pushed"))));
	}

	static List<String> msgIds(int uid) {
		List<String> ids = new ArrayList<>();
		// getMsgTabletName gives a separate table for each user id. Rows are read newest pubTime
		// first.
		try (Cursor c = Globe.globe.getDB().query(MsgTablet.getMsgTabletName(uid), null, null, null, null, null, "pubTime desc")) {
			while (c.moveToNext()) {
				ids.add(c.getString(c.getColumnIndex("msg_id")));
				// The rule checked for every row: its _id is its msg_id followed by _2.
				assertEquals(ids.get(ids.size() - 1) + "_2", c.getString(c.getColumnIndex("_id")));
			}
		}
		return ids;
	}

	static byte[] header(int length, int type, long seq, String auth) throws Exception {
		// Header layout, big-endian as ByteBuffer writes by default: 4-byte total length, 4-byte
		// type, 8-byte sequence number, then 8 bytes of verify code.
		byte[] head = ByteBuffer.allocate(16).putInt(length).putInt(type).putLong(seq).array();
		byte[] a = auth.getBytes(StandardCharsets.UTF_8);
		// The verify code is the first 8 bytes of the MD5 of the 16 header bytes followed by the
		// UTF-8 auth code. A packet signed with any other auth code therefore gets a different
		// code.
		byte[] md5 = MessageDigest.getInstance("MD5").digest(ByteBuffer.allocate(16 + a.length).put(head).put(a).array());
		return ByteBuffer.allocate(24).put(head).put(md5, 0, 8).array();
	}

	/** a push (type 4) to baba as the server sends it, signed with auth */
	static byte[] pushPacket(long msgId, String title, String auth) throws Exception {
		byte[] t = title.getBytes(StandardCharsets.UTF_8);
		// 52 fixed bytes: the 24-byte header, body fields of 4, 4, 4, 8 and 4 bytes, and a 4-byte
		// digest length; then 1 byte of digest. For the title 真的 (6 UTF-8 bytes) the total length
		// is 59.
		int length = 52 + t.length + 1;
		// Body in order: a zero int, the receiver BABA, the int 1, the message id, the title
		// length and bytes, then digest length 1 and the byte d. Sequence number 42 goes into the
		// header.
		return ByteBuffer.allocate(length).put(header(length, 4, 42L, auth)).putInt(0).putInt(BABA).putInt(1)
				.putLong(msgId).putInt(t.length).put(t).putInt(1).put((byte) 'd').array();
	}

	// ---- jobs ----

	@Test
	public void pushServiceLogsInOverUdpAndOut() throws Exception {
		int uid = login();
		startPushService();
		Intent answer = broadcasts(RECEIVE).get(0);
		// After the UDP login, the answer broadcast carries push_error 0, the login answer's
		// msg_type and the user's id. The 8-character auth code from the answer is kept in
		// MsgAbstract.Auth_Code and saved for the user.
		assertEquals(0, answer.getIntExtra("push_error", -1));
		assertEquals(0x80000001, answer.getIntExtra("msg_type", 0));
		assertEquals(uid, answer.getIntExtra("push_cust_id", 0));
		assertEquals(8, MsgAbstract.Auth_Code.length());
		assertTrue("auth code saved", await(() -> MsgAbstract.Auth_Code.equals(PrefereUtil.getAuthCode(uid))));
		// While the service is logged in, the server reports pushed true. logOut then waits for
		// false, so the test ends with nobody logged in over UDP.
		assertEquals("true", field(serverPush(uid, "在线"), "pushed"));
		logOut(uid);
	}

	@Test
	public void pushServiceBroadcastsToTheAppAloneAndEndsItsThreadOnDestroy() throws Exception {
		int uid = login();
		String app = RuntimeEnvironment.getApplication().getPackageName();
		// Threads alive before the service starts, so that the service's receive thread can be
		// picked out later.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ServiceController<PushService> service = Robolectric.buildService(PushService.class).create();
		assertTrue("push login answer", await(() -> broadcasts(RECEIVE).size() == 1));
		// The broadcast carries the app's own package name, which limits it to this app.
		assertEquals(app, broadcasts(RECEIVE).get(0).getPackage());
		// The server's HTTP answer reports the client's ack (the next test reads acked from it).
		// The push therefore runs on its own thread while this thread polls for the MESSAGE
		// broadcast.
		new Thread(() -> serverPush(uid, "到了")).start();
		assertTrue(await(() -> broadcasts(MESSAGE).size() == 1));
		assertEquals(app, broadcasts(MESSAGE).get(0).getPackage());
		logOut(uid);
		// Finds a thread started since the snapshot whose stack is inside UdpClientSocket.receive.
		// If there is none, findFirst().get() throws NoSuchElementException and the test fails.
		Thread receiver = Thread.getAllStackTraces().entrySet().stream().filter(t -> !before.contains(t.getKey())
				&& Arrays.stream(t.getValue()).anyMatch(f -> f.getClassName().equals(UdpClientSocket.class.getName()) && f.getMethodName().equals("receive")))
				.findFirst().get().getKey();
		// Destroying the service must end that receive thread; the test polls isAlive until it
		// does.
		service.destroy();
		assertTrue("receive thread ends", await(() -> !receiver.isAlive()));
	}

	@Test
	public void pushedMessageIsAckedNotifiedAndOpensDetail() throws Exception {
		int uid = login();
		startPushService();
		// A FutureTask lets the test poll isDone and then read the HTTP answer. The answer reports
		// acked true and the message id.
		FutureTask<String> push = new FutureTask<>(() -> serverPush(uid, "产检提醒"));
		new Thread(push).start();
		assertTrue(await(push::isDone));
		assertEquals("true", field(push.get(), "acked"));
		String id = field(push.get(), "id");

		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is posted with the message id string as its tag and the parsed integer
		// as its id.
		assertTrue("notification", await(() -> shadowOf(nm).getNotification(id, Integer.parseInt(id)) != null));
		Notification n = shadowOf(nm).getNotification(id, Integer.parseInt(id));
		assertEquals("产检提醒", shadowOf(n).getContentTitle().toString());
		// The notification's PendingIntent opens ActivityMsgDetail with push_message_id. Building
		// the activity from that same intent checks that it loads the detail URL for this id.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(ActivityMsgDetail.class.getName(), open.getComponent().getClassName());
		assertEquals(id, open.getStringExtra("push_message_id"));
		MyWebView web = Robolectric.buildActivity(ActivityMsgDetail.class, open).setup().get().findViewById(R.id.wv_detail);
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/appMain/getMsgDetail.do?id=" + id));
		logOut(uid);
	}

	@Test
	public void messageListIsFetchedIntoUserTable() throws Exception {
		int uid = login();
		List<String> ids = msgIds(uid);
		assertTrue("seeded messages fetched", ids.size() >= 2);
		// The stored maximum time for the user must equal the newest pubTime in the table. The
		// next fetch starts from that point.
		try (Cursor c = Globe.globe.getDB().rawQuery("select max(pubTime) from " + MsgTablet.getMsgTabletName(uid), null)) {
			c.moveToFirst();
			assertEquals(c.getString(0), PrefereUtil.getMsgMaxMt(uid));
		}

		// the next fetch asks from the newest time on and adds the new message once
		String id = field(serverPush(uid, "新消息"), "id");
		TdGetMsgList fetch = new TdGetMsgList(RuntimeEnvironment.getApplication());
		// start followed by join runs the fetch to its end before the table is read again.
		fetch.start();
		fetch.join();
		List<String> now = msgIds(uid);
		assertEquals(ids.size() + 1, now.size());
		assertTrue(now.contains(id));
	}

	@Test
	public void messageCentreListsNewestFirstAndOpensMessage() throws Exception {
		int uid = login();
		// Counted before the push: the centre's list must grow by exactly one.
		int before = msgIds(uid).size();
		assertTrue(before >= 2);
		// No push service runs in this test, so the stored message reaches the list only through
		// the centre's own fetch.
		serverPush(uid, "新的通知");
		ActivityMsgCenter centre = Robolectric.buildActivity(ActivityMsgCenter.class).setup().get();
		assertEquals("消息中心", ((TextView) centre.findViewById(R.id.txt_top_title)).getText().toString());
		ListView list = centre.findViewById(R.id.lv_msg);
		// the centre's own fetch brings the new message, and its broadcast refreshes the list
		assertTrue("list refreshed", await(() -> list.getAdapter().getCount() == before + 1));
		View first = list.getAdapter().getView(0, null, list);
		View second = list.getAdapter().getView(1, null, list);
		String date0 = ((TextView) first.findViewById(R.id.txt_date)).getText().toString();
		// Dates compare as strings, so the first row must not sort before the second. This holds
		// while both dates use the same fixed-width format.
		assertTrue(date0.compareTo(((TextView) second.findViewById(R.id.txt_date)).getText().toString()) >= 0);
		assertFalse(((TextView) first.findViewById(R.id.txt_title)).getText().toString().isEmpty());

		// Clicking the first row starts the detail page with that row's msg_id, which is read back
		// from the adapter's cursor.
		list.performItemClick(first, 0, 0);
		Intent open = shadowOf(centre).getNextStartedActivity();
		assertEquals(ActivityMsgDetail.class.getName(), open.getComponent().getClassName());
		Cursor row = (Cursor) list.getAdapter().getItem(0);
		assertEquals(row.getString(row.getColumnIndex("msg_id")), open.getStringExtra("push_message_id"));

		// The top-left button finishes the centre.
		centre.findViewById(R.id.btn_top_left).performClick();
		assertTrue(centre.isFinishing());
	}

	@Test
	public void messagePageLoadsWithSessionCookie() throws Exception {
		int uid = login();
		String id = field(serverPush(uid, "体检结果"), "id");
		Intent intent = new Intent().putExtra("push_message_id", id);
		ActivityMsgDetail detail = Robolectric.buildActivity(ActivityMsgDetail.class, intent).setup().get();
		assertEquals("消息详情", ((TextView) detail.findViewById(R.id.txt_top_title)).getText().toString());
		String url = shadowOf((MyWebView) detail.findViewById(R.id.wv_detail)).getLastLoadedUrl();
		assertEquals(HOST + "/appMain/getMsgDetail.do?id=" + id, url);
		// The web view's cookie store for HOST must hold the login session cookie from
		// Globe.globe.cookies. With that cookie, the same URL fetched directly returns the
		// message; without any cookie it returns the server's login prompt.
		String cookie = CookieManager.getInstance().getCookie(HOST);
		assertTrue(cookie.contains(Globe.globe.cookies));
		assertTrue(http(url.substring(HOST.length()), cookie).contains("<h3>体检结果</h3>"));
		assertTrue(http(url.substring(HOST.length()), null).contains("请先登录"));

		detail.findViewById(R.id.btn_top_left).performClick();
		assertTrue(detail.isFinishing());
	}

	// ---- protocol rules and error paths ----

	/** records what the UDP client hands on */
	static class Recorder implements MsgRespIntef {
		/**
		 * Callbacks append their argument in arrival order, so got.get(0) is the first answer.
		 * Logout timeouts are not recorded.
		 */
		final List<Object> got = new ArrayList<>();

		public void doLoginResp(LoginResp r) { got.add(r); }
		public void doActvitResp(SimpleMsgResp r) { got.add(r); }
		public void doRevMsg(PushMessage r) { got.add(r); }
		public void doLogOutSuccess(SimpleMsgResp r) { got.add(r); }
		public void doLogOutTimeOut() { }
	}

	/** sends baba's login with the password hash and hands back the answer */
	static LoginResp udpLogin(UdpClientSocket client, Recorder rec, String md5) throws Exception {
		LoginRequest login = new LoginRequest();
		login.setCust_ID(BABA);
		login.setCust_Passwd(md5);
		client.send(login);
		// Each receive handles one datagram and passes it to the Recorder. The first recorded
		// object must be the login answer, or the cast fails.
		client.receive();
		return (LoginResp) rec.got.get(0);
	}

	@Test
	public void packetHeaderCarriesMd5VerifyCodeOfHeaderAndAuthCode() throws Exception {
		// A fixed auth code, so the expected verify code can be rebuilt with header.
		MsgAbstract.Auth_Code = "a1b2c3d4";
		LoginRequest login = new LoginRequest();
		login.setCust_ID(BABA);
		login.setCust_Passwd(BABA_MD5);
		byte[] bytes = login.toBytes();
		ByteBuffer b = ByteBuffer.wrap(bytes);
		// A login is 64 bytes: the 24-byte header, the 4-byte customer id, the 4-byte password
		// length and the 32-character hash.
		assertEquals(64, bytes.length);
		assertEquals(64, b.getInt());
		assertEquals(1, b.getInt());
		// The sequence number is read back from the packet because LoginRequest chooses it. The
		// first 24 bytes must then equal a header built by the helper.
		assertArrayEquals(header(64, 1, b.getLong(), "a1b2c3d4"), Arrays.copyOf(bytes, 24));
		assertEquals(BABA, b.getInt(24));
		assertEquals(32, b.getInt(28));
		// isLegMsg checks the verify code against the current Auth_Code, so the same bytes fail
		// once the code changes.
		assertTrue(new MsgBase(bytes).isLegMsg());
		MsgAbstract.Auth_Code = "other";
		assertFalse(new MsgBase(bytes).isLegMsg());
	}

	@Test
	public void clientAcceptsOnlyPushesSignedWithItsAuthCode() throws Exception {
		AccountTestSupport.awaitServer();
		Recorder rec = new Recorder();
		// A client for BABA. Its socket's local port receives the hand-made packets below.
		UdpClientSocket client = new UdpClientSocket(rec, BABA);
		try (DatagramSocket server = new DatagramSocket()) {
			assertEquals(0, udpLogin(client, rec, BABA_MD5).getStatus());
			// The auth code set by the server's login answer.
			String auth = MsgAbstract.Auth_Code;
			assertEquals(8, auth.length());
			InetAddress local = InetAddress.getByName("127.0.0.1");
			int port = client.getSocket().getLocalPort();

			// Signed with a wrong auth code: receive takes the datagram but passes nothing on, so
			// only the login answer is recorded.
			byte[] forged = pushPacket(5, "伪造", "wrong");
			server.send(new DatagramPacket(forged, forged.length, local, port));
			client.receive();
			assertEquals(1, rec.got.size());

			// Signed with the real code: it is decoded into a PushMessage carrying the id, title
			// and receiver that pushPacket wrote.
			byte[] good = pushPacket(6, "真的", auth);
			server.send(new DatagramPacket(good, good.length, local, port));
			client.receive();
			PushMessage msg = (PushMessage) rec.got.get(1);
			assertEquals(6, msg.getMsg_id());
			assertEquals("真的", msg.getMsg_Title());
			assertEquals(BABA, msg.getRecv_Cust_ID());
		} finally {
			// Closing in finally releases the UDP socket even when an assertion fails.
			client.close();
		}
	}

	@Test
	public void loginWithWrongPasswordHashIsRefused() throws Exception {
		AccountTestSupport.awaitServer();
		Recorder rec = new Recorder();
		UdpClientSocket client = new UdpClientSocket(rec, BABA);
		try {
			// An empty password hash is refused; the login answer's status is 1003.
			assertEquals(1003, udpLogin(client, rec, "").getStatus());
		} finally {
			client.close();
		}
	}

	@Test
	public void heartbeatOfUserNotLoggedInIsAnsweredUserNoLogin() throws Exception {
		AccountTestSupport.awaitServer();
		Recorder rec = new Recorder();
		// User 999 never logged in. Its heartbeat is answered with USER_NO_LOGIN, so receive gets
		// a reply to record.
		UdpClientSocket client = new UdpClientSocket(rec, 999);
		try {
			ActiveMsgRequest beat = new ActiveMsgRequest();
			beat.setCust_ID(999);
			client.send(beat);
			client.receive();
			assertEquals(MsgStatus.USER_NO_LOGIN, ((SimpleMsgResp) rec.got.get(0)).getStatus());
		} finally {
			client.close();
		}
	}

	@Test(expected = BufferUnderflowException.class)
	public void pushWithTitleLongerThanPacketIsRejected() throws Exception {
		byte[] bytes = pushPacket(8, "标题", "");
		// Offset 44 is the title length: the 24-byte header plus fields of 4, 4, 4 and 8 bytes.
		// Writing 5000 there makes decoding read past the end of the packet, which throws
		// BufferUnderflowException instead of building a message.
		ByteBuffer.wrap(bytes).putInt(44, 5000);
		new PushMessage(bytes);
	}
}
