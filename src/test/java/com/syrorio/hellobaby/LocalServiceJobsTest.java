/*
 * Robolectric tests drive the local-services tab. The position comes from the system property
 * baidu.location as pipe-separated fields: the first is the latitude, and the last four join into
 * the address shown in the located toast. Each test opens ActivityGpsMian and waits for the toast
 * that ends locating. A test may then tap a category and build ActivityLocalServiceList from the
 * Intent that the tap started. Rows are read from the adapter wrapped inside the list's header
 * adapter, so header and footer views never count. After each test the property is cleared and the
 * database helper released, so no position or database outlives the test.
 */
package com.syrorio.hellobaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.syrorio.hellobaby.bean.Region;
import com.syrorio.hellobaby.mgr.LocalServiceManager;
import com.syrorio.hellobaby.widget.XListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The local-services tab: locating, choosing a city, the nearby places of a category. The fix comes
 * from the location stand-in (system property baidu.location), the places from the search stand-in's
 * list stubs/baidu_places.txt.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalServiceJobsTest {
	static final String CHANGSHA = "28.1950|112.9820|长沙市|芙蓉区|五一大道|9号";
	static final String YIYANG = "28.5539|112.3551|益阳市|赫山区|康富南路|1号";

	@After
	public void tearDown() {
		// Without this, a position set by one test would still be in place when the next test
		// locates.
		System.clearProperty("baidu.location");
		AccountTestSupport.releaseDb();
	}

	/** opens the tab (which locates; fix null = no fix set) and waits for the answer */
	private ActivityGpsMian openGps(String fix) throws Exception {
		// With null the property stays unset; otherwise the given value is what locating returns.
		if (fix != null) {
			System.setProperty("baidu.location", fix);
		}
		ActivityGpsMian gps = Robolectric.buildActivity(ActivityGpsMian.class).setup().get();
		// Any toast ends the wait, whether locating succeeded or failed.
		assertTrue(AccountTestSupport.await(() -> ShadowToast.shownToastCount() > 0));
		return gps;
	}

	/** taps a category icon, opens the list it starts and waits for the first page */
	private XListView openCategory(ActivityGpsMian gps, int icon) throws Exception {
		gps.findViewById(icon).performClick();
		// The started Intent carries the city and type extras into the list screen built from it.
		Intent next = shadowOf(gps).getNextStartedActivity();
		ActivityLocalServiceList list = Robolectric.buildActivity(ActivityLocalServiceList.class, next)
				.setup().get();
		// The content container becomes visible once the first page of results has arrived.
		assertTrue(AccountTestSupport.await(() -> list.findViewById(R.id.content_container).getVisibility() == View.VISIBLE));
		return list.findViewById(R.id.local_service_lv);
	}

	private static ListAdapter rows(XListView lv) {
		// XListView wraps its adapter to add header and footer views; unwrapping it counts data
		// rows only.
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void locateShowsAddressAndTapLocatesAgain() throws Exception {
		ActivityGpsMian gps = openGps(YIYANG);
		assertEquals("您的当前位置:益阳市赫山区康富南路1号", ShadowToast.getTextOfLatestToast());
		TextView city = gps.findViewById(R.id.txt_select_city);
		assertEquals("益阳市", city.getText().toString());

		// Changing the property before the tap makes the second locate return Changsha.
		System.setProperty("baidu.location", CHANGSHA);
		TextView loc = gps.findViewById(R.id.tv_loc);
		loc.performClick();
		assertEquals("定位中...", loc.getText().toString());
		assertTrue(AccountTestSupport.await(() -> "长沙市".equals(city.getText().toString())));
		// The stored latitude is the first field of the CHANGSHA string.
		assertEquals(28.1950, LocalServiceManager.getLateastLocation().getLatitude(), 1e-9);
	}

	@Test
	public void chosenCityIsSavedShownAndSentWithACategory() throws Exception {
		ActivityGpsMian gps = openGps(YIYANG);
		Globe.globe.localServiceManager.loadProvinces(gps); // the splash does this at start
		gps.findViewById(R.id.txt_select_city).performClick();
		Intent pick = shadowOf(gps).getNextStartedActivity();
		ActivityRegionList regionList = Robolectric.buildActivity(ActivityRegionList.class, pick).setup().get();
		ExpandableListView lv = regionList.findViewById(R.id.region_expandable_lv);
		ExpandableListAdapter adapter = lv.getExpandableListAdapter();
		int group = 0;
		// Groups and then children are searched by region name, because their positions depend on
		// the loaded province data.
		while (!"湖南".equals(((Region) adapter.getGroup(group)).getName())) {
			group++;
		}
		lv.expandGroup(group);
		int child = 0;
		while (!"长沙".equals(((Region) adapter.getChild(group, child)).getName())) {
			child++;
		}
		// performItemClick takes a flat position that counts group rows, so the packed child
		// position is converted first.
		lv.performItemClick(null, lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
		assertTrue(regionList.isFinishing());
		assertEquals(19922945, shadowOf(regionList).getResultCode());

		// The result is delivered with no data Intent, so the city now shown must come from what
		// the region list saved.
		shadowOf(gps).receiveResult(pick, 19922945, null);
		assertEquals("长沙", ((TextView) gps.findViewById(R.id.txt_select_city)).getText().toString());
		gps.findViewById(R.id.img_gps_hos).performClick();
		Intent list = shadowOf(gps).getNextStartedActivity();
		assertEquals(ActivityLocalServiceList.class.getName(), list.getComponent().getClassName());
		assertEquals("长沙", list.getStringExtra("city"));
		assertEquals("医院", list.getStringExtra("type"));
	}

	@Test
	public void categoryListsPlacesWithin10kmWithDistance() throws Exception {
		XListView lv = openCategory(openGps(YIYANG), R.id.img_gps_hos);
		// 桃江县人民医院 (益阳 too, 19.9 km away) and the 长沙 hospital are beyond 10 000 m
		assertEquals(2, rows(lv).getCount());
		View row = rows(lv).getView(0, null, lv);
		assertEquals("益阳妇幼保健医院", text(row, R.id.service_place_info_title));
		assertEquals("赫山区康富南路12号", text(row, R.id.service_place_info_address));
		assertEquals("0737-4200101", text(row, R.id.service_place_info_phone));
		// The distance is shown in kilometres with two decimals.
		assertEquals("0.37km", text(row, R.id.service_place_info_distance));
	}

	// ---- rules the jobs rest on ----

	@Test
	public void failedFixToastsAndTheListSearchesTheCity() throws Exception {
		ActivityGpsMian gps = openGps("");
		assertEquals("抱歉，定位城市失败", ShadowToast.getTextOfLatestToast());
		// No position is stored when locating fails.
		assertNull(LocalServiceManager.getLateastLocation());
		XListView lv = openCategory(gps, R.id.img_gps_hos);
		// the default city 益阳 with no distance limit, and no distance shown
		assertEquals(3, rows(lv).getCount());
		View row = rows(lv).getView(2, null, lv);
		assertEquals("桃江县人民医院", text(row, R.id.service_place_info_title));
		assertEquals(View.GONE, row.findViewById(R.id.service_place_info_distance).getVisibility());
	}

	@Test
	public void loadMoreAddsTheNextPageUntilNothingIsLeft() throws Exception {
		XListView lv = openCategory(openGps(YIYANG), R.id.img_gps_all);
		// The first page holds 10 places; the first footer tap adds one more.
		assertEquals(10, rows(lv).getCount());
		View footer = lv.findViewById(R.id.xlistview_footer_content);
		footer.performClick();
		assertTrue(AccountTestSupport.await(() -> rows(lv).getCount() == 11));
		int toasts = ShadowToast.shownToastCount();
		footer.performClick();
		// The second load finds nothing: it raises a toast and leaves the count at 11.
		assertTrue(AccountTestSupport.await(() -> ShadowToast.shownToastCount() > toasts));
		assertEquals("没有找到结果。", ShadowToast.getTextOfLatestToast());
		assertEquals(11, rows(lv).getCount());
		assertEquals(View.VISIBLE, lv.findViewById(R.id.xlistview_footer_hint_textview).getVisibility());
	}

	@Test
	public void nothingNearbyShowsNoResultMessage() throws Exception {
		ActivityGpsMian gps = openGps(CHANGSHA);
		// The locating toast is counted first, so the wait below needs a toast raised by the empty
		// search.
		int toasts = ShadowToast.shownToastCount();
		XListView lv = openCategory(gps, R.id.img_gps_vaccine);
		assertTrue(AccountTestSupport.await(() -> ShadowToast.shownToastCount() > toasts));
		assertEquals("没有找到结果。", ShadowToast.getTextOfLatestToast());
		assertEquals(0, rows(lv).getCount());
	}
}
