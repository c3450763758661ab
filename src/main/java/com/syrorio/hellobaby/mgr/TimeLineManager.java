/*
 * Wraps the timeline diary endpoints: adding or editing entries, listing them in order or at
 * random, deleting entries and their photos, uploading photo files, and linking uploaded photo
 * urls to an entry. Instance methods, reached through the single getInstance object, log an
 * AppException from the post and let it reach the caller. The static upload and fileConectId
 * instead return null on any failure. Every request is a form post to SERVER_HOST on port 8456
 * under /hellobaby.
 */
package com.syrorio.hellobaby.mgr;

import com.syrorio.hellobaby.setting.GlobalSettings;

import com.syrorio.hellobaby.Globe;
import com.syrorio.hellobaby.bean.ManyFileUploadResponse;
import com.syrorio.hellobaby.bean.NoteDiaryresp;
import com.syrorio.hellobaby.bean.TimeLineEditResp;
import com.syrorio.hellobaby.timeline.RespTimelinePhotoEdit;
import com.syrorio.hellobaby.util.AppException;
import com.syrorio.hellobaby.util.HttpClientHelper;
import com.syrorio.hellobaby.util.HttpFormPoster;

import java.util.List;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

public class TimeLineManager {
	/**
	 * Created once when the class loads; the class keeps no per-call state, only constant endpoint
	 * paths.
	 */
	private static final TimeLineManager timeLineMgr = new TimeLineManager();

	public static TimeLineManager getInstance() {
		return timeLineMgr;
	}

	private final static String UPLOAD_URL = "/ajaxUpload/myUpload.do";

	private final static String URL_QUARY_NOTE_DIARY = "/appMain/getTimeLineBase.do";

	private final static String URL_QUARY_RANDOM_DIARY = "/appMain/getTimeLineBaseDirect.do";

	private final static String URL_ADD_AND_EDIT = "/appMain/addTimeLine.do";

	private final static String URL_ADD_FILE_CONECT = "/appMain/addTimeLineFile.do";

	private final static String URL_DELETE_DIARY_FILE = "/appMain/delTimeLineFile.do";

	private final static String URL_DELETE_DIARY = "/appMain/delTimeLine.do";

	/**
	 * 编辑、添加日记
	 */
	public NoteDiaryresp doAddEdit(MultiValueMap<String, String> mvm) throws AppException {
		// The caller builds the whole form; the map is posted as given.
		NoteDiaryresp result = null;
		try {
			String url = "http://" + GlobalSettings.SERVER_HOST + ":8456/hellobaby" + URL_ADD_AND_EDIT;

			result = HttpClientHelper.doHttpPost( url , mvm,
					 NoteDiaryresp.class);

		} catch (AppException e) {
			// Printed and then rethrown, so a null result reaches the caller only when the post
			// itself returns null.
			e.printStackTrace();
			if (e instanceof AppException)
				throw e;
			else
				throw AppException.network(e);
		}
		return result;
	}

	/**
	 * 查询记录
	 */
	public NoteDiaryresp quaryNotes(MultiValueMap<String, String> mvm) throws AppException {
		NoteDiaryresp result = null;
		// Adds type 0 to the caller's own map, so reusing one map across calls appends another
		// "type" value each time.
		mvm.add("type", "0");
		try {
			String url = "http://" + GlobalSettings.SERVER_HOST + ":8456/hellobaby" + URL_QUARY_NOTE_DIARY;

			result = HttpClientHelper.doHttpPost(   url , mvm,
					 NoteDiaryresp.class);

		} catch (AppException e) {
			e.printStackTrace();
			if (e instanceof AppException)
				throw e;
			else
				throw AppException.network(e);
		}
		return result;
	}
	
	/**
	 * 随机查询记录
	 */
	public NoteDiaryresp quaryRndom(MultiValueMap<String, String> mvm) throws AppException {
		NoteDiaryresp result = null;
		// Adds length 20 to the caller's map; as with quaryNotes, reusing the map appends a
		// further value on each call.
		mvm.add("length", "20");
		try {
			String url = "http://" + GlobalSettings.SERVER_HOST + ":8456/hellobaby" + URL_QUARY_RANDOM_DIARY;

			result = HttpClientHelper.doHttpPost(url , mvm,
					NoteDiaryresp.class);

		} catch (AppException e) {
			e.printStackTrace();
			if (e instanceof AppException)
				throw e;
			else
				throw AppException.network(e);
		}
		return result;
	}

	/**
	 * 删除日记
	 */
	public TimeLineEditResp deleteDiary(String timelineId) throws AppException {
		MultiValueMap<String, String> mvm = new LinkedMultiValueMap<String, String>();
		mvm.add("id", timelineId);
		// Needs a logged-in user, since the id is read from Globe.globe.user.
		mvm.add("userId", Globe.globe.user.get_id() + "");
		TimeLineEditResp result = null;

		try {
			String url = "http://" + GlobalSettings.SERVER_HOST + ":8456/hellobaby" + URL_DELETE_DIARY;

			result = HttpClientHelper.doHttpPost(url , mvm,
					TimeLineEditResp.class);

		} catch (AppException e) {
			e.printStackTrace();
			if (e instanceof AppException)
				throw e;
			else
				throw AppException.network(e);
		}
		return result;
	}

	/**
	 * 删除照片
	 */
	public RespTimelinePhotoEdit deletePhoto(int timelineId, int fileid)
			throws AppException {
		MultiValueMap<String, String> mvm = new LinkedMultiValueMap<String, String>();
		// id carries the photo's file id and timelineId the entry it belongs to.
		mvm.add("id", fileid + "");
		mvm.add("timelineId", timelineId + "");
		RespTimelinePhotoEdit result = null;

		try {
			String url = "http://" + GlobalSettings.SERVER_HOST + ":8456/hellobaby" + URL_DELETE_DIARY_FILE;

			result = HttpClientHelper.doHttpPost( url , mvm,
					RespTimelinePhotoEdit.class);

		} catch (AppException e) {
			e.printStackTrace();
			if (e instanceof AppException)
				throw e;
			else
				throw AppException.network(e);
		}
		return result;
	}

	/**
	 * 上传多文件
	 */

	public static ManyFileUploadResponse upload(List<String> photos) {
		ManyFileUploadResponse fullData = null;
		try {
			final String url = "http://" + GlobalSettings.SERVER_HOST + ":8456/hellobaby" + UPLOAD_URL;
			// Any exception during the upload results in a null return.
			fullData = HttpFormPoster.upload(url, photos);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return fullData;

	}

	/**
	 * 上传文件id
	 */
	public static RespTimelinePhotoEdit fileConectId(int timeLindId,
			 List<String> photolist) {
		RespTimelinePhotoEdit result = null;
		String url = "http://" + GlobalSettings.SERVER_HOST + ":8456/hellobaby"
				+ URL_ADD_FILE_CONECT;

		// Joins the urls with ";" and no trailing separator: ["a.jpg", "b.jpg"] becomes
		// "a.jpg;b.jpg", and an empty list gives an empty string.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < photolist.size(); i++) {
			sb.append(photolist.get(i));
			if (i < (photolist.size() - 1)) {
				sb.append(";");
			}

		}
		MultiValueMap<String, String> mvm = new LinkedMultiValueMap<String, String>();
		mvm.add("id", timeLindId + "");
		mvm.add("urlList", sb.toString());
		// Any exception, not just AppException, is logged and results in a null return.
		try {
			result = HttpClientHelper.doHttpPost(url, mvm,
					 RespTimelinePhotoEdit.class);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;

	}
}
