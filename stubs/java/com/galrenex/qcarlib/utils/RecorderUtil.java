/*
 * Stand-in for the car-recorder board's recording helper (com.galrenex.qcarlib.utils.RecorderUtil of the
 * board's libraries, not served anywhere): default file names for recordings and pictures under
 * StorageUtil's folder, and the hand-over of finished files to Android's media scanner.
 */
package com.galrenex.qcarlib.utils;

import android.content.Context;
import android.media.MediaMuxer;
import android.media.MediaScannerConnection;

import com.galrenex.qcarapi.recorder.QCarEncParam;
import com.galrenex.qcarapi.util.QCarLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class RecorderUtil {

    private static final String TAG = "RecorderUtil";

    /**
     * Kinds of files: the stream types of the recorder (main, sub, merge), lock recordings and
     * pictures.
     */
    public static final int TYPE_MAIN = 0;
    public static final int TYPE_SUB = 1;
    public static final int TYPE_MERGE = 2;
    public static final int TYPE_LOCK = 3;
    public static final int TYPE_PICTURE = 4;

    private static final String[] TYPE_FOLDERS = { "main", "sub", "merge", "lock", "picture" };

    /**
     * Files already handed to the media scanner.
     */
    private static final Set<String> scannedPaths = new HashSet<>();

    public enum DataType {
        VIDEO_DATA_TYPE,
        AUDIO_DATA_TYPE
    }

    /**
     * File suffix for a recording in the muxer's output format (MediaMuxer.OutputFormat); a
     * picture type gives ".jpg".
     */
    public static String getSuffixName(String mimeType, int type, int outputFormat) {
        if (type == TYPE_PICTURE || "image/jpeg".equals(mimeType)) {
            return ".jpg";
        }
        switch (outputFormat) {
            case MediaMuxer.OutputFormat.MUXER_OUTPUT_WEBM:
                return ".webm";
            case MediaMuxer.OutputFormat.MUXER_OUTPUT_3GPP:
                return ".3gp";
            default:
                return ".mp4";
        }
    }

    public static PathUtil getVideoPath(Context context, int streamType, QCarEncParam.EncVideoParam videoParam) {
        return getPath(context, streamType, videoParam);
    }

    public static PathUtil getLockVideoPath(Context context, int streamType, QCarEncParam.EncVideoParam videoParam) {
        return getPath(context, TYPE_LOCK, videoParam);
    }

    /**
     * Path of a new picture of a camera channel, or null without storage or free space.
     */
    public static String getPicturePath(Context context, int type, int csiNum, int channel) {
        String folder = getFolder(context, type);
        if (folder == null || !hasFreeSpace(folder)) {
            return null;
        }
        return folder + "/" + name(type, csiNum, channel) + getSuffixName("image/jpeg", TYPE_PICTURE, 0);
    }

    /**
     * A recording is finished: it goes to the media scanner.
     */
    public static void updateVideoPath(Context context, String path) {
        if (path == null) {
            return;
        }
        List<String> paths = new ArrayList<>();
        paths.add(path);
        scan(context, paths);
    }

    /**
     * Hands the recordings and pictures under the storage folder that the media scanner has not
     * seen yet to it.
     */
    public static void scanDirectoryAndInsert(Context context) {
        String root = StorageUtil.getStoragePath(context, true);
        if (root == null) {
            return;
        }
        List<String> paths = new ArrayList<>();
        collect(new File(root), paths, 0);
        synchronized (scannedPaths) {
            paths.removeAll(scannedPaths);
        }
        scan(context, paths);
    }

    /**
     * Like scanDirectoryAndInsert, but hands every file over again.
     */
    public static void forceUpdateScanDirectory(Context context) {
        synchronized (scannedPaths) {
            scannedPaths.clear();
        }
        scanDirectoryAndInsert(context);
    }

    private static PathUtil getPath(Context context, int type, QCarEncParam.EncVideoParam videoParam) {
        String folder = getFolder(context, type);
        if (folder == null) {
            return new PathUtil(null, PathUtil.ERROR_NO_STORAGE);
        }
        if (!hasFreeSpace(folder)) {
            return new PathUtil(null, PathUtil.ERROR_SPACE_LIMIT);
        }
        String suffix = getSuffixName(videoParam.getEncoderMineType(), type, videoParam.getStreamOutputFormat());
        return new PathUtil(folder + "/" + name(type, videoParam.getCsiphyNum(), videoParam.getChannel()) + suffix,
            PathUtil.OK);
    }

    private static String getFolder(Context context, int type) {
        String root = StorageUtil.getStoragePath(context, true);
        if (root == null) {
            return null;
        }
        File folder = new File(root, type >= 0 && type < TYPE_FOLDERS.length ? TYPE_FOLDERS[type] : "other");
        if (!folder.isDirectory() && !folder.mkdirs()) {
            QCarLog.e(QCarLog.LOG_MODULE_RECORDER, TAG, "cannot create folder " + folder);
            return null;
        }
        return folder.getAbsolutePath();
    }

    private static boolean hasFreeSpace(String folder) {
        return StorageUtil.getFreeCapacity(folder) >= StorageUtil.getCapacityLeftInSdcard();
    }

    private static String name(int type, int csiNum, int channel) {
        String time = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
        String prefix = type >= 0 && type < TYPE_FOLDERS.length ? TYPE_FOLDERS[type] : "other";
        return prefix + "_" + csiNum + "_" + channel + "_" + time;
    }

    private static void collect(File dir, List<String> paths, int depth) {
        File[] files = dir.listFiles();
        if (files == null || depth > 3) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                collect(file, paths, depth + 1);
            } else {
                String name = file.getName();
                if (name.endsWith(".mp4") || name.endsWith(".3gp") || name.endsWith(".webm") || name.endsWith(".jpg")) {
                    paths.add(file.getAbsolutePath());
                }
            }
        }
    }

    private static void scan(Context context, List<String> paths) {
        if (context == null || paths.isEmpty()) {
            return;
        }
        synchronized (scannedPaths) {
            scannedPaths.addAll(paths);
        }
        MediaScannerConnection.scanFile(context, paths.toArray(new String[0]), null, null);
    }
}
