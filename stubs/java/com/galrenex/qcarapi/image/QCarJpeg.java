/*
 * Stand-in for the car-recorder board's JPEG encoder (com.galrenex.qcarapi.image.QCarJpeg of the board's
 * libraries, a hardware encoder behind libmmqcar_qcar_jni; not served anywhere). It encodes with
 * android.graphics.YuvImage.
 */
package com.galrenex.qcarapi.image;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class QCarJpeg {

    /**
     * Semi-planar input with the chroma bytes in U, V order (NV12).
     */
    public static final int QUEC_YCBCR_SP = 0;
    /**
     * Semi-planar input with the chroma bytes in V, U order (NV21).
     */
    public static final int QUEC_YCRCB_SP = 1;
    /**
     * 4:2:0 subsampling (chroma halved horizontally and vertically).
     */
    public static final int QUEC_H2V2 = 0;

    public static final int ERROR_BAD_PARAMETER = -1;
    public static final int ERROR_ENCODE = -2;
    public static final int ERROR_CREATE_FILE = -16;

    /**
     * Encodes one width x height frame of yuv to a JPEG file at path (bytes of the path text).
     * Returns the size of the file, -1 for bad parameters, -2 when encoding fails and -16 when the
     * file cannot be created. waitTime (ms) bounds the hardware wait and is not needed here.
     */
    public static int jpegEncoderToFile(byte[] yuv, int imageFormat, int subSample, int width, int height,
        byte[] path, int quality, int waitTime) {
        if (yuv == null || path == null || width <= 0 || height <= 0 || yuv.length < width * height * 3 / 2
            || subSample != QUEC_H2V2 || (imageFormat != QUEC_YCBCR_SP && imageFormat != QUEC_YCRCB_SP)) {
            return ERROR_BAD_PARAMETER;
        }
        byte[] nv21 = yuv;
        if (imageFormat == QUEC_YCBCR_SP) {
            // YuvImage reads NV21: swap each U, V pair
            nv21 = yuv.clone();
            for (int i = width * height; i + 1 < width * height * 3 / 2; i += 2) {
                byte u = nv21[i];
                nv21[i] = nv21[i + 1];
                nv21[i + 1] = u;
            }
        }
        File file = new File(new String(path));
        FileOutputStream out;
        try {
            out = new FileOutputStream(file);
        } catch (IOException e) {
            return ERROR_CREATE_FILE;
        }
        boolean encoded;
        try {
            YuvImage image = new YuvImage(nv21, ImageFormat.NV21, width, height, null);
            encoded = image.compressToJpeg(new Rect(0, 0, width, height), Math.max(0, Math.min(100, quality)), out);
        } catch (RuntimeException e) {
            encoded = false;
        }
        try {
            out.close();
        } catch (IOException e) {
            encoded = false;
        }
        if (!encoded || file.length() == 0) {
            file.delete();
            return ERROR_ENCODE;
        }
        return (int) file.length();
    }
}
