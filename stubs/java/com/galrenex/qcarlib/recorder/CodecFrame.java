/*
 * Stand-in for the car-recorder board's encoded frame (com.galrenex.qcarlib.recorder.CodecFrame of the
 * board's libraries, not served anywhere): a copy of one encoder output.
 */
package com.galrenex.qcarlib.recorder;

public class CodecFrame {

    public final byte[] data;
    public final int offset;
    public final int size;
    /**
     * Presentation time in microseconds.
     */
    public final long timeUs;
    /**
     * MediaCodec.BufferInfo flags.
     */
    public final int flags;
    public final boolean isVideo;

    public CodecFrame(byte[] data, int offset, int size, long timeUs, int flags, boolean isVideo) {
        this.data = data;
        this.offset = offset;
        this.size = size;
        this.timeUs = timeUs;
        this.flags = flags;
        this.isVideo = isVideo;
    }
}
