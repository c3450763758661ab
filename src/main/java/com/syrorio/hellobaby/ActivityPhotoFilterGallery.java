/*
 * Shows photos just taken with the camera one at a time in an ImageSwitcher, with a counter and
 * left/right moves by button or horizontal fling. Bitmaps come from an ImageFrames built over
 * PhotoItemManager's camera item list, and mPosition mirrors its cursor. _runable redraws the
 * current frame and is posted on start and after each delete; manual moves cancel it while it is
 * still pending. Confirm, capture and back finish with result codes for the caller. Delete removes
 * the current item in a background task and rebuilds the frames.
 */
package com.syrorio.hellobaby;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.syrorio.hellobaby.db.PhotoItem;
import com.syrorio.hellobaby.imagecache.ImageFrames;
import com.syrorio.hellobaby.mgr.PhotoItemManager;
import com.syrorio.hellobaby.widget.TolerImageView;

import java.util.List;

public class ActivityPhotoFilterGallery extends Activity implements View.OnClickListener,ViewSwitcher.ViewFactory{


	/**
	 * Counter text, with the photo number first and then the total: position 0 of 5 reads
	 * 第1张（共5张）.
	 */
	private static final String COUNTER_EXP = "第%d张（共%d张）";

	/** Fling velocity in pixels per second. */
	private static final float   MIN_FLING_VELOCITY = 10;
	
	// 拍摄照片的imagePaths
	private List<PhotoItem> items;
	
	/**
	 * Zero-based index into items of the photo on screen; each move keeps it in step with the
	 * frames' cursor.
	 */
	private int mPosition = 0;
	
	private GestureDetector mGestureDetector;
	private Bitmap currentBitmap;
	private ImageSwitcher switcher;
	private ProgressDialog progressDialog;
	private ImageFrames frames;
	private Handler _handle;
	private Runnable _runable;
	private TextView photoCounter;

	/**
	 * Guards the two move methods so one move runs start to finish before the next.
	 */
	private Object lock  = new Object();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_take_photo_gallery);
		initView(savedInstanceState);
	}

	/**
	 * The user cannot cancel the dialog; it stays until closeProgress.
	 */
	protected void openProgress(String info) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle("提示");
		progressDialog.setMessage(info);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
	protected void closeProgress() {
		// The null check makes calls with no dialog opened, as on first display, do nothing.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
		}
	}
	private void setupOnTouchListeners(View rootView) {
		mGestureDetector = new GestureDetector(this, new MyGestureListener());
		View.OnTouchListener rootListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mGestureDetector.onTouchEvent(event);
				// Returning true claims the down event, so the detector keeps receiving the rest
				// of the gesture and can see a fling.
				return true;
			}
		};
		rootView.setOnTouchListener(rootListener);
	}
	
	public String getCount(){
		return String.format(COUNTER_EXP, mPosition + 1, items.size());
	}
	
	public void initView(Bundle savedInstanceState) {
		items = PhotoItemManager.getInstance().getCameraPhotoItems();
		switcher = (ImageSwitcher)findViewById(R.id.imageswitcher_ywz_take_edit);
		switcher.setFactory(this);
		setupOnTouchListeners(switcher);
		photoCounter=(TextView)findViewById(R.id.ywz_take_photo_count);
		// The frames start at item 0, matching the starting value of mPosition.
		frames =new ImageFrames(2, items);
		frames.setCursor(0);
		
		_handle = new Handler();
		// Posted rather than run at once. It reads the position back from the frames, which after
		// a delete point at the new current photo.
		_runable = new Runnable() {
			@Override
			public void run() {
				currentBitmap=frames.getCurrentBitmap();
				mPosition = frames.getCursor();
				BitmapDrawable bd = new BitmapDrawable(currentBitmap);
				switcher.setImageDrawable(bd);
				photoCounter.setText(getCount());
				closeProgress();
			}
		};
		_handle.post(_runable);
		
		ImageView leftBtn = (ImageView)findViewById(R.id.btn_ywz_take_left);
		leftBtn.setOnClickListener(this);
		
		ImageView rightBtn = (ImageView)findViewById(R.id.btn_ywz_take_right);		
		rightBtn.setOnClickListener(this);
		
		View confirmBtn = findViewById(R.id.btn_ywz_camera_take_confirm);
		confirmBtn.setOnClickListener(this);
		
		View deleteBtn = findViewById(R.id.btn_ywz_camera_take_delete);
		deleteBtn.setOnClickListener(this);
		
		View captureBtn = findViewById(R.id.btn_ywz_camera_take_capture);
		captureBtn.setOnClickListener(this);
	}
	
	private void moveToNext() {
		synchronized (lock) {
		if (mPosition < items.size()-1) {
			// A pending initial or post-delete redraw is cancelled so it cannot overwrite the
			// photo just moved to.
			_handle.removeCallbacks(_runable);
			switcher.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_right));
			switcher.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_left));
			
			currentBitmap = frames.moveToNext();
			mPosition++;
			photoCounter.setText(getCount());
			BitmapDrawable bd = new BitmapDrawable(currentBitmap);
			switcher.setImageDrawable(bd);
		}else if (mPosition == items.size()-1 ) {
			_handle.removeCallbacks(_runable);
			Toast.makeText(this, "已经是最后一张", Toast.LENGTH_SHORT).show();
		}
		}
	}
	
	private void moveToPrev() {
		synchronized (lock) {
		if (mPosition > 0) {
			_handle.removeCallbacks(_runable);
			switcher.setInAnimation(AnimationUtils.loadAnimation(this,R.anim.slide_in_left));
			switcher.setOutAnimation(AnimationUtils.loadAnimation(this,R.anim.slide_out_right));
			currentBitmap = frames.moveToPrev();
			mPosition--;
			photoCounter.setText(getCount());
			BitmapDrawable bd = new BitmapDrawable(currentBitmap);
			switcher.setImageDrawable(bd);
		} else {
			Toast.makeText(this, "已经是第一张", Toast.LENGTH_SHORT).show();
		}
		}
	}

	@Override
	protected void onDestroy() {
		frames.stop();
		super.onDestroy();
	}
	@Override
	public void onBackPressed() {
		// Back clears the frames and returns the same code as the capture button.
		frames.clear();
		System.gc();
		this.setResult(18874374);
		super.onBackPressed();
	}
	
	public void onDelete() {
		this.openProgress("正在删除");
		// The switcher is emptied before the task drops the item.
		switcher.setImageDrawable(null);
		new DeletePhotoTask().execute(0);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_ywz_take_left:
			this.moveToPrev();
			break;
		case R.id.btn_ywz_take_right:
			this.moveToNext();
			break;
		case R.id.btn_ywz_camera_take_confirm:
			this.setResult(18874373);
			this.finish();
			break;
		case R.id.btn_ywz_camera_take_capture:
			this.setResult(18874374);
			this.finish();
			break;
		case R.id.btn_ywz_camera_take_delete:
			onDelete();
			break;
		default:
			break;
		}
	}
	
	
	private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {				
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Only mostly horizontal flings faster than MIN_FLING_VELOCITY move. For example,
			// vx=800 with vy=-100 goes to the previous photo, vx=-800 goes to the next, and vx=50
			// with vy=300 does nothing.
			if ((Math.abs(velocityY) <= Math.abs(velocityX))
					&& (Math.abs(velocityX) > MIN_FLING_VELOCITY)) {
				System.out.println(velocityX);
				if (velocityX > 0) {
					moveToPrev();
					return true;
				} else {
					moveToNext();
					return true;
				}
			}
			// Every fling is reported as consumed, whether it moved or not.
			return true;
		}
	}

	@Override
	public View makeView() {
		TolerImageView i = new TolerImageView(this);
		i.setBackgroundColor(0xFF000000);
		i.setScaleType(ImageView.ScaleType.FIT_CENTER);
		i.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		return i;
	}
	private class DeletePhotoTask extends AsyncTask<Integer, ProgressDialog, Integer> {
		protected Integer doInBackground(Integer... params) {
			// Runs off the UI thread, removing the item at mPosition and then stepping back. With
			// three photos, deleting the third leaves mPosition at 1 on the new last photo;
			// deleting the first keeps 0, now the former second photo.
			items.remove(mPosition);
			if(mPosition!=0) mPosition--;
			// The old frames are stopped before new ones replace them.
			frames.stop();
			if(items.size()==0){
				//没有照片，返回去
				ActivityPhotoFilterGallery.this.setResult(18874374);
				finish();
			}
			//重置控件引用和图片
			frames=new ImageFrames(2, items);
			frames.setCursor(mPosition);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// This redraw also closes the deleting dialog opened by onDelete.
					_handle.post(_runable);	
				}
			});
			return 0;
		}
	}


}
