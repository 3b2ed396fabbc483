/*
 * Stand-in for the car-recorder board's error codes and error callback (com.galrenex.qcarapi.util.QCarError
 * of the board's libraries, not served anywhere).
 */
package com.galrenex.qcarapi.util;

public class QCarError {

    /**
     * Errors raised by the camera and recorder side of the board.
     */
    public static final int QCAR_ERROR_TYPE_AIS_ACTIVITY = 1;

    public static final int QCAR_ERROR_CODE_TAKE_PIC_FAILED = 101;
    public static final int QCAR_ERROR_CODE_RECORDER_STOP_MUXER_FAILED = 102;
    public static final int QCAR_ERROR_CODE_STORAGE_DEVICE_NOT_FOUND = 103;
    public static final int QCAR_ERROR_CODE_SPACELIMIT = 104;
    public static final int QCAR_ERROR_CODE_SDCARD_CREATE_FILE_FAILED = 105;

    /**
     * Receives the errors of a camera; errText is the text of getErrTextByCode.
     */
    public interface OnErrorCB {
        void onError(int errType, int errCode, byte[] errText, int csiNum, int channelNum);
    }

    public static String getErrTextByCode(int errCode) {
        switch (errCode) {
            case QCAR_ERROR_CODE_TAKE_PIC_FAILED:
                return "Taking the picture failed";
            case QCAR_ERROR_CODE_RECORDER_STOP_MUXER_FAILED:
                return "Stopping the recorder's muxer failed";
            case QCAR_ERROR_CODE_STORAGE_DEVICE_NOT_FOUND:
                return "Storage device not found";
            case QCAR_ERROR_CODE_SPACELIMIT:
                return "Not enough free space on the storage device";
            case QCAR_ERROR_CODE_SDCARD_CREATE_FILE_FAILED:
                return "Creating the file on the storage device failed";
            default:
                return "Unknown error " + errCode;
        }
    }
}
