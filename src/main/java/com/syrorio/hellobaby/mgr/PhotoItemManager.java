/*
 * Keeps the signed-in user's photos in memory in two forms. localPhotos is a flat list, newest
 * first by create time. dirs groups photos into month directories by custom time, newest month
 * first. initPhotoItems reloads both from the database, or from the server list when the database
 * has none for the user. importPhotos queues new items with the upload manager and merges them
 * into both views, and deleteItem removes an item from dirs, then from the upload queue or the
 * server, then from the list and database. Separately, it scans the media store or the DCIM tree
 * to build album directories with photo counts and a first photo path.
 */
package com.syrorio.hellobaby.mgr;

import com.syrorio.hellobaby.setting.GlobalSettings;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Thumbnails;
import android.util.SparseArray;

import com.j256.ormlite.dao.Dao;
import com.syrorio.hellobaby.Globe;
import com.syrorio.hellobaby.bean.BasicResponse;
import com.syrorio.hellobaby.bean.PhotoItemResponse;
import com.syrorio.hellobaby.bean.YunDateDirectory;
import com.syrorio.hellobaby.bean.YunPhotoDirectory;
import com.syrorio.hellobaby.db.PhotoItem;
import com.syrorio.hellobaby.util.AppException;
import com.syrorio.hellobaby.util.HttpClientHelper;
import com.syrorio.hellobaby.util.LogPrint;
import com.syrorio.hellobaby.util.MsgWhat;
import com.syrorio.hellobaby.util.StoreUtil;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * 本地图片和云图片管理类
 */
public class PhotoItemManager {
	private static final String DELETE_PHOTO_ITEM_URL = "/appMain/delPhotoItem.do";
	/**
	 * Created eagerly; every caller shares this one instance and the lists below.
	 */
	private static final PhotoItemManager instance = new PhotoItemManager();
	private List<PhotoItem> localPhotos = new ArrayList<PhotoItem>();
	/**
	 * Filled by dispatchPhotos and kept sorted by descending getYunMonth.
	 */
	private List<YunDateDirectory> dirs = new ArrayList<YunDateDirectory>();
	/**
	 * Cleared at the start of each searchPhotoDirectorys call and then refilled, so the list that
	 * call returns is this same field object.
	 */
	private List<YunPhotoDirectory> photoDirs = new ArrayList<YunPhotoDirectory>();
	// 拍照之后图片的集合
	private List<PhotoItem> cameraPhotoItems = new ArrayList<PhotoItem>();
	private PhotoComparator comparator = new PhotoComparator();

	private PhotoItemManager() {
	}

	/**
	 * Orders newest first by the sign of the create-time difference, e.g. o1 at 2000 and o2 at
	 * 1000 gives d = 1000 > 0, so -1 puts o1 first; testing the sign instead of casting the long
	 * difference to int avoids overflow on large gaps.
	 */
	private class PhotoComparator implements Comparator<PhotoItem> {
		public int compare(PhotoItem o1, PhotoItem o2) {
			long d = o1.getCreateTimeLong() - o2.getCreateTimeLong();
			return (d > 0) ? -1 : ((d < 0) ? 1 : 0);
		}
	}

	public static PhotoItemManager getInstance() {
		return instance;
	}

	/**
	 * Both lists are cleared before init so a reload does not duplicate items; cameraPhotoItems
	 * and photoDirs are left as they are.
	 */
	public void initPhotoItems() {
		localPhotos.clear();
		dirs.clear();
		init();
	}

	public List<PhotoItem> getLocalPhotos() {
		return localPhotos;
	}

	public boolean hasPhotos() {
		return !localPhotos.isEmpty();
	}

	@SuppressWarnings("unchecked")
	private final void init() {
		// Reads only rows whose userId column matches Globe.globe.user, which must already be set.
		Dao<PhotoItem, Integer> dao = Globe.globe.databaseHelper
				.getPhotoItemDao();
		try {
			localPhotos.addAll(dao.queryForEq("userId",
					Globe.globe.user.get_id()));
		} catch (SQLException e) {
			// A database error only prints the trace; localPhotos stays empty, so the server
			// fallback below runs.
			e.printStackTrace();
		}

		if (localPhotos.isEmpty()) {
			// The network fallback runs only when nothing was found locally; it adds the server
			// items to localPhotos but does not write them to the database.
			loadPhotoItemFromNet();
		}

		// Sorting before dispatch hands photos to their month directories in newest-first order.
		Collections.sort(localPhotos, comparator);
		dispatchPhotos(localPhotos);
	}

	public void loadPhotoItemFromNet() {
		PhotoItemResponse rsp = PhotoItemUploadManager.getInstance().getList();
		// A null response, a non-success status or a null list leaves localPhotos unchanged.
		if (rsp != null && rsp.statusCode == MsgWhat.SUCCESS) {
			if (rsp.getPhotoItemList() != null) {
				List<PhotoItem> list = rsp.getPhotoItemList();
				for (PhotoItem item : list) {
					// 设置路径为绝对路径
					item.setLocalUrl(StoreUtil
							.getRealLocalFilePath("/hellobaby"
									+ item.getPhotoUrl()));
					item.setThumbnailLocalUrl(StoreUtil
							.getRealLocalFilePath("/hellobaby"
									+ item.getThumbnailUrl()));
					item.setCreateTime(item.getCreateTime());
					item.setCustomTime(item.getCustomTime());
				}
				localPhotos.addAll(list);
			}
		}
	}

	/**
	 * Each photo goes into the first directory in the template list whose hit accepts its custom
	 * time, and a photo that no directory hits is left out of the result.
	 */
	public List<YunDateDirectory> getSortedYunPhotos(List<PhotoItem> photos) {
		List<YunDateDirectory> list = UserManager.getInstance()
				.createSortedYunDateDirectory();
		for (PhotoItem photo : photos) {
			for (YunDateDirectory dir : list) {
				long time = photo.getCustomTimeLong();
				if (dir.hit(time)) {
					dir.addPhoto(photo);
					break;
				}
			}
		}

		// Empty months are removed through the iterator, because removing inside a for-each would
		// throw ConcurrentModificationException.
		Iterator<YunDateDirectory> iter = list.iterator();
		while (iter.hasNext()) {
			YunDateDirectory dir = iter.next();
			if (dir.isEmpty()) {
				iter.remove();
			}
		}
		return list;
	}

	public List<YunDateDirectory> getYunPhotoList() {
		return this.dirs;
	}

	/**
	 * @return 返回拍照之后图片的集合
	 */
	public List<PhotoItem> getCameraPhotoItems() {
		return this.cameraPhotoItems;
	}

	/**
	 * The item's id is sent only when it is positive. A null return means HttpClientHelper threw
	 * AppException, and deleteItem treats that as failure; the status of a non-null response is
	 * not checked.
	 */
	private BasicResponse deleteItemFromNet(PhotoItem item) {
		String url = "http://" + GlobalSettings.SERVER_HOST + ":8456/hellobaby"
				+ DELETE_PHOTO_ITEM_URL;
		MultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
		if (item.getId() > 0) {
			params.add("id", "" + item.getId());
		}

		BasicResponse result = null;
		try {
			result = HttpClientHelper.doHttpPost(url, params,
					BasicResponse.class);
		} catch (AppException e) {
			LogPrint.i(this.getClass().getName(), e.getMessage());
		}

		return result;
	}

	/**
	 * Removes the photo from month directories by custom time, then from the pending upload queue.
	 * If it was not queued it must already be on the server, so the server delete must return a
	 * response; a null response returns false and leaves the local list and database untouched,
	 * although the month directories were already changed.
	 */
	public boolean deleteItem(PhotoItem item) {
		// 先删除对应时间的list
		Iterator<YunDateDirectory> iter = dirs.iterator();
		while (iter.hasNext()) {
			YunDateDirectory dir = iter.next();
			// The photo is taken out of every directory whose hit accepts its custom time, and any
			// directory left empty is dropped from dirs.
			if (dir.hit(item.getCustomTimeLong())) {
				dir.getPhotos().remove(item);
				if (dir.isEmpty()) {
					iter.remove();
				}
			}
		}

		// 在同步队列中删除没有将它进行同步提交
		if (!PhotoItemUploadManager.getInstance().remove(item)) {
			BasicResponse response = deleteItemFromNet(item);
			if (response == null) {
				return false;
			}
		}

		// If the database delete fails, the trace is printed and the method still returns true.
		localPhotos.remove(item);
		Dao<PhotoItem, Integer> dao = Globe.globe.databaseHelper
				.getPhotoItemDao();
		try {
			dao.delete(item);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return true;
	}

	/**
	 * Posts the item to the server on the caller's thread; the response is discarded and no local
	 * list or row changes.
	 */
	public void updateItem(PhotoItem item) {
		PhotoItemUploadManager.getInstance().save(item);
	}

	/**
	 * Photos are grouped by month and merged into dirs. A month already present receives the new
	 * photos and is re-sorted newest first, an unseen month is appended, and then the whole list
	 * is sorted by descending month.
	 */
	private void dispatchPhotos(List<PhotoItem> photos) {
		List<YunDateDirectory> list = getSortedYunPhotos(photos);
		if (dirs.isEmpty()) {
			dirs.addAll(list);
		} else {
			for (YunDateDirectory dir : list) {
				boolean find = false;
				for (YunDateDirectory inner : dirs) {
					if (dir.getYunMonth() == inner.getYunMonth()) {
						inner.addPhotos(dir.getPhotos());
						Collections.sort(inner.getPhotos(), comparator);
						find = true;
						break;
					}
				}
				if (!find) {
					dirs.add(dir);
				}
			}
		}

		Collections.sort(dirs, new Comparator<YunDateDirectory>() {

			@Override
			public int compare(YunDateDirectory object1,
					YunDateDirectory object2) {
				// Descending by month: compare(5, 3) returns 3 - 5 = -2, so month 5 comes before
				// month 3.
				return (object2.getYunMonth() - object1.getYunMonth());
			}

		});
	}

	public void importPhoto(PhotoItem photo) {
		List<PhotoItem> items = new ArrayList<PhotoItem>();
		items.add(photo);
		importPhotos(items);
	}

	/**
	 * Each item is queued for background upload, and a queueing error is only logged while the
	 * item is still added locally. The caller's list is sorted in place, so its order changes.
	 */
	public void importPhotos(List<PhotoItem> photos) {
		for (PhotoItem item : photos) {
			try {
				PhotoItemUploadManager.getInstance().add(item);
			} catch (Exception e) {
				LogPrint.i(this.getClass().getName(), e.getMessage());
			}
		}

		Collections.sort(photos, comparator);
		this.localPhotos.addAll(photos);
		Collections.sort(this.localPhotos, comparator);
		dispatchPhotos(photos);
	}

	/**
	 * First maps each image id to its thumbnail path. It then returns, newest taken first, the
	 * media-store images whose parent directory equals ypdir.getDirPath(). Each photo uses its
	 * thumbnail when that file exists and otherwise the image itself.
	 */
	public List<PhotoItem> searchPhotoItemFromDirectory(final Context c,
			YunPhotoDirectory ypdir) {
		List<PhotoItem> photoItems = new ArrayList<PhotoItem>();
		SparseArray<String> thumbMap = new SparseArray<String>();
		String[] projection = { Thumbnails._ID, Thumbnails.IMAGE_ID,
				Thumbnails.DATA };
		Cursor cursor = c
				.getContentResolver()
				.query(Thumbnails.EXTERNAL_CONTENT_URI, projection, null, null,
						null);

		if (cursor.moveToFirst()) {

			do {
				int idIndex = cursor.getColumnIndex(Thumbnails.IMAGE_ID);
				int pathndex = cursor.getColumnIndex(Thumbnails.DATA);

				int id = cursor.getInt(idIndex);
				String path = cursor.getString(pathndex);
				thumbMap.put(id, path);
			} while (cursor.moveToNext());
		}

		cursor.close();

		cursor = c.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null,
				"datetaken desc");

		// On an empty cursor, isAfterLast is true at once, so the loop does not run.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			int index = cursor.getInt(cursor
					.getColumnIndex(MediaStore.Images.Media._ID));
			String data = cursor.getString(cursor
					.getColumnIndex(MediaStore.Images.Media.DATA));

			File picFile = new File(data);
			if (picFile.getParentFile().getAbsolutePath()
					.equals(ypdir.getDirPath())) {
				PhotoItem pi = new PhotoItem();
				// The url fields hold StoreUtil.getLastPath of a path, while the local fields keep
				// the full absolute path.
				pi.setPhotoUrl(StoreUtil.getLastPath(picFile.getAbsolutePath()));
				pi.setLocalUrl(picFile.getAbsolutePath());
				// Both create and custom time come from the file's last-modified time, not from
				// the media store's date taken.
				pi.setCreateTimeLong(picFile.lastModified());
				pi.setCustomTimeLong(picFile.lastModified());

				String thumbPath = thumbMap.get(index);
				String thumbnail = picFile.getAbsolutePath();
				if (thumbPath != null && new File(thumbPath).exists()) {
					thumbnail = thumbPath;
				}

				pi.setThumbnailLocalUrl(thumbnail);
				pi.setThumbnailUrl(StoreUtil.getLastPath(thumbnail));
				photoItems.add(pi);
			}
			cursor.moveToNext();
		}

		cursor.close();
		return photoItems;
	}

	/**
	 * 从媒体库中搜索所有的目录
	 */
	public List<YunPhotoDirectory> searchPhotoDirectorysFromCursor(
			final Context c) {
		// Builds one YunPhotoDirectory for each parent folder of the media-store images, with the
		// folder's image count and a first photo path that prefers an existing thumbnail.
		SparseArray<String> thumbMap = new SparseArray<String>();
		String[] projection = { Thumbnails._ID, Thumbnails.IMAGE_ID,
				Thumbnails.DATA };
		Cursor cursor = c
				.getContentResolver()
				.query(Thumbnails.EXTERNAL_CONTENT_URI, projection, null, null,
						null);

		if (cursor.moveToFirst()) {

			do {
				int idIndex = cursor.getColumnIndex(Thumbnails.IMAGE_ID);
				int pathndex = cursor.getColumnIndex(Thumbnails.DATA);

				int id = cursor.getInt(idIndex);
				String path = cursor.getString(pathndex);
				thumbMap.put(id, path);
			} while (cursor.moveToNext());
		}

		cursor.close();

		Map<YunPhotoDirectory, Integer> countCache = new HashMap<YunPhotoDirectory, Integer>();
		List<YunPhotoDirectory> ypdirs = new ArrayList<YunPhotoDirectory>();
		cursor = c.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null,
				"datetaken desc");

		cursor.moveToFirst();
		Set<YunPhotoDirectory> set = new HashSet<YunPhotoDirectory>();
		while (!cursor.isAfterLast()) {
			int index = cursor.getInt(cursor
					.getColumnIndex(MediaStore.Images.Media._ID));
			String data = cursor.getString(cursor
					.getColumnIndex(MediaStore.Images.Media.DATA));

			File picFile = new File(data);
			File dir = picFile.getParentFile();
			// A fresh directory object is built for each image and used as the key in countCache
			// and set, so grouping by folder depends on how YunPhotoDirectory defines equality.
			YunPhotoDirectory ypdir = new YunPhotoDirectory();
			ypdir.setDirName(dir.getName());

			String thumbPath = thumbMap.get(index);
			String thumbnail = picFile.getAbsolutePath();
			if (thumbPath != null && new File(thumbPath).exists()) {
				thumbnail = thumbPath;
			}

			ypdir.setFirstPhotoPath(StoreUtil.getRelativePath(thumbnail));
			ypdir.setDirPath(dir.getAbsolutePath());

			// The count grows per matching image, e.g. three images in one folder leave 1, 2, then
			// 3.
			Integer count = countCache.get(ypdir);
			if (count == null) {
				count = 0;
			}
			++count;
			countCache.put(ypdir, count);
			cursor.moveToNext();

			// A HashSet keeps an equal element that is already present, so the directory kept is
			// the first one built for that folder, together with its first photo path.
			if (!set.contains(ypdir)) {
				set.add(ypdir);
			}
		}

		cursor.close();

		Iterator<YunPhotoDirectory> iter = set.iterator();
		while (iter.hasNext()) {
			YunPhotoDirectory ypd = iter.next();
			ypd.setPhotoNum(countCache.get(ypd));
		}

		ypdirs.addAll(set);
		// Ordered by YunPhotoDirectory's own natural ordering.
		Collections.sort(ypdirs);
		return ypdirs;
	}

	/**
	 * Walks the DCIM folder on the SD card path directly through the file system, not through the
	 * media store.
	 */
	public List<YunPhotoDirectory> searchPhotoDirectorys() {
		this.photoDirs.clear();
		String rootDir = StoreUtil.getSDCardPath() + "/DCIM";
		File rootFile = new File(rootDir);
		searchPhotoDir(rootFile);
		return this.photoDirs;
	}

	/**
	 * Depth-first: any folder holding at least one image file gets an entry counting only its own
	 * image files. Subfolders get their own entries, which are added before their parent's entry.
	 * The first photo is the first image in listFiles order, and that order is not guaranteed.
	 */
	private void searchPhotoDir(File rootFile) {
		int count = 0;
		YunPhotoDirectory dir = null;
		File[] fileList = rootFile.listFiles();
		// 目录不存在或无法读取
		if (fileList == null) {
			return;
		}
		for (File file : fileList) {
			if (file.isFile()) {
				if (isImageFile(file.getName())) {
					if (dir == null) {
						dir = new YunPhotoDirectory();
						dir.setDirPath(rootFile.getAbsolutePath());
						dir.setDirName(rootFile.getName());
						dir.setFirstPhotoPath(file.getAbsolutePath());
					}
					++count;
				}
			} else {
				searchPhotoDir(file);
			}
		}

		if (dir != null) {
			dir.setPhotoNum(count);
			this.photoDirs.add(dir);
		}
	}

	/**
	 * The suffix test is case-sensitive and checks no dot, so "photo.JPG" fails while a name
	 * ending "xjpg" passes.
	 */
	private boolean isImageFile(String fName) {
		return fName.endsWith("jpg") || fName.endsWith("gif")
				|| fName.endsWith("png") || fName.endsWith("jpeg")
				|| fName.endsWith("bmp");
	}
}
