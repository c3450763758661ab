/*
 * Builds paths under the SD card's baby_media directory and deletes files by path.
 */
package com.syrorio.hellobaby.util.media;

import com.syrorio.hellobaby.util.StoreUtil;

import java.io.File;

public class MediaBase {

    private static final String AUDIO_PARENTPATH = "baby_media";

    public static String getDirPath() {
        StringBuilder builder = new StringBuilder();
        builder.append(StoreUtil.getSDCardPath());
        builder.append("/");
        builder.append(AUDIO_PARENTPATH);
        return builder.toString();
    }

    /**
     * Joins directory, a slash, name and extension, e.g. ("/sd/baby_media", "a", ".amr") gives
     * "/sd/baby_media/a.amr".
     */
    public static String getfilename(String dirPath, String filename,
                                     String fileype) {
        StringBuilder filenameTemp = new StringBuilder();
        filenameTemp.append(dirPath);
        filenameTemp.append("/");
        filenameTemp.append(filename);
        filenameTemp.append(fileype);
        return filenameTemp.toString();
    }

    public static void deleteFile(String fileName) {
        File file = new File(fileName);
        // A missing file is skipped, so deleting twice does nothing more.
        if (file.exists()) {
            file.delete();
        }

    }

}
