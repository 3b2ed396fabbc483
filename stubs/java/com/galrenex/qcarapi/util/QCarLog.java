/*
 * Stand-in for the car-recorder board's log helper (com.galrenex.qcarapi.util.QCarLog of the board's
 * libraries, not served anywhere): writes to android.util.Log with a tag per module.
 */
package com.galrenex.qcarapi.util;

import android.util.Log;

public class QCarLog {

    public static final int LOG_MODULE_RECORDER = 1;
    public static final int LOG_MODULE_TAK_PIC = 2;
    public static final int LOG_MODULE_COLLISION = 3;

    private static String tag(int module, String tag) {
        String name;
        switch (module) {
            case LOG_MODULE_RECORDER:
                name = "QCarRecorder";
                break;
            case LOG_MODULE_TAK_PIC:
                name = "QCarPicture";
                break;
            case LOG_MODULE_COLLISION:
                name = "QCarCollision";
                break;
            default:
                name = "QCar";
        }
        return tag == null ? name : name + "/" + tag;
    }

    public static void d(int module, String tag, String msg) {
        Log.d(tag(module, tag), msg);
    }

    public static void i(int module, String msg) {
        Log.i(tag(module, null), msg);
    }

    public static void i(int module, String tag, String msg) {
        Log.i(tag(module, tag), msg);
    }

    public static void w(int module, String msg) {
        Log.w(tag(module, null), msg);
    }

    public static void w(int module, String tag, String msg) {
        Log.w(tag(module, tag), msg);
    }

    public static void e(int module, String msg) {
        Log.e(tag(module, null), msg);
    }

    public static void e(int module, String tag, String msg) {
        Log.e(tag(module, tag), msg);
    }
}
