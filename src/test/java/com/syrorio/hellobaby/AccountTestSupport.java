package com.syrorio.hellobaby;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.syrorio.hellobaby.setting.GlobalSettings;

import java.net.Socket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * Logging in for every part's tests, through the app's own login screen. Seeded users (server
 * replacement): mama / mama123 (id 1001, mama@example.com), baba / baba123 (id 1002, no e-mail).
 * Tests that change an account register their own user.
 */
public class AccountTestSupport {
	public static final String NICK = "mama", PWD = "mama123";

	/** a provider of the host's (the media store and the like) that a test answers queries for */
	public abstract static class HostProvider extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/**
	 * Call after each test (@After): ORMLite keeps its helper in a static field, which outlives
	 * the test's Application and database.
	 */
	public static void releaseDb() {
		OpenHelperManager.releaseHelper();
	}

	/** waits until the server replacement answers */
	public static void awaitServer() throws Exception {
		// Up to 200 tries 100 ms apart, so about 20 s before giving up. The socket is closed at
		// once, because only reachability on port 8456 is checked.
		for (int i = 0; i < 200; i++) {
			try (Socket socket = new Socket(GlobalSettings.SERVER_HOST, 8456)) {
				return;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		throw new AssertionError("server replacement not running on " + GlobalSettings.SERVER_HOST + ":8456");
	}

	/** runs the main looper until done holds, for at most 10 s */
	public static boolean await(BooleanSupplier done) throws Exception {
		// Each round advances the main looper's clock by 100 ms and then sleeps 50 ms of real time
		// so background threads can finish. The condition is read only after idling. It returns
		// false rather than throwing, so the caller's assert reports the failure.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (done.getAsBoolean()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	/** logs in on ActivityLoginNew; returns the main-tabs Intent it starts (Globe.globe.user is set) */
	public static Intent login(String nick, String pwd) throws Exception {
		// Checking for the server first turns a missing server into a clear error instead of a
		// login timeout.
		awaitServer();
		ActivityLoginNew login = Robolectric.buildActivity(ActivityLoginNew.class).setup().get();
		((EditText) login.findViewById(R.id.et_userphone)).setText(nick);
		((EditText) login.findViewById(R.id.et_pwd)).setText(pwd);
		login.findViewById(R.id.bt_login).performClick();
		// A one-element array lets the lambda store the Intent. getNextStartedActivity hands each
		// Intent out only once, so it must be kept the moment it is seen.
		Intent[] next = new Intent[1];
		if (!await(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null)) {
			throw new AssertionError("login of " + nick + " did not open the main tabs");
		}
		return next[0];
	}

	/** logs in the seeded user mama; returns her id */
	public static int login() throws Exception {
		login(NICK, PWD);
		return Globe.globe.user.get_id();
	}
}
