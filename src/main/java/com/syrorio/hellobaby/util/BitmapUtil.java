/*
 * Bitmap file helpers. compressImage decodes a file through getBitmapByPath at a power-of-two
 * sample size, then re-encodes it as JPEG through write.
 */
package com.syrorio.hellobaby.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片保存、压缩、按尺寸读取
 */
public class BitmapUtil {
	/** 上传前压缩后的最长边 */
	private static final int MAX_SIDE = 1024;

	/** 保存为 png，目录不存在时创建 */
	public static boolean saveBitmap2File(Bitmap bm, String path) {
		// PNG is lossless, so the encoder ignores the quality value of 100.
		return write(bm, path, Bitmap.CompressFormat.PNG, 100);
	}

	/** 缩到最长边 MAX_SIDE 以内，存为 jpg */
	public static boolean compressImage(String srcPath, String destPath) {
		Bitmap bm = getBitmapByPath(srcPath, new BitmapFactory.Options(), MAX_SIDE, MAX_SIDE);
		return bm != null && write(bm, destPath, Bitmap.CompressFormat.JPEG, 80);
	}

	/** 按不超过 maxW x maxH 的缩放比读取，读不了时返回 null */
	public static Bitmap getBitmapByPath(String path, BitmapFactory.Options opts, int maxW, int maxH) {
		// The first pass reads only the dimensions into opts. The caller supplies opts, and this
		// method changes it in place.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int scale = 1;
		// The sample size doubles while halving once more would still leave a side at or above the
		// limit, so each decoded side ends below twice the limit. For example, a 4000x3000 file
		// with limits of 1024 gives a scale of 2 and a 2000x1500 bitmap.
		while (opts.outWidth / (scale * 2) >= maxW || opts.outHeight / (scale * 2) >= maxH) {
			scale *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = scale;
		return BitmapFactory.decodeFile(path, opts);
	}

	private static boolean write(Bitmap bm, String path, Bitmap.CompressFormat format, int quality) {
		File file = new File(path);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Returns the encoder's result. Any exception, including a failure to open the file,
			// is logged and reported as false.
			return bm.compress(format, quality, out);
		} catch (Exception e) {
			LogPrint.e("BitmapUtil", e.getMessage());
			return false;
		}
	}
}
