/*
 * Records microphone audio as AMR-NB in pausable segments and joins them into one file. init sets
 * the final and temporary paths and clears any old final file. startRecord writes a segment into
 * the temporary file, and pause and stop halt the recorder and call merge, which appends that
 * segment to the final file and deletes the temporary one. Every state change goes through
 * changeState, which passes the new state to Observable observers as an Integer. init must run
 * before startRecord, since the paths it sets are where the recorder writes.
 */
package com.syrorio.hellobaby.util.media;

import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.util.Log;

import com.syrorio.hellobaby.mgr.ContentManager;
import com.syrorio.hellobaby.util.StoreUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Observable;

/**
 * 录音
 */
public class AudioRecorder extends Observable {

    public final static int AUDIO_RECORD_STOP = 0;
    public final static int AUDIO_RECORDING = 1;
    public final static int AUDIO_RECORD_PAUSE = 2;
    public static final int AUDIO_INPUT = 1;
    public static String MIME_AMR = "audio/arm";
    public static String MIME_ALL = "audio/*";
    public static String AUDIO_FILE_TYPE_AMR = ".amr";
    private static final String AUDIO_PARENTPATH = "baby_media";
    /**
     * startRecord passes this to setMaxDuration, so the limit applies to each segment, not to the
     * whole joined recording.
     */
    private static final int MAX_DURATION = 50000;//50 seconds
    private final long MAX_SIZE = 1024 * 1024;//占用内存位1M
    private MediaRecorder mRecorder;
    private String audioFilePath;
    private String audioTempFilePath;
    /**
     * Holds one of AUDIO_RECORD_STOP, AUDIO_RECORDING or AUDIO_RECORD_PAUSE; isRecording and
     * isRunning read only this value.
     */
    private int state = 0;
    private boolean isStop;
    private long milli;
    private String audioFileName;
    private String audioDirPath;

    /**
     * Tells merge whether the next segment is the first in the final file and must keep its
     * header; init and deleteFile set it back to true.
     */
    private boolean firstMerge = true;

    public AudioRecorder() {
        mRecorder = new MediaRecorder();
    }

    /**
     * Both paths come from getfilename, the temporary one with "temp_" prefixed to the name.
     * Deleting an existing final file means a reused name starts empty instead of having new
     * segments appended to old audio.
     */
    public void init(String dirPath, String filename) {
        firstMerge = true;
        isStop = true;
        state = 0;

        audioDirPath = dirPath;
        audioFileName = filename;

        audioFilePath = getfilename(audioDirPath, audioFileName,
                AUDIO_FILE_TYPE_AMR);

        audioTempFilePath = getfilename(audioDirPath, "temp_" + audioFileName,
                AUDIO_FILE_TYPE_AMR);

        File fd = new File(audioDirPath);
        if (!fd.exists()) {
            fd.mkdirs();
        }

        File file = new File(audioFilePath);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        if (file.exists()) {
            file.delete();
        }
    }


    public void pause() {
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            // stop throws when no audio was captured yet, e.g. right after start
            e.printStackTrace();
        }
        // The merge must happen before the next startRecord, because that call writes its segment
        // over the same temporary file.
        merge();
        changeState(AUDIO_RECORD_PAUSE);
    }

    public void changeState(int nextstate) {
        state = nextstate;
        try {
            setChanged();
            notifyObservers(state);
        } catch (Exception e) {
            Log.e("AudioRecorder", e.getMessage());
        }
    }

    public boolean isRecording() {
        return state == AUDIO_RECORDING;
    }

    public boolean isRunning() {
        return state != AUDIO_RECORD_STOP;
    }

    public String getAudioFilename() {
        return audioFileName;
    }

    /**
     * Stops the recorder before merging, as pause() does, so the last segment is complete.
     */
    public void stop() {
        if (!isStop) {
            // A paused recorder was already stopped and merged in pause, so only a live recording
            // is stopped and merged here.
            if (isRecording()) {
                try {
                    mRecorder.stop();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                merge();
            }
            changeState(AUDIO_RECORD_STOP);
        }
    }

    public void release() {
        if (mRecorder != null) {
            // After release the MediaRecorder cannot be used again, so no further start or pause
            // may follow on this AudioRecorder.
            mRecorder.reset();
            mRecorder.release();
        }
    }

    private void merge() {
        File audioFile = new File(audioFilePath);
        File tempFile = new File(audioTempFilePath);
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            if (!audioFile.exists())
                audioFile.createNewFile();
            fis = new FileInputStream(tempFile);
            if (!audioFile.exists())
                audioFile.createNewFile();
            // Append mode puts each segment after those already merged; the buffer below is sized
            // to what available() reports for the segment.
            fos = new FileOutputStream(audioFile, true);

            byte[] myByte = new byte[fis.available()];
            // Only the first segment keeps its header; every later segment is appended without one
            // so the result stays a single stream.
            // An empty segment reads 0 bytes and a shorter one than its header has nothing to add.
            int len;
            if (firstMerge) {
                while ((len = fis.read(myByte)) > 0)
                    fos.write(myByte, 0, len);
                firstMerge = false;
            } else {
                // skip the 6-byte AMR header of later segments
                while ((len = fis.read(myByte)) > 6)
                    fos.write(myByte, 6, len - 6);
            }

            fos.flush();
        } catch (IOException e) {

        } finally {

            close(fis);
            close(fos);
        }
        // The temporary segment is deleted after the streams close, whether or not the copy
        // succeeded, because the IOException is caught above.
        tempFile.delete();

    }

    private void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Log.e("AudioRecorder", e.getMessage());
            }
        }
    }

    /**
     * 开始录音
     */
    public boolean startRecord() {
        try {
            // reset returns the recorder to its idle state so it can be configured again after an
            // earlier segment; MediaRecorder requires the source, then the output format, then the
            // encoder, in this order, before prepare.
            mRecorder.reset();

            mRecorder.setMaxDuration(MAX_DURATION);

            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

            mRecorder.setOutputFile(audioTempFilePath);

            mRecorder.prepare();
            mRecorder.start();
            isStop = false;
            changeState(AUDIO_RECORDING);
        } catch (IOException e) {
            stop();
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Obtain the directory path
     *
     * @return
     */
    public static String getDirPath() {
        StringBuilder builder = new StringBuilder();
        builder.append(StoreUtil.getSDCardPath());
        builder.append("/");
        builder.append(AUDIO_PARENTPATH);
        return builder.toString();
    }

    /**
     * Obtain the audio file path
     *
     * @param filename
     * @return
     */
    public static String getfilename(String dirPath, String filename,
                                     String fileype) {
        StringBuilder filenameTemp = new StringBuilder();
        filenameTemp.append(dirPath);
        // Appends ContentManager's relative path for the name directly to dirPath, with no
        // separator added here.
        filenameTemp.append(ContentManager.getRelativeAudioFilePath(filename));
        return filenameTemp.toString();
    }


    public void deleteFile() {
        MediaBase.deleteFile(audioFilePath);
        MediaBase.deleteFile(audioTempFilePath);
        // The final file is now gone, so the next merged segment must keep its header.
        firstMerge = true;
    }

    public boolean hasFile() {
        // True once merge has run at least once after init, since init deletes any earlier final
        // file.
        File file = new File(audioFilePath);
        return file.exists();
    }

    public void playAudio(Context activity) {
        File file = new File(audioFilePath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(file);
        // The MIME subtype is the text after the last dot, e.g. ".../a.amr" gives "audio/amr".
        intent.setDataAndType(uri, "audio/"
                + audioFilePath.substring(audioFilePath.lastIndexOf(".") + 1));
        activity.startActivity(intent);
    }
}
