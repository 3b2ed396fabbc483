/*
 * Stand-in for the car-recorder board's encoded-frame buffer (com.galrenex.qcarlib.recorder.CodecBuffer
 * of the board's libraries, not served anywhere). The recorder core writes encoder output here; the
 * muxer thread reads it in order (readFrame blocks until a frame comes or the buffer is stopped). It
 * also keeps the last HISTORY_US of frames, from a video key frame on, for a collision recording.
 */
package com.galrenex.qcarlib.recorder;

import android.media.MediaCodec;

import com.galrenex.qcarlib.callback.FrameSink;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CodecBuffer {

    /**
     * Time that the collision history spans, in microseconds.
     */
    static final long HISTORY_US = 10000000L;

    private static final int QUEUE_LIMIT = 300;
    private static final int LARGE_QUEUE_LIMIT = 900;

    private final LinkedList<CodecFrame> queue = new LinkedList<>();
    private final ArrayList<CodecFrame> history = new ArrayList<>();
    private FrameSink sink;
    private CollisionWriter collisionWriter;
    private boolean largeBuffers;
    private boolean collisionEnabled;
    private boolean stopped;

    public synchronized void setSink(FrameSink sink) {
        this.sink = sink;
    }

    /**
     * Larger limits for recordings with audio, which has many more frames.
     */
    public synchronized void setLargeBuffers(boolean largeBuffers) {
        this.largeBuffers = largeBuffers;
    }

    public synchronized void setCollisionEnabled(boolean collisionEnabled) {
        this.collisionEnabled = collisionEnabled;
        if (!collisionEnabled) {
            collisionWriter = null;
        }
    }

    /**
     * Hands the frames written from now on to the writer and returns the history, oldest first,
     * starting with a video key frame.
     */
    synchronized List<CodecFrame> attachCollisionWriter(CollisionWriter collisionWriter) {
        this.collisionWriter = collisionWriter;
        this.collisionEnabled = true;
        return new ArrayList<>(history);
    }

    /**
     * Stopped makes readFrame return null once the frames already queued are read.
     */
    public synchronized void setStopped(boolean stopped) {
        this.stopped = stopped;
        notifyAll();
    }

    /**
     * True once the history spans HISTORY_US.
     */
    public synchronized boolean isFull() {
        return !history.isEmpty() && history.get(history.size() - 1).timeUs - history.get(0).timeUs >= HISTORY_US;
    }

    /**
     * Copies info.size bytes at info.offset of data into a new frame.
     */
    public void writeFrame(ByteBuffer data, MediaCodec.BufferInfo info, boolean isVideo) {
        if (data == null || info == null || info.size <= 0) {
            return;
        }
        byte[] bytes = new byte[info.size];
        ByteBuffer source = data.duplicate();
        source.limit(info.offset + info.size);
        source.position(info.offset);
        source.get(bytes);
        CodecFrame frame = new CodecFrame(bytes, 0, info.size, info.presentationTimeUs, info.flags, isVideo);
        CollisionWriter writer;
        synchronized (this) {
            addToHistory(frame);
            if (sink == null || sink.isRecording()) {
                queue.add(frame);
                int limit = largeBuffers ? LARGE_QUEUE_LIMIT : QUEUE_LIMIT;
                if (queue.size() > limit) {
                    // the reader lags: drop the oldest frames up to the next video key frame
                    queue.removeFirst();
                    while (!queue.isEmpty() && !isKeyFrame(queue.getFirst())) {
                        queue.removeFirst();
                    }
                }
                notifyAll();
            }
            writer = collisionEnabled ? collisionWriter : null;
        }
        if (writer != null) {
            writer.offer(frame);
        }
    }

    /**
     * Next frame in order; blocks until one is written. Returns null when stopped and empty.
     */
    public synchronized CodecFrame readFrame() {
        while (queue.isEmpty() && !stopped) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
        }
        return queue.isEmpty() ? null : queue.removeFirst();
    }

    private void addToHistory(CodecFrame frame) {
        if (history.isEmpty() && !isKeyFrame(frame)) {
            return;
        }
        history.add(frame);
        // drop whole key frame intervals while the rest still spans HISTORY_US
        while (true) {
            int next = nextKeyFrame(1);
            if (next < 0 || frame.timeUs - history.get(next).timeUs < HISTORY_US) {
                break;
            }
            history.subList(0, next).clear();
        }
    }

    private int nextKeyFrame(int from) {
        for (int i = from; i < history.size(); i++) {
            if (isKeyFrame(history.get(i))) {
                return i;
            }
        }
        return -1;
    }

    private static boolean isKeyFrame(CodecFrame frame) {
        return frame.isVideo && (frame.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
    }
}
