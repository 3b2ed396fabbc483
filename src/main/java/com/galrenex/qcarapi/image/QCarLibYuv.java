/*
 * Declares native YUV image routines: an NV12-to-YV12 conversion, a region copy into a destination
 * with a given stride and offset, and a scaler. Each routine returns an int status.
 */
package com.galrenex.qcarapi.image;

public class QCarLibYuv {

    public static native int nv12ConvertYV12(byte[] src_yuv,
        int width,
        int height,
        byte[] dst_yuv);

    public static native int yuv420Roi(
        byte[] src_yuv,
        int src_width, int src_height,
        int roiType,
        byte[] dst_yuv,
        int dst_width, int dst_height, int dst_stride, int dst_offset);

    public static native int yuv420Scale(
        byte[] src_yuv,
        int src_width,
        int src_height,
        int scaleType,
        byte[] dst_yuv,
        int dst_width,
        int dst_height);
}
