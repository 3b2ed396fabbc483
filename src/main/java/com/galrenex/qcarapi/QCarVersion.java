/*
 * Reports the SDK version string, logging it under the recorder module before returning it.
 */
package com.galrenex.qcarapi;

import com.galrenex.qcarapi.util.QCarLog;

public class QCarVersion {
    private static String TAG = "QCarVersion";

    public static String qcarGetVersion() {
        QCarLog.i(QCarLog.LOG_MODULE_RECORDER, TAG, "DVR_SDK_Version_3.2.9");
        return "DVR_SDK_Version_3.2.9";
    }

}
