/*
 * Full-screen pager over the images of one timeline entry, which arrive as a serialized FileUrls
 * under "filePaths". The title shows position and total and updates on each page change. The
 * delete button removes the current image either locally, when its id is -1, or after a background
 * call to TimeLineManager whose result comes back through topHandler to dohandleMsg. Each removal
 * writes the shortened list back into the launching Intent and sets it as the RESULT_OK result,
 * and the screen finishes when the list becomes empty.
 */
package com.syrorio.hellobaby.timeline;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.syrorio.hellobaby.BaseActivity;
import com.syrorio.hellobaby.R;
import com.syrorio.hellobaby.mgr.TimeLineManager;
import com.syrorio.hellobaby.util.AppException;
import com.syrorio.hellobaby.util.MsgWhat;

import de.greenrobot.event.EventBus;

/**
 * 查看图片：从 selectPos 开始左右翻页；canDel 时可删除当前图片（已上传的同时从服务器删除），
 * 结果 RESULT_OK 带回修改后的 filePaths。
 */
public class ActivityImageReader extends BaseActivity {
	ViewPager pager;
	FileUrls fileurls;
	/**
	 * Entry id sent with each deletion and stamped on the response; it is 0 when the Intent has
	 * none.
	 */
	int timelineId;
	DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.loading)
			.cacheInMemory(true).cacheOnDisk(true).build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_image_pager);
		fileurls = (FileUrls) getIntent().getSerializableExtra("filePaths");
		timelineId = getIntent().getIntExtra("timelineId", 0);
		initView(savedInstanceState);
		Button btnDel = (Button) findViewById(R.id.btn_top_right);
		btnDel.setText("删除");
		btnDel.setVisibility(getIntent().getBooleanExtra("canDel", true) ? View.VISIBLE : View.GONE);
		btnDel.setOnClickListener(this);
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ImagePagerAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPosition();
			}
		});
		pager.setCurrentItem(getIntent().getIntExtra("selectPos", 0));
		showPosition();
		// The result is set up front, so leaving without deleting anything still returns RESULT_OK
		// with the original list.
		setResult(RESULT_OK, getIntent());
	}

	private void showPosition() {
		// The count is 1-based for display: page index 1 of 5 images shows as 2/5.
		setTitle((TextView) findViewById(R.id.txt_top_title),
				(pager.getCurrentItem() + 1) + "/" + fileurls.getTimefileList().size());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() != R.id.btn_top_right)
			return;
		// pos and item are captured at click time, and pos travels in arg1. The page that gets
		// removed is therefore the one that was visible when delete was pressed.
		final int pos = pager.getCurrentItem();
		final FileItem item = fileurls.getTimefileList().get(pos);
		// 本地图片尚未上传，只从列表中去掉
		if (item.getId() == -1) {
			removePhoto(pos);
			return;
		}
		openProgress("请稍候...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				try {
					RespTimelinePhotoEdit resp = TimeLineManager.getInstance().deletePhoto(timelineId, item.getId());
					// The server status code becomes msg.what, so removePhoto runs only for
					// MsgWhat.SUCCESS; other codes are left to the base handler.
					msg.what = resp.getStatusCode();
					msg.obj = resp;
					if (msg.what == MsgWhat.SUCCESS) {// 通知时间轴刷新该条目的图片
						// Stamped on the response so that EventBus subscribers can tell which
						// entry's images changed.
						resp.setTimelineId(timelineId);
						EventBus.getDefault().post(resp);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception, a failed network call included, is reported to the base
					// handler as LOCAL_FAIL.
					msg.what = MsgWhat.LOCAL_FAIL;
					msg.obj = AppException.http(1);
				}
				msg.arg1 = pos;
				topHandler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	public void dohandleMsg(Message msg) {
		if (msg.what == MsgWhat.SUCCESS) {
			closeProgress();
			removePhoto(msg.arg1);
		}
		// The base class still sees every message, including a success message after the image has
		// been removed.
		super.dohandleMsg(msg);
	}

	private void removePhoto(int pos) {
		fileurls.getTimefileList().remove(pos);
		getIntent().putExtra("filePaths", fileurls);
		setResult(RESULT_OK, getIntent());
		// Once the last image is gone there is nothing left to page through, so the screen closes
		// with the empty list as its result.
		if (fileurls.getTimefileList().size() == 0) {
			finish();
			return;
		}
		pager.getAdapter().notifyDataSetChanged();
		showPosition();
	}

	class ImagePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return fileurls.getTimefileList().size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE for every page makes notifyDataSetChanged rebuild all pages,
			// so after a removal no page keeps showing a deleted image.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = getLayoutInflater().inflate(R.layout.item_pager_image, container, false);
			final View loading = page.findViewById(R.id.loading);
			String uri = fileurls.getTimefileList().get(position).getUrl();
			ImageLoader.getInstance().displayImage(uri.startsWith("http://") ? uri : "file://" + uri,
					(ImageView) page.findViewById(R.id.image), options, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							// The spinner is hidden on both success and failure; on failure the
							// options show the loading drawable in place of the image.
							loading.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							loading.setVisibility(View.GONE);
						}
					});
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
