/*
 * Keeps the current user's posts in memory, mirrored from the local ORMLite table and the server,
 * and builds the per-day milestone list from them. loadLocal replaces shuoList with the user's
 * rows, newest first. syncShuoshuo fetches a page, upserts it and reloads. addContent,
 * updateMilestone and deleteContent change the server first, then the table and shuoList.
 * syncMilestone first refreshes the posts, then groups milestone posts and local photos by day.
 * Every method reads Globe.globe.user, so a user must be set before any call.
 */
package com.syrorio.hellobaby.mgr;

import com.syrorio.hellobaby.setting.GlobalSettings;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;
import com.syrorio.hellobaby.Globe;
import com.syrorio.hellobaby.bean.BasicResponse;
import com.syrorio.hellobaby.bean.GrowthRecord;
import com.syrorio.hellobaby.bean.Milestone;
import com.syrorio.hellobaby.bean.ShuoShuoResponse;
import com.syrorio.hellobaby.bean.SingleShuoShuoResponse;
import com.syrorio.hellobaby.db.PhotoItem;
import com.syrorio.hellobaby.db.ShuoShuoTable;
import com.syrorio.hellobaby.util.AppException;
import com.syrorio.hellobaby.util.HttpClientHelper;
import com.syrorio.hellobaby.util.HttpFormPoster;
import com.syrorio.hellobaby.util.LogPrint;
import com.syrorio.hellobaby.util.MsgWhat;
import com.syrorio.hellobaby.util.StoreUtil;
import com.talvevio.common.utils.StringUtils;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * 说说和里程碑管理类：本地库中当前用户的说说（新的在前），以及服务器上的副本。用户信息在Globe.globe.user中。
 */
public class ContentManager {
	private static final String GET_RECORD_URL = "/appMain/getGrowthRecord.do";
	private static final String ADD_RECORD_URL = "/appMain/addGrowthRecord.do";
	private static final String DEL_RECORD_URL = "/appMain/delGrowthRecord.do";
	private static final String UPDATE_MILESTONE_URL = "/appMain/updateMilestone.do";
	/** 每页条数 */
	private static final int PAGE_SIZE = 10;
	/**
	 * Media directories relative to the SD card root; relativePath creates them on demand.
	 */
	private static final String IMAGE_DIR = "/hellobaby/image/";
	private static final String AUDIO_DIR = "/hellobaby/audio/";
	private static final String VIDEO_DIR = "/hellobaby/video/";
	/**
	 * Created eagerly, so getInstance always returns the same object.
	 */
	private static final ContentManager instance = new ContentManager();
	/**
	 * loadLocal replaces this list rather than clearing it, so a reference fetched earlier no
	 * longer reflects later reloads.
	 */
	private List<ShuoShuoTable> shuoList = new ArrayList<ShuoShuoTable>();
	/**
	 * Replaced as a whole by syncMilestone.
	 */
	private MilestoneContainer milestoneContainer = new MilestoneContainer();

	/**
	 * 里程碑首页的列表，新的日子在前
	 */
	public static class MilestoneContainer {
		private List<Milestone> milestoneList = new ArrayList<Milestone>();

		public List<Milestone> getMilestoneList() {
			return milestoneList;
		}
	}

	private ContentManager() {
	}

	public static ContentManager getInstance() {
		return instance;
	}

	/**
	 * 相对SD卡根目录的图片路径，如 "/hellobaby/image/1400000000000.jpg"
	 */
	public static String getRelativeImageFilePath(String name) {
		return relativePath(IMAGE_DIR, name + ".jpg");
	}

	public static String getRelativeAudioFilePath(String name) {
		// For example, "abc" gives "/hellobaby/audio/abc.amr".
		return relativePath(AUDIO_DIR, name + ".amr");
	}

	public static String getRelativeVideoFilePath(String name) {
		return relativePath(VIDEO_DIR, name + ".mp4");
	}

	private static String relativePath(String dir, String fileName) {
		// 目录先建好，相机、复制和录音都直接写到这个路径
		new File(StoreUtil.getSDCardPath() + dir).mkdirs();
		// The return value has no SD root, so it can be stored and later resolved through
		// StoreUtil.
		return dir + fileName;
	}

	public List<ShuoShuoTable> getShuoList() {
		return shuoList;
	}

	public MilestoneContainer getMilestoneContainer() {
		return milestoneContainer;
	}

	/**
	 * 登录后载入用户的说说；本地没有时从服务器取最新一页
	 */
	public void initShuoshuoContents() {
		loadLocal();
		// With no local rows, the newest server page is fetched. A server failure is only logged
		// and the list stays empty.
		if (shuoList.isEmpty()) {
			try {
				syncShuoshuo(1);
			} catch (AppException e) {
				LogPrint.i(this.getClass().getName(), e.getMessage());
			}
		}
	}

	private void loadLocal() {
		List<ShuoShuoTable> list = new ArrayList<ShuoShuoTable>();
		try {
			// Rows are sorted by mills descending and filtered to the current user through a bound
			// SelectArg.
			list = Globe.globe.getDbHelper().getshuosDao().queryBuilder()
					.orderBy("mills", false).where()
					.eq("_userid", new SelectArg(Globe.globe.user.get_id())).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// On a database error shuoList becomes empty rather than keeping the old contents.
		shuoList = list;
	}

	/**
	 * 从服务器取一页说说存入本地。direction 1：最新一页；2：比本地最早一条更早的一页。
	 * 
	 * @return 取到的条数，等于10表示可能还有
	 */
	public int syncShuoshuo(int direction) throws AppException {
		long before = 0;
		// The list is newest first, so the last entry is the oldest. For example, if it has mills
		// 1000, the request asks for records before 1000. With an empty list, direction 2 sends 0
		// and behaves like direction 1.
		if (direction == 2 && !shuoList.isEmpty()) {
			before = shuoList.get(shuoList.size() - 1).getMills();
		}
		MultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
		params.add("userId", "" + Globe.globe.user.get_id());
		params.add("length", "" + PAGE_SIZE);
		params.add("beforeMills", "" + before);
		String url = "http://" + GlobalSettings.SERVER_HOST + ":8456/hellobaby" + GET_RECORD_URL;
		ShuoShuoResponse rsp = HttpClientHelper.doHttpPost(url, params, ShuoShuoResponse.class);
		// A null reply is thrown with code 0 and a null message; a non-success reply carries the
		// server's code and message.
		if (rsp == null || rsp.statusCode != MsgWhat.SUCCESS) {
			throw AppException.app(rsp == null ? 0 : rsp.statusCode, rsp == null ? null : rsp.message);
		}
		int count = 0;
		if (rsp.recordArr != null) {
			Dao<ShuoShuoTable, Integer> dao = Globe.globe.getDbHelper().getshuosDao();
			for (GrowthRecord r : rsp.recordArr) {
				try {
					// createOrUpdate keys on the server id, so fetching the same page twice
					// overwrites rows instead of duplicating them.
					dao.createOrUpdate(toShuoShuo(r));
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			// The count is the number of records received, including any whose save failed.
			count = rsp.recordArr.size();
		}
		// The reload lets new rows appear in shuoList in date order.
		loadLocal();
		return count;
	}

	private ShuoShuoTable toShuoShuo(GrowthRecord r) {
		ShuoShuoTable s = new ShuoShuoTable();
		s.setId((int) r.id);
		// The current user is set so the _userid column matches the loadLocal filter.
		s.set_userId(Globe.globe.user);
		s.setTitle(r.title);
		s.setTxtContent(r.txtContent);
		s.setImgPath(r.imgPath);
		s.setAudioPath(r.audioPath);
		s.setVideoPath(r.videoPath);
		s.setImgSize(r.imgSize);
		s.setAudioSize(r.audioSize);
		s.setVideoSize(r.videoSize);
		s.setMileStore(r.isMileStore);
		s.setMark(r.isMark);
		s.setMills(r.mills);
		return s;
	}

	/**
	 * 上传说说（文字和图片、录音、视频文件），成功后用服务器返回的id存入本地并放到列表最前
	 */
	public boolean addContent(ShuoShuoTable item) {
		String url = "http://" + GlobalSettings.SERVER_HOST + ":8456/hellobaby" + ADD_RECORD_URL;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", "" + Globe.globe.user.get_id());
		params.put("title", item.getTitle());
		params.put("txtContent", item.getTxtContent());
		params.put("mills", "" + item.getMills());
		params.put("isMileStore", "" + item.isMileStore());
		params.put("isMark", "" + item.isMark());
		// Sizes are taken from the files actually sent; a missing file leaves its size unchanged
		// and is not uploaded.
		File img = putFile(params, "img", item.getImgPath());
		if (img != null) {
			item.setImgSize(img.length());
		}
		File audio = putFile(params, "audio", item.getAudioPath());
		if (audio != null) {
			item.setAudioSize(audio.length());
		}
		File video = putFile(params, "video", item.getVideoPath());
		if (video != null) {
			item.setVideoSize(video.length());
		}
		try {
			SingleShuoShuoResponse rsp = HttpFormPoster.post(url, params, SingleShuoShuoResponse.class);
			if (rsp == null || rsp.statusCode != MsgWhat.SUCCESS) {
				return false;
			}
			// The server id replaces the local one before saving, so later syncs update this same
			// row.
			item.setId((int) rsp.id);
			Globe.globe.getDbHelper().getshuosDao().createOrUpdate(item);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// The item is put first to keep newest-first order without a reload; it is only added
		// after both the server and the local save succeed.
		shuoList.add(0, item);
		return true;
	}

	/**
	 * 文件存在时放入表单：路径 namePath，文件 nameFile
	 */
	private File putFile(Map<String, Object> params, String name, String path) {
		if (StringUtils.isEmpty(path)) {
			return null;
		}
		// The stored path is relative, so it is resolved to a real local file before checking
		// existence.
		File file = new File(StoreUtil.getRealLocalFilePath(path));
		if (!file.exists()) {
			return null;
		}
		params.put(name + "Path", path);
		params.put(name + "File", file);
		return file;
	}

	/**
	 * 设置或取消里程碑（同时设置标记），服务器成功后存入本地。设为里程碑时，同一天的其他说说不再是里程碑。
	 */
	public boolean updateMilestone(ShuoShuoTable item, boolean isMilestone) {
		String url = "http://" + GlobalSettings.SERVER_HOST + ":8456/hellobaby" + UPDATE_MILESTONE_URL;
		MultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
		params.add("id", "" + item.getId());
		params.add("userId", "" + Globe.globe.user.get_id());
		params.add("isMileStore", "" + isMilestone);
		try {
			BasicResponse rsp = HttpClientHelper.doHttpPost(url, params, BasicResponse.class);
			// On a server failure nothing local is changed.
			if (rsp == null || rsp.statusCode != MsgWhat.SUCCESS) {
				return false;
			}
		} catch (AppException e) {
			LogPrint.i(this.getClass().getName(), e.getMessage());
			return false;
		}
		Dao<ShuoShuoTable, Integer> dao = Globe.globe.getDbHelper().getshuosDao();
		// The mark always follows the milestone flag.
		item.setMileStore(isMilestone);
		item.setMark(isMilestone);
		// 从库中读出的说说不带用户（本地没有用户表行），更新时补上，否则_userid被写成空
		item.set_userId(Globe.globe.user);
		try {
			dao.update(item);
			// item may be a different object from the list entry (the detail screen reads it from
			// the database), so the entry with the same id is updated too. When setting a
			// milestone, other milestone posts of that day are cleared and saved. For example, if
			// B is the day's milestone and A is set, B loses its flag.
			for (ShuoShuoTable s : shuoList) {
				if (s.getId() == item.getId()) {
					s.setMileStore(isMilestone);
					s.setMark(isMilestone);
				} else if (isMilestone && s.isMileStore() && s.get_year() == item.get_year()
						&& s.get_mouth() == item.get_mouth() && s.get_day() == item.get_day()) {
					s.setMileStore(false);
					s.setMark(false);
					s.set_userId(Globe.globe.user);
					dao.update(s);
				}
			}
		} catch (SQLException e) {
			// A local error is only logged and true is still returned, because the server already
			// accepted the change.
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * 在服务器和本地删除说说
	 */
	public void deleteContent(ShuoShuoTable item) throws SQLException {
		String url = "http://" + GlobalSettings.SERVER_HOST + ":8456/hellobaby" + DEL_RECORD_URL;
		MultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
		params.add("id", "" + item.getId());
		params.add("userId", "" + Globe.globe.user.get_id());
		try {
			// The server reply and failures are ignored, so the local row is deleted even when the
			// server call fails.
			HttpClientHelper.doHttpPost(url, params, BasicResponse.class);
		} catch (AppException e) {
			LogPrint.i(this.getClass().getName(), e.getMessage());
		}
		// A SQLException here reaches the caller before the in-memory entry is removed.
		Globe.globe.getDbHelper().getshuosDao().deleteById(item.getId());
		// The iterator's remove allows deleting while looping; every entry with that id is
		// removed.
		Iterator<ShuoShuoTable> iter = shuoList.iterator();
		while (iter.hasNext()) {
			if (iter.next().getId() == item.getId()) {
				iter.remove();
			}
		}
	}

	/**
	 * 同步说说后，把里程碑说说和照片按天合成里程碑列表
	 */
	public int syncMilestone(int direction) throws AppException {
		// If syncing fails, the exception propagates before any rebuild and the old milestone list
		// remains.
		int count = syncShuoshuo(direction);
		Map<Long, Milestone> days = new HashMap<Long, Milestone>();
		for (ShuoShuoTable s : shuoList) {
			if (s.isMileStore()) {
				// setSs overwrites, and shuoList runs newest first, so if a day had several
				// milestone posts the oldest would remain.
				dayOf(days, s.getMills()).setSs(s);
			}
		}
		// Days that only have photos get a Milestone with no post.
		for (PhotoItem p : PhotoItemManager.getInstance().getLocalPhotos()) {
			dayOf(days, p.getCustomTimeLong()).getPhotoItems().add(p);
		}
		MilestoneContainer container = new MilestoneContainer();
		container.milestoneList.addAll(days.values());
		Collections.sort(container.milestoneList, new Comparator<Milestone>() {
			public int compare(Milestone o1, Milestone o2) {
				// o2 before o1 gives newest days first.
				return Long.valueOf(o2.getTime()).compareTo(o1.getTime());
			}
		});
		// The finished container is swapped in at the end, so readers never see a half-built list.
		milestoneContainer = container;
		return count;
	}

	private Milestone dayOf(Map<Long, Milestone> days, long mills) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(mills);
		// Truncates to local midnight using the default time zone; for example, 15:30 on a day
		// maps to that day's 00:00:00.
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		// set(year, month, day, h, m, s) leaves milliseconds as they were, so they are cleared
		// separately to give one key per day.
		c.set(Calendar.MILLISECOND, 0);
		Milestone m = days.get(c.getTimeInMillis());
		if (m == null) {
			m = new Milestone(c.getTimeInMillis());
			days.put(c.getTimeInMillis(), m);
		}
		return m;
	}
}
