/*
 * Robolectric tests of the tabbed main activity. Each test first waits for the test server and
 * releases the database afterwards, then builds ActivityMainWithTab with a chosen package
 * versionName. The activity compares that versionName with the server's version, so it decides
 * whether an update dialog or an up-to-date toast appears. The other tests click the bottom radio
 * buttons and the slide-in right menu, then read the tab host's state or the next started
 * activity.
 */
package com.syrorio.hellobaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TabHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The main tabs: bottom buttons, the right menu, the update check against the server's version 1.1. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

	@Before
	public void setUp() throws Exception {
		AccountTestSupport.awaitServer();
	}

	@After
	public void tearDown() {
		AccountTestSupport.releaseDb();
	}

	/**
	 * Patches the versionName in Robolectric's package manager entry for this app before the
	 * activity is built and run through setup. The update test below clicks nothing, so the check
	 * starts at launch and the version must already be in place.
	 */
	private ActivityMainWithTab open(String versionName) {
		PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
		info.versionName = versionName;
		return Robolectric.buildActivity(ActivityMainWithTab.class).setup().get();
	}

	@Test
	public void bottomButtonSelectsItsTab() {
		ActivityMainWithTab main = open("1.1");
		TabHost tabHost = main.getTabHost();
		// The first tab is selected on launch. The photo button selects tab 1 and the gps button
		// selects tab 3.
		assertEquals(0, tabHost.getCurrentTab());
		main.findViewById(R.id.rd_menu_photo).performClick();
		assertEquals(1, tabHost.getCurrentTab());
		main.findViewById(R.id.rd_menu_gps).performClick();
		assertEquals(3, tabHost.getCurrentTab());
		// Besides the index, the current tab spec's content intent must name ActivityGpsMian,
		// which proves the index leads to the right screen.
		assertEquals(ActivityGpsMian.class.getName(),
				shadowOf(shadowOf(tabHost).getCurrentTabSpec()).getContentAsIntent().getComponent().getClassName());
	}

	@Test
	public void moreSlidesTheMenuAndAGuestEntryOpensLogin() {
		ActivityMainWithTab main = open("1.1");
		View menu = main.findViewById(R.id.app_right_menu);
		// The more button toggles the menu: this click shows it, and the second click below hides
		// it with GONE rather than INVISIBLE.
		main.findViewById(R.id.rd_menu_more).performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());
		// With no user logged in, the user-centre entry starts the login screen.
		// getNextStartedActivity consumes each intent it returns, so the next assertion sees only
		// the to-mom activity.
		menu.findViewById(R.id.btn_more_pop_menu_usercenter).performClick();
		assertEquals(ActivityLoginNew.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		menu.findViewById(R.id.btn_more_pop_menu_tomom).performClick();
		assertEquals(ActivityToMom.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.rd_menu_more).performClick();
		assertEquals(View.GONE, menu.getVisibility());
	}

	@Test
	public void higherServerVersionIsOffered() throws Exception {
		// versions compare part by part; a version with two dots is common
		for (String older : new String[] { "1.0", "1.0.9" }) {
			// Clears Robolectric's record of dialogs on each pass, so the first version's dialog
			// cannot satisfy the second wait.
			ShadowAlertDialog.reset();
			open(older);
			// The dialog appears some time after launch, so the test polls with await instead of
			// asserting at once.
			assertTrue(AccountTestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertNotNull(dialog);
			assertEquals("修复已知问题，优化体验", shadowOf(dialog).getMessage().toString());
		}
	}

	@Test
	public void equalServerVersionIsUpToDate() throws Exception {
		ActivityMainWithTab main = open("1.1");
		// When the versions are equal, the menu's update entry answers with a toast, and the test
		// polls for its text.
		main.findViewById(R.id.btn_more_pop_menu_update).performClick();
		assertTrue(AccountTestSupport.await(() -> "已经是最新版本。".equals(ShadowToast.getTextOfLatestToast())));
	}
}
