/*
 * Shows the local photos one at a time in an ImageSwitcher, with an editable description for each
 * and a popup to delete the photo or set it as wallpaper. mPosition indexes items and is kept in
 * step with the ImageFrames cursor. Every move saves the edited text of the photo being left, then
 * shows the new photo's text and its bitmap, or a loading image when the bitmap is null. The
 * activity observes FileDownloadExecutor: each notified URL starts a LoadingComicTask, which
 * refreshes the matching frame and repaints only when that frame is the photo on screen.
 */
package com.syrorio.hellobaby;

import android.app.Activity;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.syrorio.hellobaby.db.PhotoItem;
import com.syrorio.hellobaby.imagecache.ImageFrames;
import com.syrorio.hellobaby.mgr.PhotoItemManager;
import com.syrorio.hellobaby.util.FileDownloadExecutor;
import com.syrorio.hellobaby.util.ProgressJob;
import com.syrorio.hellobaby.util.ProgressJobUtil;
import com.syrorio.hellobaby.util.QueryListener;
import com.syrorio.hellobaby.util.UIHelper;
import com.syrorio.hellobaby.widget.DragImageView;
import com.syrorio.hellobaby.widget.FlipListener;

import java.io.IOException;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class ActivityPhotoGallery extends Activity implements View.OnClickListener,
		Observer, ViewSwitcher.ViewFactory,FlipListener {

	/**
	 * Minimum horizontal speed, in the pixels per second GestureDetector reports, that a fling
	 * needs before it turns the photo.
	 */
	private static final float MIN_FLING_VELOCITY = 10f;
	private ImageSwitcher switcher;

	private Bitmap currentBitmap;
	private ImageFrames frames;
	private List<PhotoItem> items;
	/**
	 * Index into items of the photo on screen; it must stay within 0 to items.size() - 1, because
	 * every move reads items.get(mPosition).
	 */
	private int mPosition = 0;
	private Handler _handle;
	/**
	 * Initial paint task; moves cancel it with removeCallbacks so a late run cannot overwrite the
	 * photo just moved to, and deletePhotoItem posts it again after rebuilding frames.
	 */
	private Runnable _runable;
	private PopupWindow popupWindow;
	private ImageButton moreBtn;
	private EditText descEdit;
	private GestureDetector mGestureDetector;
	/**
	 * Held by both moves and both halves of LoadingComicTask, so a refresh does not read mPosition
	 * and frames in the middle of a move.
	 */
	private Object lock = new Object();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_photo_gallery);
		initView(savedInstanceState);
		FileDownloadExecutor.getInstance().addObserver(this);
	}

	/** Registers a touch listener on the given view that feeds swipe
	 * gestures to the gesture detector and hides the soft keyboard.
	 */
	private void setupOnTouchListeners(View rootView) {
		mGestureDetector = new GestureDetector(this, new MyGestureListener());
		View.OnTouchListener gestureListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				mGestureDetector.onTouchEvent(event);
				 // Every touch on the photo also closes the keyboard opened for descEdit;
				 // returning true keeps the rest of the gesture coming to this listener.
				 InputMethodManager imm =  (InputMethodManager) ActivityPhotoGallery.this.getSystemService(INPUT_METHOD_SERVICE);
				 imm.hideSoftInputFromWindow(descEdit.getWindowToken(),0);
				return true;
			}
		};
		rootView.setOnTouchListener(gestureListener);
	}

	/**
	 * Returns 0 when no URL matches, so an unknown URL in the extra opens the gallery at the first
	 * photo.
	 */
	private int findPhotoIndexByUrl(final List<PhotoItem> photos, final String url){
		for(int i=0;i<photos.size();i++){
			final PhotoItem photo = photos.get(i);
			String photoUrl = photo.getPhotoUrl();
			if(photoUrl.equals(url)){
				return i;
			}
		}
		return 0;
	}

	public void initView(Bundle savedInstanceState) {
		items = PhotoItemManager.getInstance().getLocalPhotos();
		// The caller passes the URL of the photo to open under the "photoItem" extra, not the item
		// itself.
		final String url = getIntent().getStringExtra("photoItem");
		switcher = (ImageSwitcher) findViewById(R.id.imageswitcher_ywz_edit);
		switcher.setFactory(this);
		setupOnTouchListeners(findViewById(R.id.imageswitcher_ywz_edit));
		final int index = findPhotoIndexByUrl(items, url);
		frames = new ImageFrames(2, items);
		// The cursor is placed on the requested photo; _runable then copies it back into
		// mPosition.
		frames.setCursor(index);

		_handle = new Handler();
		_runable = new Runnable() {
			@Override
			public void run() {
				currentBitmap = frames.getCurrentBitmap();
				mPosition = frames.getCursor();
				String text;
				if(items.get(mPosition).getPhotoDetail() != null){
					text = items.get(mPosition).getPhotoDetail();
				}
				else{
					text = "";
				}
				descEdit.setText(text);
				if (currentBitmap == null) {
					switcher.setImageResource(R.drawable.comic_loading);
				} else {
					BitmapDrawable bd = new BitmapDrawable(getResources(),
							currentBitmap);
					switcher.setImageDrawable(bd);
				}
			}

		};
		// Posted rather than run at once: descEdit, which _runable writes to, is only assigned at
		// the end of initView.
		_handle.post(_runable);

		ImageView leftBtn = (ImageView) findViewById(R.id.btn_ywz_left);
		// The arrow buttons stay hidden, so navigation comes from swipes and DragImageView flips,
		// though their clicks are still routed to onClick.
		leftBtn.setVisibility(View.GONE);
		leftBtn.setOnClickListener(this);

		ImageView rightBtn = (ImageView) findViewById(R.id.btn_ywz_right);
		rightBtn.setVisibility(View.GONE);
		rightBtn.setOnClickListener(this);

		moreBtn = (ImageButton) findViewById(R.id.btn_ywz_edit_more);
		moreBtn.setOnClickListener(this);

		descEdit = (EditText) findViewById(R.id.edit_desc);
	}

	/**
	 * Advances one photo and returns true if a later photo exists; at the last one it only shows a
	 * toast. With an empty list size() - 1 is -1, so neither branch runs and it returns false.
	 */
	private boolean moveToNext(){
		boolean move = false;
		synchronized (lock) {
			if (mPosition < items.size() - 1) {
				_handle.removeCallbacks(_runable);
				switcher.setInAnimation(AnimationUtils.loadAnimation(this,
						R.anim.slide_in_right));
				switcher.setOutAnimation(AnimationUtils.loadAnimation(this,
						R.anim.slide_out_left));
				{
					String text = descEdit.getText().toString();
					// Must run before mPosition changes, because descEdit is overwritten with the
					// next photo's text just after.
					updatePhotoDesc(items.get(mPosition),text);
				}
				currentBitmap = frames.moveToNext();
				mPosition++;
				String text;
				if(items.get(mPosition).getPhotoDetail() != null){
					text = items.get(mPosition).getPhotoDetail();
				}
				else{
					text = "";
				}
				descEdit.setText(text);
				if (currentBitmap == null) {
					switcher.setImageResource(R.drawable.comic_loading);
				} else {
					BitmapDrawable bd = new BitmapDrawable(getResources(),
							currentBitmap);
					switcher.setImageDrawable(bd);
				}
				move = true;
			} else if (mPosition == items.size() - 1) {
				_handle.removeCallbacks(_runable);
				Toast.makeText(this, "已经是最后一张", Toast.LENGTH_SHORT).show();
			}
		}
		return move;
	}

	/**
	 * An unchanged description causes no write. A change is stored through PhotoItemManager only
	 * for items with a positive id; other items keep it in memory. Example: detail null and text
	 * "" count as different, so the detail becomes "".
	 */
	private void updatePhotoDesc(final PhotoItem item,final String text){
		if(!text.equals(item.getPhotoDetail())){
			item.setPhotoDetail(text);
			if(item.getId()>0){
				PhotoItemManager.getInstance().updateItem(item);
			}
		}
	}

	/**
	 * Mirror of moveToNext with the slide directions reversed; at index 0 it shows a toast and
	 * returns false.
	 */
	private boolean moveToPrev(){
		boolean move = false;
		synchronized (lock) {
			if (mPosition > 0) {
				_handle.removeCallbacks(_runable);
				switcher.setInAnimation(AnimationUtils.loadAnimation(this,
						R.anim.slide_in_left));
				switcher.setOutAnimation(AnimationUtils.loadAnimation(this,
						R.anim.slide_out_right));

				{
					String text = descEdit.getText().toString();
					updatePhotoDesc(items.get(mPosition), text);
				}

				currentBitmap = frames.moveToPrev();
				mPosition--;

				String text;
				if(items.get(mPosition).getPhotoDetail() != null){
					text = items.get(mPosition).getPhotoDetail();
				}
				else{
					text = "";
				}
				descEdit.setText(text);
				if (currentBitmap == null) {
					switcher.setImageResource(R.drawable.comic_loading);
				} else {
					BitmapDrawable bd = new BitmapDrawable(getResources(),
							currentBitmap);
					switcher.setImageDrawable(bd);
				}
				move = true;
			} else {
				Toast.makeText(this, "已经是第一张", Toast.LENGTH_SHORT).show();
			}
		}
		return move;
	}

	@Override
	protected void onDestroy() {
		// Unregistering here means later download notices no longer start tasks for this activity.
		frames.stop();
		FileDownloadExecutor.getInstance().deleteObserver(this);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// The photo on screen has not been saved by any move, so its text is stored before leaving
		// with RESULT_OK.
		String text = descEdit.getText().toString();
		updatePhotoDesc(items.get(mPosition), text);
		frames.stop();
		setResult(RESULT_OK);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_ywz_left:
			moveToPrev();
			break;
		case R.id.btn_ywz_right:
			moveToNext();
			break;
		case R.id.btn_ywz_edit_more:
			onMoreClick();
			break;
		// These popup ids only arrive after onMoreClick has built popupWindow, which is dismissed
		// once the action returns.
		case R.id.btn_ywz_edit_popup_delete:
			onDeleteClick();
			popupWindow.dismiss();
			break;
		case R.id.btn_ywz_edit_popup_desktop:
			onDesktopClick();
			popupWindow.dismiss();
			break;
		case R.id.btn_ywz_edit_popup_cancel:
			popupWindow.dismiss();
			break;
		default:
			break;
		}
	}

	private void onDesktopClick() {
		WallpaperManager wallpaperManager = WallpaperManager
				.getInstance(ActivityPhotoGallery.this);
		try {
			// While the loading image shows, currentBitmap is null and the click does nothing; a
			// failure from the wallpaper service is only printed.
			if (currentBitmap != null) {
				wallpaperManager.setBitmap(currentBitmap);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void deletePhotoItem(){
		final PhotoItem item = items.get(mPosition);
		ProgressJob deleteJob = new ProgressJob() {

			@Override
			public void run() {
				PhotoItemManager.getInstance().deleteItem(item);
			}

			@Override
			public void runAfterOnUI() {
				// When the first photo is deleted the next one has moved up to index 0; otherwise it
				// steps back to the previous photo.
				if(mPosition == 0){
					mPosition = 0;
				}
				else{
					mPosition--;
				}
				// Old frames are stopped first. With no photos left the activity finishes;
				// otherwise new frames start at the adjusted position and _runable repaints.
				// Example: deleting the third of five photos leaves mPosition at 1.
				frames.stop();
				if(items.size() == 0){
					finish();
				}
				else{
					frames = new ImageFrames(2, items);
					frames.setCursor(mPosition);
					_handle.post(_runable);
				}

			}
		};
		// The position and frames are only changed in runAfterOnUI, after deleteItem has run.
		ProgressJobUtil.doProgressTask(this,deleteJob,"正在处理，请稍候");
	}

	private void onDeleteClick() {
		UIHelper.queryDialog(this, "提示","您确定要删除吗？", new QueryListener(){

			@Override
			public void doAfterQuery(boolean b) {
				if(b){
					deletePhotoItem();
				}
			}});
	}

	private void onMoreClick() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.ywz_photo_edit_more_popup, null);
		popupWindow = new PopupWindow(view);
		Button deleteBtn = (Button) view
				.findViewById(R.id.btn_ywz_edit_popup_delete);
		Button desktopBtn = (Button) view
				.findViewById(R.id.btn_ywz_edit_popup_desktop);
		Button cancelBtn = (Button) view
				.findViewById(R.id.btn_ywz_edit_popup_cancel);
		deleteBtn.setOnClickListener(this);
		desktopBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);

		// The background drawable, together with setOutsideTouchable, lets a touch outside the
		// popup close it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setWidth(FrameLayout.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(FrameLayout.LayoutParams.WRAP_CONTENT);
		popupWindow.showAsDropDown(moreBtn, 0, -280);
	}

	@Override
	public View makeView() {
		// Each DragImageView reports flips to this activity, so flipLeft and flipRight drive
		// moveToPrev and moveToNext and return whether a move happened.
		DragImageView i = new DragImageView(this);
		i.setmActivity(this);
		i.setFlipListener(this);
		i.setBackgroundColor(0xFF000000);
		i.setScaleType(ImageView.ScaleType.FIT_CENTER);
		i.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		return i;
	}

	@Override
	public boolean flipLeft() {
		return moveToPrev();
	}

	@Override
	public boolean flipRight() {
		return moveToNext();
	}

	@Override
	public void update(Observable observable, final Object object) {
		if (observable instanceof FileDownloadExecutor) {
			final String url = (String) object;
			// AsyncTask.execute is called on the UI thread, whatever thread the notice arrives on.
			runOnUiThread(new Runnable(){

				@Override
				public void run() {
					new LoadingComicTask().execute(url);
				}

			});
		}
	}

	/**
	 * doInBackground refreshes whichever frame matches the URL: the current photo, the next one or
	 * the previous one. It returns the URL only when the current photo matched, and null
	 * otherwise. Example: at mPosition 3, a URL equal to item 4's refreshes the next frame and
	 * returns null.
	 */
	private class LoadingComicTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			synchronized (lock) {
				PhotoItem item = items.get(mPosition);
				String curUrl = item.getPhotoUrl();
				if (curUrl.equals(params[0])) {
					frames.refreshCurrent();
				} else {
					if (mPosition + 1 < items.size()) {
						item = items.get(mPosition + 1);
						curUrl = item.getPhotoUrl();
						if (curUrl.equals(params[0])) {
							frames.refreshNext();
						}
					}
					if (mPosition - 1 >= 0) {
						item = items.get(mPosition - 1);
						curUrl = item.getPhotoUrl();
						if (curUrl.equals(params[0])) {
							frames.refreshPrev();
						}
					}
					curUrl = null;
				}
				return curUrl;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			synchronized (lock) {
				// Checked again because a swipe may have changed mPosition between the two halves;
				// the animations are cleared so the refreshed bitmap replaces the same photo
				// without sliding.
				if (result != null && result.equals(items.get(mPosition).getPhotoUrl())) {
					currentBitmap = frames.getCurrentBitmap();
					BitmapDrawable bd = new BitmapDrawable(getResources(),
							currentBitmap);
					switcher.setInAnimation(null);
					switcher.setOutAnimation(null);
					switcher.setImageDrawable(bd);
				}
			}
		}

	}

	private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Counts as a swipe only when the motion is mostly horizontal and faster than
			// MIN_FLING_VELOCITY. A positive X velocity means a rightward fling, which shows the
			// previous photo.
			if (Math.abs(velocityY) <= Math.abs(velocityX)
					&& Math.abs(velocityX) > MIN_FLING_VELOCITY) {
				System.out.println(velocityX);
				if (velocityX > 0) {
					moveToPrev();
				} else {
					moveToNext();
				}
			}
			// The fling is consumed even when it is too slow or mostly vertical.
			return true; 
		}
	}
}
