/*
 * Drives a MediaCodec video encoder in synchronous mode. configure builds and configures the codec
 * from the given parameters, and start starts it. Each frame then goes through getInputBuffer,
 * filling the returned buffer, and encodeFrame, which queues that input and polls once for output.
 * Outputs come back as EncodedBuffer objects, whose slots the caller returns with releaseOutput.
 * applySyncParams asks for a sync frame mid-stream, and stop releases the codec so configure must
 * run again before reuse.
 */
package com.galrenex.qcarlib.recorder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;

import com.galrenex.qcarapi.recorder.QCarEncParam;
import com.galrenex.qcarapi.util.QCarLog;

import java.io.IOException;
import java.nio.ByteBuffer;

public class VideoEncoder {
    private String tag = "QVideoCodec";
    private MediaCodec codec = null;
    /**
     * Microseconds each dequeue call waits: 5 ms.
     */
    private int timeoutUs = 5000;
    private int inputIndex = -1;   //视频编码输入帧Index
    //视频参数
    private QCarEncParam.EncVideoParam videoParam = null;
    //同步帧参数
    private Bundle syncParams;

    public VideoEncoder() {
        // The sync-frame bundle is built only on API 23 and later; below that syncParams stays
        // null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            syncParams = new Bundle();
            syncParams.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);//让下一帧为I帧
        }
    }

    public QCarEncParam.EncVideoParam getVideoParam() {
        return videoParam;
    }

    /**
     * Queues the slot taken by the last getInputBuffer, using the buffer's full capacity as data
     * size and no flags, then waits up to timeoutUs for one output. Returns null when nothing is
     * ready or another info code comes back; zero-size outputs are released here and also yield
     * null.
     */
    public EncodedBuffer encodeFrame(ByteBuffer inBuf, long pts) {
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        if (inputIndex >= 0 && inBuf != null) {
            codec.queueInputBuffer(inputIndex, 0, inBuf.capacity(), pts, 0);
        }
        EncodedBuffer encoded = null;
        int outIndex = codec.dequeueOutputBuffer(bufferInfo, timeoutUs);
        if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            encoded = new EncodedBuffer(this, outIndex, codec.getOutputFormat());
        } else if (outIndex >= 0) {
            ByteBuffer encodedBuffer = codec.getOutputBuffer(outIndex);
            QCarLog.d(QCarLog.LOG_MODULE_RECORDER, tag, " encoder thread buffer size = " + bufferInfo.size + " csiNum = " + getVideoParam().getCsiphyNum() + " channel = " + getVideoParam().getChannel());
            if (bufferInfo.size != 0) {
                encoded = new EncodedBuffer(this, outIndex, encodedBuffer, bufferInfo);
            } else {
                codec.releaseOutputBuffer(outIndex, false);
            }
        }
        return encoded;
    }

    public void releaseOutput(int outputIndex) {
        codec.releaseOutputBuffer(outputIndex, false);
    }

    /**
     * 配置编码器
     */
    public void configure(QCarEncParam.EncVideoParam videoParam) {
        this.videoParam = videoParam;
        //编码器配置文件
        MediaFormat mediaFormat = MediaFormat.createVideoFormat(videoParam.getEncoderMineType(), videoParam.getWidth(), videoParam.getHeight());
        // Input frames are expected in YUV420 semi-planar layout.
        mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, videoParam.getBitrate());
        mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, videoParam.getKeyFrameRate());
        mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, videoParam.getKeyIFrameInterval());
        mediaFormat.setInteger(MediaFormat.KEY_BITRATE_MODE,videoParam.getBitrateMode());
        try {
            // On failure codec stays null, and start, stop and applySyncParams then do nothing.
            codec = MediaCodec.createEncoderByType(videoParam.getEncoderMineType());
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        QCarLog.i(QCarLog.LOG_MODULE_RECORDER, tag, "mediaFormat = " + mediaFormat);
        codec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
    }

    /**
     * 获取输入Buffer
     */
    public ByteBuffer getInputBuffer() {
        // Kept for the next encodeFrame; a negative value means no slot was free within 5 ms and
        // makes encodeFrame skip queueing.
        inputIndex = codec.dequeueInputBuffer(timeoutUs);
        if (inputIndex < 0) {
            QCarLog.d(QCarLog.LOG_MODULE_RECORDER, tag, " video dequeueInputBuffer failed currentIndex = " + inputIndex);
            return null;
        } else {
            return codec.getInputBuffer(inputIndex);
        }
    }

    /**
     * 当MediaCodec在encode()其间，Apply后可以插入I帧
     */
    public void applySyncParams() {
        if (null != codec)
            codec.setParameters(syncParams);
    }

    public void start() {
        if (null != codec)
            codec.start();
    }

    public void stop() {
        if (null != codec) {
            // A released codec cannot be restarted, so configure must run again.
            codec.stop();
            codec.release();
            codec = null;
        }
    }
}
