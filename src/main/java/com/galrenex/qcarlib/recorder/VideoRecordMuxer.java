/*
 * Front end for one recording stream. It holds the settings, codec formats, muxer and timestamps
 * that its MuxerThread reads and writes, and turns public calls into handler messages for that
 * thread. The thread starts in the constructor, and calls made before its handler exists post
 * nothing. Frames come from a CodecBuffer created here with this object as its sink. startMuxer,
 * then sendTrackFormat for each track, begins writing, and stopMuxer ends it.
 */
package com.galrenex.qcarlib.recorder;

import android.content.Context;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Message;

import com.galrenex.qcarapi.cb.IQCarRecorderVideoPathCB;
import com.galrenex.qcarapi.util.QCarLog;
import com.galrenex.qcarlib.callback.FrameSink;

public class VideoRecordMuxer implements FrameSink {

    static String TAG = "QMediaMuxer";

    Context context = null;
    VideoEncoder encoder = null;
    IQCarRecorderVideoPathCB pathCallback = null;

    /**
     * Segment limit in bytes, or in milliseconds when cutMode is 1.
     */
    int fileCutThreshold;

    private MuxerThread muxerThread;
    private CollisionWriter currentSession = null; //当前写碰撞事务

    CodecBuffer frameSource;

    /**
     * 1 cuts by elapsed time; any other value cuts by bytes seen.
     */
    int cutMode = 0;

    /**
     * Lock-recording counterparts of fileCutThreshold and cutMode, with the same units.
     */
    int lockFileCutThreshold = 0;
    int lockCutMode = 0;

    boolean lockRecording = false;
    /**
     * Makes the muxer thread cut on the next frame it handles; the thread clears it.
     */
    boolean forceSwitch = false;
    /**
     * Microseconds: ptsOffset is subtracted from each frame so a new file starts near zero, and
     * lastPts is the raw time of the last written frame.
     */
    long ptsOffset = 0;
    long lastPts = 0;
    /**
     * volatile because the muxer thread sets it while stopMuxer polls it from the caller's thread.
     */
    volatile boolean stopped = false;
    private boolean recording = false;
    MediaFormat videoFormat;
    MediaFormat audioFormat;

    boolean audioEnabled = false;

    int streamType = 0;


    public VideoRecordMuxer(Context context) {
        this.context = context;
        frameSource = new CodecBuffer();
        frameSource.setSink(this);
        muxerThread = new MuxerThread(this);
        muxerThread.start();
        stopped = false;
    }

    /**
     * Created, replaced and closed on the muxer thread.
     */
    MediaMuxer muxer = null;
    int videoTrack = 0;
    int audioTrack = 0;

    public VideoEncoder getEncoder() {
        return encoder;
    }

    public void setFileCutThreshold(int threshold) {
        this.fileCutThreshold = threshold;
    }

    /**
     * type should be a RecorderUtil.DataType ordinal; other values make the thread wait for a
     * muxer but add no track.
     */
    public void sendTrackFormat(MediaFormat format, int type) {
        if (muxerThread.handler != null) {
            Message msg = new Message();
            msg.what = 4;
            msg.obj = format;
            msg.arg1 = type;
            muxerThread.handler.sendMessage(msg);
        }
    }

    public void setPathCallback(IQCarRecorderVideoPathCB callback) {
        this.pathCallback = callback;
    }

    public void setEncoder(VideoEncoder enc) {
        this.encoder = enc;
    }

    public void setAudioEnabled(boolean enabled) {
        this.audioEnabled = enabled;
        // The same flag is passed on to the frame source.
        frameSource.setLargeBuffers(enabled);
    }

    /**
     * Turning lock on also forces an immediate cut so lock footage starts in its own file;
     * lockSegmentMode 1 measures segmentValue in ms, otherwise in bytes.
     */
    public void setLockSegment(boolean lock, int lockSegmentMode, int segmentValue) {
        this.lockRecording = lock;
        this.forceSwitch = lock;
        lockFileCutThreshold = segmentValue;
        lockCutMode = lockSegmentMode;
    }

    public void setCutMode(int cutMode) {
        this.cutMode = cutMode;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public boolean isRecording() {
        return recording;
    }

    public CodecBuffer getFrameSource() {
        return frameSource;
    }

    public void startMuxer(int streamType) {
        QCarLog.i(QCarLog.LOG_MODULE_RECORDER, TAG, "startMuxer streamType = " + streamType);
        if (muxerThread.handler != null) {
            Message msg = new Message();
            msg.what = 1;
            msg.obj = streamType;
            muxerThread.handler.sendMessage(msg);
        }
    }

    public Context getContext() {
        return context;
    }


    /**
     * Start a collision recording session.
     */
    public void startRecording() {
        // A collision session starts only when the frame source reports full and no earlier
        // session is still running.
        if (!frameSource.isFull()) {
            return;
        }
        if (null != currentSession && currentSession.isRunning()) {
            return;
        }
        currentSession = new CollisionWriter(this, audioEnabled);
        frameSource.setCollisionEnabled(true);
        // Message 5 is only logged by the muxer thread.
        if (muxerThread.handler != null) {
            Message msg = new Message();
            msg.what = 5;
            muxerThread.handler.sendMessage(msg);
        }
    }

    public MediaFormat getVideoFormat() {
        return videoFormat;
    }

    public MediaFormat getAudioFormat() {
        return audioFormat;
    }


    //停止MediaMuxer
    public void stopMuxer() {
        QCarLog.i(QCarLog.LOG_MODULE_RECORDER, TAG, " stopMuxter");
        recording = false;
        frameSource.setStopped(true);
        if (muxerThread.handler != null) {
            Message msg = new Message();
            msg.what = 3;
            muxerThread.handler.sendMessage(msg);
        }
        // Waits at most 10 × 200 ms, about 2 s, for the muxer thread to set stopped, and returns
        // after that even if the file is still open.
        int i = 0;
        while (!stopped && i++ < 10) {
            QCarLog.w(QCarLog.LOG_MODULE_RECORDER, "Handel Looper processing ...");
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

}
