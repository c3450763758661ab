/*
 * Keeps the local pregnancy task table in step with the server and sends task completion changes
 * back. syncPregTask pulls task definitions newer than the stored modification time and inserts
 * them. syncPregTaskState then copies the server's completion flags and record ids onto rows that
 * already exist, so tasks must be synced before their states can be matched. updatePregTaskState
 * posts a change asynchronously through the shared BackgroundSender, and receive, registered as a
 * listener in the constructor, writes the sent flag to the database and posts on the EventBus.
 */
package com.syrorio.hellobaby.mgr;

import com.syrorio.hellobaby.setting.GlobalSettings;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.Dao;
import com.syrorio.hellobaby.Globe;
import com.syrorio.hellobaby.bean.PregTaskResponse;
import com.syrorio.hellobaby.bean.PregTaskStateResponse;
import com.syrorio.hellobaby.bean.PregnantStateBean;
import com.syrorio.hellobaby.bean.UpdatePregTaskStateResponse;
import com.syrorio.hellobaby.db.PregnantBean;
import com.syrorio.hellobaby.db.PregnantTablet;
import com.syrorio.hellobaby.util.AppException;
import com.syrorio.hellobaby.util.BackgroundSender;
import com.syrorio.hellobaby.util.HttpClientHelper;
import com.syrorio.hellobaby.util.MessageListener;
import com.syrorio.hellobaby.util.MessagePublisher;
import com.syrorio.hellobaby.util.MsgWhat;
import com.syrorio.hellobaby.util.XMessage;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.util.List;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

public class PregTaskManager extends MessageListener<XMessage> {

	private static final String QUERY_PREGTASK_URL = "/appMain/findPretask.do";

	private static final String QUERY_PREGTASKSTATE_URL = "/appMain/findPretaskRecord.do";
	private static final String UPDATE_PREGTASKSTATE_URL = "/appMain/updatePretaskRecord.do";

	/**
	 * Registering with the shared sender singleton is what routes replies to updatePregTaskState
	 * back into receive.
	 */
	public PregTaskManager() {
		BackgroundSender.getInstance().addListener(this);
	}

	public Dao<PregnantBean, Integer> getPregTaskDao() {
		return Globe.globe.databaseHelper.getPregTaskDao();
	}

	/**
	 * 服务器数据同步到本地
	 */
	public boolean syncPregTask() {
		boolean result = false;
		Dao<PregnantBean, Integer> pregTaskDao = getPregTaskDao();

		List<PregnantBean> pregnantBeans = null;
		try {
			pregnantBeans = pregTaskDao.queryForAll();
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
		// The modification time comes from the first row queryForAll returns; with an empty table
		// or a failed query it stays null, and queryForPregTask then leaves the modTimeString
		// field out.
		String modTime = null;
		if (pregnantBeans != null && pregnantBeans.size() != 0) {
			PregnantBean pregnantBean = pregnantBeans.get(0);
			modTime = pregnantBean.getModTime();
		}
		PregTaskResponse tasksList = queryForPregTask(modTime);
		// The result is true only when a response arrived with the SUCCESS status code; insert
		// failures for single rows are logged and do not change it.
		if (tasksList != null && tasksList.statusCode == MsgWhat.SUCCESS) {
			result = true;

			List<PregnantBean> taskList = tasksList.getTaskList();
			for (PregnantBean taskbean : taskList) {
				// Each task is stamped with the current user's id before storage, so
				// Globe.globe.user must be set before syncing.
				taskbean.setUserId(Globe.globe.user.get_id());

				try {
					// createIfNotExists inserts only rows whose id is not already stored, so
					// existing rows are left as they were, not refreshed.
					pregTaskDao.createIfNotExists(taskbean);
				} catch (java.sql.SQLException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * 同步服务器的任务完成数据到本地
	 */
	public boolean syncPregTaskState() {
		// Starts true so that a successful response with a null list still counts as synced; only
		// a missing or non-SUCCESS response returns false.
		boolean result = true;
		PregTaskStateResponse tasksList = queryForPregTaskState();
		if (tasksList != null && tasksList.statusCode == MsgWhat.SUCCESS) {
			List<PregnantStateBean> taskList = tasksList.getTaskList();
			if (taskList != null) {
				Dao<PregnantBean, Integer> pregTaskDao = getPregTaskDao();
				for (PregnantStateBean taskState : taskList) {
					int taskId = taskState.getTaskId();
					try {
						PregnantBean task = pregTaskDao
								.queryForId(taskId);
						// States whose task id has no local row are skipped, which is why task
						// definitions need syncing first.
						if (task != null) {
							task.set_finish(taskState.getFlag());
							task.setRecordId(taskState.getId());
							pregTaskDao.update(task);
						}
					} catch (java.sql.SQLException e) {
						e.printStackTrace();
					}
				}

			}
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * 更新任务完成状态
	 */
	public void updatePregTaskState(final PregnantBean bean) {

		String url = "http://" + GlobalSettings.SERVER_HOST + ":8456/hellobaby" + UPDATE_PREGTASKSTATE_URL;

		MultiValueMap<String, String> mvm = new LinkedMultiValueMap<String, String>();
		// A record id of 0 means the row holds no server record yet, and the id field is left out
		// of the request.
		if (bean.getRecordId() != 0) {
			mvm.add("id", bean.getRecordId() + "");
		}
		mvm.add("userId", Globe.globe.user.get_id() + "");
		mvm.add("taskId", bean.getId() + "");
		mvm.add("flag", bean.get_finish() + "");

		XMessage<UpdatePregTaskStateResponse> msg = new XMessage<UpdatePregTaskStateResponse>();
		msg.setUrl(url);

		// The bean and the flag value at send time travel as message sources so receive can
		// recognise this reply and write back the flag that was actually sent.
		msg.addSrc("bean", bean);
		msg.addSrc("flag", bean.get_finish());
		msg.setClazzType(UpdatePregTaskStateResponse.class);
		msg.setReqData(mvm);
		// Returns at once; the reply arrives later through receive.
		BackgroundSender.getInstance().send(msg);
	}

	/**
	 * 获取任务完成的具体列表
	 */
	public PregTaskStateResponse queryForPregTaskState() {

		MultiValueMap<String, String> mvm = new LinkedMultiValueMap<String, String>();

		String url = "http://" + GlobalSettings.SERVER_HOST + ":8456/hellobaby" + QUERY_PREGTASKSTATE_URL;

		mvm.add("userId", Globe.globe.user.get_id() + "");
		PregTaskStateResponse response = null;
		try {
			response = HttpClientHelper.doHttpPost(url, mvm,
					PregTaskStateResponse.class);
		} catch (AppException e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * 获取任务列表
	 */
	public PregTaskResponse queryForPregTask(String modTime) {

		MultiValueMap<String, String> mvm = new LinkedMultiValueMap<String, String>();
		if (modTime != null && modTime.length() != 0) {
			mvm.add("modTimeString", modTime);
		}
		String url = "http://" + GlobalSettings.SERVER_HOST + ":8456/hellobaby" + QUERY_PREGTASK_URL;
		PregTaskResponse response = null;
		try {
			response = HttpClientHelper.doHttpPost(url, mvm,
					PregTaskResponse.class);
		} catch (AppException e) {
			e.printStackTrace();
		}
		return response;
	}

	public int getUnFinishedTaskCount() {
		return 0;
	}

	public void getDisplayedTask(int week) {

	}

	public void updateTaskStatus(int id, int status) {

	}

	@Override
	public void receive(MessagePublisher<XMessage> publisher, XMessage data) {
		// Only messages carrying a PregnantBean under "bean" are handled, so other traffic from
		// the shared sender is ignored here.
		if (data.getSrc("bean") instanceof PregnantBean) {
			UpdatePregTaskStateResponse Resp = (UpdatePregTaskStateResponse) data
					.getRespData();
			PregnantBean pregnantBean = (PregnantBean) data.getSrc("bean");

			// The record id is set only on the in-memory bean; the database update below writes
			// just the finish column.
			pregnantBean.setRecordId(Resp.getRecordId());
			Integer falg = (Integer) data.getSrc("flag");
			SQLiteDatabase db = Globe.globe.getDB();
			ContentValues cv = new ContentValues();
			cv.put(PregnantTablet._finish, falg);
			// Raw SQLite update of the row whose _id equals the task id, with the id passed as a
			// bound argument.
			db.update(PregnantTablet.TABLET_NAME, cv, PregnantTablet._id
					+ "=?",
					new String[] { pregnantBean.getId() + "" });
			// Posting the user object on the default EventBus notifies subscribers for that type
			// once the write has finished.
			EventBus.getDefault().post(Globe.globe.user);
		}
	}
}
