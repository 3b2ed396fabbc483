/*
 * Drives recording through one QRecorderCore and one VideoRecordMuxer. The constructor builds the
 * muxer from the Context and gives it to the core, so both share one muxer instance. Most setters
 * and start calls forward to the core, while file cutting, locking, the path callback and
 * collision handling go straight to the muxer; setAudioEnable updates both. Stopping the main or
 * merge recorder stops the core and then the muxer, but stopping the sub recorder stops only the
 * core.
 */
package com.galrenex.qcarapi.recorder;

import android.content.Context;

import com.galrenex.qcarapi.cb.IQCarRecorderVideoPathCB;
import com.galrenex.qcarapi.cb.IQCarVideoEncoderStreamCB;
import com.galrenex.qcarapi.stream.QCarAudio;
import com.galrenex.qcarapi.stream.QCarCamera;
import com.galrenex.qcarapi.util.QCarLog;
import com.galrenex.qcarlib.recorder.VideoRecordMuxer;
import com.galrenex.qcarlib.recorder.QRecorderCore;

public class QCarRecorder {
    private static final String TAG = "QCarRecorder";
    /**
     * Null until setSubEncVideoParam runs; getSubEncVideoParam returns this same reference, so
     * later changes to the object show through it.
     */
    private QCarEncParam.EncVideoParam subEVParam = null;
    private QCarEncParam.EncVideoParam mainEVParam = null;
    /**
     * Created when the field is initialised, so it already exists when the constructor body links
     * the muxer to it.
     */
    private QRecorderCore qRecorderCore = new QRecorderCore();
    private VideoRecordMuxer qMediaMuxer;
    public QCarRecorder(Context context) {
        qMediaMuxer = new VideoRecordMuxer(context);
        // The core and this class now share this one muxer, so settings made through either reach
        // the same object.
        qRecorderCore.setMediaMuxer(qMediaMuxer);
    }

    public QCarEncParam.EncVideoParam getSubEncVideoParam() {
        return this.subEVParam;
    }

    public void handleCollision() {
        QCarLog.i(QCarLog.LOG_MODULE_COLLISION, TAG, " handleCollision call");
        // A collision starts muxer recording directly, without going through the core.
        qMediaMuxer.startRecording();
    }

    public void registerEncoderStreamCB(IQCarVideoEncoderStreamCB iQCarVideoEncoderStreamCB) {
        if (qRecorderCore != null) {
            qRecorderCore.registerEncoderStreamCB(iQCarVideoEncoderStreamCB);
        }
    }

    public void registerRecorderVideoPathCB(IQCarRecorderVideoPathCB iQCarRecorderVideoPathCB) {
        if (this.qRecorderCore != null) {
            // The path callback is set on the shared muxer, not on the core.
            qMediaMuxer.setPathCallback(iQCarRecorderVideoPathCB);
        }
    }

    public void setAudioChannel(int channel) {
        if (qRecorderCore != null) {
            qRecorderCore.setAudioChannel(channel);
        }
    }

    /**
     * The enable flag goes to both the core and the muxer, so one call keeps the two in step.
     */
    public void setAudioEnable(boolean enable) {
        if (qRecorderCore != null) {
            qRecorderCore.setAudioEnable(enable);
        }

        if (qMediaMuxer != null) {
            qMediaMuxer.setAudioEnabled(enable);
        }
    }

    public void setEncAudioParam(QCarEncParam.EncAudioParam encAudioParam) {
        if (qRecorderCore != null) {
            qRecorderCore.setEncAudioParam(encAudioParam);
        }
    }

    /**
     * Both values go to the muxer unchecked. Cut mode first, then threshold.
     */
    public void setFileSegmentThreshold(int cutMode, int cutThreshold) {
        qMediaMuxer.setCutMode(cutMode);
        qMediaMuxer.setFileCutThreshold(cutThreshold);

    }

    /**
     * All three lock values go to the muxer together in one call.
     */
    public void setLockVideo(boolean lock, int lockSegmentMode, int segmentValue) {
        qMediaMuxer.setLockSegment(lock, lockSegmentMode, segmentValue);
    }

    public void setMainEncVideoParam(QCarEncParam.EncVideoParam encVideoParam) {
        // A local reference is kept and the same object is forwarded to the core; the argument is
        // not null-checked here.
        this.mainEVParam = encVideoParam;
        qRecorderCore.setMainEncVideoParam(encVideoParam);
    }

    public void setQCarAudio(QCarAudio qCarAudio) {
        if (qRecorderCore != null) {
            qRecorderCore.setQCarAudio(qCarAudio);
        }
    }

    public void setQCarCamera(QCarCamera qCarCamera) {
        if (qRecorderCore != null) {
            qRecorderCore.setQCarCamera(qCarCamera);
        }
    }

    public void setSubEncVideoParam(QCarEncParam.EncVideoParam encVideoParam) {
        this.subEVParam = encVideoParam;
        qRecorderCore.setSubEncVideoParam(encVideoParam);
    }

    public void startMergeRecorder() {
        if (qRecorderCore != null) {
            qRecorderCore.startMergeRecorder();
        }
    }

    public void startRecorder() {
        if (qRecorderCore != null) {
            qRecorderCore.startRecorder();
        }
    }

    public void startSubRecorder() {
        if (qRecorderCore != null) {
            qRecorderCore.startSubRecorder();
        }
    }

    public void stopMergeRecorder() {
        // The core is stopped before the muxer.
        qRecorderCore.stopMergeRecorder();
        qMediaMuxer.stopMuxer();

    }

    public void stopRecorder() {
        qRecorderCore.stopRecorder();
        qMediaMuxer.stopMuxer();

    }

    public void stopSubRecorder() {
        // Unlike stopRecorder and stopMergeRecorder, this leaves the muxer running.
        qRecorderCore.stopSubRecorder();
    }
}
