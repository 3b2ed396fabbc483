/*
 * Carries one result of VideoEncoder.encodeFrame: either an output-format change, with format set
 * and buffer and info null, or an encoded output buffer with its BufferInfo, with format null.
 */
package com.galrenex.qcarlib.recorder;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

public class EncodedBuffer {
    //索引
    private int index;
    //输出配置状态
    private MediaFormat format;
    //输出buffer
    private ByteBuffer buffer;
    //输出数据状态
    private MediaCodec.BufferInfo info;
    final VideoEncoder owner;

    /**
     * Used for a format change, where index holds MediaCodec.INFO_OUTPUT_FORMAT_CHANGED rather
     * than a buffer slot.
     */
    public EncodedBuffer(VideoEncoder owner,int index, MediaFormat format) {
        this.owner = owner;
        this.index = index;
        this.format = format;
    }

    /**
     * The index here is a codec output slot that stays held until it is passed to the owner's
     * releaseOutput.
     */
    public EncodedBuffer(VideoEncoder encoder,int index, ByteBuffer buffer, MediaCodec.BufferInfo info) {
        this.owner = encoder;
        this.index = index;
        this.buffer = buffer;
        this.info = info;
    }

    public int getIndex() {
        return index;
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }

    public MediaFormat getFormat() {
        return format;
    }

    public MediaCodec.BufferInfo getInfo() {
        return info;
    }
}
