/*
 * Callback that receives encoded video buffers with their MediaCodec BufferInfo, through separate
 * methods for the main and sub encoder streams.
 */
package com.galrenex.qcarapi.cb;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

public interface IQCarVideoEncoderStreamCB {

    void videoEncoderStreamCB(int index, int time, ByteBuffer encodedData, MediaCodec.BufferInfo bufferInfo);

    void subEncoderStreamCB(int index, int time, ByteBuffer encodedData, MediaCodec.BufferInfo bufferInfo);

}
