package com.obsatro.navui.api.util;

/**
 * Logging of the SDK. Each level and topic has a static switch that callers test before logging;
 * {@link LogUtils} turns the switches on by reflection, so they must stay static and non-final.
 */
public class Log {

    public static boolean V = false;
    public static boolean D = false;
    public static boolean W = true;
    public static boolean E = true;

    // Topic switches that LogUtils.setupLogs can turn on.
    public static boolean P = false;
    public static boolean MEM = false;
    public static boolean ENTRY = false;
    public static boolean EXIT = false;
    public static boolean INVALID_LOG_EXCEPTION = false;
    public static boolean JSON = false;
    public static boolean REFLECTION_VERBOSE = false;

    private Log() {
    }

    public static void v(String tag, String msg) {
        android.util.Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        android.util.Log.e(tag, msg, tr);
    }
}
