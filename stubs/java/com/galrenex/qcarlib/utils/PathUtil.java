/*
 * Stand-in for the car-recorder board's path result (com.galrenex.qcarlib.utils.PathUtil of the board's
 * libraries, not served anywhere): a recording path, or null with the reason.
 */
package com.galrenex.qcarlib.utils;

public class PathUtil {

    public static final int OK = 0;
    /**
     * No storage device is mounted.
     */
    public static final int ERROR_NO_STORAGE = -1;
    /**
     * The storage device has less free space than StorageUtil's capacity to keep left.
     */
    public static final int ERROR_SPACE_LIMIT = -2;

    private final String path;
    private final int errorNo;

    public PathUtil(String path, int errorNo) {
        this.path = path;
        this.errorNo = errorNo;
    }

    public String getPath() {
        return path;
    }

    public int getErrorNo() {
        return errorNo;
    }
}
