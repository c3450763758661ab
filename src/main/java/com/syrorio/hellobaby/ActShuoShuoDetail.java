/*
 * Shows one stored post, looked up by the "shuoshuo_id" intent extra, with its title, time, text
 * and icons for whichever media it has. Back, mark, delete, share and the media icons all go to
 * onClick. A background thread downloads any media file that is missing locally. Toggling the mark
 * and deleting call ContentManager on worker threads, then return to the UI thread to close the
 * progress, refresh or finish. They also set RESULT_OK so the calling screen knows to reload. The
 * item field is loaded in onCreate before initView and is read by every later step.
 */
package com.syrorio.hellobaby;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.syrorio.hellobaby.db.ShuoShuoTable;
import com.syrorio.hellobaby.mgr.ContentManager;
import com.syrorio.hellobaby.util.AndroidTool;
import com.syrorio.hellobaby.util.HttpClientHelper;
import com.syrorio.hellobaby.util.StoreUtil;
import com.syrorio.hellobaby.util.media.MediaRecorderFunc;
import com.talvevio.common.utils.StringUtils;

import java.io.File;
import java.sql.SQLException;
import java.util.Date;

/**
 * 说说详情：标题、时间、内容和媒体；可标记为里程碑、删除、分享。内容有变化时返回RESULT_OK
 */
public class ActShuoShuoDetail extends BaseActivity {

	private ShuoShuoTable item;
	private Handler progress = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_shuo_detail);
		try {
			// The extra defaults to 0 when absent; the row read here is the object the views, the
			// download thread and both worker actions share.
			item = globe.getDbHelper().getshuosDao().queryForId(getIntent().getIntExtra("shuoshuo_id", 0));
		} catch (SQLException e) {
			e.printStackTrace();
		}
		initView(savedInstanceState);
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		((TextView) findViewById(R.id.shuoshuo_title_detail)).setText(item.getTitle());
		((TextView) findViewById(R.id.shuoshuo_time_detail)).setText(AndroidTool.dateformat_ymdhm.format(new Date(item.getMills())));
		((TextView) findViewById(R.id.txt_content_detail)).setText(item.getTxtContent());
		// Each icon is hidden when its path is empty, so the matching media case in onClick can
		// only fire for media the post has.
		showMedia(R.id.img_pic_detail, item.getImgPath());
		showMedia(R.id.img_audio_detail, item.getAudioPath());
		showMedia(R.id.img_video_detail, item.getVideoPath());
		showMark();
		for (int id : new int[] { R.id.btn_back_detail, R.id.btn_biaoji_detail, R.id.btn_delete_detail, R.id.btn_share_detail }) {
			findViewById(id).setOnClickListener(this);
		}
		// 其他设备发的说说，本地没有媒体文件时从服务器下载
		new Thread() {
			public void run() {
				// Empty paths are skipped. Only files absent under the local root are fetched, so
				// reopening the screen does not download again.
				for (String path : new String[] { item.getImgPath(), item.getAudioPath(), item.getVideoPath() }) {
					File file = StringUtils.isEmpty(path) ? null : new File(StoreUtil.getRealLocalFilePath(path));
					if (file != null && !file.exists()) {
						// The parent directory is created first because the download writes
						// straight to file.getPath().
						file.getParentFile().mkdirs();
						try {
							HttpClientHelper.getNetFile(StoreUtil.getRealNetFilePath(path), progress, file.getPath());
						} catch (Exception e) {
							// A failed download is logged and the loop moves on to the next path.
							e.printStackTrace();
						}
					}
				}
			}
		}.start();
	}

	private void showMedia(int viewId, String path) {
		View v = findViewById(viewId);
		v.setVisibility(StringUtils.isEmpty(path) ? View.GONE : View.VISIBLE);
		v.setOnClickListener(this);
	}

	private void showMark() {
		findViewById(R.id.txt_biaoji_detail).setVisibility(item.isMileStore() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back_detail:
			finish();
			break;
		case R.id.btn_share_detail:
			showCenterToast("开发中");
			break;
		case R.id.img_pic_detail:
			// The viewer gets the local path, which may not exist yet if the download thread is
			// still running.
			MediaRecorderFunc.playImgUseSystem(this, StoreUtil.getRealLocalFilePath(item.getImgPath()));
			break;
		case R.id.img_audio_detail:
			MediaRecorderFunc.playAudioUseSystem(this, StoreUtil.getRealLocalFilePath(item.getAudioPath()));
			break;
		case R.id.img_video_detail:
			MediaRecorderFunc.playVideoUseSystem(this, StoreUtil.getRealLocalFilePath(item.getVideoPath()));
			break;
		case R.id.btn_biaoji_detail:
			openProgress();
			new Thread() {
				public void run() {
					// The request asks for the opposite of the current state. On success
					// ContentManager has already changed item in place, so showMark reads the new
					// value.
					final boolean suc = ContentManager.getInstance().updateMilestone(item, !item.isMileStore());
					runOnUiThread(new Runnable() {
						public void run() {
							closeProgress();
							if (suc) {
								showMark();
								setResult(RESULT_OK);
							} else {
								showCenterToast("网络异常");
							}
						}
					});
				}
			}.start();
			break;
		case R.id.btn_delete_detail:
			openProgress();
			new Thread() {
				public void run() {
					try {
						// deleteContent logs its own network failure and still deletes locally. A
						// database error here is only logged, and the screen finishes with
						// RESULT_OK either way.
						ContentManager.getInstance().deleteContent(item);
					} catch (SQLException e) {
						e.printStackTrace();
					}
					runOnUiThread(new Runnable() {
						public void run() {
							closeProgress();
							setResult(RESULT_OK);
							finish();
						}
					});
				}
			}.start();
			break;
		default:
			break;
		}
	}
}
