/*
 * Wraps one shared MediaRecorder for microphone recording and opens files in the system's audio,
 * video and image viewers. Callers get the single instance from getinstance, configure it with
 * creatStartRecord, call start, and end with close or pause. Both close and pause release the
 * recorder and null it, so the next recording must be configured again. The play methods are
 * static and build a view Intent from a file path.
 */
package com.syrorio.hellobaby.util.media;

import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;

import com.syrorio.hellobaby.util.AndroidTool;
import com.syrorio.hellobaby.util.StoreUtil;

import java.io.File;
import java.io.IOException;

/**
 *录音
 */
public class MediaRecorderFunc {
    /**
     * The free space creatStartRecord requires on the SD card before it configures the recorder:
     * 1,048,576 bytes.
     */
    private final long MAX_SIZE = 1024 * 1024;//占用内存位1M
    public static final int MAX_DURATION = 50000;//50 seconds
    public MediaRecorder mediarecorder;
    private String filePath;
    public boolean recording = false;
    /**
     * Created on the first getinstance call and returned by every later one.
     */
    private static MediaRecorderFunc instatnce;
    private MediaRecorderFunc() {
    }

    public static MediaRecorderFunc getinstance() {
        if (instatnce == null)
            instatnce = new MediaRecorderFunc();
        return instatnce;
    }

    public MediaRecorder getmediarecorder() {
        return mediarecorder;
    }

    /**
     * Returns false without touching the recorder when StoreUtil reports too little space. The
     * source and output format are set before the output file and encoder, which is the order
     * MediaRecorder requires before prepare.
     */
    public boolean creatStartRecord(Context c, String fpath) {
        boolean result = false;
        if (StoreUtil.checkSDAvailable(c, MAX_SIZE)) {
            if (mediarecorder == null)
                mediarecorder = new MediaRecorder();

            mediarecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediarecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
            filePath = fpath;
            mediarecorder.setOutputFile(fpath);
            mediarecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

            result = true;
        }
        return result;
    }


    public void start() {
        if (mediarecorder != null){
        	try {
	        
        	    mediarecorder.prepare();
                mediarecorder.start();
                // recording turns true only after start returns, so the check below sees false
                // after either caught failure.
                recording = true;
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A recorder that failed to start is released, so close() has nothing to stop.
            if (!recording) {
                mediarecorder.release();
                mediarecorder = null;
            }
        }
    }

    public void close() {
        if (mediarecorder != null) {
            System.out.println("stopRecord");
            recording = false;
            try {
                mediarecorder.stop();
            } catch (RuntimeException e) {
                // stop throws when no audio was captured; the recorder is released all the same
                e.printStackTrace();
            }
            mediarecorder.release();
            mediarecorder = null;
        }
    }

    public void pause() {
        if (mediarecorder != null) {
            System.out.println("stopRecord");
            // The recorder is released without being stopped; mediarecorder is then null, so start
            // does nothing until creatStartRecord runs again.
            mediarecorder.release();
            mediarecorder = null;
        }
    }

    /**
     * 打开系统音频播放器
     *
     * @param activity
     * @param filepath
     */
    public static void playAudioUseSystem(Context activity, String filepath) {
        try {
            File file = new File(filepath);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.fromFile(file);
            // The type comes from the extension, e.g. "note.amr" gives "audio/amr"; any exception,
            // such as no app being able to open the file, shows a toast instead.
            intent.setDataAndType(uri, "audio/"
                    + filepath.substring(filepath.lastIndexOf(".") + 1));
            activity.startActivity(intent);
        } catch (Exception e) {
            AndroidTool
                    .showCenterToast(activity, "调用系统音频设备出错");
        }
    }

    /**
     * 打开系统视频播放器
     *
     * @param activity
     * @param filepath
     */
    public static void playVideoUseSystem(Context activity, String filepath) {
        try {
            System.out.println("filepathVideo==" + filepath);
            File file = new File(filepath);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.fromFile(file);
            intent.setDataAndType(uri, "video/*");
            activity.startActivity(intent);
        } catch (Exception e) {
            AndroidTool
                    .showCenterToast(activity, "调用系统视频设备出错");
        }
    }

    /**
     * 打开系统图片浏览器
     *
     * @param activity
     * @param filepath
     */
    public static void playImgUseSystem(Context activity, String filepath) {
        try {
            System.out.println("filepathVideo==" + filepath);
            File file = new File(filepath);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.fromFile(file);
            intent.setDataAndType(uri, "image/*");
            activity.startActivity(intent);
        } catch (Exception e) {
            AndroidTool
                    .showCenterToast(activity, "调用系统相册出错");
        }
    }
}
