/*
 * Runs a looper thread that owns its VideoRecordMuxer's MediaMuxer and writes encoded frames into
 * a chain of segment files. Handler messages drive it: 1 opens the first file, 4 adds the video
 * and audio tracks as their formats arrive and starts the muxer, 2 pulls one frame from the
 * owner's frame source, writes it and posts the next pull, 3 closes the file and quits the looper,
 * 5 only logs. A byte or time threshold marks a segment as full. The thread then asks the encoder
 * for a sync frame and cuts to a new file on the next video key frame. Muxer, track and timestamp
 * state lives in fields of the owner.
 */
package com.galrenex.qcarlib.recorder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.galrenex.qcarapi.stream.QCarCamera;
import com.galrenex.qcarapi.util.QCarError;
import com.galrenex.qcarapi.util.QCarLog;
import com.galrenex.qcarlib.utils.PathUtil;
import com.galrenex.qcarlib.utils.RecorderUtil;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

class MuxerThread extends Thread {

    /**
     * Holds the settings this thread reads and the muxer, tracks and timestamps it writes.
     */
    final VideoRecordMuxer owner;

    /**
     * Progress of the current segment: milliseconds since segmentStartTime in time mode, or bytes
     * seen in size mode; reset to 0 after each successful switch.
     */
    long mainFileCount = 0;
    /**
     * SystemClock.elapsedRealtime() in milliseconds when the current segment began.
     */
    long segmentStartTime = 0;
    PathUtil pathUtil;
    /**
     * Path of the file being written; it is reported to the path callback or RecorderUtil once
     * that file is closed.
     */
    String currentPath;
    private long elapsedTime = 0;
    /**
     * Assigned inside run(), so it is null until the looper is prepared and callers must check it
     * before posting.
     */
    public Handler handler = null;

    /**
     * Used only as a monitor for the timed wait in the track-format step.
     */
    Lock lock = new ReentrantLock();

    int waitCount = 0;

    MuxerThread(VideoRecordMuxer owner) {
        this.owner = owner;
    }

    /**
     * 切换MediaMuxer混合的文件
     */
    final int switchFile() {
        //切换文件，首先停止MediaMuxer
        QCarLog.i(QCarLog.LOG_MODULE_RECORDER, "swi switchFile start");
        // On the first call no muxer exists yet, so only the open half below runs.
        if (null != owner.muxer) {
            try {
                // stop() throws IllegalStateException, for example when the muxer was never
                // started; release() in finally still frees it.
                owner.muxer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                if (QCarCamera.getOnErrorCB() != null) {
                    QCarCamera.getOnErrorCB().onError(QCarError.QCAR_ERROR_TYPE_AIS_ACTIVITY, QCarError.QCAR_ERROR_CODE_RECORDER_STOP_MUXER_FAILED,
                            QCarError.getErrTextByCode(QCarError.QCAR_ERROR_CODE_RECORDER_STOP_MUXER_FAILED).getBytes(),
                            owner.encoder.getVideoParam().getCsiphyNum(),
                            owner.encoder.getVideoParam().getChannel());
                }
            } finally {
                owner.muxer.release();
            }
            // The closed file is reported even when stop() failed.
            owner.muxer = null;
            if (owner.pathCallback != null) {
                owner.pathCallback.notifyRecoderVideoResult(owner.encoder.getVideoParam(), currentPath);
            } else {
                RecorderUtil.updateVideoPath(owner.context, currentPath);
            }
        }

        // Stays 0 when a path callback supplies the path, so a null path from the callback is
        // reported as a space-limit error.
        int errorNo = 0;
        if (owner.pathCallback != null) {
            currentPath = owner.lockRecording ?
                    owner.pathCallback.getRecorderLockVideoPath(owner.context, owner.streamType, owner.encoder.getVideoParam())
                    : owner.pathCallback.getRecorderVideoPath(owner.context, owner.streamType, owner.encoder.getVideoParam());
        } else {
            pathUtil = owner.lockRecording ?
                    RecorderUtil.getLockVideoPath(owner.context, owner.streamType, owner.encoder.getVideoParam())
                    : RecorderUtil.getVideoPath(owner.context, owner.streamType, owner.encoder.getVideoParam());
            currentPath = pathUtil.getPath();
            errorNo = pathUtil.getErrorNo();
        }
        // A PathUtil error of -1 means no storage device; any other value with a null path is
        // reported as out of space.
        if (currentPath == null) {
            if (QCarCamera.getOnErrorCB() != null) {
                if (errorNo == -1) {
                    QCarCamera.getOnErrorCB().onError(QCarError.QCAR_ERROR_TYPE_AIS_ACTIVITY, QCarError.QCAR_ERROR_CODE_STORAGE_DEVICE_NOT_FOUND,
                            QCarError.getErrTextByCode(QCarError.QCAR_ERROR_CODE_STORAGE_DEVICE_NOT_FOUND).getBytes(),
                            owner.encoder.getVideoParam().getCsiphyNum(),
                            owner.encoder.getVideoParam().getChannel());
                } else {
                    QCarCamera.getOnErrorCB().onError(QCarError.QCAR_ERROR_TYPE_AIS_ACTIVITY, QCarError.QCAR_ERROR_CODE_SPACELIMIT,
                            QCarError.getErrTextByCode(QCarError.QCAR_ERROR_CODE_SPACELIMIT).getBytes(),
                            owner.encoder.getVideoParam().getCsiphyNum(),
                            owner.encoder.getVideoParam().getChannel());
                }
            }
            QCarLog.e(QCarLog.LOG_MODULE_RECORDER, "could not get recorder video path, check the QCarRecorderVideoPathCB");
            // Returning -1 leaves the muxer null and waitIFrame set in the caller, so frames are
            // dropped and the switch is retried on the next video key frame.
            return -1;
        }
        try {
            owner.muxer = new MediaMuxer(currentPath, owner.encoder.getVideoParam().getStreamOutputFormat());
        } catch (IOException e) {
            e.printStackTrace();
            if (QCarCamera.getOnErrorCB() != null) {
                QCarCamera.getOnErrorCB().onError(QCarError.QCAR_ERROR_TYPE_AIS_ACTIVITY, QCarError.QCAR_ERROR_CODE_SDCARD_CREATE_FILE_FAILED,
                        QCarError.getErrTextByCode(QCarError.QCAR_ERROR_CODE_SDCARD_CREATE_FILE_FAILED).getBytes(),
                        owner.encoder.getVideoParam().getCsiphyNum(),
                        owner.encoder.getVideoParam().getChannel());
            }
            owner.muxer = null;
            QCarLog.e(QCarLog.LOG_MODULE_RECORDER, "创建混合器失败，检查SD卡");
            return -1;
        }
        // Tracks are re-added from the formats saved by message 4, audio only when enabled and
        // known, and the muxer starts at once so the key frame that triggered the switch can be
        // written next.
        if (owner.muxer != null) {
            if (owner.audioEnabled && owner.audioFormat != null) {
                owner.audioTrack = owner.muxer.addTrack(owner.audioFormat);
            }
            owner.videoTrack = owner.muxer.addTrack(owner.videoFormat);
            owner.muxer.start();
        }
        try {
            // Blocks this looper for 100 ms before the triggering frame is written.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Check whether it is time cut in main recording file.
     */
    private boolean checkFileSegment(MediaCodec.BufferInfo bufferInfo) {
        // cut mode 1 counts elapsed time, otherwise bytes written
        if (owner.cutMode != 0 && 1 == owner.cutMode) {
            // Example: segmentStartTime 5,000 and now 65,001 gives 60,001 ms, which passes a
            // threshold of 60,000.
            elapsedTime = SystemClock.elapsedRealtime();
            mainFileCount = elapsedTime - segmentStartTime;
        } else {
            // Called once per frame read, so audio samples count toward the byte total too.
            mainFileCount += bufferInfo.size;
        }

        // Strictly greater: reaching the threshold exactly does not cut.
        if (mainFileCount > owner.fileCutThreshold) {
            QCarLog.i(QCarLog.LOG_MODULE_RECORDER, VideoRecordMuxer.TAG, "checkFileSegment: got  file switch condition csiNum = " + owner.encoder.getVideoParam().getCsiphyNum()
                    + " channel = " + owner.encoder.getVideoParam().getChannel()
                    + " mainFileCount = " + mainFileCount
                    + " mFileCutThreshold = " + owner.fileCutThreshold);
            // Keeps returning true on later frames until switchFile resets the count, which is why
            // the caller requests a sync frame only once.
            return true;
        }
        return false;
    }

    /**
     * Send request for get next frame.
     */
    final void requestFrame() {
        Message frameMsg = new Message();
        // Each handled frame ends by calling this again, so frames are pulled one at a time, in
        // order, on this thread.
        frameMsg.what = 2;
        handler.sendMessage(frameMsg);
    }

    /**
     * Check whether it is time cut lock file.
     */
    final boolean checkLockFileSegment(MediaCodec.BufferInfo bufferInfo) {
        //锁定录像
        if (!owner.lockRecording) {
            // Returns without counting, so outside lock recording only checkFileSegment advances
            // mainFileCount.
            return false;
        }
        // Same counting as checkFileSegment, using the lock mode and threshold but sharing
        // mainFileCount and segmentStartTime.
        if (owner.lockCutMode != 0 && 1 == owner.lockCutMode) {
            elapsedTime = SystemClock.elapsedRealtime();
            mainFileCount = elapsedTime - segmentStartTime;
        } else {
            mainFileCount += bufferInfo.size;
        }
        if (mainFileCount > owner.lockFileCutThreshold) {
            QCarLog.i(QCarLog.LOG_MODULE_RECORDER, VideoRecordMuxer.TAG, "checkLockFileSegment: got switch condition "
                    + "mainFileCount = " + mainFileCount
                    + " mFileCutThreshold = " + owner.fileCutThreshold);
            // Clearing the flag makes the next switchFile take a normal path, and the normal
            // thresholds apply again.
            owner.lockRecording = false;
            return true;
        }
        return false;
    }


    /**
     * Opens the first file for a stream type without adding tracks or starting the muxer; message
     * 4 does that once formats arrive. The stream type is stored for later switchFile calls unless
     * the path lookup failed.
     */
    public void openFile(int stream) {
        int errorNo = 0;
        if (owner.pathCallback != null) {
            currentPath = owner.lockRecording ?
                    owner.pathCallback.getRecorderLockVideoPath(owner.context, stream, owner.encoder.getVideoParam())
                    : owner.pathCallback.getRecorderVideoPath(owner.context, stream, owner.encoder.getVideoParam());
        } else {
            pathUtil = owner.lockRecording ?
                    RecorderUtil.getLockVideoPath(owner.context, stream, owner.encoder.getVideoParam())
                    : RecorderUtil.getVideoPath(owner.context, stream, owner.encoder.getVideoParam());
            currentPath = pathUtil.getPath();
            errorNo = pathUtil.getErrorNo();
        }
        if (currentPath == null) {
            if (QCarCamera.getOnErrorCB() != null) {
                if (errorNo == -1) {
                    QCarCamera.getOnErrorCB().onError(QCarError.QCAR_ERROR_TYPE_AIS_ACTIVITY, QCarError.QCAR_ERROR_CODE_STORAGE_DEVICE_NOT_FOUND,
                            QCarError.getErrTextByCode(QCarError.QCAR_ERROR_CODE_STORAGE_DEVICE_NOT_FOUND).getBytes(),
                            owner.encoder.getVideoParam().getCsiphyNum(),
                            owner.encoder.getVideoParam().getChannel());
                } else {
                    QCarCamera.getOnErrorCB().onError(QCarError.QCAR_ERROR_TYPE_AIS_ACTIVITY, QCarError.QCAR_ERROR_CODE_SPACELIMIT,
                            QCarError.getErrTextByCode(QCarError.QCAR_ERROR_CODE_SPACELIMIT).getBytes(),
                            owner.encoder.getVideoParam().getCsiphyNum(),
                            owner.encoder.getVideoParam().getChannel());
                }
            }
            return;
        }
        try {
            owner.muxer = new MediaMuxer(currentPath, owner.encoder.getVideoParam().getStreamOutputFormat());
        } catch (IOException e) {
            e.printStackTrace();
            if (QCarCamera.getOnErrorCB() != null) {
                QCarCamera.getOnErrorCB().onError(QCarError.QCAR_ERROR_TYPE_AIS_ACTIVITY, QCarError.QCAR_ERROR_CODE_SDCARD_CREATE_FILE_FAILED,
                        QCarError.getErrTextByCode(QCarError.QCAR_ERROR_CODE_SDCARD_CREATE_FILE_FAILED).getBytes(),
                        owner.encoder.getVideoParam().getCsiphyNum(),
                        owner.encoder.getVideoParam().getChannel());
            }
            owner.muxer = null;
        }
        owner.streamType = stream;
    }

    @Override
    public void run() {
        // The handler is bound to this thread's looper, so every message below is handled serially
        // here.
        Looper.prepare();
        handler = new Handler(Looper.myLooper()) {
            CodecFrame frame = null;
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            // Set once a cut is due, and stays set until a video key frame arrives and switchFile
            // succeeds.
            boolean waitIFrame = false;

            //add track flags
            boolean videoFormatOk = false;
            boolean audioFormatOk = false;

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        //启动Handler
                        QCarLog.i(QCarLog.LOG_MODULE_RECORDER, " hanlder start");
                        // obj carries the stream type boxed as an Integer.
                        openFile((int) msg.obj);
                        break;
                    case 2:
                        //请求新的帧
                        frame = owner.frameSource.readFrame();
                        // A null frame ends the pull chain because requestFrame is skipped; a new
                        // message 2 is needed to resume.
                        if (frame == null) {
                            QCarLog.i(QCarLog.LOG_MODULE_RECORDER, " read end");
                            break;
                        }

                        // Cuts only on a video frame whose flags equal the key-frame flag exactly,
                        // so the new file begins with that key frame, written below into the new
                        // muxer.
                        if (waitIFrame && frame.isVideo && frame.flags == MediaCodec.BUFFER_FLAG_KEY_FRAME) {
                            if (0 == switchFile()) {
                                mainFileCount = 0;
                                segmentStartTime = SystemClock.elapsedRealtime();
                                // Timestamps in the new file restart near zero: with lastPts
                                // 60,000,000 µs, a next frame at 60,033,000 µs is written at
                                // 33,000.
                                owner.ptsOffset = owner.lastPts;
                                waitIFrame = false;
                            }
                        }

                        // With no muxer, as after a failed open or switch, the frame is read and
                        // dropped.
                        if (owner.muxer != null) {
                            // The view over frame.data is not a copy; offset and size tell the
                            // muxer where the sample lies.
                            ByteBuffer buf = ByteBuffer.wrap(frame.data, frame.offset, frame.size);
                            bufferInfo.size = frame.size;
                            bufferInfo.offset = frame.offset;
                            //delay offset
                            long pts = frame.timeUs - owner.ptsOffset;
                            // Frames older than the offset are clamped to 0 so the muxer never
                            // gets a negative time.
                            if (pts < 0) {
                                pts = 0;
                            }
                            bufferInfo.presentationTimeUs = pts;
                            // Keeps the raw source timestamp, not the shifted one, so the next
                            // offset stays on the source timeline.
                            owner.lastPts = frame.timeUs;
                            bufferInfo.flags = frame.flags;

                            if (frame.isVideo) {
                                owner.muxer.writeSampleData(owner.videoTrack, buf, bufferInfo);
                            } else {
                                owner.muxer.writeSampleData(owner.audioTrack, buf, bufferInfo);
                            }

                        }
                        //时间够了以后，生成MP4文件,然后重新打开
                        if (owner.forceSwitch || checkLockFileSegment(bufferInfo)) {
                            if (!waitIFrame) {
                                // The sync-frame request goes out once per pending cut, not on
                                // every frame while waiting.
                                owner.encoder.applySyncParams();
                            }
                            waitIFrame = true;
                            owner.forceSwitch = false;
                        } else if (!owner.lockRecording && checkFileSegment(bufferInfo)) {
                            if (!waitIFrame) {
                                owner.encoder.applySyncParams();
                            }
                            waitIFrame = true;
                        }
                        requestFrame();
                        break;
                    case 3:
                        //停止Handler
                        QCarLog.i(QCarLog.LOG_MODULE_RECORDER, " stop");
                        // Same close-and-report sequence as switchFile.
                        if (null != owner.muxer) {
                            try {
                                owner.muxer.stop();
                            } catch (IllegalStateException e) {
                                e.printStackTrace();

                                if (QCarCamera.getOnErrorCB() != null) {
                                    QCarCamera.getOnErrorCB().onError(QCarError.QCAR_ERROR_TYPE_AIS_ACTIVITY, QCarError.QCAR_ERROR_CODE_RECORDER_STOP_MUXER_FAILED,
                                            QCarError.getErrTextByCode(QCarError.QCAR_ERROR_CODE_RECORDER_STOP_MUXER_FAILED).getBytes(),
                                            owner.encoder.getVideoParam().getCsiphyNum(),
                                            owner.encoder.getVideoParam().getChannel());
                                }
                            } finally {
                                owner.muxer.release();
                            }
                            owner.muxer = null;
                            if (owner.pathCallback != null) {
                                owner.pathCallback.notifyRecoderVideoResult(owner.encoder.getVideoParam(), currentPath);
                            } else {
                                RecorderUtil.updateVideoPath(owner.context, currentPath);
                            }
                        }
                        // quitSafely still delivers messages already due, then ends the loop;
                        // stopped is the flag stopMuxer polls.
                        Looper.myLooper().quitSafely();
                        owner.stopped = true;
                        QCarLog.i(QCarLog.LOG_MODULE_RECORDER, " ------> stop end");
                        break;
                    case 4:
                        QCarLog.i(QCarLog.LOG_MODULE_RECORDER, " change format");
                        // check media muxer is already created
                        waitCount = 0;
                        while (owner.muxer == null && waitCount++ < 100) {
                            synchronized (lock) {
                                try {
                                    lock.wait(10);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        if (owner.muxer != null) {
                            // arg1 holds the DataType ordinal sent by sendTrackFormat.
                            if (msg.arg1 == RecorderUtil.DataType.VIDEO_DATA_TYPE.ordinal()) {
                                owner.videoFormat = (MediaFormat) msg.obj;
                                owner.videoTrack = owner.muxer.addTrack(owner.videoFormat);
                                videoFormatOk = true;
                            } else if (msg.arg1 == RecorderUtil.DataType.AUDIO_DATA_TYPE.ordinal()) {
                                owner.audioFormat = (MediaFormat) msg.obj;
                                owner.audioTrack = owner.muxer.addTrack(owner.audioFormat);
                                audioFormatOk = true;
                            }
                        }
                        QCarLog.i(QCarLog.LOG_MODULE_RECORDER, " videoTrack = " + owner.videoTrack + " audioTrack = " + owner.audioTrack);
                        // && binds tighter than ||: start when audio is enabled and both tracks
                        // are in, or when audio is off and the video track is in.
                        if (owner.audioEnabled && (videoFormatOk && audioFormatOk) || !owner.audioEnabled && videoFormatOk) {
                            QCarLog.i(QCarLog.LOG_MODULE_RECORDER, VideoRecordMuxer.TAG, " ******************************* mediaMuxer start");
                            owner.muxer.start();
                            //start the main timeline
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // Time-mode segments count from here, and this first requestFrame
                            // starts the frame pull chain.
                            segmentStartTime = SystemClock.elapsedRealtime();
                            requestFrame();
                        }
                        break;
                    case 5:
                        QCarLog.i(QCarLog.LOG_MODULE_RECORDER, " set collision");
                        break;
                }
            }
        };
        Looper.loop();
    }

}
