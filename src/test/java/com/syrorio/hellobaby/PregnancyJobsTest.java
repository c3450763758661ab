package com.syrorio.hellobaby;

import static com.syrorio.hellobaby.AccountTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syrorio.hellobaby.adapter.KnowledgeListAdapter;
import com.syrorio.hellobaby.adapter.PregnantListAdpter;
import com.syrorio.hellobaby.bean.PregKnowledgeResponse;
import com.syrorio.hellobaby.bean.PregTaskStateResponse;
import com.syrorio.hellobaby.bean.PregnantStateBean;
import com.syrorio.hellobaby.db.PregnantBean;
import com.syrorio.hellobaby.db.User;
import com.syrorio.hellobaby.mgr.UserManager;
import com.syrorio.hellobaby.widget.XListView;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The pregnancy tab: knowledge articles in three tabs, the week's task badge, the task list. */
@RunWith(RobolectricTestRunner.class)
public class PregnancyJobsTest {

	@After
	public void releaseDb() {
		// JUnit runs this after each test even when the test fails, so the database release in
		// AccountTestSupport is never skipped.
		AccountTestSupport.releaseDb();
	}

	/** logs in the seeded user and moves her due date so that today is pregnancy day `day` */
	static User loginAtDay(int day) throws Exception {
		AccountTestSupport.login();
		return atDay(day);
	}

	/**
	 * Works on whatever user Globe holds. A test can call it again after loginAtDay to move the
	 * same user to another day without logging in again, as the header test does.
	 */
	static User atDay(int day) {
		User user = Globe.globe.user;
		Calendar c = Calendar.getInstance();
		// Clearing the time of day puts the due date on a midnight, so the day count does not
		// shift with the hour the test runs.
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// The due date lands 281 - day days from today. Day 100 puts it 181 days ahead, which is
		// week 14 in the task list; day 290 puts it 9 days back; day -10 puts it 291 days ahead,
		// before pregnancy.
		c.add(Calendar.DATE, 281 - day);
		user.set_pretime(c.getTimeInMillis());
		// Re-reading the user into Globe and rebuilding the calendar month is done so that screens
		// built afterwards start from the moved date.
		Globe.globe.initData(user);
		UserManager.getInstance().createYunCalendarMonth();
		return user;
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	static String text(View root, int id) {
		// The cast throws ClassCastException if the id names a view that is not a TextView. An id
		// missing from the tree gives a NullPointerException instead.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String get(String url) throws Exception {
		// Reads the whole response body as UTF-8 text and closes the stream even when reading
		// fails. It is used to check an article page's content on the server directly.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	static KnowledgeListAdapter articles(XListView list) {
		// XListView wraps its adapter in a HeaderViewListAdapter for its header and footer, so the
		// article adapter must be unwrapped. List positions count the header, which is why clicks
		// below use position 1 for item 0.
		return (KnowledgeListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	static XListView loadedList(ActivityPrenantMain main, int id, int count) throws Exception {
		// Polls until the list view exists and holds exactly count articles, because lists fill
		// from server calls. The view is looked up afresh each round since the pager may create it
		// later.
		assertTrue(await(() -> main.findViewById(id) != null && articles((XListView) main.findViewById(id)).getCount() == count));
		return (XListView) main.findViewById(id);
	}

	static ActivityPrenantMain openTab() throws Exception {
		AccountTestSupport.awaitServer();
		// setup() takes the activity through create, start and resume and makes it visible, so the
		// tab's requests are already under way when it returns.
		return Robolectric.buildActivity(ActivityPrenantMain.class).setup().get();
	}

	@Test
	public void tabsShowTheirArticlesAfterTheProgressView() throws Exception {
		ActivityPrenantMain main = openTab();
		XListView care = loadedList(main, R.id.pregnant_health_care_lv, 5);
		// The care tab's first article is id 107, the same article that leads the newer-articles
		// query in the next test.
		assertEquals(107, articles(care).getItem(0).getId());
		// The progress view sits two levels above the list in the page layout, so it is searched
		// from the grandparent.
		View careRoot = (View) care.getParent().getParent();
		assertEquals(View.GONE, careRoot.findViewById(R.id.progress_container).getVisibility());

		// The tab strip's first child holds the tab views: index 1 is the second tab and index 2
		// the third.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.preg_knowledge_page_tabs)).getChildAt(0);
		assertEquals("营养饮食", ((TextView) tabs.getChildAt(1)).getText().toString());
		// Clicking the third tab must move the pager to page 2, where the doctor list loads 2
		// articles led by id 302; the food list still fills with 3.
		tabs.getChildAt(2).performClick();
		assertEquals(2, ((android.support.v4.view.ViewPager) main.findViewById(R.id.preg_knowledge_page_viewpager)).getCurrentItem());
		assertEquals(302, articles(loadedList(main, R.id.pregnant_health_doctor_lv, 2)).getItem(0).getId());
		loadedList(main, R.id.pregnant_health_food_lv, 3);
	}

	@Test
	public void loadMoreAppendsOlderAndAShortPageEndsIt_anchorsPickNewerOrOlder() throws Exception {
		XListView care = loadedList(openTab(), R.id.pregnant_health_care_lv, 5);
		// The footer click asks for the next page. The 5 loaded articles grow to 7, ending with id
		// 101, and since 2 is fewer than a page of 5 the footer hides and offers no further page.
		care.findViewById(R.id.xlistview_footer_content).performClick();
		assertTrue(await(() -> articles(care).getCount() == 7));
		assertEquals(101, articles(care).getItem(6).getId());
		assertEquals(View.GONE, care.findViewById(R.id.xlistview_footer_content).getVisibility());

		// pull-down asks for articles newer than the first one (none after the newest)
		PregKnowledgeResponse newer = Globe.globe.pregKnowledgeManager.queryForPregKnowledge(1, "2014-03-05 08:00:00", 1, 5);
		assertEquals(107, newer.getContentList().get(0).getId());
		assertEquals(2, newer.getContentList().size());
		assertEquals(0, Globe.globe.pregKnowledgeManager.queryForPregKnowledge(1, articles(care).getItem(0).getModTimeString(), 1, 5).getContentList().size());
	}

	@Test
	public void articleOpensItsPageWithTheSessionCookie() throws Exception {
		// Logging in first creates the session whose cookie the article page must carry.
		AccountTestSupport.login();
		ActivityPrenantMain main = openTab();
		XListView care = loadedList(main, R.id.pregnant_health_care_lv, 5);
		int reads = articles(care).getItem(0).getReadCount();
		// Position 1 is item 0 because the header takes position 0. The click raises that item's
		// read count by one locally and starts the detail page.
		care.performItemClick(new View(main), 1, 107);
		assertEquals(reads + 1, articles(care).getItem(0).getReadCount());
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(ActivityDetailWeb.class.getName(), page.getComponent().getClassName());
		assertEquals("详情", page.getStringExtra("title"));
		String url = page.getStringExtra("url");
		assertEquals("http://127.0.0.1:8456/hellobaby/appGuest/viewPreknowledge.do?id=107", url);

		// The detail page is built from the started Intent itself, so it receives the same url and
		// title extras.
		ActivityDetailWeb web = Robolectric.buildActivity(ActivityDetailWeb.class, page).setup().get();
		assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webdetail_content_view)).getLastLoadedUrl());
		// The JSESSIONID cookie for the server's app path shows that the login session reached the
		// WebView's cookie store.
		assertTrue(CookieManager.getInstance().getCookie("http://127.0.0.1:8456/hellobaby").contains("JSESSIONID"));
		// Fetching the url outside the WebView checks that the server really serves that article.
		assertTrue(get(url).contains("孕晚期的水肿"));

		// the food and doctor tabs open their articles' pages the same way
		((ViewGroup) ((ViewGroup) main.findViewById(R.id.preg_knowledge_page_tabs)).getChildAt(0)).getChildAt(2).performClick();
		// Each pair is a list id and its expected article count. The click passes row id 0, yet
		// the url must still carry the item's own id, so the url comes from the adapter item and
		// not from the click's id.
		int[][] tabs = { { R.id.pregnant_health_food_lv, 3 }, { R.id.pregnant_health_doctor_lv, 2 } };
		for (int[] tab : tabs) {
			XListView list = loadedList(main, tab[0], tab[1]);
			list.performItemClick(new View(main), 1, 0);
			assertEquals("http://127.0.0.1:8456/hellobaby/appGuest/viewPreknowledge.do?id=" + articles(list).getItem(0).getId(),
					shadowOf(main).getNextStartedActivity().getStringExtra("url"));
		}
	}

	@Test
	public void loginDownloadsTheTaskCatalogue() throws Exception {
		// login returns the seeded user's id. All six downloaded tasks must belong to it and none
		// may start finished. Each task id holds its week in the hundreds, so an id of 1401 would
		// give week 14.
		int id = AccountTestSupport.login();
		List<PregnantBean> tasks = Globe.globe.pregTaskManager.getPregTaskDao().queryForAll();
		assertEquals(6, tasks.size());
		for (PregnantBean task : tasks) {
			assertEquals(id, task.getUserId());
			assertEquals(task.getId() / 100, task.getWeekNumber());
			assertEquals(0, task.get_finish());
		}
	}

	@Test
	public void badgeCountsUnfinishedTasksOfTheWeek_andGuestsAreSentToLogin() throws Exception {
		// Without a login, the badge stays invisible and tapping the task area sends the guest to
		// the login screen instead of the task list.
		ActivityPrenantMain guest = openTab();
		assertEquals(View.INVISIBLE, guest.findViewById(R.id.tv_number).getVisibility());
		guest.findViewById(R.id.rl_pregnant).performClick();
		assertEquals(ActivityLoginNew.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

		// At day 100 the user is in week 14. Its 3 tasks are unfinished after login, so a freshly
		// opened tab shows 3.
		loginAtDay(100);
		ActivityPrenantMain main = openTab();
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_number).getVisibility());
		assertEquals("3", text(main, R.id.tv_number));
	}

	@Test
	public void topRightSyncsStatesThenOpensTheTaskList_aFailedSyncStays() throws Exception {
		User user = loginAtDay(100);
		ActivityPrenantMain main = openTab();
		// Tapping the task area syncs task states with the server before starting the list, so the
		// start is awaited rather than checked at once.
		main.findViewById(R.id.rl_pregnant).performClick();
		// A one-element array lets the polling lambda keep the intent it took.
		// getNextStartedActivity removes the intent from the queue, so it cannot be read a second
		// time.
		Intent[] next = new Intent[1];
		assertTrue(await(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null));
		assertEquals(ActivityPregnantList.class.getName(), next[0].getComponent().getClassName());

		// the server refuses another user's records (the session belongs to the seeded user)
		user.set_id(user.get_id() + 1);
		// With the id changed locally, the sync is refused. The test waits until the latest dialog
		// is no longer showing, then checks that no screen was started.
		main.findViewById(R.id.rl_pregnant).performClick();
		assertTrue(await(() -> !ShadowDialog.getLatestDialog().isShowing()));
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	static List<Integer> finishedOnServer() {
		// Reads task states from the server, not from the local database, and keeps the ids of
		// records whose flag is 1, which the tests treat as finished.
		PregTaskStateResponse records = Globe.globe.pregTaskManager.queryForPregTaskState();
		List<Integer> done = new ArrayList<Integer>();
		for (PregnantStateBean record : records.getTaskList()) {
			if (record.getFlag() == 1) {
				done.add(record.getTaskId());
			}
		}
		return done;
	}

	@Test
	public void taskListExpandsAndTogglesTasks_badgeAndServerFollow() throws Exception {
		loginAtDay(100);
		ActivityPrenantMain main = openTab();
		// The controller is kept so that the screen's lifecycle can be driven through to destroy
		// at the end.
		ActivityController<ActivityPregnantList> screen = Robolectric.buildActivity(ActivityPregnantList.class).setup();
		ActivityPregnantList tasks = screen.get();
		assertEquals("14", text(tasks, R.id.tv_newweek));
		// The summary must read 0 finished of 3 in total; the regex allows any run of spaces
		// between the two parts.
		assertTrue(text(tasks, R.id.tv_newweek_finish).matches("已完成0项 +共3项"));
		LinearLayout items = (LinearLayout) tasks.findViewById(R.id.ll_items);
		assertEquals(3, items.getChildCount());
		View first = items.getChildAt(0);
		assertEquals(View.GONE, first.findViewById(R.id.tv_info).getVisibility());
		// Each row's details start hidden, and clicking the row's title shows them.
		first.findViewById(R.id.cb_title).performClick();
		assertEquals(View.VISIBLE, first.findViewById(R.id.tv_info).getVisibility());

		// Finishing the first task updates the summary at once. The main tab's badge, going from 3
		// to 2, and the server record change later, hence the awaits. The server check only needs
		// some week-14 task to be finished.
		first.findViewById(R.id.tg_finish).performClick();
		assertTrue(text(tasks, R.id.tv_newweek_finish).startsWith("已完成1项"));
		assertTrue(await(() -> "2".equals(text(main, R.id.tv_number))));
		assertTrue(await(() -> finishedOnServer().stream().anyMatch(id -> id / 100 == 14)));

		// earlier weeks, newest first, toggled the same way
		ListView list = (ListView) tasks.findViewById(R.id.lv_pregnant);
		// Earlier weeks use the same HeaderViewListAdapter wrapping. Each adapter item is one
		// week's list of tasks, with week 13 first.
		PregnantListAdpter weeks = (PregnantListAdpter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		assertEquals(2, weeks.getCount());
		// The row is built directly with no recycled view, so it can be checked without being laid
		// out on screen.
		View week13 = weeks.getView(0, null, list);
		assertEquals("怀孕第13周", text(week13, R.id.tv_week));
		week13.findViewById(R.id.tg_finish).performClick();
		assertTrue(text(week13, R.id.tv_finish_info).startsWith("已完成1项"));
		// The toggle finished week 13's first task, so that task's id must appear among the
		// server's finished records.
		int taskId = weeks.getItem(0).get(0).getId();
		assertTrue(await(() -> finishedOnServer().contains(taskId)));

		// The top-left button only marks the screen as finishing; the remaining lifecycle steps
		// are driven by hand below.
		tasks.findViewById(R.id.btn_top_left).performClick();
		assertTrue(tasks.isFinishing());
		// the closed list leaves the bus
		screen.pause().stop().destroy();
		assertFalse(EventBus.getDefault().isRegistered(tasks));
	}

	@Test
	public void headerTellsAfterBirthAndNotYetPregnantApart() throws Exception {
		// Day 290 puts the due date 9 days in the past, so the header shows the after-birth text
		// and hides tv_newweek0.
		loginAtDay(290);
		ActivityPregnantList after = Robolectric.buildActivity(ActivityPregnantList.class).setup().get();
		assertEquals("和宝宝一起运动~", text(after, R.id.tv_newweek));
		assertEquals(View.GONE, after.findViewById(R.id.tv_newweek0).getVisibility());

		// Moving the same user to day -10 gives a negative pregnancy week. The header then shows
		// the not-yet-pregnant text, hides tv_newweek2, and makes the finished count invisible
		// while it still takes up space.
		assertTrue(atDay(-10).getYunWeek() < 0);
		ActivityPregnantList before = Robolectric.buildActivity(ActivityPregnantList.class).setup().get();
		assertEquals("还未孕~积极造人吧~", text(before, R.id.tv_newweek));
		assertEquals(View.GONE, before.findViewById(R.id.tv_newweek2).getVisibility());
		assertEquals(View.INVISIBLE, before.findViewById(R.id.tv_newweek_finish).getVisibility());
	}
}
