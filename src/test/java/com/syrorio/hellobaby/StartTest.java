/*
 * Starts the app the way a launch does, through the splash activity, and waits for it to open the
 * main tab screen as a guest. That screen is then rendered into a 480 by 800 bitmap and saved as
 * target/start.png. Native graphics mode is set so that drawing produces real pixels.
 */
package com.syrorio.hellobaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The start: the launcher's splash opens the main tabs as a guest (also the README's start command). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	/** runs the main looper until the activity starts another one, for at most 10 s */
	static Intent awaitStarted(Activity activity) throws Exception {
		// Each round moves the main looper ahead by 500 ms of virtual time, then sleeps 50 ms of
		// real time so background threads can progress. 200 rounds give 100 s of looper time and
		// 10 s of sleep before null is returned.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(50);
		}
		return null;
	}

	@After
	public void tearDown() {
		AccountTestSupport.releaseDb();
	}

	@Test
	public void startReachesMainTabsAsGuest() throws Exception {
		AccountTestSupport.awaitServer();
		Activity splash = Robolectric.buildActivity(ActivityIntroduction.class).setup().get();
		// The running application must be Globe, the class whose static state the tests read.
		assertTrue(RuntimeEnvironment.getApplication() instanceof Globe);
		Intent next = awaitStarted(splash);
		assertNotNull("the splash opened nothing", next);
		assertEquals(ActivityMainWithTab.class.getName(), next.getComponent().getClassName());
		// The splash must also have recorded the first start in preferences as the string true.
		assertEquals("true", com.syrorio.hellobaby.util.PrefereUtil.getProperty("app_startup"));

		Activity main = Robolectric.buildActivity(ActivityMainWithTab.class, next).setup().get();
		// Prints whether the start ended as a guest or with a stored user's id, for reading in the
		// build output.
		System.out.println("Start reached " + main.getClass().getSimpleName() + ", user "
				+ (Globe.globe.user == null ? "guest" : "" + Globe.globe.user.get_id()));
		View root = main.getWindow().getDecorView();
		// Measuring and laying out the decor view at exactly 480 by 800 is needed before drawing,
		// since an unmeasured view has zero size and would draw nothing.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The target directory is created first because FileOutputStream fails when the parent
		// directory is missing. PNG is lossless, so the quality value of 100 has no effect.
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved target/start.png");
	}
}
