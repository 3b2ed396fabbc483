/*
 * Takes one still picture from a camera preview channel and writes it as a JPEG file. The
 * constructor sets the channel's preview format and size and allocates the frame buffers.
 * startJpegEncoderThread then runs the whole capture on a worker thread: it starts the preview,
 * reads a frame, reorders NV21 chroma to NV12, encodes to a path from RecorderUtil and stops the
 * preview. Failures reach callers only through the camera's shared error callback.
 */
package com.galrenex.qcarapi.image;

import android.content.Context;

import com.galrenex.qcarapi.stream.QCarCamera;
import com.galrenex.qcarapi.util.QCarError;
import com.galrenex.qcarapi.util.QCarLog;
import com.galrenex.qcarlib.utils.RecorderUtil;

import java.nio.ByteBuffer;

public class QCarPicWriter {

    String TAG = "QCarPicWriter";

    int mCount = 0;
    int mImageFormat = QCarJpeg.QUEC_YCBCR_SP;
    int mImageSubSample = QCarJpeg.QUEC_H2V2;
    int mQuality = 90;
    int mWaitTime = 3000;
    ByteBuffer mByteBuffer;
    byte[] mdata;
    byte[] picOutFrames;
    QCarCamera qCarCamera = null;
    String path;
    Context mContext;
    int mWidth;
    int mHeight;
    int mChannel;
    private Thread getBufThread = null;
    private int mFormat;

    public QCarPicWriter(Context context, QCarCamera qCarCamera, int channel, int width, int height,
        int format) {
        mWidth = width;
        mHeight = height;
        // A 4:2:0 frame is a full-size Y plane plus half as many chroma bytes, so 1280x720 gives
        // 921600 + 460800 = 1382400 bytes. mByteBuffer wraps this array, so frames read through it
        // land in mdata.
        mdata = new byte[mWidth * mHeight * 3 / 2];
        mByteBuffer = ByteBuffer.wrap(mdata);
        picOutFrames = new byte[mWidth * mHeight * 3 / 2];
        mChannel = channel;
        this.qCarCamera = qCarCamera;
        // A format of zero or less selects NV12.
        if (format > 0) {
            mFormat = format;
        } else {
            mFormat = QCarCamera.YUV420_NV12;
        }
        mContext = context;
        qCarCamera.setPreviewStreamColorFormat(mChannel, mFormat);
        qCarCamera.setPreviewStreamSize(mChannel, mWidth, mHeight);

    }

    /**
     * The path is set on every encode attempt and is not cleared when an attempt fails. Read it
     * only after waitJpenEncorderEnd returns with no error reported; it is null if the path lookup
     * failed.
     */
    public String getPicPath() {
        return path;
    }

    public void startJpegEncoderThread() {
        getBufThread = new Thread(new Runnable() {
            int failCount = 0;
            QCarCamera.FrameInfo frameInfo;
            int encodeResult;

            @Override
            public void run() {
                qCarCamera.startPreviewStream(mChannel);
                // Takes a single picture, retrying up to three times on failure
                while (true) {
                    frameInfo = qCarCamera.getPreviewFrameInfo(mChannel, mByteBuffer);
                    // One failCount is shared by every kind of failure and is never reset between
                    // retries. Three failures of any mix therefore end the run: one empty frame
                    // followed by two encoder errors stops after the third attempt.
                    if (frameInfo == null || frameInfo.frameID <= 0 || mdata == null) {
                        failCount++;
                        QCarLog.w(QCarLog.LOG_MODULE_TAK_PIC, TAG,
                            "get preview frame info failed mCount = " + mCount);
                        if (failCount < 3) {
                            continue;
                        }
                        break;
                    } else {
                        int colorFormat = qCarCamera.getPreviewStreamColorFormat(mChannel);
                        path = RecorderUtil.getPicturePath(mContext, 4,
                            qCarCamera.getCsiNum(), mChannel);
                        // A missing path ends the run at once, with no retry.
                        if (path == null) {
                            failCount++;
                            break;
                        }
                        if (colorFormat == QCarCamera.YUV420_NV12
                        || colorFormat == QCarCamera.YUV420_NV21) {
                            byte[] encodeData = mdata;
                            if (colorFormat == QCarCamera.YUV420_NV21) {
                                int ySize = mWidth * mHeight;
                                System.arraycopy(mdata, 0, picOutFrames, 0, ySize);
                                // The Y plane is copied unchanged, then each chroma byte pair is
                                // swapped, turning NV21's V,U order into the U,V order of NV12
                                // that the encoder gets. The i + 1 bound keeps each pair inside
                                // the array.
                                for (int i = ySize; i + 1 < picOutFrames.length; i += 2) {
                                    picOutFrames[i] = mdata[i + 1];
                                    picOutFrames[i + 1] = mdata[i];
                                }
                                encodeData = picOutFrames;
                            }
                            encodeResult = QCarJpeg.jpegEncoderToFile(encodeData, mImageFormat,
                                mImageSubSample, mWidth, mHeight, path.getBytes(), mQuality, mWaitTime);
                            // This result is logged as a file-creation failure and, unlike other
                            // negative results, is not retried.
                            if (encodeResult == -16) {
                                QCarLog.w(QCarLog.LOG_MODULE_TAK_PIC, TAG,
                                    "jpegEncoder failed: create file failed");
                                failCount++;
                                break;
                            } else if (encodeResult < 0) {
                                failCount++;
                                if (failCount < 3) {
                                    continue;
                                }
                                break;
                            }
                        }
                        // Clearing the count is what suppresses the error callback below.
                        failCount = 0;
                        break;
                    }
                }
                qCarCamera.stopPreviewStream(mChannel);
                // With the buffers dropped, a second run on the same instance fails the mdata
                // check on every attempt and reports an error, so each instance takes only one
                // picture.
                mdata = null;
                picOutFrames = null;
                if (failCount > 0 && QCarCamera.getOnErrorCB() != null) {
                    QCarCamera.getOnErrorCB().onError(QCarError.QCAR_ERROR_TYPE_AIS_ACTIVITY, QCarError.QCAR_ERROR_CODE_TAKE_PIC_FAILED,
                        QCarError.getErrTextByCode(QCarError.QCAR_ERROR_CODE_TAKE_PIC_FAILED).getBytes(),
                        qCarCamera.getCsiNum(), mChannel);
                }
                QCarLog.i(QCarLog.LOG_MODULE_TAK_PIC, TAG, "QCarCamera.stopPreviewStream  finished");
            }
        });
        getBufThread.start();
    }

    /**
     * This blocks until the worker thread ends. It must follow startJpegEncoderThread, because
     * getBufThread is null before that call.
     */
    public void waitJpenEncorderEnd() {
        try {
            getBufThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

}
