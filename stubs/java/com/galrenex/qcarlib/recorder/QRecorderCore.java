/*
 * Stand-in for the car-recorder board's recorder core (com.galrenex.qcarlib.recorder.QRecorderCore of the
 * board's libraries, not served anywhere). It pulls frames from a QCarCamera channel at the encoder's
 * frame rate, encodes them with VideoEncoder (MediaCodec) and hands the output to the muxer's
 * CodecBuffer and to the registered stream callback:
 * - main recorder: one channel at the main parameters, recorded by the muxer;
 * - sub recorder: one channel at the sub parameters, to the stream callback only;
 * - merge recorder: every input of the camera tiled into one picture of the main size, recorded.
 * With audio enabled, the recorded streams also get AAC audio from a QCarAudio input.
 */
package com.galrenex.qcarlib.recorder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.galrenex.qcarapi.cb.IQCarVideoEncoderStreamCB;
import com.galrenex.qcarapi.recorder.QCarEncParam;
import com.galrenex.qcarapi.stream.QCarAudio;
import com.galrenex.qcarapi.stream.QCarCamera;
import com.galrenex.qcarapi.util.QCarLog;
import com.galrenex.qcarlib.utils.RecorderUtil;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QRecorderCore {

    private static final String TAG = "QRecorderCore";

    /**
     * The muxer drops messages sent before its looper thread is up (VideoRecordMuxer): the core
     * gives it this long after the encoder is set up.
     */
    private static final long MUXER_START_DELAY_MS = 100;
    private static final int MAX_CHANNELS = 4;

    private VideoRecordMuxer muxer;
    private QCarCamera camera;
    private QCarAudio audio;
    private QCarEncParam.EncVideoParam mainParam;
    private QCarEncParam.EncVideoParam subParam;
    private QCarEncParam.EncAudioParam audioParam;
    private volatile IQCarVideoEncoderStreamCB streamCB;
    private boolean audioEnable;
    private int audioChannel;

    private VideoThread mainThread;
    private VideoThread subThread;
    private VideoThread mergeThread;

    public synchronized void setMediaMuxer(VideoRecordMuxer muxer) {
        this.muxer = muxer;
    }

    public synchronized void setQCarCamera(QCarCamera camera) {
        this.camera = camera;
    }

    public synchronized void setQCarAudio(QCarAudio audio) {
        this.audio = audio;
    }

    public void registerEncoderStreamCB(IQCarVideoEncoderStreamCB streamCB) {
        this.streamCB = streamCB;
    }

    public synchronized void setMainEncVideoParam(QCarEncParam.EncVideoParam param) {
        this.mainParam = param;
    }

    public synchronized void setSubEncVideoParam(QCarEncParam.EncVideoParam param) {
        this.subParam = param;
    }

    public synchronized void setEncAudioParam(QCarEncParam.EncAudioParam param) {
        this.audioParam = param;
    }

    public synchronized void setAudioEnable(boolean enable) {
        this.audioEnable = enable;
    }

    public synchronized void setAudioChannel(int channel) {
        this.audioChannel = channel;
    }

    public synchronized void startRecorder() {
        if (canRecord(mainParam)) {
            mainThread = new VideoThread(RecorderUtil.TYPE_MAIN, mainParam, true);
            mainThread.start();
        }
    }

    public synchronized void stopRecorder() {
        stop(mainThread);
        mainThread = null;
    }

    public synchronized void startMergeRecorder() {
        if (canRecord(mainParam)) {
            mergeThread = new VideoThread(RecorderUtil.TYPE_MERGE, mainParam, true);
            mergeThread.start();
        }
    }

    public synchronized void stopMergeRecorder() {
        stop(mergeThread);
        mergeThread = null;
    }

    public synchronized void startSubRecorder() {
        if (subThread != null || camera == null || subParam == null) {
            QCarLog.w(QCarLog.LOG_MODULE_RECORDER, TAG, "sub recorder running or not set up");
            return;
        }
        subThread = new VideoThread(RecorderUtil.TYPE_SUB, subParam, false);
        subThread.start();
    }

    public synchronized void stopSubRecorder() {
        stop(subThread);
        subThread = null;
    }

    /**
     * One recording at a time goes to the muxer.
     */
    private boolean canRecord(QCarEncParam.EncVideoParam param) {
        if (mainThread != null || mergeThread != null || camera == null || muxer == null || param == null) {
            QCarLog.w(QCarLog.LOG_MODULE_RECORDER, TAG, "recorder running or not set up");
            return false;
        }
        return true;
    }

    private static void stop(Thread thread) {
        if (thread == null) {
            return;
        }
        if (thread instanceof VideoThread) {
            ((VideoThread) thread).running = false;
        } else if (thread instanceof AudioThread) {
            ((AudioThread) thread).running = false;
        }
        try {
            thread.join(3000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private class VideoThread extends Thread {

        final int type;
        final QCarEncParam.EncVideoParam param;
        final boolean toMuxer;
        volatile boolean running = true;
        private final List<Integer> channels = new ArrayList<>();
        private int tileWidth;
        private int tileHeight;
        private byte[] tile;
        private final int[] lastFrameIds = new int[MAX_CHANNELS];

        VideoThread(int type, QCarEncParam.EncVideoParam param, boolean toMuxer) {
            super("QCAR_RECORDER_" + type);
            this.type = type;
            this.param = param;
            this.toMuxer = toMuxer;
        }

        @Override
        public void run() {
            VideoEncoder encoder = new VideoEncoder();
            AudioThread audioThread = null;
            boolean encoderStarted = false;
            try {
                encoder.configure(param);
                encoder.start();
                encoderStarted = true;
                if (!openStreams()) {
                    QCarLog.e(QCarLog.LOG_MODULE_RECORDER, TAG, "no camera stream for csi " + param.getCsiphyNum()
                        + " channel " + param.getChannel());
                    return;
                }
                long startNs = System.nanoTime();
                if (toMuxer) {
                    muxer.setEncoder(encoder);
                    muxer.setRecording(true);
                    Thread.sleep(MUXER_START_DELAY_MS);
                    muxer.startMuxer(type);
                    if (audioEnable) {
                        audioThread = new AudioThread(startNs);
                        audioThread.start();
                    }
                }
                int fps = param.getKeyFrameRate() > 0 ? param.getKeyFrameRate() : camera.getFrameRate(channels.get(0));
                long periodNs = 1000000000L / fps;
                byte[] frame = new byte[param.getWidth() * param.getHeight() * 3 / 2];
                clear(frame, param.getWidth() * param.getHeight());
                long next = System.nanoTime();
                while (running) {
                    long wait = next - System.nanoTime();
                    if (wait > 0) {
                        Thread.sleep(wait / 1000000L, (int) (wait % 1000000L));
                    }
                    next += periodNs;
                    EncodedBuffer out = null;
                    if (grab(frame)) {
                        ByteBuffer in = encoder.getInputBuffer();
                        if (in != null) {
                            in.clear();
                            in.put(frame, 0, Math.min(frame.length, in.remaining()));
                            out = encoder.encodeFrame(in, (System.nanoTime() - startNs) / 1000L);
                        }
                    } else {
                        out = encoder.encodeFrame(null, 0);
                    }
                    while (out != null) {
                        handle(encoder, out);
                        out = encoder.encodeFrame(null, 0);
                    }
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } catch (RuntimeException e) {
                QCarLog.e(QCarLog.LOG_MODULE_RECORDER, TAG, "recorder " + type + " failed : " + e);
            } finally {
                if (audioThread != null) {
                    QRecorderCore.stop(audioThread);
                }
                closeStreams();
                if (encoderStarted) {
                    encoder.stop();
                }
            }
        }

        private boolean openStreams() {
            int width = param.getWidth();
            int height = param.getHeight();
            if (type == RecorderUtil.TYPE_MAIN) {
                camera.setVideoSize(param.getChannel(), width, height);
                if (camera.startVideoStream(param.getChannel()) == 0) {
                    channels.add(param.getChannel());
                }
            } else if (type == RecorderUtil.TYPE_SUB) {
                camera.setSubStreamSize(param.getChannel(), width, height);
                if (camera.startSubStream(param.getChannel()) == 0) {
                    channels.add(param.getChannel());
                }
            } else {
                for (int ch = 0; ch < MAX_CHANNELS; ch++) {
                    if (camera.startVideoStream(ch) == 0) {
                        channels.add(ch);
                    }
                }
                if (!channels.isEmpty()) {
                    int columns = (int) Math.ceil(Math.sqrt(channels.size()));
                    int rows = (channels.size() + columns - 1) / columns;
                    tileWidth = (width / columns) & ~1;
                    tileHeight = (height / rows) & ~1;
                    tile = new byte[tileWidth * tileHeight * 3 / 2];
                    for (int ch : channels) {
                        camera.setVideoColorFormat(ch, QCarCamera.YUV420_NV12);
                        camera.setVideoSize(ch, tileWidth, tileHeight);
                    }
                }
            }
            return !channels.isEmpty();
        }

        private void closeStreams() {
            for (int ch : channels) {
                if (type == RecorderUtil.TYPE_SUB) {
                    camera.stopSubStream(ch);
                } else {
                    camera.stopVideoStream(ch);
                }
            }
            channels.clear();
        }

        /**
         * Reads the next picture into frame; false when no channel has a new frame.
         */
        private boolean grab(byte[] frame) {
            ByteBuffer buffer = ByteBuffer.wrap(type == RecorderUtil.TYPE_MERGE ? tile : frame);
            boolean fresh = false;
            for (int i = 0; i < channels.size(); i++) {
                int ch = channels.get(i);
                QCarCamera.FrameInfo info = type == RecorderUtil.TYPE_SUB ? camera.getSubFrameInfo(ch, buffer)
                    : camera.getVideoFrameInfo(ch, buffer);
                if (info == null || info.frameID == lastFrameIds[ch]) {
                    continue;
                }
                lastFrameIds[ch] = info.frameID;
                fresh = true;
                if (type == RecorderUtil.TYPE_MERGE) {
                    copyTile(i, frame);
                }
            }
            return fresh;
        }

        private void copyTile(int index, byte[] frame) {
            int width = param.getWidth();
            int height = param.getHeight();
            int columns = (int) Math.ceil(Math.sqrt(channels.size()));
            int left = (index % columns) * tileWidth;
            int top = (index / columns) * tileHeight;
            for (int y = 0; y < tileHeight; y++) {
                System.arraycopy(tile, y * tileWidth, frame, (top + y) * width + left, tileWidth);
            }
            for (int y = 0; y < tileHeight / 2; y++) {
                System.arraycopy(tile, tileWidth * tileHeight + y * tileWidth, frame,
                    width * height + (top / 2 + y) * width + left, tileWidth);
            }
        }

        private void handle(VideoEncoder encoder, EncodedBuffer out) {
            if (out.getFormat() != null) {
                if (toMuxer) {
                    muxer.sendTrackFormat(out.getFormat(), RecorderUtil.DataType.VIDEO_DATA_TYPE.ordinal());
                }
                return;
            }
            MediaCodec.BufferInfo info = out.getInfo();
            IQCarVideoEncoderStreamCB cb = streamCB;
            if (cb != null) {
                int timeMs = (int) (info.presentationTimeUs / 1000L);
                if (type == RecorderUtil.TYPE_SUB) {
                    cb.subEncoderStreamCB(param.getChannel(), timeMs, out.getBuffer().duplicate(), info);
                } else {
                    cb.videoEncoderStreamCB(param.getChannel(), timeMs, out.getBuffer().duplicate(), info);
                }
            }
            if (toMuxer && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                muxer.getFrameSource().writeFrame(out.getBuffer(), info, true);
            }
            encoder.releaseOutput(out.getIndex());
        }
    }

    /**
     * Black picture: luma 16, neutral chroma.
     */
    private static void clear(byte[] frame, int lumaSize) {
        Arrays.fill(frame, 0, lumaSize, (byte) 16);
        Arrays.fill(frame, lumaSize, frame.length, (byte) 128);
    }

    private class AudioThread extends Thread {

        final long startNs;
        volatile boolean running = true;

        AudioThread(long startNs) {
            super("QCAR_RECORDER_AUDIO");
            this.startNs = startNs;
        }

        @Override
        public void run() {
            QCarEncParam.EncAudioParam p = audioParam;
            QCarAudio source = audio != null ? audio : new QCarAudio();
            int sampleRate = p != null && p.getSampleRate() > 0 ? p.getSampleRate() : 44100;
            int channelCount = p != null ? Math.max(1, p.getChannels()) : 1;
            int bitRate = p != null && p.getBitRate() > 0 ? p.getBitRate() : 64000;
            String mime = p != null && p.getMineType() != null ? p.getMineType() : MediaFormat.MIMETYPE_AUDIO_AAC;
            byte[] pcm = new byte[2 * channelCount * (sampleRate / 50)];
            MediaCodec codec = null;
            try {
                MediaFormat format = MediaFormat.createAudioFormat(mime, sampleRate, channelCount);
                format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
                format.setInteger(MediaFormat.KEY_AAC_PROFILE, p != null && p.getProfileLevel() > 0 ? p.getProfileLevel()
                    : MediaCodecInfo.CodecProfileLevel.AACObjectLC);
                format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, pcm.length);
                codec = MediaCodec.createEncoderByType(mime);
                codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                codec.start();
                long baseUs = (System.nanoTime() - startNs) / 1000L;
                long samples = 0;
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                while (running) {
                    int read = source.read(audioChannel, pcm, sampleRate, channelCount);
                    if (read < 0) {
                        break;
                    }
                    int index = codec.dequeueInputBuffer(10000);
                    if (index >= 0) {
                        ByteBuffer in = codec.getInputBuffer(index);
                        in.clear();
                        int length = Math.min(read, in.remaining());
                        in.put(pcm, 0, length);
                        codec.queueInputBuffer(index, 0, length, baseUs + samples * 1000000L / sampleRate, 0);
                    }
                    samples += read / (2 * channelCount);
                    drain(codec, info);
                }
            } catch (IOException | RuntimeException e) {
                QCarLog.e(QCarLog.LOG_MODULE_RECORDER, TAG, "audio recorder failed : " + e);
            } finally {
                if (codec != null) {
                    try {
                        codec.stop();
                    } catch (RuntimeException e) {
                        // not started
                    }
                    codec.release();
                }
            }
        }

        private void drain(MediaCodec codec, MediaCodec.BufferInfo info) {
            while (true) {
                int index = codec.dequeueOutputBuffer(info, 0);
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    muxer.sendTrackFormat(codec.getOutputFormat(), RecorderUtil.DataType.AUDIO_DATA_TYPE.ordinal());
                } else if (index >= 0) {
                    if (info.size > 0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                        muxer.getFrameSource().writeFrame(codec.getOutputBuffer(index), info, false);
                    }
                    codec.releaseOutputBuffer(index, false);
                } else if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    return;
                }
            }
        }
    }
}
