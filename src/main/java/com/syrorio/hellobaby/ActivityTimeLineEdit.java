/*
 * Lets the user add or edit one timeline entry: an important event (type 0) with a label from the
 * important_note string array, or a free note (type 1), plus text, a time and up to nine images.
 * onCreate takes the bean from the intent or makes a new one, initView binds the views and
 * fillData fills them from that bean. Saving runs doEdit on a worker thread, whose result reaches
 * dohandleMsg through topHandler. If local images are left, dohandleMsg then starts doUpFiles,
 * which uploads them and links their paths to the saved entry's id. Both results are posted on
 * EventBus, and the screen finishes after the last step.
 */
package com.syrorio.hellobaby;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.syrorio.hellobaby.adapter.DiryEditImgsAdpter;
import com.syrorio.hellobaby.bean.BasicResponse;
import com.syrorio.hellobaby.bean.ManyFileUploadResponse;
import com.syrorio.hellobaby.bean.NoteDiaryBen;
import com.syrorio.hellobaby.bean.NoteDiaryresp;
import com.syrorio.hellobaby.db.LocalDbData;
import com.syrorio.hellobaby.mgr.TimeLineManager;
import com.syrorio.hellobaby.timeline.ActivityImageReader;
import com.syrorio.hellobaby.timeline.FileUrls;
import com.syrorio.hellobaby.timeline.RespTimelinePhotoEdit;
import com.syrorio.hellobaby.util.AndroidTool;
import com.syrorio.hellobaby.util.AppException;
import com.syrorio.hellobaby.util.MsgWhat;
import com.syrorio.hellobaby.widget.EditListener;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/** 时间轴编辑界面 **/
public class ActivityTimeLineEdit extends BaseActivity {

	RadioGroup rgDiarytype;
	RadioButton rbNoteType, rbRandomType;
	EditText dtDiaryContent;
	TextView txtTime, txtNum, txtEvent;
	/**
	 * Entry being built; its type, preEvent and pubTimeString are changed by the views and read
	 * back when saving.
	 */
	NoteDiaryBen diarbean;
	/**
	 * Save response kept by dohandleMsg before doUpFiles starts, so the upload thread can read the
	 * timeline id from it.
	 */
	NoteDiaryresp resp;
	/**
	 * Set as arg1 on each result message so dohandleMsg can tell a save result from an upload
	 * result.
	 */
	final int EDIT_SUCCESS = 101, UP_FILE = 102;
	FileUrls fileurls;// 图片路径 ，读取的时候用
	DiryEditImgsAdpter gridAdpter;
	GridView gridimgs;
	boolean isUpFileing;// 是否正在上传图片
	/**
	 * Event labels indexed from zero, while the bean's preEvent counts from one.
	 */
	String[] events;

	/** 编辑类型，添加或编辑 */
	int editType = 0;
	EditListener numEditlisr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_time_line_edit);
		events = getResources().getStringArray(R.array.important_note);
		// A bean with a non-zero id is an existing entry, so its id is sent on save; id 0 means a
		// new entry.
		diarbean = (NoteDiaryBen) getIntent().getSerializableExtra("diary_bean");
		title = "添加";
		if (diarbean != null) {
			if (diarbean.getId() != 0) {
				editType = 1;
				title = "编辑";
			} else {
				editType = 0;
				title = "添加";
			}
			// A non-empty url string is turned into the image list by getjsonUrl; otherwise the
			// list starts empty.
			if (!TextUtils.isEmpty(diarbean.getUrl())) {
				this.fileurls = diarbean.getjsonUrl();
			} else {
				fileurls = new FileUrls();
			}
		} else {
			// A new bean starts as type 1, but fillData switches a type-1 bean with id 0 to type
			// 0.
			diarbean = new NoteDiaryBen();
			diarbean.setType(1);
			fileurls = new FileUrls();
		}

		initView(savedInstanceState);

	}

	/** 初始化界面 */
	@Override
	public void initView(Bundle savedInstanceState) {
		rgDiarytype = (RadioGroup) findViewById(R.id.rg_content_type);
		// fillData's setChecked call also comes through here, after txtEvent is bound; only the
		// event type shows the event label.
		rgDiarytype.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rb_note_type) {
					txtEvent.setVisibility(View.VISIBLE);
					diarbean.setType(0);
				} else if (checkedId == R.id.rb_random_type) {
					txtEvent.setVisibility(View.GONE);
					diarbean.setType(1);
				}
			}
		});
		rbNoteType = (RadioButton) findViewById(R.id.rb_note_type);
		rbRandomType = (RadioButton) findViewById(R.id.rb_random_type);
		dtDiaryContent = (EditText) findViewById(R.id.et_diary_content);
		txtNum = (TextView) findViewById(R.id.txt_num);
		txtEvent = (TextView) findViewById(R.id.txt_event);
		txtEvent.requestFocus();
		txtTime = (TextView) findViewById(R.id.txt_time);
		// Given the content field, the limit 140 and txtNum as the count view.
		numEditlisr = new EditListener(this, dtDiaryContent, 140, txtNum);


        gridimgs = (GridView) findViewById(R.id.gridv_img);
        gridimgs.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridimgs.setNumColumns(3);
        gridAdpter = new DiryEditImgsAdpter(this, fileurls);
		gridimgs.setAdapter(gridAdpter);
		gridAdpter.restList(fileurls);
        gridimgs.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adpter, View view, int postion, long id) {
                // While there are fewer than nine images, the last position is taken as the add
                // cell and opens the photo picker; any other cell opens the viewer at that
                // position. Both share request code 17825824, whose result replaces fileurls.
                if (fileurls.getTimefileList().size() < 9 && postion == gridAdpter.getCount() - 1) {
                    // 点击最后一个
                    Intent intent = new Intent(ActivityTimeLineEdit.this, ActivityPhotoDirectory.class);
                    intent.putExtra("come_from_timelie", true);
                    intent.putExtra("filePaths", fileurls);
                    startActivityForResult(intent, 17825824);
                } else {
                    Intent intent = new Intent(ActivityTimeLineEdit.this, ActivityImageReader.class);
                    intent.putExtra("selectPos", postion);
                    intent.putExtra("timelineId", diarbean.getId());
                    intent.putExtra("filePaths", fileurls);
                    startActivityForResult(intent, 17825824);
                }
            }
        });
		Button btnSave = (Button) findViewById(R.id.btn_top_right);
		btnSave.setBackgroundResource(R.drawable.btn_save);
		btnSave.setVisibility(View.VISIBLE);
		btnSave.setText("完成");
		Button btnBack = (Button) findViewById(R.id.btn_top_left);
		btnBack.setBackgroundResource(R.drawable.icon_fanhui);
		btnBack.setVisibility(View.VISIBLE);
		// 设置点击事件
		btnSave.setOnClickListener(this);
		// Views are filled before super.initView runs.
		fillData();
		super.initView(savedInstanceState);
	}

	/**
	 * Type 0 locks the form to an important event: the event label is not clickable, the free-note
	 * button is hidden and the time is shown only for saved entries. Type 1 checks the free-note
	 * button for saved entries and switches new ones to type 0.
	 */
	private void fillData() {
		if (diarbean != null) {
			dtDiaryContent.setText(diarbean.getContent());
			if (diarbean.getType() == 0) {
				// setCompoundDrawables draws with each drawable's own bounds, so each is sized to
				// its minimum size first.
				Drawable rightDrawable = getResources().getDrawable(R.drawable.sanjiao_no);
				rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());

				Drawable bottomDrawable = getResources().getDrawable(R.drawable.linex);
				bottomDrawable.setBounds(0, 0, bottomDrawable.getMinimumWidth(), bottomDrawable.getMinimumHeight());

				txtEvent.setCompoundDrawables(null, null, rightDrawable, bottomDrawable);
				txtEvent.setClickable(false);
				rbNoteType.setChecked(true);
				if (diarbean.getId() != 0) {
					txtTime.setText(diarbean.getPubTimeString());
				}

				if (diarbean.getPreEvent() > 0) {
					// preEvent is one-based when positive; a value of 0 falls back to the first
					// event so the label is never blank, and the bean takes that event so a save
					// sends what is shown.
					txtEvent.setText(events[diarbean.getPreEvent() - 1]);
				} else {
					txtEvent.setText(events[diarbean.getPreEvent()]);
					diarbean.setPreEvent(1);
				}
				// INVISIBLE rather than GONE keeps the button's space in the layout.
				rbRandomType.setVisibility(View.INVISIBLE);
			} else if (diarbean.getType() == 1) {

				if (diarbean.getId() != 0) {
					rbRandomType.setChecked(true);
				} else {
					diarbean.setType(0);
				}
				txtTime.setText(diarbean.getPubTimeString());
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Worker threads check topHandler for null, so results that arrive after this point are
		// dropped.
		topHandler = null;

	}

	/** 提交图文混排信息 */
	private void doEdit() {
		// The progress dialog stays open through any image upload; dohandleMsg closes it.
		openProgress("请稍候...");
		new Thread(new Runnable() {

			@Override
			public void run() {

				Message msg = Message.obtain();
				// Every value is sent as a string; type, pubTimeString, userId and content are
				// always sent, and the event fields only for type 0.
				MultiValueMap<String, String> map = new LinkedMultiValueMap<String, String>();
				map.add("userId", "" + globe.user.get_id());
				map.add("content", "" + dtDiaryContent.getText().toString());
				if (diarbean.getType() == 0) {// 重要事件
					map.add("preEvent", "" + diarbean.getPreEvent());
					// preEvent is stored one-based, so the event title is looked up at preEvent -
					// 1; fillData has already turned a preEvent of 0 into 1.
					map.add("title", "" + events[diarbean.getPreEvent() - 1]);
					SQLiteDatabase sdb = LocalDbData.openDatabase(ActivityTimeLineEdit.this);
					// The note_tablet row whose _note_id equals preEvent supplies noteContent.
					Cursor cursor = sdb.query("note_tablet", null, "_note_id=?", new String[] { diarbean.getPreEvent() + "" }, null, null, null);
					if (cursor != null) {
						cursor.moveToFirst();
						String content = cursor.getString(cursor.getColumnIndex("_note_content"));
						map.add("noteContent", content);
						cursor.close();
					}
				}
				// The id is added only when editing, which tells an update apart from an add.
				if (editType == 1) {
					map.add("id", "" + diarbean.getId());
				}
				map.add("pubTimeString", "" + diarbean.getPubTimeString());
				map.add("type", "" + diarbean.getType());// 是否是心情小语
				try {
					NoteDiaryresp result = TimeLineManager.getInstance().doAddEdit(map);
					// The server status code becomes what, and arg1 marks this as the save result.
					msg.what = result.getStatusCode();
					msg.arg1 = EDIT_SUCCESS;
					msg.obj = result;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = MsgWhat.LOCAL_FAIL;
					// Any exception becomes LOCAL_FAIL with an HTTP error object.
					msg.obj = AppException.http(1);
				}
				// The activity may have been closed meanwhile, which nulls topHandler in
				// onDestroy; the result is then dropped.
				if (topHandler != null) {
					topHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	/** 提交多个文件信息 */
	private void doUpFiles() {
		// Runs only after a successful save, on its own thread, using resp for the timeline id.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = Message.obtain();
				try {

					/** 上传文件 */
					ManyFileUploadResponse result = TimeLineManager.upload(getUpList());
					ArrayList<String> urls = new ArrayList<String>();

					if (result != null && result.getFileList() != null && result.getFileList().size() != 0) {
						for (int i = 0; i < result.getFileList().size(); i++) {
							// Each uploaded file is sent as "filePath,zipurl".
							urls.add(result.getFileList().get(i).getFilePath() + "," + result.getFileList().get(i).getZipurl());
						}

						isUpFileing = true;
						/** 将路径添加到服务器 */
						RespTimelinePhotoEdit linkResult = TimeLineManager.fileConectId(resp.getTimelineId(), urls);
						linkResult.setTimelineId(resp.getTimelineId());
						// The link result, stamped with the timeline id, is posted for other
						// screens before it is handed to dohandleMsg.
						EventBus.getDefault().post(linkResult);
						msg.what = linkResult.getStatusCode();
						msg.obj = linkResult;
					} else {
						// An empty upload result is reported with the failure code and message of
						// the body, so dohandleMsg shows it through the UP_FILE error branch.
						BasicResponse resp = new BasicResponse();
						resp.setStatusCode(200);
						resp.setMessage("上传图片失败");
						msg.obj = resp;
						msg.what = resp.getStatusCode();
					}

				} catch (Exception e) {
					e.printStackTrace();
					msg.what = MsgWhat.LOCAL_FAIL;
					msg.obj = AppException.http(1);
				}
				// arg1 is set after both branches and the catch, so success, an empty result and
				// an exception all take the UP_FILE routes.
				msg.arg1 = UP_FILE;// 标记为上传文件
				if (topHandler != null) {
					topHandler.sendMessage(msg);
				}

			}
		}).start();
	}

	/** 获取尚未上传的本地图片路径 */
	private ArrayList<String> getUpList() {
		// Images with id -1 are local and not yet uploaded; ids [12, -1, -1] give two paths.
		// dohandleMsg and the upload thread both call this, and they get the same list while
		// fileurls is unchanged.
		ArrayList<String> paths = new ArrayList<String>();
		for (int i = 0; i < fileurls.getTimefileList().size(); i++) {
			if (fileurls.getTimefileList().get(i).getId() == -1) {
				paths.add(fileurls.getTimefileList().get(i).getUrl());
			}

		}

		return paths;
	}

	@Override
	public void dohandleMsg(Message msg) {
		int msgwhat = msg.what;
		// SUCCESS marks a usable response; arg1 tells apart the save result from the file upload
		// result.
		if (msgwhat == MsgWhat.SUCCESS) {//数据可用

			if (msg.arg1 == EDIT_SUCCESS) {// 上传数据成功，处理图片文件
				// resp must be set before doUpFiles, which reads its timeline id.
				resp = (NoteDiaryresp) msg.obj;

				EventBus.getDefault().post(msg.obj);// 上传数据成功后，提醒时间轴刷新；
				
				if (getUpList().size() > 0) {
					progressDialog.setMessage("正在上传图片...");
					// Returning true consumes every key. Back asks whether to upload in the
					// background: that choice finishes the screen while the thread keeps going,
					// and its message is dropped once onDestroy nulls topHandler.
					progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
								AlertDialog.Builder builder = new AlertDialog.Builder(ActivityTimeLineEdit.this);
								builder.setMessage("图片在后台上传？");
								builder.setTitle("提示");
								builder.setPositiveButton("后台上传", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										closeProgress();
										dialog.dismiss();
										finish();
									}
								});
								builder.setNegativeButton("继续等待", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										isUpFileing = false;
										dialog.dismiss();
									}
								});
								builder.create().show();
							}
							return true;
						}
					});
					doUpFiles();// 上传文件
				} else {
					closeProgress();
					finish();
				}
			} else if (msg.arg1 == UP_FILE) {// 上传文件
				closeProgress();
				finish();
			}
		} else if (msgwhat == MsgWhat.FAIL) {// 数据为空
		} else {
			// Only upload errors are handled here; a failed save is left to the base class and the
			// screen stays open.
			if (msg.arg1 == UP_FILE) {// 上传文件错误
				closeProgress();
				if (msg.obj instanceof BasicResponse) {
					BasicResponse resp = (BasicResponse) msg.obj;
					showCenterToast(resp.getMessage());
				}
				finish();
			}

		}
		// The base class sees every message after the local handling.
		super.dohandleMsg(msg);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.txt_event:

			Intent intent = new Intent();
			intent.setClass(this, ActivityNoteEventSelect.class);
			// The picker is given a zero-based index, so preEvent 3 is sent as 2.
			intent.putExtra("event_int", diarbean.getPreEvent() - 1);
			startActivityForResult(intent, 11);
			break;
		case R.id.txt_time:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			View view = View.inflate(this, R.layout.date_time_dialog, null);
			final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
			final TimePicker timePicker = (TimePicker) view.findViewById(R.id.time_picker);
			builder.setView(view);
			Calendar cal = null;
			// The dialog opens at the time in txtTime when it parses with dateformat_ymdhm; empty
			// or unparsable text opens it at the current time.
			if (!TextUtils.isEmpty(txtTime.getText())) {
				Date d;
				try {
					d = AndroidTool.dateformat_ymdhm.parse(txtTime.getText().toString());
					cal = Calendar.getInstance();
					cal.setTime(d);
				} catch (ParseException e) {
					e.printStackTrace();
				}

			}
			if (cal == null) {
				cal = Calendar.getInstance();
				cal.setTimeInMillis(System.currentTimeMillis());
			}

			datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);
			timePicker.setIs24HourView(true);
			timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
			timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));

			builder.setTitle("选取具体的日期和时间");
			builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					StringBuffer sb = new StringBuffer();
					// DatePicker months are zero-based, hence the + 1; hour and minute are
					// zero-padded too, so 9:05 becomes "09:05".
					sb.append(String.format("%d-%02d-%02d", datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
					sb.append(" ");
					sb.append(String.format("%02d:%02d", timePicker.getCurrentHour(), timePicker.getCurrentMinute()));
					txtTime.setText(sb);
					// The bean keeps the same text the label shows, and doEdit later sends it as
					// pubTimeString.
					diarbean.setPubTimeString(sb.toString());
					dialog.cancel();
				}
			});
			builder.show();

			break;

		case R.id.btn_top_right:
			if (checkInput()) {
				doEdit();
			}
			break;
		}
	}

	/**
	 * Fields are checked in a fixed order: the event (type 0 only), then time, then content. The
	 * first empty one shows a toast and stops the save.
	 */
	private boolean checkInput() {
		if (diarbean.getType() == 0 && TextUtils.isEmpty(txtEvent.getText().toString())) {
			showCenterToast("请输入事件 ");
			return false;
		} else if (TextUtils.isEmpty(txtTime.getText().toString())) {
			showCenterToast("请输入时间 ");
			return false;
		} else if (TextUtils.isEmpty(dtDiaryContent.getText().toString())) {
			showCenterToast("请输入内容");
			return false;
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 11) {
				// The result is zero-based, so index 2 stores preEvent 3 and shows events[2]; a
				// missing extra falls back to the current preEvent.
				int envtIndex = data.getIntExtra("event_int", diarbean.getPreEvent());
				diarbean.setPreEvent(envtIndex + 1);
				txtEvent.setText(events[envtIndex]);
			} else if (requestCode == 17825824) {
				// The picker and the viewer both return the full updated list, which replaces
				// fileurls and refreshes the grid.
				fileurls = (FileUrls) data.getSerializableExtra("filePaths");
				gridAdpter.restList(fileurls);
			}
		}

	}

}
