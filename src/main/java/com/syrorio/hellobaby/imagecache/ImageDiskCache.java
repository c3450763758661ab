/*
 * Base for a file cache that names each file prefix + hex hash of the key + postfix under
 * basefile. put checks the directory size, creates the file only if it is absent, and lets the
 * subclass write the value through saveToSdcard.
 */
package com.syrorio.hellobaby.imagecache;

import com.syrorio.hellobaby.util.LogPrint;
import com.syrorio.hellobaby.util.StoreUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Comparator;

public abstract class ImageDiskCache<K, V> {

	/** 在一个范围内清除缓存的比例 */
	public static float factor = 0.4f;

	private int maxcontent = 30;

	protected String TAG = "ImageDiskCache";

	/**
	 * @param  basepath 缓存存放的路径
	 * @param  prefix 文件名字的前缀
	 * @param  postfix 文件名字的后缀
	 * */
	public ImageDiskCache(File basepath, String prefix, String postfix) {
		this.prefix = prefix;
		this.postfix = postfix;
		basefile = basepath;

	}

	/**
	 * @param key 显示存到sd卡是文件名根据这个key
	 * @param value 存放的值
	 * */
	public void put(K key, V value) throws FileNotFoundException {
		// getFileSize is in whole megabytes.
		if (getFileSize() > StoreUtil.MIN_NEED_SPACE) {
			clearSdcardCache();
		}
		File f = getFile(key);
		// An existing file is never rewritten, and a null key gives a null file; both cases end in
		// the log branch.
		if (f != null && !f.exists()) {
			try {
				f.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			// A null value leaves an empty file behind, which later calls to put treat as already
			// present.
			if (value != null) {
				FileOutputStream o = new FileOutputStream(f);
				saveToSdcard(key, value, o);
				f.setLastModified(System.currentTimeMillis());
				try {
					o.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			LogPrint.d(TAG, "file exist");
		}
	}

	class fileLastMody implements Comparator<File> {

		@Override
		public int compare(File f1, File f2) {
			// The older modification time sorts first.
			return f1.lastModified() < f2.lastModified() ? -1 : 1;
		}

	}

	/**
	 * 处理文件系统需要的得到文件的方法
	 * @param vaule 要根据value得到文件的vaule值 
	 * */
	public File getFile(K vaule) {
		return vaule == null ? null : new File(basefile, (prefix != null ? prefix : "") + hash(vaule) + (postfix != null ? postfix : ""));
	}

	/**
	 * 计算key的哈希值(SHA-1, 不可用时用MD5)
	 * 
	 * @param key 需要计算哈希的值 
	 * */
	public K hash(K key) {

		MessageDigest hash = null;
		try {
			hash = MessageDigest.getInstance("SHA-1");
		} catch (NoSuchAlgorithmException e) {

			try {
				hash = MessageDigest.getInstance("MD5");
			} catch (NoSuchAlgorithmException e2) {
				RuntimeException re = new RuntimeException("No available hashing");
				re.initCause(e2);
				throw re;
			}
		}

		byte[] ba;
		synchronized (hash) {
			// getBytes uses the platform charset, so for non-ASCII keys the file name depends on
			// that charset.
			hash.update(key.toString().getBytes());
			ba = hash.digest();
		}

		// BigInteger drops leading zeros. A digest that starts with byte 0x0a prints 39 digits and
		// is padded to 40. One that starts with 0x00 0x5f prints 38 and stays 38.
		String result = new BigInteger(1, ba).toString(16);

		if (result.length() % 2 != 0) {
			return (K) ("0" + result);
		}

		// The cast to K is unchecked, so the value is a String whatever K is; getFile only
		// concatenates it.
		return (K) result;
	}

	/**
	 *  把前部分的存货都删除一部分 或者全部删除
	 *  */
	protected void clearSdcardCache() {

	}

	/**
	 * 得到当前文件大小
	 * 
	 * @return 缓存目录中所有文件的总大小(MB)
	 */
	protected int getFileSize() {
		// 1.得到所有的文件
		File[] filelists = basefile.listFiles();
		if (filelists != null) {
			long size = 0;
			for (int i = 0; i < filelists.length; i++) {
				size += filelists[i].length();
			}
			// Counts only entries directly in basefile and truncates, so 1.9 MB reports 1; a
			// missing directory gives 0.
			return (int) (size / (1024 * 1024));

		}
		return 0;
	}

	/**
	 * 把值写到sd卡文件的输出流
	 * */
	protected abstract void saveToSdcard(K k, V v, OutputStream o);

	private final File basefile;
	private String prefix = null;
	private String postfix = null;

}
