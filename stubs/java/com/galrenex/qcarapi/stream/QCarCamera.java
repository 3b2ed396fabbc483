/*
 * Stand-in for one CSI port of the car-recorder board (com.galrenex.qcarapi.stream.QCarCamera of the
 * board's libraries, backed by libmmqcar_qcar_jni and the camera HAL; not served anywhere).
 * The stand-in board has analog cameras on every input of an opened port: each channel delivers a
 * generated test picture (a luma ramp with a band that moves one step per frame, neutral chroma) in
 * the size and colour format that the caller sets, at 25 frames/s for PAL inputs and 30 for NTSC.
 * Frames are numbered from 1 from the start of their stream; the board's clock is the JVM's monotonic
 * clock, not the Android framework clock. Preview to a Surface is accepted and kept as state; nothing
 * is drawn on it.
 */
package com.galrenex.qcarapi.stream;

import android.view.Surface;

import com.galrenex.qcarapi.osd.QCarOsd;
import com.galrenex.qcarapi.util.QCarError;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class QCarCamera {

    public static final int YUV420_NV12 = 1;
    public static final int YUV420_NV21 = 2;

    private static final int MAX_INPUTS = 4;

    private static volatile QCarError.OnErrorCB onErrorCB;

    private final int csiNum;
    private boolean opened;
    private boolean released;
    private int inputNum;
    private final boolean[] highRes = new boolean[MAX_INPUTS];
    private final boolean[] pal = new boolean[MAX_INPUTS];
    private final Stream[] videoStreams = new Stream[MAX_INPUTS];
    private final Stream[] subStreams = new Stream[MAX_INPUTS];
    private final Stream[] previewStreams = new Stream[MAX_INPUTS];
    private final Surface[] previewSurfaces = new Surface[MAX_INPUTS];
    private final boolean[] previewMirror = new boolean[MAX_INPUTS];
    private QCarOsd mainOsd;

    /**
     * Number (from 1) of a delivered frame.
     */
    public static class FrameInfo {
        public int frameID;
    }

    private static class Stream {
        int colorFormat = YUV420_NV12;
        int width;
        int height;
        boolean mirror;
        boolean started;
        long startedAt;
    }

    public QCarCamera(int csiNum) {
        this.csiNum = csiNum;
        for (int i = 0; i < MAX_INPUTS; i++) {
            videoStreams[i] = new Stream();
            subStreams[i] = new Stream();
            previewStreams[i] = new Stream();
        }
    }

    public static QCarError.OnErrorCB getOnErrorCB() {
        return onErrorCB;
    }

    /**
     * One callback serves every camera of the board; the last registered one wins.
     */
    public void registerOnErrorCB(QCarError.OnErrorCB cb) {
        onErrorCB = cb;
    }

    public int getCsiNum() {
        return csiNum;
    }

    /**
     * Opens the port with inputNum inputs (1..4). inputType packs, per channel c of 0..2, high
     * resolution in bit 5 - 2c and NTSC in bit 4 - 2c (bit 6 marks port 1). Returns 0, or -1 when the
     * port does not exist, is open or released, or inputNum is out of range.
     */
    public synchronized int cameraOpen(int inputNum, int inputType) {
        if (released || opened || csiNum < 0 || csiNum > 1 || inputNum < 1 || inputNum > MAX_INPUTS || inputType < 0) {
            return -1;
        }
        this.inputNum = inputNum;
        for (int c = 0; c < MAX_INPUTS; c++) {
            if (c < 3) {
                highRes[c] = ((inputType >> (5 - 2 * c)) & 1) == 1;
                pal[c] = ((inputType >> (4 - 2 * c)) & 1) == 0;
            } else {
                highRes[c] = false;
                pal[c] = true;
            }
            int width = highRes[c] ? 1920 : 1280;
            int height = highRes[c] ? 1080 : 720;
            setSize(videoStreams[c], width, height);
            setSize(subStreams[c], width / 2, height / 2);
            setSize(previewStreams[c], width, height);
        }
        opened = true;
        return 0;
    }

    public synchronized int cameraClose() {
        if (!opened) {
            return -1;
        }
        for (int c = 0; c < MAX_INPUTS; c++) {
            videoStreams[c].started = false;
            subStreams[c].started = false;
            previewStreams[c].started = false;
            previewSurfaces[c] = null;
        }
        opened = false;
        return 0;
    }

    public synchronized void release() {
        cameraClose();
        mainOsd = null;
        released = true;
    }

    public synchronized void setMainOsd(QCarOsd osd) {
        this.mainOsd = osd;
    }

    /**
     * Fills status[i] for the first inputNum inputs: true when a camera with a stable signal is
     * plugged in. Returns 0, or -1 when the port is not open.
     */
    public synchronized int detectCamInputStatus(boolean[] status, int inputNum) {
        if (!opened || status == null) {
            return -1;
        }
        for (int i = 0; i < inputNum && i < status.length; i++) {
            status[i] = i < this.inputNum;
        }
        return 0;
    }

    // preview to a surface

    public synchronized void setPreviewMirror(int channel, boolean mirror) {
        if (isChannel(channel)) {
            previewMirror[channel] = mirror;
        }
    }

    public synchronized int startPreview(int channel, Surface surface, int width, int height, int colorFormat) {
        if (!opened || !isChannel(channel) || surface == null || width <= 0 || height <= 0 || !isFormat(colorFormat)) {
            return -1;
        }
        previewSurfaces[channel] = surface;
        return 0;
    }

    public synchronized int stopPreview(int channel) {
        if (!opened || !isChannel(channel) || previewSurfaces[channel] == null) {
            return -1;
        }
        previewSurfaces[channel] = null;
        return 0;
    }

    // main video stream

    public synchronized void setVideoColorFormat(int channel, int colorFormat) {
        if (isChannel(channel) && isFormat(colorFormat)) {
            videoStreams[channel].colorFormat = colorFormat;
        }
    }

    public synchronized int getVideoColorFormat(int channel) {
        return isChannel(channel) ? videoStreams[channel].colorFormat : -1;
    }

    public synchronized void setVideoSize(int channel, int width, int height) {
        if (isChannel(channel)) {
            setSize(videoStreams[channel], width, height);
        }
    }

    public synchronized void setVideoStreamMirror(int channel, boolean mirror) {
        if (isChannel(channel)) {
            videoStreams[channel].mirror = mirror;
        }
    }

    public synchronized int startVideoStream(int channel) {
        return start(channel, videoStreams);
    }

    public synchronized int stopVideoStream(int channel) {
        return stop(channel, videoStreams);
    }

    public FrameInfo getVideoFrameInfo(int channel, ByteBuffer buffer) {
        return frame(channel, videoStreams, buffer);
    }

    // sub (small) video stream

    public synchronized void setSubStreamMirror(int channel, boolean mirror) {
        if (isChannel(channel)) {
            subStreams[channel].mirror = mirror;
        }
    }

    public synchronized void setSubStreamSize(int channel, int width, int height) {
        if (isChannel(channel)) {
            setSize(subStreams[channel], width, height);
        }
    }

    public synchronized int startSubStream(int channel) {
        return start(channel, subStreams);
    }

    public synchronized int stopSubStream(int channel) {
        return stop(channel, subStreams);
    }

    public FrameInfo getSubFrameInfo(int channel, ByteBuffer buffer) {
        return frame(channel, subStreams, buffer);
    }

    // preview stream (frames for pictures)

    public synchronized void setPreviewStreamColorFormat(int channel, int colorFormat) {
        if (isChannel(channel) && isFormat(colorFormat)) {
            previewStreams[channel].colorFormat = colorFormat;
        }
    }

    public synchronized int getPreviewStreamColorFormat(int channel) {
        return isChannel(channel) ? previewStreams[channel].colorFormat : -1;
    }

    public synchronized void setPreviewStreamSize(int channel, int width, int height) {
        if (isChannel(channel)) {
            setSize(previewStreams[channel], width, height);
        }
    }

    public synchronized int startPreviewStream(int channel) {
        return start(channel, previewStreams);
    }

    public synchronized int stopPreviewStream(int channel) {
        return stop(channel, previewStreams);
    }

    public FrameInfo getPreviewFrameInfo(int channel, ByteBuffer buffer) {
        return frame(channel, previewStreams, buffer);
    }

    /**
     * Frames per second of the input of a channel: 25 for PAL, 30 for NTSC.
     */
    public synchronized int getFrameRate(int channel) {
        return isChannel(channel) && !pal[channel] ? 30 : 25;
    }

    private boolean isChannel(int channel) {
        return channel >= 0 && channel < MAX_INPUTS && (!opened || channel < inputNum);
    }

    private static boolean isFormat(int colorFormat) {
        return colorFormat == YUV420_NV12 || colorFormat == YUV420_NV21;
    }

    private static void setSize(Stream stream, int width, int height) {
        // 4:2:0 needs even sizes
        if (width > 0 && height > 0) {
            stream.width = width & ~1;
            stream.height = height & ~1;
        }
    }

    private int start(int channel, Stream[] streams) {
        if (!opened || !isChannel(channel)) {
            return -1;
        }
        Stream stream = streams[channel];
        if (!stream.started) {
            stream.started = true;
            stream.startedAt = System.nanoTime() / 1000000L;
        }
        return 0;
    }

    private int stop(int channel, Stream[] streams) {
        if (!opened || !isChannel(channel) || !streams[channel].started) {
            return -1;
        }
        streams[channel].started = false;
        return 0;
    }

    /**
     * Writes the newest frame of the stream from the start of buffer. Returns null when the stream
     * is not running or the buffer cannot hold width * height * 3 / 2 bytes.
     */
    private FrameInfo frame(int channel, Stream[] streams, ByteBuffer buffer) {
        int width;
        int height;
        boolean mirror;
        long startedAt;
        int fps;
        synchronized (this) {
            if (!opened || !isChannel(channel) || buffer == null) {
                return null;
            }
            Stream stream = streams[channel];
            if (!stream.started) {
                return null;
            }
            width = stream.width;
            height = stream.height;
            mirror = stream.mirror;
            startedAt = stream.startedAt;
            fps = getFrameRate(channel);
        }
        int frameSize = width * height * 3 / 2;
        if (buffer.capacity() < frameSize) {
            return null;
        }
        long elapsed = System.nanoTime() / 1000000L - startedAt;
        FrameInfo info = new FrameInfo();
        info.frameID = (int) (elapsed * fps / 1000) + 1;
        drawTestPicture(buffer, width, height, mirror, info.frameID);
        return info;
    }

    private static void drawTestPicture(ByteBuffer buffer, int width, int height, boolean mirror, int frameID) {
        byte[] row = new byte[width];
        for (int x = 0; x < width; x++) {
            int pos = mirror ? width - 1 - x : x;
            row[x] = (byte) (16 + pos * 219 / width);
        }
        byte[] band = new byte[width];
        Arrays.fill(band, (byte) 235);
        int bandHeight = Math.max(2, height / 16);
        int bandTop = (frameID * 4) % height;
        buffer.clear();
        for (int y = 0; y < height; y++) {
            boolean inBand = y >= bandTop && y < bandTop + bandHeight;
            buffer.put(inBand ? band : row);
        }
        // neutral chroma: the byte order of NV12 (U, V) and NV21 (V, U) gives the same picture
        byte[] chroma = new byte[width];
        Arrays.fill(chroma, (byte) 128);
        for (int y = 0; y < height / 2; y++) {
            buffer.put(chroma);
        }
        buffer.flip();
    }
}
