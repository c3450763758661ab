/*
 * Robolectric tests drive the pregnancy calendar with its month-picture and week-tip dialogs, the
 * tip screen, the weight screen, the diary calendar and a single month page, then check the date
 * rules directly. Most tests first log in at a chosen pregnancy day with helpers from
 * PregnancyJobsTest and build the activity. They then find cells through the bean stored in each
 * view's tag, using a depth-first search. Because pages, dialogs and toasts appear asynchronously,
 * the tests poll the main looper with await until they show up. Native graphics mode lets the
 * tests read day backgrounds and draw onto real canvases.
 */
package com.syrorio.hellobaby;

import static com.syrorio.hellobaby.AccountTestSupport.await;
import static com.syrorio.hellobaby.PregnancyJobsTest.atDay;
import static com.syrorio.hellobaby.PregnancyJobsTest.get;
import static com.syrorio.hellobaby.PregnancyJobsTest.loginAtDay;
import static com.syrorio.hellobaby.PregnancyJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syrorio.hellobaby.adapter.CalendarTableCellProvider;
import com.syrorio.hellobaby.adapter.CalenderMonthAdapter;
import com.syrorio.hellobaby.bean.CalendarTip;
import com.syrorio.hellobaby.bean.YunCalendarDay;
import com.syrorio.hellobaby.bean.YunCalendarMonth;
import com.syrorio.hellobaby.bean.YunCalendarWeek;
import com.syrorio.hellobaby.db.User;
import com.syrorio.hellobaby.setting.IntentKey;
import com.syrorio.hellobaby.util.calendar.LunarCalendar;
import com.syrorio.hellobaby.widget.MyScrollLayout;
import com.syrorio.hellobaby.widget.YunCalendarImageDialog;
import com.talvevio.common.utils.JsonUtils;

import java.util.Calendar;
import java.util.List;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The pregnancy calendar with month pictures and week tips, the tip screen, the diary calendar, weight. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalendarJobsTest {

	/**
	 * Runs after every test, so the static ORMLite helper never carries the previous test's
	 * database into the next one.
	 */
	@After
	public void releaseDb() {
		AccountTestSupport.releaseDb();
	}

	/** the first view under root that matches, depth first */
	static View find(View root, Predicate<View> match) {
		// Each view is tested before its children, so a matching container wins over a matching
		// descendant; null comes back only after the whole tree has been searched.
		if (match.test(root)) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), match);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static ActivityCalendar openCalendar() throws Exception {
		// The pages arrive after a delay, so this waits for the month 4 title, which is the month
		// for day 100: (100 − 1) / 28 + 1 = 4, following the rule checked in calendarRules.
		ActivityCalendar calendar = Robolectric.buildActivity(ActivityCalendar.class).setup().get();
		assertTrue(await(() -> monthTitle(calendar, 4) != null));
		return calendar;
	}

	static View monthTitle(ActivityCalendar calendar, int month) {
		// Null until the page holding that month has been built, which is what openCalendar polls
		// on.
		return find(calendar.getWindow().getDecorView(), v -> v.getTag() instanceof YunCalendarMonth
				&& ((YunCalendarMonth) v.getTag()).getYunMonth() == month);
	}

	static View weekCell(ActivityCalendar calendar, int week) {
		return find(calendar.getWindow().getDecorView(), v -> v.getTag() instanceof YunCalendarWeek
				&& ((YunCalendarWeek) v.getTag()).getWeek() == week);
	}

	static int dayColor(ActivityCalendar calendar, Predicate<Long> day) {
		// Takes the first day cell whose date passes the predicate, so t < today picks the
		// earliest past day shown, not every past day.
		View cell = find(calendar.getWindow().getDecorView(), v -> v.getTag() instanceof YunCalendarDay
				&& day.test(((YunCalendarDay) v.getTag()).getDateTime()));
		return ((ColorDrawable) cell.getBackground()).getColor();
	}

	static String toastAfter(View clicked) throws Exception {
		// Clearing the toast record first means a toast raised earlier cannot end the wait below.
		ShadowToast.reset();
		clicked.performClick();
		assertTrue(await(() -> ShadowToast.getTextOfLatestToast() != null));
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void headerAndMonthPagesWithColouredDays() throws Exception {
		User user = loginAtDay(100);
		ActivityCalendar calendar = Robolectric.buildActivity(ActivityCalendar.class).setup().get();
		// the pages come 300 ms after the screen opens; a tap on next before them does nothing
		calendar.findViewById(R.id.yun_calendar_turn_right_page_btn).performClick();
		assertTrue(await(() -> monthTitle(calendar, 4) != null));
		// Day 100 is 14 full weeks (98 days) plus 2 days.
		assertEquals("孕100天（第14周+第2天）", text(calendar, R.id.yun_calendar_header_text));
		// The countdown equals 281 − 100, where 281 is the last day in calendarRules' table.
		assertEquals("181", text(calendar, R.id.yun_calendar_ycq_text));
		ViewPager pager = (ViewPager) calendar.findViewById(R.id.yun_calendar_body_view_pager);
		// With 28-day months, day 281 falls in month (281 − 1) / 28 + 1 = 11, which gives 11
		// pages.
		assertEquals(11, pager.getAdapter().getCount());
		// Pages are zero-based, so month 4 is item 3; the early tap above left it there.
		assertEquals(3, pager.getCurrentItem());
		calendar.findViewById(R.id.yun_calendar_turn_right_page_btn).performClick();
		assertEquals(4, pager.getCurrentItem());
		calendar.findViewById(R.id.yun_calendar_turn_left_page_btn).performClick();
		calendar.findViewById(R.id.yun_calendar_turn_left_page_btn).performClick();
		// From item 4, two taps on the left button give 2.
		assertEquals(2, pager.getCurrentItem());

		long today = user.getCurrentDayMills();
		// Today's cell is blue, earlier days are gray and later days are white.
		assertEquals(calendar.getResources().getColor(R.color.blue_with_text), dayColor(calendar, t -> t == today));
		assertEquals(calendar.getResources().getColor(R.color.gray_with_text), dayColor(calendar, t -> t < today));
		assertEquals(calendar.getResources().getColor(R.color.white_with_text), dayColor(calendar, t -> t > today));
	}

	@Test
	public void monthTitleShowsThePicture_orSaysWhyNot() throws Exception {
		loginAtDay(100);
		ActivityCalendar calendar = openCalendar();
		monthTitle(calendar, 4).performClick();
		// The dialog is added under the tag "dialog"; waiting covers the picture download that
		// precedes it.
		assertTrue(await(() -> calendar.getSupportFragmentManager().findFragmentByTag("dialog") != null));
		YunCalendarImageDialog dialog = (YunCalendarImageDialog) calendar.getSupportFragmentManager().findFragmentByTag("dialog");
		assertEquals(200, dialog.getBm().getWidth());
		assertEquals("孕4月", text(dialog.getDialog().getWindow().getDecorView(), R.id.calendar_life_text_view));
		dialog.dismiss();

		// Months 3 and 5 end in a toast instead of a dialog, each with its own message.
		assertEquals("暂无数据", toastAfter(monthTitle(calendar, 3)));
		assertEquals("图片下载失败", toastAfter(monthTitle(calendar, 5)));
	}

	@Test
	public void weekCellOpensTheWeekTipAndPrenatalCheck() throws Exception {
		loginAtDay(100);
		ActivityCalendar calendar = openCalendar();
		// Week 13 is shown as a cell on the month 4 page opened for day 100.
		weekCell(calendar, 13).performClick();
		assertTrue(await(() -> calendar.getSupportFragmentManager().findFragmentByTag("dialog") != null));
		View dialog = ((DialogFragment) calendar.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog().getWindow().getDecorView();
		dialog.findViewById(R.id.yun_calendar_tip_dialog_btn_1).performClick();
		// A one-element array lets the lambda hand back the started Intent, since lambdas cannot
		// assign local variables.
		Intent[] next = new Intent[1];
		assertTrue(await(() -> (next[0] = shadowOf(calendar).getNextStartedActivity()) != null));
		String url = next[0].getStringExtra("url");
		assertEquals("http://127.0.0.1:8456/hellobaby/appMain/viewCalenRemin.do?id=213", url);
		assertEquals(ActivityDetailWeb.class.getName(), next[0].getComponent().getClassName());
		// Fetches the page over HTTP through PregnancyJobsTest.get to check that it is the week 13
		// reminder.
		assertTrue(get(url).contains("孕13周提醒"));

		dialog.findViewById(R.id.yun_calendar_tip_dialog_btn_2).performClick();
		assertTrue(await(() -> (next[0] = shadowOf(calendar).getNextStartedActivity()) != null));
		// The second button opens the same page type with another id.
		assertTrue(next[0].getStringExtra("url").endsWith("viewCalenRemin.do?id=413"));
		dialog.findViewById(R.id.yun_calendar_tip_dialog_btn_3).performClick();
		// The third button dismisses the dialog, so its fragment disappears.
		assertTrue(await(() -> calendar.getSupportFragmentManager().findFragmentByTag("dialog") == null));

		weekCell(calendar, 11).performClick();
		assertTrue(await(() -> calendar.getSupportFragmentManager().findFragmentByTag("dialog") != null));
		View early = ((DialogFragment) calendar.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog().getWindow().getDecorView();
		// Week 11 is before the twelfth week, so the second button only raises a toast and starts
		// nothing.
		assertEquals("十二周以前没有产检项目。", toastAfter(early.findViewById(R.id.yun_calendar_tip_dialog_btn_2)));
		assertEquals(null, shadowOf(calendar).getNextStartedActivity());
	}

	@Test
	public void tipScreenShowsTitleAndContent() throws Exception {
		// The tip is built from JSON and passed as the "data" extra, so no login or server is
		// needed.
		CalendarTip tip = JsonUtils.json2bean("{\"id\":7,\"title\":\"孕13周提醒\",\"content\":\"多喝水\"}", CalendarTip.class);
		ActivityCalendarTip screen = Robolectric.buildActivity(ActivityCalendarTip.class,
				new Intent().putExtra("data", tip)).setup().get();
		assertEquals("孕13周提醒", text(screen, R.id.calendar_tip_top_bar_title));
		assertEquals("多喝水", text(screen, R.id.calendar_tip_center_content));
		screen.findViewById(R.id.calendar_tip_top_bar_left_btn).performClick();
		assertTrue(screen.isFinishing());
	}

	/** true when the given screen is the current one and, drawn until scrolled there, fills the layout */
	static boolean shows(MyScrollLayout scroll, int screen) throws Exception {
		View shown = scroll.getChildAt(screen);
		// Drawing onto a bitmap the size of the layout lets each draw step the layout's scrolling
		// until scrollX reaches the child's left edge.
		Canvas canvas = new Canvas(Bitmap.createBitmap(scroll.getWidth(), scroll.getHeight(), Bitmap.Config.ARGB_8888));
		// The && chain short-circuits, so no drawing is done unless the screen index and width
		// already match.
		return scroll.getCurScreen() == screen && shown.getWidth() == scroll.getWidth()
				&& await(() -> {
					scroll.getRootView().draw(canvas);
					return scroll.getScrollX() == shown.getLeft();
				});
	}

	@Test
	public void weightShowsCurveAndPromptsAndNavigates() throws Exception {
		// The weight screen opens on screen 1; the menu button scrolls to screen 0 and
		// btn_left_yinc scrolls back.
		ActivityWeight weight = Robolectric.buildActivity(ActivityWeight.class).setup().get();
		MyScrollLayout scroll = (MyScrollLayout) weight.findViewById(R.id.myScrollLayout1);
		assertTrue(shows(scroll, 1));
		weight.findViewById(R.id.btn_menu).performClick();
		assertTrue(shows(scroll, 0));
		weight.findViewById(R.id.btn_left_yinc).performClick();
		assertTrue(shows(scroll, 1));
		View curve = weight.findViewById(R.id.weight_curve);
		// The curve stays hidden until btn_product is tapped, and is then sized at half as high as
		// it is wide.
		assertEquals(View.GONE, curve.getVisibility());
		weight.findViewById(R.id.btn_product).performClick();
		assertEquals(View.VISIBLE, curve.getVisibility());
		assertEquals(curve.getLayoutParams().width / 2, curve.getLayoutParams().height);
		// laid out again at another size, the curve keeps its four points
		shadowOf(weight.getMainLooper()).idle();
		curve.layout(0, 0, curve.getWidth() * 2, curve.getHeight() * 2);
		// Reads the private points list by reflection, since the view exposes no accessor.
		assertEquals(4, ((List<?>) ReflectionHelpers.getField(curve, "points")).size());
		weight.findViewById(R.id.btn_salf_pre).performClick();
		assertEquals(View.VISIBLE, weight.findViewById(R.id.txt_breed_prompt).getVisibility());
		weight.findViewById(R.id.btn_proposal).performClick();
		assertEquals(View.VISIBLE, weight.findViewById(R.id.txt_small_prompt).getVisibility());

		weight.findViewById(R.id.btn_date).performClick();
		// btn_date opens the diary calendar, btn_left_bbz starts a screen with PHOTO_TYPE 1, and
		// btn_break finishes.
		assertEquals(ActivityCarlendar.class.getName(), shadowOf(weight).getNextStartedActivity().getComponent().getClassName());
		weight.findViewById(R.id.btn_left_bbz).performClick();
		assertEquals(1, shadowOf(weight).getNextStartedActivity().getIntExtra(IntentKey.PHOTO_TYPE, -1));
		weight.findViewById(R.id.btn_break).performClick();
		assertTrue(weight.isFinishing());
	}

	static View day(View root, Predicate<LunarCalendar> match) {
		return find(root, v -> v.getTag() instanceof LunarCalendar && match.test((LunarCalendar) v.getTag()));
	}

	@Test
	public void diaryCalendarCountsTheFocusedDaysEntries() throws Exception {
		User user = loginAtDay(100);
		Calendar now = Calendar.getInstance();
		// Calendar.MONTH is zero-based, hence the + 1 for the stored _mouth column.
		Globe.globe.getDB().execSQL("insert into ShuoShuoTable (id, txtContent, _day, _year, _mouth, _userid) values (?,?,?,?,?,?)",
				new Object[] { 9001, "今天很开心", now.get(Calendar.DATE), now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, user.get_id() });
		// the same day number a year ago, and another user's entry of today, are not today's
		Globe.globe.getDB().execSQL("insert into ShuoShuoTable (id, txtContent, _day, _year, _mouth, _userid) values (?,?,?,?,?,?),(?,?,?,?,?,?)",
				new Object[] { 9002, "去年", now.get(Calendar.DATE), now.get(Calendar.YEAR) - 1, now.get(Calendar.MONTH) + 1, user.get_id(),
						9003, "别人", now.get(Calendar.DATE), now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, user.get_id() + 1 });
		ActivityCarlendar diary = Robolectric.buildActivity(ActivityCarlendar.class).setup().get();
		ViewPager pager = (ViewPager) diary.findViewById(R.id.viewpager);
		// Item 3 is the current month's page.
		assertEquals(3, pager.getCurrentItem());
		View root = diary.getWindow().getDecorView();
		assertTrue(await(() -> day(root, LunarCalendar::isToday) != null));

		View today = day(root, LunarCalendar::isToday);
		assertTrue(((LunarCalendar) today.getTag()).hasRecord);
		today.requestFocus();
		// Focusing today fills the counts, and only this user's entry for today's year, month and
		// day counts, so the result is 1.
		assertTrue(await(() -> text(diary, R.id.txt_content_num).equals("1条")));
		assertEquals("0条", text(diary, R.id.txt_video_num));
		View look = diary.findViewById(R.id.btn_look);
		assertEquals(View.VISIBLE, look.getVisibility());
		look.performClick();
		assertEquals(ActivityShuoshuo.class.getName(), shadowOf(diary).getNextStartedActivity().getComponent().getClassName());

		// Focusing a future day hides the bottom bar.
		day(root, d -> !d.isToday() && !d.isOldDay()).requestFocus();
		assertEquals(View.INVISIBLE, diary.findViewById(R.id.llayout_bottom_bar).getVisibility());

		find(root, v -> v.getId() == R.id.btn_next_moth).performClick();
		// btn_next_moth moves one page forward, and btn_today returns to page 3.
		assertEquals(4, pager.getCurrentItem());
		find(root, v -> v.getId() == R.id.btn_today).performClick();
		assertEquals(3, pager.getCurrentItem());
	}

	@Test
	public void diaryCalendarMarksNoDayForAnotherMonthsEntry() throws Exception {
		User user = loginAtDay(100);
		Calendar now = Calendar.getInstance();
		// today's day number in another month of this year
		Globe.globe.getDB().execSQL("insert into ShuoShuoTable (id, txtContent, _day, _year, _mouth, _userid) values (?,?,?,?,?,?)",
				new Object[] { 9002, "另一个月", now.get(Calendar.DATE), now.get(Calendar.YEAR), (now.get(Calendar.MONTH) + 1) % 12 + 1, user.get_id() });
		ActivityCarlendar diary = Robolectric.buildActivity(ActivityCarlendar.class).setup().get();
		View root = diary.getWindow().getDecorView();
		assertTrue(await(() -> day(root, LunarCalendar::isToday) != null));
		// The day number matches but the month does not, so today has no record.
		assertFalse(((LunarCalendar) day(root, LunarCalendar::isToday).getTag()).hasRecord);
	}

	/** a host for MonthFragment pages (the app has none) */
	public static class MonthHost extends FragmentActivity implements View.OnClickListener, View.OnFocusChangeListener {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			FrameLayout frame = new FrameLayout(this);
			// The frame takes the id viewpager so that the transaction below has a container with
			// that id.
			frame.setId(R.id.viewpager);
			setContentView(frame);
			// Page 3 of the adapter is month 4 for a user on day 100.
			getSupportFragmentManager().beginTransaction()
					.add(R.id.viewpager, new CalenderMonthAdapter(getSupportFragmentManager()).getItem(3)).commit();
		}

		public void onClick(View v) {
		}

		public void onFocusChange(View v, boolean hasFocus) {
		}
	}

	@Test
	public void monthFragmentShowsOneMonthPage() throws Exception {
		loginAtDay(100);
		MonthHost host = Robolectric.buildActivity(MonthHost.class).setup().get();
		assertTrue(await(() -> host.findViewById(R.id.txt_mouth_name) != null));
		assertEquals("第4月", text(host, R.id.txt_mouth_name));
		View root = host.getWindow().getDecorView();
		assertNotNull(find(root, v -> v instanceof TextView && "13周".equals(((TextView) v).getText().toString())));
		// On this page, today's text is blue.
		assertEquals(Color.BLUE, ((TextView) day(root, LunarCalendar::isToday)).getCurrentTextColor());
	}

	@Test
	public void calendarRules() throws Exception {
		Calendar c = Calendar.getInstance();
		// 29 February 2024 at noon, a leap day and a Thursday, is always before now.
		c.set(2024, Calendar.FEBRUARY, 29, 12, 0, 0);
		LunarCalendar leapDay = new LunarCalendar(c.getTimeInMillis());
		assertEquals(29, leapDay.getGregorianDate(Calendar.DATE));
		assertEquals(Calendar.THURSDAY, leapDay.getGregorianDate(Calendar.DAY_OF_WEEK));
		assertTrue(leapDay.isOldDay());
		long now = System.currentTimeMillis();
		assertTrue(new LunarCalendar(now).isToday());
		assertFalse(new LunarCalendar(now).isOldDay());
		// Tomorrow counts neither as today nor as an old day.
		assertFalse(new LunarCalendar(now + 86400000L).isToday());
		assertFalse(new LunarCalendar(now + 86400000L).isOldDay());

		// 28-day pages; grid position 9 (row 1, column 1) is the page's 8th day
		CalendarTableCellProvider.START_MILLs = c.getTimeInMillis();
		CalendarTableCellProvider.MOUTH_DAY_NUM = 28;
		// Fifty-six days after START_MILLs is 56 / 28 = 2 pages on.
		assertEquals(2, CalendarTableCellProvider.getMouthIndex(c.getTimeInMillis() + 56 * 86400000L));
		// Counted from 29 February 2024, the 8th day is 7 March, hence 7.
		assertEquals(7, new CalendarTableCellProvider(null, 0).getdata(9, null).getGregorianDate(Calendar.DATE));

		// pregnancy day -> week (days 1-7 are week 0) and 28-day month
		AccountTestSupport.login();
		// Each row is {day, week, month}; for example, day 29 gives week (29 − 1) / 7 = 4 and
		// month (29 − 1) / 28 + 1 = 2.
		int[][] dayWeekMonth = { { 1, 0, 1 }, { 7, 0, 1 }, { 8, 1, 1 }, { 28, 3, 1 }, { 29, 4, 2 }, { 281, 40, 11 } };
		for (int[] d : dayWeekMonth) {
			User user = atDay(d[0]);
			assertEquals(d[1], user.getYunWeek());
			assertEquals(d[2], user.getYunMonth());
		}
	}
}
