/*
 * Robolectric tests of the photo album: importing device photos, the camera, the photo gallery and
 * slideshow, downloading photos from the server, and the older image table. Two shadows are
 * installed: one makes takePicture return a single-colour JPEG, the other records the bitmap given
 * to setBitmap. DeviceMedia answers media-store queries from IMAGES. Before each test, device
 * mounts storage, empties IMAGES, registers the provider and clears the PhotoItemManager
 * singleton's three lists. Most tests log in a new user, write JPEG files under the SD card path
 * with devicePhoto, import them with importFolder (which waits until every item has a server id
 * and a local row), then drive activities and read their private fields through ReflectionHelpers.
 */
package com.syrorio.hellobaby;

import static com.syrorio.hellobaby.AccountTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TableRow;
import android.widget.TextView;

import com.syrorio.hellobaby.adapter.PhotoAdpter;
import com.syrorio.hellobaby.bean.Milestone;
import com.syrorio.hellobaby.bean.YunPhotoDirectory;
import com.syrorio.hellobaby.db.PhotoItem;
import com.syrorio.hellobaby.db.UserImgTable;
import com.syrorio.hellobaby.imagecache.AsyncImageLoader;
import com.syrorio.hellobaby.imagecache.ImageFrames;
import com.syrorio.hellobaby.mgr.PhotoItemManager;
import com.syrorio.hellobaby.mgr.PhotoItemUploadManager;
import com.syrorio.hellobaby.mgr.UserManager;
import com.syrorio.hellobaby.util.FileDownloadExecutor;
import com.syrorio.hellobaby.util.StoreUtil;
import com.syrorio.hellobaby.util.media.BabyCamera;
import com.talvevio.common.utils.MD5Util;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The photo tab's jobs, against the server replacement; the device's media store and camera are stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { PhotoJobsTest.DeviceCamera.class, PhotoJobsTest.DeviceWallpaper.class })
public class PhotoJobsTest {

	/** the device camera: hands the picture callback a real JPEG */
	@Implements(Camera.class)
	public static class DeviceCamera extends ShadowCamera {
		@Implementation
		protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			// Ignores the shutter and raw callbacks and calls the JPEG callback at once with a 64
			// by 48 JPEG of one colour.
			jpeg.onPictureTaken(jpeg(0x3366CC), null);
		}
	}

	/** the device's wallpaper (Robolectric's own shadow needs a class SDK 35 lacks) */
	@Implements(WallpaperManager.class)
	public static class DeviceWallpaper {
		static Bitmap wallpaper;

		@Implementation
		protected void setBitmap(Bitmap bitmap) {
			// Kept in a static field so the test can compare it with the gallery's current bitmap
			// after the menu click.
			wallpaper = bitmap;
		}
	}

	/** the device's media store: a row for each photo file a test puts on the device, no thumbnails */
	public static class DeviceMedia extends AccountTestSupport.HostProvider {
		/**
		 * Shared by every test. device clears it before each test, and devicePhoto adds one
		 * absolute path per file.
		 */
		static final List<String> IMAGES = new ArrayList<>();

		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			// Thumbnail queries get an empty cursor with the thumbnail columns, so no image ever
			// has a stored thumbnail.
			if (uri.getPath().contains("thumbnails")) {
				return new MatrixCursor(new String[] { "_id", "image_id", "_data" });
			}
			// Each file becomes a row whose _id is its 1-based position in IMAGES. Projection,
			// selection and sort order are ignored.
			MatrixCursor c = new MatrixCursor(new String[] { "_id", "_data" });
			for (int i = 0; i < IMAGES.size(); i++) {
				c.addRow(new Object[] { i + 1, IMAGES.get(i) });
			}
			return c;
		}
	}

	static byte[] jpeg(int rgb) {
		try {
			// Every pixel gets the one colour. Tests can then tell photos apart, and orange can
			// check the middle pixel after a download.
			BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
			java.awt.Graphics g = img.getGraphics();
			g.setColor(new Color(rgb));
			g.fillRect(0, 0, 64, 48);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "jpg", out);
			return out.toByteArray();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** a photo file on the device, listed in its media store */
	static String devicePhoto(String dir, String name, int rgb) throws Exception {
		// Files go under StoreUtil's SD card path, where the app's directory search also looks,
		// and are listed in the media query.
		File f = new File(StoreUtil.getSDCardPath() + dir, name);
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(jpeg(rgb));
		}
		DeviceMedia.IMAGES.add(f.getAbsolutePath());
		return f.getAbsolutePath();
	}

	@Before
	public void device() {
		// Storage is mounted by default. The chooser test removes it and then mounts it again.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DeviceMedia.IMAGES.clear();
		// Registers DeviceMedia under the authority media, the one MediaStore URIs use.
		Robolectric.setupContentProvider(DeviceMedia.class, "media");
		// The manager is a singleton that outlives each test's application, so its lists must be
		// emptied here.
		PhotoItemManager.getInstance().getLocalPhotos().clear();
		PhotoItemManager.getInstance().getYunPhotoList().clear();
		PhotoItemManager.getInstance().getCameraPhotoItems().clear();
	}

	/** OpenHelperManager keeps the database helper across tests; each test's app opens its own */
	@After
	public void releaseDatabase() {
		OpenHelperManager.releaseHelper();
	}

	/** registers a user of its own (due 2027-05-01) and logs in; the album starts empty */
	static void login() throws Exception {
		AccountTestSupport.awaitServer();
		// The nickname takes the low eight digits of nanoTime, so each test gets its own new user
		// and an empty album.
		String nick = "ph" + System.nanoTime() % 100000000;
		// Registration takes the 32-character MD5 of the password; the login screen is then given
		// the plain password.
		UserManager.getInstance().doreg(nick, MD5Util.get32BitMD5String("photo123"), "", 0, "2027-05-01 00:00:00");
		AccountTestSupport.login(nick, "photo123");
	}

	/** imports the device photos of one folder into the album, as ActLookSelectPoto does, and waits for their upload */
	static List<PhotoItem> importFolder(String dir) throws Exception {
		YunPhotoDirectory ypdir = new YunPhotoDirectory();
		ypdir.setDirPath(new File(StoreUtil.getSDCardPath() + dir).getAbsolutePath());
		List<PhotoItem> items = PhotoItemManager.getInstance().searchPhotoItemFromDirectory(Globe.globe, ypdir);
		// importPhotos starts the uploads. The test then polls until every item has a server id
		// and a local row.
		PhotoItemManager.getInstance().importPhotos(items);
		assertTrue(await(() -> uploaded(items)));
		return items;
	}

	static boolean uploaded(List<PhotoItem> items) {
		try {
			for (PhotoItem p : items) {
				// the id is set before the local row is written
				if (p.getId() <= 0 || !Globe.globe.databaseHelper.getPhotoItemDao().idExists(p.getId())) return false;
			}
		} catch (SQLException e) {
			// A database error counts as not yet uploaded, so await keeps polling.
			return false;
		}
		return true;
	}

	static ListView albumList(Activity a) {
		return (ListView) a.findViewById(R.id.mm_photo_list);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Runs the tasks the click posted to the main looper before the test checks the screen.
		shadowOf(a.getMainLooper()).idle();
	}

	/** a horizontal drag of dx pixels on the view */
	static void drag(View v, float dx) {
		long t = SystemClock.uptimeMillis();
		// Down at x 200, a move halfway, up at 200 plus dx, 50 ms apart. For dx of -150 the touch
		// ends at x 50, a leftward drag, which the gallery takes as a move to the next photo.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200 + dx / 2, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200 + dx, 100, 0));
	}

	/**
	 * whether the switcher holds the screen's current bitmap; both views are looked at, as Robolectric's
	 * ViewAnimator shadow keeps the real ImageSwitcher putting each new image into the same view
	 */
	static boolean shows(Activity a, ImageSwitcher sw) {
		// currentBitmap is the activity's private field for the bitmap it means to show. Reference
		// equality proves that exact bitmap is in a child view.
		Bitmap bm = ReflectionHelpers.getField(a, "currentBitmap");
		for (int i = 0; i < sw.getChildCount(); i++) {
			Drawable d = ((ImageView) sw.getChildAt(i)).getDrawable();
			if (bm != null && d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() == bm) return true;
		}
		return false;
	}

	/** whether the bitmap's middle pixel is the orange (0xFF8800) of the downloaded photo, give or take the JPEG's loss */
	static boolean orange(Bitmap bm) {
		// A null bitmap gives 0, which fails the check. Red must lie within 15 of 0xFF, green
		// within 15 of 0x88, and blue below 16.
		int c = bm == null ? 0 : bm.getPixel(bm.getWidth() / 2, bm.getHeight() / 2);
		return Math.abs((c >> 16 & 0xFF) - 0xFF) < 16 && Math.abs((c >> 8 & 0xFF) - 0x88) < 16 && (c & 0xFF) < 16;
	}

	/** the gallery has rebuilt its frames and shows their current bitmap */
	static boolean showsNewFrames(Activity g, ImageSwitcher sw, ImageFrames before) {
		ImageFrames f = ReflectionHelpers.getField(g, "frames");
		// The frames object must be new, its current bitmap must be the activity's currentBitmap,
		// and that bitmap must be on screen.
		return f != before && f.getCurrentBitmap() != null && f.getCurrentBitmap() == ReflectionHelpers.getField(g, "currentBitmap")
				&& shows(g, sw);
	}

	@Test
	public void emptyAlbumOffersImportAndAsksForLogin() throws Exception {
		Activity a = Robolectric.buildActivity(ActivityMomPhoto.class).setup().get();
		// Without a login the album has one row: the empty row with its import button. Both that
		// button and the top-right chooser start the login screen.
		assertEquals(1, albumList(a).getAdapter().getCount());
		View row = albumList(a).getAdapter().getView(0, null, albumList(a));
		assertEquals(View.VISIBLE, row.findViewById(R.id.btn_yunweizhao_import_photo).getVisibility());
		row.findViewById(R.id.btn_yunweizhao_import_photo).performClick();
		assertEquals(ActivityLoginNew.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		click(a, R.id.btn_top_right_image_style);
		assertEquals(ActivityLoginNew.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void chooserOpensImportOrCameraAndNeedsSdCard() throws Exception {
		login();
		Activity a = Robolectric.buildActivity(ActivityMomPhoto.class).setup().get();
		click(a, R.id.btn_top_right_image_style);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_select_from_local).performClick();
		// The local choice starts an activity for a result with request code 17825824.
		assertEquals(17825824, shadowOf(a).getNextStartedActivityForResult().requestCode);
		// Clears the recorded starts, so the assertions below see only what the camera choice
		// starts.
		shadowOf(a).clearNextStartedActivities();

		// With storage removed, the camera choice shows a toast and starts nothing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		click(a, R.id.btn_top_right_image_style);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_select_from_camera).performClick();
		assertEquals("没有SD卡", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(a, R.id.btn_top_right_image_style);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_select_from_camera).performClick();
		// With storage mounted again, the camera choice starts ActivityPhotoTaker for a result.
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(ActivityPhotoTaker.class.getName(), camera.getComponent().getClassName());
	}

	@Test
	public void homePageShowsThePhotosImportedFromIt() throws Exception {
		login();
		devicePhoto("/DCIM/Camera", "H.jpg", 0x00CC00);
		ActivityHomePage h = Robolectric.buildActivity(ActivityHomePage.class).setup().get();
		View list = h.findViewById(R.id.milestone_mix_list);
		// the first load has ended
		assertTrue(await(() -> (int) ReflectionHelpers.getField(list, "state") == 3));
		click(h, R.id.milestone_today_add_photo);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_select_from_local).performClick();
		// The pick intent is kept and sent back as the result after the import has run outside the
		// activity.
		Intent pick = shadowOf(h).getNextStartedActivityForResult().intent;
		importFolder("/DCIM/Camera");
		shadowOf(h).receiveResult(pick, Activity.RESULT_OK, pick);
		List<Milestone> days = ReflectionHelpers.getField(h, "milestoneList");
		// After the result arrives, some day in milestoneList must hold photos; this is polled.
		assertTrue(await(() -> days.stream().anyMatch(d -> !d.getPhotoItems().isEmpty())));
	}

	@Test
	public void importFromDeviceFoldersUploadsAndFillsTheAlbum() throws Exception {
		login();
		for (int i = 0; i < 4; i++) {
			devicePhoto("/DCIM/Camera", "IMG_" + i + ".jpg", 0x808080 + i);
		}
		// one photo of two months ago
		new File(DeviceMedia.IMAGES.get(3)).setLastModified(System.currentTimeMillis() - 60L * 86400000);
		// A photo in a second folder, so the directory screen lists two folders.
		devicePhoto("/Pictures/Trip", "sea.jpg", 0x0000FF);
		ActivityPhotoDirectory dir = Robolectric.buildActivity(ActivityPhotoDirectory.class).setup().get();
		AdapterView<?> grid = (AdapterView<?>) dir.findViewById(R.id.mm_photo_directory_list);
		assertTrue(await(() -> grid.getAdapter() != null));
		// Two folders, with Camera first showing its four photos.
		assertEquals(2, grid.getAdapter().getCount());
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals("Camera", ((TextView) cell.findViewById(R.id.text_ywz_pd_grid_item)).getText().toString());
		assertEquals("4", ((TextView) cell.findViewById(R.id.text_ywz_pd_grid_photo_num)).getText().toString());

		grid.performItemClick(cell, 0, 0);
		Intent pick = shadowOf(dir).getNextStartedActivityForResult().intent;
		assertEquals(ActLookSelectPoto.class.getName(), pick.getComponent().getClassName());
		ActivityController<ActLookSelectPoto> picker = Robolectric.buildActivity(ActLookSelectPoto.class, pick).setup();
		AdapterView<?> photos = (AdapterView<?>) picker.get().findViewById(R.id.gallery1);
		assertEquals(4, photos.getAdapter().getCount());
		// These two clicks on the picker end the selection. The picker finishes with RESULT_OK,
		// which is polled.
		click(picker.get(), R.id.btn_phototxt_save);
		click(picker.get(), R.id.btn_top_right);
		assertTrue(await(() -> picker.get().isFinishing()));
		assertEquals(Activity.RESULT_OK, shadowOf(picker.get()).getResultCode());
		// All four photos are in the album, get server paths under /upload/, have one database row
		// each for the user and are in the upload manager's list.
		assertEquals(4, PhotoItemManager.getInstance().getLocalPhotos().size());
		assertTrue(await(() -> uploaded(PhotoItemManager.getInstance().getLocalPhotos())));
		assertTrue(PhotoItemManager.getInstance().getLocalPhotos().get(0).getPhotoUrl().startsWith("/upload/"));
		assertEquals(4, Globe.globe.databaseHelper.getPhotoItemDao().queryForEq("userId", Globe.globe.user.get_id()).size());
		assertEquals(4, PhotoItemUploadManager.getInstance().getList().getPhotoItemList().size());

		// Handing the picker's result to the directory screen makes it finish with RESULT_OK as
		// well.
		shadowOf(dir).receiveResult(pick, Activity.RESULT_OK, picker.get().getIntent());
		assertTrue(dir.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(dir).getResultCode());

		// newest month first: a row of 3 with its header and the divider to the next month, then a row of 1
		Activity album = Robolectric.buildActivity(ActivityMomPhoto.class).setup().get();
		ListView list = albumList(album);
		assertEquals(2, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		View second = list.getAdapter().getView(1, null, list);
		TextView month1 = (TextView) first.findViewById(R.id.yunweizhao_lt_date_num);
		TextView month2 = (TextView) second.findViewById(R.id.yunweizhao_lt_date_num);
		// Month numbers compare as integers; the second row's month must be smaller.
		assertTrue(Integer.parseInt(month2.getText().toString()) < Integer.parseInt(month1.getText().toString()));
		AdapterView<?> thumbs = (AdapterView<?>) first.findViewById(R.id.grid_yunweizhao_photo_area);
		// The first row holds three thumbnails, the photos dated now. The photo set back 60 days
		// sits alone in the second row.
		assertEquals(3, thumbs.getAdapter().getCount());
		assertEquals(View.VISIBLE, first.findViewById(R.id.txt_right_yunweizhao_area_fenge).getVisibility());
		assertEquals(View.GONE, second.findViewById(R.id.txt_right_yunweizhao_area_fenge).getVisibility());
		// Clicking the second thumbnail opens the gallery for the second album item, passing its
		// photo URL.
		thumbs.performItemClick(null, 1, 0);
		Intent open = shadowOf(album).getNextStartedActivityForResult().intent;
		assertEquals(PhotoItemManager.getInstance().getLocalPhotos().get(1).getPhotoUrl(), open.getStringExtra("photoItem"));
	}

	@Test
	public void cameraShotsAreReviewedAndImported() throws Exception {
		login();
		ActivityPhotoTaker taker = Robolectric.buildActivity(ActivityPhotoTaker.class).setup().get();
		// The preview's first child is the BabyCamera. surfaceCreated is called directly so it
		// sets up the camera that cameraOf reads.
		BabyCamera camera = (BabyCamera) ((android.view.ViewGroup) taker.findViewById(R.id.ywz_camera_preview)).getChildAt(0);
		camera.surfaceCreated(camera.getHolder());
		for (int i = 0; i < 3; i++) {
			click(taker, R.id.ywz_camera_capture);
			// The capture waits on autofocus, so the test fires the focus callback with success
			// and then idles the looper. DeviceCamera answers takePicture with a JPEG.
			shadowOf(cameraOf(camera)).invokeAutoFocusCallback(true, cameraOf(camera));
			shadowOf(taker.getMainLooper()).idle();
		}
		// Three shots; each has an image file and a thumbnail file on storage.
		assertEquals("3张", ((TextView) taker.findViewById(R.id.ywz_camera_selections)).getText().toString());
		PhotoItem shot = PhotoItemManager.getInstance().getCameraPhotoItems().get(0);
		assertTrue(new File(shot.getLocalUrl()).exists());
		assertTrue(new File(shot.getThumbnailLocalUrl()).exists());

		click(taker, R.id.ywz_camera_selections);
		Intent review = shadowOf(taker).getNextStartedActivityForResult().intent;
		ActivityPhotoFilterGallery gallery = Robolectric.buildActivity(ActivityPhotoFilterGallery.class, review).setup().get();
		TextView counter = (TextView) gallery.findViewById(R.id.ywz_take_photo_count);
		// The counter starts at 1. Moving left from the first photo gives a toast and does not
		// wrap around.
		assertEquals("第1张（共3张）", counter.getText().toString());
		click(gallery, R.id.btn_ywz_take_left);
		assertEquals("已经是第一张", ShadowToast.getTextOfLatestToast());
		click(gallery, R.id.btn_ywz_take_right);
		assertEquals("第2张（共3张）", counter.getText().toString());
		click(gallery, R.id.btn_ywz_camera_take_delete);
		// Deleting the second of three leaves two and shows the first; this is polled.
		assertTrue(await(() -> "第1张（共2张）".equals(counter.getText().toString())));
		click(gallery, R.id.btn_ywz_camera_take_confirm);
		// Confirm finishes with result code 18874373. Handed that result, the taker finishes with
		// result 1, empties its camera list and moves the two shots into the album, whose uploads
		// are polled.
		assertEquals(18874373, shadowOf(gallery).getResultCode());

		shadowOf(taker).receiveResult(review, 18874373, null);
		assertTrue(await(() -> taker.isFinishing()));
		assertEquals(1, shadowOf(taker).getResultCode());
		assertEquals(0, PhotoItemManager.getInstance().getCameraPhotoItems().size());
		assertEquals(2, PhotoItemManager.getInstance().getLocalPhotos().size());
		assertTrue(await(() -> uploaded(PhotoItemManager.getInstance().getLocalPhotos())));
	}

	@Test
	public void galleryMovesSavesCaptionsSetsWallpaperAndDeletes() throws Exception {
		login();
		for (int i = 0; i < 3; i++) {
			devicePhoto("/DCIM/Camera", "G" + i + ".jpg", 0x303030 * (i + 1));
		}
		importFolder("/DCIM/Camera");
		List<PhotoItem> album = PhotoItemManager.getInstance().getLocalPhotos();
		PhotoItem second = album.get(1);
		Intent open = new Intent(Globe.globe, ActivityPhotoGallery.class).putExtra("photoItem", second.getPhotoUrl());
		// The observer count before the gallery opens, compared at the end to check that closing
		// the gallery unregisters it.
		int observers = FileDownloadExecutor.getInstance().countObservers();
		ActivityController<ActivityPhotoGallery> c = Robolectric.buildActivity(ActivityPhotoGallery.class, open).setup();
		ActivityPhotoGallery g = c.get();
		ImageSwitcher sw = (ImageSwitcher) g.findViewById(R.id.imageswitcher_ywz_edit);
		EditText desc = (EditText) g.findViewById(R.id.edit_desc);
		assertTrue(await(() -> shows(g, sw)));
		desc.setText("第一次胎动");
		// Leaving the second photo saves the typed caption into it and clears the box for the
		// third photo, which has no caption.
		drag(sw.getCurrentView(), -150);
		assertEquals("第一次胎动", second.getPhotoDetail());
		assertEquals("", desc.getText().toString());
		assertTrue(shows(g, sw));
		// From the third and last photo, another left drag only shows a toast.
		drag(sw.getCurrentView(), -150);
		assertEquals("已经是最后一张", ShadowToast.getTextOfLatestToast());
		// The caption also reaches the upload manager's copy of the second photo.
		for (PhotoItem p : PhotoItemUploadManager.getInstance().getList().getPhotoItemList()) {
			if (p.getId() == second.getId()) assertEquals("第一次胎动", p.getPhotoDetail());
		}
		// Dragging right back to the second photo restores its caption. Two more drags reach the
		// first photo and then its first-photo toast.
		drag(sw.getCurrentView(), 150);
		assertEquals("第一次胎动", desc.getText().toString());
		drag(sw.getCurrentView(), 150);
		drag(sw.getCurrentView(), 150);
		assertEquals("已经是第一张", ShadowToast.getTextOfLatestToast());

		click(g, R.id.btn_ywz_edit_more);
		PopupWindow more = ReflectionHelpers.getField(g, "popupWindow");
		// The desktop entry passes currentBitmap to setBitmap, which the shadow records.
		more.getContentView().findViewById(R.id.btn_ywz_edit_popup_desktop).performClick();
		assertEquals(ReflectionHelpers.getField(g, "currentBitmap"), DeviceWallpaper.wallpaper);

		// deleting the first photo shows the one after it
		while (!g.isFinishing()) {
			// Each pass confirms the delete dialog. It then polls until the album is one item
			// shorter and the gallery has rebuilt its frames, or until the gallery finishes after
			// the last photo is gone.
			int left = album.size() - 1;
			ImageFrames before = ReflectionHelpers.getField(g, "frames");
			click(g, R.id.btn_ywz_edit_more);
			more = ReflectionHelpers.getField(g, "popupWindow");
			more.getContentView().findViewById(R.id.btn_ywz_edit_popup_delete).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			assertTrue(await(() -> album.size() == left && (left == 0 ? g.isFinishing() : showsNewFrames(g, sw, before))));
			// After the first photo is deleted, two remain, and the captioned photo is shown with
			// its caption.
			if (left == 2) {
				assertEquals("第一次胎动", desc.getText().toString());
			}
			// The upload manager's list shrinks along with the album.
			assertEquals(left, PhotoItemUploadManager.getInstance().getList().getPhotoItemList().size());
		}
		// closed, the gallery no longer hears of downloads
		c.pause().stop().destroy();
		assertEquals(observers, FileDownloadExecutor.getInstance().countObservers());
	}

	@Test
	public void deletingAPhotoDatedIntoAnotherMonthEmptiesThatMonth() throws Exception {
		login();
		devicePhoto("/DCIM/Camera", "M.jpg", 0x00FF00);
		PhotoItem up = importFolder("/DCIM/Camera").get(0);
		// dated two months back (as another device may), then loaded from the server
		up.setCustomTimeLong(up.getCreateTimeLong() - 60L * 86400000);
		// After the reload the photo makes up one entry of the yun list, its month. Deleting the
		// photo must remove that month entry too.
		PhotoItemManager.getInstance().updateItem(up);
		Globe.globe.databaseHelper.getPhotoItemDao().delete(up);
		PhotoItemManager.getInstance().initPhotoItems();
		assertEquals(1, PhotoItemManager.getInstance().getYunPhotoList().size());
		assertTrue(PhotoItemManager.getInstance().deleteItem(PhotoItemManager.getInstance().getLocalPhotos().get(0)));
		assertTrue(PhotoItemManager.getInstance().getYunPhotoList().isEmpty());
	}

	@Test
	public void photosOfAnotherDeviceAreLoadedAndDownloaded() throws Exception {
		login();
		devicePhoto("/DCIM/Camera", "D.jpg", 0xFF8800);
		PhotoItem up = importFolder("/DCIM/Camera").get(0);
		// a device with no album of its own
		Globe.globe.databaseHelper.getPhotoItemDao().delete(up);
		PhotoItemManager.getInstance().initPhotoItems();
		// The reloaded item keeps the server id but has no local file yet.
		PhotoItem p = PhotoItemManager.getInstance().getLocalPhotos().get(0);
		assertEquals(up.getId(), p.getId());
		assertFalse(new File(p.getLocalUrl()).exists());

		Activity a;
		// the download thread takes this lock before it writes, so the thumbnail arrives after the screen is up
		synchronized (FileDownloadExecutor.class) {
			a = Robolectric.buildActivity(ActivityMomPhoto.class).setup().get();
		}
		// The first row's first thumbnail shows the default image until the download ends, so the
		// test polls for an orange bitmap.
		ViewGroup thumbs = (ViewGroup) ((ViewGroup) albumList(a).getChildAt(0)).findViewById(R.id.grid_yunweizhao_photo_area);
		ImageView thumb = (ImageView) thumbs.getChildAt(0).findViewById(R.id.image_ywz_grid_item);
		// the downloaded photo (orange), not the default image
		assertTrue(await(() -> thumb.getDrawable() instanceof BitmapDrawable && orange(((BitmapDrawable) thumb.getDrawable()).getBitmap())));
		// The download also leaves a thumbnail file on storage.
		assertTrue(new File(p.getThumbnailLocalUrl()).exists());

		Intent open = new Intent(Globe.globe, ActivityPhotoGallery.class).putExtra("photoItem", p.getPhotoUrl());
		ActivityPhotoGallery g = Robolectric.buildActivity(ActivityPhotoGallery.class, open).setup().get();
		ImageSwitcher sw = (ImageSwitcher) g.findViewById(R.id.imageswitcher_ywz_edit);
		// Opening the gallery for the same photo downloads the full image and shows it.
		assertTrue(await(() -> shows(g, sw)));
		assertTrue(new File(p.getLocalUrl()).exists());
	}

	@Test
	public void failedDownloadLeavesNoFile() throws Exception {
		AccountTestSupport.awaitServer();
		String url = "/upload/gone.jpg"; // a file the server does not have
		FileDownloadExecutor.getInstance().addDownloadTask(url, null);
		// The task for a missing file ends without leaving a file at the local path for that URL.
		assertTrue(await(() -> !FileDownloadExecutor.getInstance().isDownloading(url)));
		assertFalse(new File(StoreUtil.getRealLocalFilePath("/hellobaby" + url)).exists());
	}

	@Test
	public void twoViewsOfAPictureBeingDownloadedBothGetIt() throws Exception {
		AccountTestSupport.awaitServer();
		AsyncImageLoader loader = new AsyncImageLoader(Globe.globe);
		// a picture on the server, not yet on the device
		String url = "/hellobaby/image/seed_1.png";
		List<Drawable> shown = new ArrayList<>();
		AsyncImageLoader.ImageCallback view = (d, u) -> shown.add(d);
		// The picture is not on the device yet, so loadDrawable returns null at once and answers
		// later through the callback. A second request made while the first is still running must
		// get its own callback with a bitmap.
		assertNull(loader.loadDrawable(url, view));
		assertNull(loader.loadDrawable(url, view));
		assertTrue(await(() -> shown.size() == 2));
		for (Drawable d : shown) {
			assertNotNull(((BitmapDrawable) d).getBitmap());
		}
		// a cleared loader still loads
		loader.clear();
		// After clear, the loader again returns null at once and calls back a third time.
		assertNull(loader.loadDrawable(url, view));
		assertTrue(await(() -> shown.size() == 3));
	}

	@Test
	public void slideshowPausesAndResumes() throws Exception {
		login();
		devicePhoto("/DCIM/Camera", "S0.jpg", 0xAA0000);
		devicePhoto("/DCIM/Camera", "S1.jpg", 0x00AA00);
		importFolder("/DCIM/Camera");
		ActivityPhotoPlayerGallery p = Robolectric.buildActivity(ActivityPhotoPlayerGallery.class).setup().get();
		ImageSwitcher sw = (ImageSwitcher) p.findViewById(R.id.imageswitcher_yxj_player);
		View bar = p.findViewById(R.id.yxj_photo_title_top_bar);
		// The player shows its first bitmap on create with the title bar hidden. Clicking the
		// switcher pauses the show and reveals the bar.
		assertTrue(shows(p, sw));
		assertEquals(View.GONE, bar.getVisibility());
		sw.performClick();
		assertEquals(View.VISIBLE, bar.getVisibility());
		Object shown = ReflectionHelpers.getField(p, "currentBitmap");
		// While paused, nine seconds of looper time pass without the bitmap changing.
		shadowOf(p.getMainLooper()).idleFor(Duration.ofSeconds(9));
		assertEquals(shown, ReflectionHelpers.getField(p, "currentBitmap"));
		// Continue hides the bar and moves to another photo at once. Four more seconds of looper
		// time bring yet another photo.
		click(p, R.id.btn_yxj_continue);
		assertEquals(View.GONE, bar.getVisibility());
		assertTrue(shown != ReflectionHelpers.getField(p, "currentBitmap") && shows(p, sw));
		shown = ReflectionHelpers.getField(p, "currentBitmap");
		shadowOf(p.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertTrue(shown != ReflectionHelpers.getField(p, "currentBitmap") && shows(p, sw));
		// Back finishes the player with RESULT_OK.
		p.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
	}

	/** a month of the image table in rows of photo cells: on a 640 px screen a 120 px day title and two 192 px cells */
	@Test
	@Config(qualifiers = "xhdpi")
	public void imageTableMonthFitsItsCellsToTheScreen() throws Exception {
		login();
		ContentValues v = new ContentValues();
		// A row in the older image table holding a photo file path, of type baby photo.
		v.put(UserImgTable._IMGPATH, devicePhoto("/DCIM/Camera", "M.jpg", 0x00AA00));
		v.put(UserImgTable._type, UserImgTable.TYPE_BABY_PHOTO);
		Globe.globe.getDB().insert(UserImgTable.imgTableName, null, v);
		HashMap<String, Object> month = new HashMap<>();
		// A month as PhotoAdpter reads it: _creattime is the current year and month, and _count is
		// 1.
		month.put("_creattime", new SimpleDateFormat("yyyy-MM").format(new Date()));
		month.put("_count", 1);
		Activity a = Robolectric.buildActivity(ActivityMomPhoto.class).setup().get();
		// The adapter is built directly with that one month, an empty map and null.
		PhotoAdpter photos = new PhotoAdpter(a, List.of(month), new HashMap<>(), null);
		assertEquals(1, photos.getCount());
		TableRow row = (TableRow) photos.getView(0, null, albumList(a)).findViewById(R.id.row1);
		// The row has three children, and the second child's width is the photo_item_width
		// dimension at xhdpi.
		assertEquals(3, row.getChildCount());
		assertEquals(a.getResources().getDimensionPixelSize(R.dimen.photo_item_width), row.getChildAt(1).getLayoutParams().width);
	}

	@Test
	public void editorSavesAndDeletesARowOfTheImageTable() throws Exception {
		login();
		SQLiteDatabase db = Globe.globe.getDB();
		String path = devicePhoto("/DCIM/Camera", "E.jpg", 0x00AAAA);
		ContentValues v = new ContentValues();
		v.put(UserImgTable._IMGPATH, path);
		v.put(UserImgTable._DESCIPTION, "旧的");
		v.put(UserImgTable._type, UserImgTable.TYPE_BABY_PHOTO);
		// insert returns the new row id. It goes into the intent along with the description and
		// path the editor shows.
		int id = (int) db.insert(UserImgTable.imgTableName, null, v);
		Intent open = new Intent(Globe.globe, ActivityEditPhoto.class).putExtra("_id", id)
				.putExtra(UserImgTable._DESCIPTION, "旧的").putExtra(UserImgTable._IMGPATH, path);

		ActivityEditPhoto e = Robolectric.buildActivity(ActivityEditPhoto.class, open).setup().get();
		EditText desc = (EditText) e.findViewById(R.id.edit_desc);
		assertEquals("旧的", desc.getText().toString());
		assertNotNull(((ImageView) e.findViewById(R.id.img_pic)).getDrawable());
		desc.setText("新的");
		click(e, R.id.btn_save);
		// Save writes the new description into the row and finishes with result code 18874370,
		// returning the text in its result intent.
		assertEquals(18874370, shadowOf(e).getResultCode());
		assertEquals("新的", shadowOf(e).getResultIntent().getStringExtra(UserImgTable._DESCIPTION));
		Cursor c = db.query(UserImgTable.imgTableName, null, null, null, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("新的", c.getString(c.getColumnIndex(UserImgTable._DESCIPTION)));
		c.close();

		// A second editor on the same intent. Delete removes the row and finishes with 18874371.
		e = Robolectric.buildActivity(ActivityEditPhoto.class, open).setup().get();
		click(e, R.id.btn_delete);
		assertEquals(18874371, shadowOf(e).getResultCode());
		c = db.query(UserImgTable.imgTableName, null, null, null, null, null, null);
		assertEquals(0, c.getCount());
		c.close();
	}

	static Camera cameraOf(BabyCamera c) {
		// Reads BabyCamera's private camera field so the test can fire that camera's autofocus
		// callback.
		return ReflectionHelpers.getField(c, "camera");
	}
}
