package com.obsatro.navui.api.util;

import android.annotation.SuppressLint;

import java.io.File;
import java.lang.reflect.Field;

/**
 * LogUtils class includes utility methods to switch the boolean log fields of {@link Log} on and off.
 */
public class LogUtils {

    // Folder, below the data files directory, whose files enable log fields.
    private static final String LOG_ENABLE_DIR = "/NavAppLogEnable/";

    private static final String TAG = "LogUtils";

    /**
     * @return directory that holds the log enable folder.
     */
    @SuppressLint("SdCardPath")
    private static String getDataFilesDir() {
        // Fixed path on external storage, regardless of device or user.
        return "/mnt/sdcard/ttndata/files/";
    }

    /**
     * Sets a static boolean field of Log by name. The null receiver only works for static fields.
     * An unknown or inaccessible field is logged when Log.E is set, never thrown.
     */
    public static void enableLog(final String logFieldName, final boolean enable) {
        try {
            Field field = Log.class.getDeclaredField(logFieldName);
            field.setBoolean(null, enable);
        } catch (NoSuchFieldException noSuchField) {
            if (Log.E) {
                Log.e(TAG, "Cannot enable log field: " + logFieldName + "in class: " + Log.class.getSimpleName() + ". Field does not exist.");
            }
        } catch (IllegalAccessException illegalAccess) {
            if (Log.E) {
                Log.e(TAG, "Cannot enable log field: " + logFieldName + "in class: " + Log.class.getSimpleName() + ". Field cannot be modified due to IllegalAccessException.");
            }
        }
    }
    
    /**
     * Returns false when the field is missing or cannot be read, the same as a field that is off.
     */
    public static boolean logEnabled(final String logFieldName) {
        boolean ret = false;
        
        try {
            Field field = Log.class.getDeclaredField(logFieldName);
            ret = field.getBoolean(null);
        } catch (NoSuchFieldException noSuchField) {
            if (Log.E) {
                Log.e(TAG, "Cannot enable log field: " + logFieldName + "in class: " + Log.class.getSimpleName() + ". Field does not exist.");
            }
        } catch (IllegalAccessException illegalAccess) {
            if (Log.E) {
                Log.e(TAG, "Cannot enable log field: " + logFieldName + "in class: " + Log.class.getSimpleName() + ". Field cannot be modified due to IllegalAccessException.");
            }
        }
        
        return ret;
    }

    // Enables a log field in the class 'clazz', if a file which name is 'clazz simple name.logFieldName' exists in the directory 'logEnableDir'.
    public static void enableLogFromFilePresence(final Class<?> clazz, final String logFieldName, final File logEnableDir) {
        // Only the file's presence counts; its content is ignored. For example, Log.class with "V"
        // looks for a file named "Log.V". A missing file leaves the field unchanged, so this never
        // turns a field off.
        final File logEnableFile = new File(logEnableDir, clazz.getSimpleName() + "." + logFieldName);
        if (logEnableFile.exists()) {
            try {
                final Field field = clazz.getDeclaredField(logFieldName);
                field.setBoolean(null, true);
            } catch (NoSuchFieldException noSuchField) {
                if (Log.E) {
                    Log.e(TAG, "Cannot enable log field: " + logFieldName + " in class: " + clazz.getSimpleName() + ". Field does not exist.");
                }
            } catch (IllegalAccessException illegalAccess) {
                if (Log.E) {
                    Log.e(TAG, "Cannot enable log field: " + logFieldName + " in class: " + clazz.getSimpleName() + ". Field cannot be modified due to IllegalAccessException.");
                }
            }
        }
    }

    public static void setupLogs() {
        // The leading slash in LOG_ENABLE_DIR still resolves under the parent, giving
        // /mnt/sdcard/ttndata/files/NavAppLogEnable.
        final File logEnableDir = new File(getDataFilesDir(), LOG_ENABLE_DIR);

        enableLogFromFilePresence(Log.class, "V", logEnableDir); // Enables Log field 'V'. File /mnt/sdcard/ttndata/files/NavAppLogEnable/Log.V has to exist.
        enableLogFromFilePresence(Log.class, "P", logEnableDir); // Enables Log field 'P'. File /mnt/sdcard/ttndata/files/NavAppLogEnable/Log.P has to exist.
        enableLogFromFilePresence(Log.class, "MEM", logEnableDir); // Enables Log field 'MEM'. File /mnt/sdcard/ttndata/files/NavAppLogEnable/Log.MEM has to exist.
        enableLogFromFilePresence(Log.class, "ENTRY", logEnableDir); // Enables Log field 'ENTRY'. File /mnt/sdcard/ttndata/files/NavAppLogEnable/Log.ENTRY has to exist.
        enableLogFromFilePresence(Log.class, "EXIT", logEnableDir); // Enables Log field 'EXIT'. File /mnt/sdcard/ttndata/files/NavAppLogEnable/Log.EXIT has to exist.
        enableLogFromFilePresence(Log.class, "INVALID_LOG_EXCEPTION", logEnableDir); // Enables Log field 'INVALID_LOG_EXCEPTION'. File /mnt/sdcard/ttndata/files/NavAppLogEnable/Log.INVALID_LOG_EXCEPTION has to exist.
        enableLogFromFilePresence(Log.class, "JSON", logEnableDir); // Enables Log field 'JSON'. File /mnt/sdcard/ttndata/files/NavAppLogEnable/Log.JSON has to exist.
        enableLogFromFilePresence(Log.class, "REFLECTION_VERBOSE", logEnableDir); // Enables Log field 'REFLECTION_VERBOSE'. File /mnt/sdcard/ttndata/files/NavAppLogEnable/Log.REFLECTION_VERBOSE has to exist.
    }
}
