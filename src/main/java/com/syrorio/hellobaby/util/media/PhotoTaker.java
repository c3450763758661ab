/*
 * Photo helpers built around the system gallery picker and camera, image files and thumbnails. The
 * two launch methods start activities whose results return to the caller's onActivityResult under
 * request codes 3021 and 3023. getFilePathFromUri turns a picked URI into a file path, and the
 * remaining methods decode, scale, save and copy image files.
 */
package com.syrorio.hellobaby.util.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import com.syrorio.hellobaby.imagecache.ImageFrames;
import com.syrorio.hellobaby.util.BitmapUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.springframework.util.FileCopyUtils;

/**
 * 拍照、选图、保存图片和生成缩略图
 */
public class PhotoTaker {
	/** 缩略图最长边 */
	private static final int THUMB_SIDE = 200;

	/** 相册选图，结果按请求码3021返回 */
	public static void doPickPhotoFromGallery(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		activity.startActivityForResult(intent, 3021);
	}

	/** 系统相机拍照存到out，结果按请求码3023返回 */
	public static void doTakePhotoFromCamera(Activity activity, File out) {
		// The camera writes straight to out, so its directory has to exist first.
		out.getParentFile().mkdirs();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
		activity.startActivityForResult(intent, 3023);
	}

	/** 按文件大小缩放读取 */
	public static Bitmap decodeFile(String path) {
		return ImageFrames.decodeFile(path);
	}

	/** 存为jpg，目录不存在时创建 */
	public static void saveBitmap2File(Bitmap bm, String path) throws IOException {
		File file = new File(path);
		file.getParentFile().mkdirs();
		// An IOException from opening or closing the file reaches the caller, and the stream is
		// closed in every case.
		OutputStream out = new FileOutputStream(file);
		try {
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			out.close();
		}
	}

	/** 在图片同目录下存 thumb_文件名 的缩略图，返回其绝对路径 */
	public static String thumbnail(Bitmap bm, String imagePath) throws IOException {
		// The longest side becomes 200: 800x600 scales by 0.25 to 200x150, and 100x50 is enlarged
		// to 200x100. Math.max keeps each side at least 1 pixel, so 4000x10 gives 200x1.
		float scale = (float) THUMB_SIDE / Math.max(bm.getWidth(), bm.getHeight());
		Bitmap thumb = Bitmap.createScaledBitmap(bm, Math.max(1, (int) (bm.getWidth() * scale)),
				Math.max(1, (int) (bm.getHeight() * scale)), true);
		File image = new File(imagePath);
		// /a/b/img.jpg gives /a/b/thumb_img.jpg, and the file is written as JPEG whatever its
		// extension.
		String path = new File(image.getParentFile(), "thumb_" + image.getName()).getAbsolutePath();
		saveBitmap2File(thumb, path);
		// Only the scaled copy is recycled; bm stays with the caller.
		thumb.recycle();
		return path;
	}

	public static void copy(String src, String dst) {
		File file = new File(dst);
		file.getParentFile().mkdirs();
		try {
			FileCopyUtils.copy(new File(src), file);
		} catch (IOException e) {
			// Failures are only printed and nothing is returned, so callers cannot tell whether
			// the copy happened.
			e.printStackTrace();
		}
	}

	/** 读成w x h的缩略图；尺寸未知（为0）时按原比例读取 */
	public static Bitmap getThumbnail(String path, int w, int h) {
		if (w <= 0 || h <= 0) {
			return decodeFile(path);
		}
		// Decodes first at a power-of-two sample size, then extractThumbnail scales and
		// centre-crops the result to exactly w x h.
		return getThumbnail(BitmapUtil.getBitmapByPath(path, new BitmapFactory.Options(), w, h), w, h);
	}

	public static Bitmap getThumbnail(Bitmap bm, int w, int h) {
		if (w <= 0 || h <= 0) {
			return bm;
		}
		return ThumbnailUtils.extractThumbnail(bm, w, h);
	}

	/** content://的媒体库地址查出文件路径，file://直接取路径 */
	public static String getFilePathFromUri(Context context, Uri uri) {
		// A file URI already carries the path. Other URIs are looked up in the DATA column, and
		// the result is null when the query returns no cursor or no row.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}
}
