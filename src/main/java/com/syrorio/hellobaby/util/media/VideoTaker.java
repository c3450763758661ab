/*
 * Video helpers: pick a video from the media store under request code 3025, open a file in a video
 * player, and take a thumbnail.
 */
package com.syrorio.hellobaby.util.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * 选视频、播放视频和取视频缩略图
 */
public class VideoTaker {

	public static void playVideo(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "video/*");
		context.startActivity(intent);
	}

	/** 媒体库选视频，结果按请求码3025返回 */
	public static void doPickVideoFromGallery(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
		activity.startActivityForResult(intent, 3025);
	}

	public static Bitmap getThumbnail(String videoPath) {
		// MINI_KIND gives a small thumbnail; the result is null when no frame can be extracted.
		return ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
	}
}
