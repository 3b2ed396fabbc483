/*
 * Stand-in for the car-recorder board's storage helper (com.galrenex.qcarlib.utils.StorageUtil of the
 * board's libraries, not served anywhere). The board records to its SD card, which is Android's
 * external storage while it is mounted; setRootStoragePath puts the recordings elsewhere.
 */
package com.galrenex.qcarlib.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageUtil {

    private static volatile String rootStoragePath;
    /**
     * Free space in MiB that recording must leave on the card.
     */
    private static volatile int capacityLeftInSdcard;

    public static void setRootStoragePath(String path) {
        rootStoragePath = path;
    }

    /**
     * The folder that recordings go to: the root set with setRootStoragePath, else the SD card
     * (removable) while it is mounted, else the app's internal files folder (not removable).
     * Returns null when there is none.
     */
    public static String getStoragePath(Context context, boolean removable) {
        String root = rootStoragePath;
        if (root != null) {
            File dir = new File(root);
            if (dir.isDirectory() || dir.mkdirs()) {
                return dir.getAbsolutePath();
            }
            return null;
        }
        if (removable) {
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                return null;
            }
            File card = Environment.getExternalStorageDirectory();
            return card != null ? card.getAbsolutePath() : null;
        }
        if (context == null || context.getFilesDir() == null) {
            return null;
        }
        return context.getFilesDir().getAbsolutePath();
    }

    public static void setCapacityLeftInSdcard(int capacity) {
        capacityLeftInSdcard = capacity;
    }

    public static int getCapacityLeftInSdcard() {
        return capacityLeftInSdcard;
    }

    /**
     * Free space of the file system holding path, in MiB; 0 when it cannot be read.
     */
    public static long getFreeCapacity(String path) {
        try {
            StatFs stats = new StatFs(path);
            return stats.getBlockSizeLong() * stats.getAvailableBlocksLong() / 1024 / 1024;
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }
}
