/*
 * Robolectric tests that drive the post list, new-post, post detail, picture slideshow and home
 * activities against a live server at HOST. Helpers register users and seed posts through the
 * server's form endpoints. The tests then check three things: server state, read by regex from its
 * JSON; the local database, through local(); and the ContentManager singleton's list. newUser must
 * run before addPost or any activity that needs a login, because it both returns the user id and
 * leaves that user in Globe.globe. State shared across calls is the logged-in user,
 * ContentManager's list, VideoStore's static fields and DeviceRecorder.SEGMENTS. Work that
 * finishes later is awaited with waitFor instead of being assumed done.
 */
package com.syrorio.hellobaby;

import static com.syrorio.hellobaby.CalendarJobsTest.shows;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaRecorder;
import android.net.Uri;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syrorio.hellobaby.bean.Milestone;
import com.syrorio.hellobaby.db.ShuoShuoTable;
import com.syrorio.hellobaby.mgr.ContentManager;
import com.syrorio.hellobaby.setting.GlobalSettings;
import com.syrorio.hellobaby.util.StoreUtil;
import com.syrorio.hellobaby.util.media.AudioRecorder;
import com.talvevio.common.utils.MD5Util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Posts and milestones: the post list, a new post, the post detail, the milestone home, against PostEndpoints. */
@RunWith(RobolectricTestRunner.class)
public class PostJobsTest {
	/**
	 * Every http() path is appended to this base, which is the configured server host with port
	 * 8456 and the hellobaby context path.
	 */
	static final String HOST = "http://" + GlobalSettings.SERVER_HOST + ":8456/hellobaby";

	/** the media store's answer to a picked video: path, type, size */
	public static class VideoStore extends AccountTestSupport.HostProvider {
		/**
		 * These are static because Robolectric builds the provider instance itself; pickVideo sets
		 * them before the provider is created and queried.
		 */
		static String path;
		static long size;

		/**
		 * The query ignores the URI, projection, selection and sort order and always answers one
		 * row with id 1. Any content URI under the registered authority therefore resolves to the
		 * path and size set last.
		 */
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { "_id", "_data", "mime_type", "_size" });
			c.addRow(new Object[] { 1, path, "video/mp4", size });
			return c;
		}
	}

	/**
	 * Runs after every test, failed ones included, so each test starts with the database released
	 * through AccountTestSupport.
	 */
	@After
	public void releaseDatabase() {
		AccountTestSupport.releaseDb();
	}

	/**
	 * AccountTestSupport.await is expected to return false when the condition never holds; the
	 * failure message then names what was awaited.
	 */
	static void waitFor(String what, BooleanSupplier done) throws Exception {
		assertTrue("timed out waiting for " + what, AccountTestSupport.await(done));
	}

	/**
	 * A null form sends a GET. Otherwise setDoOutput(true) makes HttpURLConnection send a POST
	 * whose body is the form written as UTF-8, so callers must URL-encode the values themselves.
	 * Any status of 400 or more makes getInputStream throw, so failed requests fail the test.
	 */
	static byte[] http(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(HOST + path).openConnection();
		if (form != null) {
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		try (InputStream in = c.getInputStream()) {
			return in.readAllBytes();
		}
	}

	/** registers a new user on the server and logs it in on the login screen; its id */
	static int newUser() throws Exception {
		// Waits until the server answers before registering, so the first request of a test is not
		// lost.
		AccountTestSupport.awaitServer();
		// The name takes the last nine digits of nanoTime, for example "post123456789", so
		// repeated runs register a fresh user instead of colliding with an earlier one.
		String nick = "post" + System.nanoTime() % 1000000000L;
		// In the form, @ is encoded as %40, and the date uses + for its space and %3A for its
		// colons. The password field carries the 32-character MD5 of the password, while login
		// below is given the plain text.
		http("/appMain/reg.do", "username=" + nick + "&pwd=" + MD5Util.get32BitMD5String("post123")
				+ "&userType=0&email=p%40example.com&pregTime=2027-05-01+00%3A00%3A00");
		AccountTestSupport.login(nick, "post123");
		// The id is read from the user the login screen stored, so the returned id is the one the
		// activities use.
		return Globe.globe.user.get_id();
	}

	/** a post stored on the server as another device would; its id */
	static int addPost(int uid, String title, long mills, boolean milestone) throws Exception {
		// Titles here are Chinese, so they are URL-encoded. Both isMileStore and isMark follow the
		// milestone argument.
		String json = new String(http("/appMain/addGrowthRecord.do", "userId=" + uid + "&title=" + URLEncoder.encode(title, "UTF-8")
				+ "&txtContent=t&mills=" + mills + "&isMileStore=" + milestone + "&isMark=" + milestone), StandardCharsets.UTF_8);
		// Takes the first "id": number in the response. The assertion prints the whole body when
		// no id is found.
		Matcher m = Pattern.compile("\"id\":(\\d+)").matcher(json);
		assertTrue(json, m.find());
		return Integer.parseInt(m.group(1));
	}

	/** the post's milestone flag on the server, null when the server has no such post */
	static Boolean serverMilestone(int uid, int id) throws Exception {
		// Asks for up to 100 records, which is more than any test here creates for one user.
		String json = new String(http("/appMain/getGrowthRecord.do", "userId=" + uid + "&length=100"), StandardCharsets.UTF_8);
		// The lazy [^}]*? stays inside the record's own braces, from its id up to its isMileStore
		// value. The comma after the id keeps, for example, id 5 from matching a record with
		// "id":55. The \w+ group captures true or false.
		Matcher m = Pattern.compile("\"id\":" + id + ",[^}]*?\"isMileStore\":(\\w+)").matcher(json);
		// A null result means the post is absent from the listing; the tests read that as the
		// server having deleted it.
		return m.find() ? Boolean.valueOf(m.group(1)) : null;
	}

	/**
	 * Reads the row through the helper's DAO; the tests expect null once a post has been deleted.
	 */
	static ShuoShuoTable local(int id) throws Exception {
		return Globe.globe.getDbHelper().getshuosDao().queryForId(id);
	}

	/**
	 * Builds a date in November 2026 in the default time zone: at(2, 9) is 2 November at 09:00:00.
	 * Calendar.set does not clear MILLISECOND, so the milliseconds of the current time remain.
	 */
	static long at(int day, int hour) {
		Calendar c = Calendar.getInstance();
		c.set(2026, Calendar.NOVEMBER, day, hour, 0, 0);
		return c.getTimeInMillis();
	}

	/**
	 * Calls the list's long-click listener directly with a null view, then clicks a button in the
	 * newest dialog. Position 0 is the header row, so the first post is at position 1.
	 */
	static void longPress(ActivityShuoshuo a, int position, int button) {
		a.shuoListV.getOnItemLongClickListener().onItemLongClick(a.shuoListV, null, position, 0);
		ShadowDialog.getLatestDialog().getWindow().findViewById(button).performClick();
	}

	/**
	 * setup() runs create, start and resume. The title and text are only typed in; nothing is
	 * saved until a save button is clicked.
	 */
	static ActivityNewShuoshuo newPost(String title, String text) {
		ActivityNewShuoshuo a = Robolectric.buildActivity(ActivityNewShuoshuo.class).setup().get();
		((EditText) a.findViewById(R.id.edit_shuoshuo_content_title)).setText(title);
		((EditText) a.findViewById(R.id.edit_shuoshuo_content)).setText(text);
		return a;
	}

	static void pickVideo(ActivityNewShuoshuo a, String path, long size) {
		VideoStore.path = path;
		VideoStore.size = size;
		Robolectric.buildContentProvider(VideoStore.class).create("postvideos");
		a.findViewById(R.id.btn_video).performClick();
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(3025, pick.requestCode);
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://postvideos/1")));
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	// ---- jobs ----

	@Test
	public void postListSyncsNewestPageAndLoadsOlderAtTheEnd() throws Exception {
		// Logs in to the account the server already holds, which has more than one page of posts.
		AccountTestSupport.login("baba", "baba123");
		// ContentManager.initShuoshuoContents at login fetched the newest page
		assertEquals(10, ContentManager.getInstance().getShuoList().size());
		ActivityShuoshuo a = Robolectric.buildActivity(ActivityShuoshuo.class).setup().get();
		// opens on the list; 菜单 shows the side screen and hides it again
		assertTrue(shows(a.scroll, 1));
		click(a, R.id.btn_menu);
		assertTrue(shows(a.scroll, 0));
		click(a, R.id.btn_menu);
		assertTrue(shows(a.scroll, 1));
		// Waiting for the toast as well as the size checks that the refresh from the server
		// completed, not merely that the cached ten posts were shown.
		waitFor("first page", () -> a.shuoLists.size() == 10 && "刷新成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("晚安", a.shuoLists.get(0).getTitle());
		// The month button follows the top post; its value is checked separately because it
		// updates after the list does.
		waitFor("month of the top post", () -> "10月".equals(a.btnMonth.getText().toString()));

		// scrolled to the end (footer shown), the list loads the older page
		ListView list = a.shuoListV;
		// The very tall exact height lets every row, footer included, be laid out, so the footer
		// counts as visible.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 100000);
		// The last visible position equals count - 1, which is the footer row; that is the
		// condition for loading more.
		assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
		// ListView has no public getter for its scroll listener, so it is read from the private
		// AbsListView field.
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
		// Going idle while the footer is visible starts loading the older page: 10 newest posts
		// plus 2 older ones gives 12.
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor("older page", () -> a.shuoLists.size() == 12);
		assertEquals("第一次产检", a.shuoLists.get(11).getTitle());
		// paging end: nothing is older
		assertEquals(0, ContentManager.getInstance().syncShuoshuo(2));
	}

	@Test
	public void postListOpensDetailAndLongPressSharesMarksDeletes() throws Exception {
		// A fresh user, so the list holds exactly these two posts, both on 2 November, with the
		// morning one marked as the milestone.
		int uid = newUser();
		int morning = addPost(uid, "早上", at(2, 9), true);
		int evening = addPost(uid, "晚上", at(2, 21), false);
		ActivityShuoshuo a = Robolectric.buildActivity(ActivityShuoshuo.class).setup().get();
		// With two posts the list has header 0, posts 1 and 2, and footer 3, which the long-click
		// checks below rely on.
		waitFor("posts", () -> a.shuoLists.size() == 2);
		// the header and footer rows have no post and no menu
		assertFalse(a.shuoListV.getOnItemLongClickListener().onItemLongClick(a.shuoListV, null, 0, 0));
		assertFalse(a.shuoListV.getOnItemLongClickListener().onItemLongClick(a.shuoListV, null, 3, 0));

		// Position 1 is the newest post, the 21:00 evening one, so the list is ordered newest
		// first.
		a.shuoListV.getOnItemClickListener().onItemClick(a.shuoListV, null, 1, 0);
		IntentForResult detail = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(ActShuoShuoDetail.class.getName(), detail.intent.getComponent().getClassName());
		// The detail screen must be opened for a result with this request code, and its id travels
		// as the "shuoshuo_id" extra.
		assertEquals(17825812, detail.requestCode);
		assertEquals(evening, detail.intent.getIntExtra("shuoshuo_id", 0));

		// Share is not implemented; it only shows the "开发中" toast.
		longPress(a, 1, R.id.btn_list_lp_fenxiang);
		assertEquals("开发中", ShadowToast.getTextOfLatestToast());

		// making the evening post the milestone takes it from the morning post of the same day
		longPress(a, 1, R.id.btn_list_lp_lichengbei);
		// Index 0 is the evening post. Afterwards it alone carries the flag, so there is at most
		// one milestone per day.
		waitFor("milestone moved", () -> a.shuoLists.get(0).isMileStore() && !a.shuoLists.get(1).isMileStore());
		// Checked on the server, in the local rows and in the mark flag, since the move must reach
		// all three.
		assertTrue(serverMilestone(uid, evening));
		assertFalse(serverMilestone(uid, morning));
		assertFalse(local(morning).isMileStore());
		assertTrue(local(evening).isMark());

		// on a milestone the menu offers to cancel it
		a.shuoListV.getOnItemLongClickListener().onItemLongClick(a.shuoListV, null, 1, 0);
		// The same menu button now reads 取消, to cancel the milestone.
		View mark = ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.btn_list_lp_lichengbei);
		assertEquals("取消", ((TextView) mark.findViewById(R.id.txt)).getText().toString());

		// Position 2 is the morning post; deleting it must remove it from the server and from the
		// database.
		longPress(a, 2, R.id.btn_list_lp_del);
		waitFor("deleted", () -> a.shuoLists.size() == 1);
		assertNull(serverMilestone(uid, morning));
		assertNull(local(morning));
	}

	@Test
	public void markedPostsKeepTheirUserWhenReadAgain() throws Exception {
		int uid = newUser();
		// Two posts on day 1 and ten on days 10 to 19 make 12 posts. The newest page of ten covers
		// days 10 to 19, so both day-1 posts are on page 2.
		int first = addPost(uid, "第一次", at(1, 9), false);
		addPost(uid, "同一天", at(1, 20), false);
		for (int i = 0; i < 10; i++) {
			addPost(uid, "后来" + i, at(10 + i, 9), false);
		}
		// the two posts of day 1 are on the older page, which the home page does not sync again
		ContentManager.getInstance().syncShuoshuo(1);
		// Page 2 is synced explicitly because opening the list syncs only the newest page.
		ContentManager.getInstance().syncShuoshuo(2);
		ActivityShuoshuo a = Robolectric.buildActivity(ActivityShuoshuo.class).setup().get();
		// The toast confirms the list's own refresh finished after the two manual syncs.
		waitFor("posts", () -> a.shuoLists.size() == 12 && "刷新成功".equals(ShadowToast.getTextOfLatestToast()));

		// the day's first milestone from the list, then the other post takes it on its detail
		longPress(a, 11, R.id.btn_list_lp_lichengbei);
		// Position 11 is list index 10, "同一天", the later of the two day-1 posts.
		waitFor("marked", () -> a.shuoLists.get(10).isMileStore());
		// The detail is opened for the other day-1 post; marking it there takes the milestone from
		// "同一天".
		ActShuoShuoDetail d = Robolectric.buildActivity(ActShuoShuoDetail.class, new Intent().putExtra("shuoshuo_id", first)).setup().get();
		click(d, R.id.btn_biaoji_detail);
		// A RESULT_OK result from the detail tells the list that something changed.
		waitFor("taken", () -> shadowOf(d).getResultCode() == Activity.RESULT_OK);

		// back from the detail the list reads the database again
		a.shuoListV.getOnItemClickListener().onItemClick(a.shuoListV, null, 12, 0);
		// Delivering RESULT_OK makes the list read the database again; it still holds all 12
		// posts.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		assertEquals(12, a.shuoLists.size());
		// The home page's milestones must include the day-1 post, whose rows were read again after
		// marking.
		ActivityHomePage h = Robolectric.buildActivity(ActivityHomePage.class).setup().get();
		List<Milestone> milestones = ReflectionHelpers.getField(h, "milestoneList");
		waitFor("milestones", () -> !milestones.isEmpty());
		// Rows without a post are skipped through getSs() == null before their id is compared.
		assertTrue(milestones.stream().anyMatch(m -> m.getSs() != null && m.getSs().getId() == first));
	}

	@Test
	public void newPostWithPictureVideoAndAudioIsUploaded() throws Exception {
		int uid = newUser();
		ActivityNewShuoshuo a = newPost("散步", "今天走了五千步");

		// The picture button opens a dialog; choosing local selection must ask for request code
		// 3021.
		click(a, R.id.btn_picture);
		ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.btn_select_from_local).performClick();
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(3021, pick.requestCode);
		// A real file in the cache directory, so its bytes can later be compared with what the
		// server serves.
		File picture = new File(a.getCacheDir(), "walk.jpg");
		Files.write(picture.toPath(), "picture bytes".getBytes(StandardCharsets.UTF_8));
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_del_picture).getVisibility());

		File video = new File(a.getCacheDir(), "walk.mp4");
		Files.write(video.toPath(), "video bytes".getBytes(StandardCharsets.UTF_8));
		// The size is the real file length, under the video cap.
		pickVideo(a, video.getPath(), video.length());
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_del_video).getVisibility());

		// record: start, pause, resume, stop
		click(a, R.id.img_audio_status);
		// Three taps on the status image start, pause and resume recording; the stop button then
		// finishes the take.
		click(a, R.id.img_audio_status);
		click(a, R.id.img_audio_status);
		click(a, R.id.btn_audio_stop);
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_audio_file).getVisibility());
		assertTrue(((TextView) a.findViewById(R.id.text_audio_file)).getText().toString().endsWith(".amr"));

		// Saving uploads the post and finishes the activity with RESULT_OK.
		click(a, R.id.btn_save);
		waitFor("uploaded", a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
		// The new post is at index 0 because the list is newest first.
		ShuoShuoTable p = ContentManager.getInstance().getShuoList().get(0);
		assertEquals("散步", p.getTitle());
		assertNotNull(local(p.getId()));
		// assertFalse unboxes the Boolean, so a missing post, which gives null, would fail here
		// too.
		assertFalse(serverMilestone(uid, p.getId()));
		assertTrue(p.getAudioPath().endsWith(".amr"));
		assertTrue(new File(StoreUtil.getRealLocalFilePath(p.getAudioPath())).exists());
		// The picture is served under /growthrecords followed by imgPath; the video comes from the
		// download endpoint with its relative path as the query value.
		assertArrayEquals(Files.readAllBytes(picture.toPath()), http("/growthrecords" + p.getImgPath(), null));
		assertArrayEquals(Files.readAllBytes(video.toPath()), http("/app/growthRecord/download?realtiveUrl=" + p.getVideoPath(), null));
	}

	/** the device's recorder: once stopped, its output file holds the segment it recorded */
	@Implements(MediaRecorder.class)
	public static class DeviceRecorder extends ShadowMediaRecorder {
		/**
		 * Each stop() takes the first entry, so a test must queue at least one segment per stop or
		 * remove(0) throws IndexOutOfBoundsException.
		 */
		static final List<String> SEGMENTS = new ArrayList<>();

		@Implementation
		protected void stop() {
			// The shadow's own stop runs first so its recorder state stays consistent before the
			// output file is written.
			super.stop();
			try {
				// ISO-8859-1 maps each char to exactly one byte, so these strings stand for raw
				// AMR bytes.
				Files.write(new File(getOutputPath()).toPath(), SEGMENTS.remove(0).getBytes(StandardCharsets.ISO_8859_1));
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * The recorder shadow is installed only for this test.
	 */
	@Test
	@Config(shadows = DeviceRecorder.class)
	public void recordingKeepsEverySegmentAndTellsItsObservers() throws Exception {
		ActivityNewShuoshuo a = newPost("胎心", "");
		// The recorder is read from a private field so observers can be attached to it.
		AudioRecorder recorder = ReflectionHelpers.getField(a, "audioRecorder");
		List<Object> states = new ArrayList<>();
		recorder.addObserver((o, state) -> states.add(state));
		// AMR segments of 6 header bytes and their sound; the second is empty, paused right after resuming
		DeviceRecorder.SEGMENTS.clear();
		// The expected result is "#!AMR\nabcd": the 6-byte header is kept once, the later header
		// is dropped, and the empty segment adds nothing.
		DeviceRecorder.SEGMENTS.addAll(List.of("#!AMR\nab", "", "#!AMR\ncd"));
		// start, pause, resume, pause, resume, stop
		for (int i = 0; i < 5; i++) {
			// Five taps give start, pause, resume, pause, resume, so two stops come from pauses
			// and the third from the stop button.
			click(a, R.id.img_audio_status);
		}
		click(a, R.id.btn_audio_stop);
		ShuoShuoTable item = ReflectionHelpers.getField(a, "item");
		byte[] audio = Files.readAllBytes(new File(StoreUtil.getRealLocalFilePath(item.getAudioPath())).toPath());
		assertEquals("#!AMR\nabcd", new String(audio, StandardCharsets.ISO_8859_1));
		// One state is recorded per action: 1 and 2 alternate with each tap, and 0 follows the
		// stop button.
		assertEquals(List.of(1, 2, 1, 2, 1, 0), states);
	}

	@Test
	public void newPostSavedWhileRecordingStopsTheRecorderAndKeepsTheTake() throws Exception {
		newUser();
		ActivityNewShuoshuo a = newPost("边录边存", "还在录");
		// Recording is left running when save is clicked.
		click(a, R.id.img_audio_status);
		click(a, R.id.btn_save);
		waitFor("uploaded", a::isFinishing);
		// Saving stopped the recorder, and its take became the post's audio.
		assertFalse(((AudioRecorder) ReflectionHelpers.getField(a, "audioRecorder")).isRunning());
		assertTrue(ContentManager.getInstance().getShuoList().get(0).getAudioPath().endsWith(".amr"));
	}

	@Test
	public void newPostChecksTitleAndTextCapsVideoAndAsksToDiscard() throws Exception {
		// No user is logged in here; these checks run before any upload.
		ActivityNewShuoshuo a = newPost("", "");
		// The empty title is refused first. With a title set, the milestone button then refuses
		// the empty text with the app's own string.
		click(a, R.id.btn_save);
		assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.edit_shuoshuo_content_title)).setText("标题");
		click(a, R.id.btn_saveas_milestore);
		assertEquals(a.getString(R.string.w_xinqing_empty), ShadowToast.getTextOfLatestToast());

		// 60 × 1024 × 1024 = 62,914,560 bytes, over the 50MB limit in the toast. Only the size
		// answered by VideoStore matters; the video is refused and its delete button stays hidden.
		pickVideo(a, "/sdcard/big.mp4", 60L * 1024 * 1024);
		assertEquals("文件大小不能超过50MB,请重新选择。", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, a.findViewById(R.id.btn_del_video).getVisibility());

		// A post with content is not closed at once; the dialog's neutral button discards it.
		click(a, R.id.btn_cancel);
		assertFalse(a.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		waitFor("discarded", a::isFinishing);

		// An empty post closes at once with no dialog.
		ActivityNewShuoshuo empty = newPost("", "");
		click(empty, R.id.btn_cancel);
		assertTrue(empty.isFinishing());
	}

	@Test
	public void saveAsMilestoneAddsOrReplacesTodaysMilestone() throws Exception {
		int uid = newUser();
		ActivityNewShuoshuo first = newPost("第一个", "今天的里程碑");
		// Recording is started, then save-as-milestone must stop it and keep the take.
		click(first, R.id.img_audio_status);
		click(first, R.id.btn_saveas_milestore);
		waitFor("milestone added", first::isFinishing);
		assertEquals(first.getString(R.string.ok_creat_new_mistore), ShadowToast.getTextOfLatestToast());
		// Index 0 is the newest post.
		ShuoShuoTable old = ContentManager.getInstance().getShuoList().get(0);
		assertFalse(((AudioRecorder) ReflectionHelpers.getField(first, "audioRecorder")).isRunning());
		assertTrue(old.getAudioPath().endsWith(".amr"));
		assertTrue(serverMilestone(uid, old.getId()));

		// as after a new login, the list is read from the database
		ContentManager.getInstance().initShuoshuoContents();
		// This second post falls on the same day, so saving it as a milestone first asks with a
		// dialog.
		ActivityNewShuoshuo second = newPost("第二个", "换一个");
		click(second, R.id.btn_saveas_milestore);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("你今天生成了一条里程碑", shadowOf(ask).getTitle().toString());
		// The negative button replaces today's milestone with the new post.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor("milestone replaced", second::isFinishing);
		List<ShuoShuoTable> list = ContentManager.getInstance().getShuoList();
		assertEquals("第二个", list.get(0).getTitle());
		assertTrue(list.get(0).isMileStore());
		assertFalse(list.get(1).isMileStore());
		// Replacement clears the flag on the old post locally and on the server; it does not
		// delete the post.
		assertFalse(local(old.getId()).isMileStore());
		assertFalse(serverMilestone(uid, old.getId()));
		assertTrue(serverMilestone(uid, list.get(0).getId()));
		// Re-reading still gives two posts, so the old post was kept.
		ContentManager.getInstance().initShuoshuoContents();
		assertEquals(2, ContentManager.getInstance().getShuoList().size());
	}

	@Test
	public void detailShowsPostMarksSharesAndDeletes() throws Exception {
		int uid = newUser();
		// The post is built locally with a 3-byte picture file at its local path; addContent
		// assigns the id used below.
		ShuoShuoTable s = new ShuoShuoTable();
		s.setTitle("详情");
		s.setTxtContent("内容");
		s.set_userId(Globe.globe.user);
		s.setImgPath(ContentManager.getRelativeImageFilePath("detail"));
		Files.write(new File(StoreUtil.getRealLocalFilePath(s.getImgPath())).toPath(), new byte[] { 1, 2, 3 });
		s.setMills(at(3, 10));
		assertTrue(ContentManager.getInstance().addContent(s));

		ActShuoShuoDetail d = Robolectric.buildActivity(ActShuoShuoDetail.class,
				new Intent().putExtra("shuoshuo_id", s.getId()).putExtra("_index", 1)).setup().get();
		assertEquals("详情", ((TextView) d.findViewById(R.id.shuoshuo_title_detail)).getText().toString());
		assertEquals("内容", ((TextView) d.findViewById(R.id.txt_content_detail)).getText().toString());
		// The time is shown as yyyy-MM-dd HH:mm, so at(3, 10) reads "2026-11-03 10:00".
		assertEquals("2026-11-03 10:00", ((TextView) d.findViewById(R.id.shuoshuo_time_detail)).getText().toString());
		// Only the views for data the post has are shown: the picture but no audio, and no
		// milestone mark yet.
		assertEquals(View.VISIBLE, d.findViewById(R.id.img_pic_detail).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.img_audio_detail).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.txt_biaoji_detail).getVisibility());

		click(d, R.id.img_pic_detail);
		Intent view = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("image/*", view.getType());

		click(d, R.id.btn_share_detail);
		assertEquals("开发中", ShadowToast.getTextOfLatestToast());

		// Marking shows the mark, sets RESULT_OK for the caller and sets the flag on the server.
		click(d, R.id.btn_biaoji_detail);
		waitFor("marked", () -> d.findViewById(R.id.txt_biaoji_detail).getVisibility() == View.VISIBLE);
		assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
		assertTrue(serverMilestone(uid, s.getId()));

		// Deleting removes the post from the server, the database and ContentManager's list, then
		// finishes.
		click(d, R.id.btn_delete_detail);
		waitFor("deleted", d::isFinishing);
		assertNull(serverMilestone(uid, s.getId()));
		assertNull(local(s.getId()));
		assertTrue(ContentManager.getInstance().getShuoList().isEmpty());
	}

	@Test
	public void pictureSlideshowStopsWhenLeftEarly() throws Exception {
		newUser();
		// Two posts with picture paths but no files, enough for the slideshow to start its thread.
		for (String name : new String[] { "一", "二" }) {
			ShuoShuoTable s = new ShuoShuoTable();
			s.setTitle(name);
			s.setTxtContent(name);
			s.set_userId(Globe.globe.user);
			s.setImgPath(ContentManager.getRelativeImageFilePath(name));
			s.setMills(at(5, 10));
			assertTrue(ContentManager.getInstance().addContent(s));
		}
		ActivityController<ActivityPhoFlash> c = Robolectric.buildActivity(ActivityPhoFlash.class).setup();
		Thread slides = ReflectionHelpers.getField(c.get(), "picThread");
		// Leaving the screen early runs pause, stop and destroy, which must end the picture
		// thread.
		c.pause().stop().destroy();
		// The thread gets up to two seconds to end before the test checks it.
		slides.join(2000);
		assertFalse(slides.isAlive());
	}

	@Test
	public void detailFetchesMediaOfPostsFromOtherDevices() throws Exception {
		AccountTestSupport.login("baba", "baba123");
		ShuoShuoTable seeded = null;
		// The seeded post is found by title; the last match wins.
		for (ShuoShuoTable s : ContentManager.getInstance().getShuoList()) {
			if ("第一次胎动".equals(s.getTitle())) seeded = s;
		}
		// Deleting the local picture forces the detail screen to fetch it from the server.
		File picture = new File(StoreUtil.getRealLocalFilePath(seeded.getImgPath()));
		picture.delete();
		Robolectric.buildActivity(ActShuoShuoDetail.class, new Intent().putExtra("shuoshuo_id", seeded.getId())).setup();
		byte[] served = http("/growthrecords" + seeded.getImgPath(), null);
		// written in pieces: wait for the whole file
		waitFor("picture fetched", () -> picture.length() == served.length);
		assertArrayEquals(served, Files.readAllBytes(picture.toPath()));
	}

	@Test
	public void homePageShowsDaysLeftMilestonesAndAddButtons() throws Exception {
		AccountTestSupport.login("baba", "baba123");
		ActivityHomePage h = Robolectric.buildActivity(ActivityHomePage.class).setup().get();
		// The three date views, joined in order, must spell the days left in decimal.
		String days = "";
		for (int id : new int[] { R.id.layout_home_head_date_1, R.id.layout_home_head_date_2, R.id.layout_home_head_date_3 }) {
			days += ((TextView) h.findViewById(id)).getText();
		}
		assertEquals(String.valueOf(Globe.globe.user.getLeftYunDay()), days);

		List<Milestone> milestones = ReflectionHelpers.getField(h, "milestoneList");
		waitFor("milestones", () -> !milestones.isEmpty());
		int row = 0;
		while (milestones.get(row).getSs() == null) row++;
		assertEquals("第一次胎动", milestones.get(row).getSs().getTitle());
		ListView list = h.findViewById(R.id.milestone_mix_list);
		// The adapter position is one past the list index.
		View item = list.getAdapter().getView(row + 1, null, list);
		item.findViewById(R.id.milestone_content_shuoshuo_area).performClick();
		// A plainly started activity comes first and is discarded, so the next one is the detail
		// opened for a result.
		shadowOf(h).getNextStartedActivity();
		IntentForResult detail = shadowOf(h).getNextStartedActivityForResult();
		assertEquals(ActShuoShuoDetail.class.getName(), detail.intent.getComponent().getClassName());
		assertEquals(17825812, detail.requestCode);
		assertEquals(milestones.get(row).getSs().getId(), detail.intent.getIntExtra("shuoshuo_id", 0));

		// The add-post button starts the new-post screen; the add-photo button, after local
		// selection, starts the photo directory for a result with its own request code.
		click(h, R.id.milestone_today_add_shuoshuo);
		assertEquals(ActivityNewShuoshuo.class.getName(), shadowOf(h).getNextStartedActivity().getComponent().getClassName());
		click(h, R.id.milestone_today_add_photo);
		ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.btn_select_from_local).performClick();
		IntentForResult photos = shadowOf(h).getNextStartedActivityForResult();
		assertEquals(ActivityPhotoDirectory.class.getName(), photos.intent.getComponent().getClassName());
		assertEquals(17825824, photos.requestCode);
	}

	// ---- error paths ----

	@Test
	public void markingAPostDeletedElsewhereFailsAndListWithoutLoginShowsNetworkError() throws Exception {
		// The post is synced into the database, then deleted on the server only.
		int uid = newUser();
		int id = addPost(uid, "别处删除", at(4, 8), false);
		ContentManager.getInstance().syncShuoshuo(1);
		http("/appMain/delGrowthRecord.do", "userId=" + uid + "&id=" + id);
		ActShuoShuoDetail d = Robolectric.buildActivity(ActShuoShuoDetail.class, new Intent().putExtra("shuoshuo_id", id)).setup().get();
		// Marking it then fails with 网络异常; the result stays RESULT_CANCELED and the local flag is
		// not set.
		click(d, R.id.btn_biaoji_detail);
		waitFor("refused", () -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(d).getResultCode());
		assertFalse(local(id).isMileStore());

		// Clearing the user and resetting the toasts means showedToast only sees toasts shown by
		// the list opened without a login.
		Globe.globe.setUser(null);
		ShadowToast.reset();
		ActivityShuoshuo a = Robolectric.buildActivity(ActivityShuoshuo.class).setup().get();
		waitFor("error toast", () -> ShadowToast.showedToast("网络异常"));
		assertTrue(a.shuoLists.isEmpty());
	}
}
