/*
 * Plays the local photos as a looping slideshow that shows the next photo every 4 seconds.
 * _runable moves mPosition and the ImageFrames cursor together, wraps to the first photo after the
 * last, and reposts itself. Tapping the switcher pauses the show and reveals the top bar, bottom
 * bar and continue button; a second tap or the continue button hides them and resumes. Leaving the
 * screen removes the pending run and clears frames.
 */
package com.syrorio.hellobaby;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.syrorio.hellobaby.db.PhotoItem;
import com.syrorio.hellobaby.imagecache.ImageFrames;
import com.syrorio.hellobaby.mgr.PhotoItemManager;
import com.syrorio.hellobaby.util.media.DynamicAnimation;
import com.syrorio.hellobaby.widget.TolerImageView;

import java.util.List;

public class ActivityPhotoPlayerGallery extends BaseActivity implements
		View.OnClickListener, ViewSwitcher.ViewFactory {

	private ImageSwitcher switcher;

	private Bitmap currentBitmap;
	private ImageFrames frames;
	private List<PhotoItem> items;
	private int mPosition = 0;
	private Handler _handle;
	private Runnable _runable;
	private View topView;
	private View bottomView;
	private ImageButton continueBtn;

	/**
	 * True while the show is stopped and the overlays are visible.
	 */
	private boolean isPause;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_player_gallery);
		initView(savedInstanceState);
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		title = "我的怀孕历程";
		items = PhotoItemManager.getInstance().getLocalPhotos();

		switcher = (ImageSwitcher) findViewById(R.id.imageswitcher_yxj_player);
		switcher.setFactory(this);

		Button leftTopBtn = (Button) findViewById(R.id.btn_top_left);
		leftTopBtn.setVisibility(View.VISIBLE);
		leftTopBtn.setBackgroundResource(R.drawable.icon_fanhui);
		leftTopBtn.setOnClickListener(this);

		topView = findViewById(R.id.yxj_photo_title_top_bar);
		topView.setVisibility(View.GONE);

		bottomView = findViewById(R.id.layout_yxj_bottom);
		bottomView.setVisibility(View.GONE);

		continueBtn = (ImageButton) findViewById(R.id.btn_yxj_continue);
		continueBtn.setVisibility(View.GONE);
		continueBtn.setOnClickListener(this);

		switcher.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isPause) {
					isPause = true;
					_handle.removeCallbacks(_runable);
					topView.setVisibility(View.VISIBLE);
					bottomView.setVisibility(View.VISIBLE);
					continueBtn.setVisibility(View.VISIBLE);
				} else {
					isPause = false;
					topView.setVisibility(View.GONE);
					bottomView.setVisibility(View.GONE);
					continueBtn.setVisibility(View.GONE);
					// Resuming posts without delay, so the next photo appears at once and the
					// 4-second interval restarts from it.
					_handle.post(_runable);
				}
			}
		});

		// The cursor starts at 0 while mPosition is also 0: the first photo is shown at once and
		// the first run, 4 seconds later, advances to the second.
		frames = new ImageFrames(1, items);
		frames.setCursor(0);

		_handle = new Handler();
		_runable = new Runnable() {
			@Override
			public void run() {
				// With 3 photos the positions run 0, 1, 2, then back to 0, because the last index
				// resets the cursor instead of moving next.
				if (mPosition == items.size() - 1) {
					frames.setCursor(0);
					mPosition = 0;

					currentBitmap = frames.getCurrentBitmap();
					BitmapDrawable bd = new BitmapDrawable(currentBitmap);
					DynamicAnimation.dynamic(
							ActivityPhotoPlayerGallery.this, switcher);
					// A recycled bitmap is not set, and the switcher keeps its previous image.
					if (!currentBitmap.isRecycled()) {
						switcher.setImageDrawable(bd);
					}
				} else {
					mPosition++;

					currentBitmap = frames.moveToNext();
					BitmapDrawable bd = new BitmapDrawable(currentBitmap);
					DynamicAnimation.dynamic(
							ActivityPhotoPlayerGallery.this, switcher);
					if (!currentBitmap.isRecycled()) {
						switcher.setImageDrawable(bd);
					}
				}
				// Reposting itself keeps the loop going until removeCallbacks is called with
				// _runable.
				_handle.postDelayed(this, 4000);

			}

		};
		// The first photo is shown directly, and the first advance comes 4 seconds later.
		currentBitmap = frames.getCurrentBitmap();
		switcher.setImageDrawable(new BitmapDrawable(currentBitmap));
		_handle.postDelayed(_runable, 4000);

		super.initView(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the callback ends the loop, so no run touches frames once they are cleared.
		_handle.removeCallbacks(_runable);
		frames.clear();
		System.gc();
	}

	@Override
	public void onBackPressed() {
		_handle.removeCallbacks(_runable);
		frames.clear();
		setResult(RESULT_OK);
		System.gc();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_yxj_continue:
			onContinueClick();
			break;
		case R.id.btn_top_left:
			// Same cleanup as onBackPressed, but the activity finishes without setting a result.
			frames.clear();
			_handle.removeCallbacks(_runable);
			finish();
			break;
		default:
			break;
		}
	}

	private void onContinueClick() {
		isPause = false;
		topView.setVisibility(View.GONE);
		bottomView.setVisibility(View.GONE);
		continueBtn.setVisibility(View.GONE);
		_handle.post(_runable);
	}

	@Override
	public View makeView() {
		TolerImageView i = new TolerImageView(this);
		i.setBackgroundColor(0xFF000000);
		i.setScaleType(ImageView.ScaleType.FIT_CENTER);
		i.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		return i;
	}
}
