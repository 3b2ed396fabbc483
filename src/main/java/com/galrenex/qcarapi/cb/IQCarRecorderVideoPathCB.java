/*
 * Callback that supplies output file paths for normal and locked recordings of an indexed channel,
 * and that is told which path a finished recording used.
 */
package com.galrenex.qcarapi.cb;

import android.content.Context;

import com.galrenex.qcarapi.recorder.QCarEncParam;

public interface IQCarRecorderVideoPathCB {

    String getRecorderVideoPath(Context context, int nIndex, QCarEncParam.EncVideoParam videoParam);

    String getRecorderLockVideoPath(Context context, int nIndex, QCarEncParam.EncVideoParam videoParam);

    void notifyRecoderVideoResult(QCarEncParam.EncVideoParam videoParam, String filePath);
}
