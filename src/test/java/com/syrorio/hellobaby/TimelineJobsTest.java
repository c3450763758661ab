package com.syrorio.hellobaby;

import static com.syrorio.hellobaby.AccountTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.syrorio.hellobaby.bean.NoteDiaryBen;
import com.syrorio.hellobaby.bean.NoteDiaryresp;
import com.syrorio.hellobaby.bean.YunPhotoDirectory;
import com.syrorio.hellobaby.db.LocalDbData;
import com.syrorio.hellobaby.timeline.ActivityImageReader;
import com.syrorio.hellobaby.timeline.FileItem;
import com.syrorio.hellobaby.timeline.FileUrls;
import com.syrorio.hellobaby.timeline.RespTimelinePhotoEdit;
import com.syrorio.hellobaby.widget.XListView;
import com.talvevio.common.utils.JsonUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The timeline tab: note page, diary list, entry editor, event and photo pickers, image reader. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TimelineJobsTest {
	/**
	 * Filled by start(), one controller per screen a test opened, and emptied only with the test
	 * instance; tearDown walks it.
	 */
	final List<ActivityController<?>> started = new ArrayList<>();

	/** destroys what a test started, so no screen stays registered on EventBus; each test's app opens its own database helper */
	@After
	public void tearDown() {
		for (ActivityController<?> c : started) {
			try {
				// The calls run in lifecycle order, pause before stop before destroy.
				c.pause().stop().destroy();
			} catch (Exception e) {
				// already finished
			}
		}
		// Runs after every screen is destroyed, so the helper is released once no screen is left
		// using it.
		OpenHelperManager.releaseHelper();
	}

	<T extends Activity> T start(Class<T> type, Intent intent) {
		// With a null intent Robolectric builds a default one for the class, which the editor and
		// timeline treat as a new, empty start.
		ActivityController<T> c = Robolectric.buildActivity(type, intent);
		started.add(c);
		// setup() runs create, start, postCreate, resume and makes the window visible, so views
		// are laid out when the caller gets the activity.
		return c.setup().get();
	}

	ActivityTimeLine timeline() throws Exception {
		ActivityTimeLine a = start(ActivityTimeLine.class, null);
		// A logged-in user's first page arrives asynchronously, so this waits for at least one
		// diary row; with no user logged in (Globe.globe.user null) nothing will load, and the
		// wait ends at once.
		assertTrue(await(() -> a.randomAdpter.getCount() > 0 || Globe.globe.user == null));
		return a;
	}

	static String post(String path, String form) throws Exception {
		// Every path is relative to the server's /hellobaby base.
		HttpURLConnection con = (HttpURLConnection) new URL("http://127.0.0.1:8456/hellobaby" + path).openConnection();
		// setDoOutput makes the connection send the form as a POST body.
		con.setDoOutput(true);
		try (OutputStream out = con.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		// getInputStream throws IOException on an HTTP error status, so a refused request fails
		// the test; the body is decoded as UTF-8 to keep the Chinese text intact.
		return new String(con.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** adds an entry on the server as another device of the user would; gives its id */
	static int addEntry(int uid, int type, int preEvent, String time, String title, String content) throws Exception {
		// Tests pass type 0 with a preEvent to make a note that shows on the note page, and type 1
		// with preEvent 0 for a plain diary entry; time uses the "yyyy-MM-dd HH:mm" form.
		String body = post("/appMain/addTimeLine.do", "userId=" + uid + "&type=" + type + "&preEvent=" + preEvent
				+ "&title=" + enc(title) + "&pubTimeString=" + enc(time) + "&content=" + enc(content));
		// The server answers with JSON whose timelineId is the new entry's id, used later to find
		// its rows.
		return JsonUtils.json2bean(body, NoteDiaryresp.class).getTimelineId();
	}

	static String enc(String s) throws Exception {
		// A null title becomes an empty value, so the form field is still sent, as in
		// addEntry(uid, 1, 0, ..., null, ...).
		return s == null ? "" : URLEncoder.encode(s, "UTF-8");
	}

	/** the shown note row of an event: {id, title, pubTimeShow}, or null */
	static String[] noteRow(ActivityTimeLine a, int preEvent) {
		// Walks the note adapter's live cursor from its first row; the first row whose preEvent
		// matches wins.
		Cursor c = a.noteAdpter.getCursor();
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			if (c.getInt(c.getColumnIndex("preEvent")) == preEvent)
				return new String[] { c.getString(c.getColumnIndex("id")), c.getString(c.getColumnIndex("title")),
						c.getString(c.getColumnIndex("pubTimeShow")) };
		}
		// Callers index the result directly inside await, so a missing row keeps the poll from
		// succeeding until the sync brings it.
		return null;
	}

	static int indexOf(ActivityTimeLine a, int id) {
		for (int i = 0; i < a.randomAdpter.getCount(); i++) {
			// Gives the adapter position; callers add 1 to get the list position, because the
			// list's header sits at position 0.
			if (a.randomAdpter.getItem(i).getId() == id) return i;
		}
		return -1;
	}

	/** the view of list position pos (header = 0), scrolled into sight */
	static View row(AbsListView lv, int pos) {
		lv.setSelection(pos);
		// Advancing the looper 100 ms lets the list lay out the rows setSelection scrolled to.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The list keeps views only for visible rows, so the child index is the position minus the
		// first visible one; for example pos 25 with first visible 23 is child 2.
		return lv.getChildAt(pos - lv.getFirstVisiblePosition());
	}

	/** a finger drawn down the list from its top by dy pixels */
	static void pull(AbsListView lv, int dy) {
		// Scrolling to the header first makes the drag start at the list top, where a
		// pull-to-refresh can begin.
		row(lv, 0);
		long t = SystemClock.uptimeMillis();
		// The finger goes down 5 px below the list's top edge.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 5, 0));
		// Ten moves of dy/10 each: with dy 600 the finger passes y = 65, 125, … 605, 10 ms apart.
		for (int i = 1; i <= 10; i++)
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, 5 + i * dy / 10, 0));
		// Lifts at 5 + dy, 110 ms after the down event.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 50, 5 + dy, 0));
		// Runs whatever the release posted, such as the refresh start.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static Intent next(Activity a, Class<?> expected) {
		// Pops the next intent the activity started; if none was started, the following line
		// throws NullPointerException and the test fails.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return i;
	}

	static void pickTime(ActivityTimeLineEdit e, int year, int month, int day, int hour, int minute) {
		// Opens the editor's date and time dialog.
		e.findViewById(R.id.txt_time).performClick();
		// DatePicker months are zero-based, hence month - 1 below; pickTime(e, 2027, 1, 5, 9, 5)
		// makes the time field read "2027-01-05 09:05".
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		((DatePicker) d.findViewById(R.id.date_picker)).updateDate(year, month - 1, day);
		((TimePicker) d.findViewById(R.id.time_picker)).setHour(hour);
		((TimePicker) d.findViewById(R.id.time_picker)).setMinute(minute);
		// The positive button commits both pickers to the editor.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Checks the note page merges server notes into the ten local event rows: a preEvent with a
	 * server note shows its date with slashes, one without shows the placeholder date, and the
	 * header shows the days left from the user. The list's top row is not preEvent 1, so rows are
	 * not in preEvent order.
	 */
	@Test
	public void notePageShowsOneRowPerEventAndTheDaysLeft() throws Exception {
		AccountTestSupport.login();
		ActivityTimeLine a = timeline();
		// the templates copied from the bundled note_tablet at login, the server's notes over them
		assertTrue(await(() -> noteRow(a, 1) != null && "2026/08/10".equals(noteRow(a, 1)[2])));
		assertEquals(10, a.noteAdpter.getCount());
		assertEquals("得知怀孕", noteRow(a, 1)[1]);
		assertEquals("年/月/日", noteRow(a, 2)[2]);
		// The text is built from Globe.globe.user, so it follows whatever due date the login gave.
		assertEquals(String.format("距预产期\n还剩%d天", Globe.globe.user.getLeftYunDay()), text(a, R.id.txt_top_left));
		// List position 1 is the first note row, under the header.
		View first = row(a.lvNote, 1);
		assertEquals("宝宝出生", ((TextView) first.findViewById(R.id.txt_note_title)).getText().toString());
		assertTrue(((TextView) first.findViewById(R.id.txt_note_content)).getText().toString().contains("终于见面了"));
	}

	/**
	 * The note is added before the timeline opens, so its first sync brings it; deleting it on the
	 * server and pulling the list must both restore the template row and remove the note's local
	 * rows.
	 */
	@Test
	public void pullDownOnNotePageStoresNewNotesAndDropsDeletedOnes() throws Exception {
		int uid = AccountTestSupport.login();
		int id = addEntry(uid, 0, 5, "2026-11-01 10:00", "唐氏筛查", "结果正常");
		ActivityTimeLine a = timeline();
		assertTrue(await(() -> String.valueOf(id).equals(noteRow(a, 5)[0])));
		assertEquals("2026/11/01", noteRow(a, 5)[2]);
		post("/appMain/delTimeLine.do", "id=" + id + "&userId=" + uid);
		// 600 px is enough of a drag to start the note list's refresh.
		pull(a.lvNote, 600);
		// the deleted note's rows are gone, the template shows again
		assertTrue(await(() -> "0".equals(noteRow(a, 5)[0])));
		// Reads the local database straight, so the check does not depend on what the adapter
		// shows.
		Cursor c = Globe.globe.getDB().rawQuery("select count(*) from note_diary_tablet where id=?", new String[] { "" + id });
		c.moveToFirst();
		assertEquals(0, c.getInt(0));
	}

	/**
	 * As a guest, the page-up control leads to login; once logged in, a tapped note row opens the
	 * editor with that event's bean, and the up and down controls slide the note page out of sight
	 * and back.
	 */
	@Test
	public void notePageOpensEditorOrLoginAndSlidesToTheDiaryPage() throws Exception {
		ActivityTimeLine guest = timeline();
		guest.findViewById(R.id.img_note_up).performClick();
		next(guest, ActivityLoginNew.class);

		AccountTestSupport.login();
		ActivityTimeLine a = timeline();
		// Tapping before all ten rows are in would hit a different row.
		assertTrue(await(() -> a.noteAdpter.getCount() == 10));
		row(a.lvNote, 1).findViewById(R.id.rl_content).performClick();
		// The top note row carries preEvent 10, as the page's first test also shows by title.
		NoteDiaryBen bean = (NoteDiaryBen) next(a, ActivityTimeLineEdit.class).getSerializableExtra("diary_bean");
		assertEquals(10, bean.getPreEvent());

		View page = a.findViewById(R.id.ll_jiedian);
		a.findViewById(R.id.img_note_up).performClick();
		// The slide animates, so this polls until the page has scrolled by exactly its own height.
		assertTrue(await(() -> page.getHeight() > 0 && page.getScrollY() == page.getHeight()));
		a.findViewById(R.id.imb_note_down).performClick();
		assertTrue(await(() -> page.getScrollY() == 0));
	}

	/**
	 * Checks the diary list: the first page has 20 rows, a pull brings a new entry to the top,
	 * footer taps page in the rest with no duplicate ids, and a tap past the end shows the no-more
	 * toast and adds nothing.
	 */
	@Test
	public void diaryListRefreshesPagesAndSaysWhenNothingIsLeft() throws Exception {
		int uid = AccountTestSupport.login();
		ActivityTimeLine a = timeline();
		assertEquals(20, a.randomAdpter.getCount());
		// The far-future time makes this entry sort first once the list refreshes.
		int id = addEntry(uid, 1, 0, "2099-01-01 08:00", null, "最新的一条");
		pull(a.lvRadom, 600);
		assertTrue(await(() -> a.randomAdpter.getItem(0).getId() == id));
		// Length 1000 asks for every entry in one answer, to learn how many the list should end
		// with.
		String all = post("/appMain/getTimeLineBaseDirect.do", "userId=" + uid + "&direct=0&length=1000");
		int total = JsonUtils.json2bean(all, NoteDiaryresp.class).getContentList().size();
		// The last list position is the footer; row() scrolls to it so its view can be tapped.
		row(a.lvRadom, a.lvRadom.getCount() - 1).findViewById(R.id.xlistview_footer_content).performClick();
		assertTrue(await(() -> a.randomAdpter.getCount() == total));
		Set<Integer> ids = new HashSet<>();
		for (int i = 0; i < total; i++) ids.add(a.randomAdpter.getItem(i).getId());
		// A set of ids as large as the count shows no page repeated an entry.
		assertEquals(total, ids.size());
		row(a.lvRadom, a.lvRadom.getCount() - 1).findViewById(R.id.xlistview_footer_content).performClick();
		assertTrue(await(() -> "亲！无更多内容".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(total, a.randomAdpter.getCount());
	}

	/**
	 * A note entry appears both as a diary row and on the note page; tapping the row or its edit
	 * icon opens the editor with its bean, and a confirmed delete must drop the row at once,
	 * restore the note template and be reported by the server.
	 */
	@Test
	public void diaryRowOpensEditorAndDeleteRemovesTheEntryAndItsNote() throws Exception {
		int uid = AccountTestSupport.login();
		int id = addEntry(uid, 0, 6, "2030-02-01 08:00", "第一次胎动", "动了动了");
		ActivityTimeLine a = timeline();
		assertTrue(await(() -> indexOf(a, id) >= 0 && String.valueOf(id).equals(noteRow(a, 6)[0])));
		// The header shifts every diary row down by one.
		int pos = indexOf(a, id) + 1;
		a.lvRadom.performItemClick(row(a.lvRadom, pos), pos, pos);
		assertEquals(id, ((NoteDiaryBen) next(a, ActivityTimeLineEdit.class).getSerializableExtra("diary_bean")).getId());
		View item = row(a.lvRadom, pos);
		// The row shows the entry's title wrapped in 【】 brackets.
		assertEquals("【第一次胎动】", ((TextView) item.findViewById(R.id.txt_content_title)).getText().toString());
		item.findViewById(R.id.img_random_info_edit).performClick();
		assertEquals(id, ((NoteDiaryBen) next(a, ActivityTimeLineEdit.class).getSerializableExtra("diary_bean")).getId());

		item.findViewById(R.id.img_random_info_delete).performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// the row leaves the list at once, and the list is told of it
		assertTrue(indexOf(a, id) < 0);
		// The list's own count equals its wrapped adapter's count only after the data change was
		// passed on to it.
		assertEquals(a.lvRadom.getAdapter().getCount(), a.lvRadom.getCount());
		assertTrue(await(() -> "0".equals(noteRow(a, 6)[0])));
		// later note syncs report it deleted
		assertTrue(await(() -> {
			try {
				for (NoteDiaryBen b : JsonUtils.json2bean(post("/appMain/getTimeLineBase.do", "userId=" + uid),
						NoteDiaryresp.class).getContentList()) {
					if (b.getId() == id) return b.getOperType() == 3;
				}
			} catch (Exception e) {
				// not yet
			}
			return false;
		}));
	}

	/**
	 * A new note goes through the whole editor: type, event chosen in the picker screen, time,
	 * text, save. The timeline then shows the text in its diary list and the date on the matching
	 * note row.
	 */
	@Test
	public void editorSavesANoteWithEventAndTimeAndTheTimelineShowsIt() throws Exception {
		AccountTestSupport.login();
		ActivityTimeLine a = timeline();
		ActivityTimeLineEdit e = start(ActivityTimeLineEdit.class, null);
		assertEquals("添加", text(e, R.id.txt_top_title));
		e.findViewById(R.id.rb_note_type).performClick();
		e.findViewById(R.id.txt_event).performClick();
		Intent pick = next(e, ActivityNoteEventSelect.class);
		// The picker is started with the very intent the editor sent, so it sees whatever extras
		// the editor passed.
		ActivityNoteEventSelect s = start(ActivityNoteEventSelect.class, pick);
		AdapterView<?> events = (AdapterView<?>) s.findViewById(R.id.lv_event);
		events.performItemClick(row((AbsListView) events, 3), 3, 3);
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		// Robolectric does not deliver results between screens, so the picker's result is handed
		// to the editor by hand.
		shadowOf(e).receiveResult(pick, Activity.RESULT_OK, shadowOf(s).getResultIntent());
		assertEquals("第一次B超", text(e, R.id.txt_event));
		pickTime(e, 2027, 1, 5, 9, 5);
		assertEquals("2027-01-05 09:05", text(e, R.id.txt_time));
		((EditText) e.findViewById(R.id.et_diary_content)).setText("看到你的小手了");
		// The counter reads typed length over the 140 limit; the seven characters give "7/140".
		assertEquals("7/140", text(e, R.id.txt_num));
		e.findViewById(R.id.btn_top_right).performClick();
		assertTrue(await(e::isFinishing));
		// the saved page replaces the diary list; the note page shows the event
		assertTrue(await(() -> a.randomAdpter.getCount() > 0 && noteRow(a, 4)[2].equals("2027/01/05")));
		boolean found = false;
		// The entry's place depends on server order, so every row is scanned.
		for (int i = 0; i < a.randomAdpter.getCount(); i++)
			found |= "看到你的小手了".equals(a.randomAdpter.getItem(i).getContent());
		assertTrue(found);
	}

	/**
	 * Saving checks event, then time, then text, showing one toast per missing field and leaving
	 * the screen open; the text is capped at 140; an opened note keeps its event fixed.
	 */
	@Test
	public void editorAsksForEventTimeAndTextAndLocksTheEventOfANote() throws Exception {
		AccountTestSupport.login();
		ActivityTimeLineEdit e = start(ActivityTimeLineEdit.class, null);
		e.findViewById(R.id.rb_note_type).performClick();
		e.findViewById(R.id.btn_top_right).performClick();
		// The toast is compared exactly, trailing space included.
		assertEquals("请输入事件 ", ShadowToast.getTextOfLatestToast());
		e.findViewById(R.id.txt_event).performClick();
		// Feeds a picker result directly instead of starting the picker screen.
		shadowOf(e).receiveResult(next(e, ActivityNoteEventSelect.class), Activity.RESULT_OK,
				new Intent().putExtra("event_int", 0));
		e.findViewById(R.id.btn_top_right).performClick();
		assertEquals("请输入时间 ", ShadowToast.getTextOfLatestToast());
		pickTime(e, 2027, 2, 1, 20, 30);
		e.findViewById(R.id.btn_top_right).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		assertFalse(e.isFinishing());
		// typing stops at 140 characters, the counter follows
		EditText content = (EditText) e.findViewById(R.id.et_diary_content);
		// 139 copies of one character: new char[139] holds only '\0', which replace turns into the
		// character.
		content.setText(new String(new char[139]).replace('\0', '字'));
		// 139 + 2 is 141, one more than the cap allows, so the length stays 140.
		content.append("好孕");
		assertEquals(140, content.length());
		assertEquals("140/140", text(e, R.id.txt_num));
		// Removing 10 of the 140 leaves 130, and the counter follows the deletion too.
		content.getText().delete(0, 10);
		assertEquals("130/140", text(e, R.id.txt_num));
		// a text set at once, as an opened entry's, is cut too, and a shorter one after it is kept
		content.setText(new String(new char[150]).replace('\0', '字'));
		assertEquals(140, content.length());
		content.setText("好孕");
		assertEquals("2/140", text(e, R.id.txt_num));

		NoteDiaryBen note = new NoteDiaryBen();
		note.setId(7);
		note.setType(0);
		note.setPreEvent(3);
		note.setPubTimeString("2026-09-20 10:30");
		// An intent carrying diary_bean opens the editor in edit mode.
		ActivityTimeLineEdit edit = start(ActivityTimeLineEdit.class,
				new Intent(e, ActivityTimeLineEdit.class).putExtra("diary_bean", note));
		assertEquals("编辑", text(edit, R.id.txt_top_title));
		assertEquals("第一次听到胎心", text(edit, R.id.txt_event));
		// Besides the text, a note's event cannot be changed and the diary-type choice is hidden.
		assertFalse(edit.findViewById(R.id.txt_event).isClickable());
		assertEquals(View.INVISIBLE, edit.findViewById(R.id.rb_random_type).getVisibility());
	}

	/**
	 * An entry with preEvent 0 opens showing the first event's name and saves. A second editor is
	 * then destroyed while its save is blocked; the save must still reach the server, and nothing
	 * may crash after the screen is gone.
	 */
	@Test
	public void editorSavesANoteWithoutEventAndOutlivesItsScreen() throws Exception {
		int uid = AccountTestSupport.login();
		int id = addEntry(uid, 0, 0, "2030-05-01 08:00", null, "没有事件");
		ActivityTimeLine a = timeline();
		assertTrue(await(() -> indexOf(a, id) >= 0));
		// The bean comes from the timeline's adapter, as a row tap would pass it.
		Intent open = new Intent(a, ActivityTimeLineEdit.class).putExtra("diary_bean", a.randomAdpter.getItem(indexOf(a, id)));
		ActivityTimeLineEdit e = start(ActivityTimeLineEdit.class, open);
		assertEquals("得知怀孕", text(e, R.id.txt_event));
		e.findViewById(R.id.btn_top_right).performClick();
		assertTrue(await(e::isFinishing));

		// the screen is closed while its save is still running
		Throwable[] crash = new Throwable[1];
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// Background-thread crashes go to the default handler, so it is swapped for one that
		// records the first Throwable.
		Thread.setDefaultUncaughtExceptionHandler((t, x) -> crash[0] = x);
		try {
			// Not added to started, because this test destroys it itself.
			ActivityController<ActivityTimeLineEdit> c = Robolectric.buildActivity(ActivityTimeLineEdit.class, open).setup();
			((EditText) c.get().findViewById(R.id.et_diary_content)).setText("关掉了");
			// While this block holds the lock, the save cannot reach the local database, so the
			// screen is destroyed before the save ends.
			synchronized (LocalDbData.class) { // the save waits here for the local database
				c.get().findViewById(R.id.btn_top_right).performClick();
				c.pause().stop().destroy();
			}
			assertTrue(await(() -> {
				try {
					return post("/appMain/getTimeLineBaseDirect.do", "userId=" + uid + "&direct=0&length=1000").contains("关掉了");
				} catch (Exception x) {
					return false;
				}
			}));
			// Gives the save's later steps 300 ms to touch the destroyed screen before the crash
			// check.
			Thread.sleep(300);
			assertNull(crash[0]);
		} finally {
			// Restored even on failure, so later tests keep the normal handler.
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
	}

	static String image(String name) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		// Writes a 64x48 all-black RGB JPEG into the app's cache directory, giving the editor and
		// pickers a real file to read.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", f);
		return f.getAbsolutePath();
	}

	/** fills a new diary entry of the editor with local photos and saves it */
	ActivityTimeLineEdit saveWithPhotos(String content, String... paths) {
		ActivityTimeLineEdit e = start(ActivityTimeLineEdit.class, null);
		AdapterView<?> grid = (AdapterView<?>) e.findViewById(R.id.gridv_img);
		// With no photos the grid shows one cell, and each photo adds one, so n photos give n + 1
		// cells.
		assertEquals(1, grid.getAdapter().getCount());
		// Tapping cell 0 sends the editor to the photo folder screen.
		grid.performItemClick(null, 0, 0);
		Intent dir = next(e, ActivityPhotoDirectory.class);
		assertTrue(dir.getBooleanExtra("come_from_timelie", false));
		// The editor passes its current picks in filePaths; the test appends to that same list and
		// returns it, as the folder screen would.
		FileUrls picked = (FileUrls) dir.getSerializableExtra("filePaths");
		for (String p : paths) {
			// Local picks get id -1 with zipurl equal to the path; after upload the tests expect a
			// positive id and an http zipurl.
			FileItem item = new FileItem(-1, p);
			item.setZipurl(p);
			picked.getTimefileList().add(item);
		}
		shadowOf(e).receiveResult(dir, Activity.RESULT_OK, new Intent().putExtra("filePaths", picked));
		assertEquals(paths.length + 1, grid.getAdapter().getCount());
		// Photos are saved as a diary entry, so the diary type is chosen.
		e.findViewById(R.id.rb_random_type).performClick();
		pickTime(e, 2027, 1, 8, 18, 0);
		((EditText) e.findViewById(R.id.et_diary_content)).setText(content);
		e.findViewById(R.id.btn_top_right).performClick();
		return e;
	}

	/**
	 * After saving two local photos, the timeline's row for the entry must hold a URL list that
	 * parses back to two files, each uploaded with a server id and an http address.
	 */
	@Test
	public void editorUploadsLocalPhotosAndLinksThemToTheEntry() throws Exception {
		AccountTestSupport.login();
		ActivityTimeLine a = timeline();
		ActivityTimeLineEdit e = saveWithPhotos("两张B超照片", image("b1.jpg"), image("b2.jpg"));
		assertTrue(await(e::isFinishing));
		assertTrue(await(() -> {
			for (int i = 0; i < a.randomAdpter.getCount(); i++) {
				NoteDiaryBen b = a.randomAdpter.getItem(i);
				if ("两张B超照片".equals(b.getContent()) && b.getUrl() != null && !b.getUrl().isEmpty()) {
					FileUrls f = b.getjsonUrl();
					return f.getTimefileList().size() == 2 && f.getTimefileList().get(1).getId() > 0
							&& f.getTimefileList().get(1).getZipurl().startsWith("http://");
				}
			}
			return false;
		}));
	}

	/**
	 * A path with no file makes the upload fail; the editor shows the failure toast and still
	 * closes.
	 */
	@Test
	public void editorSaysSoWhenPhotosCannotBeUploaded() throws Exception {
		AccountTestSupport.login();
		ActivityTimeLineEdit e = saveWithPhotos("照片找不到了", "/no/such/photo.jpg");
		assertTrue(await(() -> "上传图片失败".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(e.isFinishing());
	}

	/**
	 * The reader opened on a timeline entry deletes photos one by one from the top-right button.
	 * Once emptied it returns an empty list with RESULT_OK, and the timeline row's URL becomes
	 * empty. Opened with canDel false, it hides that button.
	 */
	@Test
	public void imageReaderPagesAndRemovesLocalAndServerPhotos() throws Exception {
		int uid = AccountTestSupport.login();
		int id = addEntry(uid, 1, 0, "2030-03-01 08:00", null, "一张照片");
		String u = "http://127.0.0.1:8456/hellobaby/upload/none.jpg";
		// The same URL is sent twice, joined by a comma, as the entry's file list.
		post("/appMain/addTimeLineFile.do", "id=" + id + "&urlList=" + enc(u + "," + u));
		ActivityTimeLine a = timeline();
		assertTrue(await(() -> indexOf(a, id) >= 0));
		row(a.lvRadom, indexOf(a, id) + 1).findViewById(R.id.img_random1).performClick();
		Intent in = next(a, ActivityImageReader.class);
		assertEquals(id, in.getIntExtra("timelineId", 0));
		FileUrls files = (FileUrls) in.getSerializableExtra("filePaths");
		// Adds a local file to the list the timeline passed, so the reader gets both kinds.
		files.getTimefileList().add(new FileItem(-1, image("local.jpg")));
		ActivityImageReader r = start(ActivityImageReader.class, in.putExtra("selectPos", 1));
		assertEquals("2/2", text(r, R.id.txt_top_title));
		r.findViewById(R.id.btn_top_right).performClick();
		assertEquals("1/1", text(r, R.id.txt_top_title));
		r.findViewById(R.id.btn_top_right).performClick();
		// the server file is deleted too; the emptied list goes back and the timeline row loses it
		assertTrue(await(r::isFinishing));
		assertEquals(Activity.RESULT_OK, shadowOf(r).getResultCode());
		assertEquals(0, ((FileUrls) shadowOf(r).getResultIntent().getSerializableExtra("filePaths")).getTimefileList().size());
		assertTrue(await(() -> "".equals(a.randomAdpter.getItem(indexOf(a, id)).getUrl())));

		FileUrls one = new FileUrls();
		one.getTimefileList().add(new FileItem(-1, u));
		ActivityImageReader view = start(ActivityImageReader.class, new Intent(r, ActivityImageReader.class)
				.putExtra("filePaths", one).putExtra("canDel", false));
		assertEquals(View.GONE, view.findViewById(R.id.btn_top_right).getVisibility());
	}

	/**
	 * Opened with event_int 2, the picker marks row 2 only, and leaving by the back button returns
	 * RESULT_OK with that same event.
	 */
	@Test
	public void eventPickerMarksTheCurrentEventAndBackKeepsIt() {
		ActivityNoteEventSelect s = start(ActivityNoteEventSelect.class,
				new Intent(RuntimeEnvironment.getApplication(), ActivityNoteEventSelect.class).putExtra("event_int", 2));
		AbsListView lv = (AbsListView) s.findViewById(R.id.lv_event);
		assertEquals(10, lv.getAdapter().getCount());
		assertEquals(View.VISIBLE, row(lv, 2).findViewById(R.id.view_hasselect).getVisibility());
		assertEquals(View.GONE, row(lv, 1).findViewById(R.id.view_hasselect).getVisibility());
		s.findViewById(R.id.btn_top_left).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		assertEquals(2, shadowOf(s).getResultIntent().getIntExtra("event_int", -1));
	}

	/** MediaStore with the photos of one folder */
	public static class Media extends AccountTestSupport.HostProvider {
		/**
		 * Static, so it is shared by every test and must be cleared before use.
		 */
		static final List<String> PHOTOS = new ArrayList<>();

		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { "_id", "image_id", "_data" });
			// Ids are 1-based, one row per photo; any URI containing "thumb" gets no rows, so no
			// photo has a thumbnail.
			for (int i = 0; !uri.toString().contains("thumb") && i < PHOTOS.size(); i++)
				c.addRow(new Object[] { i + 1, i + 1, PHOTOS.get(i) });
			return c;
		}
	}

	/**
	 * With 8 photos already picked, one more reaches the limit of 9 and a tenth is refused with a
	 * toast. Tapping a picked photo unpicks it, so after the swap the result still holds 9 and
	 * ends with the second photo.
	 */
	@Test
	public void photoPickerTogglesPhotosAndStopsAtNine() throws Exception {
		Media.PHOTOS.clear();
		Media.PHOTOS.add(image("p1.jpg"));
		Media.PHOTOS.add(image("p2.jpg"));
		// "media" is MediaStore's authority, so the picker's queries reach Media.
		Robolectric.setupContentProvider(Media.class, "media");
		YunPhotoDirectory dir = new YunPhotoDirectory();
		// The folder is the one both test images were written to.
		dir.setDirPath(new File(Media.PHOTOS.get(0)).getParent());
		FileUrls files = new FileUrls();
		for (int i = 0; i < 8; i++) files.getTimefileList().add(new FileItem(-1, "/sdcard/old" + i + ".jpg"));
		ActivityTimeLineSelectPoto p = start(ActivityTimeLineSelectPoto.class,
				new Intent(RuntimeEnvironment.getApplication(), ActivityTimeLineSelectPoto.class)
						.putExtra("ywz_selected_dir", dir).putExtra("filePaths", files));
		AbsListView grid = (AbsListView) p.findViewById(R.id.gallery1);
		grid.performItemClick(row(grid, 0), 0, 0);
		// 8 earlier picks plus the first photo make 9.
		assertEquals(9, p.filestrs.getTimefileList().size());
		grid.performItemClick(row(grid, 1), 1, 1);
		assertEquals("最多只能上传9张照片", ShadowToast.getTextOfLatestToast());
		assertEquals(9, p.filestrs.getTimefileList().size());
		// Unpicks the first photo, back to 8, so the next tap fits.
		grid.performItemClick(row(grid, 0), 0, 0);
		grid.performItemClick(row(grid, 1), 1, 1);
		p.findViewById(R.id.btn_top_right).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
		List<FileItem> back = ((FileUrls) shadowOf(p).getResultIntent().getSerializableExtra("filePaths")).getTimefileList();
		assertEquals(9, back.size());
		// The newly picked photo is appended last, at index 8, with url and zipurl both the file's
		// path.
		assertEquals(Media.PHOTOS.get(1), back.get(8).getUrl());
		assertEquals(Media.PHOTOS.get(1), back.get(8).getZipurl());
	}
}
