/*
 * Stand-in for the car-recorder board's collision recording (com.galrenex.qcarlib.recorder.CollisionWriter
 * of the board's libraries, not served anywhere). One session writes a lock video: the frames that the
 * CodecBuffer holds from before the collision, then the frames of the next POST_US, to its own file,
 * which is then handed to the path callback (or the media scanner) like a finished recording.
 */
package com.galrenex.qcarlib.recorder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.galrenex.qcarapi.util.QCarLog;
import com.galrenex.qcarlib.utils.RecorderUtil;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;

public class CollisionWriter {

    private static final String TAG = "CollisionWriter";

    /**
     * Time recorded after the collision, in microseconds.
     */
    static final long POST_US = 10000000L;

    private final VideoRecordMuxer owner;
    private final boolean audioEnabled;
    private final CodecBuffer frameSource;
    private final LinkedList<CodecFrame> pending = new LinkedList<>();
    /**
     * End of the session: POST_US after the newest frame at the collision, in microseconds.
     */
    private long endUs = -1;
    private volatile boolean running = true;

    public CollisionWriter(VideoRecordMuxer owner, boolean audioEnabled) {
        this.owner = owner;
        this.audioEnabled = audioEnabled;
        this.frameSource = owner.getFrameSource();
        List<CodecFrame> history = frameSource.attachCollisionWriter(this);
        synchronized (pending) {
            pending.addAll(0, history);
        }
        if (!history.isEmpty()) {
            endUs = history.get(history.size() - 1).timeUs + POST_US;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                write();
            }
        }, "QCAR_COLLISION").start();
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * A frame encoded after the session started.
     */
    void offer(CodecFrame frame) {
        synchronized (pending) {
            pending.add(frame);
            pending.notifyAll();
        }
    }

    private CodecFrame take() throws InterruptedException {
        synchronized (pending) {
            long deadline = System.currentTimeMillis() + 2000;
            while (pending.isEmpty()) {
                long wait = deadline - System.currentTimeMillis();
                if (wait <= 0) {
                    // no frames any more: the recording stopped
                    return null;
                }
                pending.wait(wait);
            }
            return pending.removeFirst();
        }
    }

    private void write() {
        MediaMuxer muxer = null;
        String path = null;
        try {
            MediaFormat videoFormat = owner.getVideoFormat();
            if (videoFormat == null || owner.encoder == null) {
                QCarLog.w(QCarLog.LOG_MODULE_COLLISION, TAG, "no video format yet, no collision recording");
                return;
            }
            if (owner.pathCallback != null) {
                path = owner.pathCallback.getRecorderLockVideoPath(owner.context, owner.streamType, owner.encoder.getVideoParam());
            } else {
                path = RecorderUtil.getLockVideoPath(owner.context, owner.streamType, owner.encoder.getVideoParam()).getPath();
            }
            if (path == null) {
                QCarLog.w(QCarLog.LOG_MODULE_COLLISION, TAG, "no path for the collision recording");
                return;
            }
            muxer = new MediaMuxer(path, owner.encoder.getVideoParam().getStreamOutputFormat());
            int videoTrack = muxer.addTrack(videoFormat);
            int audioTrack = -1;
            if (audioEnabled && owner.getAudioFormat() != null) {
                audioTrack = muxer.addTrack(owner.getAudioFormat());
            }
            muxer.start();
            QCarLog.i(QCarLog.LOG_MODULE_COLLISION, TAG, "collision recording to " + path);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            long firstUs = -1;
            CodecFrame frame;
            while ((frame = take()) != null) {
                if (firstUs < 0) {
                    firstUs = frame.timeUs;
                    if (endUs < 0) {
                        endUs = frame.timeUs + POST_US;
                    }
                }
                if (frame.timeUs > endUs) {
                    break;
                }
                int track = frame.isVideo ? videoTrack : audioTrack;
                if (track < 0) {
                    continue;
                }
                info.set(0, frame.size, Math.max(0, frame.timeUs - firstUs), frame.flags);
                muxer.writeSampleData(track, ByteBuffer.wrap(frame.data, frame.offset, frame.size), info);
            }
        } catch (IOException | InterruptedException | RuntimeException e) {
            QCarLog.e(QCarLog.LOG_MODULE_COLLISION, TAG, "collision recording failed : " + e);
        } finally {
            frameSource.setCollisionEnabled(false);
            if (muxer != null) {
                try {
                    muxer.stop();
                    muxer.release();
                } catch (RuntimeException e) {
                    QCarLog.e(QCarLog.LOG_MODULE_COLLISION, TAG, "cannot finish " + path + " : " + e);
                }
                if (owner.pathCallback != null) {
                    owner.pathCallback.notifyRecoderVideoResult(owner.encoder.getVideoParam(), path);
                } else {
                    RecorderUtil.updateVideoPath(owner.context, path);
                }
            }
            running = false;
        }
    }
}
