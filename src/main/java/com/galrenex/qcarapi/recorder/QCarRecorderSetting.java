/*
 * Wraps storage and directory-scan settings by forwarding to static RecorderUtil and StorageUtil
 * helpers. Its only own state is a flag that startScanDirectory sets to true and nothing here
 * resets.
 */
package com.galrenex.qcarapi.recorder;

import android.content.Context;

import com.galrenex.qcarapi.util.QCarLog;
import com.galrenex.qcarlib.utils.RecorderUtil;
import com.galrenex.qcarlib.utils.StorageUtil;

public class QCarRecorderSetting {
    private String TAG = "QCarRecorderSetting";
    private boolean scanDirectory = false;

    public void forceScanUpdateDirectory(Context context) {
        RecorderUtil.forceUpdateScanDirectory(context);
    }

    public void getCapacityLeftInSdcard() {
        // The StorageUtil call runs, but nothing is returned to the caller.
        StorageUtil.getCapacityLeftInSdcard();
    }

    public boolean isScanDirectory() {
        return this.scanDirectory;
    }

    public void setCapacityLeftInSdcard(int capacity) {
        StorageUtil.setCapacityLeftInSdcard(capacity);
    }

    public void setRootStoragePath(String path) {
        QCarLog.e(QCarLog.LOG_MODULE_RECORDER, this.TAG, "setRootStoragePath = " + path);
        StorageUtil.setRootStoragePath(path);
    }

    public void startScanDirectory(Context context) {
        // The flag is set before the scan runs, so it reads true even if the scan then throws.
        this.scanDirectory = true;
        RecorderUtil.scanDirectoryAndInsert(context);
    }
}
