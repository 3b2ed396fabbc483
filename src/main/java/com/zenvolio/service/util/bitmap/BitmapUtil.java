/*
 * Rewrites an image file as JPEG after optional EXIF-driven rotation, downscaling and quality
 * reduction. rotateImage and compressAndScaleFile check the source path, get a matrix from
 * getRotationMatrix based on the EXIF orientation tag, open the file as streams and write JPEG
 * output to outputFile. compressAndScaleFile hands its two streams to compressAndScaleStreams,
 * which decodes, scales, rotates and compresses. Failures are logged and reported as false, or as
 * null for the matrix, rather than thrown.
 */
package com.zenvolio.service.util.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.zenvolio.service.log.Logger;
import com.zenvolio.service.log.LogManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BitmapUtil {
	
	private static final Logger LOG = LogManager.createLogger("util.bitmap.BitmapUtil");

	/**
	 * Returns false when the source is missing, cannot be decoded or the output cannot be written.
	 */
	public static boolean rotateImage(String imagePath, File outputFile) {
		LOG.debug("Rotating image");

		File inputFile = new File(imagePath);
		if (!inputFile.exists()) {
			LOG.warn("Unable to rotate image which does not exist : " + imagePath);
			return false;
		}

		Matrix rotationMatrix = getRotationMatrix(imagePath);
		// Reached when this orientation needs no rotation or the EXIF data could not be read; it
		// reports success without creating or touching outputFile.
		if (rotationMatrix == null) {
			return true;
		}

		InputStream exifInputStream = null;
		InputStream bitmapInputStream = null;
		OutputStream outStream = null;
		try {
			exifInputStream = new FileInputStream(imagePath);
			bitmapInputStream = new FileInputStream(imagePath);
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeStream(exifInputStream, null, options);
			if (bitmap == null) {
				LOG.warn("Unable to decode bitmap from stream");
				return false;
			}

			Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
					rotationMatrix, true);
			if (rotatedBitmap == null) {
				LOG.warn("Unable to decode bitmap from stream");
				return false;
			}

			outStream = new FileOutputStream(outputFile);
			// The output is always JPEG at quality 100, whatever the source format. It carries no
			// EXIF orientation because the pixels themselves are now turned.
			rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
			outStream.flush();

			return true;
		} catch (FileNotFoundException e) {
			LOG.error(e.getMessage(), e);
		} catch (IOException e) {
			LOG.error(e.getMessage(), e);
		} finally {
			if (exifInputStream != null) {
				try {
					exifInputStream.close();
				} catch (IOException e) {
				}
			}
			if (bitmapInputStream != null) {
				try {
					bitmapInputStream.close();
				} catch (IOException e) {
				}
			}
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {
				}
			}
		}

		return false;
	}

	/**
	 * Two separate streams are opened on the same file because compressAndScaleStreams may decode
	 * twice, and a consumed stream cannot be rewound. The EXIF lookup happens only when rotate is
	 * true.
	 */
	public static boolean compressAndScaleFile(String imagePath, int maxWidth, int maxHeight, int compressionPercentage,
			boolean rotate, File outputFile) {

		File file = new File(imagePath);
		if (!file.exists()) {
			LOG.warn("Unable to compress and scale image which does not exist : " + imagePath);
			return false;
		}

		Matrix rotationMatrix = null;
		if (rotate) {
			rotationMatrix = getRotationMatrix(imagePath);
		}
		
		InputStream is1 = null;
		InputStream is2 = null;
		try {
			is1 = new FileInputStream(imagePath);
			is2 = new FileInputStream(imagePath);
			// compressAndScaleStreams leaves closing to its caller, so both streams are closed in
			// the finally block after it returns.
			return compressAndScaleStreams(is1, is2, maxWidth, maxHeight, compressionPercentage, rotationMatrix, outputFile);
		} catch (FileNotFoundException e) {
			LOG.error(e.getMessage(), e);
		} finally {
			if (is1 != null) {
				try {
					is1.close();
				} catch (IOException e) {
				}
			}
			if (is2 != null) {
				try {
					is2.close();
				} catch (IOException e) {
				}
			}
		}

		return false;
	}

	/**
	 * Precondition: is1 and is2 deliver the same image. is1 is always decoded in full, is2 only
	 * when downscaling is needed, and neither is closed here.
	 */
	public static boolean compressAndScaleStreams(InputStream is1, InputStream is2, int maxWidth, int maxHeight, int compressionPercentage,
			Matrix rotationMatrix, File outputFile) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeStream(is1, null, options);
		if (bitmap == null) {
			LOG.warn("Unable to decode bitmap from stream");
			return false;
		}

		// With inJustDecodeBounds false, decodeStream returns the bitmap and also fills outWidth
		// and outHeight with the source size.
		int imageW = options.outWidth;
		int imageH = options.outHeight;
		LOG.debug("compressAndScaleImage => imageW = " + imageW + " ; imageH = " + imageH + " ; bitmap = " + bitmap);

		// -1 marks no scaling. Only one side is checked: a square or landscape image against
		// maxWidth, a portrait one against maxHeight, so the other side is not bounded.
		double inSampleSize = -1;
		if ((imageW >= imageH)) {
			if (imageW > maxWidth) {
				inSampleSize = ((double) imageW / (double) maxWidth);
			}
		} else {
			if (imageH > maxHeight) {
				inSampleSize = ((double) imageH / (double) maxHeight);
			}
		}

		if (inSampleSize != -1 && inSampleSize > 1.0) {

			// Example: 3000x2000 with maxWidth 1280 gives a ratio of 2.34375. The sampled decode
			// uses the truncated factor 2, and the target becomes 1280x853, since 2000 / 2.34375 =
			// 853.33 truncates to 853.
			options.inSampleSize = (int) inSampleSize;
			options.inPurgeable = true;
			imageW = (int) (imageW / inSampleSize);
			imageH = (int) (imageH / inSampleSize);

			LOG.debug("Scaling image with scale factor : " + options.inSampleSize + " to imageW = " + imageW + " ; imageH = "
					+ imageH);
			// the second stream is decoded again with the sample size applied
			Bitmap originalBitmap = BitmapFactory.decodeStream(is2, null, options);
			// The sampled decode only reaches roughly the right size, so createScaledBitmap brings
			// it to the exact computed dimensions.
			bitmap = Bitmap.createScaledBitmap(originalBitmap, imageW, imageH, true);
		}

		// Rotation runs after scaling, so it works on the smaller bitmap; for 90 and 270 degrees
		// the width and height swap.
		if (rotationMatrix != null) {
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotationMatrix, true);
		}

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(outputFile);
			LOG.debug("JPEG compression percentage : " + compressionPercentage);
			// compressionPercentage is used directly as the JPEG quality on the 0 to 100 scale.
			bitmap.compress(Bitmap.CompressFormat.JPEG, compressionPercentage, fos);
			fos.flush();
			return true;
		} catch (FileNotFoundException e) {
			LOG.error(e.getMessage(), e);
		} catch (IOException e) {
			LOG.error(e.getMessage(), e);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}

		return false;
	}

	/**
	 * Returns null both when the file's EXIF data cannot be read and when no rotation is needed.
	 */
	public static Matrix getRotationMatrix(String imagePath) {
		ExifInterface exif = null;
		try {
			exif = new ExifInterface(imagePath);
		} catch (IOException e) {
			LOG.error(e.getMessage(), e);
			return null;
		}
		return getRotationMatrix(exif);
	}

	/**
	 * Same as the path overload but reads EXIF from the given stream, which is not closed here.
	 */
	public static Matrix getRotationMatrix(InputStream inputStream) {
		ExifInterface exif = null;
		try {
			exif = new ExifInterface(inputStream);
		} catch (IOException e) {
			LOG.error(e.getMessage(), e);
			return null;
		}
		return getRotationMatrix(exif);
	}
	
	private static Matrix getRotationMatrix(ExifInterface exif) {
		// Values 3, 6 and 8 are the EXIF orientation codes that call for a clockwise turn of 180,
		// 90 and 270 degrees. Any other value, including the default 0 for a missing tag and the
		// mirrored codes, yields null, meaning no rotation.
		int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
		
		Matrix matrix = null;
		switch (orientation) {
		case 3:
			matrix = new Matrix();
			matrix.setRotate(180);
			LOG.debug("Rotating image by 180 degrees");
			break;
		case 6:
			matrix = new Matrix();
			matrix.setRotate(90);
			LOG.debug("Rotating image by 90 degrees");
			break;
		case 8:
			matrix = new Matrix();
			matrix.setRotate(270);
			LOG.debug("Rotating image by 270 degrees");
			break;
		}
		return matrix;
	}
}
