/*
 * Lets the user write a new post with a title, a text, and an optional picture, video and voice
 * recording, and save it as a normal entry or as the day's milestone. All media paths come from
 * the millisecond timestamp taken at creation, and the single ShuoShuoTable draft in item gathers
 * them as attachments are added or removed. The record button cycles through idle, recording and
 * paused using recordAudioBtnState, the AudioRecorder and the Chronometer. Saving fills the draft
 * from the editors, validates it, stops any recording, then calls ContentManager on a worker
 * thread and posts UI updates back with runOnUiThread. A milestone save first looks for one made
 * today and offers to replace it.
 */
package com.syrorio.hellobaby;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrorio.hellobaby.db.ShuoShuoTable;
import com.syrorio.hellobaby.db.UserType;
import com.syrorio.hellobaby.mgr.ContentManager;
import com.syrorio.hellobaby.setting.IntentKey;
import com.syrorio.hellobaby.util.AndroidTool;
import com.syrorio.hellobaby.util.FontUtil;
import com.syrorio.hellobaby.util.StoreUtil;
import com.syrorio.hellobaby.util.media.AudioRecorder;
import com.syrorio.hellobaby.util.media.MediaBase;
import com.syrorio.hellobaby.util.media.PhotoTaker;
import com.syrorio.hellobaby.util.media.VideoTaker;
import com.syrorio.hellobaby.widget.GrayStyleAlertDialog;
import com.syrorio.hellobaby.widget.IconWordButton;

import java.io.File;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class ActivityNewShuoshuo extends BaseActivity implements Observer {

    private EditText shuoshuoTitleEditor, shuoshuoContentEditor;
    private Button btnAudioOk;
    private ImageView recordAudioButton;
    /**
     * Relative paths, all keyed by the same creation timestamp; StoreUtil.getRealLocalFilePath
     * turns them into on-device paths whenever a file is read or written.
     */
    private String audiopath, videopath, imgpath;
    private Chronometer chronometer;
    private GrayStyleAlertDialog dialog;
    /**
     * Set from the database query at startup, but addNewmistore overwrites it from the in-memory
     * list check before it decides between adding and replacing.
     */
    private boolean hasMistore = false;
    boolean firatMilstore = false;
    private IconWordButton cancelAudioButton;
    private IconWordButton stopAudioButton;
    ProgressDialog processDialog;

    private int recordAudioBtnState;
    private Date date;
    /**
     * The single draft record for this screen; media handlers set or clear its paths, and
     * stuffItemDate copies in the text fields just before each check or save.
     */
    private ShuoShuoTable item;
    private RelativeLayout audioFileLayout;
    private AudioRecorder audioRecorder;
    private ShuoShuoTable oldMillStoreitem;
    private HashMap<String, Object> oldStoreValuse;
    /**
     * Captured once in onCreate, so every file name and the record's own time share one key for
     * the life of the screen.
     */
    private Long cuurentMils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_shuoshuo);
        // The timestamp must exist before initContent, which derives the recorder name and all
        // three media paths from it.
        cuurentMils = System.currentTimeMillis();
        date = new Date(cuurentMils);
        firatMilstore = getIntent().getBooleanExtra(IntentKey.NEW_MILLSTORE, false);
        init_oldStoreValuse();
        initContent();
        initView(savedInstanceState);
    }

    @Override
    public void onClick(View v) {

        int viewId = v.getId();
        switch (viewId) {
            case R.id.btn_save:
                addNewshuoshuo();
                break;
            case R.id.btn_select_from_local:
                if (dialog != null) {
                    dialog.dismiss();
                }
                PhotoTaker.doPickPhotoFromGallery(ActivityNewShuoshuo.this);
                break;
            case R.id.btn_select_from_camera:
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (StoreUtil.existSDCard()) {
                    // The camera writes straight to the real path of imgpath, so result 3023 only
                    // has to record the path and draw a thumbnail, with no copy.
                    PhotoTaker.doTakePhotoFromCamera(ActivityNewShuoshuo.this,
                            new File(StoreUtil.getRealLocalFilePath(imgpath)));
                } else {
                    AndroidTool.showCenterToast(ActivityNewShuoshuo.this, "没有SD卡");
                }
                break;
            case R.id.btn_cancel:
                exit();
                break;
            case R.id.btn_saveas_milestore:
                addNewmistore();
                break;
            case R.id.btn_video:
                // A visible delete icon means a video is already attached, so tapping the video
                // button plays it instead of opening the picker again.
                ImageView ima = (ImageView) findViewById(R.id.btn_del_video);
                if (ima.getVisibility() == View.VISIBLE) {
                    VideoTaker.playVideo(this,
                            StoreUtil.getRealLocalFilePath(videopath));
                } else
                    onClickAddVideo();
                break;
            case R.id.btn_del_video:
                onClickDeleteVideo();
                break;
            case R.id.btn_picture:
                ImageView img = (ImageView) findViewById(R.id.btn_del_picture);
                // Picking is allowed only while no picture is attached; with one attached, a tap
                // on the picture does nothing until it is deleted.
                if (img.getVisibility() != View.VISIBLE) {
                    onClickAddPicture();
                }
                break;
            case R.id.btn_del_picture:
                onClickDeletePicFile();
                break;

            case R.id.btn_audio_stop:
                onClickStopRecordAudio();
                break;
            case R.id.btn_audio_del:
                onClickCancelRecordAudio();
                break;
            case R.id.img_audio_status:
                onClickRecordAudio();
                break;
            case R.id.text_audio_file:
                onClickPlayAudio();
                break;
            case R.id.btn_del_audio_file:
                onClickDeleteAudioFile();
                break;
            default:
                break;
        }
    }

    @Override
    public void initView(Bundle savedInstanceState) {

        chronometer = (Chronometer) findViewById(R.id.chr_audio_record_time);

        shuoshuoContentEditor = (EditText) findViewById(R.id.edit_shuoshuo_content);

        shuoshuoTitleEditor = (EditText) findViewById(R.id.edit_shuoshuo_content_title);

        recordAudioButton = (ImageView) this
                .findViewById(R.id.img_audio_status);
        recordAudioButton.setClickable(true);
        recordAudioButton.setOnClickListener(this);

        stopAudioButton = (IconWordButton) this
                .findViewById(R.id.btn_audio_stop);
        stopAudioButton.setClickable(true);
        stopAudioButton.setOnClickListener(this);

        cancelAudioButton = (IconWordButton) this
                .findViewById(R.id.btn_audio_del);
        cancelAudioButton.setClickable(true);
        cancelAudioButton.setOnClickListener(this);

        TextView playAudio = (TextView) this
                .findViewById(R.id.text_audio_file);
        playAudio.setClickable(true);
        playAudio.setOnClickListener(this);
        ImageView delAudioFileButton = (ImageView) findViewById(R.id.btn_del_audio_file);
        delAudioFileButton.setClickable(true);
        delAudioFileButton.setOnClickListener(this);

        FontUtil.setDigitFont(this, chronometer);
        chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {

            @Override
            public void onChronometerTick(Chronometer ch) {
                // Elapsed time is measured from the chronometer base, which resumeRecordAudio
                // shifts back by the time already shown, so it counts total recorded time across
                // pauses; 50,000 ms is 50 seconds.
                Long elapsed = SystemClock.elapsedRealtime() - ch.getBase();
                if (elapsed >= 50000) {
                    refreshAudioArea(0);
                }
                System.out.println("Base time==" + ch.getBase());
            }
        });
        // record button state: 0 idle, 1 recording, 2 paused

    }

    private void initContent() {

        audioRecorder = new AudioRecorder();
        // The recorder is set up with the SD card root and the timestamp as its file name, so each
        // take reuses that name and overwrites or deletes the same file.
        audioRecorder.init(StoreUtil.getSDCardPath(), cuurentMils + "");

        item = new ShuoShuoTable();
        item.setMills(cuurentMils);
        imgpath = ContentManager.getRelativeImageFilePath(cuurentMils + "");
        audiopath = ContentManager.getRelativeAudioFilePath(cuurentMils + "");
        videopath = ContentManager.getRelativeVideoFilePath(cuurentMils + "");

    }

    private void init_oldStoreValuse() {

        // Matches milestones by day of month alone, so on the 5th it finds a milestone from the
        // 5th of any month; only the first match is kept.
        Map<String, Object> valuse = new HashMap<String, Object>();
        valuse.put("isMileStore", true);
        valuse.put("_day", Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        try {
            List<ShuoShuoTable> lists = globe.getDbHelper().getshuosDao()
                    .queryForFieldValues(valuse);
            if (lists == null || lists.size() == 0) {
                hasMistore = false;
            } else {
                oldMillStoreitem = lists.get(0);
                hasMistore = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            hasMistore = false;
        }

    }

    private void alertReplaceExistAudio() {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("是否重新录制？")
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {// 添加确定按钮

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                // The old take is deleted and the draft's audio path cleared
                                // before recording again, so a failed new take leaves no stale
                                // path on the record.
                                audioRecorder.deleteFile();
                                item.setAudioPath("");
                                audioFileLayout.setVisibility(View.GONE);
                                startRecordAudio();
                            }
                        })
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {// 添加返回按钮

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                            }
                        }).show();
    }

    private void startRecordAudio() {
        // Sets state 1 and resets the chronometer base to now, so the display starts again from
        // 00:00 for a fresh take.
        recordAudioButton.setImageResource(R.drawable.audio_pause_icon);
        recordAudioBtnState = 1;
        Long baseMills = SystemClock.elapsedRealtime();
        chronometer.setBase(baseMills);
        chronometer.start();
        audioRecorder.startRecord();
    }

    private void pauseRecordAudio() {
        recordAudioButton.setImageResource(R.drawable.luyingicon);
        audioRecorder.pause();
        chronometer.stop();
        recordAudioBtnState = 2;
    }

    /**
     * With state 0 a new take starts, first asking for confirmation if a file already exists;
     * state 1 pauses and any other state resumes.
     */
    private void onClickRecordAudio() {
        if (recordAudioBtnState == 0) {
            if (audioRecorder.hasFile()) {
                alertReplaceExistAudio();
            } else {
                startRecordAudio();
            }
        } else if (recordAudioBtnState == 1) {
            pauseRecordAudio();
        } else {
            resumeRecordAudio();
        }
    }

    private void resumeRecordAudio() {
        recordAudioButton.setImageResource(R.drawable.audio_pause_icon);
        audioRecorder.startRecord();

        // Rebuilds the paused duration from the displayed mm:ss text, for example "01:30" gives
        // 60,000 + 30,000 = 90,000 ms; setting the base that far before now lets the display carry
        // on from 01:30, to whole-second precision.
        String[] times = ((String) chronometer.getText()).split(":");
        Long pauseMills = (Long.parseLong(times[0]) * 60 * 1000)
                + (Long.parseLong(times[1]) * 1000);
        long base = SystemClock.elapsedRealtime();
        chronometer.setBase(base - pauseMills);
        chronometer.start();
        recordAudioBtnState = 1;
    }

    private void onClickStopRecordAudio() {
        // Does nothing while idle, which makes it safe for the save paths to call unconditionally.
        if (recordAudioBtnState != 0) {
            chronometer.stop();
            chronometer.setText("00:00");
            recordAudioButton.setImageResource(R.drawable.luyingicon);
            audioRecorder.stop();
            String filename = audioRecorder.getAudioFilename();
            audioFileLayout = (RelativeLayout) findViewById(R.id.layout_audio_file);
            audioFileLayout.setVisibility(View.VISIBLE);
            TextView filenameTextView = (TextView) findViewById(R.id.text_audio_file);
            // The label is the recorder's file name plus the AMR extension, and the draft keeps
            // the relative audiopath rather than that name.
            filenameTextView.setText(filename + AudioRecorder.AUDIO_FILE_TYPE_AMR);
            recordAudioBtnState = 0;
            item.setAudioPath(audiopath);
        }

    }

    private void onClickCancelRecordAudio() {
        if (recordAudioBtnState != 0) {
            chronometer.stop();
            chronometer.setText("00:00");
            recordAudioButton.setImageResource(R.drawable.luyingicon);
            audioRecorder.stop();
            // The partial take is deleted and the recorder re-initialised with the same directory
            // and name, so the next take starts on a clean file; the draft's audio path is left
            // unchanged.
            audioRecorder.deleteFile();
            audioRecorder.init(StoreUtil.getSDCardPath(), cuurentMils + "");
            recordAudioBtnState = 0;
        }

    }

    private void onClickDeleteAudioFile() {
        // Acts only when the recorder still has a file; the layout is hidden and the draft's audio
        // path emptied so saving no longer refers to it.
        if (audioRecorder.hasFile()) {
            audioRecorder.deleteFile();
            audioFileLayout.setVisibility(View.GONE);
            item.setAudioPath("");
        }

    }

    private void onClickAddPicture() {
        dialog = new GrayStyleAlertDialog(ActivityNewShuoshuo.this);
        dialog.show();
        dialog.setClickListener(this);
    }

    private void onClickAddVideo() {
        VideoTaker.doPickVideoFromGallery(this);
    }

    private void onClickSaveAsMilestone() {

    }

    private void onClickPlayAudio() {
        audioRecorder.playAudio(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The super call still runs, so the default back handling happens in addition to exit().
        if (keyCode == KeyEvent.KEYCODE_BACK)
            exit();
        return super.onKeyDown(keyCode, event);
    }

    private void exit() {
        // The draft is filled from the editors first, so typed but unsaved text counts when
        // deciding whether to ask before leaving.
        stuffItemDate();
        if (item.isEmpty() && !audioRecorder.isRunning()) {
            finish();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    ActivityNewShuoshuo.this);
            builder.setTitle("当前内容将不被保存，是否继续？");
            builder.setNeutralButton("确定",
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // A take still recording is stopped and its file deleted; the recorder
                            // is released either way before the activity finishes.
                            if (audioRecorder.isRunning()) {
                                audioRecorder.stop();
                                audioRecorder.deleteFile();
                            }
                            audioRecorder.release();
                            ActivityNewShuoshuo.this.finish();
                        }
                    });
            builder.setNegativeButton("取消",
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.show();
        }
    }

    private void onClickDeleteVideo() {
        // Only the draft path is cleared and no file is deleted, because until save the path
        // points at the user's own video, which is copied in only when saving.
        item.setVideoPath("");
        ImageView img = (ImageView) findViewById(R.id.btn_del_video);
        img.setVisibility(View.GONE);
        img = (ImageView) findViewById(R.id.btn_video);
        img.setBackgroundResource(R.drawable.shiping);
    }

    private void onClickDeletePicFile() {

        // Unlike the video, the picture already lives at the screen's own imgpath, whether taken
        // by the camera or copied from the gallery, so that file is deleted.
        MediaBase.deleteFile(StoreUtil.getRealLocalFilePath(imgpath));
        item.setImgPath("");
        ImageView img = (ImageView) findViewById(R.id.btn_del_picture);
        img.setVisibility(View.GONE);
        img = (ImageView) findViewById(R.id.btn_picture);
        img.setBackgroundResource(R.drawable.icontupian);
    }

    private void addNewshuoshuo() {
        stuffItemDate();
        if (!checkContent())
            return;
        // A recording still running is stopped and its take attached, as the stop button does.
        onClickStopRecordAudio();
        item.setMileStore(false);
        processDialog = new ProgressDialog(this);
        processDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        processDialog.setTitle("提示");
        processDialog.setMessage("正在上传");
        processDialog.setIndeterminate(false);
        // Not cancelable, so the spinner blocks the screen until the worker thread posts either
        // success or one of the two failure toasts.
        processDialog.setCancelable(false);
        processDialog.show();
        new Thread() {
            @Override
            public void run() {
                try {
                    // A picked video still carries its source path; it is copied to the real path
                    // of videopath and the draft is rewritten to the relative path before upload.
                    if (item.getVideoPath() != null
                            && item.getVideoPath().length() != 0) {
                        PhotoTaker.copy(item.getVideoPath(),
                                StoreUtil.getRealLocalFilePath(videopath));
                        item.setVideoPath(videopath);
                    }
                    // Runs on the worker thread; on success the main-thread block sets RESULT_OK,
                    // releases the recorder and finishes, while on failure the user stays with the
                    // draft intact.
                    if (ContentManager.getInstance().addContent(item)) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                processDialog.cancel();
                                setResult(RESULT_OK);
                                audioRecorder.release();
                                finish();
                                showCenterToast(getString(R.string.ok_creat_new_shuoshuo));
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                showCenterToast("提交异常，网络不稳定");
                                processDialog.cancel();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            showCenterToast("网络异常");
                            processDialog.cancel();
                        }
                    });
                }
            }
        }.start();
    }

    private boolean addNewMilestone() {
        // Runs on a worker thread and returns success so the caller can decide whether to finish;
        // the milestone flags are set here because stuffItemDate always resets them to false.
        item.setMark(true);
        item.setMileStore(true);
        if (item.getVideoPath() != null
                && item.getVideoPath().length() != 0) {
            PhotoTaker.copy(item.getVideoPath(),
                    StoreUtil.getRealLocalFilePath(videopath));
            item.setVideoPath(videopath);
        }
        if (ContentManager.getInstance().addContent(item)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Cleared only after a successful add, on the UI thread, alongside RESULT_OK
                    // and the success toast.
                    globe.noMillstore = false;
                    ActivityNewShuoshuo.this.setResult(RESULT_OK);
                    showCenterToast(getString(R.string.ok_creat_new_mistore));
                }
            });
            return true;
        } else {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    showCenterToast(getString(R.string.w_creat_new_milstore));
                }
            });
            return false;
        }
    }

    private boolean replaceMilestone(final int index) {
        // index comes from checkHasMilstore and refers to ContentManager's shuo list, so that list
        // must not change between the check and this call.
        ShuoShuoTable replacedItem = ContentManager.getInstance().getShuoList()
                .get(index);
        item.setMileStore(true);
        item.setMark(true);

        replacedItem.setMileStore(false);
        replacedItem.setMark(false);

        // The new item is added first, and only on success are both records passed to
        // updateMilestone, demoting the old one and promoting the new one.
        if (ContentManager.getInstance().addContent(item)) {
            ContentManager.getInstance().updateMilestone(replacedItem, false);
            ContentManager.getInstance().updateMilestone(item, true);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    ActivityNewShuoshuo.this.setResult(RESULT_OK);
                    showCenterToast(getString(R.string.ok_creat_new_mistore));
                }
            });
            return true;
        } else {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    showCenterToast(getString(R.string.w_creat_new_milstore));
                }
            });
            return false;
        }

    }

    private void addNewmistore() {
        // stuffItemDate resets the milestone flag to false; addNewMilestone or replaceMilestone
        // sets it back to true later.
        stuffItemDate();

        if (!checkContent())
            return;
        onClickStopRecordAudio();

        final int index = checkHasMilstore();
        // The result of this in-memory check replaces the value found by the startup database
        // query.
        hasMistore = index != -1;

        if (!hasMistore) {
            openProgress();
            Thread thread = new Thread() {
                @Override
                public void run() {
                    final boolean suc = addNewMilestone();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeProgress();
                            // The activity finishes only on success, so after a failure the draft
                            // stays on screen and the user can try again.
                            if (suc) {
                                audioRecorder.release();
                                ActivityNewShuoshuo.this.finish();
                            }
                        }
                    });
                }
            };
            thread.start();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityNewShuoshuo.this);
            builder.setTitle("你今天生成了一条里程碑");
            builder.setNeutralButton("取消",
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setNegativeButton("替换",
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openProgress();
                            Thread thread = new Thread() {
                                @Override
                                public void run() {
                                    final boolean suc = replaceMilestone(index);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            closeProgress();
                                            if (suc) {
                                                audioRecorder.release();
                                                ActivityNewShuoshuo.this
                                                        .finish();
                                            }
                                        }
                                    });
                                }
                            };
                            thread.start();
                        }
                    });
            // Not cancelable, so the user has to choose either cancel or replace.
            builder.setCancelable(false);
            builder.show();
        }

    }

    private boolean checkContent() {
        // Checks run in order and only the first failure shows a toast: empty title, then empty
        // text, then whatever the draft's own isEmpty reports.
        if (shuoshuoTitleEditor.getText().toString().trim().length() == 0) {
            showCenterToast("请输入标题");
        } else if (shuoshuoContentEditor.getText().toString().trim().length() == 0) {
            showCenterToast(getString(R.string.w_xinqing_empty));
        } else if (item.isEmpty()) {
            showCenterToast(getString(R.string.w_shuoshuo_empty));
        } else {
            return true;
        }
        return false;
    }

    private void MsSucessShow(boolean isnew) {
        if (isnew) {
            showCenterToast(getString(R.string.ok_creat_new_mistore));
        } else {
            showCenterToast(getString(R.string.ok_replace_new_mistore));
        }
        setResult(RESULT_OK);
        finish();
    }

    /**
     * It always returns false.
     */
    private boolean demoteOldMilestone(ShuoShuoTable value) {
        // Before returning, clears the milestone flag on the record found at startup and writes it
        // through the DAO, but only if that query found one.
        boolean success = false;
        if (hasMistore) {
            try {
                oldMillStoreitem.setMileStore(false);
                globe.getDbHelper().getshuosDao()
                        .update(oldMillStoreitem);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return success;
    }

    private void stuffItemDate() {
        item.setMileStore(false);
        try {
            // The user type with id 1 is loaded first; if that query throws, the title, text and
            // user setters after it in the try block are skipped.
            UserType type = Globe.globe.getDbHelper().getUserTypeDao()
                    .queryForId(1);
            item.set_type(type);
            item.setTitle(shuoshuoTitleEditor.getText().toString()
                    .trim());
            item.setTxtContent(shuoshuoContentEditor.getText().toString()
                    .trim());
            item.set_userId(globe.user);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private int checkHasMilstore() {

        Calendar calender = Calendar.getInstance();
        // Today's start comes from AndroidTool.getCalander for the current year, month and day;
        // adding 24 × 60 × 60 × 1000 = 86,400,000 ms gives the day's end.
        long startmils = AndroidTool.getCalander(calender.get(Calendar.YEAR),
                calender.get(Calendar.MONTH),
                calender.get(Calendar.DAY_OF_MONTH)).getTimeInMillis();
        long endmils = startmils + 24 * 60 * 60 * 1000;
        List<ShuoShuoTable> shuoList = ContentManager.getInstance()
                .getShuoList();
        for (int i = 0; i < shuoList.size(); i++) {
            ShuoShuoTable s = shuoList.get(i);
            // Both ends are inclusive; the first milestone found in list order wins and its index
            // is returned, and -1 means none today.
            if (s.isMileStore() && s.getMills() >= startmils
                    && s.getMills() <= endmils)
                return i;
        }
        return -1;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 3023: // photo taken with the camera
                    item.setImgPath(imgpath);
                    ImageView img = (ImageView) findViewById(R.id.btn_del_picture);
                    img.setVisibility(View.VISIBLE);
                    ImageView btnPic = (ImageView) findViewById(R.id.btn_picture);
                    // The thumbnail is scaled to the button's current measured size and set as its
                    // background, replacing the default icon.
                    int width = btnPic.getWidth();
                    int height = btnPic.getHeight();

                    Bitmap bm = PhotoTaker.getThumbnail(
                            StoreUtil.getRealLocalFilePath(imgpath), width, height);
                    BitmapDrawable bd = new BitmapDrawable(getResources(), bm);
                    btnPic.setBackgroundDrawable(bd);
                    break;
                case 3021: // photo picked from the gallery
                    Uri uri = data.getData();
                    String srcImgPath = PhotoTaker.getFilePathFromUri(
                            ActivityNewShuoshuo.this, uri);
                    // The gallery file is copied into the screen's own imgpath, so later deletion
                    // and upload work on the copy and never on the user's original.
                    PhotoTaker.copy(srcImgPath,
                            StoreUtil.getRealLocalFilePath(imgpath));
                    item.setImgPath(imgpath);
                    img = (ImageView) findViewById(R.id.btn_del_picture);
                    img.setVisibility(View.VISIBLE);
                    btnPic = (ImageView) findViewById(R.id.btn_picture);
                    width = btnPic.getWidth();
                    height = btnPic.getHeight();
                    bm = PhotoTaker.getThumbnail(
                            StoreUtil.getRealLocalFilePath(imgpath), width, height);
                    bd = new BitmapDrawable(getResources(), bm);
                    btnPic.setBackgroundDrawable(bd);
                    break;
                case 3025: // video picked from the media store
                    uri = data.getData();

                    ContentResolver cr = getContentResolver();
                    final Cursor cursor = cr.query(uri, null, null, null, null);
                    cursor.moveToFirst();
                    // Reads the first row of the media-store result by column position, taking
                    // column 1 as the file path and column 3 as the size in bytes.
                    String path = cursor.getString(1);

                    String contentType = cursor.getString(2);
                    String size = cursor.getString(3);
                    Long fileByteSize = Long.parseLong(size);
                    // 50 × 1024 × 1024 = 52,428,800 bytes; a larger file is rejected before the
                    // draft or any view is touched.
                    if (fileByteSize > 50 * 1024 * 1024) {
                        AndroidTool.showCenterToast(ActivityNewShuoshuo.this,
                                "文件大小不能超过50MB,请重新选择。");
                        return;
                    }
                    item.setVideoPath(path);
                    img = (ImageView) findViewById(R.id.btn_del_video);
                    img.setVisibility(View.VISIBLE);

                    btnPic = (ImageView) findViewById(R.id.btn_video);
                    width = btnPic.getWidth();
                    height = btnPic.getHeight();
                    // A frame is taken from the video and then scaled to the video button's size,
                    // through the same PhotoTaker helper the pictures use.
                    bm = VideoTaker.getThumbnail(path);
                    bm = PhotoTaker.getThumbnail(bm, width, height);
                    bd = new BitmapDrawable(getResources(), bm);
                    btnPic.setBackgroundDrawable(bd);

                    break;
                default:
                    break;
            }
        }
    }

    private void refreshAudioArea(int state) {
        return;
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only Integer notifications are forwarded to refreshAudioArea; any other payload is
        // ignored.
        if (data instanceof Integer) {
            Integer state = (Integer) data;
            refreshAudioArea(state);
        }
    }

}
